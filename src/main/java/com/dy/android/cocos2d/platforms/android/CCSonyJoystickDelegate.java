package com.dy.android.cocos2d.platforms.android;

import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher.PointerData;

/**
 * Receives the Xperia Play touchpad from CCSonyJoystickDispatcher. ccJoystickDown returning true
 * claims the pointer: its moves and its up come to this delegate.
 */
public interface CCSonyJoystickDelegate {
    boolean ccJoystickDown(PointerData data);

    void ccJoystickMoved(PointerData data);

    void ccJoystickUp(PointerData data);
}
