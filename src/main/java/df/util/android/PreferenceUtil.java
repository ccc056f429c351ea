package df.util.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {

    // the 3-argument forms use the app's default preferences file
    private static SharedPreferences prefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    private static SharedPreferences prefs(Context ctx, String file) {
        return ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean readRecord(Context ctx, String key, boolean defaultValue) {
        return prefs(ctx).getBoolean(key, defaultValue);
    }

    public static int readRecord(Context ctx, String key, int defaultValue) {
        return prefs(ctx).getInt(key, defaultValue);
    }

    public static long readRecord(Context ctx, String key, long defaultValue) {
        return prefs(ctx).getLong(key, defaultValue);
    }

    public static void saveRecord(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).commit();
    }

    public static void saveRecord(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).commit();
    }

    public static void saveRecord(Context ctx, String key, long value) {
        prefs(ctx).edit().putLong(key, value).commit();
    }

    public static boolean readRecord(Context ctx, String file, String key, boolean defaultValue) {
        return prefs(ctx, file).getBoolean(key, defaultValue);
    }

    public static float readRecord(Context ctx, String file, String key, float defaultValue) {
        return prefs(ctx, file).getFloat(key, defaultValue);
    }

    public static void saveRecord(Context ctx, String file, String key, boolean value) {
        prefs(ctx, file).edit().putBoolean(key, value).commit();
    }

    public static void saveRecord(Context ctx, String file, String key, float value) {
        prefs(ctx, file).edit().putFloat(key, value).commit();
    }

}
