/*
 * Runnable that opens the app's menu, requesting the action bar on Android API level 11 and above,
 * otherwise opening the older options menu.
 */
package dy.android.at.flowerdefense.scenes;

import android.os.Build;

import dy.android.at.flowerdefense.Main;

class MainMenuClosure implements Runnable {

	final MainMenu mainMenu;
	
	MainMenuClosure(MainMenu parent) {
		mainMenu = parent;
	}
	
	@Override
	public void run() {
	    if(Build.VERSION.SDK_INT>=11) {
			Main.getInstance().onRequestActionBar();	
	    } else {
	    	Main.getInstance().openOptionsMenu();
	    }
	}
	
}
