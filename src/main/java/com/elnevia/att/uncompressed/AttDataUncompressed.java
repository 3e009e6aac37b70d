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


        // Indexed data[X][Y]; at 8640 by 4320 this is 37,324,800 longs, about 299 MB.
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

    @Override
    public XYPair getXYPair(long att) {
        return null;
    }


    /**
     * Returns the live array, so writes through it change this object.
     */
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
