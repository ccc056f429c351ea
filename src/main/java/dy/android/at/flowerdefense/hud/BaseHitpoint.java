/*
 * Shows the base's health as a star sprite over a radial energy bar, with idle, destroyed, wobble,
 * hit-pulse and repair effects. init builds the sprites and the repair frame list, starts the idle
 * loop and the wobble, and registers for pause and resume events. updateProgress animates the bar
 * and, the first time it reaches zero, chains into setDeathAnimation; that method cross-fades to
 * the damaged star and then drops the alive star through removeAliveStar. repair and previewRepair
 * share the repairSprite field, which removeRepairGfx clears, and both read the frames that init
 * prepares, so init must run first. Pause and resume events freeze and restart the scheduler and
 * the actions on this node and on its sprite children.
 */
package dy.android.at.flowerdefense.hud;

import android.os.Message;

import com.dy.android.cocos2d.CCAction.CCRepeatForever;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInterval.CCAnimate;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCFadeIn;
import com.dy.android.cocos2d.CCActionInterval.CCFadeOut;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCRotateBy;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCActionProgressTimer.CCProgressFromTo;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProgressTimer;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;

import java.util.ArrayList;

/**
 * DIE BASE
 */
public class BaseHitpoint extends CCNode implements GameEventReceiver {

    public static final int OFFSET_Y_ON_BASE_OBJECT     = 60;
    public static final int OFFSET_Y_ON_AMBIENT_OBJECT  = 50;

    /**
     * Idle loop timing: six frames at 0.1 s each play in 0.6 s, then a 3.0 s pause follows, so one
     * cycle lasts 3.6 s.
     */
    static final float ALIVE_ANIMATION_SPEED            = 0.1f;
    static final int ALIVE_ANIMATION_FRAME_COUNT        = 6;
    static final float ALIVE_ANIMATION_DELAY            = 3.0f;

    /**
     * Seconds that the bar takes to tween from its current percentage to the new one in
     * updateProgress.
     */
    static final float HITPOINT_BAR_PROGRESS_DURATION    = 0.5f;



    static final float DESTORYED_ANIMATION_SPEED        = 0.1f;
    static final int DESTORYED_ANIMATION_FRAME_COUNT    = 6;
    static final float DESTORYED_ANIMATION_DELAY        = 3.0f;
    /**
     * Seconds for both the damaged star's fade-in and the alive star's fade-out, which run at the
     * same time.
     */
    static final float CROSS_FADE_DURATION              = 1.5f;


    /**
     * Wobble: the node moves 5 units up over half of WOBBLE_DURATION (2.5 s) and then back, so a
     * full cycle takes 5 s.
     */
    static final int WOBBLE_DISTANCE_MAX = 5;
    static final float WOBBLE_DURATION = 5.0f;

    /**
     * Hit pulse: the node scales to HIT_UPSCALE_VALUE in 0.15 s and back to 1.0 in 0.15 s, 0.3 s
     * in total.
     */
    static final float HIT_UPSCALE_TIME = 0.15f;
    static final float HIT_DOWNSCALE_TIME = 0.15f;

    static final float HIT_UPSCALE_VALUE = 1.25f;

    CCSprite hitpointBackground;
    CCProgressTimer hitpointDisplay;
    CCSprite starAlive;
    CCSprite starDeath;
    CCSprite repairSprite;
    /**
     * Filled by initRepairFramesWithName during init and read by both repair and previewRepair.
     */
    private ArrayList<CCSpriteFrame> repairAnimationFrames;

    @Override
    public void init() {
        super.init();

        // Frame 1 is the resting image. starDeath is built here but only added to the node when
        // the base dies.
        starAlive = CCSprite.spriteWithSpriteFrameName("star_base_" + 1 + ".png");
        starDeath = CCSprite.spriteWithSpriteFrameName("star_base_damaged_" + 1 + ".png");
        hitpointBackground = CCSprite.spriteWithSpriteFrameName("star_base_energybar_empty.png");

        // The background and the bar are both centred in this node's content size, so they stack
        // exactly.
        hitpointBackground.setPosition(contentSize().width/2, contentSize().height / 2);
        hitpointDisplay = CCProgressTimer.progressWithFile(CCProgressTimer.class, "fx/star_base_energybar_full.png");
        // The bar drains counter-clockwise; a percentage of 100 shows it full.
        hitpointDisplay.setType(CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeRadialCCW);
        hitpointDisplay.setPercentage(100.0f);
        hitpointDisplay.setPosition(contentSize().width / 2, contentSize().height / 2);

        // The order 0..4..0 plays frames _1 to _5 and back again, giving a ten-frame ping-pong.
        initRepairFramesWithName("crate_fx_repair", new int[]{0,1,2,3,4,4,3,2,1,0});

        setAliveAnimation();

        // Z order: background at -2 behind the bar at -1 behind the alive star at 2. The damaged
        // star is later added at 1 and the repair effect at 100.
        addChild(hitpointDisplay, -1);
        addChild(hitpointBackground, -2);
        addChild(starAlive, 2);

        GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);

        updateWobble();
    }

    /**
     * Sets the bar instantly, with no tween and no pulse. At zero or below it swaps the stars at
     * once, skipping the cross-fade.
     */
    public void setProgress(float targetProgress){
        hitpointDisplay.setPercentage(targetProgress);

        if(targetProgress <= 0){
            starAlive.removeFromParentAndCleanup(true);
            addChild(starDeath, 1);
        }
    }

    public void updateProgress(float targetProgress){
        // The death chain runs only while the bar still shows more than zero, so setDeathAnimation
        // starts once. Later zero values take the plain tween branch.
        if(targetProgress <= 0 && hitpointDisplay.percentage() > 0){
            hitpointDisplay.runAction(
                    CCSequence.actions(
                            CCProgressFromTo.actionWithDuration(CCProgressFromTo.class, HITPOINT_BAR_PROGRESS_DURATION,
                                    hitpointDisplay.percentage(), targetProgress),
                            CCCallFunc.actionWithTarget(CCCallFunc.class, this, "setDeathAnimation")
                    )
            );
        }	
        else{
        // Plain tween from the current percentage, e.g. 80 to 60 over 0.5 s.
        hitpointDisplay.runAction(
                CCProgressFromTo.actionWithDuration(CCProgressFromTo.class, HITPOINT_BAR_PROGRESS_DURATION,hitpointDisplay.percentage(), targetProgress)
        );
        }
        
        // Every call pulses the whole node, whether the value rose or fell.
        runAction(
                CCSequence.actions(
                        CCScaleTo.actionWithDuration(CCScaleTo.class, HIT_UPSCALE_TIME, HIT_UPSCALE_VALUE),
                        CCScaleTo.actionWithDuration(CCScaleTo.class, HIT_DOWNSCALE_TIME, 1.0f)
                )
        );
    }

    public void setAliveAnimation(){
        ArrayList<CCSpriteFrame> aliveFrames = new ArrayList<CCSpriteFrame>();
        // Frames 2..6 are collected and frame 1 is appended, so each cycle ends on the same image
        // the sprite starts with.
        for(int i = 2; i <= ALIVE_ANIMATION_FRAME_COUNT; i++){
            CCSpriteFrame aliveFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("star_base_" + i + ".png");
            aliveFrames.add(aliveFrame);
        }

        aliveFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("star_base_" + 1 + ".png"));

        CCAnimation aliveAnim = CCAnimation.animationWithFrames(CCAnimation.class, aliveFrames, ALIVE_ANIMATION_SPEED);
        starAlive.runAction(
                CCRepeatForever.actionWithAction(CCRepeatForever.class,
                        CCSequence.actions(
                                CCAnimate.actionWithAnimation(CCAnimate.class, aliveAnim, false),
                                CCDelayTime.actionWithDuration(CCDelayTime.class, ALIVE_ANIMATION_DELAY)
                        )
                )
        );
    }

    /**
     * Invoked by name through CCCallFunc from updateProgress, so the method name and that string
     * must stay in step. The damaged-frame loop mirrors setAliveAnimation.
     */
    public void setDeathAnimation(){
        ArrayList<CCSpriteFrame> deathFrames = new ArrayList<CCSpriteFrame>();

        for(int i = 2; i <= DESTORYED_ANIMATION_FRAME_COUNT; i++){
            CCSpriteFrame aliveFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("star_base_damaged_" + i + ".png");
            deathFrames.add(aliveFrame);
        }

        deathFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("star_base_damaged_" + 1 + ".png"));

        CCAnimation deathAnim = CCAnimation.animationWithFrames(CCAnimation.class, deathFrames, DESTORYED_ANIMATION_SPEED);
        starDeath.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                        CCSequence.actions(
                                CCAnimate.actionWithAnimation(CCAnimate.class, deathAnim, false),
                                CCDelayTime.actionWithDuration(CCDelayTime.class, DESTORYED_ANIMATION_DELAY)
                        )
                )
        );

        // Added at z 1, below the alive star at 2, so the alive star fades out on top while the
        // damaged one fades in beneath it.
        addChild(starDeath, 1);
        starDeath.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, CROSS_FADE_DURATION));
        // After its fade the alive star is detached by removeAliveStar, called by name through
        // CCCallFunc.
        starAlive.runAction(
                CCSequence.actions(
                        CCFadeOut.actionWithDuration(CCFadeOut.class, CROSS_FADE_DURATION),
                        CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeAliveStar")
                )
        );


    }

    public void updateWobble(){
        // Sine-eased move of 5 units up over 2.5 s. Its reverse moves back down, and the pair
        // repeats forever on the node itself.
        CCEaseSineInOut wobbleForward = (CCEaseSineInOut)CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class,CCMoveBy.actionWithDuration(CCMoveBy.class, WOBBLE_DURATION * 0.5f, 0, WOBBLE_DISTANCE_MAX));
        runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                        CCSequence.actions(
                                wobbleForward,
                                wobbleForward.reverse()
                        )
                )
        );
    }

    public void removeAliveStar(){
        starAlive.removeFromParentAndCleanup(true);
    }




    /**
     * Replaces any repair or preview effect already showing. The new sprite spins two full turns
     * over 3 s before removeRepairGfx detaches it, while a second action loops the frames at 0.1 s
     * each.
     */
    public void repair() {

        if(repairSprite != null){
            repairSprite.removeFromParentAndCleanup(true);
            repairSprite = null;
        }

        // Starts on frameOrder[0], i.e. crate_fx_repair_1.
        repairSprite = CCSprite.spriteWithSpriteFrame(repairAnimationFrames.get(0));
        repairSprite.setPosition(contentSize().width / 2, contentSize().height / 2 + 0);
        CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, repairAnimationFrames, 0.1f);
        repairSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                CCSequence.actions(
                        CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, 360),
                        CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, 360),
                        CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeRepairGfx"),
                        null
                ))
        );

        repairSprite.runAction(CCRepeatForever.actionWithAction(CCRepeatForever.class,
                CCSequence.actions(
                        CCAnimate.actionWithAnimation(CCAnimate.class, anim, false),
                        null
                ))
        );
        addChild(repairSprite, 100);
    }

    public void previewRepair() {

        // Leaves early while any repair effect is on screen, so repeated previews don't stack.
        if(repairSprite != null){
            return;
        }

        // Starts on the middle frame: size 10 / 2 = 5, frameOrder[5] = 4, giving
        // crate_fx_repair_5.
        repairSprite = CCSprite.spriteWithSpriteFrame(repairAnimationFrames.get(repairAnimationFrames.size()/2));
        repairSprite.setPosition(contentSize().width / 2, contentSize().height / 2 + 0);
        repairSprite.setOpacity(0);

        CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, repairAnimationFrames, 0.1f);

        // Fades in for 0.5 s, out for 0.5 s, then waits 0.2 s; the sprite is removed after 1.2 s,
        // before the 1.5 s turn below completes.
        repairSprite.runAction(
                CCSequence.actions(
                    CCFadeIn.actionWithDuration(CCFadeIn.class, 0.5f),
                    CCFadeIn.actionWithDuration(CCFadeOut.class,0.5f),
                    CCDelayTime.actionWithDuration(CCDelayTime.class, 0.2f),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "removeRepairGfx"),
                    null
                )
        );

        repairSprite.runAction(
                CCSequence.actions(
                        CCRotateBy.actionWithDuration(CCRotateBy.class, 1.5f, 360),
                        null
                )
        );


        addChild(repairSprite, 100);
    }

    /**
     * Called by name through CCCallFunc. Clearing the field lets previewRepair show again.
     */
    public void removeRepairGfx(){
        repairSprite.removeFromParentAndCleanup(true);
        repairSprite = null;
    }

    public void initRepairFramesWithName(String animationName, int[] frameOrder) {

        repairAnimationFrames = new ArrayList<CCSpriteFrame>();

        for (int i = 0; i < frameOrder.length; i++){
            int frameNumber = frameOrder[i];

            // Entries in frameOrder are zero-based while frame names are one-based, so 0 maps to
            // "_1".
            CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(animationName+"_"+(frameNumber+1)+".png");
             repairAnimationFrames.add(frame);
        }
    }

    @Override
    public void handleEvent(Message event) {
        CCNode child;

        switch (event.what) {
            case GameEvent.EVENT_PAUSE_GAME:
                // Pausing the node stops the wobble and the pulse; the loop then stops each sprite
                // child's own animations.
                CCScheduler.sharedScheduler().pauseTarget(BaseHitpoint.this);
                CCActionManager.sharedManager().pauseTarget(BaseHitpoint.this);
                for (Object o : children()) {
                    child = (CCNode) o;

                    // Only children that are CCSprite instances are paused or resumed here.
                    if (child == null || !(child instanceof CCSprite)) continue;
                    CCScheduler.sharedScheduler().pauseTarget(child);
                    CCActionManager.sharedManager().pauseTarget(child);
                }
                break;

            case GameEvent.EVENT_RESUME_GAME:
                // Mirrors the pause branch so the same targets resume.
                CCScheduler.sharedScheduler().resumeTarget(BaseHitpoint.this);
                CCActionManager.sharedManager().resumeTarget(BaseHitpoint.this);
                for (Object o : children()) {
                    child = (CCNode) o;

                    if (child == null || !(child instanceof CCSprite)) continue;
                    CCScheduler.sharedScheduler().resumeTarget(child);
                    CCActionManager.sharedManager().resumeTarget(child);
                }
                break;
        }
    }
}
