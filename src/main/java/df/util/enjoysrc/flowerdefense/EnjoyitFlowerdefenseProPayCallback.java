/*
 * Receives the result of one payment. On E_SUCCESS it passes the stored context and purchase code
 * to buyCoinsSuccess, which credits coins or marks the level paid. Every other result is only
 * logged.
 */
package df.util.enjoysrc.flowerdefense;

import android.content.Context;
import android.util.Log;

import df.util.enjoyad.pay.IEnjoyitPayResultCallBack;

final class EnjoyitFlowerdefenseProPayCallback implements IEnjoyitPayResultCallBack {
	final Context ctx;
	final int moneyType;
	
	EnjoyitFlowerdefenseProPayCallback(Context ctx, int moneyType) {
		this.ctx = ctx;
		this.moneyType = moneyType;
	}
	
	public void resultCallBack(EPayResult resultCode, String order) {
		Log.i(EnjoyitFlowerdefensePro.TAG, "resultCallBack resultCode " + resultCode + ", order = " + order);
		
		switch(resultCode) {
			case E_SUCCESS: {
				EnjoyitFlowerdefensePro.buyCoinsSuccess(ctx, moneyType);
				
				break;
			}
			
			default: {
				
				break;
			}
		}
	}
}
