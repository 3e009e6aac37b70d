/*
 * Keeps StripUtil's YX-sorted packing but builds the att-sorted layout with bit shifts, storing X
 * and Y directly instead of a cell number. As in StripUtil, att is divided by 1546 when packed and
 * multiplied back when unpacked, so it returns rounded down to a multiple of 1546.
 */
package com.elnevia.util;

import com.elnevia.att.CellNumberUtil;
import com.elnevia.att.Strip;

public class StripUtilBitshift 
{	
	public static final long cellMultiplier = 36716924160L;

	public static final long attMultiplier = 37324800L; 
	
	public static long compressStripSortedByYX (int X, int Y, long att)
	{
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
	
	// layout: att above bit 27, X in bits 13-26, Y in bits 0-12
	public static final long compressStripSortedByAttDownscaled (int X, int Y, long attDownscaled)
	{
		// The round trip holds only while Y stays below 8192 (13 bits) and X below 16384 (14
		// bits); larger values spill into the neighbouring field.
		long compressedStrip = attDownscaled<<27;
		compressedStrip += X<<13;
		compressedStrip += Y; 
		return compressedStrip;
	}
	
	public final static Strip decompressStripSortedByAtt (long compressedStrip)
	{
		// The shift drops the X and Y bits; the masks 0x7ffe000 and 0x1fff select bits 13-26 and
		// 0-12.
		long attDownscaled = compressedStrip>>27;
		long att = attDownscaled*1546;
		
		int X = (int) (compressedStrip&0x7ffe000)>>13; 
		int Y = (int) (compressedStrip&0x1fff); 
		
		return new Strip (X, Y, att);
	}
	
	public  static Strip decompressStripSortedByYX (long compressedStrip)
	{
		int cellNumber = (int) (compressedStrip/cellMultiplier);
		int X = CellNumberUtil.getX(cellNumber);
		int Y = CellNumberUtil.getY(cellNumber);
		
		long attCompressed = compressedStrip%cellMultiplier;
		long att = attCompressed * 1546;
		return new Strip (X, Y, att);
	}
}
