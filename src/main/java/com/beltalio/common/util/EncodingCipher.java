package com.beltalio.common.util;

/**
 * STAND-IN: this class replaces the project's cipher, which is not part of this code base. It
 * encrypts and decrypts nothing: both methods return null, so the callers' own fallbacks apply
 * (DiffManager then compares one item per pass and one input set per run).
 */
public class EncodingCipher {

	/**
	 * Returns null for every input, so callers must treat null as no result.
	 */
	public String encrypt(String text) {
		return null;
	}

	public String decrypt(String text) {
		return null;
	}
}
