/*
 * Builds a new substituter on every call from the shared variable array, using either the left or
 * right dialect given at construction or the dialect DialectFactory returns for "DEFAULT".
 */
package com.beltalio.diffr.service;

import com.beltalio.diffr.business.Dialect;
import com.beltalio.diffr.business.DialectFactory;
import com.beltalio.diffr.business.Variable;

public class VariableSubstituterProviderImpl implements VariableSubstituterProvider
{

   /**
    * Passed as is to every substituter; null means no variables, which the substituter accepts.
    */
   private Variable[] variables = null;
   private Dialect    leftDialect = null;
   private Dialect    rightDialect = null;


   public VariableSubstituterProviderImpl(Variable[] variables, Dialect leftDialect, Dialect rightDialect)
   {
      this.leftDialect = leftDialect;
      this.rightDialect = rightDialect;
      this.variables = variables;
   }


   @Override
   public VariableSubstituter getDefaultDialectVariableSubstituter()
   {
      return new VariableSubstituterImpl(variables, DialectFactory.getDialect("DEFAULT"));
   }


   @Override
   public VariableSubstituter getLeftDialectVariableSubstituter()
   {
      return new VariableSubstituterImpl(variables, leftDialect);
   }


   @Override
   public VariableSubstituter getRightDialectVariableSubstituter()
   {
      return new VariableSubstituterImpl(variables, rightDialect);
   }


   @Override
   public VariableSubstituter getVoidDialectVariableSubstituter()
   {
      // Built exactly like the default substituter, with the "DEFAULT" dialect.
      return new VariableSubstituterImpl(variables, DialectFactory.getDialect("DEFAULT"));
   }

}
