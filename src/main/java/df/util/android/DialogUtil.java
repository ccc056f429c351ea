/*
 * Holds only a log tag, built with Util.toTAG from its class.
 */
package df.util.android;

import df.util.Util;

public class DialogUtil {

    public static final String TAG = Util.toTAG(DialogUtil.class);

}
