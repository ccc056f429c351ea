package dy.android.at.flowerdefense;

import com.dy.android.cocos2d.CCDirector;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.scenes.GameScene;
import dy.android.at.flowerdefense.scenes.LoadingScene;

import host.AppStart;

/** The first level (jingjigu, easy) loaded as the level choice loads it: the loading scene, then the game scene. */
public final class FirstLevel {

	/** push: over the running scene, so that leaving the level returns to it; loadSavegame: as the level choice passes it */
	public static void load(AppStart app, boolean push, boolean loadSavegame) throws Exception {
		LoadingScene loading = LoadingScene.sceneWithLevelName("jingjigu", Level.difficultyModes.easy, loadSavegame);
		if (push)
			CCDirector.sharedDirector().pushScene(loading);
		else
			CCDirector.sharedDirector().replaceScene(loading);
		app.frames(60);
		CCDirector.sharedDirector().replaceScene(GameScene.node(GameScene.class));
		app.frames(30);
	}
}
