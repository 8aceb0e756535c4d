/*
 * Describes one thing to compare: a name, the keys and the ignored fields as plain text, and the
 * relational data of each side. substituteVariables returns a new item and leaves this one
 * unchanged. CompareConfig.substituteVariables calls it for each of its items and passes the whole
 * provider, because this item needs three substituters: one for its own texts and one for each
 * side.
 */
package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;
import com.beltalio.diffr.service.VariableSubstituterProvider;

public class ComparedItem {
	private String name;
	private String keys;
	private String ignoredFields;
	private RelationalData leftRelData;
	private RelationalData rightRelData;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getKeys() {
		return keys;
	}
	public void setKeys(String keys) {
		this.keys = keys;
	}
	public String getIgnoredFields() {
		return ignoredFields;
	}
	public void setIgnoredFields(String ignoredFields) {
		this.ignoredFields = ignoredFields;
	}
	public RelationalData getLeftRelData() {
		return leftRelData;
	}
	public void setLeftRelData(RelationalData leftRelData) {
		this.leftRelData = leftRelData;
	}
	public RelationalData getRightRelData() {
		return rightRelData;
	}
	public void setRightRelData(RelationalData rightRelData) {
		this.rightRelData = rightRelData;
	}
	/**
	 * Left data is substituted for the left dialect, right data for the right one.
	 */
	public ComparedItem substituteVariables(VariableSubstituterProvider vsProvider) {
		// The name, keys and ignored fields belong to neither database, so they use the
		// default-dialect substituter.
		VariableSubstituter vSubstituter = vsProvider.getDefaultDialectVariableSubstituter();
		ComparedItem ciOut = new ComparedItem();
		ciOut.setName(vSubstituter.substituteVariables(name));
		ciOut.setKeys(vSubstituter.substituteVariables(keys));
		ciOut.setIgnoredFields(vSubstituter.substituteVariables(ignoredFields));
		// A side with no relational data stays null in the copy; only a present side is
		// substituted.
		if (leftRelData != null) {
			ciOut.setLeftRelData(leftRelData.substituteVariables(vsProvider.getLeftDialectVariableSubstituter()));
		}
		if (rightRelData != null) {
			ciOut.setRightRelData(rightRelData.substituteVariables(vsProvider.getRightDialectVariableSubstituter()));
		}
		return ciOut;
	}
}
