/*
 * Writes the low-order bytes of a long into an array of a chosen size.
 */
package com.company.ydxty.util;

public class NumberFuncs {

	/**
	 * value in len bytes, low byte first, zero-filled. The byte order the upload server expects is
	 * not known; low byte first is a guess.
	 */
	public static byte[] toByteArray(long value, int len) {
		byte[] bytes = new byte[len];
		// Example: 0x1234 with len 4 gives 34 12 00 00, and 0x123456 with len 2 drops the 12; any
		// bytes past the eighth stay zero.
		for (int i = 0; i < len && i < 8; i++) {
			bytes[i] = (byte) (value >>> (8 * i));
		}
		return bytes;
	}
}
