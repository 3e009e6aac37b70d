/*
 * Gathers the core SDK's data streams, per-language word lists, optional suggestion data and
 * logging flags through chained calls, then builds one W3wAndroidSDK on a background thread. Each
 * configuring method, and init itself, throws W3wAlreadyInitedException once init has run, so a
 * factory builds at most one SDK. init passes the languages to a core W3wSDKFactory in the order
 * they were added, then wraps the built core SDK with the suggestion data and logging flags. The
 * outcome is reported to the W3wLoadedListener on the UI thread.
 */
package com.elnevia.sdk.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wSDKFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * An android wrapper class.
 * 
 */
public class W3wAndroidSDKFactory {

	/**
	 * One queued language; null streams mark the built-in English queued by addEnglish, which init
	 * resolves through the core factory's own addEnglish.
	 */
	private class LanguageContainer {
		private W3wLanguageEnum language;
		private InputStream wordList;
		private InputStream blockOrder;
	}
	
	private final Context context;
	private W3wLoadedListener loadListener;
	
	/**
	 * The core factory receives these streams only when init runs; raw resource ids are opened as
	 * soon as the factory is constructed.
	 */
	private InputStream masterIs;
	private InputStream ybucketsIs;
	private InputStream wordsIs;
	
	private W3wLanguageEnum suggestionsLanguage;
	/**
	 * Stays null unless suggestion data is added, and a null value makes the SDK skip building
	 * suggestions altogether.
	 */
	private InputStream endingMapNumbersIs = null;
	private InputStream kdTreeIs;
	private InputStream countriesIs;
	private InputStream citiesIs;
	
	/**
	 * Set by init before its background work starts, locking out any further configuration.
	 */
	private boolean inited = false;
	/**
	 * Both flags default to true and are passed unchanged to the SDK constructor.
	 */
	private boolean enableLogging = true;
	private boolean autoSubmitLogs = true;
	/**
	 * Keeps insertion order, which is the order the languages reach the core factory; the list is
	 * cleared and dropped after the result is reported.
	 */
	private ArrayList<LanguageContainer> languages = new ArrayList<LanguageContainer>();
	
	/**
	 * The three resources are opened at once, so a bad id fails in this constructor rather than in
	 * init.
	 */
	public W3wAndroidSDKFactory(Context context, int masterFileRawResource, int ybucketsFileRawResource, int wordsFileRawResource, W3wLoadedListener loadListener) {
		this.context = context;
		this.loadListener = loadListener;
		Resources res = context.getResources();
		
		this.masterIs = res.openRawResource(masterFileRawResource);
		this.ybucketsIs = res.openRawResource(ybucketsFileRawResource);
		this.wordsIs = res.openRawResource(wordsFileRawResource);
	}
	
	public W3wAndroidSDKFactory(Context context, InputStream masterFileInputStream, InputStream ybucketsInputStream, InputStream wordsFileInputStream, W3wLoadedListener loadListener) {
		this.context = context;
		this.loadListener = loadListener;
		this.masterIs = masterFileInputStream;
		this.ybucketsIs = ybucketsInputStream;
		this.wordsIs = wordsFileInputStream;
	}
	
	public W3wAndroidSDKFactory addSuggestions(W3wLanguageEnum language, int endingMapNumbersRawResource, int kdTreeRawResource, int countriesRawResource, int citiesRawResource) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		
		// Only one suggestion language is held, so a later call replaces the earlier language.
		suggestionsLanguage = language;
		// An id of zero or below skips that file and keeps the stream from an earlier call, or
		// null; skipping the ending map file leaves the SDK without suggestions.
		if (endingMapNumbersRawResource > 0) {
			endingMapNumbersIs = context.getResources().openRawResource(endingMapNumbersRawResource);
		}
		
		if (kdTreeRawResource > 0) {
			kdTreeIs = context.getResources().openRawResource(kdTreeRawResource);
		}
		
		if (countriesRawResource > 0) {
			countriesIs = context.getResources().openRawResource(countriesRawResource);
		}
		
		if (citiesRawResource > 0) {
			citiesIs = context.getResources().openRawResource(citiesRawResource);
		}
		return this;
	}
	
	public W3wAndroidSDKFactory addSuggestions(W3wLanguageEnum language, InputStream endingMapNumbersStream, InputStream kdTreeStream, InputStream countriesStream, InputStream citiesStream) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		
		suggestionsLanguage = language;
		// Every argument is stored as given, nulls included, replacing any earlier suggestion
		// streams.
		endingMapNumbersIs = endingMapNumbersStream;
		kdTreeIs = kdTreeStream;
		countriesIs = countriesStream;
		citiesIs = citiesStream;
		return this;
	}
	
	/**
	 * As English is built-in we add it here.
	 * 
	 * @return This factory.
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public W3wAndroidSDKFactory addEnglish() throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		// Null streams queue the built-in English list; passing real streams to add instead
		// replaces that list.
		return add(W3wLanguageEnum.ENGLISH, null, null);
	}
	
	/**
	 * Add a raw resource language definition file. You can still pass English to this method in case you want to replace the standard word list.
	 * 
	 * @param language The W3wLanguageEnum of the language you want to load.
	 * @param wordsListFileRawResource A raw resource reference to the words list file.
	 * @param blockOrderFileRawResource A raw resource reference to the language block order text file.
	 * @return This factory.
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public W3wAndroidSDKFactory add(W3wLanguageEnum language, int wordsListFileRawResource, int blockOrderFileRawResource) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		LanguageContainer languageContainer = new LanguageContainer();
		languageContainer.language = language;
		
		Resources res = context.getResources();
		// Both resources are opened before the container is queued, so a failed open leaves the
		// language list unchanged.
		languageContainer.wordList = res.openRawResource(wordsListFileRawResource);
		languageContainer.blockOrder = res.openRawResource(blockOrderFileRawResource);
		languages.add(languageContainer);
		
		return this;
	}
	
	/**
	 * Add a language definition file as an input stream. You can still pass English to this method in case you want to replace the standard word list.
	 * 
	 * @param language The W3wLanguageEnum of the language you want to load.
	 * @param wordsListInputStream An InputStream reference to the words list file.
	 * @param blockOrderInputStream An InputStream reference to the language block order text file.
	 * @return This factory.
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public W3wAndroidSDKFactory add(W3wLanguageEnum language, InputStream wordsListInputStream, InputStream blockOrderInputStream) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		LanguageContainer languageContainer = new LanguageContainer();
		languageContainer.language = language;
		
		languageContainer.wordList = wordsListInputStream;
		languageContainer.blockOrder = blockOrderInputStream;
		languages.add(languageContainer);
		
		return this;
	}
	
	/**
	 * Enable logging for this SDK instance. Default value is <b>true</b>.
	 * 
	 * @param enabled Use this flag to turn logging on or off for this instance.
	 * @return This factory.
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public W3wAndroidSDKFactory enableLogging(boolean enabled) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		this.enableLogging = enabled;
		return this;
	}
	
	/**
	 * Set the auto submit logs flag passed to the SDK. Default value is <b>true</b>.
	 * 
	 * @param enabled Use this flag to turn auto submitting of logs on or off for this instance.
	 * @return This factory.
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public W3wAndroidSDKFactory enableAutoSubmitLogs(boolean enabled) throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		this.autoSubmitLogs = enabled;
		return this;
	}
	
	/**
	 * Initialise the SDK using previously set languages in add() methods. If there is an error it will be reported back via W3wLoadedListener.fail().
	 * 
	 * @throws W3wAlreadyInitedException Will throw this exception if init() method on this factory has already been called.
	 */
	public void init() throws W3wAlreadyInitedException {
		if (inited) {
			throw new W3wAlreadyInitedException("This factory has already called the init() method. Please instance a new one.");
		}
		
		// The flag is set before the task starts, so a second init throws even while the first
		// build is still running.
		inited = true;
		
		new AsyncTask<Void, Void, W3wAndroidSDK>() {
			// Why the build failed, told to the listener on the UI thread like a success
			private IOException failure;
			
			@Override
			protected void onPostExecute(W3wAndroidSDK w3wSDK) {
				// Runs on the UI thread; a null result always comes with the IOException kept by
				// doInBackground, since that catch is the only path that returns null.
				if (w3wSDK != null) {
					loadListener.loaded(w3wSDK);
				} else {
					loadListener.fail(failure);
				}
				
				// References are dropped after reporting, so the factory no longer holds the core
				// streams or the language list.
				languages.clear();
				masterIs = null;
				ybucketsIs = null;
				wordsIs = null;
				languages = null;
			}
			
			@Override
			protected W3wAndroidSDK doInBackground(Void... params) {
				// Both the core build and the parsing of suggestion data happen here, off the UI
				// thread.
				W3wSDKFactory factory = new W3wSDKFactory(masterIs, ybucketsIs, wordsIs);
				for (LanguageContainer language : languages) {
					// English without a word list stream came from addEnglish and uses the core
					// factory's built-in list; English added with streams goes through add like
					// any other language.
					if (language.language == W3wLanguageEnum.ENGLISH && language.wordList == null) {
						factory.addEnglish();
					} else {
						factory.add(language.language, language.wordList, language.blockOrder);
					}
				}
				
				System.out.println("Start sdk init " + System.currentTimeMillis());
				try {
					return new W3wAndroidSDK(context, factory.build(), suggestionsLanguage, endingMapNumbersIs, kdTreeIs, countriesIs, citiesIs, enableLogging, autoSubmitLogs);
				} catch (IOException e) {
					failure = e;
					return null;
				}
			}
		}.execute();
	}
}
