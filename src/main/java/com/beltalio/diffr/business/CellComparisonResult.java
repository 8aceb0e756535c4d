/*
 * Holds how one field of a row compared between the left and right data: one of the six type codes
 * below, the field's name and the value from each side. Nothing checks that the stored type is one
 * of these codes, and a new object starts with type 0, which matches none of them.
 */
package com.beltalio.diffr.business;

/**
 * The comparison of one field of a row.
 */
public class CellComparisonResult {
	public static final int MATCHED = 1;
	public static final int DIFFERENT = 2;
	public static final int ONLY_IN_LEFT = 3;
	public static final int ONLY_IN_RIGHT = 4;
	public static final int FIELD_ONLY_IN_LEFT = 5;
	public static final int FIELD_ONLY_IN_RIGHT = 6;

	private int type;
	private String fieldName;
	private String leftValue;
	private String rightValue;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getLeftValue() {
		return leftValue;
	}
	public void setLeftValue(String leftValue) {
		this.leftValue = leftValue;
	}
	public String getRightValue() {
		return rightValue;
	}
	public void setRightValue(String rightValue) {
		this.rightValue = rightValue;
	}
}
