package cn.cmgame.sdk.util;

/**
 * Network kinds the SDK tells apart.
 */
public class NetworkUtil {

	public enum NetworkType {
		NONE, WIFI, MOBILE
	}
}
