// Plain stand-in for the MM purchase SDK (mm.purchasesdk), an outside billing SDK that can't be had.
// There is no billing back end: it answers unpaid, every order ends in the listener's failure path.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Purchase {
	// the only result code it reports: neither success (102/104) nor cancel (222)
	private static final int NO_BACKEND = -1;

	private static Purchase sInstance;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public static String getReason(int code) {
		return "no billing back end (stand-in), code " + code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context ctx, final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onInitFinish(NO_BACKEND);
			}
		});
	}

	// result comes later on the main thread, as from the real SDK
	public void order(Context ctx, String payCode, int count, final OnPurchaseListener listener) {
		mHandler.post(new Runnable() {
			public void run() {
				listener.onBillingFinish(NO_BACKEND, null);
			}
		});
	}
}
