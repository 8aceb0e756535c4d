/*
 * Supplies rows of a CSV file as arrays of name/value variables, using the header row as the
 * names. init opens the file named by a "fileName" parameter, reads the header and reads ahead the
 * first data row. nextVariableSet then hands back the row read ahead and reads the next one,
 * closing the file at the end. Callers call init, then loop on hasMoreVariableSets and
 * nextVariableSet; doSanityCheck reports a missing header. Fields are split on every comma, with
 * no quoting.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.business.Variable;
import com.beltalio.diffr.service.InputSetProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of a InputSetProvider that reads the input from a CSV file.
 * The top line in the CSV file should represent the names of the variables.
 * The following lines should have sets of data to be used as input.  Each
 * set is converted to an array of Variable.
 */
public class CsvFileInputSetProvider implements InputSetProvider {

	private static final Logger LOGGER = Logger.getLogger(CsvFileInputSetProvider.class);

	/**
	 * Open only while unread rows may remain; it is closed and set to null once end of file is
	 * reached.
	 */
	BufferedReader reader;
	String[] names = null;
	/**
	 * The row that was read ahead. It is null when nothing is left to return.
	 */
	String[] values = null;
	boolean eof = false;

	public boolean hasMoreVariableSets() {
		return values != null;
	}

	public Variable[] nextVariableSet() {
		Variable[] variables = null;
		if (values != null) {
			final List<Variable> variableList = new ArrayList<Variable>();
			// Names and values are paired by position up to the shorter array. For example, names
			// [a,b,c] with values [1,2] gives a=1 and b=2, and c is dropped.
			for(int i = 0; i < names.length && i < values.length; i++) {
				final Variable variable = new Variable();
				variable.setName(names[i]);
				variable.setValue(values[i]);
				variableList.add(variable);
			}
			variables = variableList.toArray(new Variable[0]);
		} else {
			// Calling after the rows are exhausted returns an empty array rather than null.
			variables = new Variable[0];
		}
		try{
			// Once eof is set, reader has been nulled, so this flag keeps readLine from being
			// called on it.
			final String valuesCsv = (eof)? null : reader.readLine();
			if (valuesCsv != null) {
				// String.split drops trailing empty strings, so "1,2," yields only two values.
				values = valuesCsv.split(",");
			} else {
				eof = true;
				values = null;
				reader.close();
				reader = null;
			}
		} catch (IOException e) {
			LOGGER.error("Error reading CSV file", e);
		}

		return variables;
	}


	/**
	 * Each parameter named fileName (case-insensitive) resets the state and reopens, so the last
	 * one wins. A missing file leaves names null. A header-only file sets names but yields no
	 * rows.
	 */
	public void init(final InitParam[] params) {
		if (params != null) {
			for(int i = 0; i < params.length; i++) {
				if ("fileName".equalsIgnoreCase(params[i].getName())) {
					final String fileName = params[i].getValue();
					eof = false;
					names = null;
					values = null;
					reader = null;
					try{

						final File file = new File(fileName);
						if (file.exists()) {
							reader = new BufferedReader(new FileReader(file));
							final String namesCsv = reader.readLine();
							if (namesCsv != null) {
								names = namesCsv.split(",");
							} else {
								eof = true;
							}
							final String valuesCsv = (eof)? null : reader.readLine();
							if (valuesCsv != null) {
								values = valuesCsv.split(",");
							} else {
								eof = true;
							}

						}
						// Closes the file right away when it is empty or has only a header line.
						if (eof && reader != null) {
							reader.close();
							reader = null;
						}
					} catch (IOException e) {
						LOGGER.error("Error reading CSV file", e);
					}
				}
			}
		}
	}

	public List<ValidationMessage> doSanityCheck() {
		final List<ValidationMessage> list = new ArrayList<ValidationMessage>();
		// Only the header is checked, so a header-only file passes but produces no variable sets.
		if (names == null) {
			list.add(new ValidationMessage("CsvFileInputProvider", "ERROR", "INP-ERR", "Invalid or non-existent CSV file."));
		}
		return list;
	}
}
