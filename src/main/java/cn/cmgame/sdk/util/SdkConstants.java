package cn.cmgame.sdk.util;

/**
 * Values shared across the SDK.
 */
public class SdkConstants {
	/** Input of the e-mag signature. */
	public static String cachedValueB;

	/** Short names of the network kinds (same enum as NetworkUtil.NetworkType). */
	public static final class NetworkType {
		public static final NetworkUtil.NetworkType WIFI = NetworkUtil.NetworkType.WIFI;
	}
}
