/*
 * Declares a source of an InputStream for the comparison configuration.
 */
package com.beltalio.diffr.presentation;

import java.io.InputStream;

public interface InputStreamProvider {
	public InputStream getInputStream();
}
