/*
 * Fixed counts of strips, blocks and rows, plus encoding and SDK version strings.
 */
package com.elnevia;

public class W3wConstants {
	public final static int NUMBER_OF_STRIPS = 233388;
	public final static int NUMBER_OF_BLOCKS = 627;
	public final static int NUMBER_OF_Y = 4320;
	
	public static String UTF_ENCODING = "UTF-8";
	
	public static String SDK_VERSION = "1.0";
}
