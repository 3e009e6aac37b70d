package com.elnevia.util;

import java.util.Arrays;

public class BinarySearchUtil {

    // Returns the index of the largest element of haystack that is not greater than needle. For example:
    // haystack [0,9,10,17,25,30,35], needle = 22
    // Arrays.binarySearch would return: -5
    // getFloorIndex returns: 3
    // Note: haystack is expected not to have any duplicate values!

    public final static int getFloorIndex (long haystack[], long needle)
    {
        // haystack must be sorted ascending, or Arrays.binarySearch gives no defined result.
        int i = Arrays.binarySearch(haystack, needle);
        if (i >= 0)
            return i;

        // A miss returns -(insertionPoint)-1, so the floor index is insertionPoint-1: -5 gives
        // insertion point 4 and floor 3.
        int result = (-i-2);
        if (result == -1)
            throw new RuntimeException();
            // -1 means that all keys in haystack are larger than needle
        return result;
    }
}
