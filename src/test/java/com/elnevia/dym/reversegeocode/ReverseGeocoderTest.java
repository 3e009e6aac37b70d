/*
 * Builds the reverse-geocoding files from a five-city list with BuildReverseGeocodeData, loads
 * them into a ReverseGeocoder and checks nearestTo, which takes a latitude, a longitude and a
 * first search radius in metres. The second test runs the demo main and checks what it prints.
 */
package com.elnevia.dym.reversegeocode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elnevia.TestData;
import com.elnevia.dym.offline.BuildReverseGeocodeData;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReverseGeocoderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test(timeout = 60000)
    public void theBuildersFilesFindTheNearestCityAlsoPastTheFirstRadius() throws Exception {
        File cities = folder.newFile("cities.txt");
        // Each line gives a name, country, country code, latitude and longitude, separated by
        // tabs.
        Files.write(cities.toPath(), Arrays.asList(
                "Zagreb\tCroatia\tHR\t45.8\t15.9667",
                "Ljubljana\tSlovenia\tSI\t46.05\t14.5167",
                "Lisbon\tPortugal\tPT\t38.7167\t-9.1333",
                "Tokyo\tJapan\tJP\t35.65\t139.7333",
                "Sydney\tAustralia\tAU\t-33.8667\t151.2167"));
        File out = folder.newFolder();
        BuildReverseGeocodeData.main(new String[]{cities.getPath(), out.getPath()});

        // The constructor reads the tree and the country names; loadNames then reads the city
        // names, here from the pt file.
        ReverseGeocoder coder = new ReverseGeocoder(new FileInputStream(new File(out, "kd_tree.ser")),
                new FileInputStream(new File(out, "cities10000.countries.txt")));
        coder.loadNames(new FileInputStream(new File(out, "cities10000.pt.txt")));
        // The point (45.9, 15.9) is about 12 km from Zagreb and over 100 km from Ljubljana, so
        // Zagreb lies inside the first 50 km radius.
        City zagreb = coder.nearestTo(45.9, 15.9, 50000);
        // detailedName joins the city's name and its country from the list, and briefName is the
        // city alone.
        assertEquals("Zagreb, Croatia", zagreb.detailedName);
        assertEquals("Zagreb", zagreb.briefName);
        assertEquals("HR", zagreb.cc);
        // The point (46.0, 14.6) is about 9 km from Ljubljana against about 105 km from Zagreb.
        assertEquals("Ljubljana", coder.nearestTo(46.0, 14.6, 50000).briefName);
        // about 2000 km from Sydney, the nearest, with a first radius of 10 km
        assertEquals("AU", coder.nearestTo(-20, 140, 10000).cc);
        // With a first radius of 0, Tokyo, about 100 km away, must still be found.
        assertEquals("JP", coder.nearestTo(35, 139, 0).cc);
    }

    @Test
    public void theDemoPrintsTheCityNearestItsCoordinates() throws Exception {
        String printed = TestData.printedBy(() -> ReverseGeocoder.main(new String[0]));
        assertTrue(printed, printed.contains("detailedName='Zagreb, Croatia', briefName='Zagreb', cc='HR'"));
    }
}
