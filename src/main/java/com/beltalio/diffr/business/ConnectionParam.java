/*
 * Holds what is needed to reach one database, plus the name of its dialect. CompareConfig keeps
 * one of these for the left side and one for the right. Its substituteVariables turns each into a
 * new object through the config's default-dialect substituter, so the original keeps its variable
 * references.
 */
package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

public class ConnectionParam {
	private String connectionString;
	private String userName;
	private String password;
	private String dialect;

	public String getConnectionString() {
		return connectionString;
	}
	public void setConnectionString(String connectionString) {
		this.connectionString = connectionString;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDialect() {
		return dialect;
	}
	public void setDialect(String dialect) {
		this.dialect = dialect;
	}
	/**
	 * Returns a new connection with connection string, user name and password substituted; the
	 * dialect is copied as is.
	 */
	public ConnectionParam substituteVariables(VariableSubstituter vSubstituter) {
		ConnectionParam cpOut = new ConnectionParam();
		// All three texts go through the same substituter, so a variable may appear in the
		// connection string, the user name or the password.
		cpOut.setConnectionString(vSubstituter.substituteVariables(connectionString));
		cpOut.setUserName(vSubstituter.substituteVariables(userName));
		cpOut.setPassword(vSubstituter.substituteVariables(password));
		cpOut.setDialect(dialect);
		return cpOut;
	}
}
