/*
 * Holds strips in two compressed long arrays, one ordered by attractiveness and one by row then
 * column, and converts between a cell X, Y and an attractiveness value. addStrip appends to both
 * arrays in call order. complete then sorts only the YX array. The att array is searched as
 * appended, so strips must be added in ascending attractiveness.
 */
package com.elnevia.att.attdata;

import com.elnevia.att.Strip;
import com.elnevia.att.XYPair;
import com.elnevia.util.BinarySearchUtil;
import com.elnevia.util.StripUtil;

import java.util.Arrays;

public class AttData implements IAttData {
	public final static int MAX_CELL_NUMBER = 37324799;
	public final static long MAX_ATT_DOWNSCALED = 36716924159l;
	
	private int numberOfStrips;
	long[] stripsSortedByAtt;
	long[] stripsSortedByYX;
	
	public AttData(int size) {
		numberOfStrips = 0;
		stripsSortedByAtt = new long[size];
		stripsSortedByYX = new long[size];
	}
	
	/**
	 * Throws ArrayIndexOutOfBoundsException once more than size strips are added.
	 */
	public final void addStrip(int X, int Y, long attDownscaled) {
		
		// first insert the compressed strip sorted by ATT
		long compressedByAtt = StripUtil.compressStripSortedByAttDownscaled(X, Y, attDownscaled);
		stripsSortedByAtt[numberOfStrips] = compressedByAtt;
		
		// then insert the compressed strip sorted by YX
		long compressedByYX = StripUtil.compressStripSortedByYXDownscaled(X, Y, attDownscaled);
		stripsSortedByYX[numberOfStrips] = compressedByYX;
		
		
		
		numberOfStrips++;
	}
	
	public long getAtt(int X, int Y) {
		long needle = StripUtil.compressStripSortedByYXDownscaled(X, Y, MAX_ATT_DOWNSCALED);
		
		// The floor search returns the last entry not above the needle, taken as the strip holding
		// X in row Y.
		int floorIndex = BinarySearchUtil.getFloorIndex(stripsSortedByYX, needle);
		
		long floorEntry = stripsSortedByYX[floorIndex];
		
		Strip strip = StripUtil.decompressStripSortedByYX(floorEntry);
		
		if(strip.getX() == X && strip.getY() == Y) {
			return strip.getAtt();
		}
		
		long WY = getWY(Y);
		
		// Each X step adds WY*1546; from strip X=100 to query X=103 with WY=10, that adds
		// 3*10*1546 = 46380.
		long deltaAtt = (X - strip.getX()) * WY * 1546;
		
		return strip.getAtt() + deltaAtt;
	}
	
	private long getWY(int Y) {
		// Row weight is floor(1546*cos) of the row's centre angle, never below 1: Y=0 gives about
		// 0.56, so 1; Y=2159 gives 1545.
		return (long) Math.max(1, Math.floor(1546 * Math.cos(((Y + 0.5) / 24.0 - 90) / 180.0 * Math.PI)));
	}
	
	public XYPair getXYPair(long att) {
		
		long attDownscaled = att / 1546l;
		
		// Dividing by 1546 first and adding the largest cell number yields the highest key for
		// that downscaled value.
		long stripCompressed = (attDownscaled * StripUtil.attMultiplier) + MAX_CELL_NUMBER;
		
		// Let's select the strip...
		int floorIndex = BinarySearchUtil.getFloorIndex(stripsSortedByAtt, stripCompressed);
		
		long floorEntry = stripsSortedByAtt[floorIndex];
		
		Strip strip = StripUtil.decompressStripSortedByAtt(floorEntry);
		
		// If our ATT matches exactly (what are the odds?), lets return our strip XY
		if(att == strip.getAtt()) {
			return new XYPair(strip.getX(), strip.getY(), strip.getAtt());
		}
		
		// Now we calculate the w_x_y (1D box coordinates)
		long attDelta = att - strip.getAtt();
		
		long WY = getWY(strip.getY());
		
		long cellSize = WY * 1546;
		
		// Integer division picks the whole cell: attDelta 50000 with cellSize 15460 gives xDelta
		// 3.
		int xDelta = (int) (attDelta / cellSize);

		long startingAtt = strip.getAtt() + (xDelta * cellSize);
		
		return new XYPair(strip.getX() + xDelta, strip.getY(), startingAtt);
	}
	
	public void complete() {
		Arrays.sort(stripsSortedByYX);
	}
}
