/*
 * Holds one block as three parallel short arrays, X, Y and length, where index i in each array is
 * strip i, plus a block number. The count constructor allocates zeroed arrays that addStrip then
 * fills by index, while the array constructor keeps the arrays it is given.
 */
package com.elnevia.att.blocksdata;

/** a block, with fast access methods, used for processing ATT data
 */
public final class FastBlock {

    private short blockNumber = 0;

    public short[] X;
    public short[] Y;
    public short[] length;

    public FastBlock(short blockNumber, int numberOfStrips) {
        this.blockNumber = blockNumber;
        this.X = new short[numberOfStrips];
        this.Y = new short[numberOfStrips];
        this.length = new short[numberOfStrips];
    }

    public FastBlock(short blockNumber, short[] X, short[] Y, short[] length) {
        this.blockNumber = blockNumber;
        this.X = X;
        this.Y = Y;
        this.length = length;
    }

    public boolean isSameBlock(int blockNumber) {
        return this.blockNumber == blockNumber;
    }

    public void addStrip(int stripNumber, short X, short Y, short stripLength) {
        this.X[stripNumber] = X;
        this.Y[stripNumber] = Y;
        this.length[stripNumber] = stripLength;
    }

    public short getBlockNumber() {
        return blockNumber;
    }

    /**
     * The strip count comes from X alone, so the three arrays are expected to have equal length.
     */
    public int countStrips() {
        return X.length;
    }

    public final short getX(int i) {
        return X[i];
    }

    public final short getY(int i) {
        return Y[i];
    }

    public final short getLength(int i) {
        return length[i];
    }
}
