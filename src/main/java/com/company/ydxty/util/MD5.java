/*
 * Hashes the UTF-8 bytes of a string with MessageDigest and hex-encodes the 16-byte digest; any
 * failure, including a null input, is rethrown as RuntimeException.
 */
package com.company.ydxty.util;

import java.security.MessageDigest;

/**
 * MD5 of a string's bytes as 32 uppercase hex digits.
 */
public class MD5 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public String getMD5ofStr(String inbuf) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(inbuf.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask after the shift undoes sign extension: byte 0xA5 is -91, b >> 4 is -6,
				// and & 0x0F gives 10, so the pair is "A5".
				sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
