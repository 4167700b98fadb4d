/*
 * Stand-in for MobTools' com.mob.tools.network.NetworkHelper: plain HttpURLConnection GET and
 * multipart POST. Every host the code names (the storage, account, upload, QQ and IM hosts) is
 * pointed at this machine by one setting, the system property "sns.server" (default
 * http://127.0.0.1:8765), where the stand-in server answers: see redirect.
 */
package com.mob.tools.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NetworkHelper {

	public static class NetworkTimeOut {
		public int readTimout;
		public int connectionTimeout;
	}

	/** The URL with its scheme, host and port replaced by the stand-in server's address. */
	public static String redirect(String url) {
		String server = System.getProperty("sns.server", "http://127.0.0.1:8765");
		int start = url.indexOf("://");
		int path = url.indexOf('/', start < 0 ? 0 : start + 3);
		return server + (path < 0 ? "" : url.substring(path));
	}

	public String httpGet(String url, ArrayList<KVPair<String>> params, ArrayList<KVPair<String>> headers,
			NetworkTimeOut timeout) throws Throwable {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (KVPair<String> p : params) {
				query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(p.name, "utf-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(p.value), "utf-8"));
			}
		}
		String target = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = open(target, headers, timeout);
		return read(conn)[1];
	}

	public String httpPost(String url, ArrayList<KVPair<String>> params, KVPair<String> file,
			ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) throws Throwable {
		String boundary = "----sns" + System.nanoTime();
		HttpURLConnection conn = open(url, headers, timeout);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (KVPair<String> p : params) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name
						+ "\"\r\n\r\n" + p.value + "\r\n").getBytes("utf-8"));
			}
		}
		if (file != null) {
			File f = new File(file.value);
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.name
					+ "\"; filename=\"" + f.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("utf-8"));
			InputStream in = new FileInputStream(f);
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("utf-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("utf-8"));
		out.close();
		return read(conn)[1];
	}

	/** POSTs a JSON body; returns the HTTP status and the reply body. Used by the stand-in transports. */
	public static String[] postJson(String url, String json) throws java.io.IOException {
		HttpURLConnection conn = open(url, null, null);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		OutputStream out = conn.getOutputStream();
		out.write(json.getBytes("utf-8"));
		out.close();
		return read(conn);
	}

	private static HttpURLConnection open(String url, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout)
			throws java.io.IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(redirect(url)).openConnection();
		conn.setConnectTimeout(timeout == null ? 10000 : timeout.connectionTimeout);
		conn.setReadTimeout(timeout == null ? 30000 : timeout.readTimout);
		if (headers != null) {
			for (KVPair<String> h : headers) {
				conn.setRequestProperty(h.name, h.value);
			}
		}
		return conn;
	}

	private static String[] read(HttpURLConnection conn) throws java.io.IOException {
		int code = conn.getResponseCode();
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		if (in != null) {
			copy(in, buf);
			in.close();
		}
		return new String[] {String.valueOf(code), buf.toString("utf-8")};
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			out.write(b, 0, n);
		}
	}
}
