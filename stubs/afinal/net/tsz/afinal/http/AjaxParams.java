/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the way its code
 * calls it: no registry serves the library. Only the members the project uses.
 */
package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request parameters: text fields, and file parts that make the body multipart/form-data.
 */
public class AjaxParams {
	private static final String BOUNDARY = "----AjaxParamsBoundary7d4a6d158c9";

	private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, InputStream> fileParams = new LinkedHashMap<String, InputStream>();
	private final LinkedHashMap<String, String> fileNames = new LinkedHashMap<String, String>();

	/**
	 * A null value is stored and later sent as an empty field, unlike afinal, which ignores a put
	 * whose key or value is null.
	 */
	public void put(String key, String value) {
		urlParams.put(key, value);
	}

	public void put(String key, InputStream stream, String fileName) {
		fileParams.put(key, stream);
		fileNames.put(key, fileName);
	}

	/**
	 * The text fields, UTF-8 url-encoded: a=1&b=2 (a null value is sent empty).
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
				sb.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	public boolean isMultipart() {
		return !fileParams.isEmpty();
	}

	public String getContentType() {
		return isMultipart() ? "multipart/form-data; boundary=" + BOUNDARY
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/**
	 * Writes the body: the url-encoded fields, or with file parts a multipart body of every field
	 * and file. File streams are read to their end.
	 */
	public void writeBody(OutputStream out) throws IOException {
		if (!isMultipart()) {
			out.write(getParamString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		for (Map.Entry<String, InputStream> e : fileParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileNames.get(e.getKey())
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			byte[] buffer = new byte[8192];
			int len;
			while ((len = e.getValue().read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
	}
}
