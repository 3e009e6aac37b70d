/*
 * Builds a balanced k-d tree over lat/lng points mapped onto a fixed-point sphere. The constructor
 * converts the points and pads them to a power of two. invoke then sorts them in place, cycling
 * through x, y and z by depth and recording one split value per internal node. It returns the tree
 * with the inputs reordered so that a leaf index found by a search is also an index into that
 * reordered list.
 */
package com.elnevia.dym.reversegeocode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CreateKDTree<T extends HasLatLng> {
    private final List<T> input;

    /**
     * Keeps a point's position in the original input while sorting shuffles the list.
     */
    static class PointAndID {
        final KDTree.Point pt;
        final int ID;

        PointAndID(KDTree.Point pt, int ID) {
            this.ID = ID;
            this.pt = pt;
        }

        @Override
        public String toString() {
            return Integer.toString(ID) + ":" + pt.toString();
        }
    }

    public static class KDTreeAndReorderedInput<T extends HasLatLng> {
        public final KDTree tree;
        public final List<T> reordered;

        public KDTreeAndReorderedInput(KDTree tree, List<T> reordered) {
            this.tree = tree;
            this.reordered = reordered;
        }
    }

    static class SortByX implements Comparator<PointAndID> {
        @Override
        public int compare(PointAndID o1, PointAndID o2) {
            return Double.compare(o1.pt.x, o2.pt.x);
        }
    }
    static class SortByY implements Comparator<PointAndID> {
        @Override
        public int compare(PointAndID o1, PointAndID o2) {
            return Double.compare(o1.pt.y, o2.pt.y);
        }
    }
    static class SortByZ implements Comparator<PointAndID> {
        @Override
        public int compare(PointAndID o1, PointAndID o2) {
            return Double.compare(o1.pt.z, o2.pt.z);
        }
    }
    private int bits;
    private int upperbound;

    private final int[] thresholds;
    private final List<PointAndID> pointsWithID; // pad to power of two with pointsWithID at BIG

    private final List<Comparator<PointAndID>> sorters;

    /**
     * Exceeds every real coordinate, which is bounded by the sphere radius, so padding points sort
     * after all real ones on every axis.
     */
    static final int BIG = 1073741823;

    public CreateKDTree(List<T> input) {
        this.input = input;
        bits = 0;
        upperbound = 1;
        // Smallest power of two at least input.size(): 5 inputs give upperbound 8, while 0 or 1
        // inputs give 1, so sortSubtree returns at once.
        while (upperbound < input.size()) {
            bits += 1;
            upperbound *= 2;
        }
        thresholds = new int[upperbound];
        pointsWithID = new ArrayList<>(upperbound); // pad to power of two with pointsWithID at BIG

        for (int i = 0; i < input.size(); i++) {
            pointsWithID.add(new PointAndID(KDTree.fromLatLng(input.get(i).getLatLng()), i));
        }
        for (int i = input.size(); i < upperbound; i++) {
            pointsWithID.add(new PointAndID(new KDTree.Point(BIG, BIG, BIG), i));
        }

        sorters = Arrays.asList(new SortByX(), new SortByY(), new SortByZ());
    }

    /**
     * Preorder layout: the node at thresholdIndex has its left child at thresholdIndex + 1 and its
     * right child half a subtree later, so with upperbound 8 the seven internal nodes use indices
     * 0 to 6.
     */
    private void sortSubtree(int depth, int start, int thresholdIndex) {
        int subtreesize = upperbound >> depth; // upperbound / (2^depth)
        if (subtreesize == 1) {
            return;
        } else {
            Comparator<PointAndID> sorter = sorters.get(depth % 3);
            Collections.sort(pointsWithID.subList(start, start + subtreesize), sorter); // DO NOT DELETE THIS!!!
            // The split is the integer mean of the two middle coordinates on this depth's axis, so
            // left-half values are at most the split and right-half values at least it.
            thresholds[thresholdIndex] = (pointsWithID.get(start + subtreesize / 2 - 1).pt.get(depth % 3)
                + pointsWithID.get(start + subtreesize / 2).pt.get(depth % 3)) / 2;
            sortSubtree(depth + 1, start, thresholdIndex + 1);
            sortSubtree(depth + 1, start + subtreesize / 2, thresholdIndex + subtreesize / 2);
        }
    }

    public KDTreeAndReorderedInput<T> invoke() {
        sortSubtree(0, 0, 0);
        List<T> reorderedInput = new ArrayList<>(input.size());
        // There are fewer padding points than half of upperbound, so padding never lands in the
        // first half of any sort and the first input.size() entries are exactly the real points.
        for (PointAndID pi : pointsWithID.subList(0, input.size())) {
            reorderedInput.add(input.get(pi.ID));
        }
        List<KDTree.Point> points = new ArrayList<>(input.size());
        for (PointAndID pi : pointsWithID.subList(0, input.size())) {
            points.add(pi.pt);
        }
        return new KDTreeAndReorderedInput<>(new KDTree(upperbound, thresholds, points), reorderedInput);
    }
}
