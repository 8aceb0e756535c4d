/*
 * Prints progress to standard output. beginProcess prints the global variables, beginSprint prints
 * the sprint variables and beginDiff prints the item's name. The start and end hooks print short
 * notices, and both error hooks print the exception's description. The row hooks and init do
 * nothing. The class keeps no state, so the order of calls does not affect what it prints.
 */
package com.beltalio.diffr.event;

import com.beltalio.diffr.business.CellComparisonResult;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;

import java.util.List;
import java.util.Map;

public class SysOutListener implements DiffEventListener {
	public void errorOccurred(ProcessingException processingException) {
		// Only the description is printed; the code and the stack trace are left out.
		System.out.println("Error Occurred::" + processingException.getDescription());
	}

	/**
	 * The row-level hooks print nothing, so only progress lines reach the console.
	 */
	public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		//skip
	}

	public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
		System.out.println("Comparing " + comparedItem.getName() +  "...");
	}

	public void init(InitParam[] params) {
		//skip
	}

	public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		//skip
	}

	public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
	}

	public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		//skip
	}

	public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
		//skip
	}

	
	public void beginProcess(CompareConfig config) {
		System.out.println("Beginning process...");
		// Each global variable is printed as its UI label, an equals sign and its value.
		for(Variable v: config.getGlobalVariables())
			System.out.println(v.getUiLabel()+ "=" + v.getValue());
	}

	
	public void endProcess(CompareConfig config, boolean cancelled) {
		System.out.println("Process over.");
	}
	
	private void printDiff(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult){
		System.out.println("RowComparisonResult:: DiffType - " + rowComparisonResult.getDiffType());
		
		for(String key: keyMap.keySet()){
			System.out.println(" key: " + key + "=" + keyMap.get(key) + " " );
		}
		
		for(CellComparisonResult cellComparisonResult: rowComparisonResult.getDiffItems()){
			System.out.println("  Name= " + cellComparisonResult.getFieldName() + " DiffType= " + cellComparisonResult.getType());
			System.out.println("  Left= " + cellComparisonResult.getLeftValue());
			System.out.println("  Right= " + cellComparisonResult.getRightValue());
		}
	}

	
	public void beginSprint(CompareConfig config) {
		System.out.println("Beginning sprint...");
		// Prints the sprint variables in the same label=value form as beginProcess.
		for(Variable v: config.getSprintVariables())
			System.out.println(v.getUiLabel() + "=" + v.getValue());
	}

	
	public void endSprint(CompareConfig config, boolean cancelled) {
		System.out.println("Sprint over");
	}

	public void fatalErrorOccured(ProcessingException processingException) {
		System.out.println("Fatal Error Occurred::" + processingException.getDescription());
	}
	
	/**
	 * Returns null, as HtmlOutListener does.
	 */
	public List<ValidationMessage> doSanityCheck(){
		return null;
	}
}
