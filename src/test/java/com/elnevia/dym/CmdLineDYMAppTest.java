package com.elnevia.dym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class CmdLineDYMAppTest {

    @Test
    public void printsTheTimingRunsThenTheSuggestionsForItsArgument() throws Exception {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            CmdLineDYMApp.main(new String[]{"indexing.home.rafting"});
        } finally {
            System.setOut(out);
        }
        String[] runs = printed.toString("UTF-8").split("Suggestions:");
        assertEquals(1 + 100 + 1, runs.length);
        assertTrue(runs[101], runs[101].contains("\tindex.home.raft, 0km, nr. "));
    }
}
