/*
 * Immutable value returned by a reverse-geocode lookup: the two name forms and the country code
 * read from the same index of the geocoder's parallel lists.
 */
package com.elnevia.dym.reversegeocode;

public class City {
    public final String detailedName;
    public final String briefName;
    public final String cc;

    @Override
    public String toString() {
        return "City{" +
            "detailedName='" + detailedName + '\'' +
            ", briefName='" + briefName + '\'' +
            ", cc='" + cc + '\'' +
            '}';
    }

    public City(String detailedName, String briefName, String cc) {
        this.detailedName = detailedName;
        this.briefName = briefName;
        this.cc = cc;
    }
}
