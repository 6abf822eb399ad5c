/*
 * Sends HTTP requests and reads the reply as UTF-8 text, raising each IOException met here, and
 * any status other than 200, as a VeldelinException. The public methods only build the URL or
 * body: GET appends encoded parameters to the query, POST sends them form-encoded, and the file
 * variant builds a multipart body in memory; all then go through request. Connect and read
 * timeouts are 20 seconds each.
 */
package com.veldelin.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.veldelin.image.VeldelinException;

/**
 * Plain HTTP GET and POST with UTF-8 form parameters; the response body comes back as a String.
 */
public class WebUtility {
	private static final int TIMEOUT = 20000;

	public static String doGet(String url) throws VeldelinException {
		return doGet(url, null);
	}

	public static String doGet(String url, Map<String, String> params) throws VeldelinException {
		String query = encodeParams(params);
		if (query.length() > 0) {
			// A URL that already has a query gets &, so "a?x=1" with y=2 becomes "a?x=1&y=2".
			url += (url.contains("?") ? "&" : "?") + query;
		}
		return request(url, "GET", null, null);
	}

	public static String doPost(String url, Map<String, String> params) throws VeldelinException {
		return request(url, "POST", encodeParams(params).getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded; charset=UTF-8");
	}

	/**
	 * Posts multipart/form-data with the file under fileField; without a file, posts as doPost(url, params).
	 */
	public static String doPost(String url, Map<String, String> params, String fileField, String filePath)
			throws VeldelinException {
		if (filePath == null) {
			return doPost(url, params);
		}
		String boundary = "----" + System.currentTimeMillis();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			if (params != null) {
				// Each plain field becomes its own part ahead of the file, its value written as
				// given without encoding.
				for (Map.Entry<String, String> param : params.entrySet()) {
					body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
				}
			}
			File file = new File(filePath);
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(StandardCharsets.UTF_8));
			// copy closes the file stream once it has been read.
			copy(new FileInputStream(file), body);
			// The closing boundary carries a trailing "--".
			body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new VeldelinException(VeldelinException.IOEXCEPTION, e);
		}
		// The whole body, file included, is held in memory before sending.
		return request(url, "POST", body.toByteArray(), "multipart/form-data; boundary=" + boundary);
	}

	private static String encodeParams(Map<String, String> params) throws VeldelinException {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=');
					// A null value gives "key=" with nothing after it; a null map gives an empty
					// string, so the URL or body stays bare.
					if (param.getValue() != null) {
						query.append(URLEncoder.encode(param.getValue(), "UTF-8"));
					}
				}
			} catch (IOException e) {
				throw new VeldelinException(VeldelinException.IOEXCEPTION, e);
			}
		}
		return query.toString();
	}

	private static String request(String url, String method, byte[] body, String contentType)
			throws VeldelinException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod(method);
			// Only a request with a body opens an output stream; GET sends none.
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = connection.getResponseCode();
			// Any status other than 200 throws, other 2xx codes included.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new VeldelinException(VeldelinException.IOEXCEPTION, "HTTP " + code + " for " + url);
			}
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			copy(connection.getInputStream(), result);
			return result.toString("UTF-8");
		} catch (IOException e) {
			throw new VeldelinException(VeldelinException.IOEXCEPTION, e);
		} finally {
			// Runs on success and on failure alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		// Only the input is closed; callers pass in-memory outputs.
		in.close();
	}
}
