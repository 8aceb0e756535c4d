/*
 * Builds a Swing form with one labelled input per variable and later copies the entered values
 * back into the same Variable objects. The constructor keys the variables by name. initComponents
 * then picks a control for each name: a combo box when the variable has options, otherwise a
 * password field, file or folder chooser, or plain text field chosen by its data type. It records
 * that control in fieldMap under the same name. getVariables and validateInputs read the controls
 * back through those names, so both maps must hold the same keys.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.Mov;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Holds input necessary for providing run time parameters
 * 
 */
public class VariableInputPanel extends JPanel {

	/**
	 * Keyed by variable name in input order; a later variable with a duplicate name replaces the
	 * earlier one but keeps the first one's position.
	 */
	private Map<String, Variable> variableMap = new LinkedHashMap<String, Variable>();
	/**
	 * Holds the input control for each variable name and is filled only by initComponents.
	 */
	private Map<String, JComponent> fieldMap = new LinkedHashMap<String, JComponent>();
	private int height;
	private int width;
	private boolean enabledControls;

	public VariableInputPanel(Variable[] variables, boolean enabledControls,int width,int height) {
		if (variables != null) {
			for (Variable variable : variables) {
				variableMap.put(variable.getName(), variable);				
			}
		}
		this.width=width;
		this.height=height;
		this.enabledControls=enabledControls;
		initComponents();
		setSize(300, 400);
	}

	private void initComponents() {
		
		JPanel gridPanel=new JPanel();
		JPanel fillerPanel=null;
		// One row per distinct name and two columns, label then control; three variables give a 3
		// by 2 grid.
		gridPanel.setLayout(new GridLayout(variableMap.keySet().size(), 2));		
		Iterator<Variable> iterator = variableMap.values().iterator();
		Variable variable;
		while (iterator.hasNext()) {
			variable = iterator.next();
			gridPanel.add(new JLabel(variable.getUiLabel() + ": "));

			if (variable.getMovs() != null && variable.getMovs().length > 0) {// combobox
				JComboBox comboBox = new JComboBox();
				Mov selectedItem = null;
				for (Mov mov : variable.getMovs()) {
					comboBox.addItem(mov);
					// If several options match the current value, the last one is selected.
					if (mov.getValue().equals(variable.getValue()))
						selectedItem = mov;
				}
				if (selectedItem != null)
					comboBox.setSelectedItem(selectedItem);
				else {
					Mov mov = new Mov();
					mov.setText(variable.getValue());
					mov.setValue(variable.getValue());
					comboBox.addItem(mov);
					comboBox.setSelectedItem(mov);
				}
				comboBox.setEnabled(enabledControls);
				fieldMap.put(variable.getName(), comboBox);
				gridPanel.add(comboBox);
			} else if ("password"
					.equals(variable.getDataType())) {// password
				JPasswordField textField = new JPasswordField();
				textField.setText(variable.getValue());
				textField.setEnabled(enabledControls);
				fieldMap.put(variable.getName(), textField);
				gridPanel.add(textField);
			} else if ("inputfile"
					.equals(variable.getDataType())
					|| "outputfile"
							.equals(variable.getDataType())) {// file
				FileChooserPanel fileChooserPanel = new FileChooserPanel(
						"FILES_ONLY");
				fileChooserPanel.setFileName(variable.getValue());
				fileChooserPanel.setEnabled(enabledControls);
				fieldMap.put(variable.getName(), fileChooserPanel);
				gridPanel.add(fileChooserPanel);

			} else if ("inputfolder".equals(variable
					.getDataType())
					|| "outputfolder".equals(variable
							.getDataType())) {// Folder
				FileChooserPanel fileChooserPanel = new FileChooserPanel(
						"FOLDERS_ONLY");
				fileChooserPanel.setFileName(variable.getValue());
				fileChooserPanel.setEnabled(enabledControls);
				fieldMap.put(variable.getName(), fileChooserPanel);
				gridPanel.add(fileChooserPanel);

			} else {// ordinary text field
				JTextField textField = new JTextField();
				textField.setText(variable.getValue());
				textField.setEnabled(enabledControls);
				fieldMap.put(variable.getName(), textField);
				gridPanel.add(textField);
			}

		}
		
		gridPanel.setSize(width, gridPanel.getHeight());
		Dimension gridDimension=gridPanel.getPreferredSize();
		// A filler panel is added only when the grid's preferred height is below the requested
		// height, for example 120 against 400.
		if(gridDimension.height<height)
		{
			fillerPanel=new JPanel();
			fillerPanel.setSize(100, height);			
		}
		
		
		setLayout(new FlowLayout());
		this.add(gridPanel);
		if(fillerPanel!=null)
			this.add(fillerPanel);
	}

	/**
	 * Validates the input and returns a list of messages
	 * 
	 * @return
	 */
	public List<ValidationMessage> validateInputs() {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		// Reading through getVariables first means validation sees the entered values, not the
		// initial ones.
		Variable[] variables = this.getVariables();
		for (Variable variable : variables) {
			messages.addAll(variable.validate());
		}
		return messages;
	}

	/**
	 * Return the entered values in the form of array of {@link Variable}
	 * 
	 * @return
	 */
	public Variable[] getVariables() {
		for (String name : variableMap.keySet()) {
			Variable variable = variableMap.get(name);
			if (fieldMap.get(name) instanceof JComboBox) {
				Object selectedItem = ((JComboBox) fieldMap.get(name))
						.getSelectedItem();
				// A non-Mov selection falls back to its string form.
				if (selectedItem instanceof Mov) {
					variable.setValue(((Mov) selectedItem).getValue());
				} else {
					variable.setValue(selectedItem.toString());
				}
			} else if (fieldMap.get(name) instanceof FileChooserPanel) {
				variable.setValue(((FileChooserPanel) fieldMap.get(name))
						.getFileName());
			} else {
				// Any other control is treated as a JTextField; JPasswordField extends it, so
				// password fields are read here too.
				variable.setValue(((JTextField) fieldMap.get(name)).getText());
			}
			
		}

		// Returns the same Variable objects updated in place, in the order they were first added.
		return variableMap.values().toArray(new Variable[0]);
	}
}
