/*
 * Parses a UTF-8 text file into a map of trimmed names to trimmed values, which
 * DYMSettings.loadSettings then turns into typed settings.
 */
package com.elnevia.dym;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a settings file of "Name: value" lines into the map that DYMSettings.loadSettings reads.
 */
public class SettingsMap {

    /**
     * Splits each line at its first colon and trims both sides; a line without a colon is skipped.
     */
    public static Map<String, String> loadFrom(String fileName) throws IOException {
        Map<String, String> settings = new HashMap<String, String>();
        // Try-with-resources closes the file even when a read throws, and the IOException still
        // reaches the caller.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8))) {
            String line;
            while ((line = r.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon >= 0) {
                    // Splitting at the first colon keeps any later colons in the value, so "a:
                    // b:c" maps "a" to "b:c"; a repeated name keeps its last value.
                    settings.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
        }
        return settings;
    }
}
