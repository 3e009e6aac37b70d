package com.elnevia.dym.diagnostic;

import java.io.IOException;

/**
 * Diagnostic entry point; running main has no effect because its body is empty.
 */
class CrossBandDistanceSurvey {

  public static void main(String args[]) throws IOException {
  }
}
