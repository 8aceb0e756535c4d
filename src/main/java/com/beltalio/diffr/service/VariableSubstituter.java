package com.beltalio.diffr.service;

/**
 * <p>This interface provides variable substitution through its methods.
 * The variables to be substituted are contained in Strings and optionally delimited
 * by "&#36;{...}". For example "&#36;{VariableSubstituter}". Note that there is no such variable.</p>
 * <p>The two methods mentioned above do the following:</p>
 * <ul>
 * <li>Method <code>substituteVariables</code> substitutes variables contained within a string and
 * returns a string with the variables replaced by values. It also <em>keeps</em> those variables not
 * found in it.</li>
 * <li>Method <code>typeSafeSubstituteVariables</code> substitutes variables contained within a string and
 * returns a string with the variables replaced by values. It also <em>removes</em> those variables that
 * are not found in it.</li>
 * </ul>
 * 
 * <p>Implementations of this interface are expected to store a Map of name-value pairs (i.e. Map&lt;String, String&gt;)
 * internally and to make use of corresponding value of a variable name when its substitution
 * is done</p>
 *
 */
public interface VariableSubstituter {
	
	/**
	 * Replaces each known variable with its value and leaves unknown variables in the text
	 * unchanged.
	 */
	public String substituteVariables(String inString);

	/**
	 * Replaces known variables and removes unknown ones, so no variable markers remain in the
	 * result.
	 */
	public String typeSafeSubstituteVariables(String inString);
}
