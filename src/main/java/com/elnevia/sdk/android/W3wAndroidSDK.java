/*
 * Wraps a core W3wSDK for Android. Conversions are forwarded to it, and input can also go to a
 * DidYouMean suggestion engine built from the streams given at construction. When logging is on,
 * each query becomes a small JSON array stored under an indexed key (log0, log1, ...) in one
 * shared preferences file, with a persisted counter marking the next free index. The preferences
 * handle, counter and app identity are static, so all instances share one log store, and writes
 * are serialized on DATE_FORMATTER. Stored logs are joined into one JSON array and posted to the
 * logs endpoint, and a successful post clears them.
 */
package com.elnevia.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wPosition;
import com.elnevia.core.W3wSDK;
import com.elnevia.dym.DYMSettings;
import com.elnevia.dym.DidYouMean;
import com.elnevia.dym.IDYMSuggestion;
import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.exception.W3wLanguageNotLoadedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * An android wrapper class interface for the SDK.
 * 
 */
public class W3wAndroidSDK {
	
	/**
	 * This interface provides callback methods for use after asynchronous logs submission.
	 * 
	 */
	public static interface LogsCallback {
		/**
		 * Exactly one of these is called, on the background submit thread, after submitLogs
		 * returns; neither is called if the thread skips submitting because a newer log was saved
		 * or its wait was interrupted.
		 */
		public void success();
		public void fail();
	}
	
	/**
	 * Index for the next stored entry, so between submissions only keys log0 up to this value
	 * minus one can hold entries; shared by every instance, restored from preferences on the first
	 * initLogging call and reset to 0 by clearLogs.
	 */
	private static int LOGS_NEXT_VALUE = 0;
	/**
	 * Filled by initLogging and sent as the source field in the form id;versionName;versionCode;
	 * if the package lookup fails, the version fields keep their defaults, so the string shows
	 * null and 0.
	 */
	private static String APP_ID;
	private static int APP_VERSION_CODE;
	private static String APP_VERSION_NAME;
	
	/**
	 * With an empty store, the tenth saved entry is the first to queue an automatic submission,
	 * and every later save queues another until a successful post clears the store.
	 */
	private final static int SUBMIT_LOGS_AFTER_THIS_MANY_CALLS = 10;
	
	/**
	 * Besides formatting timestamps, this static object is the lock guarding the counter and log
	 * keys, so instances holding different monitors still serialize on one object.
	 */
	private final static SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
	private final static String PREFS_NAME = "elnevia_sdk";
	/**
	 * String.format with an index gives keys such as log0, log1 and log12.
	 */
	private final static String PREF_LOG = "log%d";
	private final static String PREF_LOG_NEXT_VALUE = "log_next_value";
	// The system property elnevia.logs.url replaces the log endpoint
	private final static String LOGS_ENDPOINT_URL = System.getProperty("elnevia.logs.url", "http://logs.example/log");
	/**
	 * Opened once per process by the first initLogging call. Every log method dereferences it, so
	 * it must be set before any entry is written; the constructor and setLoggingEnabled ensure
	 * this by calling initLogging whenever logging is switched on.
	 */
	private static SharedPreferences prefsLogs;
	
	private final Context context;
	private final W3wSDK javaSDK;
	private boolean enableLogging;
	private boolean autoSubmitLogs;
	/**
	 * Stays null when no ending map stream is given or the engine constructor throws
	 * ClassNotFoundException; the suggestion methods then return null and setSuggestionsMode does
	 * nothing.
	 */
	private DidYouMean didYouMeanSDK;
	
	/**
	 * Time of the most recent stored entry; submitLogsInThread compares it before and after its
	 * delay to drop a submission when another entry arrived in between.
	 */
	private static long lastLogSaved = 0;
	
	/**
	 * Constructor. Sets up the SDK.
	 * 
	 * @param context Any valid Context.
	 * @param javaSDK Core java SDK.
	 * @param suggestionsLanguage The language used by suggestions.
	 * @param endingMapNumbers The text file input stream containing the word numbers.
	 * @param kdTree The text file input stream of the kd-tree.
	 * @param countries The input stream of countries data.
	 * @param cities The comma-separated file input stream of city names.
	 * @param enableLogging True if logging should be enabled.
	 * @param autoSubmitLogs True if logs should be sent automatically.
	 * @throws IOException If reading the suggestion data fails.
	 */
	W3wAndroidSDK(Context context, W3wSDK javaSDK, W3wLanguageEnum suggestionsLanguage, InputStream endingMapNumbers, InputStream kdTree, InputStream countries, InputStream cities, boolean enableLogging, boolean autoSubmitLogs) throws IOException {
		this.context = context;
		this.javaSDK = javaSDK;
		
		this.enableLogging = enableLogging;
		this.autoSubmitLogs = autoSubmitLogs;
		System.out.println("SDK built " + System.currentTimeMillis());
		
		// Suggestions are built only when an ending map stream is given; the other suggestion
		// streams are passed on as they are, including nulls.
		if (endingMapNumbers != null) {
			initSuggestions(suggestionsLanguage, endingMapNumbers, kdTree, cities, countries);
		}
		System.out.println("Suggestion sdk built " + System.currentTimeMillis());

		// Preferences are opened only when logging starts enabled; setLoggingEnabled covers
		// switching it on later.
		if (enableLogging) {
			initLogging(this.context);
		}
	}
	
	private void initSuggestions(W3wLanguageEnum language, InputStream endingMapNumbers, InputStream kdTree, InputStream cities, InputStream countries) throws IOException {
		// Tuning values are passed as strings keyed by their names; DYMSettings.loadSettings turns
		// the map into the settings object.
		Map<String, String> settingsMap = new HashMap<String, String>();
		settingsMap.put("User location", "index.home.raft");
		settingsMap.put("LogDRoad exponent", "1.3");
		settingsMap.put("Distance to road weighting", "3.5");
		settingsMap.put("Insertion cost", "12");
		settingsMap.put("Deletion cost", "12");
		settingsMap.put("Adjacent substitution cost", "7");
		settingsMap.put("Nonadjacent substitution cost", "12");
		settingsMap.put("Transposition cost", "5");
		settingsMap.put("LogDUser exponent", "1.1");
		settingsMap.put("Distance to user weighting", "5");
		settingsMap.put("Reordering penalty", "17");
		settingsMap.put("Word ending change penalty", "6");
		settingsMap.put("Alternatives per word to consider", "140");
		settingsMap.put("Number of suggestions to return", "20");
		settingsMap.put("Max algorithm calls", "1200");
		settingsMap.put("Hard distance threshold", "500000000.0");
		settingsMap.put("Hard distance penalty", "9999.0");
		settingsMap.put("Distance in metres to count as nearby city", "100000");
		DYMSettings settings = DYMSettings.loadSettings(settingsMap);
		
		// The ending map stream must supply at least this many lines, one integer each: 40000 for
		// English and 25000 for any other language. A missing line makes readLine return null and
		// Integer.parseInt throw NumberFormatException, and lines past the count are left unread.
		int length = 25000;
		if (language == W3wLanguageEnum.ENGLISH) {
			length = 40000;
		}
		int[] relatedNos = new int[length];
		BufferedReader reader = new BufferedReader(new InputStreamReader(endingMapNumbers));
		for (int i=0; i<length; i++) {
			relatedNos[i] = Integer.parseInt(reader.readLine());
		}
		System.out.println("Suggestion sdk related nos " + System.currentTimeMillis());
		
		try {			
			// The engine receives the core SDK and its global word list, so the core SDK must
			// already be built; city names are loaded in a second step on the constructed engine.
			didYouMeanSDK = new DidYouMean(settings, javaSDK, language, javaSDK.getGlobalWordList(), relatedNos, kdTree, countries);
			System.out.println("Suggestion sdk init " + System.currentTimeMillis());
			
			didYouMeanSDK.loadCityNames(cities);
			System.out.println("Suggestion sdk cities " + System.currentTimeMillis());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Initialise logging.
	 * 
	 * @param context Any valid Context.
	 */
	private synchronized void initLogging(Context context) {
		// Because the handle and counter are static, only the first call in a process reads the
		// stored counter; later instances keep the in-memory value, which every write updates
		// together with the stored one.
		if (prefsLogs == null) {
            prefsLogs = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
            LOGS_NEXT_VALUE = prefsLogs.getInt(PREF_LOG_NEXT_VALUE, 0);
		}
		
		// App identity is reread on every call, so the most recently initialised instance decides
		// the source string sent with submissions.
		APP_ID = context.getPackageName();
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(APP_ID, 0);
			APP_VERSION_NAME = pInfo.versionName;
			APP_VERSION_CODE = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set logging enabled.
	 * 
	 * @param loggingEnabled True if logging should happen otherwise false if no logging should happen.
	 */
	private void setLoggingEnabled(boolean loggingEnabled) {
		// Switching on from off runs initLogging so prefsLogs is ready before the next log method
		// uses it; any other change only stores the flag, and switching off leaves stored entries
		// in place.
		if (!enableLogging && loggingEnabled) {
			enableLogging = true;
			initLogging(context);
		} else {
			enableLogging = loggingEnabled;
		}
	}
	
	/**
	 * Atomically return the next value for the PREF_LOG_NEXT_VALUE key.
	 * 
	 * @return The next value.
	 */
	private synchronized int getLogsNextValue() {
		// Returns the current counter and advances it, so every entry gets its own key. The new
		// value is committed at once, so a restart resumes after entries already written. Example:
		// with the counter at 3, this returns 3 and stores 4.
		int nextValue;
		synchronized (DATE_FORMATTER) {
            nextValue = LOGS_NEXT_VALUE++;
            prefsLogs.edit().putInt(PREF_LOG_NEXT_VALUE, LOGS_NEXT_VALUE).commit();
		}
		return nextValue;
	}
	
	/**
	 * Log a convertW3W query.
	 * 
	 * @param w3w Your 3 word address.
	 */
	@SuppressWarnings("unused")
	private synchronized void logW3WToGeoQuery(String w3w) {
		// Entry is a JSON array of four strings: the tag w3w, the address exactly as given, the
		// timestamp and the tag search.
		StringBuilder sb = new StringBuilder();
		sb.append("[\"w3w\",\"");
		sb.append(w3w);
		sb.append("\",\"");
        sb.append(DATE_FORMATTER.format(new Date()));
        sb.append("\",\"search\"]");
		
        appendToLogs(sb.toString());
	}
	
	/**
	 * Log a query for suggestions.
	 * 
	 * @param w3w Your 3 word address.
	 */
	@SuppressWarnings("unused")
	private synchronized void logSuggestionQuery(String w3w) {
		StringBuilder sb = new StringBuilder();
		sb.append("[\"w3w\",\"");
		// Backslashes are escaped before quotes so the entry stays a valid JSON string; the
		// reverse order would double the backslash just added before each quote. Example: input
		// a"b is stored as a\"b.
		sb.append(w3w.replace("\\", "\\\\").replace("\"", "\\\""));
		sb.append("\",\"");
        sb.append(DATE_FORMATTER.format(new Date()));
        sb.append("\",\"suggestion\"]");
		
        appendToLogs(sb.toString());
	}
	
	/**
	 * Log a convertGeo query.
	 * 
	 * @param lat Latitude.
	 * @param lng Longitude.
	 * @param language The language.
	 */
	@SuppressWarnings("unused")
	private synchronized void logGeoToW3WQuery(double lat, double lng, W3wLanguageEnum language) {
		// Entry holds the tag geo, latitude and longitude as bare numbers, the language code, the
		// timestamp and the tag search; a null language throws NullPointerException at
		// getLanguageCode.
		StringBuilder sb = new StringBuilder();
		sb.append("[\"geo\",");
		sb.append(lat);
		sb.append(",");
		sb.append(lng);
		sb.append(",\"");
		sb.append(language.getLanguageCode());
		sb.append("\", \"");
        sb.append(DATE_FORMATTER.format(new Date()));
        sb.append("\",\"search\"]");
        
        appendToLogs(sb.toString());
	}
	
	/**
	 * Append a log string to the shared prefs.
	 * 
	 * @param log The log string to append.
	 */
	private void appendToLogs(String log) {
		// The index is claimed before writing, so two appends never share a key. Setting
		// lastLogSaved afterwards makes any pending delayed submission skip, and the threshold
		// check may then schedule a new one.
		final int i = this.getLogsNextValue();
		synchronized (DATE_FORMATTER) {
			String key = String.format(PREF_LOG, i);
			prefsLogs.edit().putString(key, log).commit();
		}
		lastLogSaved = System.currentTimeMillis();
        tryAutoLogSubmit();
	}
	
	/**
	 * Get the logs string.
	 * 
	 * @return A JSON-parsable string.
	 */
	private synchronized String getLogsString() {
		// Scans every index below the counter and joins the entries it finds with commas inside
		// square brackets, skipping removed keys. Example: log0 holding [a], no log1 and log2
		// holding [b] give [[a],[b]].
		synchronized (DATE_FORMATTER) {
            StringBuilder endFile = new StringBuilder("[");
            
            for (int i=0; i<LOGS_NEXT_VALUE; i++) {
                String key = String.format(PREF_LOG, i);
                String value = prefsLogs.getString(key, null);
                if (value != null) {
                	endFile.append(value).append(",");
                }
            }

            // The trailing comma is removed only when at least one entry was appended; with none,
            // the result is just [].
            if (endFile.length() > 1) {
            	 endFile.deleteCharAt(endFile.length()-1);
            }
            endFile.append("]");
	        return endFile.toString();
		}
	}
	
	/**
	 * Used to clear logs once they are submitted to remote server.
	 */
	private synchronized void clearLogs() {
		// All indexed keys are removed and the counter reset through a single editor commit, so
		// the keys and the counter change together.
		synchronized (DATE_FORMATTER) {
            SharedPreferences.Editor mod = prefsLogs.edit();
            
            for (int i=0; i<LOGS_NEXT_VALUE; i++) {
                String key = String.format(PREF_LOG, i);
                mod.remove(key);
            }
            
            LOGS_NEXT_VALUE = 0;
            mod.putInt(PREF_LOG_NEXT_VALUE, LOGS_NEXT_VALUE);
            mod.commit();
		}
	}
	
	/**
	 * Used to post any locally stored logs to remote server. This is a synchronous network method.
	 * 
	 * @return True if post succesful otherwise false.
	 */
	private synchronized boolean submitLogs() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(LOGS_ENDPOINT_URL);
		
		// An empty store counts as success without any request. Otherwise the logs go out as the
		// form fields key, logs and source, encoded with the SDK's UTF encoding.
		if (LOGS_NEXT_VALUE == 0) {
			return true;
		}
		
		try {
			String logs = getLogsString();
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("key", "YOUR_LOG_API_KEY"));
			nameValuePairs.add(new BasicNameValuePair("logs", logs));
			nameValuePairs.add(new BasicNameValuePair("source", APP_ID + ";" + APP_VERSION_NAME + ";" + APP_VERSION_CODE));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, W3wConstants.UTF_ENCODING));
			HttpResponse response = client.execute(httppost);
			// Integer division maps the status to its class: 200 and 204 give 2 and succeed, while
			// 301 gives 3 and 500 gives 5, which return false and keep every entry for the next
			// submission.
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return false;
			}
			// Entries are cleared only after a successful reply, so a failed post loses nothing.
			clearLogs();
			System.out.println("Sent logs!");
			System.out.println(logs);
			return true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every exit from the try block, including the returns inside it, releasing
			// the client's connections.
			client.getConnectionManager().shutdown();
		}
		return false;
	}
	
	/**
	 * Submit logs on a background thread after a short delay, unless another log is saved meanwhile.
	 * 
	 * @param callback Optional callback told whether the submission succeeded.
	 */
	public void submitLogsInThread(final LogsCallback callback) {
		// The snapshot is taken on the caller's thread, and the 2000 ms wait acts as a debounce:
		// of a burst of saves, only the submission scheduled after the last save goes ahead.
		final long lastTimestamp = lastLogSaved;
		Thread logsThread = new Thread() {
			@Override
			public void run() {
				setName("W3WLogSubmitThread");
				try {
					// An interrupt during the wait ends the thread without submitting or calling
					// the callback.
					sleep(2000);
				} catch (InterruptedException e) {
					return;
				}
				
				if (lastTimestamp != lastLogSaved) {
					return;
				}
				
				// Runs here because submitLogs blocks on the network.
				boolean ok = submitLogs();
				if (callback != null) {
					if (ok) {
						callback.success();
					} else {
						callback.fail();
					}
				}
			}
		};
		logsThread.start();
	}
	
	/**
	 * Is WiFi available?
	 * 
	 * @return Whether WiFi is connected.
	 */
	private boolean isConnectedToWiFi() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		tm.getNetworkType();
		tm.getDataState();
		
		// WiFi is reported only when an active network exists and its type is TYPE_WIFI; a missing
		// ConnectivityManager, no active network or a mobile connection all give false.
		if (cm != null && cm.getActiveNetworkInfo() != null) {
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		
		return false;
	}
    
    /**
     * Submit logs in the background, if auto submit is on, once enough have been stored and WiFi is connected.
     */
    private void tryAutoLogSubmit() {
        // The WiFi check runs last, only when auto submit is on and at least ten entries are
        // waiting; each qualifying save starts another debounced thread.
        if (autoSubmitLogs && LOGS_NEXT_VALUE >= SUBMIT_LOGS_AFTER_THIS_MANY_CALLS && isConnectedToWiFi()) {
            submitLogsInThread(null);
        }
    }
	
	/**
	 * Convert 3 word address to geo coordinates. Synchronous.
	 * 
	 * @param w3w 3 words to check exist in the W3W database.
	 * @return Geo coordinates position, or null.
	 */
	public W3wPosition convertW3WToPosition(String[] w3w) {
		// Only successful lookups are logged, and the entry records the address held by the result
		// rather than the raw input words.
		W3wPosition result = javaSDK.convertW3WToPosition(w3w);
		if (result != null && enableLogging) {
			logW3WToGeoQuery(result.getW3W());
		}
		return result;
	}
	
	/**
	 * Set the mode to use for getting suggestions.
	 * 
	 * @param mode The suggestions mode.
	 */
	public void setSuggestionsMode(DidYouMean.Mode mode) {
		if (didYouMeanSDK != null) {
			didYouMeanSDK.setMode(mode);
		}
	}
	
	/**
	 * Set user location inside the DidYouMean object and then return a list of suggestion objects based on the words input.
	 * 
	 * @param w3w W3w input.
	 * @param currentLat Current latitude.
	 * @param currentLng Current longitude.
	 * @return List of suggestions relating to this location and query.
	 */
	public List<? extends IDYMSuggestion> getSuggestionsFor(String[] w3w, double currentLat, double currentLng) {
		if (didYouMeanSDK == null) {
			return null;
		}
		
		// Only three-word input is logged, joined with dots, so {a, b, c} becomes a.b.c; other
		// lengths still get suggestions but leave no entry.
		if (enableLogging && w3w.length == 3) {
			logSuggestionQuery(w3w[0] + "." + w3w[1] + "." + w3w[2]);
		}
		
		// The location stays in the engine, so later calls to the one-argument overload reuse it.
		didYouMeanSDK.setCurrentLocation(currentLat, currentLng);
		return didYouMeanSDK.suggestionsFor(w3w);
	}
	
	/**
	 * Return a list of suggestion objects based on the words input, using previously set location.
	 * 
	 * @param w3w W3w input.
	 * @return List of suggestions.
	 */
	public List<? extends IDYMSuggestion> getSuggestionsFor(String[] w3w) {
		if (didYouMeanSDK == null) {
			return null;
		}
		// Neither logs nor updates the location; the engine uses whatever location was set last.
		return didYouMeanSDK.suggestionsFor(w3w);
	}
	
	/**
	 * Get the w3w address corresponding to your coordinates.
	 * 
	 * @param lang The W3wLanguageEnum you want to use.
	 * @param lat Latitude.
	 * @param lng Longitude.
	 * @return The w3w address.
	 * @throws W3wLanguageNotLoadedException Will throw this exception if language has not been initialised when factory built it.
	 * @throws W3wInvalidParameterException Will throw this exception if the co-ordinates are not valid.
	 */
	public W3wPosition convertPositionToW3W(W3wLanguageEnum lang, double lat, double lng) throws W3wLanguageNotLoadedException, W3wInvalidParameterException {
		// The query is logged before converting, so coordinates that make the core SDK throw are
		// still recorded.
		if (enableLogging) {
			logGeoToW3WQuery(lat, lng, lang);
		}
		
		return javaSDK.convertPositionToW3W(lang, lat, lng);
	}
	
	/**
	 * Get the w3w address corresponding to your location object.
	 * 
	 * @param lang The W3wLanguageEnum you want to use.
	 * @param location The Location object.
	 * @return The w3w address, or null if location is null.
	 * @throws W3wLanguageNotLoadedException Will throw this exception if language has not been initialised when factory built it.
	 * @throws W3wInvalidParameterException Will throw this exception if the co-ordinates are not valid.
	 */
	public W3wPosition convertPositionToW3W(W3wLanguageEnum lang, Location location) throws W3wLanguageNotLoadedException, W3wInvalidParameterException {
		// A null location returns null before anything is logged or converted.
		if (location == null) {
			return null;
		}
		
		if (enableLogging) {
			logGeoToW3WQuery(location.getLatitude(), location.getLongitude(), lang);
		}
		return javaSDK.convertPositionToW3W(lang, location.getLatitude(), location.getLongitude());
	}
	
	public W3wLanguageEnum getLanguage(String languageCode) {
		return javaSDK.getLanguage(languageCode);
	}
	
	public String getVersion() {
		return javaSDK.getVersion();
	}
	
	public Set<W3wLanguageEnum> getLanguagesLoaded() {
		return javaSDK.getLanguagesLoaded();
	}
}
