/*
 * Reads tab-separated city lines, builds a kd-tree over them with CreateKDTree, and writes the
 * serialised tree. It also writes text files in which line n describes the n-th city of the tree's
 * reordered list. The country file holds one country code per line, and each language file repeats
 * the same "city, country<TAB>city" lines, so every language gets identical content.
 */
package com.elnevia.dym.offline;

import com.elnevia.LatLng;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.dym.reversegeocode.CreateKDTree;
import com.elnevia.dym.reversegeocode.HasLatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the reverse geocoder's data from a cities list of "city<TAB>country<TAB>country
 * code<TAB>lat<TAB>lng" lines: kd_tree.ser, cities10000.countries.txt and cities10000.<code>.txt
 * for each language, all in the tree's reordered order, as ReverseGeocoder reads them.
 * Usage: BuildReverseGeocodeData citiesList outputFolder
 */
public class BuildReverseGeocodeData {

  /**
   * Wraps one input line so that CreateKDTree can read its position through HasLatLng.
   */
  static class CityEntry implements HasLatLng {
    final String city, country, cc;
    final LatLng latLng;

    CityEntry(String city, String country, String cc, LatLng latLng) {
      this.city = city;
      this.country = country;
      this.cc = cc;
      this.latLng = latLng;
    }

    @Override
    public double getLat() {
      return latLng.getLat();
    }

    @Override
    public double getLng() {
      return latLng.getLng();
    }

    @Override
    public LatLng getLatLng() {
      return latLng;
    }
  }

  public static void main(String[] args) throws IOException {
    List<CityEntry> cities = new ArrayList<>();
    for (String line : Files.readAllLines(Paths.get(args[0]))) {
      // A line with fewer than five fields throws ArrayIndexOutOfBoundsException and a non-numeric
      // coordinate throws NumberFormatException, which ends the run before anything is written.
      String[] parts = line.split("\t");
      cities.add(new CityEntry(parts[0], parts[1], parts[2],
          new LatLng(Double.parseDouble(parts[3]), Double.parseDouble(parts[4]))));
    }
    // The text files are written from built.reordered, not from cities, so that line n matches the
    // tree's n-th entry.
    CreateKDTree.KDTreeAndReorderedInput<CityEntry> built = new CreateKDTree<>(cities).invoke();

    // The output folder has to exist already, because FileOutputStream and PrintStream do not
    // create folders.
    File folder = new File(args[1]);
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "kd_tree.ser")))) {
      out.writeObject(built.tree);
    }
    // ReverseGeocoder reads these in the platform's charset, so they are written in it
    try (PrintStream out = new PrintStream(new File(folder, "cities10000.countries.txt"))) {
      for (CityEntry c : built.reordered) {
        out.println(c.cc);
      }
    }
    for (W3wLanguageEnum lang : W3wLanguageEnum.values()) {
      try (PrintStream out = new PrintStream(new File(folder, "cities10000." + lang.getLanguageCode() + ".txt"))) {
        for (CityEntry c : built.reordered) {
          // The city name appears twice: first with its country before the tab, then on its own
          // after it.
          out.println(c.city + ", " + c.country + "\t" + c.city);
        }
      }
    }
  }
}
