/*
 * Declares conversions between words, word numbers and positions in a chosen language, plus
 * lookups of loaded languages and a version string.
 */
package com.elnevia.core;

import com.elnevia.W3wLanguageEnum;

import java.util.Set;

public interface IW3wSDK {

    W3wPosition convertW3WToPosition(String[] threeWords);

    W3wPosition convertW3WNumbersToPosition(W3wLanguageEnum inputLanguage, int[] numbers, boolean requiresBoundingBox);

    W3wPosition convertPositionToW3W(W3wLanguageEnum outputLanguage, double lat, double lng);

    Set<W3wLanguageEnum> getLanguagesLoaded();
    W3wLanguageEnum getLanguage(String languageCode);

    String getVersion();
}
