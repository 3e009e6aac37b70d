/*
 * Packs a cell position and a downscaled att value into one long and unpacks it into a Strip, in
 * two layouts. In the YX layout the value is cell number times cellMultiplier plus att, so the
 * longs sort by cell and then by att. In the att layout it is att times attMultiplier plus cell
 * number, so they sort by att first. CellNumberUtil converts between X, Y and the cell number.
 */
package com.elnevia.util;

import com.elnevia.att.CellNumberUtil;
import com.elnevia.att.Strip;

public class StripUtil 
{	
	public static final long cellMultiplier = 36716924160L;

    public static final long attMultiplier = 37324800L;
	public static long compressStripSortedByYX (int X, int Y, long att)
	{
		// Integer division truncates, so att comes back as a multiple of 1546: 3100 becomes 2 and
		// decompresses to 3092.
		long attDownscaled = att/1546;
		return compressStripSortedByYXDownscaled(X, Y, attDownscaled);
	}
	
	public static long compressStripSortedByYXDownscaled (int X, int Y, long attDownscaled)
	{
		int cellNumber = CellNumberUtil.getCellNumber(X, Y);
		long compressedStrip = cellMultiplier*cellNumber;
		compressedStrip += attDownscaled; 
		return compressedStrip;
	}
	
	public static long compressStripSortedByAttDownscaled (int X, int Y, long attDownscaled)
	{
		int cellNumber = CellNumberUtil.getCellNumber(X, Y);
		long compressedStrip=0;
		compressedStrip += attMultiplier*attDownscaled;
		compressedStrip += cellNumber;
		return compressedStrip;
	}
	
	public static Strip decompressStripSortedByAtt (long compressedStrip)
	{
		long attDownscaled = compressedStrip/attMultiplier;
		long att = attDownscaled*1546; 
		
		int cellNumber = (int) (compressedStrip%attMultiplier);
		int X = CellNumberUtil.getX(cellNumber);
		int Y = CellNumberUtil.getY(cellNumber);
		
		return new Strip (X, Y, att);
	}
	
	public static Strip decompressStripSortedByYX (long compressedStrip)
	{
		int cellNumber = (int) (compressedStrip/cellMultiplier);
		int X = CellNumberUtil.getX(cellNumber);
		int Y = CellNumberUtil.getY(cellNumber);
		
		// The remainder gives back attDownscaled only if it was below cellMultiplier when packed.
		long attCompressed = compressedStrip%cellMultiplier;
		long att = attCompressed * 1546;
		return new Strip (X, Y, att);
	}
}
