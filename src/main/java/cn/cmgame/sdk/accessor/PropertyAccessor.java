package cn.cmgame.sdk.accessor;

import cn.cmgame.sdk.handler.StringHandler;

/**
 * Element vocabulary of the string field handler.
 */
public abstract class PropertyAccessor extends StringHandler {
}
