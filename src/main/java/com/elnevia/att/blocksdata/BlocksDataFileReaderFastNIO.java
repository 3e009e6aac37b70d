package com.elnevia.att.blocksdata;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.List;

public class BlocksDataFileReaderFastNIO {

    public static final String COPYRIGHT = "Copyright elnevia Ltd";

    /**
     * Reads only the strip count and block number; the block's X, Y and length arrays are
     * zero-filled and sized by that count.
     */
    public static FastBlock readFastBlock(ReadableByteChannel channel, ByteBuffer buf) throws IOException {
        int numberOfStrips = buf.getInt();
        short blockNumber = buf.getShort();

        FastBlock block = new FastBlock(blockNumber, numberOfStrips);

        return block;
    }

    public static BlocksDataFast readMasterData(String filename) throws IOException {
        return readMasterData(new FileInputStream(filename));
    }

    public static BlocksDataFast readMasterData(InputStream inputStream) throws IOException {
        ReadableByteChannel channel = Channels.newChannel(inputStream);

        // At most 10,000,000 bytes of input are read.
        ByteBuffer buf = ByteBuffer.allocate(10000000);
        channel.read(buf);

        buf.flip();
        buf.reset();

        // The block count is taken from the buffer start, with no UTF string before it as the
        // stream reader expects.
        short numberOfBlocks = buf.getShort();

        BlocksDataFast masterData = new BlocksDataFast();

        List<FastBlock> blocks = new ArrayList<FastBlock>(numberOfBlocks);
        for (int b = 0; b < numberOfBlocks; b++) {
            blocks.add(readFastBlock(channel, buf));
        }

        masterData.setBlocks(blocks);
        return masterData;
    }
}
