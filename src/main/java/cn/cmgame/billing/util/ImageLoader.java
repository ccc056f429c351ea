package cn.cmgame.billing.util;

/**
 * Loader of game images (GameDetail.loadImage takes one; nothing is read from it).
 */
public class ImageLoader {
}
