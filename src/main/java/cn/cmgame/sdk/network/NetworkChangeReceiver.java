package cn.cmgame.sdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.cmgame.billing.api.BillingSdk;

/**
 * Keeps the SDK's network type current while enabled.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (enabled && BillingSdk.getInstance() != null) {
			BillingSdk.getInstance().refreshNetworkType();
		}
	}
}
