/*
 * Answers nearest-city queries from a serialized k-d tree plus name and country-code files with
 * one line per point. The constructor deserializes the tree and reads the codes; loadNames must be
 * called before nearestTo, which otherwise fails on a null list. Both files must list entries in
 * the tree's reordered leaf order, since the tree's result is used directly as a list index.
 */
package com.elnevia.dym.reversegeocode;

import com.elnevia.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

public class ReverseGeocoder {
    private final KDTree tree;
    private List<Names> names; // indexed by input index in kdtree
    private List<String> countryCodes; // indexed by input index in kdtree

    public static class Names {
        public final String detailed;
        public final String brief;

        public Names(String detailed, String brief) {
            this.detailed = detailed;
            this.brief = brief;
        }
    }

    /**
     * Closing the object stream also closes kdTreeStream.
     */
    public ReverseGeocoder(InputStream kdTreeStream, InputStream countriesStream) throws IOException, ClassNotFoundException {
        ObjectInputStream in = new ObjectInputStream(kdTreeStream);
        tree = (KDTree) in.readObject();
        in.close();
        countryCodes = readCountryCodes(countriesStream);
    }

    public void loadNames(InputStream stream) throws IOException {
        names = readNames(stream);
    }

    /**
     * Each line is split on tabs and the first two fields are kept; a line with no tab throws
     * ArrayIndexOutOfBoundsException. Lines are decoded with the platform default charset.
     */
    private static List<Names> readNames(InputStream stream) throws IOException {
        List<Names> names = new ArrayList<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        while(true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            String[] parts = line.split("\t");
            names.add(new Names(parts[0], parts[1]));
        }
        return names;
    }

    private static List<String> readCountryCodes(InputStream stream) throws IOException {
        List<String> ccs = new ArrayList<>();
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        while(true) {
            String line = r.readLine();
            if (line == null) {
                break;
            }
            // Whitespace is trimmed, but empty lines still take a slot, so indices stay aligned
            // with the tree.
            ccs.add(line.trim());
        }
        return ccs;
    }

    /**
     * The radius is in metres; the City is built from the same index in both lists.
     */
    public City nearestTo(double lat, double lng, int searchRadiusInMetres) {
        int multiplier = 1;
        Integer index = null;
        // Doubles the radius (r, 2r, 4r...; 1 m when r is 0) until a point is found, so this
        // method never returns null.
        while(index == null) {
            index = tree.nearestTo(new LatLng(lat, lng), Math.max(searchRadiusInMetres, 1) * multiplier);
            multiplier *= 2;
        }
        if (index != null) {
            Names n = names.get(index);
            String cc = countryCodes.get(index);
            return new City(n.detailed, n.brief, cc);
        } else {
            return null;
        }
    }

    /**
     * Demonstration that loads the bundled resources and prints the city nearest a fixed
     * coordinate within 160 km.
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException {
        ReverseGeocoder coder = new ReverseGeocoder(ReverseGeocoder.class.getResourceAsStream("/kd_tree.ser"), ReverseGeocoder.class.getResourceAsStream("/cities10000.countries.txt"));
        coder.loadNames(ReverseGeocoder.class.getResourceAsStream("/cities10000.en.txt"));
        City c = coder.nearestTo(45.813511, 15.982339, 160000);
        System.out.println(c.toString());
    }
}
