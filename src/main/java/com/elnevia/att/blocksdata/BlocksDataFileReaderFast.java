/*
 * Reads binary block data into a BlocksDataFast: a skipped UTF string, a short block count, then
 * that many blocks read in order by readFastBlock. Each block is an int strip count, a short block
 * number, then all X, all Y and all lengths as big-endian shorts. The filename overload only opens
 * the file, passes it to the stream overload and closes it once that returns.
 */
package com.elnevia.att.blocksdata;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BlocksDataFileReaderFast {

    public static final String COPYRIGHT = "Copyright elnevia Ltd";

    public static FastBlock readFastBlock(DataInputStream in) throws IOException  {
        int numberOfStrips = in.readInt();
        short blockNumber = in.readShort();

        short[] X = new short[numberOfStrips];
        short[] Y = new short[numberOfStrips];
        short[] length = new short[numberOfStrips];

        // One buffer of two bytes per strip is refilled for X, then Y, then length, since each of
        // the three arrays holds one short per strip.
        byte[] byteBuffer = new byte[numberOfStrips * 2];

        in.readFully(byteBuffer, 0, numberOfStrips * 2);
        ByteBuffer.wrap(byteBuffer).asShortBuffer().asReadOnlyBuffer().get(X);

        in.readFully(byteBuffer, 0, numberOfStrips * 2);
        ByteBuffer.wrap(byteBuffer).asShortBuffer().asReadOnlyBuffer().get(Y);

        in.readFully(byteBuffer, 0, numberOfStrips * 2);
        ByteBuffer.wrap(byteBuffer).asShortBuffer().asReadOnlyBuffer().get(length);

        return new FastBlock(blockNumber, X, Y, length);
    }


    public static BlocksDataFast readMasterData(String filename) throws IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            return readMasterData(in);
        }
    }


    public static BlocksDataFast readMasterData(InputStream inputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        DataInputStream in = new DataInputStream(bis);

        // The header string is read only to move past it, and its value is discarded.
        in.readUTF();
        short numberOfBlocks = in.readShort();

        BlocksDataFast masterData = new BlocksDataFast();

        List<FastBlock> blocks = new ArrayList<FastBlock>(numberOfBlocks);
        for (int b = 0; b < numberOfBlocks; b++) {
            blocks.add(readFastBlock(in));
        }

        masterData.setBlocks(blocks);
        return masterData;
    }
}
