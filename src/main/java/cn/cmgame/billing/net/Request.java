package cn.cmgame.billing.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.cmgame.sdk.model.Response;
import cn.cmgame.sdk.network.HttpRequest;
import cn.cmgame.sdk.util.LogUtil;
import cn.cmgame.sdk.util.ResourceHelper;
import cn.cmgame.sdk.util.Util2;

import java.io.IOException;

/**
 * A billing server request. URL = getBaseUrl() + getUrl(); the parameters go in the query (GET)
 * or the body (other methods) unless getBody() gives one. The reply is parsed by
 * Util2.parseResponse and handed to onResponse (then onSuccess) on the main thread; a failed
 * exchange or unreadable reply goes to onError (then onFailure), a Response with status != 0 to onFailure(Object).
 */
public abstract class Request {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final RequestParams params;

	public Request(RequestParams params) {
		this.params = params;
	}

	public abstract String getMethod();

	public String getBaseUrl() {
		return "";
	}

	public String getUrl() {
		return "";
	}

	public String getBody() {
		return "";
	}

	public void onResponse(Object response) {
		onSuccess(response);
	}

	public void onSuccess(Object result) {
	}

	public void onError(String error) {
		onFailure(error);
	}

	public void onFailure(String error) {
	}

	/** A reply that reports failure. */
	protected void onFailure(Object result) {
		onError(result instanceof Response ? ((Response) result).getMessage() : String.valueOf(result));
	}

	public void execute() {
		String url = getBaseUrl() + getUrl();
		String body = getBody();
		if (TextUtils.isEmpty(body)) {
			body = params.toString();
		}
		final HttpRequest http;
		if ("GET".equals(getMethod())) {
			http = new HttpRequest(body.length() > 0 ? url + (url.indexOf('?') < 0 ? "?" : "&") + body : url);
		} else {
			http = new HttpRequest(url);
			http.setBody(body.getBytes());
			http.setHeader("Content-Type", "application/x-www-form-urlencoded");
		}
		http.setRequestMethod(getMethod());
		new Thread() {
			public void run() {
				Object result = null;
				String error = "gc_unexpected_response_format";
				try {
					result = Util2.parseResponse(http.fetch());
				} catch (IOException e) {
					LogUtil.logDebug("Request", e.toString());
					error = "gc_billing_check_network";
				}
				final Object reply = result;
				final String errorName = error;
				MAIN.post(new Runnable() {
					public void run() {
						if (reply == null) {
							onError(ResourceHelper.getString(errorName));
						} else if (reply instanceof Response && ((Response) reply).getStatus() != 0) {
							onFailure(reply);
						} else {
							onResponse(reply);
						}
					}
				});
			}
		}.start();
	}
}
