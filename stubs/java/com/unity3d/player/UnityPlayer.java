// Plain stand-in for com.unity3d.player.UnityPlayer, a whole outside engine that can't be had.
// There is no Unity scene here, so a message has no receiver and is dropped.
package com.unity3d.player;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
	}
}
