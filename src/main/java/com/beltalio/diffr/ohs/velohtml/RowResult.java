/*
 * Pairs a row's key values with its comparison result, so that one object can serve as the event
 * of a ROW_RESULT DiffEvent. It keeps both references exactly as given and offers only getters.
 */
package com.beltalio.diffr.ohs.velohtml;

import com.beltalio.diffr.business.RowComparisonResult;

import java.util.Map;

/**
 * A reported row: its key values and its comparison.
 */
public class RowResult
{
	private Map<String, Object> keyMap;
	private RowComparisonResult rowComparisonResult;

	public RowResult(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult)
	{
		this.keyMap = keyMap;
		this.rowComparisonResult = rowComparisonResult;
	}

	public Map<String, Object> getKeyMap()
	{
		return keyMap;
	}

	public RowComparisonResult getRowComparisonResult()
	{
		return rowComparisonResult;
	}
}
