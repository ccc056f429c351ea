package cn.cmgame.billing.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Game images kept as PNG files in the app's files dir.
 */
public class ImageCache {
	private final Context context;

	public ImageCache(Context context) {
		this.context = context;
	}

	public void saveBitmap(Bitmap bitmap, String gameId) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), gameId + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
