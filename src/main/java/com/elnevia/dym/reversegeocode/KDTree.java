/*
 * Serializable k-d tree for nearest-neighbour search over points on a fixed-point sphere. Leaf
 * coordinates are stored flattened in pointCoords and split values in preorder in thresholds, both
 * as produced by the tree builder. A lookup converts the query with fromLatLng and runs a fresh
 * ProbeNearest, which walks the tree, prunes subtrees beyond the current best distance, and
 * reports the best leaf index, or null.
 */
package com.elnevia.dym.reversegeocode;

import com.elnevia.LatLng;

import java.io.Serializable;
import java.util.List;

public class KDTree implements Serializable {
    // N nodes : 2N - 1 nodes total : N-1 internal nodes + N leaves

    final int upperbound; // power of two >= number of points == 2^depth(leaf)
    final int[] thresholds; // split value per internal node
    final int[] pointCoords;

    public static class Point {
        final int x;
        final int y;
        final int z;

        public Point(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * The axis is chosen by i mod 3, so depth can be passed directly: 0 gives x, 1 y, 2 z, 3 x
         * again.
         */
        public int get(int i) {
            if (i % 3 == 0) {
                return x;
            } else {
                if (i % 3 == 1) {
                    return y;
                } else {
                    return z;
                }
            }
        }

        @Override
        public String toString() {
            return "(" + x + "," + y + "," + z + ')';
        }
    }

    /**
     * Maps to Cartesian coordinates on a sphere of radius FIXED_POINT_SCALE_FACTOR, truncated
     * toward zero; latitude 0, longitude 0 gives roughly (r, 0, 0).
     */
    public static Point fromLatLng(LatLng latLng) {
        double r = FIXED_POINT_SCALE_FACTOR;
        double latRadians = Math.toRadians(latLng.getLat());
        double lngRadians = Math.toRadians(latLng.getLng());
        double cosLat = Math.cos(latRadians);
        double sinLat = Math.sin(latRadians);
        double cosLng = Math.cos(lngRadians);
        double sinLng = Math.sin(lngRadians);

        return new Point((int) (r * cosLat * cosLng), (int) (r * cosLat * sinLng), (int) (r * sinLat));
    }

    public KDTree(int upperbound, int[] thresholds, List<Point> points) {
        this.upperbound = upperbound;
        this.thresholds = thresholds;
        this.pointCoords = new int[points.size() * 3];
        for (int i = 0; i < points.size(); i++) {
            this.pointCoords[3*i] = points.get(i).x;
            this.pointCoords[3*i + 1] = points.get(i).y;
            this.pointCoords[3*i + 2] = points.get(i).z;
        }
    }

    /**
     * Radius of the sphere that fromLatLng maps to; search radii are scaled by it too.
     */
    final static double FIXED_POINT_SCALE_FACTOR = 2.68435455875E08;

    class ProbeNearest {
        final long[] targetCoords;
        Integer indexOfBest;
        long distSqToBest;

        ProbeNearest(Point target, int searchRadiusInMetres) {
            targetCoords = new long[]{target.x, target.y, target.z};
            indexOfBest = null;
            // Converts metres to sphere units using a 6371 km Earth radius, so 160000 m gives
            // about 6.74 million; the best distance starts at its square, so only strictly closer
            // points are kept.
            long max = (long) ((searchRadiusInMetres / 6371e3) * FIXED_POINT_SCALE_FACTOR);
            distSqToBest = max * max;
            scanSubtree(0, 0, 0);
        }

        private void scanSubtree(int depth, int start, int thresholdIndex) {
            int subtreesize = upperbound >> depth; // upperbound / (2^depth)
            if (subtreesize == 1) {
                // Padding leaves have no stored coordinates, so indices past the real points are
                // skipped.
                if (3*start + 3 > pointCoords.length) {
                    return;
                }
                long dx = pointCoords[3*start] - targetCoords[0];
                long dy = pointCoords[3*start + 1] - targetCoords[1];
                long dz = pointCoords[3*start + 2] - targetCoords[2];
                // Coordinate differences stay below about 5.4e8, so the squared sum fits in a
                // long.
                long distSq = dx * dx + dy * dy + dz * dz;
                if (distSq < distSqToBest) {
                    indexOfBest = start;
                    distSqToBest = distSq;
                }
            } else {
                long threshold = thresholds[thresholdIndex];
                long targetCoord = targetCoords[depth % 3];
                long delta = targetCoord - threshold;
                long deltaSq = delta * delta;
                // The near side is always searched and the far side only when the splitting plane
                // is within the best distance; a target exactly on the split visits both.
                if (delta < 0 || deltaSq <= distSqToBest) {
                    scanSubtree(depth + 1, start, thresholdIndex + 1);
                }
                if (delta > 0 || deltaSq <= distSqToBest) {
                    scanSubtree(depth + 1, start + subtreesize / 2, thresholdIndex + subtreesize / 2);
                }
            }
        }
    }

    /**
     * Returns the index of the closest point in the reordered input list, or null if none lies
     * strictly within the radius.
     */
    public Integer nearestTo(LatLng latLng, int searchRadiusInMetres) {
        ProbeNearest probeNearest = new ProbeNearest(fromLatLng(latLng), searchRadiusInMetres);
        return probeNearest.indexOfBest;
    }
}
