package com.elnevia.att.blocksdata;

import com.elnevia.W3wConstants;
import com.elnevia.att.GlobalAttData;
import com.elnevia.att.attdata.AttDataFastLoad;
import com.elnevia.att.attdata.IAttData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
Container for all ATT block data
 */
public class BlocksDataFast {

    /**
        each block "strip" is a line of constant att. In FastBlock,
        each strip is held as a X[], Y[] and length[] in small unsigned int
     */

    private List<FastBlock> blocks;
    private long[] WYArray;
    private static final int SIZE_Y = W3wConstants.NUMBER_OF_Y;

    public BlocksDataFast() {
        this.blocks = new ArrayList<FastBlock>(W3wConstants.NUMBER_OF_BLOCKS);
        precalcWYArray();
    }


    private void precalcWYArray() {
        WYArray = new long[SIZE_Y];

        for (int y = 0; y < SIZE_Y; y++) {
            // Never below 1. Example: y = 2160 lies about 0.02° from the equator and gives 1546; y
            // = 0 gives about 0.56, floored to 0 and raised to 1.
            WYArray[y] = (long) Math.max(1, Math.floor(1546 * Math.cos((((y + 0.5) / 24d) - 90) / 180 * Math.PI)));
        }
    }




    /**
     * @param YBucketLengths, if not null, then needs to contain a sensible length calculation. Else no data is built and null is returned.
     */
    public IAttData computeCompressedDataForLanguage(short[] YBucketLengths) {
        // Uses the blocks in their stored order.
        return computeCompressedDataForLanguage(blocks, YBucketLengths);
    }

    public IAttData computeCompressedDataForLanguage(short[] blockOrder, short[] YBucketLengths) {
        List<FastBlock> orderedBlocks = sortFastBlocks(blocks, blockOrder);
        return computeCompressedDataForLanguage(orderedBlocks, YBucketLengths);
    }

    /**
     * Each strip's att is the running total of WY × length over all earlier strips, carried across
     * block boundaries, so block order changes every later value. Example: a strip at y = 2160 of
     * length 3 adds 1546 × 3 = 4638. With null YBucketLengths the totals are still walked but null
     * is returned.
     */
    private IAttData computeCompressedDataForLanguage(List<FastBlock> orderedBlocks, short[] YBucketLengths) {

        int totalStrips = 0;
        for (FastBlock b : orderedBlocks) {
            totalStrips += b.countStrips();
        }

        AttDataFastLoad data;
        if (YBucketLengths == null) {
            data = null;
        } else {
            data = new AttDataFastLoad(totalStrips, YBucketLengths);
        }

        long attDownscaled = 0L;

        for (FastBlock block : orderedBlocks) {
            int stripCount = block.countStrips();

            for (int stripIt = 0; stripIt < stripCount; stripIt++) {
                if (data != null) {
                    data.addStrip(block.getX(stripIt), block.getY(stripIt), attDownscaled);
                }

                long expectedDeltaDownscaled = WYArray[block.getY(stripIt)] * block.getLength(stripIt);
                attDownscaled += expectedDeltaDownscaled;
            }
        }
        return data;
    }


    /**
     * blockOrder[i] is the index of the block placed at position i; it needs at least
     * blocks.size() valid entries, and a duplicate repeats one block and drops another. The
     * returned list is fixed-size.
     */
    public static List<FastBlock> sortFastBlocks(List<FastBlock> blocks, short[] blockOrder) {
        int numBlocks = blocks.size();
        FastBlock[] newList = new FastBlock[blocks.size()];
        for (int i = 0; i < numBlocks; i++) {
            newList[i] = blocks.get(blockOrder[i]);
        }
        return Arrays.asList(newList);
    }



    public List<FastBlock> getBlocks() {
        return blocks;
    }

    public void setBlocks(List<FastBlock> blocks) {
        this.blocks = blocks;
    }


        /*
    each strip is packed into 64 bits as:
        attWidth downscaled by WY, shifted left by 27
        xcoord, shifted left by 13
        ycoord in the low 13 bits

    the global sort key is packed as:
        ycoord, shifted left by 42
        xcoord, shifted left by 28
        block index, shifted left by 18
        strip index within block in the low 18 bits
     */

    public GlobalAttData computeGlobal(List<FastBlock> blocks) {

        int totalStrips = 0;
        for (FastBlock b : blocks) {
            totalStrips += b.countStrips();
        }

        long[] blockAttWidth = new long[blocks.size()];
        long[][] blockStrips = new long[blocks.size()][];

        int stripCounter = 0;
        long[] allStripsSortedByYX = new long[totalStrips];


        for (int blockIt = 0; blockIt < blocks.size(); blockIt++) {
            FastBlock block = blocks.get(blockIt);

            // Here att restarts at 0 in each block, so blockAttWidth holds only that block's own
            // total.
            long attDownscaled = 0L;

            int stripCount = block.countStrips();
            blockStrips[blockIt] = new long[stripCount];


            for (int stripIt = 0; stripIt < stripCount; stripIt++) {
                long Xlong = block.getX(stripIt);
                // y takes the low 13 bits (up to 8191) and x the next 14 (up to 16383), so att
                // starts at bit 27.
                blockStrips[blockIt][stripIt] = (attDownscaled << 27) + (Xlong<<13) + block.getY(stripIt);

                long expectedDeltaDownscaled = WYArray[block.getY(stripIt)] * block.getLength(stripIt);
                attDownscaled += expectedDeltaDownscaled;


                long Ylong = block.getY(stripIt);
                // Sorting these keys orders strips by Y, then X, then block, then strip;
                // stripIt must stay below 2^18 and blockIt below 2^10 so the fields don't
                // overlap.
                allStripsSortedByYX[stripCounter] = (Ylong<<42) + (Xlong<<28) + (blockIt<<18) + (stripIt);
                stripCounter++;
            }

            blockAttWidth[blockIt] = attDownscaled;
        }

        Arrays.sort(allStripsSortedByYX);



        GlobalAttData global = new GlobalAttData();
        global.setBlockStrips(blockStrips);
        global.setBlockAttWidth(blockAttWidth);
        global.setAllStripsSortedByYX(allStripsSortedByYX);

        return global;
    }


}
