/*
 * Unchecked, message-only exception; throwing methods need no throws clause.
 */
package com.elnevia.exception;

public class W3wLanguageNotLoadedException extends RuntimeException {
    public W3wLanguageNotLoadedException(String msg) {
        super(msg);
    }
}
