/*
 * Checks building a W3wSDK from streams with W3wSDKFactory. The master, ybucket and English word
 * streams are given to the constructor, languages are added with their own streams, and build()
 * yields an SDK that knows only those languages. It also checks the errors for a language without
 * data, a block stream that is too short, and a build with nothing added.
 */
package com.elnevia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.exception.W3wInvalidParameterException;
import com.elnevia.exception.W3wLanguageNotLoadedException;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumSet;

import org.junit.Test;

public class W3wSDKFactoryTest {

    static FileInputStream data(String path) throws IOException {
        return new FileInputStream(TestData.FOLDER + "/" + path);
    }

    /**
     * Each call opens new streams, so every factory starts from unread files.
     */
    static W3wSDKFactory factory() throws IOException {
        return new W3wSDKFactory(data("att/master.w3w"), data("att/ybuckets.dat"), data("words/en.words"));
    }

    @Test
    public void buildsFromStreamsWithTheLanguagesAddedWithAndWithoutFastLoad() throws IOException {
        for (boolean fastLoad : new boolean[]{true, false}) {
            W3wSDKFactory factory = factory().addEnglish().add(W3wLanguageEnum.GERMAN, data("words/de.words"), data("att/de.blocks"));
            // Fast load and normal load must both give the same words as the shared SDK, and words
            // converted back must give the same latitude.
            factory.setOptimisedForFastLoad(fastLoad);
            W3wSDK sdk = factory.build();
            assertEquals(EnumSet.of(W3wLanguageEnum.ENGLISH, W3wLanguageEnum.GERMAN), sdk.getLanguagesLoaded());
            for (W3wLanguageEnum lang : sdk.getLanguagesLoaded()) {
                W3wPosition words = sdk.convertPositionToW3W(lang, W3wSDKTest.LAND[0], W3wSDKTest.LAND[1]);
                assertEquals(TestData.sdk().convertPositionToW3W(lang, W3wSDKTest.LAND[0], W3wSDKTest.LAND[1]).getW3W(), words.getW3W());
                assertEquals(words.getLat(), sdk.convertW3WToPosition(words.getW3W().split("[.]")).getLat(), 0);
            }
            // French was never added, so converting to it raises.
            assertThrows(W3wLanguageNotLoadedException.class, () -> sdk.convertPositionToW3W(W3wLanguageEnum.FRENCH, 0, 0));
        }
    }

    @Test
    public void wordsOrNumbersOfALanguageWithoutItsDataRaise() throws IOException {
        // the English word list is always there, its data only after addEnglish()
        W3wSDK sdk = factory().add(W3wLanguageEnum.GERMAN, data("words/de.words"), data("att/de.blocks")).build();
        assertThrows(W3wLanguageNotLoadedException.class, () -> sdk.convertW3WToPosition(new String[]{"index", "home", "raft"}));
        // English numbers raise as well, since addEnglish was never called.
        assertThrows(W3wLanguageNotLoadedException.class, () -> sdk.convertW3WNumbersToPosition(W3wLanguageEnum.ENGLISH, new int[]{1, 2, 3}, true));
        assertThrows(W3wLanguageNotLoadedException.class, () -> sdk.convertW3WNumbersToPosition(W3wLanguageEnum.FRENCH, new int[]{1, 2, 3}, true));
    }

    @Test(timeout = 60000)
    public void aShortBlockOrderStreamRaises() throws IOException {
        // 100 zero bytes are too few for the block data, so the build reads past the end and
        // throws EOFException; the timeout fails the test if the build waits instead.
        W3wSDKFactory factory = factory().add(W3wLanguageEnum.GERMAN, data("words/de.words"), new ByteArrayInputStream(new byte[100]));
        assertThrows(EOFException.class, factory::build);
    }

    @Test
    public void buildingWithNothingAddedRaises() throws IOException {
        W3wSDKFactory factory = factory();
        // Only the constructor's streams are given and no language is added, so build rejects the
        // factory.
        assertThrows(W3wInvalidParameterException.class, factory::build);
    }
}
