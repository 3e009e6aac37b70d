/*
 * Turns a three-word input into ranked three-word suggestions.
 */
package com.elnevia.dym;

import java.util.List;

public interface IDidYouMean {
    public List<? extends IDYMSuggestion> suggestionsFor(String[] w3w);
}
