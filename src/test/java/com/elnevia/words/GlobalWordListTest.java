/*
 * Builds GlobalWordList from generated word files and checks lookups both ways, in fast-startup
 * mode and the other. A number gives its word, and a word gives its language, number and primary
 * flag regardless of case and accents, under each language's own letter rules.
 */
package com.elnevia.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnevia.W3wLanguageEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class GlobalWordListTest {

    /** A word file as the SDK reads it: a word a line, these first, as many as the language has. */
    static byte[] wordFile(W3wLanguageEnum language, String first) {
        StringBuilder lines = new StringBuilder(first);
        // Pads the file to the language's word-list length: if first holds 3 lines, word3 onward
        // fill the rest, so each number from 3 up maps to word plus that number.
        for (int n = first.split("\n").length; n < language.getWordListLength(); n++) {
            lines.append("word").append(n).append('\n');
        }
        byte[] file = lines.toString().getBytes(StandardCharsets.UTF_8);
        // Turns the plain text into the coded form that addLanguage reads.
        IOUtil.decodeBytes(file, file.length);
        return file;
    }

    @Test
    public void wordsAndTheirNumbersBothWaysInBothModes() throws IOException {
        for (boolean fastStartup : new boolean[]{true, false}) {
            GlobalWordList list = new GlobalWordList(fastStartup);
            // line 1 holds a secondary word after its primary one
            byte[] file = wordFile(W3wLanguageEnum.SPANISH, "alpha\nbeta,betta\ngámma\n");
            // a stream in two parts, whose available() counts only the first, as a packaged resource's may
            list.addLanguage(new SequenceInputStream(new ByteArrayInputStream(file, 0, 100),
                    new ByteArrayInputStream(file, 100, file.length - 100)), W3wLanguageEnum.SPANISH);

            assertEquals("gámma", list.getWord(W3wLanguageEnum.SPANISH, 2));
            // Numbers past the given lines return the padding word of that number.
            assertEquals("word25000", list.getWord(W3wLanguageEnum.SPANISH, 25000));
            // "Gamma" finds "gámma": Spanish lookups ignore case and the accent.
            WordEntryData gamma = list.getWordNumber("Gamma");
            assertEquals(W3wLanguageEnum.SPANISH, gamma.getLanguage());
            assertEquals(2, gamma.getWordNumber());
            assertTrue(gamma.isPrimary());
            WordEntryData betta = list.getWordNumber("betta");
            assertEquals(1, betta.getWordNumber());
            assertFalse(betta.isPrimary());
            assertNull(list.getWordNumber("delta"));
            assertTrue(list.getAllWords().containsAll(Arrays.asList("alpha", "beta", "gámma")));
            // getAllWords includes secondary words only in fast-startup mode.
            assertEquals(fastStartup, list.getAllWords().contains("betta"));
        }
    }

    @Test
    public void fastStartupMatchesWordsByTheRulesOfTheirLanguage() throws IOException {
        GlobalWordList list = new GlobalWordList(true);
        list.addLanguage(new ByteArrayInputStream(wordFile(W3wLanguageEnum.SWEDISH, "får\n")), W3wLanguageEnum.SWEDISH);

        // Only the case differs here, so "FÅR" finds "får", number 0.
        assertEquals(0, list.getWordNumber("FÅR").getWordNumber());
        // in Swedish å is a letter of its own, not an a with an accent
        assertNull(list.getWordNumber("far"));
    }
}
