package cn.cmgame.billing.request;

/**
 * Parameters of a game-hall request (same as the billing ones).
 */
public class RequestParams extends cn.cmgame.billing.net.RequestParams {
}
