package dy.android.at.flowerdefense.cocos2dextensions;

import java.util.ArrayList;

import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCTransition;

import dy.android.at.flowerdefense.config.GameConfig;

/** The game's director: scene stack access, popping through a transition and fast forward. */
public class Director extends CCDirector.CCTimerDirector {
	private static boolean fastForwardEnabled_ = false;

	/** Makes sharedDirector() create this class; call before the first sharedDirector(). */
	public static void setDirectorType() {
		directorClass = Director.class;
	}

	public static boolean isFastForwardEnabled() {
		return fastForwardEnabled_;
	}

	public static void setFastForwardEnabled(boolean enabled) {
		fastForwardEnabled_ = enabled;
	}

	/** While fast forward is on, the game runs FAST_FORWARD_MULTIPLIER times as fast. */
	@Override
	public void calculateDeltaTime() {
		super.calculateDeltaTime();
		if (fastForwardEnabled_)
			dt *= GameConfig.ControlsConfig.FAST_FORWARD_MULTIPLIER;
	}

	/** The real (unscaled) frame time, for the frame-rate guards of the effects. */
	public float deltaTime() {
		return frameDT;
	}

	public ArrayList<CCScene> sceneStack() {
		return scenesStack_;
	}

	/** Like popScene, but the scene below comes in through a transition of class cls lasting t seconds. */
	public void popSceneWithTransition(Class<? extends CCTransition.CCTransitionScene> cls, float t) {
		scenesStack_.remove(scenesStack_.size() - 1);
		int c = scenesStack_.size();
		if (c == 0) {
			end();
		} else {
			sendCleanupToScene_ = true;
			nextScene_ = CCTransition.CCTransitionScene.transitionWithDuration(cls, t, scenesStack_.get(c - 1));
		}
	}

	/** Drops the scene just below the running one, so the next pop skips it. */
	public void removeItemFromStack() {
		CCScene scene = scenesStack_.remove(scenesStack_.size() - 2);
		scene.cleanup();
	}
}
