package com.elnevia.att.attdata;

import com.elnevia.W3wConstants;
import com.elnevia.att.Strip;
import com.elnevia.att.XYPair;
import com.elnevia.util.BinarySearchUtil;
import com.elnevia.util.StripUtilBitshift;

import java.util.Arrays;

public class AttDataFastLoad implements IAttData {
	
	public final static int MAX_X = 8639;
	public final static int MAX_Y = 4319;
	public final static long MAX_ATT_DOWNSCALED = 36716924159l;
	
	int numberOfStrips;
	private long[] stripsSortedByAtt;
	private long[] stripsSortedByY;
	
	private short[] YBucketLength;
	private int[] YBucketNextIndexToInsertInto;
	
	/**
	 * Creates an AttData object for fast loading. Strips are placed into
	 * per-Y buckets as they are added; a bucket is sorted when it is queried.
	 * 
	 * @param size
	 * @param YBucketLengthPassedIn
	 */
	public AttDataFastLoad(int size, short[] YBucketLengthPassedIn) {
		numberOfStrips = 0;
		stripsSortedByAtt = new long[size];
		stripsSortedByY = new long[size];
		
		YBucketLength = new short[W3wConstants.NUMBER_OF_Y];
		YBucketNextIndexToInsertInto = new int[W3wConstants.NUMBER_OF_Y];
		
		// Prefix sums give each row's start index: lengths 3, 5 give starts 0, 3, 8. Once all
		// strips are added, each entry holds its row's end.
		int prev = 0;
		for(int i = 1; i < W3wConstants.NUMBER_OF_Y; i ++) {
			YBucketNextIndexToInsertInto[i] = YBucketNextIndexToInsertInto[prev] + YBucketLengthPassedIn[prev];
			prev = i;
		}
		
	}
	
	public short[] getYBucketLengths() {
		return YBucketLength;
	}
	
	public final void addStrip(int X, int Y, long attDownscaled) {
		// first insert the compressed strip sorted by ATT
		long Xlong = X;
		// Layout: ATT from bit 27, X in bits 13-26 (up to 8639), Y in bits 0-12 (up to 4319).
		// Stored in call order, so strips must arrive in ascending ATT order.
		long compressedStrip = (attDownscaled << 27) + (Xlong << 13) + Y;
		stripsSortedByAtt[numberOfStrips] = compressedStrip;
		numberOfStrips++;
		
		//  now strip sorted by Y
		long entry = (Xlong << 36) + attDownscaled;
		
		int indexToInsertTo = YBucketNextIndexToInsertInto[Y];
		
		stripsSortedByY[indexToInsertTo] = entry;
		YBucketNextIndexToInsertInto[Y]++;
		YBucketLength[Y]++;
	}
	
	
	public long getAtt(int X, int Y) {
		
		int bucketStart = 0;
		
		if(Y != 0) {
			// The previous row's end is this row's start; valid only once every row is filled to
			// its length.
			bucketStart = YBucketNextIndexToInsertInto[Y - 1];
		}
		
		long[] bucket = Arrays.copyOfRange(stripsSortedByY, bucketStart, YBucketNextIndexToInsertInto[Y]);
		// The bucket is copied and sorted on every call so that entries are in X order.
		Arrays.sort(bucket);
		
		long Xlong = X;
		
		long needle = (Xlong << 36) + MAX_ATT_DOWNSCALED; 
		
		int floorIndex = BinarySearchUtil.getFloorIndex(bucket, needle);
		
		long floorEntry = bucket[floorIndex];
		
		int entryX = (int) (floorEntry >> 36);
		long attDownscaled = floorEntry & 68719476735l;
		
		if(X == entryX) {
			return attDownscaled * 1546;
		}
		
		// Add the delta between the strip start X and the query X
		long WY = getWY(Y);
		long deltaAttDownscaled = (X - entryX) * WY; 
		
		return (attDownscaled + deltaAttDownscaled) * 1546;
	}
	
	
	private long getWY(int Y) {
		return (long) Math.max(1, Math.floor(1546 * Math.cos(((Y + 0.5) / 24.0 - 90) / 180.0 * Math.PI)));
	}
	
	
	public XYPair getXYPair(long att) {
		
		long attDownscaled = att / 1546l;
		
		long stripCompressed = ((attDownscaled << 27) + (MAX_X << 13)) + MAX_Y;
		
		// Let's select the strip...
		int floorIndex = BinarySearchUtil.getFloorIndex(stripsSortedByAtt, stripCompressed);
		
		long floorEntry = stripsSortedByAtt[floorIndex];
		
		Strip strip = StripUtilBitshift.decompressStripSortedByAtt(floorEntry);
		
		// If our ATT matches exactly (what are the odds?), lets return our strip XY
		if(att == strip.getAtt()) {
			return new XYPair(strip.getX(), strip.getY(), strip.getAtt());
		}
		
		// Now we calculate the w_x_y (1D box coordinates)
		long attDelta = att - strip.getAtt();
		
		long WY = getWY(strip.getY());
		
		long cellSize = WY * 1546;
		
		int xDelta = (int) (attDelta / cellSize);

		long startingAtt = strip.getAtt() + (xDelta * cellSize);
		
		return new XYPair(strip.getX() + xDelta, strip.getY(), startingAtt);
	}
	
	public void complete() {
		// nothing to do
	}
}
