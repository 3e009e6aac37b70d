/*
 * Loads a data folder's master block data and, for every language, a block order and a word list,
 * then converts between three-word addresses and coordinates from that shared state. The
 * constructor builds one GlobalAttData from the master blocks, registers each language's block
 * order on it, fills the GlobalWordList and finally the code-to-language map; after that the
 * conversion methods only read these objects. Word-to-position looks up each word, requires all
 * three to share one language, and switches to English att data for sea positions.
 * Position-to-word runs the static algorithm, then takes words from English for sea results or
 * from the requested language otherwise.
 */
package com.elnevia.core;

import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.BlockOrderLoader;
import com.elnevia.att.GlobalAttData;
import com.elnevia.att.attdata.IAttData;
import com.elnevia.att.blocksdata.BlocksDataFast;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFast;
import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.exception.W3wLanguageNotLoadedException;
import com.elnevia.words.GlobalWordList;
import com.elnevia.words.WordEntryData;

import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The constructor reads files for every value of W3wLanguageEnum and declares IOException, so a
 * failed read leaves no instance.
 */
public class W3wGlobalSDK implements IW3wSDK {

    /**
     * Used through an instance call by the word-to-position methods; position-to-word goes through
     * a static method of the same class instead.
     */
    private W3wAlgorithm w3wAlgorithm;

    private GlobalWordList globalWordList;

    /**
     * One att dataset built from the master blocks, with a block order attached for each language;
     * getIAttData(lang) returns the data each conversion uses.
     */
    private GlobalAttData globalAttData;
    /**
     * Keys are the values returned by getLanguageCode; filled once, at the end of construction.
     */
    private Map<String, W3wLanguageEnum> languageCodeToEnum = new HashMap<>();

    public W3wGlobalSDK(String folder) throws IOException {

        w3wAlgorithm = new W3wAlgorithm();

        // Appends a separator so the sub-paths below concatenate: "data" becomes "data/", while
        // "data/" and "data\" are left as they are.
        if (!folder.endsWith("\\") && !folder.endsWith("/")) {
            folder = folder + "/";
        }
    	String attFolder = folder + "att/";
        BlocksDataFast masterData = BlocksDataFileReaderFast.readMasterData(attFolder + "master.w3w");

        // Computed before the loop because each language's block order is registered on this
        // object.
        globalAttData = masterData.computeGlobal(masterData.getBlocks());

        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            
            short[] localBlocks;
            if (W3wLanguageEnum.ENGLISH == lang) {
            	// English uses the master block order unchanged
            	int numBlocks = masterData.getBlocks().size();
                localBlocks = new short[numBlocks];
                for (short i = 0; i < numBlocks; ++i) {
                    localBlocks[i] = i;
                }
            } else {
                // Every other language reads its order from att/<code>.blocks, so each enum value
                // needs that file.
                localBlocks = BlockOrderLoader.readFromFile(attFolder + lang.getLanguageCode() + ".blocks");
            }
  
            globalAttData.setBlockOrderForLanguage(lang, localBlocks);
        }

        final String wordsFolder = folder + "words/";
        // Word lists are added only after all block orders are set; English is added explicitly
        // first, then each enum value by its code.
        globalWordList = new GlobalWordList(false);
        globalWordList.addLanguage(wordsFolder + "en.words", W3wLanguageEnum.ENGLISH);
        for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
            String wordFilepath = wordsFolder + lang.getLanguageCode() + ".words";
            globalWordList.addLanguage(wordFilepath, lang);
        }
        
        // Runs last, only after all loading has succeeded.
        populateLanguageCodeMap();
    }
    
    
    private void populateLanguageCodeMap() {
		for (W3wLanguageEnum languageEnum : W3wLanguageEnum.values()) {
			languageCodeToEnum.put(languageEnum.getLanguageCode(), languageEnum);
		}
	}

    public GlobalAttData getGlobalAttData() {
    	return globalAttData;
    }

    @Override
    public W3wPosition convertW3WToPosition(String[] w3w) {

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

            // Sea positions resolve through English att data while pos keeps the language of the
            // words.
            if (pos.isSea()) {
                lang = W3wLanguageEnum.ENGLISH;
            }

            IAttData attData = globalAttData.getIAttData(lang);
            w3wAlgorithm.convertW3WToPosition(attData, i.getWordNumber(), j.getWordNumber(), k.getWordNumber(), pos, true);

            return pos;
        }
        return null;
    }


    @Override
    public W3wPosition convertW3WNumbersToPosition(W3wLanguageEnum lang, int[] w3w, boolean bounds) {
        W3wPosition pos = new W3wPosition(lang);
        pos.i = w3w[0];
        pos.j = w3w[1];
        pos.k = w3w[2];
        pos.setWords(globalWordList.getWord(lang, pos.i),
                globalWordList.getWord(lang, pos.j),
                globalWordList.getWord(lang, pos.k));

        if (pos.isSea()) {
            lang = W3wLanguageEnum.ENGLISH;
        }

        IAttData attData = globalAttData.getIAttData(lang);
        w3wAlgorithm.convertW3WToPosition(attData, w3w[0], w3w[1], w3w[2], pos, true);

        return pos;
    }

    @Override
    public W3wPosition convertPositionToW3W(W3wLanguageEnum lang, double lat, double lng) {
        // The language check runs before the coordinate check, so an unloaded language with bad
        // coordinates reports the language.
        IAttData attData = globalAttData.getIAttData(lang);
        if (attData == null) {
            throw new W3wLanguageNotLoadedException("Language '" + lang.getNameInEnglish() + "' is not loaded.");
        }

        // Bounds are inclusive: lat 90.0 and lng -180.0 pass, lat 90.5 throws.
        if (lat < -90.0 || lat > 90.0 || lng > 180.0 || lng < -180.0) {
            throw new W3wInvalidParameterException("Invalid coordinates: " + lat + "," + lng);
        }

        W3wPosition w3wPosition = new W3wPosition(lang);
        // The static call works on w3wPosition in place; its i, j and k are read right after it.
        W3wAlgorithm.convertPositionToW3W(attData, lat, lng, w3wPosition);
        // Sea results take English words while the position keeps lang.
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
    	// Lowercases the code before lookup, so "EN" and "en" find the same entry; an unknown code
    	// gives null and a null code throws NullPointerException.
    	return languageCodeToEnum.get(languageCode.toLowerCase());
    }

    
    @Override
    public String getVersion() {
        return W3wConstants.SDK_VERSION;
    }
    
	@Override
	public Set<W3wLanguageEnum> getLanguagesLoaded() {
		// The constructor loads every language
		return EnumSet.allOf(W3wLanguageEnum.class);
	}


}
