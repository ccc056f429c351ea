package cn.cmgame.sdk.handler;

/**
 * Common base of every field handler kept in a type descriptor.
 */
public abstract class AttributeHandler {
}
