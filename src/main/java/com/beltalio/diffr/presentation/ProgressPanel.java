/*
 * Acts as a DiffEventListener for a DiffManager. Each callback that changes the display posts a
 * Runnable through EventQueue.invokeLater, so the Swing components and itemsDone are touched only
 * on the event thread. beginDiff names the current item, endDiff advances the bar, the two error
 * callbacks append a line to the text area, and endProcess turns Cancel off and Close on. Cancel
 * asks the manager to stop. Close disposes the JDialog that must hold this panel as its content
 * pane.
 */
package com.beltalio.diffr.presentation;

import com.beltalio.diffr.business.CompareConfig;
import com.beltalio.diffr.business.ComparedItem;
import com.beltalio.diffr.business.ConnectionParam;
import com.beltalio.diffr.business.InitParam;
import com.beltalio.diffr.business.ProcessingException;
import com.beltalio.diffr.business.RowComparisonResult;
import com.beltalio.diffr.business.ValidationMessage;
import com.beltalio.diffr.event.DiffEventListener;
import com.beltalio.diffr.service.DiffManager;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Shows the progress of a running comparison: the item being compared, how many items are done
 * and the errors. Events come from the comparison thread and are shown on the event thread.
 */
public class ProgressPanel extends BasePanel implements DiffEventListener {

	private DiffManager manager = null;
	/**
	 * Read and written only inside Runnables on the event thread, so it needs no locking.
	 */
	private int itemsDone = 0;

	public ProgressPanel(JFrame parentFrame, ComparedItem[] items, DiffManager manager) {
		super(parentFrame);
		this.manager = manager;
		initComponents(items.length);
	}

	private void initComponents(int itemCount) {
		lblItem = new JLabel("Starting...");
		// The bar runs from 0 to the item count, and endDiff reads that maximum back for its text.
		// With 5 items, the third endDiff shows "3 of 5 items done".
		prgItems = new JProgressBar(0, itemCount);
		prgItems.setStringPainted(true);
		prgItems.setString("0 of " + itemCount + " items done");
		txtMessages = new JTextArea();
		txtMessages.setEditable(false);
		sclMessages = new JScrollPane(txtMessages);
		btnCancel = new JButton("Cancel");
		btnClose = new JButton("Close");
		// Close stays disabled until endProcess, so this button cannot close the dialog while the
		// comparison runs.
		btnClose.setEnabled(false);

		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Disabled first so that a second click cannot call cancel again. After that the
				// panel waits for endProcess to enable Close.
				btnCancel.setEnabled(false);
				manager.cancel();
			}
		});
		btnClose.addActionListener(new ActionListener() {
			// This assumes the root pane's parent is a JDialog, as it is when
			// SwingUtilities.showModal makes the panel the content pane. Under any other window
			// the cast throws ClassCastException.
			public void actionPerformed(ActionEvent evt) {
				((JDialog)getRootPane().getParent()).dispose();
			}
		});

		// Uses the Swing Layout Extensions GroupLayout. The label, bar and message area stretch to
		// the width, starting at 450. The buttons sit together at the right, and the message area
		// starts 150 high and takes the extra height.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(lblItem, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
					.add(prgItems, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
					.add(sclMessages, GroupLayout.DEFAULT_SIZE, 450, Short.MAX_VALUE)
					.add(GroupLayout.TRAILING, layout.createSequentialGroup()
						.add(btnCancel)
						.addPreferredGap(LayoutStyle.RELATED)
						.add(btnClose)))
				.addContainerGap())
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(lblItem)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(prgItems, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(sclMessages, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(layout.createParallelGroup(GroupLayout.BASELINE)
					.add(btnCancel)
					.add(btnClose))
				.addContainerGap())
		);
	}

	public void beginDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, final ComparedItem comparedItem) {
		// comparedItem is final so that the anonymous Runnable can read it after this method
		// returns.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				lblItem.setText("Comparing " + comparedItem.getName() + "...");
			}
		});
	}

	public void endDiff(ConnectionParam leftConnection, ConnectionParam rightConnection, ComparedItem comparedItem) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// The invokeLater queue runs these in posting order, so successive endDiff calls
				// raise the count one at a time.
				itemsDone++;
				prgItems.setValue(itemsDone);
				prgItems.setString(itemsDone + " of " + prgItems.getMaximum() + " items done");
			}
		});
	}

	public void errorOccurred(ProcessingException processingException) {
		showMessage("Error: ", processingException);
	}

	public void fatalErrorOccured(ProcessingException processingException) {
		showMessage("Fatal error: ", processingException);
	}

	/**
	 * The prefix tells an error from a fatal one. Each message becomes one line of the form
	 * prefix, code, "::", description.
	 */
	private void showMessage(final String prefix, final ProcessingException processingException) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				txtMessages.append(prefix + processingException.getCode() + "::" + processingException.getDescription() + "\n");
			}
		});
	}

	public void endProcess(CompareConfig config, final boolean cancelled) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Whether or not the run was cancelled, Cancel goes off and Close comes on, so
				// Close is the way out once the process has ended.
				lblItem.setText(cancelled ? "Operation Cancelled" : "Process over");
				btnCancel.setEnabled(false);
				btnClose.setEnabled(true);
			}
		});
	}

	/**
	 * The callbacks from here on need no change to the display, so their bodies are empty.
	 */
	public void beginProcess(CompareConfig config) {
	}

	public void beginSprint(CompareConfig config) {
	}

	public void endSprint(CompareConfig config, boolean cancelled) {
	}

	public void onlyInLeft(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
	}

	public void onlyInRight(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
	}

	public void differenceFound(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
	}

	public void matched(Map<String, Object> keyMap, RowComparisonResult rowComparisonResult) {
	}

	public void init(InitParam[] params) {
	}

	public List<ValidationMessage> doSanityCheck() {
		return null;
	}

	/**
	 * Each is set once in initComponents, which the constructor calls.
	 */
	private JLabel lblItem;
	private JProgressBar prgItems;
	private JScrollPane sclMessages;
	private JTextArea txtMessages;
	private JButton btnCancel;
	private JButton btnClose;
}
