/*
 * Gates Android logging behind a global level and a comma-separated tag filter, both kept in
 * static fields shared by every caller. Each wrapper hands its message to android.util.Log only
 * when the current level is at least that wrapper's own threshold and filterLogTag accepts the
 * tag.
 */
package com.dy.android.CoreGraphics;

import android.util.Log;

public class DebugLog {
	
	public static final int LOG_LEVEL_NONE = 0;
	public static final int LOG_LEVEL_ERROR = 1;
	public static final int LOG_LEVEL_WARNING = 2;
	public static final int LOG_LEVEL_INFO = 3;
	public static final int LOG_LEVEL_DEBUG = 4;
	public static final int LOG_LEVEL_VERBOSE = 5; 

	
	/**
	 * The default of WARNING lets e and w through and drops i, d and v, while LOG_LEVEL_NONE (0)
	 * silences all of them.
	 */
	static private int logLevel = LOG_LEVEL_WARNING;
	static private String logTags = "+ALL";
	static private String logTagsArray[] = null;
	
	public static void setLogLevel(int newLevel) {
		logLevel = newLevel;
	}

	public static void setLogTags(String newTags) {
		logTags = newTags;
		logTagsArray = logTags.split(",");
	}
	
	public static String logTags() {
		return logTags;
	}
	
	public static void v(String tag, String msg) {
		if (logLevel >= LOG_LEVEL_VERBOSE && filterLogTag(tag))
			Log.v(tag,msg);
	}

	public static void d(String tag, String msg) {
		if (logLevel >= LOG_LEVEL_DEBUG && filterLogTag(tag))
			Log.d(tag,msg);
	}

	public static void i(String tag, String msg) {
		if (logLevel >= LOG_LEVEL_INFO && filterLogTag(tag))
			Log.i(tag,msg);
	}

	public static void w(String tag, String msg) {
		if (logLevel >= LOG_LEVEL_WARNING && filterLogTag(tag))
			Log.w(tag,msg);
	}

	public static void e(String tag, String msg) {
		if (logLevel >= LOG_LEVEL_ERROR && filterLogTag(tag))
			Log.e(tag,msg);
	}
	
	public static void e(String tag, String msg, Throwable e) {
		if (logLevel >= LOG_LEVEL_ERROR && filterLogTag(tag))
			Log.e(tag,msg,e);
	}

	/**
	 * With no list set, every tag passes. Otherwise the entries are scanned in order, and the
	 * first one that names ALL or this tag decides: "-Net,+ALL" rejects Net but accepts Map, while
	 * "+ALL,-Net" accepts Net too. A list with no matching entry rejects the tag.
	 */
	private static boolean filterLogTag(String tag) {
	        if (logTagsArray != null) {
	        	int n = logTagsArray.length;
	        	for (int i = 0; i < n; ++i) {
		   		if (logTagsArray[i].equals("+ALL") 
		   				|| logTagsArray[i].equals("+" + tag)) {  
		   			return true;
		   		} else if (logTagsArray[i].equals("-ALL") 
			   			|| logTagsArray[i].equals("-" + tag)) {
		   			return false;
		   		} 
	        	}
	   	} else {
	   		return true;
	   	}
		return false;
}
}
