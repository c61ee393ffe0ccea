// Stand-in for the Wellevia cybertool library (not served by any registry): an MD5 digest (JDK
// MessageDigest) and lower-case hex.
package com.wellevia.cybertool.tool;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	private final byte[] input;

	public MD5(byte[] input) {
		this.input = input;
	}

	public byte[] doFinal() {
		try {
			return MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
