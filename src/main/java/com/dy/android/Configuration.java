/*
 * Optional game features (social networks, score services, publisher links) looked up by name.
 * A null result means the feature is off; no feature is configured in this build.
 */
package com.dy.android;

public class Configuration {

	public static Object getFeature(String name) {
		return null;
	}
}
