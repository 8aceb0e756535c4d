/*
 * Declares read access to a file path chosen by the user.
 */
package com.beltalio.diffr.presentation;

public interface FileNameProvider {
	public String getFileName();
}
