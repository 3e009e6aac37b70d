/*
 * Checks that dym_settings.txt, read through SettingsMap, gives every setting as DYMSettings
 * prints them, and that loadSettings fails while parsing when one setting is removed.
 */
package com.elnevia.dym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.IOException;
import java.util.Map;

import org.junit.Test;

public class DYMSettingsTest {

    @Test
    public void theSettingsFileGivesEverySetting() throws IOException {
        DYMSettings settings = DYMSettings.loadSettings(SettingsMap.loadFrom("dym_settings.txt"));
        // Compares the whole toString, so any change to a value or to the format fails the test.
        assertEquals("Settings{alternativesPerWord=140, noSuggestions=20, editOperationCosts=OperationCosts{insertCost=12, "
                + "deleteCost=12, nearSubstitutionCost=7, farSubstitutionCost=12, transpositionCost=5}, reorderingPenalty=17, "
                + "endingChangePenalty=6, maxAlgorithmCalls=1200, userLocationW3w=[index, home, raft], logDUserExponent=1.1, "
                + "userDistanceWeight=5.0, logDRoadExponent=1.3, roadDistanceWeight=3.5, hardDistanceThreshold=5.0E11, "
                + "hardDistancePenalty=9999.0}", settings.toString());
        // nearCityLimitInMetres is not part of toString, so it is checked on its own.
        assertEquals(100000, settings.nearCityLimitInMetres);
    }

    @Test
    public void aMissingSettingFailsAsLoadSettingsDoes() throws IOException {
        Map<String, String> settingsMap = SettingsMap.loadFrom("dym_settings.txt");
        // The name must match the file's text before the colon exactly, since SettingsMap keys are
        // that text, trimmed.
        settingsMap.remove("Reordering penalty");
        // With the name gone, loadSettings fails with NumberFormatException.
        assertThrows(NumberFormatException.class, () -> DYMSettings.loadSettings(settingsMap));
    }
}
