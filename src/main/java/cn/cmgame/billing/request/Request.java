package cn.cmgame.billing.request;

/**
 * A game-hall request (same transport as the billing ones).
 */
public abstract class Request extends cn.cmgame.billing.net.Request {

	public Request(RequestParams params) {
		super(params);
	}
}
