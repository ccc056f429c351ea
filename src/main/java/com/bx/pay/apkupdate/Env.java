package com.bx.pay.apkupdate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Env {
	public static String logTagPrefix;
	public static final int BUFFER = 8192;
	public static int w;
	public static int h;
	public static int targetJarCode = 30;
	private static boolean saveSdCard = false;
	public static String APK_UPDATE_URL = "http://app.payvendor.example/common/verfiy.do";
	public static String SDK_PAY_UPDATE_URL = "http://sdk.payvendor.example/common/verfiyPaySdk.do";
	public static int hb = 533;
	public static int wb = 320;
	public static HashMap<String, String> phoneStatus;
	static {
		phoneStatus = new HashMap<String, String>();
	}

	public static HashMap<String, String> loadPhoneStatus(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService("phone");
			String model = Build.MODEL;// 手机型号
			String os = "android" + android.os.Build.VERSION.RELEASE;// 手机系统版本
			String deviceid = tm.getDeviceId();// 手机IMEI号 用来唯一的标识设备
			String tel = tm.getLine1Number();// 手机号码 SIM卡上保存的移动电话号码
			String imei = tm.getSimSerialNumber();
			String imsi = tm.getSubscriberId();// imsi:手机SIM卡的内部ID
			
			phoneStatus.put("model", model);
			phoneStatus.put("os", os);
			phoneStatus.put("tel", tel);
			if (deviceid != null && !"".equals(deviceid)) {
				phoneStatus.put("deviceId", deviceid);
			}
			if (imei != null && !"".equals(imei)) {
				phoneStatus.put("imei", imei);
			}
			if (imsi != null && !"".equals(imsi)) {
				phoneStatus.put("imsi", imsi);
			}

			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			phoneStatus.put("packageName", pi.applicationInfo.packageName);
			phoneStatus.put("versionCode", pi.versionCode + "");
			phoneStatus.put("versionName", pi.versionName);
			phoneStatus.put("paysdk", targetJarCode + "");
			phoneStatus.put("sdkAppCode", "000000");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return phoneStatus;
	}

	public static String getTmpDir() {
		String sdkDir = null;
		if (!saveSdCard) {
			sdkDir = new File(Config.globalContext.getFilesDir()
					.getAbsolutePath() + "/bx-sdk-libs-tmp/").getAbsolutePath();
			File f = new File(sdkDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			if (f.exists()) {
				return sdkDir;
			}
		}

		sdkDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdkDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/payvendor/bx-sdk-libs-tmp/")
					.getAbsolutePath();
			File f = new File(sdkDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			sdkDir = f.getAbsolutePath();
		} else {
			sdkDir = Config.globalContext.getFilesDir().getAbsolutePath()
					+ "/bx-sdk-libs-tmp/";
		}
		return sdkDir;
	}

	public static String getSdkDir() {
		String sdkDir = null;
		if (!saveSdCard) {
			sdkDir = new File(Config.globalContext.getFilesDir()
					.getAbsolutePath() + "/bx-sdk-libs/").getAbsolutePath();
			File f = new File(sdkDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			if (f.exists()) {
				return sdkDir;
			}
		}

		sdkDir = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			sdkDir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/payvendor/bx-sdk-libs/")
					.getAbsolutePath();
			File f = new File(sdkDir);
			if (!f.exists()) {
				f.mkdirs();
			}
			sdkDir = f.getAbsolutePath();
		} else {
			sdkDir = Config.globalContext.getFilesDir().getAbsolutePath()
					+ "/bx-sdk-libs/";
		}
		return sdkDir;
	}

	public static int getLocationMaxNewSdk() {
		int code = targetJarCode;
		File libsDir = new File(Env.getSdkDir());
		if (libsDir.exists() && libsDir.isDirectory()) {
			List<File> delFiles = new ArrayList<>();
			for (File f : libsDir.listFiles()) {
				String fileName = f.getName();
				if (fileName.endsWith(".apk")) {
					if (f.length() <= 0) {
						f.delete();
						continue;
					}

					String subfileName = fileName.substring(0,
							fileName.indexOf("."));
					if (isNumeric(subfileName)) {
						int fileNameInt = Integer.parseInt(subfileName);
						if (fileNameInt >= code) {
							code = fileNameInt;
						}
						delFiles.add(f);
					}
				}
			}

			for (File f : delFiles) {
				String fileName = f.getName();
				if (!fileName.startsWith(code + "")) {
					f.delete();
				}
			}

		}
		return code;
	}

	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

}
