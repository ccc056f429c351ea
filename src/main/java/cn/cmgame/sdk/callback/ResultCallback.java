package cn.cmgame.sdk.callback;

/**
 * Result of an asynchronous call: success goes to onResult, an error to onFailure.
 */
public abstract class ResultCallback {

	public void onSuccess(Object result) {
		onResult(result);
	}

	public void onResult(Object result) {
	}

	public void onError(String error) {
		onFailure(error);
	}

	public void onFailure(String reason) {
	}
}
