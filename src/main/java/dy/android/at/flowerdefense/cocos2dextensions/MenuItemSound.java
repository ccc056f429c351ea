package dy.android.at.flowerdefense.cocos2dextensions;

/**
 * Lets callers select an item with or without its selection sound.
 */
public interface MenuItemSound {
	public void selected(boolean playhSound);
}
