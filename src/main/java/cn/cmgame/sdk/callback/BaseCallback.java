package cn.cmgame.sdk.callback;

/**
 * Base of the account callbacks; an error is reported as a failure.
 */
public abstract class BaseCallback {

	public void onError(String error) {
		onFailure(error);
	}

	public void onFailure(String reason) {
	}
}
