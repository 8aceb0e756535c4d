/*
 * Builds a reusable row made of a path text field and a Browse button that fills the field from a
 * file dialog. The mode fixed at construction decides whether the dialog picks files or folders.
 * The path is read through FileNameProvider.getFileName, can be preset with setFileName, and
 * setEnabled toggles both child components together.
 */
package com.beltalio.diffr.presentation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class FileChooserPanel extends JPanel implements FileNameProvider {

	public static final String MODE_FILES_ONLY = "FILES_ONLY";
	public static final String MODE_FOLDERS_ONLY = "FOLDERS_ONLY";
	/**
	 * Always holds one of the two constants after construction.
	 */
	private String mode = null;

    /**
     * Creates new form FileChooserPanel
     */
    public FileChooserPanel(String mode) {
    	// Any value other than FOLDERS_ONLY (case-insensitive), null included, falls back to file
    	// mode. For example, "folders_only" selects folders, while "folders" selects files.
    	if (mode == null || !MODE_FOLDERS_ONLY.equalsIgnoreCase(mode)) {
    		this.mode = MODE_FILES_ONLY;
    	} else {
    		this.mode = MODE_FOLDERS_ONLY;
    	}
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        txtFileName = new JTextField();
        btnBrowse = new JButton();

        txtFileName.setText("");

        btnBrowse.setText("Browse");
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(txtFileName, GroupLayout.DEFAULT_SIZE, 175, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnBrowse, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
                .add(txtFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(btnBrowse))
        );
    }// </editor-fold>

    private void btnBrowseActionPerformed(final ActionEvent evt) {
    	final JFileChooser fileChooser = new JFileChooser();
    	if (txtFileName.getText() != null && txtFileName.getText().trim().length() > 0) {
	    	try{
	            final File currFile = new File(txtFileName.getText().trim());
	            // When the path names a file, JFileChooser opens its parent folder. Exceptions are
	            // swallowed so that a bad path keeps the default folder.
	            fileChooser.setCurrentDirectory(currFile);
	    	}
	        catch(final Exception ex){}
    	}
    	// Exact equals works here because the constructor stored the constant itself, not the
    	// caller's string.
    	if (MODE_FOLDERS_ONLY.equals(this.mode)) {
    		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    	}
    	final int returnVal = fileChooser.showOpenDialog(this);

    	// Cancelling leaves the current text in place.
    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		final File file = fileChooser.getSelectedFile();
    		txtFileName.setText(file.getAbsolutePath());
    	}
    }

	public String getFileName() {
		return txtFileName.getText();
	}

	public void setFileName(final String fileName) {
		txtFileName.setText(fileName);
	}

	/**
	 * Only the two child components are toggled, without calling super, so the panel's own enabled
	 * flag stays as it was.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		txtFileName.setEnabled(enabled);
		btnBrowse.setEnabled(enabled);
	}

    // Variables declaration - do not modify
    private JButton btnBrowse;
    private JTextField txtFileName;
    // End of variables declaration
}
