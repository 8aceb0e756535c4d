/*
 * Describes one input variable: its name, data type, value, UI label and optional flag, plus Mov
 * entries. substituteVariables builds a copy with the label, the value and each Mov run through a
 * VariableSubstituter, while validate checks the variable and returns ERROR and WARNING messages.
 * The type constants and the types list feed those checks.
 */
package com.beltalio.diffr.business;

import com.beltalio.diffr.service.VariableSubstituter;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Variable {

    private String name;
    private String dataType;
    private String value;
    private String uiLabel;
    private String description;
    private boolean optional;
    private Mov[] movs;
    
    public static final String TYPE_STRING  = "string";

    public static final String TYPE_DATE  = "date";

    public static final String TYPE_NUMBER  = "number";

    public static final String TYPE_PASSWORD  = "password";

    public static final String TYPE_INPUT_FILE  = "inputfile";

    public static final String TYPE_OUTPUT_FILE  = "outputfile";

    public static final String TYPE_INPUT_FOLDER  = "inputfolder";

    public static final String TYPE_OUTPUT_FOLDER  = "outputfolder";

    public static final String TYPE_UNQUOTED_STRING  = "uqstring";
    
    /**
     * Lists every accepted data type; validate reports any dataType not in it, including null.
     */
    private static List<String> types = new ArrayList<String>();
    
    static {
    	types.add(TYPE_STRING);
    	types.add(TYPE_DATE);
    	types.add(TYPE_NUMBER);
    	types.add(TYPE_PASSWORD);
    	types.add(TYPE_INPUT_FILE);
    	types.add(TYPE_OUTPUT_FILE);
    	types.add(TYPE_INPUT_FOLDER);
    	types.add(TYPE_OUTPUT_FOLDER);
    	types.add(TYPE_UNQUOTED_STRING);
    }
    
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUiLabel() {
        return uiLabel;
    }
    public void setUiLabel(String uiLabel) {
        this.uiLabel = uiLabel;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
    
    public String getDataType() {
        return dataType;
    }
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    public Mov[] getMovs() {
        return movs;
    }
    public void setMovs(Mov[] movs) {
        this.movs = movs;
    }
	public boolean isOptional() {
		return optional;
	}
	public void setOptional(boolean optional) {
		this.optional = optional;
	}
    
	/**
	 * Name, data type and optional flag are copied as they are; only the label, the value and the
	 * Movs go through the substituter. A null Mov array stays null.
	 */
	public Variable substituteVariables(VariableSubstituter vSubstituter) {
		Variable vOut = new Variable();
		vOut.setName(name);
		vOut.setDataType(dataType);
		vOut.setUiLabel(vSubstituter.substituteVariables(uiLabel));
		vOut.setValue(vSubstituter.substituteVariables(value));
		vOut.setOptional(optional);
		if (movs != null) {
			vOut.movs = new Mov[movs.length];
			for(int i=0; i<movs.length; i++) {
				vOut.movs[i] = movs[i].substituteVariables(vSubstituter);
			}
		}
		return vOut;
	}

	public List<ValidationMessage> validate() {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		ValidationMessage m;
		
		// A null value is treated as empty, so every check below can call length without a null
		// test.
		String value = this.value != null ? this.value : "" ;
		
		// A missing name or label stops validation with a single message, since later messages
		// need the label; otherwise every check below runs and several errors may be reported
		// together.
		if (name == null || name.trim().length() == 0) {
			m = new ValidationMessage("", "ERROR" ,"INV-INPUT", "All variables MUST have a name");
			messages.add(m);
		} else if (uiLabel == null || uiLabel.trim().length() == 0) {
			m = new ValidationMessage("", "ERROR" ,"INV-INPUT", "All variables MUST have a UI Label");
			messages.add(m);
		} else {
			// Optional variables may be left empty; every type check below is also skipped for an
			// empty value.
			if (optional != true && value.length() == 0 ) {
				m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Missing input value for '"+ uiLabel +"'");
				messages.add(m);
			}
			if (!types.contains(dataType)) {
				m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Invalid data type specified for '"+ uiLabel +"'");
				messages.add(m);
			}
			if (Variable.TYPE_DATE.equals(dataType) && value.length() > 0) {
				try {
					// Strict parsing refuses values like "13/45/2020", and the whole value must be
					// the date.
					SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
					format.setLenient(false);
					ParsePosition position = new ParsePosition(0);
					// The parse must succeed and consume the whole string: for "02/30/2020" strict
					// mode gives null, and for "01/15/2020x" the position stops at 10, short of
					// the length 11, so both raise ParseException and reach the catch.
					if (format.parse(value, position) == null || position.getIndex() != value.length()) {
						throw new ParseException(value, position.getIndex());
					}
				} catch (Exception e) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Invalid date input for '"+ uiLabel +"'.  Please enter date in mm/dd/yyyy format");
					messages.add(m);
				}
			}
			if (Variable.TYPE_NUMBER.equals(dataType) && value.length() > 0){
				try {
					// Anything Double.parseDouble accepts passes, such as "1e3" or " 42 "; "12abc"
					// fails.
					Double.parseDouble(value);
				} catch (Exception e) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Invalid number input for '"+ uiLabel +"'");
					messages.add(m);
				}
			}
			if (Variable.TYPE_INPUT_FILE.equals(dataType) && value.length() > 0){
				File file = new File(value);
				// The path must name an existing regular file; a folder of that name is an error.
				if (!file.exists() || !file.isFile()) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Input file '"+ value +"' does not exist");
					messages.add(m);
				}
			}
			if (Variable.TYPE_OUTPUT_FILE.equals(dataType) && value.length() > 0){
				File file = new File(value);
				// An existing folder at the output path is an error, while an existing file only
				// adds a WARNING, since writing may replace it.
				if (file.exists() && file.isDirectory()) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "A folder already exists with the name '"+ value +"'");
					messages.add(m);
				}
				if (file.exists() && file.isFile()) {
					ValidationMessage mWarn = new ValidationMessage(uiLabel, "WARNING" ,"INP-WARN", "Output file '"+ value +"' already exists.  It may be overwritten");
					messages.add(mWarn);
				}
			}
			if (Variable.TYPE_INPUT_FOLDER.equals(dataType) && value.length() > 0){
				File file = new File(value);
				if (!file.exists() || !file.isDirectory()) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Input folder '"+ value +"' does not exist");
					messages.add(m);
				}
			}
			if (Variable.TYPE_OUTPUT_FOLDER.equals(dataType) && value.length() > 0){
				File file = new File(value);
				// Unlike an output file, an output folder must already exist; it is not created
				// here.
				if (!file.exists() || !file.isDirectory()) {
					m = new ValidationMessage(uiLabel, "ERROR" ,"INV-INPUT", "Output folder '"+ value +"' does not exist");
					messages.add(m);
				}
			}
		}
		
		// An empty list means the variable passed all checks.
		return messages;
	}
}
