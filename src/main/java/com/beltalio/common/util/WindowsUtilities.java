package com.beltalio.common.util;

import com.beltalio.common.exception.ProcessException;

import java.awt.Desktop;
import java.io.File;

public class WindowsUtilities {

	/**
	 * Opens the file with the desktop's default application for it.
	 */
	public static void openFileInDefaultApp(String fileName) throws ProcessException {
		try {
			Desktop.getDesktop().open(new File(fileName));
		} catch (Exception e) {
			// Any failure becomes OPEN-ERR with the cause kept, such as no desktop support or a
			// missing file.
			throw new ProcessException("OPEN-ERR", "Unable to open the file " + fileName + " - " + e.getMessage(), e);
		}
	}
}
