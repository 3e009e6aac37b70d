/*
 * Checks DidYouMean on the English data with the user located at index.home.raft. The mistyped
 * address gives the intended words first, reordering adds the penalty of 17, related words add 6,
 * alternatives are cached, and each mode (original, anywhere, country, area) scores or filters as
 * expected. withSettings builds instances with chosen settings and the standard costs from the
 * reverse geocode resources.
 */
package com.elnevia.dym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elnevia.TestData;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wPosition;
import com.elnevia.dym.levenshtein.OperationCosts;
import com.elnevia.dym.levenshtein.SimilarWord;
import com.elnevia.words.GlobalWordList;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DidYouMeanTest {
    private static final String[] MISTYPED = {"indexing", "home", "rafting"};
    private static final String[] INTENDED = {"index", "home", "raft"};
    private static DidYouMean dym;
    /**
     * The position of the intended words, used as the current location before each test.
     */
    private static W3wPosition user;

    @BeforeClass
    public static void load() throws IOException, ClassNotFoundException {
        dym = ConstructTestDYM.standardTestingDidYouMean(W3wLanguageEnum.ENGLISH);
        user = TestData.sdk().convertW3WToPosition(INTENDED);
    }

    @Before
    public void originalModeAtTheUsersLocation() {
        dym.setMode(DidYouMean.Mode.ORIGINAL_MODE);
        dym.setCurrentLocation(user.getLat(), user.getLng());
    }

    @Test
    public void aMistypedAddressGetsTheIntendedOneFirst() {
        List<? extends IDYMSuggestion> suggestions = dym.suggestionsFor(MISTYPED);
        assertEquals(20, suggestions.size());
        assertArrayEquals(INTENDED, suggestions.get(0).getWords());
        // The distance is 0 because the intended words are the user's own location.
        assertEquals(0, suggestions.get(0).getDUser(), 0);
    }

    @Test
    public void aReorderedAddressIsPutInOrderWithThePenalty() {
        IDYMSuggestion first = dym.suggestionsFor(new String[]{"home", "index", "raft"}).get(0);
        assertArrayEquals(INTENDED, first.getWords());
        assertTrue(first.isOrderChanged());
        // The words are exactly the intended ones, so the score is the reordering penalty alone.
        assertEquals(17, first.getScore(), 1e-9);
    }

    @Test
    public void relatedWordsComeWithTheEndingPenalty() throws IOException {
        GlobalWordList words = TestData.sdk().getGlobalWordList();
        int rafts = words.getWordNumber("rafts").getWordNumber(), raft = words.getWordNumber("raft").getWordNumber();
        // rafts comes back first at its own cost of 10, and raft comes with 10 + 6 = 16 from the
        // ending change penalty.
        List<SimilarWord> related = dym.withRelatedWords(Arrays.asList(new SimilarWord(rafts, 10)));
        assertEquals(rafts + ":10", related.get(0).toString());
        assertTrue(related.toString().contains(raft + ":16"));
    }

    @Test
    public void alternativesOfAWordAreCachedUntilCleared() {
        List<SimilarWord> alternatives = dym.possibilitiesForWord("rafting");
        // A second call returns the same list object from the cache.
        assertSame(alternatives, dym.possibilitiesForWord("rafting"));
        dym.clearCache();
        assertNotSame(alternatives, dym.possibilitiesForWord("rafting"));
    }

    @Test
    public void anywhereModeIgnoresTheDistance() {
        dym.setMode(DidYouMean.Mode.ANYWHERE_MODE);
        for (IDYMSuggestion s : dym.suggestionsFor(MISTYPED)) {
            // The score is the edit distance plus 17 when the order changed, with no distance
            // term.
            assertEquals(s.getEditDistance() + (s.isOrderChanged() ? 17 : 0), s.getScore(), 1e-9);
        }
    }

    @Test
    public void countryModeKeepsTheUsersCountry() {
        List<? extends IDYMSuggestion> original = dym.suggestionsFor(MISTYPED);
        String usersCountry = original.get(0).getNearestCity().cc;
        // Original mode has to include another country, or the country filter would prove nothing.
        assertTrue(original.stream().anyMatch(s -> !s.getNearestCity().cc.equals(usersCountry)));
        dym.setMode(DidYouMean.Mode.COUNTRY_MODE);
        List<? extends IDYMSuggestion> suggestions = dym.suggestionsFor(MISTYPED);
        assertTrue(suggestions.size() > 1);
        for (IDYMSuggestion s : suggestions) {
            assertEquals(usersCountry, s.getNearestCity().cc);
        }
    }

    /** English suggestions with the standard costs and these settings. */
    DidYouMean withSettings(int alternativesPerWord, double hardDistanceThreshold, int nearCityLimitInMetres) throws IOException, ClassNotFoundException {
        // In order: alternatives per word, 20 suggestions, the standard costs, penalties 17 and 6,
        // 1200 calls, the user location, the distance exponents and weights, the threshold, the
        // penalty 9999 and the city limit.
        DYMSettings settings = new DYMSettings(alternativesPerWord, 20, new OperationCosts(12, 12, 7, 12, 5), 17, 6, 1200,
                INTENDED, 1.1, 5, 1.3, 3.5, hardDistanceThreshold, 9999, nearCityLimitInMetres);
        // Builds its own instance from classpath resources, so changing the settings leaves the
        // shared dym untouched.
        DidYouMean dym = new DidYouMean(settings, TestData.sdk(), W3wLanguageEnum.ENGLISH, TestData.sdk().getGlobalWordList(),
                ConstructTestDYM.loadRelatedNos(W3wLanguageEnum.ENGLISH),
                getClass().getResourceAsStream("/kd_tree.ser"), getClass().getResourceAsStream("/cities10000.countries.txt"));
        // City names are loaded after construction, from their own resource.
        dym.loadCityNames(getClass().getResourceAsStream("/cities10000.en.txt"));
        return dym;
    }

    @Test
    public void fewerTriplesThanTheCallsToMakeGiveAllThereAre() throws IOException, ClassNotFoundException {
        // one alternative a word, the word itself: the triple and its five reorderings, fewer than the 20 to return
        List<? extends IDYMSuggestion> suggestions = withSettings(1, 500000000, 100000).suggestionsFor(INTENDED);
        // The single triple in its 3! = 6 orders.
        assertEquals(6, suggestions.size());
        assertArrayEquals(INTENDED, suggestions.get(0).getWords());
    }

    @Test
    public void areaModeAddsThePenaltyPastTheThreshold() throws IOException, ClassNotFoundException {
        // Threshold of 100000 and a city limit of 1000000.
        DidYouMean area = withSettings(140, 100000, 1000000);
        // Outside area mode, a suggestion beyond the threshold still scores below the penalty.
        assertTrue(area.suggestionsFor(MISTYPED).stream().anyMatch(s -> s.getDUser() > 100000 && s.getScore() < 9999));
        area.setMode(DidYouMean.Mode.AREA_MODE);
        List<? extends IDYMSuggestion> suggestions = area.suggestionsFor(MISTYPED);
        assertTrue(suggestions.stream().anyMatch(s -> s.getDUser() > 100000));
        for (IDYMSuggestion s : suggestions) {
            // In area mode the penalty applies to exactly those suggestions beyond the threshold.
            assertEquals(s.getDUser() > 100000, s.getScore() > 9999);
        }
    }
}
