/*
 * Shows a character intro popup: a speaker sprite slides in from the left, a speech bubble bounces
 * open beside it, and a preview sound plays for known speakers. It closes on any touch, on the
 * back, centre or Z key, or after 15 seconds. Building is done through popupWithTextAndImage,
 * which queues a pause-preparation-time event and schedules update for the countdown. Each caller
 * of close checks isActive first, and close clears it, so these triggers close the popup once;
 * close animates out and finishClose removes the node. onEnter and onExit add and remove
 * swallowing touch and key delegates, and pause and resume events freeze or restart the node and
 * its children.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.graphics.Paint.Align;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.AudioPlayer;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

public class CharacterPopup extends CCNode implements CCTargetedTouchDelegate, CCKeyDelegate, GameEventReceiver {
    
    /**
     * Seconds the popup stays open before update closes it on its own.
     */
    private static final float REGULAR_COUNTDOWN = 15.0F;

    private CCSprite textBox, speaker;
    /**
     * Reduced by each frame's delta in update and set to REGULAR_COUNTDOWN when the popup is
     * built.
     */
    private float countdownToClose;
    /**
     * True from building until close. Touch, key and timer triggers all check it before closing.
     */
    private boolean isActive;
    /**
     * Tracks whether Xperia Play controls are exposed, and is flipped by configuration-change
     * events.
     */
    private boolean xPeriaEnabled;
    /**
     * Stays null when the speaker image matches none of the listed names, and startSound then
     * plays nothing.
     */
    private AudioPlayer introSound;

    public static CharacterPopup popupWithTextAndImage(String text, String imagePath){
        CharacterPopup popup = new CharacterPopup();
        popup.initWithTextAndImage(text,imagePath);
        return popup;
    }

    public void initWithTextAndImage(String text, String speakerImageName){
        init();

        // The bubble text wraps at 204 units wide and must fit within a height of 88.
        int wrapLength = 204;
        float textWidth = 0;
        float textHeight = 999;

        // shrink the font until the text fits into the speech bubble
        LabelTTF introduction = null;
        int textSize = 18;
        // The label is rebuilt one size smaller until its height is 88 or less. For example, if 18
        // gives 100 and 17 gives 80, the size-17 label is kept. Starting with a height of 999
        // makes the loop run at least once, so introduction is set afterwards.
        while (textHeight > 88) {
            introduction = LabelTTF.labelWithString(
                    text,
                    wrapLength,
                    Align.CENTER,
                    GameConfig.HudConfig.introFont,
                    textSize
            );
            textWidth = introduction.contentSize().width;
            textHeight = introduction.contentSize().height;
            textSize--;
        }

        speaker = CCSprite.spriteWithSpriteFrameName(speakerImageName);
        textBox = CCSprite.spriteWithSpriteFrameName("popup_char_aspeechbubble.png");

        speaker.setAnchorPoint(0,0);
        // Starts one full width left of the origin, off to the side, and bounces to (0, 0) below.
        speaker.setPosition(-speaker.contentSize().width, 0);
        textBox.setAnchorPoint(0.5f,0.5f);
        // The x value reduces to half the bubble width minus 52. The later move by the speaker's
        // width leaves the bubble overlapping the speaker by 52.
        textBox.setPosition(
                speaker.contentSize().width - 52 + (textBox.contentSize().width / 2)  - speaker.contentSize().width,
                (textBox.contentSize().height / 2)
        );
        // Scale 0 hides the bubble until its delayed scale-in.
        textBox.setScale(0.0f);
        // Coordinates are inside the bubble: the text's left edge sits at 66, and it is raised 15
        // above the bubble's vertical centre.
        introduction.setPosition(66 + textWidth / 2, 15 + (textBox.contentSize().height / 2));
        introduction.setAnchorPoint(0.5f,0.5f);
        introduction.setColor(0,0,0);
        textBox.addChild(introduction, 1);

        addChild(speaker);
        addChild(textBox);

        isActive = true;
        countdownToClose = REGULAR_COUNTDOWN;

        // Queued as soon as the popup is built, so preparation time is held while the character
        // speaks.
        GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_PAUSE_PREPARATION_TIME);
        scheduleUpdate();

        // Maps speaker images to preview sounds; a later matching block would override an earlier
        // one.
        if(speakerImageName.equals("popup_red_pig.png")||
           speakerImageName.equals("popup_red_wolf.png")||
           speakerImageName.equals("popup_blue_rabbit.png")||
           speakerImageName.equals("popup_blue_cow.png"))
            this.introSound = Sound.previewSoldier;

        if(speakerImageName.equals( "popup_red_crocodile.png")||
           speakerImageName.equals("popup_blue_orangutan.png"))
            this.introSound = Sound.previewTank;

        if(speakerImageName.equals("popup_red_hippo.png"))
            this.introSound = Sound.previewMedic;

        if(speakerImageName.equals("popup_blue_rhinoceros.png"))
            this.introSound = Sound.previewFlamer;

        // The speaker lands after 0.75 s, and only then does startSound run, so the sound follows
        // the landing.
        speaker.runAction(
                CCSequence.actions(
                        CCDelayTime.actionWithDuration(CCDelayTime.class, 0),
                        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                                CCMoveTo.actionWithDuration(CCMoveTo.class, 0.75f, 0, 0)
                        ),
                        CCCallFunc.actionWithTarget(CCCallFunc.class, this, "startSound")
                )
        );

        // The bubble waits 0.5 s, then scales and moves at once over 0.75 s, as two parallel
        // actions.
        textBox.runAction(
                CCSequence.actions(
                        CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
                        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                                CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1.0f)
                        )
                )
        );
        textBox.runAction(
                CCSequence.actions(
                        CCDelayTime.actionWithDuration(CCDelayTime.class, 0.5f),
                        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                                CCMoveBy.actionWithDuration(CCMoveBy.class, 0.75f, speaker.contentSize().width, 0)
                        )
                )
        );

        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);

    }

    /**
     * Called by name through CCCallFunc when the speaker finishes sliding in.
     */
    public void startSound(){
        if(introSound!=null)
            Sound.startSound(introSound);
    }

    /**
     * Stopping the update first keeps the countdown from calling close again. The speaker slides
     * out after 0.25 s for 0.75 s before finishClose; the bubble shrinks and slides back over 0.5
     * s.
     */
    public void close(){

        // only perform once
        unscheduleUpdate();
        isActive = false;

        speaker.runAction(
                CCSequence.actions(
                        CCDelayTime.actionWithDuration(CCDelayTime.class, 0.25f),
                        CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class,
                                CCMoveTo.actionWithDuration(CCMoveTo.class, 0.75f, -speaker.contentSize().width, 0)
                        ),
                        CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finishClose")
                )
        );
        textBox.runAction(
                CCSequence.actions(
                        CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0),
                        null
                )
        );
        textBox.runAction(
                CCSequence.actions(
                        CCMoveBy.actionWithDuration(CCMoveBy.class, 0.5f, -speaker.contentSize().width, 0),
                        null
                )
        );

    }

    /**
     * Detaches and cleans up this node, which triggers onExit and so unregisters every delegate.
     */
    public void finishClose(){
        removeFromParentAndCleanup(true);
    }

    @Override
    public void onEnter() {
        super.onEnter();

        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);

        // The very low priority value is served first by these cocos2d dispatchers, and swallowing
        // keeps input from reaching nodes underneath.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, -2147483647, true);
        CCKeyDispatcher.sharedDispatcher().addDelegate(this, -2147483647, true);
    }

    @Override
    public void onExit() {
        // All registrations are dropped before the base class exit, so no event reaches a detached
        // popup.
        GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
        CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
        CCKeyDispatcher.sharedDispatcher().removeDelegate(this);
        super.onExit();
    }

    @Override
    public boolean ccTouchBegan(UITouch touch) {
        CGPoint touchLocation = CCDirector.sharedDirector().convertToGL(touch.locationInView());
        touchLocation = this.convertToNodeSpace(touchLocation);

        // A touch anywhere closes the popup while it is active. After that, touches return false
        // and pass through during the slide-out.
        if(isActive) {
            close();
            return true;
        }

        return false;
    }

    @Override
    public void ccTouchMoved(UITouch touch) {}
    @Override
    public void ccTouchEnded(UITouch touch) {}
    @Override
    public void ccTouchCancelled(UITouch touch) {}

    @Override
    public boolean ccKeyDown(KeyEvent event, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_BUTTON_Z:
                if(isActive)
                    close();
                break;

            default:
                break;
        }

        // Returns true for every key, so keys are consumed as long as the delegate is registered,
        // even after close.
        return true;
    }

    @Override
    public void ccKeyUp(KeyEvent event, int keyCode) {}

    private boolean enableXperia(Configuration newConfig) {
        // True only on an Xperia Play whose navigation controls are not hidden.
        return (CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && newConfig.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO);
    }

    @Override
    public void handleEvent(Message event) {
        CCNode child;
        Configuration newConfig;
        switch (event.what) {
            case GameEvent.EVENT_PAUSE_GAME:
            	// Pausing this node stops the countdown and its actions; the loop then pauses the
            	// speaker and the bubble.
            	CCScheduler.sharedScheduler().pauseTarget(CharacterPopup.this);
                CCActionManager.sharedManager().pauseTarget(CharacterPopup.this);
                for (Object o : children()) {
                    child = (CCNode) o;

                    if (child == null) continue;
                    CCScheduler.sharedScheduler().pauseTarget(child);
                    CCActionManager.sharedManager().pauseTarget(child);
                }
                break;

            case GameEvent.EVENT_RESUME_GAME:
            	CCScheduler.sharedScheduler().resumeTarget(CharacterPopup.this);
                CCActionManager.sharedManager().resumeTarget(CharacterPopup.this);
                for (Object o : children()) {
                    child = (CCNode) o;

                    if (child == null) continue;
                    CCScheduler.sharedScheduler().resumeTarget(child);
                    CCActionManager.sharedManager().resumeTarget(child);
                }
                break;

            case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
                newConfig = (Configuration)event.obj;

                // The flag flips only when the device state differs from the tracked one, so
                // repeated identical events change nothing.
                if (enableXperia(newConfig) != xPeriaEnabled) {
                    xPeriaEnabled = !xPeriaEnabled;

                }

                break;
        }
    }

    @Override
    public void update(float deltaTime) {
        // At 60 fps, about 900 frames pass before the 15 s countdown reaches zero and close runs.
        countdownToClose -= deltaTime;
        if(countdownToClose <= 0 && isActive){
            close();
            return;
        }

    }
}
