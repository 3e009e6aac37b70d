/*
 * Drives DidYouMean from the command line in three stages, all sharing one word list, one set of
 * related numbers and one SDK. First it runs a fixed three-word input 100 times, printing each
 * result. Then, if an argument is given, it answers that one address and returns. Otherwise it
 * loops on standard input, rebuilding the DidYouMean from the settings file before each query, and
 * prints every suggestion's score, words, distance and any nearest city.
 */
package com.elnevia.dym;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wSDK;
import com.elnevia.dym.reversegeocode.City;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * This class can be used on the command line to test how the DYM algorithm
 * performs with different settings, for example, when you change the
 * settings you can test the timings of the algorithm.
 */
public class CmdLineDYMApp {

    public static void main(String[] args) throws IOException, InterruptedException, URISyntaxException, ClassNotFoundException {
        // Select your test language here
        final W3wLanguageEnum language = W3wLanguageEnum.ENGLISH;

        // Loaded once and handed to every DidYouMean built below, including each one rebuilt in
        // the input loop.
        int[] relatedNos = ConstructTestDYM.loadRelatedNos(language);

        W3wSDK sdk = new W3wSDK(System.getProperty("user.dir") + "/w3w-data");
        String wordsFolder = System.getProperty("user.dir") + "/w3w-data/words/";
        GlobalWordList wordList = new GlobalWordList(false);
        // Only the English list is added here, whatever the language set above.
        wordList.addLanguage(wordsFolder + "en.words", W3wLanguageEnum.ENGLISH);

        DidYouMean dym = loadSettingsAndCreateDYM(relatedNos, sdk, wordList, language);

        final String[] timingW3w = new String[]{"indexing", "home", "rafting"};
        // The cache is cleared before each pass, so no pass can be answered from an earlier one's
        // cache.
        for(int i = 0; i < 100; i++ ) {
            dym.clearCache();
            printSuggestions(dym.suggestionsFor(timingW3w));
        }

        if(args.length > 0) {
            String w3w = args[0];
            // split takes a regex, and a bare "." would match every character, so "[.]" splits
            // only on literal dots: "index.home.raft" gives three parts.
            printSuggestions(dym.suggestionsFor(w3w.split("[.]")));
            return;
        }

        Scanner input = new Scanner(System.in);

        // Never ends normally; Scanner.next reads one whitespace-separated token, so a line
        // holding spaces is handled as several separate inputs.
        while(true) {
            System.out.print("w3w: ");
            String w3w = input.next();
            // A new DidYouMean is created for every input
            dym = loadSettingsAndCreateDYM(relatedNos, sdk, wordList, language);
            printSuggestions(dym.suggestionsFor(w3w.split("[.]")));
        }

    }

    /**
     * Loads the dym_settings.txt settings file and constructs a new DidYouMean
     * using the settings loaded
     */
    private static DidYouMean loadSettingsAndCreateDYM(int[] relatedNos, W3wSDK sdk, GlobalWordList wordList, W3wLanguageEnum language) throws IOException, ClassNotFoundException {
        final Map<String, String> settingsMap = SettingsMap.loadFrom("dym_settings.txt");
        DYMSettings settings = DYMSettings.loadSettings(settingsMap);

        final DidYouMean dym = new DidYouMean(settings,
                sdk, language,
                wordList,
                relatedNos,
                CmdLineDYMApp.class.getResourceAsStream("/kd_tree.ser"),
                CmdLineDYMApp.class.getResourceAsStream("/cities10000.countries.txt"));
        // The city-name resource is chosen by language code, so a code "xx" reads
        // /cities10000.xx.txt.
        dym.loadCityNames(CmdLineDYMApp.class.getResourceAsStream("/cities10000." + language.getLanguageCode() + ".txt"));

        return dym;
    }

    /**
     * Prints to stdout the scored suggestions
     */
    private static void printSuggestions(List<? extends IDYMSuggestion> suggestions) {
        System.out.println();
        System.out.println("Suggestions:");
        for(IDYMSuggestion s: suggestions) {
            City city = s.getNearestCity();
            // Suggestions with no nearest city are printed without the "nr." part; the distance is
            // metres shown as whole kilometres, so 12345 prints as "12km".
            if(city == null) {
                System.out.println(String.format("\t(%.1f)\t%s.%s.%s, %.0fkm",
                        s.getScore(), s.getWords()[0], s.getWords()[1], s.getWords()[2],
                        s.getDUser() / 1000.0));
            } else {
                System.out.println(String.format("\t(%.1f)\t%s.%s.%s, %.0fkm, nr. %s",
                        s.getScore(), s.getWords()[0], s.getWords()[1], s.getWords()[2],
                        s.getDUser() / 1000.0, city.detailedName));
            }
        }
        System.out.println();
    }

}
