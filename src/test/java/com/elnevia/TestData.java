/*
 * Shares one lazily built W3wSDK over the data folder among tests, and captures what a program
 * prints.
 */
package com.elnevia;

import com.elnevia.core.W3wSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * The stand-in data set that the build makes, loaded once for the tests that only read it.
 */
public class TestData {
	public static final String FOLDER = "w3w-data";
	private static W3wSDK sdk;
	
	/**
	 * Synchronized so that tests running in parallel build the SDK only once.
	 */
	public static synchronized W3wSDK sdk() throws IOException {
		if (sdk == null) {
			sdk = new W3wSDK(FOLDER);
		}
		return sdk;
	}
	
	public interface Program {
		void run() throws Exception;
	}
	
	/**
	 * What a program prints on System.out while it runs.
	 */
	public static String printedBy(Program program) throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			program.run();
		} finally {
			// Restores the original System.out even when the program throws, so later output goes
			// to the console again.
			System.setOut(out);
		}
		// Decodes with the same UTF-8 that the capturing PrintStream used to encode.
		return printed.toString("UTF-8");
	}
}
