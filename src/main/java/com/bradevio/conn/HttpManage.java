/*
 * Sends blocking HTTP requests with HttpURLConnection and returns the reply body as text. The
 * public methods first turn their parameters into one URL-encoded string through encode and pair.
 * GET and DELETE append that string to the URL through withQuery, while POST and PUT pass it to
 * send as a form body. Both send and uploadImage end in read, which picks the normal or error
 * stream by status, drains it through copy, disconnects and decodes it as UTF-8. Calls share no
 * state beyond CHARSET, so each call opens and closes its own connection.
 */
package com.bradevio.conn;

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

import org.apache.http.client.ClientProtocolException;

/**
 * Blocking HTTP calls for LoginImpi; keys[i] pairs with values[i], and a null value is sent as an
 * empty one. Each call returns the reply body as UTF-8 text, also for an error status (callers
 * look for "Unauthorized" in it), or null when the reply has no body. A failed connection throws
 * IOException, except in uploadImage, which returns null.
 */
public class HttpManage {

	/**
	 * The same charset encodes the parameters, turns bodies into bytes and decodes replies, so
	 * what is sent and what is read always agree.
	 */
	private static final String CHARSET = "UTF-8";

	// GET，参数放在查询串里
	public static String get(String url, String[] keys, String[] values)
			throws ClientProtocolException, IOException {
		// With no parameters the query is empty, and withQuery leaves the URL as it is, so no lone
		// "?" is added.
		return send("GET", withQuery(url, encode(keys, values)), null);
	}

	// POST，参数作为表单体
	public static String post(String url, String[] keys, String[] values)
			throws ClientProtocolException, IOException {
		return send("POST", url, encode(keys, values));
	}

	// PUT，参数作为表单体
	public static String put(String url, String[] keys, String[] values)
			throws ClientProtocolException, IOException {
		return send("PUT", url, encode(keys, values));
	}

	// DELETE，参数放在查询串里
	public static String delete(String url, String[] keys, String[] values)
			throws ClientProtocolException, IOException {
		return send("DELETE", withQuery(url, encode(keys, values)), null);
	}

	/**
	 * The parameters come out in the map's iteration order.
	 */
	public static String httpGetRequest(String url, Map<String, String> params)
			throws ClientProtocolException, IOException {
		return send("GET", withQuery(url, encode(params)), null);
	}

	public static String httpPutRequest(String url, Map<String, String> params)
			throws ClientProtocolException, IOException {
		return send("PUT", url, encode(params));
	}

	/**
	 * Posts multipart/form-data: the keys and values as text parts, then the file as part
	 * "foo[0]". Any IOException is printed and null returned.
	 */
	public static String uploadImage(String url, String imagePath,
			String[] keys, String[] values) {
		// The boundary is "----" followed by the current millisecond count, and it must not occur
		// inside any part.
		String boundary = "----" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			// keys and values must have the same length. Each text part is its header lines, a
			// blank line, the value and a CRLF, and a null value is written as empty.
			for (int i = 0; i < keys.length; i++) {
				out.write(("--" + boundary
						+ "\r\nContent-Disposition: form-data; name=\"" + keys[i]
						+ "\"\r\n\r\n" + (values[i] == null ? "" : values[i]) + "\r\n")
						.getBytes(CHARSET));
			}
			out.write(("--" + boundary
					+ "\r\nContent-Disposition: form-data; name=\"foo[0]\"; filename=\""
					+ new File(imagePath).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(CHARSET));
			// The file's bytes are streamed raw after the part headers. A missing file throws
			// FileNotFoundException, which is an IOException, so the method prints it and returns
			// null.
			InputStream file = new FileInputStream(imagePath);
			copy(file, out);
			file.close();
			// The CRLF ends the file part, and the boundary with a trailing "--" closes the whole
			// multipart body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			out.close();
			// Closing the output stream completes the body; read then asks for the status, which
			// waits for the server's reply.
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// 发送请求，body不为空时作为表单体
	private static String send(String method, String url, String body)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		conn.setRequestMethod(method);
		// Output and the form content type are set only when there is a body. GET and DELETE pass
		// null and so send no body at all.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(CHARSET));
			out.close();
		}
		return read(conn);
	}

	// 读取回复体，4xx/5xx时读错误流
	private static String read(HttpURLConnection conn) throws IOException {
		// For a status of 400 or more, getInputStream would throw, so the error stream is read
		// instead and the caller sees the server's text. getErrorStream can be null when the error
		// reply has no body, and then this method returns null.
		InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream()
				: conn.getInputStream();
		if (in == null) {
			conn.disconnect();
			return null;
		}
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(in, buf);
		in.close();
		conn.disconnect();
		// The whole body is buffered before decoding, so a multibyte UTF-8 character split across
		// two 4096-byte reads is still decoded whole.
		return new String(buf.toByteArray(), CHARSET);
	}

	private static void copy(InputStream in, OutputStream out)
			throws IOException {
		byte[] b = new byte[4096];
		int n;
		// read returns -1 only at end of stream, and it may fill less than the buffer, so only the
		// first n bytes are written.
		while ((n = in.read(b)) != -1) {
			out.write(b, 0, n);
		}
	}

	private static String withQuery(String url, String query) {
		return query.length() == 0 ? url : url + "?" + query;
	}

	private static String encode(String[] keys, String[] values)
			throws IOException {
		StringBuilder sb = new StringBuilder();
		// The loop runs over keys.length, so values must be at least as long; any extra values are
		// skipped.
		for (int i = 0; i < keys.length; i++) {
			pair(sb, keys[i], values[i]);
		}
		return sb.toString();
	}

	private static String encode(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			pair(sb, e.getKey(), e.getValue());
		}
		return sb.toString();
	}

	private static void pair(StringBuilder sb, String key, String value)
			throws IOException {
		// An ampersand goes before every pair except the first, which is known because the builder
		// is still empty.
		if (sb.length() > 0) {
			sb.append('&');
		}
		// URLEncoder turns spaces into "+" and escapes reserved characters. For example, key "a b"
		// with value "x&y" gives "a+b=x%26y".
		sb.append(URLEncoder.encode(key, CHARSET)).append('=');
		// A null value still leaves "key=", so the key is sent with an empty value.
		if (value != null) {
			sb.append(URLEncoder.encode(value, CHARSET));
		}
	}

}
