package cn.cmgame.billing.net;

import android.os.Handler;

import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.model.LoginParams;

/**
 * Sends the signed product request to the charge server of the config.
 */
public class BillingSender {
	private final String keyName;
	private final String secretName;

	/** Replies already come on the main thread, so the handler is not needed. */
	public BillingSender(String keyName, String secretName, Handler handler) {
		this.keyName = keyName;
		this.secretName = secretName;
	}

	public void send(final ProductCallback callback) {
		final LoginParams config = BillingSdk.getInstance().getChargeConfig();
		RequestParams params = new RequestParams();
		params.put(keyName, config.getCpId());
		params.put(secretName, config.getContentId());
		new Request(params) {
			@Override
			public String getMethod() {
				return "GET";
			}

			@Override
			public String getBaseUrl() {
				return config.getBuyUrl();
			}

			@Override
			public void onFailure(String error) {
				callback.onError(error);
			}
		}.execute();
	}
}
