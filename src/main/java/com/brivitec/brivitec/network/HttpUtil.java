/*
 * Drains a stream into memory and decodes it as one string.
 */
package com.brivitec.brivitec.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HttpUtil {

	/**
	 * 把整个流按 UTF-8 读成字符串，不关闭流
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		// Copies in 4096-byte chunks until read returns -1 and decodes only once at the end, so a
		// multi-byte UTF-8 character split across two chunks still decodes correctly; an empty
		// stream yields an empty string.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		return out.toString("UTF-8");
	}
}
