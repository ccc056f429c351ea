/*
 * Triggers a rich ad once the entry transition ends, then after 0.5 s fades to the Shop scene.
 */
package dy.android.at.flowerdefense.scenes;

import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCTransition;

import dy.android.at.flowerdefense.MainActivity;

public class InterstitialScene extends CCScene{

	@Override
	public void onEnterTransitionDidFinish() {
		super.onEnterTransitionDidFinish();
		MainActivity.instance.richAdTrigger();
		CCScheduler.sharedScheduler().scheduleSelector("fadeOut", this, 0.5f, false);
        scheduleUpdate();
	}

	public void fadeOut(float dt){
		// Clears every selector on this scene, including the per-frame update, before replacing it
		// with a 0.5 s fade into a new Shop node.
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
		CCDirector.sharedDirector().replaceScene(
				CCTransition.CCTransitionFade.transitionWithDuration(
                        CCTransition.CCTransitionFade.class, 0.5f, Shop.node(Shop.class)));
	}
}
