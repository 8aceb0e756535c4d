/*
 * Checks that substituteVariables fills ${name} placeholders in a filter and in a connection
 * string from the global variables, after values given at run time have replaced the defaults. It
 * also checks that the result is a new config, leaving the source objects as they were.
 */
package com.beltalio.diffr.business;

import static org.junit.Assert.assertEquals;

import com.beltalio.diffr.service.VariableSubstituterProviderImpl;

import org.junit.Test;

public class CompareConfigTest {

	private static Variable variable(String name, String dataType, String value) {
		Variable v = new Variable();
		v.setName(name);
		v.setDataType(dataType);
		v.setValue(value);
		return v;
	}

	@Test
	public void substitutesQuotedForTheDialectAndLeavesTheOriginal() {
		CompareConfig config = new CompareConfig();
		config.setGlobalVariables(new Variable[] {variable("nm", Variable.TYPE_STRING, "x"),
				variable("num", Variable.TYPE_NUMBER, "5"), variable("db", Variable.TYPE_STRING, "left")});
		ConnectionParam cp = new ConnectionParam();
		cp.setConnectionString("jdbc:h2:mem:${db}");
		config.setLeftConnection(cp);
		RelationalData rd = new RelationalData();
		rd.setTableName("T");
		rd.setFilter("NAME = ${nm} AND AMOUNT > ${num} AND ${other}");
		ComparedItem item = new ComparedItem();
		item.setLeftRelData(rd);
		config.setComparedItems(new ComparedItem[] {item});

		// A null array is accepted and changes nothing. The second call replaces the value of "nm"
		// by name, while "unknown" matches no global variable and has no visible effect.
		config.fillGlobalVariableValues(null);
		config.fillGlobalVariableValues(new Variable[] {variable("nm", null, "b"), variable("unknown", null, "z")});
		CompareConfig out = config.substituteVariables(new VariableSubstituterProviderImpl(config.getGlobalVariables(),
				DialectFactory.getDialect("default"), DialectFactory.getDialect(null)));

		// Worked example: nm is a string, so "b" becomes 'b' under the default dialect; num is a
		// number, so 5 goes in bare; ${other} has no variable and stays as text.
		assertEquals("NAME = 'b' AND AMOUNT > 5 AND ${other}", out.getComparedItems()[0].getLeftRelData().getFilter());
		assertEquals("jdbc:h2:mem:left", out.getLeftConnection().getConnectionString());
		assertEquals("b", out.getGlobalVariables()[0].getValue());
		// No output handlers were set, yet the copy holds an empty array, not null.
		assertEquals(0, out.getOutputHandlers().length);
		// The original filter and connection string keep their placeholders, so substitution
		// worked on copies.
		assertEquals("NAME = ${nm} AND AMOUNT > ${num} AND ${other}", rd.getFilter());
		assertEquals("jdbc:h2:mem:${db}", cp.getConnectionString());
	}
}
