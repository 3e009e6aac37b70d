/*
 * Holds an immutable start cell (X, Y) and its att for a run of cells; XYPair reuses the same
 * three values for a single cell.
 */
package com.elnevia.att;

/**
 * A run of cells in one row: the X and Y of its first cell and the att at its start.
 */
public class Strip {
	private final int X;
	private final int Y;
	private final long att;
	
	public Strip(int X, int Y, long att) {
		this.X = X;
		this.Y = Y;
		this.att = att;
	}
	
	public int getX() {
		return X;
	}
	
	public int getY() {
		return Y;
	}
	
	public long getAtt() {
		return att;
	}
}
