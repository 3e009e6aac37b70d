/*
 * Runs the command-line app on a mistyped address and checks that its output holds 101 suggestion
 * blocks, the last of which lists index.home.raft at 0km.
 */
package com.elnevia.dym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnevia.TestData;

import org.junit.Test;

public class CmdLineDYMAppTest {

    @Test
    public void printsTheTimingRunsThenTheSuggestionsForItsArgument() throws Exception {
        String printed = TestData.printedBy(() -> CmdLineDYMApp.main(new String[]{"indexing.home.rafting"}));
        String[] runs = printed.split("Suggestions:");
        // 101 occurrences of "Suggestions:" split the text into 102 pieces: the text before the
        // first marker, then one piece per block.
        assertEquals(1 + 100 + 1, runs.length);
        assertTrue(runs[101], runs[101].contains("\tindex.home.raft, 0km, nr. "));
    }
}
