/*
 * Shows a translucent pause overlay with a title, three buttons (resume, restart, exit) and the
 * current wave count, then queues a pause event and pauses sound. Touches, keys and joystick input
 * are claimed at high priority so the game underneath gets none while it is up. Resume removes the
 * layer, and onExit then queues the resume event and drops every listener registered in
 * initWithColor and onEnter. Restart opens a popup and fades the overlay out, and cancelling fades
 * it back. Exit saves unless the level has barely started, then pops the scene after a short
 * delay.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDelegate;
import com.dy.android.cocos2d.platforms.android.CCSonyJoystickDispatcher;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.Menu;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.scenes.GameScene;

import java.util.ArrayList;

public class PauseScreen extends CCLayer.CCLayerColor implements CCKeyDelegate, CCSonyJoystickDelegate, GameEventReceiver 
{
	LabelTTF pauseText;
	LabelTTF waveText;
	private Menu menu;
	/**
	 * Index into the menu's children of the item highlighted for D-pad navigation; it starts at 0,
	 * the play button, and wraps at both ends.
	 */
	private int menuItemIndex;
	/**
	 * True only on an Xperia Play whose navigation keys are not hidden; it decides whether a
	 * highlighted item is shown.
	 */
	private boolean xPeriaEnabled;
	/**
	 * Set by onExitGame so repeated presses during the save delay are ignored; cleared again in
	 * onEnter.
	 */
	protected boolean blockInput;
	private RestartMenu restartPopup;
	public static PauseScreen create()
	{
		// Colour 89,28,0 with alpha 175 of 255 makes the overlay about 69% opaque, so the paused
		// game stays visible behind it.
		PauseScreen n = new PauseScreen();
		n.initWithColor(new CCTypes.ccColor4B( 89, 28, 0, 175 ));
		return n;
	}
	@Override
	public void initWithColor(CCTypes.ccColor4B c)
	{
		super.initWithColor(c);
		setIsTouchEnabled(true);
		// Lets handleEvent react to configuration changes; onExit unregisters it.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);
		pauseText = LabelTTF.labelWithString(ResHandler.getString(R.string.T_MENU_PAUSE_PAUSE), CCDirector.sharedDirector().winSize().width, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 56, new CCTypes.ccColor3B(0, 0, 0));
		pauseText.setPosition(contentSize().width/2, contentSize().height * 0.75f);
		this.addChild(pauseText);
		MenuButtonScale play = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_play_unsel.png"), CCSprite.spriteWithSpriteFrameName("button_play_sel.png"), this, "onResumeGame");
		MenuButtonScale restart = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"), CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"), this, "onRestartLevel");
		MenuButtonScale exit = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_exit_unsel.png"), CCSprite.spriteWithSpriteFrameName("button_exit_sel.png"), this, "onExitGame");
		menu = Menu.menuWithItems(play,restart,exit);
		// In cocos2d touch dispatch lower values are served first, so -150 lets the buttons see
		// touches before this layer's -149 handler swallows them.
		menu.setTouchPriority(-150);
		// Puts the button row directly under the title: title centre, minus half the title height,
		// minus half a button height.
		menu.setPosition(menu.position.x, pauseText.position.y - pauseText.contentSize().height/2 - play.contentSize().height/2);
		// The row is made to span half the screen width; for an 800-wide screen and three 100-wide
		// buttons, padding = (400 - 300) / 2 = 50, and 300 + 2×50 = 400.
		float padding = (CCDirector.sharedDirector().winSize().width * 0.5f - (play.contentSize().width + restart.contentSize().width + exit.contentSize().width)) / 2.0f;
		menu.alignItemsHorizontallyWithPadding(padding);
		this.addChild(menu);
		// Read once here, so the label shows the wave at the moment of pausing.
		waveText = LabelTTF.labelWithString(ResHandler.getString(R.string.T_HUD_WAVE) + " " + Level.sharedInstance().currentWave + "/" + Level.sharedInstance().waveCount,
				CCDirector.sharedDirector().winSize().width, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 44, new CCTypes.ccColor3B(0, 0, 0));
		waveText.setPosition(contentSize().width/2, menu.position.y - play.contentSize().height);
		this.addChild(waveText);
		menuItemIndex = 0;
		xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
		// A highlight is shown only when D-pad navigation is available.
		if (xPeriaEnabled)
			selectItem();
		// Paired with the resume event queued in onExit.
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_PAUSE_GAME);
		Sound.stopAllSfx();
		Sound.onSystemPause();
	}
	
	private void selectItem()
	{
		((CCMenuItem)menu.children().get(menuItemIndex)).selected();
	}
	
	private void unSelectItem()
	{
		((CCMenuItem)menu.children().get(menuItemIndex)).unselected();
	}
	
	public void onRestartLevel()
	{
		if (!blockInput)
		{
			restartPopup = RestartMenu.createWithMenu(this);
			Popup.displayPopup(restartPopup,this,null,null);
			
			// Fades to opacity 0 over 0.25 s. Each node gets its own copy because one action
			// instance runs on one node; the original goes to waveText last.
			CCActionInterval.CCFadeTo action = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f, 0);
			int childCount = menu.children().size();
			for (int i=0; i < childCount; i++)
				((CCNode)menu.children().get(i)).runAction((CCActionInterval.CCFadeTo)action.copy());
				
			pauseText.runAction((CCActionInterval.CCFadeTo)action.copy());
			waveText.runAction(action);
		}
	}
	
	public void onCancelRestart()
	{
		// The restart popup is held as the director's notification node; it is exited directly and
		// the slot cleared so it no longer draws or takes input.
		CCNode popUp = CCDirector.sharedDirector().notificationNode();
		if (popUp != null)
		{
			popUp.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
			if (xPeriaEnabled)
				selectItem();
		}
		// Same fade as in onRestartLevel but back to full opacity 255.
		CCActionInterval.CCFadeTo action = CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 0.25f, 255);
		int childCount = menu.children().size();
		for (int i=0; i < childCount; i++)
			((CCNode)menu.children().get(i)).runAction((CCActionInterval.CCFadeTo)action.copy());
			
		pauseText.runAction((CCActionInterval.CCFadeTo)action.copy());
		waveText.runAction(action);
	}
	
	public void onDoRestartWave()
	{
		// Unlike onDoRestartLevel, this keeps the save games, sets Level.forceLoadAuto before
		// requesting the restart, and does not check blockInput.
		CCNode popUp = CCDirector.sharedDirector().notificationNode();
		if (popUp != null)
		{
			popUp.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
		Level.forceLoadAuto = true;
		GameScene.requestRestart();
		close();
	}
	
	public void onDoRestartLevel()
	{
		if (!blockInput)
		{
			CCNode popUp = CCDirector.sharedDirector().notificationNode();
			if (popUp != null)
			{
				popUp.onExit();
				CCDirector.sharedDirector().setNotificatonNode(null);
			}
			// discard the level's save games
			UserProfile.currentProfile().deleteSaveGames(Level.sharedInstance().name(),Level.sharedInstance().playerFraction.SUFFIX);
			GameScene.requestRestart();
			close();
		} 
	}

	public void onResumeGame() 
	{
		if (!blockInput)
		{
			close();
		}
	}

	public void onExitGame() 
	{
		if (!blockInput)
		{
			// Set before exit() so taps or keys during the 1.5 s save sequence cannot start a
			// second exit.
			blockInput = true;
			exit();
		}
	}
	
	public void close()
	{
		// Detaching with cleanup stops this layer's actions, and leaving the running scene
		// triggers onExit, which resumes the game.
		removeFromParentAndCleanup(true);
	}
	public void exit()
	{
		MainActivity.instance.hideAd();
		// save & exit
		boolean saveGame = true;
		// No save when currentWave is 1 and preparationTime is above 1.0; the else branch then
		// leaves at once.
		if (Level.sharedInstance().currentWave == 1 && Level.sharedInstance().preparationTime > 1.0f)
			saveGame = false;
		if (saveGame)
		{
			// Half the layer width wide, anchored bottom-centre 2 units above the bottom edge,
			// given z-order Integer.MAX_VALUE to draw above every sibling, and faded in from 0
			// over 0.5 s.
			LabelTTF cSave = LabelTTF.labelWithString(ResHandler.getString(R.string.T_GAME_SAVING), contentSize().width/2.0f, Paint.Align.CENTER, GameConfig.HudConfig.genericFont,
					24,new CCTypes.ccColor3B(0,0,0));
			cSave.setAnchorPoint(0.5f, 0.0f);
			cSave.setOpacity(0);
			cSave.setPosition(contentSize().width/2.0f, 2);
			this.addChild(cSave, Integer.MAX_VALUE);
			cSave.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 0.5f));
			// Saves immediately, waits 1.5 s so the message can be read, then leaves; the save
			// must run before the scene is popped.
			runAction(CCActionInterval.CCSequence.actions(CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,"saveGameFromExit"),
									CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, 1.5f),
									CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this,"exitAfterSaveMessage")));
		} else 
		{
			// Same teardown as exitAfterSaveMessage, only without the delay.
			Sound.stopAllSounds();
			Sound.onSystemResume();
			Util.updateCachedScenes();
			// Play selectionMenu BGM
			Sound.setBGM(Sound.selectionMenuLoop);
			((Director)CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
		}
	}
	
	public void saveGameFromExit()
	{
		// File name is profile id + level name + fraction suffix + difficulty mode + ".plist".
		UserProfile.currentProfile().saveGame(UserProfile.currentProfile().profileIdentifier() + Level.sharedInstance().name() + Level.sharedInstance().playerFraction.SUFFIX + Level.sharedInstance().difficultyMode + ".plist");
	}

	public void exitAfterSaveMessage()
	{
		Sound.stopAllSounds();
		Sound.onSystemResume();
		Util.updateCachedScenes();
		// Play selectionMenu BGM
		Sound.setBGM(Sound.selectionMenuLoop);
		((Director)CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
	}
	
	@Override
	public void onEnter() 
	{
		super.onEnter();
		// Re-enabled on every entry, so a layer that blocked input for an exit accepts input again
		// if shown anew.
		blockInput = false;
		// register key and joystick listeners
    	CCKeyDispatcher.sharedDispatcher().addDelegate(this, -150, true);
    	// Both delegates swallow, so keys and joystick input stop here instead of reaching the
    	// game.
    	CCSonyJoystickDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}


	@Override
	public void onExit() 
	{
		// Undoes the pause: sound and game resume, and all three registrations are removed before
		// the base class exits.
		Sound.onSystemResume();
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_RESUME_GAME);
		// remove key and joystick listeners
    	CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
    	CCSonyJoystickDispatcher.sharedDispatcher().removeDelegate(this);
    	GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
    	super.onExit();
	}
	
	@Override
	public void registerWithTouchDispatcher() 
	{
		// -149 sits just behind the menu's -150; with swallowing on and ccTouchBegan returning
		// true, any touch the menu does not take ends here.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -149, true);
	}
	
	@Override
	public boolean ccTouchBegan(ArrayList<MotionEvent> touches)
	{
		// Claims every touch so none falls through to the paused game.
		return true;
	}


	@Override
	public boolean ccKeyDown(KeyEvent event, int keyCode)
	{
		// Every key press is claimed on key down; the actions run on key up.
		return true;
	}


	@Override
	public void ccKeyUp(KeyEvent event, int keyCode)
	{
		// Navigation works even when xPeriaEnabled is false. With three items, left from index 0
		// wraps to 2 and right from 2 wraps to 0.
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_LEFT: // left
				unSelectItem();
				menuItemIndex--;
				if (menuItemIndex < 0)
					menuItemIndex = menu.children().size()-1;
				selectItem();
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT: // right
				unSelectItem();
				menuItemIndex++;
				if (menuItemIndex >= menu.children().size())
					menuItemIndex = 0;
				selectItem();
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER: // activate selected item
				((CCMenuItem)menu.children().get(menuItemIndex)).activate();
				break;
			// Key code 108 falls through to the back key and resumes the game.
			case 108:
			case KeyEvent.KEYCODE_BACK: // key back
				onResumeGame();
				break;
			default: break;
		}
	}
	
	private boolean enableXperia(Configuration config)
	{
		// Both conditions are needed: the device check and navigation that is not hidden.
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && (config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
	}


	@Override
	public void handleEvent(Message event)
	{
		switch (event.what)
		{
			case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
				{
					Configuration newConfig = (Configuration)event.obj;
					// Toggles only when the computed state differs, so repeated identical
					// configuration events do not re-select or unselect the item.
					if (enableXperia(newConfig) != xPeriaEnabled)
					{
						xPeriaEnabled = !xPeriaEnabled;
						if (xPeriaEnabled)
							selectItem();
						else
							unSelectItem();
					}
				}
				break;
			default: break;
		}
	}


	@Override
	public boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData data)
	{
		// Joystick presses are claimed and ignored, like moves and releases.
		return true;
	}


	@Override
	public void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData data)
	{
		// do nothing
	}


	@Override
	public void ccJoystickUp(CCSonyJoystickDispatcher.PointerData data)
	{
		// do nothing
	}

}
