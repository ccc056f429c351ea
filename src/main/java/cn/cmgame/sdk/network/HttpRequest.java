package cn.cmgame.sdk.network;

import cn.cmgame.sdk.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP exchange. The host the code names is replaced by the server of the setting
 * "cmgame.server" (system property, default http://127.0.0.1:8080), so runs stay on this machine.
 */
public class HttpRequest {
	private final String url;
	private String method = "GET";
	private byte[] body;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public HttpRequest(String url) {
		String server = System.getProperty("cmgame.server", "http://127.0.0.1:8080");
		int start = url.indexOf("://");
		int path = start < 0 ? -1 : url.indexOf('/', start + 3);
		this.url = start < 0 ? url : server + (path < 0 ? "" : url.substring(path));
	}

	public void setRequestMethod(String method) {
		this.method = method;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	/** Sends the request on a worker thread, ignoring the reply. */
	public void start() {
		new Thread() {
			public void run() {
				try {
					fetch();
				} catch (IOException e) {
					LogUtil.logDebug("HttpRequest", e.toString());
				}
			}
		}.start();
	}

	/** Sends the request and returns the reply body (blocking). */
	public byte[] fetch() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod(method);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
