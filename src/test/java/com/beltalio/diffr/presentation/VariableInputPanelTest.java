/*
 * Checks that VariableInputPanel reports one ERROR for a string variable with no value and no
 * messages once the text field has a value, and that the typed value is copied back into the
 * variable.
 */
package com.beltalio.diffr.presentation;

import static org.junit.Assert.assertEquals;

import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;

import java.util.List;

import javax.swing.JTextField;

import org.junit.Test;

public class VariableInputPanelTest {

	/**
	 * Searches the Swing component tree depth first and returns the first JTextField found, or
	 * null. The test relies on that first field being the one for tableName.
	 */
	private static JTextField findField(java.awt.Container container) {
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof JTextField) {
				return (JTextField) c;
			}
			JTextField found = c instanceof java.awt.Container ? findField((java.awt.Container) c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void anEmptyRequiredFieldIsAnErrorUntilItIsFilled() {
		Variable table = new Variable();
		table.setName("tableName");
		table.setUiLabel("Table name");
		table.setDataType(Variable.TYPE_STRING);
		VariableInputPanel panel = new VariableInputPanel(new Variable[] {table}, true, 300, 200);

		List<ValidationMessage> messages = panel.validateInputs();
		assertEquals(1, messages.size());
		assertEquals("ERROR", messages.get(0).getType());
		// The message names the variable by its uiLabel, not by its name.
		assertEquals("Missing input value for 'Table name'", messages.get(0).getDescription());

		findField(panel).setText("CUSTOMER");
		assertEquals(0, panel.validateInputs().size());
		// After validateInputs, getVariables reflects the text typed into the field.
		assertEquals("CUSTOMER", panel.getVariables()[0].getValue());
	}
}
