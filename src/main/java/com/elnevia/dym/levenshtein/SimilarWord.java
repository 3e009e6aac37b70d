/*
 * Pairs a word index with its edit-distance score, where lower means closer. ByScore sorts
 * ascending for returned results. ByReverseScore puts the highest score first and breaks ties by
 * the larger number, so a PriorityQueue using it has the worst candidate at its head.
 */
package com.elnevia.dym.levenshtein;

import java.util.Comparator;

public class SimilarWord {
  public final int number;
  public final int similarityScore;

  public SimilarWord(int number, int similarityScore) {
    this.number = number;
    this.similarityScore = similarityScore;
  }

  @Override
  public String toString() {
    return Integer.toString(number)+':'+similarityScore;
  }

  public static class ByScore implements Comparator<SimilarWord> {
    @Override
    public int compare(SimilarWord a, SimilarWord b) {
      return Integer.compare(a.similarityScore, b.similarityScore);
    }
  }

  public static class ByReverseScore implements Comparator<SimilarWord> {
    @Override
    public int compare(SimilarWord a, SimilarWord b) {
      int csim = Integer.compare(b.similarityScore, a.similarityScore);
      if(csim == 0) {
        return Integer.compare(b.number, a.number);
      } else {
        return csim;
      }
    }
  }
}
