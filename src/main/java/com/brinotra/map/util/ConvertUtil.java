/*
 * Reads a stream to its end in 4 KB chunks and decodes the bytes as UTF-8. Closing the stream is
 * left to the caller.
 */
package com.brinotra.map.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtil {

	/**
	 * 读完输入流，按UTF-8转成字符串（不关闭流）
	 */
	public static String inputStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
