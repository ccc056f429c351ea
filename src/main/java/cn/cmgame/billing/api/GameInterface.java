package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Public face of the billing SDK: each call is handed to BillingSdk. Where the SDK cannot serve
 * it (initializeApp threw) the caller gets the unpaid answer.
 */
public class GameInterface {
	private static final String TAG = "GameInterface";

	// true once BillingSdk has initialised from its config
	private static boolean sdkReady;

	/** Outcome of doBilling; exactly one method is called per billing. */
	public interface BillingCallback {
		void onBillingSuccess(String code);

		void onBillingFail(String code);

		void onUserOperCancel(String code);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		try {
			BillingSdk.initializeApp(activity);
			sdkReady = true;
		} catch (RuntimeException e) {
			sdkReady = false;
			Log.w(TAG, "billing SDK not initialised: " + e.getMessage());
		}
	}

	public static void doBilling(Context context, boolean noThanks, boolean forceBilling,
			final String consumeCode, final BillingCallback callback) {
		if (sdkReady) {
			BillingSdk.doBilling(context, noThanks, forceBilling, consumeCode, callback);
			return;
		}
		// unpaid, answered later on the main thread like the SDK's own answer
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onBillingFail(consumeCode);
			}
		});
	}

	public static boolean getActivateFlag(String consumeCode) {
		return sdkReady && BillingSdk.getActivateFlag(consumeCode);
	}

	/** The SDK's exit dialog; it needs only initializeApp to have run, not the config. */
	public static void exit(Context context, GameExitCallback callback) {
		BillingSdk.exit(context, callback);
	}

	public static boolean isMusicEnabled() {
		return BillingSdk.isMusicEnabled();
	}

	public static void viewMoreGames(Context context) {
		BillingSdk.viewMoreGames(context);
	}
}
