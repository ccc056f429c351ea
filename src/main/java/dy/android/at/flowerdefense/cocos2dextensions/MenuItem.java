/*
 * A plain menu item that plays the click sound on selection unless it is muted or the caller
 * passes false.
 */
package dy.android.at.flowerdefense.cocos2dextensions;

import com.dy.android.cocos2d.CCMenuItem;

import dy.android.at.flowerdefense.fdsound.Sound;

public class MenuItem extends CCMenuItem implements MenuItemSound {
	
	protected boolean muteSound;
	
	protected void mute(boolean mute) {
		muteSound = mute;
	}

	@Override
	public void selected() {
		selected(true);
	}
	
	public void selected( boolean sound ) {
		super.selected();
		if(!muteSound && sound) {
			Sound.startSound(Sound.clickButton);
		}
	}
}
