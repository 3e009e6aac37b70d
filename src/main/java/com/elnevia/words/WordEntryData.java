/*
 * Holds one word-lookup result: the language, the word number and whether the word is the primary
 * one for that number, all set in the constructor and read only through getters.
 */
package com.elnevia.words;

import com.elnevia.W3wLanguageEnum;

public class WordEntryData
{

    private W3wLanguageEnum language;
    private int wordNumber;
    private boolean primary;



    public WordEntryData(W3wLanguageEnum language, int wordNumber, boolean primary) {
        this.language = language;
        this.wordNumber = wordNumber;
        this.primary = primary;
    }


    public W3wLanguageEnum getLanguage() {
        return language;
    }

    public int getWordNumber() {
        return wordNumber;
    }

    public boolean isPrimary() {
        return primary;
    }


}
