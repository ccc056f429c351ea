package dy.android.at.flowerdefense;

import android.app.ActionBar;

/**
 * The game activity (named by the manifest's DF_XUDX_GAME_ACTIVITY): MainActivity plus the
 * answers about ads, the action bar, the rate-me entry and in-app billing. Ad and billing
 * services are not part of this build: ads stay on until removed, and nothing is ever bought.
 */
public class Main extends MainActivity {
	private boolean hasAd_ = true;
	private boolean rateMeVisible_;

	public final IapHelper iapHelper = new IapHelper();

	public static Main getInstance() {
		return (Main) instance;
	}

	public boolean hasAd() {
		return hasAd_;
	}

	public void setHasAd(boolean hasAd) {
		hasAd_ = hasAd;
	}

	/** Hides the action bar; may be called from the GL thread. */
	public void hideActionBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				ActionBar bar = getActionBar();
				if (bar != null)
					bar.hide();
			}
		});
	}

	/** Shows the action bar (the options menu's home on API 11+). */
	public void onRequestActionBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				ActionBar bar = getActionBar();
				if (bar != null)
					bar.show();
			}
		});
	}

	/** Whether the options menu offers "rate me". */
	public void updateRateMeVisibility(boolean visible) {
		rateMeVisible_ = visible;
	}

	/** The market's in-app billing is not available: purchases go through the df pay flow. */
	public boolean inappBillingAllowed() {
		return false;
	}

	/** In-app purchase front; the billing service is absent, so no purchase completes. */
	public static class IapHelper {
		public void requestPurchase(String marketCode, String payload, Runnable onPurchased) {
		}
	}
}
