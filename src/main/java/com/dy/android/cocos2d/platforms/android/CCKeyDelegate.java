package com.dy.android.cocos2d.platforms.android;

import android.view.KeyEvent;

/**
 * Receives key events from CCKeyDispatcher. ccKeyDown returning true claims the key: its
 * ccKeyUp comes to this delegate.
 */
public interface CCKeyDelegate {
    boolean ccKeyDown(KeyEvent event, int keyCode);

    void ccKeyUp(KeyEvent event, int keyCode);
}
