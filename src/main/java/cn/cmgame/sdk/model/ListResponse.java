package cn.cmgame.sdk.model;

/**
 * Reply that carries a list of elements.
 */
public class ListResponse extends Response {
}
