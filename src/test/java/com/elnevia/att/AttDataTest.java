/*
 * Checks the att data readers and writers against each other and against the SDK's English data.
 * The first test rebuilds att values from the master block file, writes them to a file, reads them
 * back, and compares lookups in both directions. The other tests check the CSV loader, check that
 * the stream and NIO block readers agree even on input that arrives in pieces, and check that the
 * fast-load data exposes the row bucket lengths stored in ybuckets.dat.
 */
package com.elnevia.att;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elnevia.TestData;
import com.elnevia.W3wConstants;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.att.attdata.AttData;
import com.elnevia.att.attdata.AttDataFastLoad;
import com.elnevia.att.attdata.AttDataFileUtil;
import com.elnevia.att.attdata.IAttData;
import com.elnevia.att.blocksdata.BlocksDataFast;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFast;
import com.elnevia.att.blocksdata.BlocksDataFileReaderFastNIO;
import com.elnevia.att.blocksdata.FastBlock;
import com.elnevia.att.uncompressed.AttDataCSVLoader;
import com.elnevia.att.uncompressed.AttDataUncompressed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttDataTest {
	static final String MASTER = TestData.FOLDER + "/att/master.w3w";
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void attDataWrittenAndReadBackAgreesWithTheSdk() throws IOException {
		// strips in master order, each starting at the att that all strips before it make
		AttData data = new AttData(W3wConstants.NUMBER_OF_STRIPS);
		// Running total of att: each strip adds its cell count times the width factor of its row.
		long attDownscaled = 0;
		for (FastBlock block : BlocksDataFileReaderFast.readMasterData(MASTER).getBlocks()) {
			for (int s = 0; s < block.countStrips(); s++) {
				data.addStrip(block.getX(s), block.getY(s), attDownscaled);
				int Y = block.getY(s);
				// The factor turns the row centre into a latitude in degrees, scales 1546 by its
				// cosine, floors the result and keeps at least 1. At Y 2160 the latitude is about
				// 0.02, so each cell adds 1546; at Y 0 it is about -89.98, and 0.56 floors to 0
				// and is raised to 1. The long cast makes the product long.
				attDownscaled += block.getLength(s) * (long) Math.max(1, Math.floor(1546 * Math.cos(((Y + 0.5) / 24 - 90) / 180 * Math.PI)));
			}
		}
		// Called once every strip has been added, before the data is written or looked up.
		data.complete();
		String file = folder.newFile().getPath();
		AttDataFileUtil.writeAttData(data, file);
		AttData read = AttDataFileUtil.read(file);
		
		IAttData english = TestData.sdk().getAttData(W3wLanguageEnum.ENGLISH);
		// Four sample cells, each checked for its att and for the cell found from an att just past
		// its start.
		for (int[] cell : new int[][]{{0, 0}, {8639, 4319}, {100, 3000}, {4321, 1234}}) {
			long att = english.getAtt(cell[0], cell[1]);
			assertEquals(att, read.getAtt(cell[0], cell[1]));
			// 1000 stays inside the cell, whose att width is at least 1546
			XYPair expected = english.getXYPair(att + 1000);
			XYPair pair = read.getXYPair(att + 1000);
			// A lookup of att + 1000 has to land back on the same cell and report the cell's start
			// att, not the number asked for.
			assertArrayEquals(new long[]{cell[0], cell[1], att}, new long[]{pair.getX(), pair.getY(), pair.getAtt()});
			// The data read from the file must also give the same triple as the SDK's own data.
			assertArrayEquals(new long[]{expected.getX(), expected.getY(), expected.getAtt()}, new long[]{pair.getX(), pair.getY(), pair.getAtt()});
		}
	}
	
	@Test
	public void csvAttDataGoesBothWays() throws IOException {
		File csv = folder.newFile("att.csv");
		// Each line is att, X, Y, as the assertions show: att 200 belongs to cell (6, 7).
		Files.write(csv.toPath(), Arrays.asList("100,5,7", "200,6,7", "300,7,7"));
		AttDataUncompressed data = AttDataCSVLoader.loadData(csv.getPath());
		assertEquals(200, data.getAtt(6, 7));
		// the cell with the largest att not above the one asked for
		XYPair between = data.getXYPair(250);
		assertArrayEquals(new long[]{6, 7, 200}, new long[]{between.getX(), between.getY(), between.getAtt()});
		// An att equal to a cell's start returns that cell itself.
		XYPair exact = data.getXYPair(300);
		assertArrayEquals(new long[]{7, 7, 300}, new long[]{exact.getX(), exact.getY(), exact.getAtt()});
	}
	
	/**
	 * Checks the read side's count against NUMBER_OF_BLOCKS, then compares each block's number and
	 * its X, Y and length arrays in order.
	 */
	static void assertSameBlocks(BlocksDataFast expected, BlocksDataFast read) {
		assertEquals(W3wConstants.NUMBER_OF_BLOCKS, read.getBlocks().size());
		for (int b = 0; b < expected.getBlocks().size(); b++) {
			FastBlock e = expected.getBlocks().get(b), r = read.getBlocks().get(b);
			assertEquals(e.getBlockNumber(), r.getBlockNumber());
			assertArrayEquals(e.X, r.X);
			assertArrayEquals(e.Y, r.Y);
			assertArrayEquals(e.length, r.length);
		}
	}
	
	@Test
	public void nioReaderReadsWhatTheStreamReaderReads() throws IOException {
		assertSameBlocks(BlocksDataFileReaderFast.readMasterData(MASTER), BlocksDataFileReaderFastNIO.readMasterData(MASTER));
	}
	
	@Test
	public void bothReadersReadAMasterStreamThatComesInPartsWhole() throws IOException {
		BlocksDataFast expected = BlocksDataFileReaderFast.readMasterData(MASTER);
		byte[] master = Files.readAllBytes(new File(MASTER).toPath());
		List<InputStream> parts = new ArrayList<>();
		// Cuts the file into 1001-byte parts so that reads cross part boundaries at uneven
		// offsets; the last part takes whatever remains.
		for (int start = 0; start < master.length; start += 1001) {
			parts.add(new ByteArrayInputStream(master, start, Math.min(1001, master.length - start)));
		}
		// SequenceInputStream joins the parts, so the reader sees one stream whose reads may stop
		// short at each boundary.
		assertSameBlocks(expected, BlocksDataFileReaderFast.readMasterData(new SequenceInputStream(Collections.enumeration(parts))));
		for (InputStream part : parts) {
			// A ByteArrayInputStream resets to the offset it was made with, so the same parts can
			// feed the second reader from their starts.
			part.reset();
		}
		assertSameBlocks(expected, BlocksDataFileReaderFastNIO.readMasterData(new SequenceInputStream(Collections.enumeration(parts))));
	}
	
	@Test
	public void fastLoadCountsEachRowsStrips() throws IOException {
		// The cast assumes English was loaded as AttDataFastLoad; otherwise a ClassCastException
		// fails the test.
		AttDataFastLoad english = (AttDataFastLoad) TestData.sdk().getAttData(W3wLanguageEnum.ENGLISH);
		assertArrayEquals(YBucketLengthLoader.readFromFile(TestData.FOLDER + "/att/ybuckets.dat"), english.getYBucketLengths());
	}
}
