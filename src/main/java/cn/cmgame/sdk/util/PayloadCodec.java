package cn.cmgame.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Encodes the text of the login SMS.
 */
public class PayloadCodec {

	public static String encode(String text) {
		try {
			return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
