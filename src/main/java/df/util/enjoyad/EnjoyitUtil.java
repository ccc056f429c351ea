/*
 * Looks up an activity class whose fully qualified name is stored as a manifest meta-data value,
 * and holds the meta-data key names used for it. If the lookup or the class loading fails, the
 * error is logged and the process exits.
 */
package df.util.enjoyad;

import android.content.Context;
import android.util.Log;

import df.util.Util;
import df.util.android.ManifestUtil;

public class EnjoyitUtil {
	public static final String TAG = Util.toTAG(EnjoyitUtil.class);

	public final static String META_DEMO_SPLASH_MAIN = "META_DEMO_SPLASH_MAIN";
	
	public final static String META_DF_XUDX_GAME_ACTIVITY = "DF_XUDX_GAME_ACTIVITY";
	public final static String META_META_XUDX_TEST_PAY = "META_XUDX_TEST_PAY";
	
	public final static String META_XUDX_SPLASH_LOGO = "META_XUDX_SPLASH_LOGO";
	
	public final static String META_SPLASH_DELET_OLD_ACTIVITY = "META_SPLASH_DELET_OLD_ACTIVITY";
	
	/**
	 * for manifest meta data of mainActivity
	 */
	public static Class getMainActivityClass(Context context,String metadata){
		Class activityClass = null;
		try {
			// The meta-data value must be a fully qualified class name that is on the classpath,
			// or Class.forName throws and control goes to the catch.
			activityClass = Class.forName(ManifestUtil.getMetadata(context,metadata,""));
		} catch (Exception e) {
			Log.e(TAG,"init main activity class failure, check " + metadata , e);
			// Ends the whole process with status -1, so a caller gets a return only after the
			// class has loaded.
			System.exit(-1);
		}
		return activityClass;
	}
	
	public static Class getMainActivityClassForDfXudxGameActivity(Context context ){
		return getMainActivityClass(context, META_DF_XUDX_GAME_ACTIVITY);
	}
}
