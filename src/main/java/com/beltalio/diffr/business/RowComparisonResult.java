package com.beltalio.diffr.business;

import java.util.ArrayList;
import java.util.List;

/**
 * The comparison of one row: its diff type (1 matched, 2 differing, 3 only in left, 4 only in
 * right) and the comparison of each of its fields.
 */
public class RowComparisonResult {
	/**
	 * Zero until set.
	 */
	private int diffType;
	/**
	 * Never null. The live list is returned, so changes made by callers show here.
	 */
	private List<CellComparisonResult> diffItems = new ArrayList<CellComparisonResult>();

	public int getDiffType() {
		return diffType;
	}
	public void setDiffType(int diffType) {
		this.diffType = diffType;
	}
	public void add(CellComparisonResult cellComparisonResult) {
		diffItems.add(cellComparisonResult);
	}
	public List<CellComparisonResult> getDiffItems() {
		return diffItems;
	}
}
