/*
 * Holds the five integer costs of the weighted edit distance. BacktrackingMassWeightedLevenshtein
 * reads the package-private fields directly and passes the near and far substitution costs to
 * KeyboardSubstitutionCosts.nearFarCosts to build its substitution table.
 */
package com.elnevia.dym.levenshtein;

public class OperationCosts {
  final int insertCost;
  final int deleteCost;
  final int nearSubstitutionCost;
  final int farSubstitutionCost;
  final int transpositionCost;

  public OperationCosts(int insertCost, int deleteCost, int nearSubstitutionCost, int farSubstitutionCost, int transpositionCost) {
    this.insertCost = insertCost;
    this.deleteCost = deleteCost;
    this.nearSubstitutionCost = nearSubstitutionCost;
    this.farSubstitutionCost = farSubstitutionCost;
    this.transpositionCost = transpositionCost;
  }

  @Override
  public String toString() {
    return "OperationCosts{" +
        "insertCost=" + insertCost +
        ", deleteCost=" + deleteCost +
        ", nearSubstitutionCost=" + nearSubstitutionCost +
        ", farSubstitutionCost=" + farSubstitutionCost +
        ", transpositionCost=" + transpositionCost +
        '}';
  }
}
