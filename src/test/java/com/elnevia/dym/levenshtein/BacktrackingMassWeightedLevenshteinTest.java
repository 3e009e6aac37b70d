/*
 * Tests the weighted Levenshtein search over four words. Results print as word index:cost and are
 * ranked by cost. The expected lists show that a near-key substitution costs 7 and a far-key one
 * costs 12.
 */
package com.elnevia.dym.levenshtein;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BacktrackingMassWeightedLevenshteinTest {
  private static final OperationCosts COSTS = new OperationCosts(12, 12, 7, 12, 5);
  private static final List<String> WORDS = Arrays.asList("home", "some", "hone", "index");

  @Test
  public void nearKeyTyposRankAboveFarKeyOnesAndAWordFindsItselfFirst() {
    // The boolean array has one flag per word, marking words to leave out of the results; all are
    // false here.
    BacktrackingMassWeightedLevenshtein levenshtein = new BacktrackingMassWeightedLevenshtein(COSTS, WORDS, new boolean[4]);
    // j touches h (near), not s (far); "hone" needs two near substitutions
    assertEquals("[0:7, 1:12, 2:14]", levenshtein.similarWords("jome", 3).toString());
    assertEquals("[2:0]", levenshtein.similarWords("hone", 1).toString());
  }

  @Test
  public void ignoredWordsAreNeverSuggested() {
    BacktrackingMassWeightedLevenshtein levenshtein = new BacktrackingMassWeightedLevenshtein(COSTS, WORDS, new boolean[]{true, false, false, false});
    // Word 0, "home" itself, is flagged, so its exact match at cost 0 is dropped and "hone", one
    // near substitution at 7, comes first.
    assertEquals("[2:7, 1:12]", levenshtein.similarWords("home", 2).toString());
  }
}
