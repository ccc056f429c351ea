package cn.cmgame.billing.net;

/**
 * Receives the outcome of a BillingSender request.
 */
public interface ProductCallback {
	void onError(String error);
}
