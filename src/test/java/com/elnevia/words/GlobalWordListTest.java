package com.elnevia.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnevia.W3wLanguageEnum;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class GlobalWordListTest {

    @Test
    public void wordsAndTheirNumbersBothWaysInBothModes() throws IOException {
        for (boolean fastStartup : new boolean[]{true, false}) {
            GlobalWordList list = new GlobalWordList(fastStartup);
            // a word a line, as many as the language has; line 1 holds a secondary word after its primary one
            StringBuilder lines = new StringBuilder("alpha\nbeta,betta\ngámma\n");
            for (int n = 3; n < W3wLanguageEnum.SPANISH.getWordListLength(); n++) {
                lines.append("word").append(n).append('\n');
            }
            byte[] file = lines.toString().getBytes(StandardCharsets.UTF_8);
            IOUtil.decodeBytes(file, file.length);
            list.addLanguage(new ByteArrayInputStream(file), W3wLanguageEnum.SPANISH);

            assertEquals("gámma", list.getWord(W3wLanguageEnum.SPANISH, 2));
            WordEntryData gamma = list.getWordNumber("Gamma");
            assertEquals(W3wLanguageEnum.SPANISH, gamma.getLanguage());
            assertEquals(2, gamma.getWordNumber());
            assertTrue(gamma.isPrimary());
            WordEntryData betta = list.getWordNumber("betta");
            assertEquals(1, betta.getWordNumber());
            assertFalse(betta.isPrimary());
            assertNull(list.getWordNumber("delta"));
            assertTrue(list.getAllWords().containsAll(Arrays.asList("alpha", "beta", "gámma")));
            assertEquals(fastStartup, list.getAllWords().contains("betta"));
        }
    }
}
