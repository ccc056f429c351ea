/*
 * Gameplay scene: init adds the current background map and hands the scene to Level, and once the
 * entry transition finishes it starts per-frame updates and listens for pause and resume events.
 * Each update advances the Level until it reports the game over. A static restart flag, set
 * through requestRestart, makes the next update reload the same level and difficulty through
 * LoadingScene. Leaving the scene announces its destruction, unregisters it and hides the ad, and
 * cleanup disposes the shared unit, collision, shot and node managers.
 */
package dy.android.at.flowerdefense.scenes;

import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCScheduler;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.achievements.AchievementManager;
import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.hud.HudLayer;
import dy.android.at.flowerdefense.hud.PauseScreen;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.pathfinding.NodeManager;
import dy.android.at.flowerdefense.shots.ShotManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

public class GameScene extends CCScene implements GameEventReceiver {
	/**
	 * enablePauseMenu checks this tag so only one pause screen is added at a time.
	 */
	public final static int PAUSE_SCREEN_TAG = 88881337;
	/**
	 * Static, so it is shared by every GameScene and outlives scene replacement; it is cleared
	 * once a restart is carried out.
	 */
	private static boolean restart = false;

	@Override
    public void init(){
		super.init();
		addChild(BackgroundMap.currentMap(), 0);
		
		Level.sharedInstance().onGameSceneInitialized(this);
		AchievementManager.sharedInstance().resetAfterUnschedule();
	}

	@Override
    public void onEnterTransitionDidFinish()
    {
		super.onEnterTransitionDidFinish();
        scheduleUpdate();
        
		// Registered here rather than in init, so pause and resume events reach the scene only
		// once it is on screen.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this,
                GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);
    }
	
	@Override
    public void update(float dt) {
		super.update(dt);
		//unschedule updates when game is over
		if (Level.sharedInstance().update(dt))
			unscheduleUpdate();
		
		if(restart){
			// Sounds and updates stop before the scene is replaced, and the difficulty is rebuilt
			// from the stored index into difficultyModes. The flag is then cleared so the new
			// scene does not restart again.
			Sound.clearSounds();
			unscheduleUpdate();
            CCDirector.sharedDirector().replaceScene(
                    LoadingScene.sceneWithLevelName(Level.sharedInstance().name(), Level.difficultyModes.values()[
                            Level.sharedInstance().getDifficultyIndex()], false));
			restart = false;
		}	
	}
	@Override
	public void onExit(){
		super.onExit();
        Sound.clearSounds();
		// Announces the scene's end through the queue and stops it from receiving further pause
		// and resume events.
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_GAMESCENE_DESTROYED);
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);

		MainActivity.instance.hideAd();
	}
	@Override
    public void cleanup(){
        super.cleanup();
        
        // Shared managers used during play are disposed after the node tree has been cleaned up.
        UnitManagerCollection.sharedInstance().dispose();
        CollisionManager.sharedInstance().dispose();
        ShotManager.sharedInstance().dispose();
        NodeManager.sharedInstance().dispose();
    }
	
	public static void requestRestart(){
		restart = true;
	}
	
	public static boolean isRestartRequested(){
		return restart;
	}

	/**
	 * Consumes the start button; all other keys are passed on.
	 *
	 * @param event
	 * @param nKeyCode
	 * @return true if the event should not be dispatched further
	 * false if the event should be dispatched further
	 */
	@Override
	public boolean ccKeyDown(KeyEvent event, int nKeyCode) {
		switch(nKeyCode){
			case KeyEvent.KEYCODE_BUTTON_START:
				return true;
		}

		return super.ccKeyDown(event, nKeyCode);
	}

	/**
	 * Enables the pause menu on back button/start button.
	 *
	 * @param event
	 * @param nKeyCode
	 */
	@Override
	public void ccKeyUp(KeyEvent event, int nKeyCode) {
		switch(nKeyCode){
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BACK:
				enablePauseMenu();
				break;
		}
	}

	public void enablePauseMenu(){
		if(this.getChildByTag(PAUSE_SCREEN_TAG) == null){
			// Z order Integer.MAX_VALUE keeps the pause screen above every other child, and fast
			// forward is switched off whenever it appears.
			this.addChild(PauseScreen.create(), Integer.MAX_VALUE, PAUSE_SCREEN_TAG);

            HudLayer.sharedInstance().disableFastForward();
		}
	}

	@Override
	public void handleEvent(Message message) {
		switch (message.what) {
			case GameEvent.EVENT_PAUSE_GAME:
				// Pauses scheduled updates and actions for this scene node only; resume reverses
				// both.
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				break;
			case GameEvent.EVENT_RESUME_GAME:
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				break;
		}
	}
}
