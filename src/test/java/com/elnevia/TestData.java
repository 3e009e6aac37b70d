package com.elnevia;

import com.elnevia.core.W3wSDK;

import java.io.IOException;

/**
 * The stand-in data set that the build makes, loaded once for the tests that only read it.
 */
public class TestData {
	public static final String FOLDER = "w3w-data";
	private static W3wSDK sdk;
	
	public static synchronized W3wSDK sdk() throws IOException {
		if (sdk == null) {
			sdk = new W3wSDK(FOLDER);
		}
		return sdk;
	}
}
