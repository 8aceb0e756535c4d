/*
 * Holds a handler class name and its init parameters, and makes substituted copies:
 * substituteVariables builds a new handler, passes the class name through the substituter and has
 * each InitParam produce its own copy.
 */
package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

public class OutputHandler {
	private String className;
	private InitParam[] initParams;
	
	public String getClassName() {
		return className;
	}
	public void setClassName(String className) {
		this.className = className;
	}
	public InitParam[] getInitParams() {
		return initParams;
	}
	public void setInitParams(InitParam[] initParams) {
		this.initParams = initParams;
	}
	public OutputHandler substituteVariables(VariableSubstituter vSubstituter) {
		OutputHandler ohOut = new OutputHandler();
		ohOut.setClassName(vSubstituter.substituteVariables(getClassName()));
		// A null parameter array stays null in the copy.
		if (getInitParams() != null) {
			ohOut.initParams = new InitParam[getInitParams().length];
			for(int i=0; i<getInitParams().length; i++) {
				ohOut.initParams[i] = this.initParams[i].substituteVariables(vSubstituter);
			}
		}
		return ohOut;
	}
}
