/*
 * Checks BinarySearchUtil's floor search, and that both strip encodings and the bit-shift variant
 * give back a strip's X and Y, with its att rounded down to a multiple of 1546.
 */
package com.elnevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elnevia.att.Strip;

import org.junit.Test;

public class StripUtilTest {

    @Test
    public void floorIndexIsTheLargestNotAboveTheNeedleAndNoneBelowAllRaises() {
        long[] haystack = {0, 9, 10, 17, 25, 30, 35};
        // 22 lies between 17 at index 3 and 25, so the result is 3. An exact hit such as 10 gives
        // its own index, and a needle above all values gives the last index.
        assertEquals(3, BinarySearchUtil.getFloorIndex(haystack, 22));
        assertEquals(2, BinarySearchUtil.getFloorIndex(haystack, 10));
        assertEquals(6, BinarySearchUtil.getFloorIndex(haystack, 99));
        // A needle below every value has no floor and raises.
        assertThrows(RuntimeException.class, () -> BinarySearchUtil.getFloorIndex(new long[]{5, 6}, 4));
    }

    @Test
    public void stripsComeBackWithTheirAttRoundedDownTo1546() {
        // 4638 is 3 × 1546: the downscaled att of 3 comes back multiplied, and 5000 rounds down to
        // the same 4638.
        long[] expected = {8639, 4319, 4638};
        assertArrayEquals(expected, xyAtt(StripUtil.decompressStripSortedByAtt(StripUtil.compressStripSortedByAttDownscaled(8639, 4319, 3))));
        assertArrayEquals(expected, xyAtt(StripUtil.decompressStripSortedByYX(StripUtil.compressStripSortedByYX(8639, 4319, 5000))));
        assertArrayEquals(expected, xyAtt(StripUtilBitshift.decompressStripSortedByAtt(StripUtilBitshift.compressStripSortedByAttDownscaled(8639, 4319, 3))));
    }

    private static long[] xyAtt(Strip strip) {
        return new long[]{strip.getX(), strip.getY(), strip.getAtt()};
    }
}
