/*
 * Walks a cycle in relatedNos: each entry names the next word in its group, and the walk stops on
 * returning to the start. For example, 4→7→11→4 gives [7, 11] for word 4, and a word that points
 * to itself gives an empty list.
 */
package com.elnevia.dym;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds all related words from the supplied list of
 * relations.
 */
class RelatedWordFinder  {
    private final int[] relatedNos;

    public RelatedWordFinder(int[] relatedNos) {
        this.relatedNos = relatedNos;
    }

    public List<Integer> relatedWordNumbers(int wordNumber) {
        List<Integer> result = new ArrayList<Integer>();
        for(int scan = relatedNos[wordNumber]; scan != wordNumber; scan = relatedNos[scan]) {
            result.add(scan);
        }
        return result;
    }
}
