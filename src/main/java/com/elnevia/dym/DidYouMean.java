/*
 * Turns a possibly misspelled three-word input into ranked three-word suggestions. Each typed word
 * is matched by the Levenshtein search, widened with related words, filtered and cached.
 * CombineWordSuggestions then walks the combinations in order of increasing cost to collect up to
 * maxAlgorithmCalls distinct triples. Each triple is located through the SDK and scored by edit
 * distance, reordering and distance from the user according to the current Mode. The results are
 * sorted and cut to noSuggestions, each with its nearest city attached. Mode and user location are
 * mutable, unlocked fields read during scoring, so set them before calling suggestionsFor.
 */
package com.elnevia.dym;

import com.elnevia.LatLng;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.IW3wSDK;
import com.elnevia.core.W3wPosition;
import com.elnevia.dym.geo.GeoMath;
import com.elnevia.dym.levenshtein.BacktrackingMassWeightedLevenshtein;
import com.elnevia.dym.levenshtein.SimilarWord;
import com.elnevia.dym.reversegeocode.City;
import com.elnevia.dym.reversegeocode.ReverseGeocoder;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

public class DidYouMean implements IDidYouMean {
    private final W3wLanguageEnum language;
    private final DYMSettings settings;
    private final GlobalWordList wordList;
    private final RelatedWordFinder relatedWordFinder;
    /**
     * Built once in the constructor over the loaded word list. It supplies the per-word candidates
     * with their similarity scores.
     */
    private BacktrackingMassWeightedLevenshtein levenshtein;
    /**
     * Starts at the settings' location and is replaced by setCurrentLocation. Every later dUser is
     * measured from it.
     */
    private LatLng userLatLng;
    private final IW3wSDK sdk;
    private final ReverseGeocoder reverseGeocoder;
    /**
     * Read by the scoring methods and by rankedSuggestionsFor on every call, so a change affects
     * the next suggestionsFor call.
     */
    private Mode mode;

    /**
     * ORIGINAL_MODE scores by distance to the user. AREA_MODE adds the hard penalty beyond the
     * threshold. COUNTRY_MODE keeps only suggestions in the user's country. ANYWHERE_MODE ignores
     * distance.
     */
    public enum Mode { ORIGINAL_MODE, AREA_MODE, COUNTRY_MODE, ANYWHERE_MODE }

    /**
     * relatedNos must have at least as many entries as the word count chosen below, because every
     * index up to that count is read. The SDK is called here to locate the settings' user
     * location.
     */
    public DidYouMean(DYMSettings settings,
                      IW3wSDK w3wSDK,
                      W3wLanguageEnum language, GlobalWordList wordList, int[] relatedNos,
                      InputStream kdTreeStream,
                      InputStream kdCountryStream) throws IOException, ClassNotFoundException {
        this.settings = settings;
        this.sdk = w3wSDK;
        this.language = language;
        this.wordList = wordList;
        this.relatedWordFinder = new RelatedWordFinder(relatedNos);
        reverseGeocoder = new ReverseGeocoder(kdTreeStream, kdCountryStream);

        // Only the first 40000 word numbers for English, or 25000 otherwise, are loaded into the
        // Levenshtein search.
        final int length = this.language == W3wLanguageEnum.ENGLISH?40000:25000;
        List<String> words = new ArrayList<String>();
        boolean[] excluded = new boolean[length];
        for(int i = 0; i < length; i++) {
            words.add(wordList.getWord(language, i));
            // An entry of -1 in relatedNos marks the word as excluded from the search.
            excluded[i] = relatedNos[i] == -1;
        }
        levenshtein = new BacktrackingMassWeightedLevenshtein(settings.editOperationCosts, words, excluded);

        W3wPosition userPosition = sdk.convertW3WToPosition(this.settings.userLocationW3w);
        userLatLng = new LatLng(userPosition.getLat(), userPosition.getLng());
        mode = Mode.ORIGINAL_MODE;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void loadCityNames(InputStream stream) throws IOException {
        reverseGeocoder.loadNames(stream);
    }

    /**
     * Replaces the reference point for dUser. Cached candidate words are unaffected, because the
     * cache holds word matches only.
     */
    public void setCurrentLocation(double currentLat, double currentLng) {
        userLatLng = new LatLng(currentLat, currentLng);
    }

    /**
     * One candidate triple. Its words and words-only score are fixed at construction, while
     * latlng, dUser, the preliminary score and nearestCity are filled in later by
     * rankedSuggestionsFor.
     */
    class Suggestion {
        final int[] numbers;
        final String[] words;
        final int editDistance;
        final boolean orderChanged;
        final double cacheWordsOnlyScore;

        int wordsOnlyRank;
        LatLng latlng;
        double dUser;
        double cachePreliminaryScore;
        public City nearestCity;

        public Suggestion(int[] numbers, int editDistance, boolean orderChanged) {
            this.numbers = numbers;
            words = new String[] { wordList.getWord(language, numbers[0]),
                    wordList.getWord(language, numbers[1]), wordList.getWord(language, numbers[2]) };
            this.editDistance = editDistance;
            this.orderChanged = orderChanged;
            // Computed once at construction. For example, editDistance 10 with orderChanged true
            // and reorderingPenalty 17 caches 27.
            cacheWordsOnlyScore = DidYouMean.this.wordsOnlyScore(this);
            latlng = null;
            dUser = 0;
        }
    }

    /**
     * Read-only view handed to callers, pairing a suggestion with the score computed at return
     * time. getWords hands out the suggestion's own array.
     */
    private static class SuggestionAndScore implements IDYMSuggestion {
        final Suggestion suggestion;
        final double score;

        private SuggestionAndScore(Suggestion suggestion, double score) {
            this.suggestion = suggestion;
            this.score = score;
        }

        @Override
        public int getEditDistance() {
            return suggestion.editDistance;
        }

        @Override
        public String[] getWords() {
            return suggestion.words;
        }

        @Override
        public LatLng getLatlng() {
            return suggestion.latlng;
        }

        @Override
        public boolean isOrderChanged() {
            return suggestion.orderChanged;
        }

        @Override
        public double getDUser() {
            return suggestion.dUser;
        }

        @Override
        public City getNearestCity() {
            return suggestion.nearestCity;
        }

        @Override
        public double getScore() {
            return score;
        }
    }

    private class ByWordsOnlyScore implements Comparator<Suggestion> {
        @Override
        public int compare(Suggestion a, Suggestion b) {
            return Double.compare(a.cacheWordsOnlyScore, b.cacheWordsOnlyScore);
        }
    }

    private class ByPreliminaryScore implements Comparator<Suggestion> {
        @Override
        public int compare(Suggestion a, Suggestion b) {
            return Double.compare(a.cachePreliminaryScore, b.cachePreliminaryScore);
        }
    }

    /**
     * Recomputes score on every comparison, so the result depends on the mode at comparison time.
     */
    private class ByScore implements Comparator<Suggestion> {
        @Override
        public int compare(Suggestion a, Suggestion b) {
            return Double.compare(score(a), score(b));
        }
    }

    private double logDUser(Suggestion s) {
        // computes log(dUser + 1)
        return Math.log(1 + s.dUser);
    }

    /**
     * When dUser is 0, log(1) = 0, so this term is 0 whatever the exponent.
     */
    private double scaledDUser(Suggestion s) {
        return Math.pow(logDUser(s), settings.logDUserExponent);
    }

    private double editDistanceScore(Suggestion s) {
        return s.editDistance;
    }

    private double reorderingScore(Suggestion s) {
        return s.orderChanged ? settings.reorderingPenalty : 0;
    }

    private double wordsOnlyScore(Suggestion s) {
        return editDistanceScore(s) + reorderingScore(s);
    }

    /**
     * With standard settings, log(1 + dUser) = 2 gives 5 × 2^1.1 ≈ 10.7.
     */
    private double dUserScore(Suggestion s) {
        if(mode == Mode.ANYWHERE_MODE) return 0;

        return settings.userDistanceWeight * scaledDUser(s);
    }

    /**
     * The hard penalty applies only in AREA_MODE when dUser exceeds the threshold. With standard
     * settings it adds 9999, which pushes such suggestions below almost every nearer one.
     */
    private double preliminaryScore(Suggestion s) {
        return wordsOnlyScore(s)
                + dUserScore(s)
                + (mode == Mode.AREA_MODE && s.dUser > settings.hardDistanceThreshold ? settings.hardDistancePenalty : 0);
    }

    private double score(Suggestion s) {
        return preliminaryScore(s);
    }

    List<SimilarWord> similarWordsTo(String w) {
        // The word is lowercased for matching, but possibilitiesForWord caches under the raw
        // string, so "Index" and "index" are cached separately.
        return levenshtein.similarWords(w.toLowerCase(), settings.alternativesPerWord);
    }

    /**
     * Maps word numbers to their best score. The originals seed the map, so each word number
     * appears once in the result.
     */
    List<SimilarWord> withRelatedWords(List<SimilarWord> original) {
        Map<Integer, SimilarWord> byIndex = new HashMap<>(original.size() * 3);
        for(SimilarWord sw : original) {
            byIndex.put(sw.number, sw);
        }

        // related words get the ending change penalty; the lower score wins
        for(SimilarWord sw : original) {
            List<Integer> changedNumbers = relatedWordFinder.relatedWordNumbers(sw.number);
            int similarityScore = sw.similarityScore + settings.endingChangePenalty;
            for(int n : changedNumbers) {
                SimilarWord newWord = new SimilarWord(n, similarityScore);
                // An existing entry with an equal or lower score is kept. For example, with
                // penalty 6, an original at score 8 gives its related word 14; if that word is
                // already present at 10, the 10 stays.
                if(byIndex.containsKey(n) && byIndex.get(n).similarityScore <= similarityScore) {
                    continue;
                }
                byIndex.put(n, newWord);
            }
        }

        ArrayList<SimilarWord> result = new ArrayList<>(byIndex.values());
        // Sorting here puts the best candidates first before filterOutSea and the truncation in
        // possibilitiesForWord.
        Collections.sort(result, new SimilarWord.ByScore());
        return result;
    }


    /**
     * Keeps only word numbers below 25000 and preserves their order.
     */
    List<SimilarWord> filterOutSea(List<SimilarWord> original) {
        ArrayList<SimilarWord> result = new ArrayList<>();
        for(SimilarWord sw : original) {
            if(sw.number < 25000) result.add(sw);
        }
        return result;
    }

    private final static int cacheSize = 80;

    /**
     * Access-ordered LinkedHashMap: each hit refreshes an entry, and once a put exceeds 80 entries
     * the least recently used one is evicted.
     */
    private final LinkedHashMap<String, List<SimilarWord>> cache = new LinkedHashMap<String, List<SimilarWord>>(cacheSize+1, 1.0f, true) {
        protected boolean removeEldestEntry(Map.Entry e) {
            return size() > cacheSize;
        }
    };


    public void clearCache() {
        cache.clear();
    }

    /**
     * Related-word expansion can lengthen the list, so the cut to alternativesPerWord comes after
     * expansion and filtering. The cached list is a subList view that is returned shared on later
     * hits.
     */
    List<SimilarWord> possibilitiesForWord(String w) {
        if(cache.containsKey(w)) {
            return cache.get(w);
        }
        List<SimilarWord> similarWords = similarWordsTo(w);
        List<SimilarWord> withoutSea = filterOutSea(withRelatedWords(similarWords));
        List<SimilarWord> result = withoutSea.subList(0, Math.min(settings.alternativesPerWord, withoutSea.size()));
        cache.put(w, result);
        return result;
    }

    List<Suggestion> combineWordSuggestions(List<SimilarWord> possibleWords0, List<SimilarWord> possibleWords1, List<SimilarWord> possibleWords2) {
        return new CombineWordSuggestions(possibleWords0, possibleWords1, possibleWords2).invoke();
    }

    /**
     * Single-use helper: invoke fills the queue and accepted lists, so each instance serves one
     * combination.
     */
    class CombineWordSuggestions {
        private final List<SimilarWord> word0Alternatives;
        private final List<SimilarWord> word1Alternatives;
        private final List<SimilarWord> word2Alternatives;

        final PriorityQueue<Choice> queue;
        final List<Suggestion> acceptedSuggestions;
        final Set<Long> acceptedSuggestionKeys;

        // priority is edit distance + reordering penalty
        class Choice implements Comparable<Choice> {
            final int i0, i1, i2;
            final boolean reordered;
            final int cacheScore;

            Choice(int i0, int i1, int i2, boolean reordered) {
                this.i0 = i0;
                this.i1 = i1;
                this.i2 = i2;
                this.reordered = reordered;
                // Cached so the priority queue compares plain ints.
                this.cacheScore = score(this);
            }

            @Override
            public int compareTo(Choice o) {
                return Integer.compare(cacheScore, o.cacheScore);
            }
        }

        int score(Choice c) {
            return editDistance(c) + (c.reordered ? settings.reorderingPenalty : 0);
        }

        private int editDistance(Choice c) {
            return  word0Alternatives.get(c.i0).similarityScore + word1Alternatives.get(c.i1).similarityScore + word2Alternatives.get(c.i2).similarityScore;
        }

        private CombineWordSuggestions(List<SimilarWord> word0Alternatives, List<SimilarWord> word1Alternatives, List<SimilarWord> word2Alternatives) {
            this.word0Alternatives = word0Alternatives;
            this.word1Alternatives = word1Alternatives;
            this.word2Alternatives = word2Alternatives;
            this.queue = new PriorityQueue<>(settings.maxAlgorithmCalls);
            this.acceptedSuggestions = new ArrayList<>(settings.maxAlgorithmCalls + 5);
            this.acceptedSuggestionKeys = new HashSet<>();
        }

        public List<Suggestion> invoke() {
            // Only checked when assertions are enabled with -ea.
            assert settings.maxAlgorithmCalls >= settings.noSuggestions;

            // Both the in-order and the reordered variant of the best triple are seeded. Each then
            // expands independently with its own score offset.
            queue.add(new Choice(0, 0, 0, false));
            queue.add(new Choice(0, 0, 0, true));
            // Each list must be non-empty. When the lists yield fewer than maxAlgorithmCalls
            // distinct triples, all of them are taken once the queue runs dry.
            while(acceptedSuggestions.size()<settings.maxAlgorithmCalls && !queue.isEmpty()) {
                Choice c = queue.poll();
                int n0 = word0Alternatives.get(c.i0).number;
                int n1 = word1Alternatives.get(c.i1).number;
                int n2 = word2Alternatives.get(c.i2).number;
                int editDistance = editDistance(c);
                // Every ordering shares the same edit distance because it uses the same three
                // words.
                if (c.reordered) {
                    // add every other ordering of n0,n1,n2
                    addSuggestion(n0, n2, n1, editDistance, true);
                    addSuggestion(n1, n0, n2, editDistance, true);
                    addSuggestion(n1, n2, n0, editDistance, true);
                    addSuggestion(n2, n0, n1, editDistance, true);
                    addSuggestion(n2, n1, n0, editDistance, true);
                } else {
                    addSuggestion(n0, n1, n2, editDistance, false);
                }

                // The successor rule always advances i0, advances i1 only while i0 is 0, and
                // advances i2 only while i0 and i1 are 0. Each index triple is therefore reached
                // by exactly one path and enters the queue once per flag. If each list is in
                // ascending score order, no successor scores lower, so choices leave the queue in
                // non-decreasing cost.
                if (c.i0 + 1 < word0Alternatives.size()) {
                    queue.add(new Choice(c.i0 + 1, c.i1, c.i2, c.reordered));
                }
                if (c.i0 == 0 && c.i1 + 1 < word1Alternatives.size()) {
                    queue.add(new Choice(c.i0, c.i1 + 1, c.i2, c.reordered));
                }
                if (c.i0 == 0 && c.i1 == 0 && c.i2 + 1 < word2Alternatives.size()) {
                    queue.add(new Choice(c.i0, c.i1, c.i2 + 1, c.reordered));
                }
            }

            // A reordered choice can add five suggestions at once, so the list may run up to four
            // past maxAlgorithmCalls. This cut removes the excess, which is also why capacity is
            // maxAlgorithmCalls + 5.
            List<Suggestion> bestEditDistances = acceptedSuggestions.subList(0, Math.min(settings.maxAlgorithmCalls, acceptedSuggestions.size()));
            for(int i=0;i<bestEditDistances.size();i++) {
                // The rank records the order of acceptance, which is the order of increasing
                // combination cost.
                bestEditDistances.get(i).wordsOnlyRank = i;
            }
            return bestEditDistances;
        }

        private void addSuggestion(int n0, int n1, int n2, int editDistance, boolean orderChanged) {
            // The word numbers are packed into one long. For example, (3, 2, 1) gives 3×2^32 +
            // 2×2^16 + 1 = 12885032961.
            Long key = (((long)n0)<<32) + (((long)n1)<<16) + n2;
            // The first triple accepted wins. It came from a choice polled no later, so its
            // recorded edit distance and order flag are the ones kept.
            if(acceptedSuggestionKeys.contains(key)) return;
            acceptedSuggestions.add(new Suggestion(new int[] { n0, n1, n2 }, editDistance, orderChanged));
            acceptedSuggestionKeys.add(key);
        }
    }

    /**
     * w3w must hold at least three words. The result may be shorter than noSuggestions, for
     * example in COUNTRY_MODE when few candidates match the user's country.
     */
    private List<Suggestion> rankedSuggestionsFor(String[] w3w) {
        List<SimilarWord> possibleWords0 = possibilitiesForWord(w3w[0]);
        List<SimilarWord> possibleWords1 = possibilitiesForWord(w3w[1]);
        List<SimilarWord> possibleWords2 = possibilitiesForWord(w3w[2]);
        List<Suggestion> bestEditDistances = combineWordSuggestions(possibleWords0, possibleWords1, possibleWords2);
        for(Suggestion r : bestEditDistances) {
            // One SDK conversion per accepted triple, up to maxAlgorithmCalls per request.
            W3wPosition pos = sdk.convertW3WNumbersToPosition(language, r.numbers, false);
            r.latlng = new LatLng(pos.getLat(), pos.getLng());
        }

        for(Suggestion r : bestEditDistances) {
            r.dUser = GeoMath.distance(userLatLng, r.latlng);
            r.cachePreliminaryScore = preliminaryScore(r);
        }
        // Lower scores are better, so ascending order puts the best suggestions first.
        Collections.sort(bestEditDistances, new ByPreliminaryScore());
        List<Suggestion> bestPreliminaryScore = bestEditDistances;
        List<Suggestion> result;
        // Scans in preliminary-score order, looking up the nearest city for each suggestion
        // scanned, until noSuggestions from the user's country are collected.
        if(mode == Mode.COUNTRY_MODE) {
            City userNearestCity = reverseGeocoder.nearestTo(userLatLng.getLat(), userLatLng.getLng(),
                    settings.nearCityLimitInMetres);
            // Country is compared by the cc code of the nearest city to the user.
            String userCountry = userNearestCity.cc;

            // careful here, we now need nearest city whether we want it or not
            result = new ArrayList<>(settings.noSuggestions);
            for(Suggestion s : bestPreliminaryScore) {
                s.nearestCity = reverseGeocoder.nearestTo(s.latlng.getLat(), s.latlng.getLng(),
                        settings.nearCityLimitInMetres);
                if(s.nearestCity.cc.equals(userCountry)) {
                    result.add(s);
                    if(result.size() == settings.noSuggestions) break;
                }
            }
        } else {
            // The top noSuggestions are kept as a subList view, and nearest cities are looked up
            // only for those.
            result = bestPreliminaryScore.subList(0, Math.min(settings.noSuggestions, bestPreliminaryScore.size()));
            for(Suggestion s : result) {
                s.nearestCity = reverseGeocoder.nearestTo(s.latlng.getLat(), s.latlng.getLng(), settings.nearCityLimitInMetres);
            }
        }
        return result;
    }

    @Override
    public List<? extends IDYMSuggestion> suggestionsFor(String[] w3w)  {
        List<SuggestionAndScore> result = new ArrayList<>();
        for(Suggestion s : rankedSuggestionsFor(w3w)) {
            // score reruns preliminaryScore under the current mode, so the returned score matches
            // the one used for sorting.
            result.add(new SuggestionAndScore(s, score(s)));
        }
        return result;
    }
}
