/*
 * Builds a 27 by 27 table of substitution costs in which letters on touching QWERTY keys cost
 * less. nearFarCosts fills every pair through keysTouch, and keysTouch places each letter at its
 * index within its row plus that row's offset, then compares the two positions.
 */
package com.elnevia.dym.levenshtein;

/**
 * Substitution costs between keys of a QWERTY keyboard, indexed 0–25 for a–z and 26 for any other
 * character.
 */
public class KeyboardSubstitutionCosts {
  private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm"};
  /**
   * How far each row is shifted right, in keys; keys of neighbouring rows touch when their centres
   * are less than one key apart.
   */
  private static final double[] ROW_OFFSETS = {0, 0.25, 0.75};

  /**
   * 0 for a character against itself, near for two letters whose keys touch, far for every other
   * pair.
   */
  public static int[][] nearFarCosts(int near, int far) {
    int[][] costs = new int[27][27];
    for (int a = 0; a < 27; ++a) {
      for (int b = 0; b < 27; ++b) {
        costs[a][b] = a == b ? 0 : keysTouch(a, b) ? near : far;
      }
    }
    return costs;
  }

  private static boolean keysTouch(int a, int b) {
    if (a == 26 || b == 26) {
      return false;
    }
    int rowA = rowOf(a), rowB = rowOf(b);
    // For 'g' (6): row 1, index 4 in "asdfghjkl", plus 0.25 gives 4.25; 'y' sits at 5 in row 0,
    // 0.75 away, so the two touch.
    double xA = ROWS[rowA].indexOf('a' + a) + ROW_OFFSETS[rowA];
    double xB = ROWS[rowB].indexOf('a' + b) + ROW_OFFSETS[rowB];
    // In the same row the limit of 1.5 lets in only direct neighbours, whose positions differ by
    // exactly 1.
    return Math.abs(rowA - rowB) <= 1 && Math.abs(xA - xB) < (rowA == rowB ? 1.5 : 1);
  }

  private static int rowOf(int letter) {
    int row = 0;
    // Every letter a–z is in one of the three rows, so the loop always stops for 0–25.
    while (ROWS[row].indexOf('a' + letter) < 0) {
      row++;
    }
    return row;
  }
}
