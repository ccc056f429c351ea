/*
 * Wraps one purchase request as a Runnable: run() hands the market code and payload to the
 * activity's iapHelper along with a callback. When that callback is invoked, it moves onto the UI
 * thread and calls item.purchased() there.
 */
package dy.android.at.flowerdefense.dlc;

import dy.android.at.flowerdefense.Main;

class DlcItemClosure implements Runnable {
	final DlcItem item;
	
	final Main activity;
	
	final String marketCode;
	
	final String marketPayload;
	
	DlcItemClosure(DlcItem item, Main activity, String marketCode, String marketPayload) {
		this.item = item;
		this.activity = activity;
		this.marketCode = marketCode;
		this.marketPayload = marketPayload;
	}
	
    @Override
    public void run() {
		Runnable callback = new Runnable() {
			@Override
			public void run() {
				// mark the item as purchased on the UI thread
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						item.purchased();
					}
				});
			}
		};
        activity.iapHelper.requestPurchase(marketCode, marketPayload, callback);
    }
}
