package com.bx.pay.apkupdate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionUtils implements Runnable {
	private static final int GET = 0;
	private static final int POST = 1;
	private static final int PUT = 2;
	private static final int DELETE = 3;
	private static final int DOWN = 4;
	private static final int BITMAP = 5;
	private static final String TAG = HttpConnectionUtils.class
            .getSimpleName();
	private int cmdType;

	public HttpConnectionUtils() {
		this(new Handler());
	}

	public HttpConnectionUtils(Handler handler) {
		this.handler = handler;
	}

	public HttpConnectionUtils(Handler handler, int cmdType) {
		this.cmdType = cmdType;
		this.handler = handler;
	}

	public HttpConnectionUtils(Handler handler, File saveFile) {
		this.handler = handler;
		this.saveFile = saveFile;
	}

	private Handler handler;
	private HttpClient httpClient;
	private String url;
	private int method;
	private List<NameValuePair> data;
	private File saveFile;

	public void create(int method, String url, List<NameValuePair> data) {
		Log.d(TAG, (new StringBuilder("method:")).append(method).append(" ,url:").append(url).append(" ,data:").append(data).toString());
		this.method = method;
		this.url = url;
		this.data = data;
		ConnectionManager.getInstance().push(this);
	}
	
	public void down(String url) {
		create(4, url, null);
	}

	public void get(String url) {
		create(0, url, null);
	}

	public void post(String url, List<NameValuePair> data) {
		create(1, url, data);
	}

	public void put(String url, List<NameValuePair> data) {
		create(2, url, data);
	}

	public void delete(String url) {
		create(3, url, null);
	}

	public void bitmap(String url) {
		create(5, url, null);
	}

	public void run() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);
			httpClient = new DefaultHttpClient(httpParameters);
			if (Config.globalContext != null) {
				APNUtil.getWapAgentInfo(Config.globalContext);
			}
            if(Env.phoneStatus.containsKey("proxy") && !"".equals(Env.phoneStatus.get("proxy").toString())){
                HttpHost proxy = new HttpHost(Env.phoneStatus.get("proxy").toString(), Integer.parseInt(Env.phoneStatus.get("port").toString()), "http");
                httpClient.getParams().setParameter("http.route.default-proxy", proxy);
            }
			HttpResponse httpResponse = null;
			switch (method) {
			case GET:
				HttpGet httpGetMethod = new HttpGet(url);
				httpResponse = httpClient.execute(httpGetMethod);
				break;
			case POST:
				HttpPost httpPostMethod = new HttpPost(url);
				httpPostMethod.setEntity(new UrlEncodedFormEntity(data,
						HTTP.UTF_8));
				httpResponse = httpClient.execute(httpPostMethod);
				break;
			case PUT:
				HttpPut httpPutMethod = new HttpPut(url);
				httpPutMethod.setEntity(new UrlEncodedFormEntity(data,
						HTTP.UTF_8));
				httpResponse = httpClient.execute(httpPutMethod);
				break;
			case DELETE:
				HttpDelete httpDeleteMethod = new HttpDelete(url);
				httpResponse = httpClient.execute(httpDeleteMethod);
				break;
			case DOWN:
				HttpGet httpDownMethod = new HttpGet(url);
				httpResponse = httpClient.execute(httpDownMethod);
				break;
			case BITMAP:
				HttpGet httpBitmapMethod = new HttpGet(url);
				httpResponse = httpClient.execute(httpBitmapMethod);
				break;
			default:
				break;
			}
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				if (method == BITMAP)
					processBitmapEntity(httpResponse.getEntity());
				else if (method == DOWN)
					processBitmapEntityForSave(httpResponse.getEntity());
				else {
					if (this.handler != null) {
						processEntity(httpResponse.getEntity());
					}
				}
			} else {
				if (httpResponse.getEntity() != null) httpResponse.getEntity().consumeContent();
				JSONObject errorJObject = new JSONObject();
				try {
					errorJObject.put("httpError", "not command");
					errorJObject.put("cmdParamter", getPatamter());
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (this.handler != null) {
					this.handler.sendMessage(Message.obtain(this.handler,
							-102, errorJObject));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			JSONObject errorJObject = new JSONObject();
			try {
				errorJObject.put("httpError", e.toString());
				errorJObject.put("cmdParamter", getPatamter());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (this.handler != null) {
				this.handler.sendMessage(Message.obtain(this.handler,
						-102, errorJObject));
			}
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			ConnectionManager.getInstance().didComplete(this);
		}
	}

	private void processEntity(HttpEntity httpEntity) throws Exception,
			IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(
				httpEntity.getContent()));
		String line = null;
		String result = "";
		try {
			while ((line = br.readLine()) != null) {
				result += line;
			}
		} finally {
			br.close();
		}
		result = result == null ? "" : result.trim();
		JSONObject jObject = new JSONObject(result);
		jObject.put("cmdParamter", getPatamter());
		handler.sendMessage(Message.obtain(this.handler,
				-103, jObject));
	}
	

	private JSONObject getPatamter() {
		JSONObject jObject = null;
		if (data == null) {
			jObject = null;
		} else {
			jObject = new JSONObject();
			for (NameValuePair nameValuePair : data) {
				try {
					jObject.put(nameValuePair.getName(),
							nameValuePair.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return jObject;
	}

	private void processBitmapEntityForSave(HttpEntity entity)
			throws IOException {
		if (!saveFile.getParentFile().exists()) {
			saveFile.getParentFile().mkdirs();
		}
		File tmp = new File(saveFile.getParentFile(), saveFile.getName()
				+ ".tmp");

		FileOutputStream fileOutputStream = new FileOutputStream(tmp);
		InputStream is = null;
		try {
			int length = (int) entity.getContentLength();
			is = entity.getContent();
			byte[] buffer = new byte[Env.BUFFER];
			int readLen = 0, destPos = 0, tmpLen_new = 0;
			while ((readLen = is.read(buffer)) > 0) {
				fileOutputStream.write(buffer, GET, readLen);
				destPos += readLen;

				// download progress in percent
				tmpLen_new = (int) ((destPos * 100L) / length);
				handler.sendMessage(Message.obtain(this.handler,
						-104, tmpLen_new));
			}

			fileOutputStream.flush();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			}
		}
		if (saveFile.exists()) {
			saveFile.delete();
		}
		if (!tmp.renameTo(saveFile)) {
			throw new IOException("rename failed: " + tmp.getAbsolutePath());
		}
		handler.sendMessage(Message.obtain(this.handler,
				-106, saveFile.getAbsolutePath()));
	}

	private void processBitmapEntity(HttpEntity entity) throws IOException {
		int length = (int) entity.getContentLength();
		InputStream is = entity.getContent();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(length > 0 ? length : Env.BUFFER);
		byte[] buffer = new byte[Env.BUFFER];
		int readLen = 0, destPos = 0;
		while ((readLen = is.read(buffer)) > 0) {
			bos.write(buffer, 0, readLen);
			destPos += readLen;
		}
		byte[] data = bos.toByteArray();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		handler.sendMessage(Message.obtain(this.handler,
				-103, bitmap));
		handler.sendMessage(Message.obtain(this.handler,
				-106, data));
	}
}
