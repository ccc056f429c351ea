package cn.cmgame.sdk.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.telephony.SmsManager;

/**
 * Sends a text message.
 */
public class SmsSender {

	/** Hands the message to the SMS service (timeoutMs unused: the service reports through sentIntent). */
	public static void sendSms(Context context, String dest, String text,
			PendingIntent sentIntent, int timeoutMs) {
		SmsManager.getDefault().sendTextMessage(dest, null, text, sentIntent, null);
	}
}
