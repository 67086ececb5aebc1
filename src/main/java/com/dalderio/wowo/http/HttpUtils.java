/*
 * Low-level HTTP helpers. One posts a map as a URL-encoded form, the other posts fields plus one
 * file as multipart form data, and both read the whole reply body into a string. Every address
 * goes through getUrl first, so a wowo.server system property can replace scheme, host and port
 * for all requests. Both forms skip entries whose value is null. Error statuses surface as an
 * IOException from getInputStream.
 */
package com.dalderio.wowo.http;

import com.dalderio.wowo.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	private static final String BOUNDARY = "----WowoFormBoundary7MA4YWxkTrZu0gW";

	/** Sends the URL to the server named by the system property wowo.server, keeping path and query. */
	private static URL getUrl(String url) throws IOException {
		URL u = new URL(url);
		String server = System.getProperty("wowo.server");
		if (server == null || server.length() == 0) {
			return u;
		}
		// A trailing slash is dropped so that joining with a path that starts with a slash, such
		// as /user/x, gives one slash instead of two.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		// Any fragment after # is lost, since getFile returns only path and query.
		return new URL(server + u.getFile());
	}

	public static String sendHttpClientPost(String url, Map<String, String> params, String charset)
			throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// An ampersand goes before every pair but the first, so entries a=1 and b=2 become
				// a=1&b=2, in map iteration order.
				if (body.length() > 0) {
					body.append('&');
				}
				// URLEncoder turns spaces into + and other reserved characters into percent
				// escapes in the given charset.
				body.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
						.append(URLEncoder.encode(entry.getValue(), charset));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) getUrl(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		// The charset is named in the header to match the bytes written below.
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(charset));
		out.close();
		return readBody(conn, charset);
	}

	public static String sendHttpClientUpload(String url, Map<String, String> params, String fileParam, File file)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) getUrl(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (entry.getValue() == null) {
					continue;
				}
				// Each field is its own part: boundary line, Content-Disposition with the key, a
				// blank line, then the value and CRLF.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		// The file part always comes last, after all text fields.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileParam + "\"; filename=\""
				+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		FileInputStream in = new FileInputStream(file);
		FileUtils.copy(in, out);
		in.close();
		// The CRLF ends the file content, and the boundary with two trailing dashes closes the
		// multipart body, as the multipart format requires.
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		return readBody(conn, "UTF-8");
	}

	private static String readBody(HttpURLConnection conn, String charset) throws IOException {
		// For 4xx or 5xx statuses HttpURLConnection throws IOException here instead of returning
		// the error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtils.copy(in, out);
		in.close();
		// The text is decoded only once all bytes are collected, so a multi-byte character split
		// across reads stays intact.
		conn.disconnect();
		return out.toString(charset);
	}
}
