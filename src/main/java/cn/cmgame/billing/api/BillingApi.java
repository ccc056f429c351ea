package cn.cmgame.billing.api;

import cn.cmgame.billing.model.UserInfo;

/**
 * Account view of the running billing SDK; the session is the SDK's login state.
 */
public class BillingApi {
	private static final BillingApi INSTANCE = new BillingApi();

	/** null until the SDK is initialised. */
	public static BillingApi getInstance() {
		return BillingSdk.getInstance() == null ? null : INSTANCE;
	}

	public BillingApi getSession() {
		return this;
	}

	public UserInfo getUserInfo() {
		return BillingSdk.getInstance().getBillingAccount();
	}
}
