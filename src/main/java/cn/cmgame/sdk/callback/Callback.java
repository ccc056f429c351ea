package cn.cmgame.sdk.callback;

/**
 * Base of the request callbacks of the game-hall models.
 */
public abstract class Callback {

	public abstract void onError(String error);
}
