package com.beltalio.common.bean;

/**
 * Checks that a text is a valid value of a data type.
 */
public enum DataTypeValidator {
	/**
	 * Each constant supplies its own isValid rule for one data type.
	 */
	INT {
		public boolean isValid(String value) {
			try {
				// parseInt throws NumberFormatException for null and for values outside the int
				// range, so both count as invalid.
				Integer.parseInt(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	},
	STRING {
		public boolean isValid(String value) {
			return value != null;
		}
	};

	public abstract boolean isValid(String value);
}
