/*
 * Checks that W3wGlobalSDK loads every language and gives the same words and positions as W3wSDK,
 * including at points where strips in later blocks begin.
 */
package com.elnevia.core;

import static org.junit.Assert.assertEquals;

import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFast;
import com.elnevia.att.blocksdata.FastBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

public class W3wGlobalSDKTest {

    @Test
    public void agreesWithW3wSDKAlsoAtStripStartsInLaterBlocks() throws IOException {
        W3wGlobalSDK global = new W3wGlobalSDK(TestData.FOLDER);
        W3wSDK sdk = TestData.sdk();
        assertEquals(EnumSet.allOf(W3wLanguageEnum.class), global.getLanguagesLoaded());

        List<double[]> points = new ArrayList<>();
        points.add(W3wSDKTest.LAND);
        points.add(W3wSDKTest.SEA);
        List<FastBlock> blocks = BlocksDataFileReaderFast.readMasterData(TestData.FOLDER + "/att/master.w3w").getBlocks();
        // Block indices are spread through the master file so that the check is not limited to its
        // first blocks.
        for (int b : new int[]{1, 60, 100, 400}) {
            // the centre of the south-west square of the cell where a strip starts
            int X = blocks.get(b).getX(1), Y = blocks.get(b).getY(1);
            // The same row width factor as in AttDataTest; dividing 0.5 by it for longitude and by
            // 1546 for latitude puts the point half a step in from the cell's south-west corner.
            double wy = Math.max(1, Math.floor(1546 * Math.cos(((Y + 0.5) / 24 - 90) / 180 * Math.PI)));
            points.add(new double[]{(Y + 0.5 / 1546) / 24 - 90, (X + 0.5 / wy) / 24 - 180});
        }
        for (W3wLanguageEnum lang : new W3wLanguageEnum[]{W3wLanguageEnum.ENGLISH, W3wLanguageEnum.GERMAN}) {
            for (double[] point : points) {
                W3wPosition expected = sdk.convertPositionToW3W(lang, point[0], point[1]);
                W3wPosition words = global.convertPositionToW3W(lang, point[0], point[1]);
                assertEquals(expected.getW3W(), words.getW3W());
                // Only the words are passed, so the language has to be found from them.
                W3wPosition back = global.convertW3WToPosition(words.getW3W().split("[.]"));
                // A delta of 0 demands exactly the same doubles from both SDKs.
                assertEquals(expected.getLat(), back.getLat(), 0);
                assertEquals(expected.getLng(), back.getLng(), 0);
                int[] numbers = {words.i, words.j, words.k};
                // The word numbers with their language must give the same longitude again, here
                // without bounds.
                assertEquals(expected.getLng(), global.convertW3WNumbersToPosition(back.getLanguage(), numbers, false).getLng(), 0);
            }
        }
    }
}
