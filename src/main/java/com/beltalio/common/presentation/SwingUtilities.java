package com.beltalio.common.presentation;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Dialogs shared by the screens.
 */
public class SwingUtilities {

	public static void showErrorMessage(Component parent, String title, String message) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Returns 0 for yes.
	 */
	public static int showYesNo(Component parent, String title, String message) {
		// Returns JOptionPane.YES_OPTION (0), NO_OPTION (1), or CLOSED_OPTION (-1) when the dialog
		// is closed without a choice.
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Shows the panel in a modal dialog and returns when the dialog is closed. The panel is the
	 * dialog's content, so it can close the dialog through its root pane's parent.
	 */
	public static void showModal(String title, JPanel panel, Component parent) {
		// The dialog is modal, so setVisible blocks until it is disposed. With a null parent,
		// getFrameForComponent falls back to the shared frame.
		JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(parent), title, true);
		// Closing the window disposes the dialog, which returns control to the caller.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.setContentPane(panel);
		// Pack before centring, so the location uses the final size.
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
