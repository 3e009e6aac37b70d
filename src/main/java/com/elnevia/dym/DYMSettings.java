/*
 * Holds the tuning values for the did-you-mean search: edit-operation costs, score penalties,
 * list-size limits, the default user location and the distance weights. An instance comes either
 * from a string map through loadSettings or from fixed values through standardSettings. DidYouMean
 * reads the package-private final fields directly during candidate search, combination and
 * scoring. Nothing is validated, so values are used exactly as given.
 */
package com.elnevia.dym;

import com.elnevia.dym.levenshtein.OperationCosts;

import java.util.Arrays;
import java.util.Map;

public class DYMSettings {
    /**
     * alternativesPerWord limits how many candidate words are kept for each typed word.
     * noSuggestions limits how many suggestions are finally returned.
     */
    final int alternativesPerWord, noSuggestions;
    final OperationCosts editOperationCosts;

    /**
     * reorderingPenalty is added whenever a suggestion's word order differs from the input.
     * endingChangePenalty is added to the score of a related word. maxAlgorithmCalls caps how many
     * distinct word triples the combination step accepts.
     */
    final int reorderingPenalty,
            endingChangePenalty,
            maxAlgorithmCalls;

    /**
     * Three words used to find the user's starting position through the SDK, until
     * DidYouMean.setCurrentLocation replaces it.
     */
    final String[] userLocationW3w;
    /**
     * logDUserExponent raises log(1 + dUser) before userDistanceWeight multiplies it.
     * hardDistanceThreshold and hardDistancePenalty are only applied in AREA_MODE.
     */
    final double logDUserExponent, userDistanceWeight, logDRoadExponent, roadDistanceWeight, hardDistanceThreshold, hardDistancePenalty;
    /**
     * Search radius passed to the reverse geocoder when looking up the nearest city.
     */
    final int nearCityLimitInMetres;

    /**
     * Every key must be present and parsable. A missing integer key makes Integer.parseInt throw
     * NumberFormatException, a missing double key makes Double.parseDouble throw
     * NullPointerException, and a missing "User location" fails on split.
     */
    public static DYMSettings loadSettings(Map<String, String> settingsMap) {
        OperationCosts editOperationCosts = new OperationCosts(
                Integer.parseInt(settingsMap.get("Insertion cost")),
                Integer.parseInt(settingsMap.get("Deletion cost")),
                Integer.parseInt(settingsMap.get("Adjacent substitution cost")),
                Integer.parseInt(settingsMap.get("Nonadjacent substitution cost")),
                Integer.parseInt(settingsMap.get("Transposition cost")));
        // "User location" is split on literal dots, so "a.b.c" becomes {"a","b","c"}. The hard
        // threshold is multiplied by 1000 here, so an entry of "500" is stored as 500000.0.
        return new DYMSettings(
                Integer.parseInt(settingsMap.get("Alternatives per word to consider")),
                Integer.parseInt(settingsMap.get("Number of suggestions to return")),
                editOperationCosts,
                Integer.parseInt(settingsMap.get("Reordering penalty")),
                Integer.parseInt(settingsMap.get("Word ending change penalty")),
                Integer.parseInt(settingsMap.get("Max algorithm calls")),
                settingsMap.get("User location").split("[.]"),
                Double.parseDouble(settingsMap.get("LogDUser exponent")),
                Double.parseDouble(settingsMap.get("Distance to user weighting")),
                Double.parseDouble(settingsMap.get("LogDRoad exponent")),
                Double.parseDouble(settingsMap.get("Distance to road weighting")),
                Double.parseDouble(settingsMap.get("Hard distance threshold")) * 1000,
                Double.parseDouble(settingsMap.get("Hard distance penalty")),
                Integer.parseInt(settingsMap.get("Distance in metres to count as nearby city"))
        );
    }

    @Override
    public String toString() {
        return "Settings{" +
                "alternativesPerWord=" + alternativesPerWord +
                ", noSuggestions=" + noSuggestions +
                ", editOperationCosts=" + editOperationCosts +
                ", reorderingPenalty=" + reorderingPenalty +
                ", endingChangePenalty=" + endingChangePenalty +
                ", maxAlgorithmCalls=" + maxAlgorithmCalls +
                ", userLocationW3w=" + Arrays.toString(userLocationW3w) +
                ", logDUserExponent=" + logDUserExponent +
                ", userDistanceWeight=" + userDistanceWeight +
                ", logDRoadExponent=" + logDRoadExponent +
                ", roadDistanceWeight=" + roadDistanceWeight +
                ", hardDistanceThreshold=" + hardDistanceThreshold +
                ", hardDistancePenalty=" + hardDistancePenalty +
                '}';
    }

    /**
     * Stores each argument as given. The userLocationW3w array is kept by reference, not copied.
     */
    public DYMSettings(int alternativesPerWord, int noSuggestions,
                       OperationCosts editOperationCosts,
                       int reorderingPenalty,
                       int endingChangePenalty,
                       int maxAlgorithmCalls,
                       String[] userLocationW3w,
                       double logDUserExponent,
                       double userDistanceWeight,
                       double logDRoadExponent,
                       double roadDistanceWeight,
                       double hardDistanceThreshold,
                       double hardDistancePenalty,
                       int nearCityLimitInMetres) {
        this.alternativesPerWord = alternativesPerWord;
        this.noSuggestions = noSuggestions;
        this.editOperationCosts = editOperationCosts;

        this.reorderingPenalty = reorderingPenalty;
        this.endingChangePenalty = endingChangePenalty;
        this.maxAlgorithmCalls = maxAlgorithmCalls;

        this.userLocationW3w = userLocationW3w;
        this.logDUserExponent = logDUserExponent;
        this.userDistanceWeight = userDistanceWeight;
        this.logDRoadExponent = logDRoadExponent;
        this.roadDistanceWeight = roadDistanceWeight;
        this.hardDistanceThreshold = hardDistanceThreshold;
        this.hardDistancePenalty = hardDistancePenalty;
        this.nearCityLimitInMetres = nearCityLimitInMetres;
    }

    /**
     * maxAlgorithmCalls (1200) must stay at or above noSuggestions (20): the combination step
     * asserts it.
     */
    public static DYMSettings standardSettings() {
        // In argument order these are insertion 12, deletion 12, adjacent substitution 7,
        // nonadjacent substitution 5's neighbour 12, and transposition 5, matching the order used
        // in loadSettings.
        OperationCosts editOperationCosts = new OperationCosts(12, 12,
                7,
                12, 5);
        // These give 140 alternatives per word, 20 suggestions, reordering penalty 17,
        // ending-change penalty 6 and 1200 accepted triples. The threshold here is passed without
        // the factor of 1000 that loadSettings applies.
        return new DYMSettings(140, 20,
                editOperationCosts,
                17,
                6, 1200,
                "index.home.raft".split("[.]"),
                1.1,
                5,
                1.3,
                3.5,
                500000000.0,
                9999,
                1000000);
    }
}
