/*
 * Saves and restores an AttData's two arrays as raw big-endian longs, the att-ordered array first
 * and then the YX-ordered one, with no header. read always allocates NUMBER_OF_STRIPS entries per
 * array, so the file must hold exactly that many per array, in that order. A shorter file makes
 * readLong throw EOFException.
 */
package com.elnevia.att.attdata;

import com.elnevia.W3wConstants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class AttDataFileUtil {
	public static final void writeAttData(AttData data, String filename) throws IOException {
		DataOutputStream os = new DataOutputStream(new FileOutputStream(filename));
		
		for(int i = 0; i < data.stripsSortedByAtt.length; i ++) {
			os.writeLong(data.stripsSortedByAtt[i]);
		}
		
		for(int i = 0; i < data.stripsSortedByYX.length; i ++) {
			os.writeLong(data.stripsSortedByYX[i]);
		}
		
		os.close();
	}
	
	public static final AttData read(String filename) throws IOException {
		try (DataInputStream in = new DataInputStream(new FileInputStream(filename))) {
			
			AttData data = new AttData(W3wConstants.NUMBER_OF_STRIPS);
			
			for(int i = 0; i < data.stripsSortedByAtt.length; i ++) {
				data.stripsSortedByAtt[i] = in.readLong();
			}
			
			// The YX array is used exactly as read, so the file should be written after complete
			// has sorted it.
			for(int i = 0; i <  data.stripsSortedByYX.length; i ++) {
				data.stripsSortedByYX[i] = in.readLong();
			}
			
			return data;
		}
	}
}
