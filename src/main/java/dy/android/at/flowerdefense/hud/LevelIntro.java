package dy.android.at.flowerdefense.hud;

import android.graphics.Paint.Align;
import android.view.KeyEvent;

import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;

/**
 * The level's opening speech: a speaker and a speech bubble (as CharacterPopup). While shown it
 * swallows touches and keys and holds the preparation countdown (event 30); a touch, back or
 * centre closes it, resumes the countdown (event 31) and then shows the ad.
 */
public class LevelIntro extends CCNode implements CCTargetedTouchDelegate, CCKeyDelegate {
	private CCSprite speaker;
	private CCSprite textBox;
	private boolean isActive;

	public static LevelIntro introWithTextAndImage(String text, String gfxFrame) {
		LevelIntro intro = new LevelIntro();
		intro.initWithTextAndImage(text, gfxFrame);
		return intro;
	}

	public void initWithTextAndImage(String text, String speakerImageName) {
		init();

		// shrink the font until the text fits into the speech bubble
		LabelTTF label = null;
		int textSize = 18;
		do {
			label = LabelTTF.labelWithString(text, 204, Align.CENTER, GameConfig.HudConfig.introFont, textSize--);
		} while (label.contentSize().height > 88 && textSize > 1);

		speaker = CCSprite.spriteWithSpriteFrameName(speakerImageName);
		textBox = CCSprite.spriteWithSpriteFrameName("popup_char_aspeechbubble.png");

		speaker.setAnchorPoint(0, 0);
		speaker.setPosition(-speaker.contentSize().width, 0);
		textBox.setAnchorPoint(0.5f, 0.5f);
		textBox.setPosition(speaker.contentSize().width - 52 + textBox.contentSize().width / 2,
				textBox.contentSize().height / 2);
		textBox.setScale(0);
		label.setAnchorPoint(0.5f, 0.5f);
		label.setPosition(66 + label.contentSize().width / 2, 15 + textBox.contentSize().height / 2);
		label.setColor(0, 0, 0);
		textBox.addChild(label, 1);

		addChild(speaker);
		addChild(textBox);

		speaker.runAction(CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
				CCMoveTo.actionWithDuration(CCMoveTo.class, 0.75f, 0, 0)));
		textBox.runAction(CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1.0f)));

		isActive = true;
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_PAUSE_PREPARATION_TIME);
	}

	public void close() {
		isActive = false;
		textBox.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0));
		speaker.runAction(CCSequence.actions(
				CCMoveTo.actionWithDuration(CCMoveTo.class, 0.5f, -speaker.contentSize().width, 0),
				CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finishClose")));
	}

	public void finishClose() {
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_RESUME_PREPERATION_TIME);
		removeFromParentAndCleanup(true);
		MainActivity.instance.showAd();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, GameConfig.ControlsConfig.TOUCH_PRIO_LEVEL_INTRO, true);
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, GameConfig.ControlsConfig.KEY_PRIO_LEVEL_INTRO, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	public boolean ccTouchBegan(UITouch touch) {
		if (isActive)
			close();
		return true;
	}

	public void ccTouchMoved(UITouch touch) {
	}

	public void ccTouchEnded(UITouch touch) {
	}

	public void ccTouchCancelled(UITouch touch) {
	}

	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_Z:
			if (isActive)
				close();
			break;
		default:
			break;
		}
		return true;
	}

	public void ccKeyUp(KeyEvent event, int keyCode) {
	}
}
