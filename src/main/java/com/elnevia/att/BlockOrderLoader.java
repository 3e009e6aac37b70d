/*
 * Loads a per-block short table from a file or stream. The filename overload opens the file,
 * closes it after use, and delegates to the stream reader. The stream reader fills a fixed-size
 * buffer and then views it as shorts.
 */
package com.elnevia.att;

import com.elnevia.W3wConstants;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class BlockOrderLoader {
	
	public static short[] readFromFile(String filename) throws IOException {
		try (FileInputStream in = new FileInputStream(filename)) {
			return readFromFile(in);
		}
	}
	
	/**
	 * Reads exactly NUMBER_OF_BLOCKS big-endian shorts (1254 bytes), one per block position,
	 * looping until the buffer is full; a shorter stream throws EOFException.
	 */
	public static short[] readFromFile(InputStream inputStream) throws IOException {
		
		ByteBuffer bb = ByteBuffer.allocateDirect(2 * W3wConstants.NUMBER_OF_BLOCKS);
		// The caller's stream is left open here; only the filename overload closes its own stream.
		ReadableByteChannel channel = Channels.newChannel(inputStream);
		// A single read may return fewer bytes than asked for, so reading repeats until the buffer
		// is full.
		while(bb.remaining() > 0) {
			if (channel.read(bb) == -1) {
				throw new EOFException();
			}
		}
		// After filling, the position sits at the end; rewinding lets the short view start at byte
		// zero, read big-endian by default.
		bb.rewind();
		
		ShortBuffer sb = bb.asShortBuffer();
		
		short[] arr = new short[W3wConstants.NUMBER_OF_BLOCKS];
		sb.get(arr);
		
		return arr;
	}
	
}
