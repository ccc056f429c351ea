/*
 * Holds the application context, its Resources and a package name in static fields, so that
 * resource IDs and strings can be looked up by name from anywhere once setup has run. setup also
 * reads the display metrics to fix a scale factor and two aspect ratios measured against a 480 by
 * 320 reference screen.
 */
package com.dy.android.CoreGraphics;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ResHandler {

	static Context context;
	static Resources res;
	static String	pkg;
	
	public static void setup(Activity activity, String packageName) {
	    context = activity.getApplicationContext();
		res = context.getResources();
		pkg = packageName;
		
		// init the scale value
		DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        scaleValue = dm.density;
        displayDensity = dm.density;
        manualScale = false;
        
        // A screen of at least 1024 by 600 in either orientation, whose density is not 240 dpi,
        // gets a fixed scale of 1.5 in place of its own density.
        if (((dm.widthPixels >= 1024 && dm.heightPixels >= 600)
        	|| (dm.widthPixels >= 600 && dm.heightPixels >= 1024)) 
        	&& dm.densityDpi != 240 ) {
        	scaleValue = 1.5f;
            manualScale = true;
        }
        
        // For 1280 by 800 at density 1.0 and 160 dpi, the scale becomes 1.5, so aspectScaleX is
        // 1280 / 1.5 / 480 ≈ 1.78 and aspectScaleY is 800 / 1.5 / 320 ≈ 1.67.
        aspectScaleX = (float)dm.widthPixels / scaleValue / 480.0f;
        aspectScaleY = (float)dm.heightPixels / scaleValue / 320.0f;
	}
	
	public static void purge() {
		context = null;
		res = null;
	}
	
	public static int getResID(String imageno, String iskind) {
		int drawableID = res.getIdentifier(imageno, iskind, pkg);
		return (drawableID);
	}
	
	/**
	 * Logs and returns an empty string for an unknown name, and every | character is removed from
	 * strings that are found.
	 */
	public static String getString(String strtextid) {
		int textID = res.getIdentifier(strtextid, "string", pkg);
		if (textID == 0) {
			DebugLog.e("ResHandler", "Invalid textid: " + strtextid);
			return("");
		}
		String strtext = res.getString(textID);
		strtext = strtext.replace("|", "");
		return(strtext);
	}
	
	public static String getString(int textID)
	{
        return res.getString(textID).replace("|", "");	    
	}
	
	public static float aspectScaleX;
	public static float aspectScaleY;
	
	static private  float scaleValue;
	static private  float displayDensity;
	public static boolean manualScale;
	
	public static float getScaledValue2(float plainvalue){
		return(scaleValue * plainvalue);
	}
	
	public static float getDensityValue() {
		return (displayDensity);
	}
	
	public static float getScaledValue(float plainvalue){
		return( plainvalue);
	}
	
	public static Resources getResources() {
		return(res);
	}
	
	public static Context getContext() {
		return(context);
	}
	
}
