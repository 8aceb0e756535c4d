/*
 * Holds a compare config: library jars, driver classes, engine options, variables, the two
 * connections, the handlers and the compared items. fillGlobalVariableValues and
 * fillSprintVariableValues write values into the declared Variable objects in place, so every
 * holder of those objects sees the change. substituteVariables makes a new config, takes one
 * default-dialect substituter from the provider for its own texts and hands each connection,
 * variable and handler that substituter. The compared items get the whole provider instead, so
 * they can pick a substituter per side.
 */
package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;
import com.beltalio.diffr.service.VariableSubstituterProvider;

/**
 * A compare config as read from its XML file. Arrays are empty, never null, when the file has
 * none.
 */
public class CompareConfig {
	private String name;
	private String description;
	/**
	 * substituteVariables and its helpers read the length of this and of the other arrays, so none
	 * of them may be set to null.
	 */
	private String[] libraryJars = new String[0];
	private String[] jdbcDriverClasses = new String[0];
	private DiffEngineConfig diffEngineConfig;
	private Variable[] globalVariables = new Variable[0];
	private Variable[] sprintVariables = new Variable[0];
	private ConnectionParam leftConnection;
	private ConnectionParam rightConnection;
	private OutputHandler inputHandler;
	private OutputHandler[] outputHandlers = new OutputHandler[0];
	private ComparedItem[] comparedItems = new ComparedItem[0];

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String[] getLibraryJars() {
		return libraryJars;
	}
	public void setLibraryJars(String[] libraryJars) {
		this.libraryJars = libraryJars;
	}
	public String[] getJdbcDriverClasses() {
		return jdbcDriverClasses;
	}
	public void setJdbcDriverClasses(String[] jdbcDriverClasses) {
		this.jdbcDriverClasses = jdbcDriverClasses;
	}
	public DiffEngineConfig getDiffEngineConfig() {
		return diffEngineConfig;
	}
	public void setDiffEngineConfig(DiffEngineConfig diffEngineConfig) {
		this.diffEngineConfig = diffEngineConfig;
	}
	public Variable[] getGlobalVariables() {
		return globalVariables;
	}
	public void setGlobalVariables(Variable[] globalVariables) {
		this.globalVariables = globalVariables;
	}
	public Variable[] getSprintVariables() {
		return sprintVariables;
	}
	public void setSprintVariables(Variable[] sprintVariables) {
		this.sprintVariables = sprintVariables;
	}
	public ConnectionParam getLeftConnection() {
		return leftConnection;
	}
	public void setLeftConnection(ConnectionParam leftConnection) {
		this.leftConnection = leftConnection;
	}
	public ConnectionParam getRightConnection() {
		return rightConnection;
	}
	public void setRightConnection(ConnectionParam rightConnection) {
		this.rightConnection = rightConnection;
	}
	public OutputHandler getInputHandler() {
		return inputHandler;
	}
	public void setInputHandler(OutputHandler inputHandler) {
		this.inputHandler = inputHandler;
	}
	public OutputHandler[] getOutputHandlers() {
		return outputHandlers;
	}
	public void setOutputHandlers(OutputHandler[] outputHandlers) {
		this.outputHandlers = outputHandlers;
	}
	public ComparedItem[] getComparedItems() {
		return comparedItems;
	}
	public void setComparedItems(ComparedItem[] comparedItems) {
		this.comparedItems = comparedItems;
	}

	/**
	 * Each global variable takes the value of the given variable of the same name; null changes
	 * nothing.
	 */
	public void fillGlobalVariableValues(Variable[] values) {
		fillValues(globalVariables, values);
	}

	public void fillSprintVariableValues(Variable[] values) {
		fillValues(sprintVariables, values);
	}

	/**
	 * Walks every declared variable against every given value, so the cost is declared times
	 * given. Names must match exactly and case-sensitively, and a declared variable with a null
	 * name is never filled. A declared variable with no match keeps its value. If a name appears
	 * twice among the values, the later one wins: declared {A, B} with values {B=5, B=7} leaves A
	 * as it was and sets B to 7.
	 */
	private static void fillValues(Variable[] declared, Variable[] values) {
		if (values == null) {
			return;
		}
		for (Variable variable : declared) {
			for (Variable value : values) {
				if (variable.getName() != null && variable.getName().equals(value.getName())) {
					variable.setValue(value.getValue());
				}
			}
		}
	}

	/**
	 * Returns a substituted copy of the whole config; this one is left unchanged.
	 */
	public CompareConfig substituteVariables(VariableSubstituterProvider vsProvider) {
		// One substituter serves the name, description, connections, jars, driver classes,
		// variables and handlers, which belong to neither side.
		VariableSubstituter vSubstituter = vsProvider.getDefaultDialectVariableSubstituter();
		CompareConfig ccOut = new CompareConfig();
		ccOut.setName(vSubstituter.substituteVariables(name));
		ccOut.setDescription(vSubstituter.substituteVariables(description));
		// DiffEngineConfig holds only booleans, so nothing in it needs substituting. The copy
		// shares this same object, and a change to it shows in both configs.
		ccOut.setDiffEngineConfig(diffEngineConfig);
		// A missing connection stays null in the copy instead of failing.
		if (leftConnection != null) {
			ccOut.setLeftConnection(leftConnection.substituteVariables(vSubstituter));
		}
		if (rightConnection != null) {
			ccOut.setRightConnection(rightConnection.substituteVariables(vSubstituter));
		}
		ccOut.setLibraryJars(substitute(libraryJars, vSubstituter));
		ccOut.setJdbcDriverClasses(substitute(jdbcDriverClasses, vSubstituter));
		ccOut.setGlobalVariables(substitute(globalVariables, vSubstituter));
		ccOut.setSprintVariables(substitute(sprintVariables, vSubstituter));
		if (inputHandler != null) {
			ccOut.setInputHandler(inputHandler.substituteVariables(vSubstituter));
		}
		// A new array of the same length, so the copy has its own slots. Each slot holds whatever
		// the handler's substituteVariables returns.
		ccOut.outputHandlers = new OutputHandler[outputHandlers.length];
		for (int i = 0; i < outputHandlers.length; i++) {
			ccOut.outputHandlers[i] = outputHandlers[i].substituteVariables(vSubstituter);
		}
		ccOut.comparedItems = new ComparedItem[comparedItems.length];
		for (int i = 0; i < comparedItems.length; i++) {
			// Each item receives the provider, not vSubstituter, so its left and right data can
			// use their own dialects.
			ccOut.comparedItems[i] = comparedItems[i].substituteVariables(vsProvider);
		}
		return ccOut;
	}

	/**
	 * Returns a new array of the same length with each text passed through the substituter. An
	 * empty array gives an empty array.
	 */
	private static String[] substitute(String[] values, VariableSubstituter vSubstituter) {
		String[] out = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			out[i] = vSubstituter.substituteVariables(values[i]);
		}
		return out;
	}

	/**
	 * Works like the String[] overload, except that each Variable substitutes its own fields
	 * through its substituteVariables.
	 */
	private static Variable[] substitute(Variable[] variables, VariableSubstituter vSubstituter) {
		Variable[] out = new Variable[variables.length];
		for (int i = 0; i < variables.length; i++) {
			out[i] = variables[i].substituteVariables(vSubstituter);
		}
		return out;
	}
}
