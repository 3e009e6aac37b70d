package com.elnevia.words;

import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *  Stores the word lists of the loaded languages and maps word numbers to words and back.
 *  Primary words are kept in an array per language. The lookup from a word to its number
 *  either uses a map keyed by the word without accents, or, when optimised for fast startup,
 *  a linear search using the collator of each language.
 */


public final class GlobalWordList
{
    /**
     * Fixed at construction; it decides whether addWord fills the accent-free map or the secondary
     * lists, and how getWordNumber searches.
     */
    boolean optimisedForFastStartup;

	/**
	 * The key is the word lowercased without accents. Keys are shared by all languages, so a later
	 * word with the same key replaces the earlier one.
	 */
	private final Map<String, WordEntryData> noAccentWordLookup;

    /**
     * Parallel lists: the word at index i has the number at index i. They are filled only in
     * fast-startup mode.
     */
    private Map<W3wLanguageEnum, List<String>> secondaryWordString;
    private Map<W3wLanguageEnum, List<Integer>> secondaryWordNumber;


	/**
	 * Indexed by language ordinal, then word number. A row stays null until that language is
	 * loaded.
	 */
	private final String[][] primaryWords;

    public GlobalWordList(boolean optimisedForFastStartup) {
        this.optimisedForFastStartup = optimisedForFastStartup;

        noAccentWordLookup = new HashMap<String, WordEntryData>(60000);

        secondaryWordString = new EnumMap<W3wLanguageEnum, List<String>>(W3wLanguageEnum.class);
        secondaryWordNumber = new EnumMap<W3wLanguageEnum, List<Integer>>(W3wLanguageEnum.class);

        int numSupportedLanguages = W3wLanguageEnum.values().length;
        primaryWords = new String[numSupportedLanguages][];
    }

    private void addWord(W3wLanguageEnum language, int number, String word,boolean primary) {

	    if (primary) { //storing the primary words in an array
		    if (primaryWords[language.ordinal()] == null) {
			    int length = language.getWordListLength();
			    // Sized by the language's word list length, so a line number at or beyond it
			    // throws ArrayIndexOutOfBoundsException.
			    primaryWords[language.ordinal()] = new String[length];
		    }
		    primaryWords[language.ordinal()][number] = word;
	    }

        // In fast-startup mode, primary words are kept only in primaryWords.
        if (optimisedForFastStartup) {
            if (!primary) {
                if (secondaryWordString.get(language)==null)
                {
                    secondaryWordString.put(language,new ArrayList<String>());
                    secondaryWordNumber.put(language,new ArrayList<Integer>());
                }
                secondaryWordString.get(language).add(word);
                secondaryWordNumber.get(language).add(number);

            }
	    } else {

            // getWordNumber applies the same normalisation, so lookups ignore case and accents.
            String noAccent = removeDiacriticalMarks(word).toLowerCase();
            WordEntryData data = new WordEntryData(language, number, primary);
            noAccentWordLookup.put(noAccent, data);


        }
    }




	public String getWord(W3wLanguageEnum language, int index) {
    	return primaryWords[language.ordinal()][index];
	}

	public WordEntryData getWordNumber(String word) { //word number from string

		if (optimisedForFastStartup)
        {


            // Languages are searched in ordinal order and the first match wins; within a language,
            // primary words are checked before secondary ones.
            for (int langNumber=0;langNumber<primaryWords.length;langNumber++)
             if (primaryWords[langNumber]!=null)
             {
                 W3wLanguageEnum lang =W3wLanguageEnum.values()[langNumber];

                 Collator collator = lang.getCollator();

                 for (int wordNumber=0;wordNumber<primaryWords[langNumber].length;wordNumber++)
                 { //first find the word in the primary words
                     // Whether two words match depends on the strength the language's collator is
                     // set to.
                     if (collator.equals(primaryWords[langNumber][wordNumber],word))
                     {
                         return new WordEntryData(lang,wordNumber,true);
                     }

                 }

                 //we have not found the word in the primary words, now see the secondary words---------

                 List<String> secondaryWordsForLang = secondaryWordString.get(lang);
                 if (secondaryWordsForLang!= null)
                 for (int i=0;i<secondaryWordsForLang.size();i++)
                 {
                     if (collator.equals(secondaryWordsForLang.get(i),word))
                     {
                         int wordNumber = secondaryWordNumber.get(lang).get(i);
                         return new WordEntryData(lang,wordNumber,false);
                     }
                 }

             }
            //we have not found that word


            return null;
        } else
        {
            String noAccent = removeDiacriticalMarks(word).toLowerCase();

            return noAccentWordLookup.get(noAccent);
        }

    }

    public static String removeDiacriticalMarks(String string) {
        // NFD splits accented letters into base letter plus combining marks, so removing the marks
        // leaves the bare letters.
        return Normalizer.normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }



    public void addLanguage(String filename, W3wLanguageEnum language) throws IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            addLanguage(in, language);
        }
    }

    // Each line holds the words of one word number separated by commas; the first one is the primary word.
    public void addLanguage(InputStream inputStream, W3wLanguageEnum language) throws IOException {


	    byte[] entireBuffer = inputStream.readAllBytes(); //the entire stream, however it comes in
        int fileLength = entireBuffer.length;

        // Decoded in place before parsing, because the separators can only be recognised after
        // decoding.
        IOUtil.decodeBytes(entireBuffer, entireBuffer.length);

        int wordStart = 0; //start of new word
        int wordNumber= 0; //initial word number

        boolean gotPrimary=false;

        for (int i=0;i < fileLength;i++)
        {

            byte b = entireBuffer[i];

            if (b == '\r' ||b=='\n' )
            { //checking if we got a line separator

                int len = (i - wordStart);
                String word = new String(entireBuffer, wordStart, len, W3wConstants.UTF_ENCODING);
                // The first word on a line is the primary word, and later words on that line are
                // secondary words with the same number.
                addWord (language,wordNumber,word,!gotPrimary); //then add it and search again
                wordStart = i + 1;
                // The word number is the zero-based line index.
                wordNumber++;
                gotPrimary=false;
            } else if (b ==','){
                int len = (i - wordStart);
                String word = new String(entireBuffer, wordStart, len, W3wConstants.UTF_ENCODING);
                addWord (language,wordNumber,word,!gotPrimary); //then add it and search again
                gotPrimary=true;
                wordStart = i + 1;
            }
        }
    }



	/**
	 * For each language in ordinal order, this lists its primary words and then its secondary
	 * words. Secondary words exist only in fast-startup mode.
	 */
	public List<String>  getAllWords()
    {
        List<String> allWords = new ArrayList<String>();
        for (int langNumber=0;langNumber<primaryWords.length;langNumber++)
        {
            W3wLanguageEnum lang = W3wLanguageEnum.values()[langNumber];
            if (primaryWords[langNumber] != null)
            for (int wordNumber = 0, primaryWordsLength = primaryWords[langNumber].length; wordNumber < primaryWordsLength; wordNumber++) {
                allWords.add(primaryWords[langNumber][wordNumber]);
            }
            List<String> secondaryWordsForLang = secondaryWordString.get(lang);
            if (secondaryWordsForLang != null)
                for (int i=0;i<secondaryWordsForLang.size();i++) {
                    allWords.add(secondaryWordString.get(lang).get(i));
                }

        }

        return allWords;
    }


}
