package df.util.android;

import android.app.Activity;
import android.content.Context;

public class ApplicationUtil {

    // ends the given activity; the process keeps running, so a game returns to its menu
    public static void exitApp(Context ctx) {
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

}
