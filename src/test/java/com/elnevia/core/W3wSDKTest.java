/*
 * Exercises W3wSDK on the shared data. It converts positions to words and back in English and
 * German, checks that sea positions get English words, and checks that unknown or mixed-language
 * words give null. It also covers word numbers with bounds on request, band starts, wrapping and
 * limits of coordinates, and language lookup.
 */
package com.elnevia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.exception.W3wInvalidParameterException;

import java.io.IOException;
import java.util.EnumSet;

import org.junit.Test;

public class W3wSDKTest {
    /**
     * A point whose English and German words differ, as the second test asserts.
     */
    static final double[] LAND = {45.8135, 15.9823};
    /**
     * A point whose word numbers mark it as sea and whose German words equal the English ones.
     */
    static final double[] SEA = {-30.5, 100.2};

    @Test
    public void indexHomeRaftGoesToItsPositionAndBack() throws IOException {
        W3wSDK sdk = TestData.sdk();
        W3wPosition position = sdk.convertW3WToPosition(new String[]{"index", "home", "raft"});
        assertEquals("index.home.raft", sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, position.getLat(), position.getLng()).getW3W());
    }

    @Test
    public void landAndSeaPositionsGoToWordsAndBackInEnglishAndGerman() throws IOException {
        W3wSDK sdk = TestData.sdk();
        for (W3wLanguageEnum lang : new W3wLanguageEnum[]{W3wLanguageEnum.ENGLISH, W3wLanguageEnum.GERMAN}) {
            for (double[] point : new double[][]{LAND, SEA}) {
                W3wPosition words = sdk.convertPositionToW3W(lang, point[0], point[1]);
                // Only the words are passed back, so the SDK has to find the language from them.
                W3wPosition back = sdk.convertW3WToPosition(words.getW3W().split("[.]"));
                assertEquals(words.getW3W(), back.getW3W());
                assertEquals(words.getLat(), back.getLat(), 0);
                assertEquals(words.getLng(), back.getLng(), 0);
                // the centre of a square of about 3 m
                assertEquals(point[0], back.getLat(), 1e-4);
                assertEquals(point[1], back.getLng(), 1e-4);
                // Sea words come back as English even when they were asked for in German, since
                // both languages give the same words there.
                assertEquals(point == SEA ? W3wLanguageEnum.ENGLISH : lang, back.getLanguage());
            }
        }
        W3wPosition sea = sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, SEA[0], SEA[1]);
        assertTrue(sea.isSea());
        assertEquals(sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, SEA[0], SEA[1]).getW3W(), sea.getW3W());
        W3wPosition land = sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAND[0], LAND[1]);
        assertFalse(land.isSea());
        assertNotEquals(sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, LAND[0], LAND[1]).getW3W(), land.getW3W());
    }

    @Test
    public void unknownWordsAndWordsOfTwoLanguagesGiveNull() throws IOException {
        W3wSDK sdk = TestData.sdk();
        assertNull(sdk.convertW3WToPosition(new String[]{"index", "home", "qqxqq"}));
        String[] german = sdk.convertPositionToW3W(W3wLanguageEnum.GERMAN, LAND[0], LAND[1]).getW3W().split("[.]");
        // A German word between English ones matches no single language.
        assertNull(sdk.convertW3WToPosition(new String[]{"index", german[1], "raft"}));
    }

    @Test
    public void wordNumbersGiveThePositionWithTheBoxOnRequest() throws IOException {
        W3wSDK sdk = TestData.sdk();
        W3wPosition words = sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, LAND[0], LAND[1]);
        // The public word numbers of the English conversion, fed back with their language.
        int[] numbers = {words.i, words.j, words.k};
        W3wPosition boxed = sdk.convertW3WNumbersToPosition(W3wLanguageEnum.ENGLISH, numbers, true);
        assertEquals(words.getW3W(), boxed.getW3W());
        assertEquals(words.getLat(), boxed.getLat(), 0);
        assertEquals(words.getLng(), boxed.getLng(), 0);
        double[] box = boxed.getBounds();
        // The bounds are south-west latitude, south-west longitude, north-east latitude,
        // north-east longitude, and they must contain the original point.
        assertTrue(box[0] <= LAND[0] && LAND[0] <= box[2] && box[1] <= LAND[1] && LAND[1] <= box[3]);
        assertNull(sdk.convertW3WNumbersToPosition(W3wLanguageEnum.ENGLISH, numbers, false).getBounds());
    }

    @Test
    public void positionsAtBandStartsGoToTheirOwnWordsAndBack() throws IOException {
        W3wSDK sdk = TestData.sdk();
        // the words (2500 b, 0, 0) stand for the first position of band b
        for (int b = 0; b <= 15; b++) {
            // b runs from 0 to 15, so the first number goes from 0 to 37500 in steps of 2500.
            int[] numbers = {2500 * b, 0, 0};
            W3wPosition position = sdk.convertW3WNumbersToPosition(W3wLanguageEnum.ENGLISH, numbers, false);
            W3wPosition words = sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, position.getLat(), position.getLng());
            assertArrayEquals("band " + b, numbers, new int[]{words.i, words.j, words.k});
        }
    }

    @Test
    public void coordinateEdgesWrapAndBeyondThemRaise() throws IOException {
        W3wSDK sdk = TestData.sdk();
        // Longitudes -180 and 180 give the same words, and so do latitudes -90 and 90 at the same
        // longitude.
        assertEquals(sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 10, -180).getW3W(),
                sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 10, 180).getW3W());
        assertEquals(sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, -90, 10).getW3W(),
                sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 90, 10).getW3W());
        // Half a degree past either limit raises instead of wrapping.
        assertThrows(W3wInvalidParameterException.class, () -> sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 90.5, 0));
        assertThrows(W3wInvalidParameterException.class, () -> sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 0, -180.5));
    }

    @Test
    public void languagesByCodeVersionAndLanguagesLoaded() throws IOException {
        W3wSDK sdk = TestData.sdk();
        // The upper-case "DE" still finds German, while the codes used in file names are lower
        // case; an unknown code gives null.
        assertEquals(W3wLanguageEnum.GERMAN, sdk.getLanguage("DE"));
        assertNull(sdk.getLanguage("xx"));
        assertEquals("1.0", sdk.getVersion());
        assertEquals(EnumSet.allOf(W3wLanguageEnum.class), sdk.getLanguagesLoaded());
    }
}
