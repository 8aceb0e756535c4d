/*
 * A Swing panel that keeps the frame it was created for and returns it on request.
 */
package com.beltalio.diffr.presentation;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class BasePanel extends JPanel
{
	private JFrame parentFrame = null;

	public BasePanel(JFrame parentFrame)
	{
		this.parentFrame = parentFrame;
	}

	public JFrame getParentFrame()
	{
		return parentFrame;
	}

}
