/*
 * Finds the count words with the lowest weighted edit distance to one input word, using insert,
 * delete, transposition and keyboard-based substitution costs. The constructor normalises the
 * words not flagged as ignored, sorts them and records shared prefix lengths. similarWords then
 * walks the sorted list with one distance grid, reuses rows across a shared prefix, and abandons a
 * word once its rows can no longer beat the worst of the best count found so far. Results carry
 * each word's index in the constructor's list.
 */
package com.elnevia.dym.levenshtein;

import com.elnevia.words.GlobalWordList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

public class BacktrackingMassWeightedLevenshtein {
  /**
   * The grid has an extra empty-prefix row and column, so words may have at most 31 characters.
   */
  private static final int GRID_SIZE=32;
  private final OperationCosts operationCosts;
  private final int[][] substitutionCosts;
  private final List<WordWithOriginalIndex> sortedWords;
  /**
   * overlap[n] is how many leading characters sortedWords[n] shares with sortedWords[n-1];
   * overlap[0] is 0.
   */
  private final int[] overlap;

  /**
   * Stores a normalised word as codes 0 to 26, one per character. Ordering compares codes in turn
   * and puts the shorter word first on a common prefix, so "cat" < "cats" < "cot".
   */
  class WordWithOriginalIndex implements Comparable<WordWithOriginalIndex> {
    final byte[] characters;
    final int originalIndex;

    WordWithOriginalIndex(String unnormalisedWord, int originalIndex) {
      String word = normalise(unnormalisedWord);
      this.originalIndex = originalIndex;
      this.characters = new byte[word.length()];
      for(int i=0;i<word.length();++i) {
        characters[i] = (byte)(word.charAt(i)-'a');
      }
    }

    @Override
    public int compareTo(WordWithOriginalIndex o) {
      int minLength = Math.min(characters.length, o.characters.length);
      for(int i=0;i<minLength;++i) {
        int ic = Integer.compare(characters[i], o.characters[i]);
        if(ic !=0 ) {
          return ic;
        }
      }
      return Integer.compare(characters.length, o.characters.length);
    }
  }

  /**
   * ignore needs an entry for each word, and words flagged true never appear in results. For
   * example, sorted "cat", "cats", "cot" give overlap 0, 3, 1.
   */
  public BacktrackingMassWeightedLevenshtein(OperationCosts costs, List<String> words, boolean[] ignore) {
    this.operationCosts = costs;
    this.substitutionCosts = KeyboardSubstitutionCosts.nearFarCosts(costs.nearSubstitutionCost, costs.farSubstitutionCost);

    sortedWords = new ArrayList<>(words.size());
    for(int n=0;n<words.size();++n) {
      if(!ignore[n]) {
        sortedWords.add(new WordWithOriginalIndex(words.get(n), n));
      }
    }

    // Record how many leading characters each sorted word shares with the previous one,
    // so rows of the distance grid can be reused between neighbouring words.
    Collections.sort(sortedWords);
    overlap = new int[sortedWords.size()];
    byte[] lastCharacters = new byte[0];
    for(int n=0;n<sortedWords.size();++n) {
      byte[] characters = sortedWords.get(n).characters;
      assert(characters.length < GRID_SIZE);
      int maxPossibleOverlap = Math.min(lastCharacters.length, characters.length);
      int i;
      for (i  = 0; i < maxPossibleOverlap && lastCharacters[i] == characters[i]; ++i) {
      }
      overlap[n] = i;
      lastCharacters = characters;
    }
  }

  /**
   * Diacritics are removed and the text lower-cased. Any character outside a to z becomes '{', the
   * character after 'z', so "o'clock" becomes "o{clock" and every code is 0 to 26.
   */
  private static String normalise(final String original) {
    String lowerCase = GlobalWordList.removeDiacriticalMarks(original).toLowerCase();
    String result = "";
    for(int i=0;i<lowerCase.length();++i) {
      char c = lowerCase.charAt(i);
      if(c >= 'a' && c <= 'z') {
        result += c;
      }
      else {
        result += '{';
      }
    }
    return result;
  }

  /**
   * Rows follow varying and columns follow fixed. Both must be normalised and shorter than
   * GRID_SIZE. A swap of two adjacent characters reads from two rows and two columns back, so
   * fixed "ab" and varying "ba" can score just transpositionCost.
   */
  int singleDistance(String fixed, String varying, int[][] distance) {
    for(int i=0;i<GRID_SIZE;++i) {
      distance[i][0] = i * operationCosts.deleteCost;
    }
    for(int j=0;j<GRID_SIZE;++j) {
      distance[0][j] = j * operationCosts.insertCost;
    }

    for (int r=1;r<=varying.length();++r) {
      for (int c=1;c<=fixed.length();++c) {
        char charV = varying.charAt(r-1);
        char charF = fixed.charAt(c-1);

        int del = distance[r-1][c] + operationCosts.deleteCost;
        int ins = distance[r][c-1] + operationCosts.insertCost;
        int subs = distance[r-1][c-1] + substitutionCosts[charF-'a'][charV-'a'];

        int min = Math.min(del, Math.min(ins, subs));
        if(r>=2 && c>=2 && charV==fixed.charAt(c-2) && varying.charAt(r-2)==charF) {
          int trans = distance[r-2][c-2] + operationCosts.transpositionCost;
          distance[r][c] = Math.min(min, trans);
        } else {
          distance[r][c] = min;
        }
      }
    }

    return distance[varying.length()][fixed.length()];
 }

  public List<SimilarWord> similarWords(String to, int count) {
    int[][] distance = new int[GRID_SIZE][GRID_SIZE];

    String normalised = normalise(to);
    // Truncating to 31 characters keeps the input within the grid's columns.
    String fixed = normalised.substring(0,Math.min(31, normalised.length()));
    int[] fixedChars = new int[fixed.length()];
    for(int i=0;i<fixed.length();++i) {
      fixedChars[i] = fixed.charAt(i) - 'a';
    }

    // ByReverseScore puts the highest score at the head, so polling after each add drops the
    // worst. The count sentinels, with number -1 and score Integer.MAX_VALUE, hold places until
    // real words displace them. They stay in the result when fewer than count words qualify.
    PriorityQueue<SimilarWord> similarWords = new PriorityQueue<>(count+1, new SimilarWord.ByReverseScore());
    int largestViableScore = Integer.MAX_VALUE;
    for(int i=0;i<count;++i) {
      similarWords.add(new SimilarWord(-1, Integer.MAX_VALUE));
    }

    for(int i=0;i<GRID_SIZE;++i) {
      distance[i][0] = i * operationCosts.deleteCost;
    }
    for(int j=0;j<GRID_SIZE;++j) {
      distance[0][j] = j * operationCosts.insertCost;
    }

    int[] lowestDistanceInRow = new int[GRID_SIZE];
    lowestDistanceInRow[0] = 0;
    int charsScannedInLastWord = 0;

    for(int n=0;n<sortedWords.size();++n)
    {
      byte[] varyingChars = sortedWords.get(n).characters;
      boolean viable = true;

      // Rows up to the prefix shared with the previous word, and no further than the rows it left
      // complete, already hold the right values, so work restarts after them.
      for (int r=Math.min(charsScannedInLastWord, overlap[n])+1;r<=varyingChars.length;++r) {
        int lowest = r*operationCosts.deleteCost;
        int charV = varyingChars[r-1];
        int lastResult = distance[r][0];

        for (int c=1;c<=fixedChars.length;++c) {
          int charF = fixedChars[c-1];

          int subs = distance[r-1][c-1] + substitutionCosts[charV][charF];
          int del = distance[r-1][c] + operationCosts.deleteCost;
          int ins = lastResult + operationCosts.insertCost;

          int result = Math.min(subs, Math.min(ins, del));
          if(r>=2 && c>=2 && charV==fixedChars[c-2] && varyingChars[r-2]==charF)
          {
            int trans = distance[r-2][c-2] + operationCosts.transpositionCost;
            result = Math.min(result, trans);
          }
          distance[r][c] = result;
          lowest = Math.min(lowest, result);
          lastResult  = result;
        }
        lowestDistanceInRow[r] = lowest;

        // Stop scanning once no continuation of this prefix can beat the current worst kept score.
        if (lowest > largestViableScore && lowestDistanceInRow[r-1] + operationCosts.transpositionCost > largestViableScore) {
          // With costs that are not negative, later rows build only on this row, or through a
          // transposition on the row before. Once both minima pass the worst kept score, no word
          // with this prefix can score lower.
          viable = false;
          // Rows up to r-1 stay complete for this prefix, so the next word can reuse them.
          charsScannedInLastWord = r-1;
          break;
        }
      }

      if(viable) {
        int score = distance[varyingChars.length][fixedChars.length];
        // A score equal to the worst kept one is not added.
        if(score < largestViableScore) {
          similarWords.add(new SimilarWord(sortedWords.get(n).originalIndex, score));
          similarWords.poll();
          largestViableScore = similarWords.peek().similarityScore;
        }
      }
    }

    ArrayList<SimilarWord> result = new ArrayList<>(similarWords);
    Collections.sort(result, new SimilarWord.ByScore());
    return result;
  }


}
