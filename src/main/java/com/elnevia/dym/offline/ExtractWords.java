/*
 * Loads the English word list from the words folder under the working directory. It writes the
 * words at indices 0 to 39999, one per line, to words.txt, and try-with-resources closes that
 * file.
 */
package com.elnevia.dym.offline;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.io.PrintStream;

public class ExtractWords {
  public static void main(String[] args) throws IOException {
    String wordsFolder = System.getProperty("user.dir") + "/w3w-data/words/";
    GlobalWordList wordList = new GlobalWordList(false);
    wordList.addLanguage(wordsFolder+"en.words", W3wLanguageEnum.ENGLISH);

    try (PrintStream output = new PrintStream("words.txt")) {
      for(int i=0;i<40000;++i) {
        output.println(wordList.getWord(W3wLanguageEnum.ENGLISH, i));
      }
    }
  }
}
