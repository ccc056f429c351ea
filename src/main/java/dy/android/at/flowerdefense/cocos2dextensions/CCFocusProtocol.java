package dy.android.at.flowerdefense.cocos2dextensions;

/** A node that can hold the key/D-pad focus. */
public interface CCFocusProtocol {
	public void onFocusChanged(boolean hasFocus);

	public boolean hasFocus();
}
