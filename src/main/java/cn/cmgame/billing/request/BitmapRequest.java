package cn.cmgame.billing.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.cmgame.sdk.network.HttpRequest;

/**
 * Loads an image; the result comes on the main thread.
 */
public abstract class BitmapRequest {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public abstract String getUrl();

	public abstract String getBody();

	public abstract void onBitmap(Bitmap bmp);

	public abstract void onError(String error);

	public void execute() {
		final HttpRequest http = new HttpRequest(getUrl());
		new Thread() {
			public void run() {
				Bitmap bmp = null;
				String error = null;
				try {
					byte[] data = http.fetch();
					bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					error = e.toString();
				}
				final Bitmap result = bmp;
				final String reason = result == null && error == null ? "not an image" : error;
				MAIN.post(new Runnable() {
					public void run() {
						if (result != null) {
							onBitmap(result);
						} else {
							onError(reason);
						}
					}
				});
			}
		}.start();
	}
}
