/*
 * Optional game features (social networks, score services, publisher links) looked up by name.
 * Returns null: no feature is on.
 */
package com.dy.android;

public class Configuration {

	public static Object getFeature(String name) {
		return null;
	}
}
