/*
 * Converts between three-word addresses and coordinates using one compressed att dataset per
 * loaded language, kept in attDataMap, plus a shared GlobalWordList. Instances come either from
 * the file constructor, which loads every language from a folder, or from the package-private
 * constructor, which takes prebuilt data and may hold only some languages. Each conversion
 * resolves the language's att data through loadedAttData, which turns a missing language into
 * W3wLanguageNotLoadedException, then runs W3wAlgorithm and attaches words. Sea positions take
 * English words on the way out and the first map entry's att data on the way in.
 */
package com.elnevia.core;

import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.BlockOrderLoader;
import com.elnevia.att.YBucketLengthLoader;
import com.elnevia.att.attdata.IAttData;
import com.elnevia.att.blocksdata.BlocksDataFast;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFast;
import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.exception.W3wLanguageNotLoadedException;
import com.elnevia.words.GlobalWordList;
import com.elnevia.words.WordEntryData;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class W3wSDK implements IW3wSDK {

    private W3wAlgorithm w3wAlgorithm;

    private GlobalWordList globalWordList;

    /**
     * Its key set defines which languages count as loaded; the package-private constructor
     * replaces this EnumMap with the caller's map.
     */
    private Map<W3wLanguageEnum, IAttData> attDataMap = new EnumMap<>(W3wLanguageEnum.class);
    private Map<String, W3wLanguageEnum> languageCodeToEnum = new HashMap<>();
    
    /**
     * Stores the given word list and map as they are, so the loaded languages are exactly the
     * map's keys, and the word list needs entries for the languages callers will use.
     */
    W3wSDK(GlobalWordList globalWordList, Map<W3wLanguageEnum, IAttData> attDataMap) {
        
        this.globalWordList = globalWordList;
        this.attDataMap = attDataMap;
        w3wAlgorithm = new W3wAlgorithm();
        populateLanguageCodeMap();
    }
    
    
    
    /**
     * Returns null for a language not in the map, unlike loadedAttData, which throws.
     */
    public IAttData getAttData(W3wLanguageEnum lang) {
    	return attDataMap.get(lang);
    }

    /**
     * Loads every enum value, each with its own compressed dataset rather than one shared global
     * dataset.
     */
    public W3wSDK(String folder) throws IOException {

        w3wAlgorithm = new W3wAlgorithm();

        if (!folder.endsWith("\\") && !folder.endsWith("/")) {
            folder = folder + "/";
        }
    	String attFolder = folder + "att/";
        BlocksDataFast masterData = BlocksDataFileReaderFast.readMasterData(attFolder + "master.w3w");

        // Read once and shared by every language's compression.
        short[] YBucketLengths = YBucketLengthLoader.readFromFile(attFolder + "ybuckets.dat");


        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            
            IAttData data;
            // Non-English languages reorder the master blocks with att/<code>.blocks before
            // compression; English uses the overload that takes no block order.
            if (lang != W3wLanguageEnum.ENGLISH) {
                short[] localBlocks = BlockOrderLoader.readFromFile(attFolder + lang.getLanguageCode() + ".blocks");
                data = masterData.computeCompressedDataForLanguage(localBlocks, YBucketLengths);
            } 
            else {
                data = masterData.computeCompressedDataForLanguage(YBucketLengths);
            }

            attDataMap.put(lang, data);
        }

        final String wordsFolder = folder + "words/";
        // Words are loaded after all att data, English first, then each enum value by its code.
        globalWordList = new GlobalWordList(false);
        globalWordList.addLanguage(wordsFolder + "en.words", W3wLanguageEnum.ENGLISH);
        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            String wordFilepath = wordsFolder + lang.getLanguageCode() + ".words";
            globalWordList.addLanguage(wordFilepath, lang);
        }
        
        populateLanguageCodeMap();
    }
    
    
    /**
     * The att data of a loaded language; throws W3wLanguageNotLoadedException for any other.
     */
    private IAttData loadedAttData(W3wLanguageEnum lang) {
        IAttData attData = attDataMap.get(lang);
        if (attData == null) {
            throw new W3wLanguageNotLoadedException("Language '" + lang.getNameInEnglish() + "' is not loaded.");
        }
        return attData;
    }

    /**
     * Fills the code map with every enum value, even those absent from attDataMap, so getLanguage
     * can return a language that getLanguagesLoaded lacks.
     */
    private void populateLanguageCodeMap() {
		for (W3wLanguageEnum languageEnum : W3wLanguageEnum.values()) {
			languageCodeToEnum.put(languageEnum.getLanguageCode(), languageEnum);
		}
	}


    @Override
    public W3wPosition convertW3WToPosition(String[] w3w) {
        // Words are looked up in globalWordList, but their language must also be a key of
        // attDataMap, or loadedAttData below throws.
        WordEntryData i = globalWordList.getWordNumber(w3w[0]);
        WordEntryData j = globalWordList.getWordNumber(w3w[1]);
        WordEntryData k = globalWordList.getWordNumber(w3w[2]);

        if (i == null || j == null || k == null) {
        	return null;
        }

        W3wLanguageEnum lang = null;
        if (i.getLanguage() == j.getLanguage() && j.getLanguage() == k.getLanguage()) {
            lang = i.getLanguage();

            W3wPosition pos = new W3wPosition(lang);

            pos.i = i.getWordNumber();
            pos.j = j.getWordNumber();
            pos.k = k.getWordNumber();
            pos.setWords(globalWordList.getWord(i.getLanguage(), pos.i),
                    globalWordList.getWord(j.getLanguage(), pos.j),
                    globalWordList.getWord(k.getLanguage(), pos.k));

            // Sea positions use the first loaded language's data
            if (pos.isSea()) {
                // With an EnumMap this is the loaded language with the lowest ordinal; an empty
                // map would make next() throw NoSuchElementException.
                lang = attDataMap.entrySet().iterator().next().getKey(); 
            }

            // Throws when the words' language has word data but no att data, which the factory
            // allows for English, whose word list it adds even without addEnglish().
            IAttData attData = loadedAttData(lang);
            w3wAlgorithm.convertW3WToPosition(attData, i.getWordNumber(), j.getWordNumber(), k.getWordNumber(), pos, true);

            return pos;
        }
        return null;
    }


    @Override
    public W3wPosition convertW3WNumbersToPosition(W3wLanguageEnum lang, int[] w3w, boolean bounds) {
        // Checked before the array is read, so an unloaded language throws even when the array is
        // malformed.
        IAttData attData = loadedAttData(lang);
        W3wPosition pos = new W3wPosition(lang);
        pos.i = w3w[0];
        pos.j = w3w[1];
        pos.k = w3w[2];
        pos.setWords(globalWordList.getWord(lang, pos.i),
                globalWordList.getWord(lang, pos.j),
                globalWordList.getWord(lang, pos.k));

        // Unlike the word-based method, the caller's bounds flag is passed through.
        w3wAlgorithm.convertW3WToPosition(attData, w3w[0], w3w[1], w3w[2], pos, bounds);

        return pos;
    }


    @Override
    public W3wPosition convertPositionToW3W(W3wLanguageEnum lang, double lat, double lng) {
        // Language is checked before coordinates, so an unloaded language reports that first.
        IAttData attData = loadedAttData(lang);

        // Inclusive bounds: -90.0 and 180.0 pass, 180.5 throws.
        if (lat < -90.0 || lat > 90.0 || lng > 180.0 || lng < -180.0) {
            throw new W3wInvalidParameterException("Invalid coordinates: " + lat + "," + lng);
        }

        W3wPosition w3wPosition = new W3wPosition(lang);
        W3wAlgorithm.convertPositionToW3W(attData, lat, lng, w3wPosition);
        // Sea results use English words, which the factory and the file constructor both load,
        // even when English att data is absent.
        W3wLanguageEnum wordLanguage = w3wPosition.isSea() ? W3wLanguageEnum.ENGLISH : lang;
        String w1 = globalWordList.getWord(wordLanguage, w3wPosition.i);
        String w2 = globalWordList.getWord(wordLanguage, w3wPosition.j);
        String w3 = globalWordList.getWord(wordLanguage, w3wPosition.k);
        w3wPosition.setWords(w1, w2, w3);

        return w3wPosition;
    }


    /**
     * True if any of the word numbers is above 25,000.
     */
    private boolean isSea(int i, int j, int k) {
        return i > 25000 || j > 25000 || k > 25000;
    }
    
    @Override
    public W3wLanguageEnum getLanguage(String languageCode) {
    	// Lowercases the code first; an unknown code gives null and a null code throws
    	// NullPointerException.
    	return languageCodeToEnum.get(languageCode.toLowerCase());
    }

    
    @Override
    public String getVersion() {
        return W3wConstants.SDK_VERSION;
    }
    
	@Override
	public Set<W3wLanguageEnum> getLanguagesLoaded() {
		// Returns the map's live key set, not a copy, so it reflects any later change to
		// attDataMap.
		return attDataMap.keySet();
	}

	/**
	 * The same word list every conversion method reads.
	 */
	public GlobalWordList getGlobalWordList() {
		return globalWordList;
	}
}
