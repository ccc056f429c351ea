package cn.cmgame.billing.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.cmgame.billing.api.BillingSdk;
import cn.cmgame.billing.api.GameInterface;
import cn.cmgame.billing.model.ConsumerCodeInfo;
import cn.cmgame.billing.model.LoginParams;
import cn.cmgame.sdk.util.ResourceHelper;

/**
 * The SDK's dialog: pay for a billing point, confirm leaving the game, or tell that login failed.
 * Buttons carry the ids of an AlertDialog's (button1 positive, button2 negative, button3 neutral).
 */
public class BillingDialog extends Dialog {
	private LinearLayout buttons;

	public BillingDialog(Context context, int theme) {
		super(context, theme);
	}

	/** Lays out the message and an empty button row. */
	protected void setupContent(Context context, String message) {
		setTitle(ResourceHelper.getStringId("gc_billing_dialog_information"));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16 * BillingSdk.getDensity());
		root.setPadding(pad, pad, pad, pad);
		TextView text = new TextView(context);
		text.setId(android.R.id.message);
		text.setText(message);
		root.addView(text);
		buttons = new LinearLayout(context);
		root.addView(buttons);
		setContentView(root);
	}

	protected void addButton(int id, String textName, final Runnable action) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(ResourceHelper.getString(textName));
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				if (action != null) {
					action.run();
				}
			}
		});
		buttons.addView(button, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/**
	 * Offers the billing point; mode 0 shows "no thanks" instead of "cancel". Paying sends the
	 * buy request of the charge config; the billing callback hears success, failure or cancel.
	 */
	public void setupBilling(Context context, int mode, final boolean forceBilling,
			final String consumeCode) {
		final GameInterface.BillingCallback callback = BillingSdk.getBillingCallback();
		final LoginParams config = BillingSdk.getInstance().getChargeConfig();
		String pi = consumeCode;
		String message = consumeCode;
		for (ConsumerCodeInfo item : BillingSdk.getInstance().getConsumeItems()) {
			String code = item.getConsumerCode();
			if (!TextUtils.isEmpty(code) && code.endsWith(consumeCode)) {
				pi = code;
				message = String.format(ResourceHelper.getString("gc_billing_pay_info"),
						item.getConsumerName(), item.getPrice());
				break;
			}
		}
		setupContent(context, message);
		final String buyCode = pi;
		addButton(android.R.id.button1, "gc_billing_dialog_positive", new Runnable() {
			public void run() {
				LoginParams.submitBuyRequest(config.getBuyUrl(), buyCode, null, null,
						new LoginParams.PurchaseCallback() {
							@Override
							public void onSuccess() {
								if (!forceBilling) {
									BillingSdk.setActivateFlag(consumeCode, true);
								}
								BillingSdk.incrementCounter(consumeCode);
								if (callback != null) {
									callback.onBillingSuccess(consumeCode);
								}
							}

							@Override
							public void onFailure(String reason) {
								if (callback != null) {
									callback.onBillingFail(consumeCode);
								}
							}
						});
			}
		});
		final Runnable cancel = new Runnable() {
			public void run() {
				if (callback != null) {
					callback.onUserOperCancel(consumeCode);
				}
			}
		};
		if (mode == 0) {
			addButton(android.R.id.button3, "gc_billing_dialog_neutral", cancel);
		} else {
			addButton(android.R.id.button2, "gc_billing_dialog_cancel", cancel);
		}
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel.run();
			}
		});
	}

	/** Asks whether to leave the game. */
	public void setupExit(Context context, final GameInterface.GameExitCallback callback) {
		setupContent(context, ResourceHelper.getString("gc_billing_exit_game"));
		addButton(android.R.id.button1, "gc_billing_dialog_sure", new Runnable() {
			public void run() {
				callback.onConfirmExit();
			}
		});
		final Runnable cancel = new Runnable() {
			public void run() {
				callback.onCancelExit();
			}
		};
		addButton(android.R.id.button2, "gc_billing_dialog_cancel", cancel);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel.run();
			}
		});
	}

	/** Tells that the SDK could not log in (no SIM, roaming or no answer). */
	public void attachContext(Context context) {
		setupContent(context, ResourceHelper.getString("gc_billing_login_fail"));
		addButton(android.R.id.button1, "gc_billing_dialog_sure", null);
	}
}
