package com.bx.pay.apkupdate;

import android.content.Context;
import android.os.Environment;

public class Config {

	private static final String TAG = (new StringBuilder(String
			.valueOf(Env.logTagPrefix))).append(Config.class.getSimpleName())
			.toString();
	public static Context globalContext;
	private static String SDCARD_MNT = "/mnt/sdcard";
	private static String SDCARD = "/sdcard";

	public static String getInitDataDir() {
		return (new StringBuilder(String.valueOf(SDCARD_MNT))).append("/")
				.toString();
	}

    public static boolean sdcardExist()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdcardPath()
    {
        return !sdcardExist() ? null : (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append("/daoyou").toString();
    }
}
