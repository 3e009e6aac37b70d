/*
 * Position source for items placed in the k-d tree builder.
 */
package com.elnevia.dym.reversegeocode;

import com.elnevia.LatLng;

public interface HasLatLng {
    double getLat();
    double getLng();
    LatLng getLatLng();
}
