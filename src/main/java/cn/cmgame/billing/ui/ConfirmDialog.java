package cn.cmgame.billing.ui;

import android.content.Context;
import android.content.DialogInterface;

import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.sdk.util.ResourceHelper;

/**
 * "Check the network" notice; when shown for a billing point, closing it fails that billing.
 */
public class ConfirmDialog extends BillingDialog {
	private String consumeCode;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setConsumeCode(String consumeCode) {
		this.consumeCode = consumeCode;
	}

	public void setupViews() {
		setupContent(getContext(), ResourceHelper.getString("gc_billing_check_network"));
		addButton(android.R.id.button1, "gc_billing_dialog_sure", null);
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				GameInterface.BillingCallback callback = BillingSdk.getBillingCallback();
				if (consumeCode != null && callback != null) {
					callback.onBillingFail(consumeCode);
				}
			}
		});
	}
}
