/*
 * Computes distances in metres between latitude/longitude points on a sphere of radius 6371 km.
 * distance uses the haversine formula for a great-circle result. nearbyDistance and
 * distancePointSegment instead flatten the area around a point into east/north metres, scaling
 * longitude by the cosine of latitude, which only holds over short spans.
 */
package com.elnevia.dym.geo;

import com.elnevia.LatLng;

public class GeoMath {
  public static final double RADIUS_EARTH_IN_METRES = 6371.0e3;
  /**
   * One degree of latitude is 1/360 of a great circle, about 111195 m.
   */
  private static final double METRES_PER_DEGREE_LATITUDE = RADIUS_EARTH_IN_METRES * 2.0 * Math.PI / 360.0;

  private static double cosDegrees(double theta) {
    return Math.cos(theta * Math.PI / 180.0);
  }

  /**
   * Meridians converge towards the poles, so a degree of longitude shrinks with cos(latitude): at
   * 60 degrees it is half, about 55597 m.
   */
  private static double metresPerDegreeLongitude(double lat) {
    return METRES_PER_DEGREE_LATITUDE * cosDegrees(lat);
  }

  private static double haversin(double theta) {
    double s = Math.sin(theta / 2.0);
    return s * s;
  }

  public static double distance(LatLng a, LatLng b) {
    double angleLat = (b.getLat() - a.getLat()) * Math.PI / 180.0;
    double angleLng = (b.getLng() - a.getLng()) * Math.PI / 180.0;

    // Rounding can push h slightly above 1.0 for nearly antipodal points; clamp it back to one.
    double h = haversin(angleLat) + cosDegrees(a.getLat()) * cosDegrees(b.getLat()) * haversin(angleLng);
    assert (h < 1.001);
    if (h > 1.0) h = 1.0;
    // atan2(sqrt(h), sqrt(1-h)) is half the central angle; at h = 1 it is pi/2, so antipodal
    // points come out at pi times the radius, about 20015 km.
    return (2.0 * RADIUS_EARTH_IN_METRES) * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
  }

  private static double nearbyDistance(LatLng a, LatLng b) {
    double dLat = (a.getLat() - b.getLat()) * GeoMath.METRES_PER_DEGREE_LATITUDE;
    double dLng = (a.getLng() - b.getLng()) * GeoMath.metresPerDegreeLongitude(a.getLat());
    return Math.sqrt(dLat * dLat + dLng * dLng);
  }

  /**
   * Puts the origin at (0, 0), with x east and y north in metres scaled at the origin's latitude,
   * and returns the shortest distance in metres from it to the segment between the two ends.
   */
  public static double distancePointSegment(LatLng origin, LatLng endA, LatLng endB) {
    double xA = (endA.getLng() - origin.getLng()) * GeoMath.metresPerDegreeLongitude(origin.getLat());
    double yA = (endA.getLat() - origin.getLat()) * GeoMath.METRES_PER_DEGREE_LATITUDE;
    double xB = (endB.getLng() - origin.getLng()) * GeoMath.metresPerDegreeLongitude(origin.getLat());
    double yB = (endB.getLat() - origin.getLat()) * GeoMath.METRES_PER_DEGREE_LATITUDE;

    double dx = xB - xA;
    double dy = yB - yA;
    double norm = Math.sqrt(dx * dx + dy * dy);
    double unitx = dx / norm;
    double unity = dy / norm;

    // Project the origin onto the line through both ends.
    double dot = xA * unitx + yA * unity;
    double closestX = xA - dot * unitx;
    double closestY = yA - dot * unity;

    // If the projection falls outside the segment, the nearest end is the closest point.
    if (closestX < xA && closestX < xB || closestX > xA && closestX > xB || closestY < yA && closestY < yB || closestY > yA && closestY > yB) {
      return Math.min(nearbyDistance(origin, endA), nearbyDistance(origin, endB));
    } else {
      return Math.sqrt(closestX * closestX + closestY * closestY);
    }
  }
}
