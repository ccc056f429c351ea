package cn.cmgame.billing.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * Values shared by the billing classes.
 */
public class Const {
	public static String subscriberId;
	public static String simSerial;
	public static String userKey;
	public static String randomCode;
	public static String encryptedImsi;

	public static final DateFormat SERVER_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
	public static final DateFormat DISPLAY_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	public static final DateFormat DISPLAY_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/** How the game is being left. */
	public enum ExitType {
		NONE
	}
}
