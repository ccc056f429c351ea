/*
 * Splash screen that keeps its parent's startup behaviour and then has EnjoyitFlowerdefensePro
 * initialise the music options; the two public static volumes start at 0.5.
 */
package df.util.enjoysrc.flowerdefense;

import android.os.Bundle;

import df.util.Util;
import df.util.enjoyad.universal.EnjoyitDeletOldSplashActivity;

public class EnjoyitFlowerdefenseSplashActivity extends EnjoyitDeletOldSplashActivity {
    public static final String TAG = Util.toTAG(EnjoyitFlowerdefenseSplashActivity.class); 
    
    public static float outerMusicVolume = 0.5f;
	public static float outerSoundVolume = 0.5f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		EnjoyitFlowerdefensePro.initMusicOption(this);
	}
}
