/*
 * Lists two profiles, optimised for Android or for a server.
 */
package com.elnevia.core;

public enum W3wProfileEnum {
    OPTIMISED_FOR_ANDROID, OPTIMISED_FOR_SERVER
}
