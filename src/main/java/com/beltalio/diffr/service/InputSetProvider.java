package com.beltalio.diffr.service;

import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;

import java.util.List;

/**
 * <p>This interface is for fetching multiple variable sets from an
 * input source. It is used in the DiffManager component.</p>
 *
 */
public interface InputSetProvider {

	/**
	 * <p>Method that verifies the availability of more variable sets.</p>
	 * 
	 * @return <code>true</code> if variable sets are available, otherwise <code>false</code>
	 */
	public boolean hasMoreVariableSets();
	
	/**
	 * <p>Method that retrieves the next variable set from the input source</p>
	 * 
	 * @return an array of {@link Variable} objects if a variable set could be read, otherwise <code>null</code>
	 */
	public Variable[] nextVariableSet();
	
	/**
	 * <p>Method that initializes the instance with parameter values required here</p>
	 * 
	 * @param initParams - an array of {@link InitParam} that contains the initialization data
	 */
	public void init(InitParam[] initParams);
	
	/**
	 * <p>Method that executes sanity checks on the input provider and returns a list of 
	 * {@link ValidationMessage} objects</p>
	 * 
	 * @return a {@link List} of {@link ValidationMessage} containing warnings or error messages
	 */
	public List<ValidationMessage> doSanityCheck();
}
