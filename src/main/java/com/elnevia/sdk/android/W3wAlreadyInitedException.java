/*
 * An unchecked exception that carries only a message, so callers need not declare it.
 */
package com.elnevia.sdk.android;

/**
 * Thrown by W3wAndroidSDKFactory once its init() has run.
 */
public class W3wAlreadyInitedException extends RuntimeException {
	public W3wAlreadyInitedException(String msg) {
		super(msg);
	}
}
