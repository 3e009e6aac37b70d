/*
 * Builds DidYouMean instances for testing and reads the related-number table they need.
 * standardTestingDidYouMean combines the standard settings, an SDK and word files under w3w-data
 * in the working directory, the related numbers and classpath resources, then loads city names for
 * the chosen language. loadRelatedNos is also used by the command-line app.
 */
package com.elnevia.dym;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wSDK;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * This class constructs a DidYouMean.
 */
public class ConstructTestDYM {

    /**
     * Standard testing DYM
     */
    public static DidYouMean standardTestingDidYouMean(W3wLanguageEnum language) throws IOException, ClassNotFoundException {
        // Settings
        DYMSettings settings = DYMSettings.standardSettings();


        W3wSDK w3wSDK = new W3wSDK(System.getProperty("user.dir") + "/w3w-data");
        String wordsFolder = System.getProperty("user.dir") + "/w3w-data/words/";
        GlobalWordList wordList = new GlobalWordList(false);
        wordList.addLanguage(wordsFolder + "en.words", W3wLanguageEnum.ENGLISH);
        // English is always loaded; a second list is added only for another language, so English
        // is never added twice.
        if(language != W3wLanguageEnum.ENGLISH) {
            wordList.addLanguage(wordsFolder + language.getLanguageCode() + ".words", language);
        }


        int[] relatedNos = loadRelatedNos(language);

        // The leading slash makes these resource paths absolute on the classpath, so using
        // DidYouMean.class here and ConstructTestDYM.class below resolves the same files.
        final DidYouMean dym = new DidYouMean(settings,
                w3wSDK, language,
                wordList,
                relatedNos,
                DidYouMean.class.getResourceAsStream("/kd_tree.ser"),
                DidYouMean.class.getResourceAsStream("/cities10000.countries.txt"));
        dym.loadCityNames(ConstructTestDYM.class.getResourceAsStream("/cities10000." + language.getLanguageCode() + ".txt"));

        return dym;
    }


    public static int[] loadRelatedNos(W3wLanguageEnum language) {

        InputStream stream = ConstructTestDYM.class.getResourceAsStream("/ending_map_nos." + language.getLanguageCode() + ".txt");
        // Exactly this many integers are read: too few makes nextInt throw, and any extra numbers
        // are ignored.
        int length = language == W3wLanguageEnum.ENGLISH ? 40000 : 25000;
        // try-with-resources closes the Scanner, and with it the resource stream, even when
        // reading throws.
        try (Scanner scanner = new Scanner(stream)) {

            int[] relatedNos = new int[length];

            for (int i = 0; i < length; i++) {
                relatedNos[i] = scanner.nextInt();
            }

            return relatedNos;
        }
    }
}
