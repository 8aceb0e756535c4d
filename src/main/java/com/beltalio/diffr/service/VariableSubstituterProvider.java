/*
 * Hands out variable substituters bound to the left, right, default or void dialect of a
 * comparison.
 */
package com.beltalio.diffr.service;

public interface VariableSubstituterProvider
{

   public VariableSubstituter getLeftDialectVariableSubstituter();

   public VariableSubstituter getRightDialectVariableSubstituter();

   public VariableSubstituter getDefaultDialectVariableSubstituter();

   public VariableSubstituter getVoidDialectVariableSubstituter();

}
