/*
 * Packs X, Y row-major into one cell number, rows 8640 wide, and unpacks it.
 */
package com.elnevia.att;

public class CellNumberUtil {
	
	public static int getCellNumber(int X, int Y) {
		return Y * 8640 + X;
	}
	
	public static int getX(int cellNumber) {
		return cellNumber % 8640;
	}
	
	public static int getY(int cellNumber) {
		return cellNumber / 8640;
	}
	
}
