/*
 * Creates the application window and its entry point, holding the wizard pages in a CardLayout:
 * the configuration chooser as card "0", then the runner as card "1". As the Navigator, the frame
 * lets pages step between cards or quit. The runner reads its configuration through the chooser's
 * getInputStream. main sets the look and feel, then on the event thread builds the frame and
 * copies the sample and schema files under the application home. It finally shows the frame
 * followed by the modal terms dialog.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.common.exception.ProcessException;
import com.beltalio.common.presentation.SwingUtilities;
import com.beltalio.diffr.util.Util;

import java.awt.CardLayout;
import java.awt.EventQueue;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.apache.log4j.Logger;

/**
 * Default graphical user interface class.
 */
public class GraphicalUserInterface extends JFrame implements Navigator {
	/**
	 * Assigned in main before the resource copies, so error dialogs here and in the panels can use
	 * the frame as their parent. It is null until then.
	 */
	public static GraphicalUserInterface instance = null;
	JPanel currentPanel = null;
	JPanel mainPanel = null;
	
	/** Get hold of the log4j Logger instance. */
	private static Logger LOGGER = Logger.getLogger(GraphicalUserInterface.class);
	
    /**
     * Creates new form GraphicalUserInterface
     */
    public GraphicalUserInterface() {
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        setTitle("Diff-R");
        // Closing the window only disposes the frame; exit() is the path that ends the JVM.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        try {
            setIconImage(ImageIO.read(getClass().getClassLoader().getResource("resources/diffr_icon.png")));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        final ConfigXmlChooserPanel configXmlChooser = new ConfigXmlChooserPanel();
        configXmlChooser.setNavigator(this);

        final RunnerPanel runner = new RunnerPanel(this);
        runner.setNavigator(this);
        runner.setInputStreamProvider(configXmlChooser);


        final CardLayout cl = new CardLayout();
		// The order of the cards matters: next and previous move through cards in the order they
		// were added, and CardLayout wraps from the last card back to the first.
		this.mainPanel = new JPanel(cl);
		mainPanel.add(configXmlChooser, "0");
		mainPanel.add(runner, "1");

		this.getContentPane().add(mainPanel);

        pack();
    }// </editor-fold>
    
    /**
     * @param args the command line arguments
     */
    public static void main(final String args[]) {
        // Runs before any component is created, so every component picks up the system look and
        // feel.
        setLaf();

        /* Create and display the form */
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            	GraphicalUserInterface.instance = new GraphicalUserInterface();
            	// A failure copying the schema or sample input is shown to the user, because the
            	// Schema and Sample XML buttons open those copies. A failure copying the sample
            	// data files below is only logged.
            	try {
                    com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/SampleInput.xml", Util.getAppHome());
                    com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/Schema.xsd", Util.getAppHome());
            	} catch (final ProcessException e) {
            		LOGGER.warn("Could not copy Simple input XML and XSD to resources folder", e);
					SwingUtilities.showErrorMessage(GraphicalUserInterface.instance, "Error", e.getCode() + "::" + e.getDescription());
            	}
            	
            	try {
            		com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/sample.mdb", Util.getAppHome());
            		com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/sample.xls", Util.getAppHome());
            		com.beltalio.common.util.Util.copyClasspathResourceToFileSystem("resources/zips.csv", Util.getAppHome());
            	} catch (Exception e) {
            		LOGGER.warn("Unable to load sample mdb and xls", e);
            	}
            	GraphicalUserInterface.instance.setVisible(true);
            	// Called after the frame is visible, so the modal terms dialog appears over it.
            	SwingUtilities.showModal("Terms of Use", new Terms(), GraphicalUserInterface.instance);
            }
        });
    }


	public void exit() {
		// Ends the JVM with status 0, whatever other windows are open.
		System.exit(0);
	}


	public void next() {
		final CardLayout l = (CardLayout)mainPanel.getLayout();
		l.next(mainPanel);
	}


	public void previous() {
		final CardLayout l = (CardLayout)mainPanel.getLayout();
		l.previous(mainPanel);
	}
	
	ConfigXmlChooserPanel configXmlChooser = null;
	FileChooserPanel outputFileChooser = null;
	RunnerPanel runner = null;
	
	/**
	 * If the system look and feel cannot be set, the error is ignored silently and the default
	 * look and feel stays.
	 */
	private static void setLaf() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (final UnsupportedLookAndFeelException euplaf) {
        } catch (final ClassNotFoundException ecnfe) {
        } catch (final InstantiationException eie) {
        } catch (final IllegalAccessException eiae) {
        } 
        
	}
}
