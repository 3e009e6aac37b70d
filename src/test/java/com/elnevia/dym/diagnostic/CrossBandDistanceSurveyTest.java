/*
 * Runs the survey's main method and checks its output: exactly two lines, for changes within a
 * band and into another band, each giving a count, mean and max in km, with the two counts adding
 * up to 10000.
 */
package com.elnevia.dym.diagnostic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnevia.TestData;

import org.junit.Test;

public class CrossBandDistanceSurveyTest {

    @Test
    public void countsAndMeasuresTheChangesWithinAndAcrossBands() throws Exception {
        String printed = TestData.printedBy(() -> CrossBandDistanceSurvey.main(new String[0]));
        String[] lines = printed.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].matches("Within the band: \\d+ changes, mean \\d+ km, max \\d+ km"));
        assertTrue(lines[1], lines[1].matches("Into another band: \\d+ changes, mean \\d+ km, max \\d+ km"));
        // The regex keeps only the first number, the count, so "Within the band: 7 changes, mean
        // …" gives 7.
        int within = Integer.parseInt(lines[0].replaceAll("\\D*(\\d+) changes.*", "$1"));
        int across = Integer.parseInt(lines[1].replaceAll("\\D*(\\d+) changes.*", "$1"));
        assertEquals(10000, within + across);
    }
}
