package com.elnevia.core;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.BlockOrderLoader;
import com.elnevia.att.YBucketLengthLoader;
import com.elnevia.att.attdata.IAttData;
import com.elnevia.att.blocksdata.BlocksDataFast;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFast;
import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Allows for software to build a W3wSDK within the code, rather than loading files from disk.
 * 
 * The steps are to:
 * 1) Call the constructor to create W3wSDKFactory
 * 2) Call the add() methods for each language you want. English can be added using addEnglish().
 * 3) Call build() to create a W3wSDK, which lookup methods can be called on.
 * 
 * Languages are added with streams for both the word list and the block order data.
 *
 */
public class W3wSDKFactory {
	
	
	/**
	 * Holds the two streams for one language. Neither stream is read until build().
	 */
	private class LangData {
		InputStream wordList;
		InputStream blockOrder;
	}

	private InputStream masterFile;
	private InputStream yBucketsFile;
	private InputStream englishWordList;

	private boolean includeEnglish = false;
	/**
	 * Fast load is on unless setOptimisedForFastLoad(false) is called before build().
	 */
	private boolean optimisedForFastLoad = true;
	
	// Word list and block order streams for each added language
	private Map<W3wLanguageEnum, LangData> languageToData = new EnumMap<>(W3wLanguageEnum.class);
	
	/**
	 * Create the SDK factory. Subsequent calls to addEnglish and add can then be made
	 */
	public W3wSDKFactory(InputStream masterFile, InputStream yBucketsFile, InputStream englishWordList) {
		// The streams are stored without being read; build() reads them, so they must still be
		// readable at that point.
		this.masterFile = masterFile;
		this.yBucketsFile = yBucketsFile;
		this.englishWordList = englishWordList;
	}

	/**
	 * Include English when building the resulting SDK
	 */
	public W3wSDKFactory addEnglish() {
		includeEnglish = true;
		return this;
	}
	
	/**
	 * Add a language to the SDK.
	 */
	public W3wSDKFactory add(W3wLanguageEnum language, 
			InputStream wordList,
			InputStream blockOrder) {
		
		LangData data = new LangData();
		data.blockOrder = blockOrder;
		data.wordList = wordList;
		// Adding the same language twice replaces its earlier streams.
		languageToData.put(language, data);
		return this;
	}
	
	/**
	 * Build the W3wSDK. If nothing has been added to the factory, then this call will throw a W3wInvalidParameterException.
	 */
	public W3wSDK build() throws IOException {
		
		// English alone, or a single other language, is enough to build.
		if (!includeEnglish && languageToData.isEmpty()) {
			throw new W3wInvalidParameterException("There must be at least one language added to build W3wSDK. Please call add() or addEnglish() prior to build().");
		}
		Map<W3wLanguageEnum, IAttData> attDataMap = new EnumMap<>(W3wLanguageEnum.class);
		GlobalWordList globalWordList = new GlobalWordList(optimisedForFastLoad);
    	
        BlocksDataFast masterData = BlocksDataFileReaderFast.readMasterData(masterFile);
        short[] YBucketLengths = YBucketLengthLoader.readFromFile(yBucketsFile);

        // English appears in getLanguagesLoaded only after addEnglish(), though its word list is
        // loaded in every case.
        if (includeEnglish) {
        	IAttData data = masterData.computeCompressedDataForLanguage(YBucketLengths);
            attDataMap.put(W3wLanguageEnum.ENGLISH, data);
        }
        //Always add english to the word list data
        globalWordList.addLanguage(englishWordList, W3wLanguageEnum.ENGLISH);
        
        
        // An EnumMap iterates in ordinal order, so languages load in enum order, not in the order
        // they were added.
        for(Map.Entry<W3wLanguageEnum, LangData> entry : languageToData.entrySet()) {

        	W3wLanguageEnum lang = entry.getKey();
        	InputStream blockOrderFile = entry.getValue().blockOrder;
        	InputStream wordFile = entry.getValue().wordList;

            short[] localBlocks = BlockOrderLoader.readFromFile(blockOrderFile);
            IAttData data = masterData.computeCompressedDataForLanguage(localBlocks, YBucketLengths);
            attDataMap.put(lang, data);             
            globalWordList.addLanguage(wordFile, lang);
        }	
        
        // The map stays an EnumMap, which decides which language W3wSDK picks for sea positions.
        return new W3wSDK(globalWordList, attDataMap);
	}
	
    /**
     * Access to a list of all W3W language enums.
     */
    public static W3wLanguageEnum[] getAllLanguages() {
    	return W3wLanguageEnum.values();
    }

	/**
	 * Set the fast-load option passed to the GlobalWordList created by build().
	 */
	public void setOptimisedForFastLoad(boolean optimisedForFastLoad) {
		this.optimisedForFastLoad = optimisedForFastLoad;
	}
}
