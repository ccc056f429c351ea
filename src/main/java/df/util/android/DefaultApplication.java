/*
 * Keeps a static reference to the running Application, set when the platform constructs it; the
 * field stays null before that.
 */
package df.util.android;

import android.app.Application;

/**
 * Default application of Android program.
 */
public class DefaultApplication extends Application {

    public static Application theSharedInstance = null;

    public DefaultApplication() {
        theSharedInstance = this;
    }

}
