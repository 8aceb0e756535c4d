package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.service.InputSetProvider;

import java.util.List;

/**
 * Provides a single variable set. Used when no input handler is defined. 
 *
 */
public class SingleVariableSetProvider implements InputSetProvider{
	
	/**
	 * True only between a non-null setVariables and the next nextVariableSet call, so the manager
	 * gets the set exactly once.
	 */
	boolean hasMore=false;
	
	private Variable[] variables;

	@Override
	public void init(InitParam[] params) {
		
		
	}

	@Override
	public boolean hasMoreVariableSets() {
		return hasMore && variables!=null;
	}

	/**
	 *Returns the variable array. Note that only the variable array 
	 *which has been set is returned. Currently a maximum of one 
	 *variable array is supported. <br/>
	 * 
	 * @return {@link Variable}[] The variables which has been previously set 
	 */
	@Override
	public Variable[] nextVariableSet() {
		// Clearing the flag makes the next hasMoreVariableSets return false, so the provider can
		// hand out the set only once unless setVariables is called again.
		hasMore=false;
		return variables;
	}

	@Override
	public List<ValidationMessage> doSanityCheck() {
		// No checks are made here, and null is returned instead of an empty list.
		return null;
	}
	
	public void setVariables(Variable[] variables){
		if(variables!=null)
			hasMore=true;
		this.variables=variables;
	}

}
