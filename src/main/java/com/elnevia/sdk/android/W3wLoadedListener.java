package com.elnevia.sdk.android;

import java.io.IOException;

/**
 * This interface provides callback methods for use after successful or unsuccessful SDK construction.
 * 
 */
public interface W3wLoadedListener {
	
	/**
	 * Is called when factory finishes loading the SDK.
	 * 
	 * @param w3wSDK The W3wAndroidSDK object.
	 */
	public void loaded(W3wAndroidSDK w3wSDK);
	
	/**
	 * Is called when something goes wrong with the factory loading the SDK.
	 * 
	 * @param exception IOException.
	 */
	public void fail(IOException exception);
}
