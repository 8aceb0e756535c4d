package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

/**
 * One side of a compared item: a table with an optional filter, or a given SQL.
 */
public class RelationalData {
	private String tableName;
	private String filter;
	private String sql;

	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getSql() {
		return sql;
	}
	public void setSql(String sql) {
		this.sql = sql;
	}
	/**
	 * True when neither a table name nor SQL is given.
	 */
	public boolean isEmpty() {
		// Whitespace-only counts as absent. A filter alone never makes the side non-empty.
		return (tableName == null || tableName.trim().length() == 0)
			&& (sql == null || sql.trim().length() == 0);
	}
	/**
	 * SQL and filter take values quoted for the dialect; the table name is substituted plain.
	 */
	public RelationalData substituteVariables(VariableSubstituter vSubstituter) {
		RelationalData rdOut = new RelationalData();
		// The table name is an identifier rather than a literal, so it takes values without
		// quotes.
		rdOut.setTableName(vSubstituter.substituteVariables(tableName));
		rdOut.setFilter(vSubstituter.typeSafeSubstituteVariables(filter));
		rdOut.setSql(vSubstituter.typeSafeSubstituteVariables(sql));
		return rdOut;
	}
}
