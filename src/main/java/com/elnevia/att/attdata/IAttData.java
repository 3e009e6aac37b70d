/*
 * Two-way mapping between a grid cell X, Y and an attractiveness value.
 */
package com.elnevia.att.attdata;

import com.elnevia.att.XYPair;

public interface IAttData {
	public long getAtt(int x, int y);
	public XYPair getXYPair(long att);
}
