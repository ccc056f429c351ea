package df.util.android;

import android.content.Context;

public class ResourceUtil {

    // 0 when the app has no resource of that name
    private static int getResourceIdFromName(Context ctx, String name, String type) {
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getLayoutResourceIdFromName(Context ctx, String name) {
        return getResourceIdFromName(ctx, name, "layout");
    }

    public static int getIdResourceIdFromName(Context ctx, String name) {
        return getResourceIdFromName(ctx, name, "id");
    }

    public static int getDrawableResourceIdFromName(Context ctx, String name) {
        return getResourceIdFromName(ctx, name, "drawable");
    }

    public static int getAnimResourceIdFromName(Context ctx, String name) {
        return getResourceIdFromName(ctx, name, "anim");
    }

}
