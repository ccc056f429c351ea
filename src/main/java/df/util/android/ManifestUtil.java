package df.util.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ManifestUtil {

    // the <application> meta-data
    private static Bundle getMetadataBundle(Context ctx) {
        try {
            Bundle b = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return b != null ? b : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static String getMetadata(Context ctx, String key, String defaultValue) {
        Object value = getMetadataBundle(ctx).get(key);
        return value != null ? value.toString() : defaultValue;
    }

    public static boolean getMetadataAsBoolean(Context ctx, String key, boolean defaultValue) {
        return getMetadataBundle(ctx).getBoolean(key, defaultValue);
    }

}
