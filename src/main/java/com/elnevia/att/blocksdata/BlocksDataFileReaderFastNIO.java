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
     * Block layout as BlocksDataFileReaderFast reads it: int strip count, short block number, then
     * all X, all Y and all lengths as big-endian shorts, one array after another.
     */
    public static FastBlock readFastBlock(ReadableByteChannel channel, ByteBuffer buf) throws IOException {
        int numberOfStrips = buf.getInt();
        short blockNumber = buf.getShort();

        FastBlock block = new FastBlock(blockNumber, numberOfStrips);

        int start = buf.position();
        for (int s = 0; s < numberOfStrips; s++) {
            block.addStrip(s, buf.getShort(start + 2 * s), buf.getShort(start + 2 * (numberOfStrips + s)),
                    buf.getShort(start + 2 * (2 * numberOfStrips + s)));
        }
        buf.position(start + 6 * numberOfStrips);

        return block;
    }

    public static BlocksDataFast readMasterData(String filename) throws IOException {
        try (FileInputStream in = new FileInputStream(filename)) {
            return readMasterData(in);
        }
    }

    public static BlocksDataFast readMasterData(InputStream inputStream) throws IOException {
        ReadableByteChannel channel = Channels.newChannel(inputStream);

        // At most 10,000,000 bytes of input are read.
        ByteBuffer buf = ByteBuffer.allocate(10000000);
        // A stream may come in parts, so it is read until the buffer is full or the stream ends.
        while (buf.hasRemaining() && channel.read(buf) != -1) {
        }

        buf.flip();

        // Skips the UTF string (its length, then its bytes) that comes before the block count.
        int headerLength = buf.getShort() & 0xffff;
        buf.position(buf.position() + headerLength);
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
