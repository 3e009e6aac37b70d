/*
 * Runs the Android wrapper under Robolectric as an app would. A W3wAndroidSDKFactory is given data
 * as streams or as raw resource ids, and init makes it load and report to a Listener. The static
 * init helper waits for that report by idling the main looper. The tests check conversion and
 * suggestions, that the factory refuses every call after init, and the query logs. The wrapper
 * keeps those logs in the app's shared preferences and posts them to a local log server, whose URL
 * is set as a system property before any test.
 */
package com.elnevia.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elnevia.LatLng;
import com.elnevia.StandInServer;
import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wPosition;
import com.elnevia.dym.DidYouMean;
import com.elnevia.dym.IDYMSuggestion;
import com.elnevia.dym.geo.GeoMath;
import com.elnevia.words.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The wrapper as an app starts it: W3wAndroidSDKFactory, created by the app, hands the SDK to its
 * listener.
 */
@RunWith(RobolectricTestRunner.class)
public class W3wAndroidSDKTest {
	/**
	 * A point near Zagreb used for every conversion; the logging test moves its longitude 0.01
	 * east per query.
	 */
	private static final double LAT = 45.8135, LNG = 15.9823;
	/**
	 * Shared by all tests. The refusal test replaces it with a new server on the same port,
	 * because the logs URL is set only once, in startTheLogStandIn.
	 */
	private static StandInServer logServer;
	
	private Application app;
	
	/** The app's side: a listener that keeps what the factory tells it. */
	static class Listener implements W3wLoadedListener {
		/**
		 * These fields are volatile so that values set while loading are seen by init's polling
		 * loop.
		 */
		volatile W3wAndroidSDK sdk;
		volatile IOException failure;
		volatile Thread failedOn;
		
		@Override
		public void loaded(W3wAndroidSDK w3wSDK) {
			sdk = w3wSDK;
		}
		
		@Override
		public void fail(IOException exception) {
			failure = exception;
			failedOn = Thread.currentThread();
		}
	}
	
	@BeforeClass
	public static void startTheLogStandIn() throws Exception {
		logServer = new StandInServer("stubs/LogServer.java");
		// Set before any SDK is built, so the wrapper posts its logs to this local server's /log.
		System.setProperty("elnevia.logs.url", "http://localhost:" + logServer.port + "/log");
	}
	
	@AfterClass
	public static void stopTheLogStandIn() {
		logServer.close();
	}
	
	@Before
	public void newAppProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// each test is a new run of the app, whose process starts without the wrapper's logs
		Field prefsLogs = W3wAndroidSDK.class.getDeclaredField("prefsLogs");
		prefsLogs.setAccessible(true);
		prefsLogs.set(null, null);
	}
	
	static InputStream data(String path) throws FileNotFoundException {
		// Opens a file under TestData.FOLDER: data("att/master.w3w") reads FOLDER/att/master.w3w.
		return new FileInputStream(TestData.FOLDER + "/" + path);
	}
	
	static InputStream resource(String name) {
		// The leading slash resolves the name from the classpath root rather than this class's
		// package; a missing name gives null.
		return W3wAndroidSDKTest.class.getResourceAsStream("/" + name);
	}
	
	/** English, German and English suggestions, from streams. */
	W3wAndroidSDKFactory streamsFactory(Listener listener) throws IOException {
		// The constructor takes the master grid, the y buckets and the English words. addEnglish
		// registers English, add gives German its words and block order, and addSuggestions gives
		// English its ending map, kd tree, country names and city names.
		return new W3wAndroidSDKFactory(app, data("att/master.w3w"), data("att/ybuckets.dat"), data("words/en.words"), listener)
				.addEnglish()
				.add(W3wLanguageEnum.GERMAN, data("words/de.words"), data("att/de.blocks"))
				.addSuggestions(W3wLanguageEnum.ENGLISH, resource("ending_map_nos.en.txt"), resource("kd_tree.ser"),
						resource("cities10000.countries.txt"), resource("cities10000.en.txt"));
	}
	
	static W3wAndroidSDK init(W3wAndroidSDKFactory factory, Listener listener) throws InterruptedException {
		factory.init();
		// Robolectric runs the main looper only when it is idled, so the listener's call can
		// arrive only here. The loop idles it every 50 ms for at most 1200 rounds, about a minute,
		// until an SDK or a failure arrives.
		for (int i = 0; i < 1200 && listener.sdk == null && listener.failure == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// Returns null when loading failed or nothing arrived in time.
		return listener.sdk;
	}
	
	SharedPreferences logs() {
		// The preferences file holding the wrapper's query logs. log_next_value counts them, and
		// log0, log1 and so on each hold one log as a JSON array.
		return app.getSharedPreferences("elnevia_sdk", Context.MODE_PRIVATE);
	}
	
	@Test
	public void factoryBuildsTheSdkFromTheAppsRawResources() throws Exception {
		// Nine made-up raw resource ids are mapped to files, and a Resources whose openRawResource
		// opens them is served through a ContextWrapper. This runs the factory's id-taking
		// constructor and methods without a packaged app.
		Map<Integer, String> files = new HashMap<>();
		String[] paths = {"w3w-data/att/master.w3w", "w3w-data/att/ybuckets.dat", "w3w-data/words/en.words",
				"w3w-data/words/de.words", "w3w-data/att/de.blocks", "target/classes/ending_map_nos.en.txt",
				"target/classes/kd_tree.ser", "target/classes/cities10000.countries.txt", "target/classes/cities10000.en.txt"};
		for (int i = 0; i < paths.length; i++) {
			// Ids count up from 0x7f0b0001 in path order, so 0x7f0b0004 opens de.words and
			// 0x7f0b0009 opens cities10000.en.txt.
			files.put(0x7f0b0001 + i, paths[i]);
		}
		Resources base = app.getResources();
		Resources raw = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				try {
					return new FileInputStream(files.get(id));
				} catch (FileNotFoundException e) {
					// A missing file becomes the NotFoundException that Android raises for an
					// unknown id.
					throw new Resources.NotFoundException(files.get(id));
				}
			}
		};
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return raw;
			}
		};
		Listener listener = new Listener();
		// The ids fill the same roles as in streamsFactory: 1 to 3 go to the constructor, 4 and 5
		// to German, and 6 to 9 to the English suggestions.
		W3wAndroidSDK sdk = init(new W3wAndroidSDKFactory(context, 0x7f0b0001, 0x7f0b0002, 0x7f0b0003, listener)
				.addEnglish()
				.add(W3wLanguageEnum.GERMAN, 0x7f0b0004, 0x7f0b0005)
				.addSuggestions(W3wLanguageEnum.ENGLISH, 0x7f0b0006, 0x7f0b0007, 0x7f0b0008, 0x7f0b0009), listener);
		assertNotNull(sdk);
		assertEquals(EnumSet.of(W3wLanguageEnum.ENGLISH, W3wLanguageEnum.GERMAN), sdk.getLanguagesLoaded());
		// The German words must equal those of TestData's reference SDK for the same point.
		assertEquals(TestData.sdk().convertPositionToW3W(W3wLanguageEnum.GERMAN, LAT, LNG).getW3W(),
				sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAT, LNG).getW3W());
		// The first suggestion drops the endings: indexing becomes index and rafting becomes raft.
		assertArrayEquals(new String[]{"index", "home", "raft"}, sdk.getSuggestionsFor(new String[]{"indexing", "home", "rafting"}).get(0).getWords());
	}
	
	@Test
	public void theSdkConvertsAndSuggestsAndWithLoggingOffStoresNothing() throws Exception {
		Listener listener = new Listener();
		W3wAndroidSDK sdk = init(streamsFactory(listener).enableLogging(false), listener);
		for (W3wLanguageEnum lang : new W3wLanguageEnum[]{W3wLanguageEnum.ENGLISH, W3wLanguageEnum.GERMAN}) {
			W3wPosition words = sdk.convertPositionToW3W(lang, LAT, LNG);
			// Splitting on the literal dot gives back the three words, and the round trip must
			// land exactly on the same coordinates.
			W3wPosition back = sdk.convertW3WToPosition(words.getW3W().split("[.]"));
			assertEquals(words.getLat(), back.getLat(), 0);
			assertEquals(words.getLng(), back.getLng(), 0);
		}
		Location location = new Location("gps");
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		assertEquals(sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAT, LNG).getW3W(), sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, location).getW3W());
		// A null Location gives null rather than an exception.
		assertNull(sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, (Location) null));
		
		String[] mistyped = {"indexing", "home", "rafting"};
		// Without a position, the first suggestion's distance to the user is 0.
		assertEquals(0, sdk.getSuggestionsFor(mistyped).get(0).getDUser(), 0);
		sdk.setSuggestionsMode(DidYouMean.Mode.ANYWHERE_MODE);
		List<? extends IDYMSuggestion> fromHere = sdk.getSuggestionsFor(mistyped, LAT, LNG);
		List<? extends IDYMSuggestion> again = sdk.getSuggestionsFor(mistyped);
		for (int i = 0; i < fromHere.size(); i++) {
			IDYMSuggestion s = fromHere.get(i);
			// The score is the edit distance, plus 17 when the words' order was changed: a
			// distance of 3 with a swap scores 20.
			assertEquals(s.getEditDistance() + (s.isOrderChanged() ? 17 : 0), s.getScore(), 1e-9);
			assertEquals(GeoMath.distance(new LatLng(LAT, LNG), s.getLatlng()), s.getDUser(), 1e-6);
			// The later call without coordinates must report the same distances as this call from
			// LAT, LNG.
			assertEquals(s.getDUser(), again.get(i).getDUser(), 0);
		}
		
		assertEquals(W3wLanguageEnum.GERMAN, sdk.getLanguage("de"));
		assertEquals("1.0", sdk.getVersion());
		// With logging off, conversions and suggestions leave the preferences file empty.
		assertTrue(logs().getAll().isEmpty());
	}
	
	@Test
	public void englishWordsPassedToAddReplaceTheStandardOnes() throws Exception {
		byte[] standard = Files.readAllBytes(Paths.get(TestData.FOLDER, "words/en.words"));
		// decodeBytes turns the file's bytes into plain text in place; the same call below turns
		// the new text back into file form.
		IOUtil.decodeBytes(standard, standard.length);
		StringBuilder replaced = new StringBuilder();
		for (String word : new String(standard, StandardCharsets.UTF_8).split("\n")) {
			replaced.append("zz").append(word).append('\n');
		}
		byte[] words = replaced.toString().getBytes(StandardCharsets.UTF_8);
		IOUtil.decodeBytes(words, words.length);
		// English keeps the master order of the blocks
		ByteArrayOutputStream order = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(order);
		// 627 two-byte entries, with block b at position b.
		for (int b = 0; b < 627; b++) {
			out.writeShort(b);
		}
		
		Listener listener = new Listener();
		// The constructor still gets the standard en.words; the zz words and the block order come
		// from add(ENGLISH, …), called without addEnglish.
		W3wAndroidSDK sdk = init(new W3wAndroidSDKFactory(app, data("att/master.w3w"), data("att/ybuckets.dat"), data("words/en.words"), listener)
				.enableLogging(false)
				.add(W3wLanguageEnum.ENGLISH, new ByteArrayInputStream(words), new ByteArrayInputStream(order.toByteArray())), listener);
		W3wPosition position = sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, LAT, LNG);
		String expected = TestData.sdk().convertPositionToW3W(W3wLanguageEnum.ENGLISH, LAT, LNG).getW3W();
		// Every word of the standard address gains zz, so index.home.raft would read
		// zzindex.zzhome.zzraft.
		assertEquals("zz" + expected.replace(".", ".zz"), position.getW3W());
		assertEquals(position.getLat(), sdk.convertW3WToPosition(position.getW3W().split("[.]")).getLat(), 0);
	}
	
	@Test
	public void aDataStreamThatCantBeReadIsReportedToTheListener() throws Exception {
		// A master stream that fails on its first read.
		InputStream unreadable = new InputStream() {
			@Override
			public int read() throws IOException {
				throw new IOException("unreadable");
			}
		};
		Listener listener = new Listener();
		// init returns null because the listener got a failure rather than an SDK, and the loop
		// stopped as soon as the failure was set.
		assertNull(init(new W3wAndroidSDKFactory(app, unreadable, data("att/ybuckets.dat"), data("words/en.words"), listener).addEnglish(), listener));
		assertEquals("unreadable", listener.failure.getMessage());
		// on the UI thread, where a loaded SDK is handed on too
		assertSame(Looper.getMainLooper().getThread(), listener.failedOn);
	}
	
	@Test
	public void theFactoryRefusesEverythingOnceInited() throws Exception {
		Listener listener = new Listener();
		W3wAndroidSDKFactory factory = streamsFactory(listener).enableLogging(false);
		// Once init has succeeded, every later call below must throw W3wAlreadyInitedException,
		// whatever its arguments.
		assertNotNull(init(factory, listener));
		assertThrows(W3wAlreadyInitedException.class, factory::addEnglish);
		assertThrows(W3wAlreadyInitedException.class, () -> factory.add(W3wLanguageEnum.FRENCH, 1, 2));
		assertThrows(W3wAlreadyInitedException.class, () -> factory.add(W3wLanguageEnum.FRENCH, data("words/fr.words"), data("att/fr.blocks")));
		assertThrows(W3wAlreadyInitedException.class, () -> factory.addSuggestions(W3wLanguageEnum.GERMAN, 1, 2, 3, 4));
		// Even null streams give W3wAlreadyInitedException, so the inited check comes before the
		// arguments are used.
		assertThrows(W3wAlreadyInitedException.class, () -> factory.addSuggestions(W3wLanguageEnum.GERMAN, null, null, null, null));
		assertThrows(W3wAlreadyInitedException.class, () -> factory.enableLogging(true));
		assertThrows(W3wAlreadyInitedException.class, () -> factory.enableAutoSubmitLogs(true));
		assertThrows(W3wAlreadyInitedException.class, factory::init);
	}
	
	/** What the log stand-in received in one post, by field. */
	static Map<String, String> receivedPost() throws InterruptedException {
		// The server reports each post as this line, then one name=value line per field, then
		// "end".
		assertEquals("received POST /log", logServer.nextLine());
		Map<String, String> fields = new HashMap<>();
		for (String line; !"end".equals(line = logServer.nextLine()); ) {
			// The limit of 2 keeps any = inside a value, such as in the logs' JSON.
			String[] nameValue = line.split("=", 2);
			fields.put(nameValue[0], nameValue[1]);
		}
		return fields;
	}
	
	void assertLogsCleared() throws InterruptedException {
		// Clearing may finish after the post arrives, so this waits up to 100 × 50 ms, 5 s. The
		// default of -1 keeps a missing counter from passing as cleared.
		for (int i = 0; i < 100 && logs().getInt("log_next_value", -1) != 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, logs().getInt("log_next_value", -1));
		assertNull(logs().getString("log0", null));
	}
	
	void connectWiFi() {
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network a connected WiFi one, which the tests that send logs need.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}
	
	@Test
	public void eachQueryIsLoggedAndTheTenthSendsTheLogsOnWiFi() throws Exception {
		connectWiFi();
		Listener listener = new Listener();
		W3wAndroidSDK sdk = init(streamsFactory(listener), listener);
		// Nine position queries, each 0.01 east of the one before, stay below the count that sends
		// the logs.
		for (int i = 0; i < 9; i++) {
			sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, LAT, LNG + i * 0.01);
		}
		assertEquals(9, logs().getInt("log_next_value", 0));
		// The ninth query, in log8, was made at 15.9823 + 8 × 0.01 = 16.0623; its entry starts
		// with "geo", the latitude, the longitude and the language.
		assertTrue(logs().getString("log8", ""), logs().getString("log8", "").startsWith("[\"geo\",45.8135,16.0623,\"en\""));
		
		// The tenth query, words to position, sends all ten logs automatically.
		sdk.convertW3WToPosition(new String[]{"index", "home", "raft"});
		Map<String, String> post = receivedPost();
		assertEquals("YOUR_LOG_API_KEY", post.get("key"));
		JSONArray logs = new JSONArray(post.get("logs"));
		assertEquals(10, logs.length());
		// Entry 9 is the tenth query and holds its words, joined by dots, at index 1.
		assertEquals("index.home.raft", logs.getJSONArray(9).getString(1));
		// The source field begins with the app's package name and a semicolon.
		assertTrue(post.get("source"), post.get("source").startsWith(app.getPackageName() + ";"));
		assertLogsCleared();
	}
	
	@Test
	public void logsThatTheEndpointRefusesStayAndTheCallbackIsTold() throws Exception {
		connectWiFi();
		Listener listener = new Listener();
		// Auto-submit is off, so only the explicit submitLogsInThread below posts.
		W3wAndroidSDK sdk = init(streamsFactory(listener).enableAutoSubmitLogs(false), listener);
		sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAT, LNG);
		// for a while the endpoint answers that it is unavailable
		logServer.close();
		// Binds the port the logs URL names and answers every request with 503 and no body.
		HttpServer unavailable = HttpServer.create(new InetSocketAddress("127.0.0.1", logServer.port), 0);
		unavailable.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		unavailable.start();
		CountDownLatch told = new CountDownLatch(1);
		try {
			sdk.submitLogsInThread(new W3wAndroidSDK.LogsCallback() {
				@Override
				public void success() {
				}
				
				@Override
				public void fail() {
					told.countDown();
				}
			});
			assertTrue(told.await(30, TimeUnit.SECONDS));
		} finally {
			unavailable.stop(0);
			// Starts a new log server on the same port, so the URL in the system property works
			// for the tests that follow.
			logServer = new StandInServer("stubs/LogServer.java", logServer.port);
		}
		// The refused log stays: one German conversion, in slot 0.
		assertEquals(1, logs().getInt("log_next_value", 0));
		assertTrue(logs().getString("log0", "").startsWith("[\"geo\""));
	}
	
	@Test
	public void withoutAutoSubmitLogsAreSentOnRequestAndTheCallbackIsTold() throws Exception {
		connectWiFi();
		Listener listener = new Listener();
		W3wAndroidSDK sdk = init(streamsFactory(listener).enableAutoSubmitLogs(false), listener);
		for (int i = 0; i < 9; i++) {
			sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAT, LNG);
		}
		// The tenth query, a suggestion with a position, would have sent the logs if auto-submit
		// were on.
		sdk.getSuggestionsFor(new String[]{"indexing", "home", "rafting"}, LAT, LNG);
		// longer than an automatic submission waits
		Thread.sleep(2500);
		// All ten logs are still stored.
		assertEquals(10, logs().getInt("log_next_value", 0));
		
		CountDownLatch told = new CountDownLatch(1);
		sdk.submitLogsInThread(new W3wAndroidSDK.LogsCallback() {
			@Override
			public void success() {
				told.countDown();
			}
			
			@Override
			public void fail() {
			}
		});
		// The manual submission posts the ten logs, and entry 9, the suggestion query, names its
		// kind at index 3.
		JSONArray logs = new JSONArray(receivedPost().get("logs"));
		assertEquals(10, logs.length());
		assertEquals("suggestion", logs.getJSONArray(9).getString(3));
		assertTrue(told.await(30, TimeUnit.SECONDS));
		assertLogsCleared();
	}
}
