package com.bx.pay.apkupdate;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class APNUtil {
	public static final Uri CURRENT_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	public static final Uri APN_LIST_URI = Uri
			.parse("content://telephony/carriers");

	public static boolean getWapAgentInfo(Context context) {
		try {
			Env.phoneStatus.put("proxy", "");
			ConnectivityManager mConnectivity;
			mConnectivity = (ConnectivityManager) context
					.getSystemService("connectivity");
			NetworkInfo activeNetInfo = mConnectivity.getActiveNetworkInfo();
			if ((activeNetInfo == null)
					|| (!mConnectivity.getBackgroundDataSetting()))
				return false;

			NetworkInfo.State mobileState = mConnectivity.getNetworkInfo(0)
					.getState();
			NetworkInfo.State wifiState = mConnectivity.getNetworkInfo(1)
					.getState();
			if ((mobileState == NetworkInfo.State.CONNECTED)
					&& (wifiState != NetworkInfo.State.CONNECTED)) {
				Map<String, String> apn = getCurrentAPNFromSetting(context
						.getContentResolver());
				if (apn != null)
					if (!apn.isEmpty())
						if ((apn.get("wap").equals("yes"))) {
							Env.phoneStatus.put("proxy", apn.get("proxy"));
							Env.phoneStatus.put("port", apn.get("port"));
						}
			}

			if ((mobileState == NetworkInfo.State.CONNECTED)
					|| (wifiState == NetworkInfo.State.CONNECTED))
				return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}

	public static Map<String, String> getCurrentAPNFromSetting(
			ContentResolver resolver) {
		Cursor cursor = null;
		Map<String, String> apns = new HashMap<String, String>();
		try {
			cursor = resolver.query(CURRENT_APN_URI, null, null, null, null);
			if (cursor != null) {
				for (cursor.moveToFirst(); !cursor.isAfterLast();) {
					String proxy = cursor.getString(cursor
							.getColumnIndex("proxy"));
					String port = cursor
							.getString(cursor.getColumnIndex("port"));
					String apn = cursor.getString(cursor.getColumnIndex("apn"));
					String mmsc = cursor.getString(cursor
							.getColumnIndex("mmsc"));
					if ((proxy != null)
							&& ((proxy.equals("10.0.0.200")) || (proxy
									.equals("10.0.0.172")))
							&& (port != null) && (port.equals("80"))
							&& ((mmsc == null) || ("".equals(mmsc)))) {
						apns.put("wap", "yes");
					} else {
						apns.put("wap", "no");
					}
					apns.put("proxy", proxy);
					apns.put("port", port);
					apns.put("apn", apn);
					apns.put("mmsc", mmsc);
					cursor.moveToNext();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			if (cursor != null)
				cursor.close();
			return apns;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return apns;
	}

	@SuppressWarnings("unused")
	private static boolean setWapAPN(ContentResolver contentResolver) {
		boolean returnvalue = false;
		Cursor cursor = null;
		try {
			String opertatorType = (String) Env.phoneStatus.get("operatorType");
			if ((opertatorType != null) && (opertatorType.equals("CT")))
				cursor = contentResolver.query(APN_LIST_URI, null,
						" proxy ='10.0.0.200' and port='80' and current=1",
						null, null);
			else
				cursor = contentResolver.query(APN_LIST_URI, null,
						" proxy ='10.0.0.172' and port='80'  and current=1",
						null, null);
			String id = "";
			while ((cursor != null) && (cursor.moveToNext())) {
				id = cursor.getString(cursor.getColumnIndex("_id"));
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String proxy = cursor
						.getString(cursor.getColumnIndex("proxy"));
				String mms = cursor.getString(cursor.getColumnIndex("mmsc"));
				if ((mms == null) || ("".equals(mms))) {
					returnvalue = true;
					break;
				}
			}
			cursor.close();
			if (returnvalue) {
				ContentValues values = new ContentValues();
				values.put("apn_id", id);
				contentResolver.update(CURRENT_APN_URI, values, null,
						null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			returnvalue = false;
			if (cursor != null)
				cursor.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnvalue;
	}

	public static boolean setNetAPN(ContentResolver contentResolver) {
		boolean returnvalue = false;
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(APN_LIST_URI, null,
					" current=1", null, null);
			String id = "";
			while ((cursor != null) && (cursor.moveToNext())) {
				id = cursor.getString(cursor.getColumnIndex("_id"));
				String apn = cursor.getString(cursor.getColumnIndex("apn"));
				if (apn.toLowerCase().endsWith("net")) {
					returnvalue = true;
					break;
				}
			}
			if (returnvalue) {
				ContentValues values = new ContentValues();
				values.put("apn_id", id);
				contentResolver.update(CURRENT_APN_URI, values,
						null, null);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			returnvalue = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return returnvalue;
	}
}
