package cn.cmgame.sdk.util;

import android.content.Context;

/**
 * Looks up the SDK's resources by name in the app package.
 */
public class ResourceHelper {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getStringId(String name) {
		return getId(name, "string");
	}

	public static int getStyleId(String name) {
		return getId(name, "style");
	}

	/** The string, or null when the app has none of that name. */
	public static String getString(String name) {
		int id = getStringId(name);
		return id == 0 ? null : context.getString(id);
	}
}
