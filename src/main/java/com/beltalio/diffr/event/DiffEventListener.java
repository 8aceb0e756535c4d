/*
 * Declares the callbacks a comparison run reports to: begin and end hooks for the whole process,
 * each sprint and each compared item; one hook per row outcome, carrying the row's key values and
 * its RowComparisonResult; two error hooks; setup through init; and a sanity check that returns
 * validation messages.
 */
package com.beltalio.diffr.event;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.ValidationMessage;

import java.util.List;
import java.util.Map;

public interface DiffEventListener {
	public void beginProcess(CompareConfig config);
	public void endProcess(CompareConfig config, boolean cancelled);
	public void beginSprint(CompareConfig config);
	public void endSprint(CompareConfig config, boolean cancelled);
	public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem);
	public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem);
	/**
	 * The four row hooks each receive the row's key column values by name, together with the
	 * result for that row.
	 */
	public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult);
	public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult);
	public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult);
	public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult);
	public void errorOccurred(ProcessingException processingException);
	public void fatalErrorOccured(ProcessingException processingException);
	public void init(InitParam[] params);
	
	/**
	 * Both implementations shown here return null, so callers cannot count on a list.
	 */
	public List<ValidationMessage> doSanityCheck();
}
