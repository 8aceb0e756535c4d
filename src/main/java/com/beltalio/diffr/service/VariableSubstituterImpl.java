/*
 * Replaces ${name} placeholders in text with the values of a fixed set of variables or, for names
 * prefixed "System.", with JVM system properties. The constructor indexes the variables by name,
 * and both public entry points share one scanner. They differ only in whether each value is
 * wrapped in the dialect's literal enclosure for its data type. Unknown names and unset properties
 * are written back unchanged, and a "${" with no later "}" leaves the rest of the text as it is.
 */
package com.beltalio.diffr.service;

import com.beltalio.diffr.business.Dialect;
import com.beltalio.diffr.business.Variable;

import java.util.HashMap;
import java.util.Map;

public class VariableSubstituterImpl implements VariableSubstituter
{

   /**
    * Keyed by variable name; when two variables share a name, the later one in the array wins.
    */
   private Map<String, Variable> variableMap = new HashMap<String, Variable>();
   /**
    * Used only in type-safe mode, so plain substitution works even with a null dialect.
    */
   private Dialect dialect = null;


   public VariableSubstituterImpl(Variable[] variables, Dialect dialect)
   {
      this.dialect = dialect;

      if (variables != null)
      {
         for (int i = 0; i < variables.length; i++)
         {
            this.variableMap.put(variables[i].getName(), variables[i]);
         }
      }
   }


   @Override
   public String substituteVariables(String dataIn)
   {

      return substituteVariables(dataIn, false);
   }


   @Override
   public String typeSafeSubstituteVariables(String dataIn)
   {

      return substituteVariables(dataIn, true);
   }


   private String substituteVariables(String dataIn, boolean typeSafe)
   {

      // Null, empty or whitespace-only input is returned as the same reference without scanning.
      if (dataIn == null || dataIn.trim().length() <= 0)
         return dataIn;

      StringBuffer sb = new StringBuffer();

      int begin = 0;
      // while there are further variables

      while (dataIn.indexOf("${", begin) >= 0)
      {
         int varBegin = dataIn.indexOf("${", begin);
         int varEnd = -1;

         // copy data from begin to tag

         sb.append(dataIn.substring(begin, varBegin));

         // find end tag } beginning from varBegin

         if (dataIn.indexOf("}", varBegin) > 0)
         {

            // Example: "x=${a}y" with a=1 gives varBegin 2, varEnd 5 and name "a", so "x=1" is
            // built, begin becomes 6, and the tail "y" is added after the loop.
            varEnd = dataIn.indexOf("}", varBegin);
         }

         // start-tag has no end-tag ==> done!

         if (varEnd == -1)
         {

            // copy rest

            sb.append(dataIn.substring(varBegin));

            // Setting begin to the length ends the loop and skips the tail copy after it.
            begin = dataIn.length();

         } else
         {

            // get variable name

            String variableName = dataIn.substring(varBegin + 2, varEnd);

            if (variableName.startsWith("System."))
            {

               String systemVariableName = variableName.substring("System.".length());

               if (System.getProperty(systemVariableName) != null)
               {

                  if (typeSafe)
                  {
                     // System properties carry no data type, so they are always enclosed as
                     // strings.
                     String enclosure = dialect.literalEnclosure("string");
                     sb.append(enclosure).append(System.getProperty(systemVariableName)).append(enclosure);
                  } else
                     sb.append(System.getProperty(systemVariableName));

               } else
                  sb.append("${" + variableName + "}");

            } else if (variableMap.containsKey(variableName))
            {

               if (typeSafe)
               {
                  String enclosure = dialect.literalEnclosure(variableMap.get(variableName).getDataType());
                  sb.append(enclosure).append(variableMap.get(variableName).getValue()).append(enclosure);
               } else
                  sb.append(variableMap.get(variableName).getValue());

            } else
            {

               sb.append("${" + variableName + "}");
            }

            // Scanning resumes after the "}", so a substituted value is never itself scanned for
            // placeholders.
            begin = varEnd + 1;
         }
      }

      if (begin < dataIn.length())
         sb.append(dataIn.substring(begin));

      return sb.toString();
   }

}
