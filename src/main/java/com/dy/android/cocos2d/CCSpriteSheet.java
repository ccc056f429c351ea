/*
 * Old name of CCSpriteBatchNode.
 */
package com.dy.android.cocos2d;

public class CCSpriteSheet extends CCSpriteBatchNode {
}
