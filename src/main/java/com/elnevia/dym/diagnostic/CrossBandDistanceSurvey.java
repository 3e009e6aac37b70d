package com.elnevia.dym.diagnostic;

import com.elnevia.LatLng;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wPosition;
import com.elnevia.core.W3wSDK;
import com.elnevia.dym.geo.GeoMath;

import java.io.IOException;
import java.util.Random;

/**
 * Diagnostic: how far apart are positions whose addresses differ in one word? Changes that keep
 * the address in its band (largest word number / 2500, as W3wAlgorithm's bands) are counted apart
 * from those that cross into another band. Positions lie between 20 N and 60 N, where every word
 * number is below 25000, and the changed word is one of those numbers too.
 */
class CrossBandDistanceSurvey {

  public static void main(String args[]) throws IOException {
    W3wSDK sdk = new W3wSDK(System.getProperty("user.dir") + "/w3w-data");
    Random random = new Random(1);
    int[] count = new int[2];
    double[] totalKm = new double[2];
    double[] maxKm = new double[2];
    for (int n = 0; n < 10000; n++) {
      W3wPosition position = sdk.convertPositionToW3W(W3wLanguageEnum.ENGLISH, 20 + random.nextDouble() * 40, random.nextDouble() * 360 - 180);
      int[] numbers = {position.i, position.j, position.k};
      int[] changed = numbers.clone();
      changed[random.nextInt(3)] = random.nextInt(25000);
      W3wPosition other = sdk.convertW3WNumbersToPosition(W3wLanguageEnum.ENGLISH, changed, false);
      int crossing = band(numbers) == band(changed) ? 0 : 1;
      double km = GeoMath.distance(new LatLng(position.getLat(), position.getLng()), new LatLng(other.getLat(), other.getLng())) / 1000;
      count[crossing]++;
      totalKm[crossing] += km;
      maxKm[crossing] = Math.max(maxKm[crossing], km);
    }
    String[] names = {"Within the band", "Into another band"};
    for (int c = 0; c < 2; c++) {
      System.out.println(String.format("%s: %d changes, mean %.0f km, max %.0f km", names[c], count[c], totalKm[c] / count[c], maxKm[c]));
    }
  }

  private static int band(int[] numbers) {
    return Math.max(numbers[0], Math.max(numbers[1], numbers[2])) / 2500;
  }
}
