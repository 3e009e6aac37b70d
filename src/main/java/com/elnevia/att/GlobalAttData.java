package com.elnevia.att;

import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.attdata.IAttData;
import com.elnevia.util.BinarySearchUtil;
import com.elnevia.util.StripUtilBitshift;

public class GlobalAttData {
	public final static int MAX_X = 8639;
	public final static int MAX_Y = 4319;
	public final static long MAX_ATT_DOWNSCALED = 36716924159l;
	
	private short[][] blockOrder;
	private long[][] blockStrips;
	private long[] blockAttWidth;
	private long[] allStripsSortedByYX;
	
	
	public GlobalAttData() {
		this.blockOrder = new short[W3wLanguageEnum.values().length][];
	}
	
	/**
	 * Sets all the strips for all the blocks
	 * @param blockStrips
	 */
	public void setBlockStrips(long[][] blockStrips) {
		this.blockStrips = blockStrips;
	}
	
	/**
	 * Sets the block order for the given language
	 * @param lang
	 * @param blocks
	 */
	public void setBlockOrderForLanguage(W3wLanguageEnum lang, short[] blocks) {
		blockOrder[lang.ordinal()] = blocks;
	}
	
	/**
	 * Sets the downscaled attractiveness width of each block
	 * @param blockAttWidth
	 */
	public void setBlockAttWidth(long[] blockAttWidth) {
		this.blockAttWidth = blockAttWidth;
	}
	
	/**
	 * Sets compressed strips sorted by Y, then X
	 * @param allStripsSortedByYX
	 */
	public void setAllStripsSortedByYX(long[] allStripsSortedByYX) {
		this.allStripsSortedByYX = allStripsSortedByYX;
	}
	
	
	
	public long getAtt(W3wLanguageEnum lang, int X, int Y) {
		
		// First let's find the floor strip (in reality, the strip that stores X, Y)
		long Xlong = X;
		long Ylong = Y;
		// Layout: Y from bit 42, X in bits 28-41, block in 18-27, strip in 0-17. Block 700 is
		// above any real block, so the floor is the last strip at or before (X, Y).
		long needle = (Ylong << 42) + (Xlong << 28) + 183500800; 
		
		int floorIndex = BinarySearchUtil.getFloorIndex(allStripsSortedByYX, needle);
		
		// Now let's decompress the strip
		long floorEntry = allStripsSortedByYX[floorIndex];
		
		int entryY = (int) (floorEntry >> 42);
		int entryX = (int) ((floorEntry & 0x3fff0000000l) >> 28);
		
		int entryBlockNumber = (int) ((floorEntry & 268173312) >> 18);
		int stripNumber = (int) (floorEntry & 262143);
		
		long stripCompressed = blockStrips[entryBlockNumber][stripNumber];
		
		Strip strip = StripUtilBitshift.decompressStripSortedByAtt(stripCompressed);
		
		// Strip ATT is relative to its block; the block start is downscaled, hence the factor
		// 1546.
		long stripAtt = strip.getAtt() + calcAttractivenessAtStartOfBlock(lang, entryBlockNumber) * 1546;
		
		if(X == entryX) {
			return stripAtt;
		}
		
		// Here we add the delta between the strip start X and the query X
		long WY = getWY(Y);
		long deltaAttDownscaled = (X - entryX) * WY; 
		
		return stripAtt + (deltaAttDownscaled * 1546);
	}
	
	/**
	 * Sums widths of blocks before blockNumber in this language's order, or all of them if it is
	 * absent.
	 */
	private long calcAttractivenessAtStartOfBlock(W3wLanguageEnum lang, int blockNumber) {
		long attAtStartOfBlockDownscaled = 0;
		
		short[] blockOrderForLang = blockOrder[lang.ordinal()];
		
		for(int blockNumberIt : blockOrderForLang) {
			if(blockNumber == blockNumberIt) {
				break;
			}
			attAtStartOfBlockDownscaled += blockAttWidth[blockNumberIt];
		}
		
		return attAtStartOfBlockDownscaled;
	}
	
	private long getWY(int Y) {
		// Cell width for row Y, centred at latitude (Y+0.5)/24 - 90 degrees: Y=0 gives 0.56,
		// raised to 1; Y=2160 gives 1545.
		return (long) Math.max(1, Math.floor(1546 * Math.cos(((Y + 0.5) / 24.0 - 90) / 180.0 * Math.PI)));
	}
	
	public XYPair getXYPair(W3wLanguageEnum lang, long att) {
		
		// First let's select our block
		short[] langBlockOrder = blockOrder[lang.ordinal()];
		
		long remainingAtt = att;
		
		int blockNumber = 0;
		
		for(int blockIt = 0; blockIt < langBlockOrder.length; blockIt ++) {
			blockNumber = langBlockOrder[blockIt];
			
			long attWidth = blockAttWidth[blockNumber] * 1546l;
			
			// Stops at the first block wider than what remains; remainingAtt is then the offset
			// inside it.
			if(attWidth > remainingAtt) {
				break;
			}
			
			remainingAtt -= attWidth;
		}
		
		long blockStartAtt = att - remainingAtt;
		
		// Now we downscale by 1546
		long attDownscaled = remainingAtt / 1546l;
		
		// Largest key for this downscaled ATT (X 8639, Y 4319), so the floor is the last strip
		// starting at or below it.
		long stripCompressed = ((attDownscaled << 27) + (MAX_X << 13)) + MAX_Y;
		
		// Let's select the strip...
		int floorIndex = BinarySearchUtil.getFloorIndex(blockStrips[blockNumber], stripCompressed);
		
		long floorEntry = blockStrips[blockNumber][floorIndex];
		
		Strip strip = StripUtilBitshift.decompressStripSortedByAtt(floorEntry);
		
		// If our ATT matches exactly (what are the odds?), lets return our strip XY
		if(remainingAtt == strip.getAtt()) {
			return new XYPair(strip.getX(), strip.getY(), blockStartAtt + strip.getAtt());
		}
		
		// Now we calculate the w_x_y (1D box coordinates)
		long attDelta = remainingAtt - strip.getAtt();
		
		long WY = getWY(strip.getY());
		
		long cellSize = WY * 1546;
		
		int xDelta = (int) (attDelta / cellSize);

		long startingAtt = strip.getAtt() + (xDelta * cellSize);
		
		// Returns the ATT at the start of the containing cell, not the query value.
		return new XYPair(strip.getX() + xDelta, strip.getY(), blockStartAtt + startingAtt);
	}
	
	public IAttData getIAttData(W3wLanguageEnum lang) {
		return new IAttData() {
			
			@Override
			public long getAtt(int X, int Y) {
				return GlobalAttData.this.getAtt(lang, X, Y);
			}
			
			@Override
			public XYPair getXYPair(long att) {
				return GlobalAttData.this.getXYPair(lang, att);
			}
			
		};
	}
}
