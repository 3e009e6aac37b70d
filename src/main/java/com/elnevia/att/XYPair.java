/*
 * Adds no state or behaviour of its own and keeps X, Y and att in Strip's fields.
 */
package com.elnevia.att;

/**
 * A cell's X and Y, and the att at the start of that cell: the same triple as a strip's start.
 */
public class XYPair extends Strip {
	public XYPair(int X, int Y, long att) {
		super(X, Y, att);
	}
}
