/*
 * Builds the first page of the comparison wizard, where the user picks the comparison setup:
 * either a custom XML file from disk or one of the configurations packaged on the classpath. The
 * combo box always starts with a "Custom file" entry, followed by whatever
 * getPackagedCompareConfigTypes could parse from the names listed in resources/configs.txt.
 * Changing the selection swaps the prompt text and toggles the file field, Browse and View. Next
 * runs validateInput and then asks the navigator to advance. Later, the page that holds this panel
 * as an InputStreamProvider reads the chosen configuration through getInputStream.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.common.exception.ProcessException;
import com.beltalio.common.presentation.SwingUtilities;
import com.beltalio.common.util.WindowsUtilities;
import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.CompareConfigType;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.util.Util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.apache.log4j.Logger;
import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.xml.Unmarshaller;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.xml.sax.InputSource;

public class ConfigXmlChooserPanel extends javax.swing.JPanel implements InputStreamProvider {

    /**
     * Stays null until setNavigator is called; while it is null, the Exit and Next buttons do
     * nothing.
     */
    private Navigator navigator = null;
    /** Get hold of the log4j Logger instance. */
	private static final Logger LOGGER = Logger.getLogger(ConfigXmlChooserPanel.class);

	/**
	 * Used twice: as the text shown when the panel first appears, and as the description of the
	 * custom entry, so reselecting that entry restores it.
	 */
	private static final String CUSTOM_PROMPT = "Please select the XML file containing details of the tables to be compared.  " +
			"The XML file should  conform to the schema that can be accessed by clicking on the 'schema' button below.  " +
			"A  comprehensive sample xml file is also available by clicking the 'sample xml' button.";

    /**
     * Creates new form ConfigXmlChooserPanel
     */
    public ConfigXmlChooserPanel() {
        // Building the components also reads and unmarshals the packaged configurations from the
        // classpath. A failure there is only logged, so the combo box can end up holding just the
        // custom entry.
        initComponents();
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // The image is decoded from the classpath on every paint, and the border drawn over it; an
        // IOException is only logged, so a missing image leaves the panel blank without stopping
        // the UI.
        pnlImage = new javax.swing.JPanel() {
          @Override
          public void paint(final Graphics g)
          {
                  try {
                      final Image image = ImageIO.read(getClass().getClassLoader().getResource("resources/diffr.png"));
                      g.drawImage(image, 0, 0, null);
                      paintBorder(g);
                  } catch (final IOException e) {
                      LOGGER.error(e.getMessage(), e);
                  }
          }
        };
        jSeparator1 = new JSeparator();
        btnExit = new JButton();
        pnlMain = new JPanel();
        txtPrompt = new JTextPane();
        txtFileName = new JTextField();
        btnBrowse = new JButton();
        cmbCompare = new JComboBox<CompareConfigType>();
        jLabel1 = new JLabel();
        btnView = new JButton();
        btnNext = new JButton();
        btnSchema = new JButton();
        btnSample = new JButton();

        txtFileName.setText("");

        pnlImage.setBorder(BorderFactory.createEtchedBorder());

        GroupLayout pnlImageLayout = new GroupLayout(pnlImage);
        pnlImage.setLayout(pnlImageLayout);
        pnlImageLayout.setHorizontalGroup(
            pnlImageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 199, Short.MAX_VALUE)
        );
        pnlImageLayout.setVerticalGroup(
            pnlImageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 306, Short.MAX_VALUE)
        );

        jLabel1.setText("Item for comparison");

        btnView.setText("View");
        // Starts disabled because the custom entry is selected first, and it has no packaged file
        // to open.
        btnView.setEnabled(false);
        btnView.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnViewActionPerformed(evt);
            }
        });

        // The first item added to an empty combo box becomes its selection, so the custom entry,
        // which is not packaged and has an empty file name, is the default.
        cmbCompare.addItem(new CompareConfigType("Custom file", CUSTOM_PROMPT, "", false));
        for (CompareConfigType item : getPackagedCompareConfigTypes()) {
            cmbCompare.addItem(item);
        }
        // The listener is attached only after the items are added, so filling the box does not
        // call cmbCompareActionPerformed. The starting state comes instead from the explicit
        // settings for View and the prompt.
        cmbCompare.addActionListener(new ActionListener( ) {
            public void actionPerformed(final ActionEvent e) {
                cmbCompareActionPerformed(e);
            }
        });

        btnExit.setText("Exit");
        btnExit.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnExitActionPerformed(evt);
            }
        });

        pnlMain.setBorder(BorderFactory.createEtchedBorder());

        // Matching the panel background, removing the border and making the pane read-only lets
        // the prompt read like a multi-line label.
        txtPrompt.setBackground(pnlMain.getBackground());
        txtPrompt.setBorder(null);
        txtPrompt.setEditable(false);
        txtPrompt.setText(CUSTOM_PROMPT);

        btnBrowse.setText("Browse");
        btnBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnBrowseActionPerformed(evt);
            }
        });

        GroupLayout pnlMainLayout = new GroupLayout(pnlMain);
        pnlMain.setLayout(pnlMainLayout);
        pnlMainLayout.setHorizontalGroup(
            pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlMainLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(txtPrompt, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .add(txtFileName, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, btnBrowse)
                    .add(pnlMainLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(cmbCompare, 0, 342, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, btnView))
                .addContainerGap())
        );
        pnlMainLayout.setVerticalGroup(
            pnlMainLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlMainLayout.createSequentialGroup()
                .add(60, 60, 60)
                .add(pnlMainLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cmbCompare, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnView)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtPrompt, GroupLayout.PREFERRED_SIZE, 66, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(txtFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnBrowse)
                .addContainerGap(66, Short.MAX_VALUE))
        );

        btnNext.setText("Next");
        btnNext.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnNextActionPerformed(evt);
            }
        });

        btnSchema.setText("Schema");
        btnSchema.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSchemaActionPerformed(evt);
            }
        });

        btnSample.setText("Sample XML");
        btnSample.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btnSampleActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, jSeparator1, GroupLayout.DEFAULT_SIZE, 675, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(pnlImage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(btnExit)
                        .addPreferredGap(LayoutStyle.RELATED, 399, Short.MAX_VALUE)
                        .add(btnSample)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnSchema)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(btnNext)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlMain, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(pnlImage, 350, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(btnNext)
                    .add(btnExit)
                    .add(btnSchema)
                    .add(btnSample))
                .addContainerGap())
        );
    }// </editor-fold>
    private void btnExitActionPerformed(final ActionEvent evt) {
        if (navigator != null) {
            navigator.exit();
        }
    }

    private void btnViewActionPerformed(final ActionEvent evt) {
		// The cast holds because every item added in initComponents is a CompareConfigType.
		final CompareConfigType configType = (CompareConfigType)this.cmbCompare.getSelectedItem();
    	//view the file
            try {
            	// The custom entry does nothing here; View is disabled for it anyway.
            	if(configType.isPackaged()) {
	            	// The packaged file is first copied from the classpath under the application
	            	// home, so that an external default application can open it. The next call
	            	// then opens it at that same relative path.
	            	com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/compare-configs/" + configType.getFileName(), Util.getAppHome());
	                try {
						WindowsUtilities.openFileInDefaultApp(Util.getAppHome() + "/resources/compare-configs/" + configType.getFileName());
					} catch (final ProcessException e) {
						// A failure to open the file is reported with its code and description.
						// Any other exception, such as one from the copy, reaches the outer catch,
						// where it is logged and shown with its message.
						SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Error", e.getCode() + "::" + e.getDescription());
					}
            	}
            } catch (final Exception e) {
            	LOGGER.error(e.getMessage(), e);
            	SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Error", e.getMessage());
            }
    }

    private void btnNextActionPerformed(final ActionEvent evt) {
    	final List<ValidationMessage> errors = validateInput();
    	if (errors.size() > 0) {
    		// Each validation error is appended as "code::description" followed by a newline, so
    		// two errors produce a two-line dialog body.
    		String message = "";
    		for (final ValidationMessage error : errors) {
    			message += error.getCode() + "::" + error.getDescription() + "\n";
    		}
            SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Invalid File Name", message);
    	} else
    	if (navigator != null) {
            navigator.next();
        }
    }

    private void btnBrowseActionPerformed(final ActionEvent evt) {
    	final JFileChooser fileChooser = new JFileChooser();
    	// Pre-seeds the chooser from the current text. JFileChooser uses the parent folder when
    	// given a file, and any exception is swallowed so that a bad path keeps the default
    	// folder.
    	if (txtFileName.getText() != null && txtFileName.getText().trim().length() > 0) {
	    	try{
	            final File currFile = new File(txtFileName.getText().trim());
	            fileChooser.setCurrentDirectory(currFile);
	    	}
	        catch(final Exception ex){}
    	}
    	// The dialog is modal. Cancelling it leaves the text field unchanged.
    	final int returnVal = fileChooser.showOpenDialog(this);

    	if (returnVal == JFileChooser.APPROVE_OPTION) {
    		final File file = fileChooser.getSelectedFile();
    		txtFileName.setText(file.getAbsolutePath());
    	}
    }

    private void btnSchemaActionPerformed(final ActionEvent evt) {
		try {
			// Opens the copy that GraphicalUserInterface.main places under the application home at
			// startup. If that copy failed, this call raises the ProcessException that is shown
			// below.
			WindowsUtilities.openFileInDefaultApp(Util.getAppHome() + "/resources/Schema.xsd");
		} catch (final ProcessException e) {
			SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Error", e.getCode() + "::" + e.getDescription());
		}
    }

    private void btnSampleActionPerformed(final ActionEvent evt) {
		try {
			// Like Schema, this relies on the startup copy under the application home.
			WindowsUtilities.openFileInDefaultApp(Util.getAppHome() + "/resources/SampleInput.xml");
		} catch (final ProcessException e) {
			SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Error", e.getCode() + "::" + e.getDescription());
		}
    }

	public Navigator getNavigator() {
		return navigator;
	}

	public void setNavigator(final Navigator navigator) {
		this.navigator = navigator;
	}


	/**
	 * Returns the raw field text. It is empty after a packaged entry is selected, because the
	 * selection handler clears it.
	 */
	public String getFileName() {
		return txtFileName.getText();
	}

    // Variables declaration - do not modify
    private JButton btnBrowse;
    private JButton btnView;
    private JButton btnExit;
    private JButton btnNext;
    private JButton btnSample;
    private JButton btnSchema;
    private JComboBox cmbCompare;
    private JLabel jLabel1;
    private JSeparator jSeparator1;
    private JPanel pnlImage;
    private JPanel pnlMain;
    private JTextField txtFileName;
    private JTextPane txtPrompt;
    // End of variables declaration

    private List<ValidationMessage> validateInput() {
    	final List<ValidationMessage> errors = new ArrayList<ValidationMessage>();

    	// A packaged selection always passes. A custom selection passes only if the typed path
    	// exists on disk. The result is an empty list when valid, or one entry otherwise.
    	if (!((CompareConfigType)cmbCompare.getSelectedItem()).isPackaged() &&
    			(txtFileName.getText() == null || !(new File(txtFileName.getText()).exists()))) {
    		errors.add(new ValidationMessage("ConfigFileChooser", "ERROR", "FL-ERR", "Invalid file name and/or file does not exist"));
    	}

    	return errors;

    }


	/**
	 * Reads configs.txt one line at a time, stopping at end of file or at the first empty line.
	 * For example, "a.xml", "b.xml", "", "c.xml" gives at most a and b. Each name is unmarshalled
	 * with the Castor mapping from resources/compare-configs. A file that fails is logged and
	 * skipped. A failure outside the loop returns whatever was collected up to that point.
	 */
	public List<CompareConfigType> getPackagedCompareConfigTypes() {
		final List<CompareConfigType> configs = new ArrayList<CompareConfigType>();
        final Mapping mapping = new Mapping();
        mapping.loadMapping(new InputSource(Mapping.class.getClassLoader().getResourceAsStream("resources/compare-config-mapping.xml")));
		try {
			final BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getClassLoader().getResourceAsStream("resources/configs.txt")));
	        final Unmarshaller unmarshaller = new Unmarshaller(mapping);
	        for(String fileName = reader.readLine(); fileName != null && fileName.length() > 0; fileName = reader.readLine()) {
	        	try{
		        	final CompareConfig config = (CompareConfig)unmarshaller.unmarshal(new InputSource(getClass().getClassLoader().getResourceAsStream("resources/compare-configs/" + fileName)));
		        	// The parsed name becomes the combo label and the description becomes the
		        	// prompt. The bare file name is kept so View and getInputStream can find the
		        	// resource again.
		        	configs.add(new CompareConfigType(config.getName(), config.getDescription(), fileName, true));
	        	} catch (Exception e) {
	        		LOGGER.error(e.getMessage(), e);
	        	}
	        }
	        reader.close();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return configs;
	}
    /**
     * For a packaged entry, the field is cleared and locked so that no stale custom path remains,
     * and only View is enabled. For the custom entry, the field and Browse are re-enabled, but
     * earlier text is not restored.
     */
    public void cmbCompareActionPerformed(final ActionEvent e) {
    	final CompareConfigType configType = (CompareConfigType)cmbCompare.getSelectedItem();
    	txtPrompt.setText(configType.getDescription());

    	if(configType.isPackaged()) {
    		txtFileName.setEnabled(false);
    		txtFileName.setText("");
    		btnView.setEnabled(true);
            btnBrowse.setEnabled(false);
    	} else {
    		txtFileName.setEnabled(true);
    		btnView.setEnabled(false);
	        btnBrowse.setEnabled(true);
    	}
	}

	/**
	 * The caller owns the returned stream and must close it. Both a failed FileInputStream open
	 * (logged) and a missing classpath resource result in null, so callers must handle null.
	 */
	public InputStream getInputStream() {
		final CompareConfigType configType = (CompareConfigType)cmbCompare.getSelectedItem();
		try{
			if(configType.isPackaged()) {
				return getClass().getClassLoader().getResourceAsStream("resources/compare-configs/" + configType.getFileName());
			} else {
				return new FileInputStream(txtFileName.getText());
			}
		} catch(Exception ex) {
			LOGGER.error(ex.getMessage(), ex);
			return null;
		}
	}
}
