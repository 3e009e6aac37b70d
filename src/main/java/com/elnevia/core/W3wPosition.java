/*
 * Collects a conversion's results through setters, so a caller fills in the words, the centre and
 * the optional bounds after construction. Only the language is fixed by the constructor, while i,
 * j and k are public and written directly.
 */
package com.elnevia.core;

import com.elnevia.W3wLanguageEnum;

/**
 * The result of a conversion: the language, the three word numbers and words, the centre of the
 * square and, when asked for, its bounding box.
 */
public class W3wPosition {

    /**
     * The word numbers behind the three words; isSea checks each against 25000 on its own, so one
     * number above it is enough.
     */
    public int i, j, k;

    private final W3wLanguageEnum language;
    private String[] words;
    private double lat, lng;
    /**
     * Stays null until setBounds runs, and getBounds then returns null.
     */
    private double[] bounds;

    public W3wPosition(W3wLanguageEnum language) {
        this.language = language;
    }

    public W3wLanguageEnum getLanguage() {
        return language;
    }

    public void setWords(String word1, String word2, String word3) {
        words = new String[]{word1, word2, word3};
    }

    /**
     * The three words joined by dots, e.g. "index.home.raft".
     */
    public String getW3W() {
        // Throws NullPointerException if setWords was never called, because words starts as null.
        return words[0] + "." + words[1] + "." + words[2];
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setBounds(double swLat, double swLng, double neLat, double neLng) {
        bounds = new double[]{swLat, swLng, neLat, neLng};
    }

    /**
     * South-west latitude and longitude, then north-east; null unless the bounds were asked for.
     */
    public double[] getBounds() {
        return bounds;
    }

    /**
     * True if any of the word numbers is above 25,000.
     */
    public boolean isSea() {
        return i > 25000 || j > 25000 || k > 25000;
    }
}
