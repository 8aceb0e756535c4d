package com.beltalio.diffr.presentation;

/**
 * Moves between the screens of the main window.
 */
public interface Navigator {
	/**
	 * Each call changes which screen the main window shows.
	 */
	public void next();
	public void previous();
	public void exit();
}
