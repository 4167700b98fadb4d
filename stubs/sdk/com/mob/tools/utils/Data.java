/* Stand-in for MobTools' com.mob.tools.utils.Data: the MD5 of a string and of a file, as lower-case hex. */
package com.mob.tools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Data {

	public static String MD5(String data) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(data.getBytes("utf-8")));
		} catch (Throwable t) {
			return null;
		}
	}

	public static String MD5(File file) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0; ) {
					md.update(b, 0, n);
				}
			} finally {
				in.close();
			}
			return hex(md.digest());
		} catch (Throwable t) {
			return null;
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
