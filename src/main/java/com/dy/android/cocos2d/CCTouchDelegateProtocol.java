package com.dy.android.cocos2d;

import com.dy.android.cocos2d.support.UITouch;

/**
 * Holder of the touch delegate protocols.
 */
public class CCTouchDelegateProtocol {

    /**
     * Receives single touches. ccTouchBegan returning true claims the touch: the later moved,
     * ended and cancelled calls for it come to this delegate.
     */
    public interface CCTargetedTouchDelegate {
        boolean ccTouchBegan(UITouch touch);

        void ccTouchMoved(UITouch touch);

        void ccTouchEnded(UITouch touch);

        void ccTouchCancelled(UITouch touch);
    }
}
