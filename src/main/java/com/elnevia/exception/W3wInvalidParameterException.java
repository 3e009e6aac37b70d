/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.elnevia.exception;

public class W3wInvalidParameterException extends RuntimeException {
    public W3wInvalidParameterException(String msg){
        super(msg);
    }
}
