// Plain stand-in for the MM purchase SDK (mm.purchasesdk), an outside billing SDK that can't be had.
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {
	void onBeforeApply();

	void onAfterApply();

	void onBeforeDownload();

	void onAfterDownload();

	void onInitFinish(int code);

	@SuppressWarnings("rawtypes")
	void onBillingFinish(int code, HashMap result);

	@SuppressWarnings("rawtypes")
	void onQueryFinish(int code, HashMap result);
}
