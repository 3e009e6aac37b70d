/*
 * Stores one att value per X, Y cell in a full two-dimensional long array indexed data[X][Y], and
 * cells never set stay zero. getAtt is a direct lookup, while getXYPair scans every cell, so its
 * cost grows with the grid size.
 */
package com.elnevia.att.uncompressed;

import com.elnevia.att.XYPair;
import com.elnevia.att.attdata.IAttData;

import java.io.Serializable;

public class AttDataUncompressed implements Serializable, IAttData {

    private long[][] data;
    private final int sizeX;
    private final int sizeY;

    public AttDataUncompressed(int sizeX, int sizeY) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;


        data = new long[sizeX][];

        for (int X = 0; X < sizeX; X++) {
            data[X] = new long[sizeY];
        }
    }

    public void addEntry(int X, int Y, long attractiveness) {
        data[X][Y] = attractiveness;
    }

    @Override
    public long getAtt(int X, int Y) {
        return data[X][Y];
    }

    /**
     * The cell with the largest att not above the given one, with that cell's att.
     */
    @Override
    public XYPair getXYPair(long att) {
        XYPair best = null;
        for (int X = 0; X < sizeX; X++) {
            for (int Y = 0; Y < sizeY; Y++) {
                // Because the test is strictly greater, ties keep the first cell found, scanning X
                // in the outer loop and Y in the inner; if no cell is at or below att, null is
                // returned.
                if (data[X][Y] <= att && (best == null || data[X][Y] > best.getAtt())) {
                    best = new XYPair(X, Y, data[X][Y]);
                }
            }
        }
        return best;
    }


    public long[][] getRawData() {
        return this.data;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeY() {
        return sizeY;
    }
}
