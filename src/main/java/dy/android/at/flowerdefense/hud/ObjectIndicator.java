/*
 * Keeps a HUD sprite tracking a game object's screen position every frame. When the object is off
 * screen the sprite pins itself to the screen edge, and it can turn to point at the object.
 * initWithObject builds a looping frame animation on the inner sprite_, sizes the node, schedules
 * update and registers for pause and resume events. update clamps or projects the position, keeps
 * it out of the top band and the ad area, sets the rotation, then runs an auto-fade state machine
 * in fadeIn and fadeOut that shares fadeDelay and fadeState. While the action started by
 * setDuration is unfinished, an object that is not visible on the map keeps the indicator fading
 * in.
 */
package dy.android.at.flowerdefense.hud;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.MainActivity;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;

import java.util.ArrayList;

public class ObjectIndicator extends CCSprite implements GameEventReceiver {

	public CCSprite						sprite_;
	protected GameObject				referenceObject_;

	/**
	 * Scratch output for screenPosition, shared by every instance; update overwrites it before
	 * each read.
	 */
	protected static CGGeometry.CGPoint	updateCache_	= new CGGeometry.CGPoint();

	/**
	 * Holds the frames from firstFrame to lastFrame inclusive.
	 */
	private ArrayList<CCSpriteFrame>	frames;

	protected int						defaultRotation_;

	protected boolean					useVector_;
	protected boolean					rotate_;
	private float						moveDuration;
	private float						moveX;
	private float						moveY;

	/**
	 * Seconds elapsed in the current fade, clamped to AUTO_FADE_DURATION.
	 */
	protected float						fadeDelay;
	/**
	 * -1 while fading out, 1 while fading in, 0 when idle or finished.
	 */
	protected int						fadeState;
	protected boolean					autofadeEnabled_;
	private static final float			AUTO_FADE_DURATION	= 0.3f;

	protected CCActionInterval			durationAction;

	public void setAutoFadeEnabled(boolean autofadeEnabled) {
		autofadeEnabled_ = autofadeEnabled;
	}

	public static ObjectIndicator createWithObject(GameObject gameObject_, String prefix, String posfix,
			int firstFrame, int lastFrame, int width, int height, boolean rotate, int defaultRotation,
			boolean useVector) {
		ObjectIndicator result = NSObject.alloc(ObjectIndicator.class);
		result.initWithObject(gameObject_, prefix, posfix, firstFrame, lastFrame, width, height, rotate,
				defaultRotation, useVector);
		return result;
	}

	public void initWithObject(GameObject gameObject_, String prefix, String posfix, int firstFrame, int lastFrame,
			int width, int height, boolean rotate, int defaultRotation, boolean useVector) {
		super.init();
		sprite_ = CCSprite.spriteWithSpriteFrameName(prefix + firstFrame + posfix);
		// The capacity is one less than the inclusive count, but it is only a hint; firstFrame 1
		// and lastFrame 4 still load four frames.
		frames = new ArrayList<CCSpriteFrame>(lastFrame - firstFrame);
		for (int i = firstFrame; i <= lastFrame; i++) {
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(prefix + i + posfix));
		}

		// Needs sprite_ and frames to be filled first.
		startAnimationAction();

		referenceObject_ = gameObject_;
		rotate_ = rotate;
		defaultRotation_ = defaultRotation;
		useVector_ = useVector;
		setRotation(defaultRotation_);

		// A rotating indicator gets a square box of the larger side, so the half-size margins used
		// for clamping in update stay the same at any angle.
		if (rotate_) {
			int size = Math.max(width, height);
			setContentSize(size, size);
		}
		else {
			setContentSize(width, height);
		}

		// Centres the animated sprite inside this node; reset restores the same spot.
		sprite_.setPosition(contentSize().width / 2, contentSize().height / 2);

		fadeState = 0;

		addChild(sprite_);

		// From here update runs every frame, so referenceObject_ must already be set.
		scheduleUpdate();

		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME);
	}

	@Override
	public void update(float dt) {
		super.update(dt);

		BackgroundMap.currentMap().screenPosition(referenceObject_, CGGeometry.CGPointZero, updateCache_);
		CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		boolean outsideX = false;
		boolean outsideY = false;
		float pX, pY;
		// Each axis is clamped on its own, and the outside flags record which ones were pinned.
		if (updateCache_.x < contentSize().width / 2) {
			pX = contentSize().width / 2;

			outsideX = true;
		}
		else if (updateCache_.x > winSize.width - contentSize().width / 2) {
			pX = winSize.width - contentSize().width / 2;

			outsideX = true;
		}
		else {
			pX = updateCache_.x;
		}

		if (updateCache_.y < contentSize().height / 2) {
			pY = contentSize().height / 2;

			outsideY = true;
		}
		else if (updateCache_.y > winSize.height - contentSize().height / 2) {
			pY = winSize.height - contentSize().height / 2;

			outsideY = true;
		}
		else {
			pY = updateCache_.y;
		}

		// Projects along the line from the screen centre to the object, so the marker sits where
		// that line leaves the screen, not at the nearest clamped corner.
		if (useVector_ && (outsideX || outsideY)) {
			float sideLengthX = winSize.width / 2;
			float sideLengthY = winSize.height / 2;

			float pXToCenter = updateCache_.x - sideLengthX;
			float pYToCenter = updateCache_.y - sideLengthY;

			// The edge is chosen by distance relative to the half size. With an 800x480 window and
			// the object at (1200, 360), the offsets are 800 and 120, and 2 > 0.5 picks the right
			// edge.
			if (Math.abs(pXToCenter / sideLengthX) > Math.abs(pYToCenter / sideLengthY)) {
				if (pXToCenter < 0) {
					pX = contentSize().width / 2;
					float inPercent = 100 * sideLengthX / pXToCenter;
					pY = sideLengthY - pYToCenter * inPercent / 100;
				}
				else {
					pX = winSize.width - contentSize().width / 2;
					// Scale factor is half width over distance. In that example inPercent is 50,
					// so pY = 240 + 120 * 0.5 = 300.
					float inPercent = 100 * sideLengthX / pXToCenter;
					pY = sideLengthY + pYToCenter * inPercent / 100;
				}
			}
			else {
				if (pYToCenter < 0) {
					pY = contentSize().height / 2;
					float inPercent = 100 * sideLengthY / pYToCenter;
					pX = sideLengthX - pXToCenter * inPercent / 100;
				}
				else {
					pY = winSize.height - contentSize().height / 2;
					float inPercent = 100 * sideLengthY / pYToCenter;
					pX = sideLengthX + pXToCenter * inPercent / 100;
				}
			}

			// The projection ignores the node's own size, so the result is clamped once more.
			if (pY < contentSize().height / 2) {
				pY = contentSize().height / 2;
			}
			if (pY > winSize.height - contentSize().height / 2) {
				pY = winSize.height - contentSize().height / 2;
			}
			if (pX < contentSize().width / 2) {
				pX = contentSize().width / 2;
			}
			if (pX > winSize.width - contentSize().width / 2) {
				pX = winSize.width - contentSize().width / 2;
			}
		}

		// keep clear of the top edge and the ad frame
		pY = Math.min(pY, winSize.height - 40 - contentSize().height / 2);

		// In the top-right corner the marker drops a further 40 below the top band.
		if (pX > winSize.width - 40 - contentSize().width / 2
				&& pY > winSize.height - 40 - contentSize().height / 2 - 40) {
			pY = winSize.height - 40 - contentSize().height / 2 - 40;
		}

		// If the marker overlaps the ad horizontally and its bottom edge falls below the ad
		// height, it is lifted to sit just above the ad.
		if (pX > winSize.width / 2 - MainActivity.instance.getAdWidth() / 2.0f
				&& pX < winSize.width / 2 + MainActivity.instance.getAdWidth() / 2.0f
				&& pY - contentSize().height / 2 < MainActivity.instance.getAdHeight()) {
			pY = MainActivity.instance.getAdHeight() + contentSize().height / 2;
		}

		setPosition(pX, pY);

		// Gets the angle between the vector to the object and straight up (0, 500). acos gives 0
		// to 180, and the sign of x1 chooses the side; an object directly right gives 90.
		if (rotate_ && (outsideX || outsideY)) {
			float x1 = updateCache_.x - pX;
			float y1 = updateCache_.y - pY;
			float x2 = 0;
			float y2 = 500;

			float vDot = x1 * x2 + y1 * y2;
			float vel1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
			float vel2 = (float) Math.sqrt(x2 * x2 + y2 * y2);

			int angle = (int) Math.toDegrees(Math.acos(vDot / (vel1 * vel2)));

			if (x1 < 0) {
				setRotation(-angle);
			}
			else {
				setRotation(angle);
			}
		}
		else {
			if (rotation() != defaultRotation_)
				setRotation(defaultRotation_);
		}

		// A child tagged 9999 is turned the opposite way so that it stays upright.
		CCSprite nonRot = (CCSprite) sprite_.getChildByTag(9999);
		if (nonRot != null)
			nonRot.setRotation(-rotation());

		// An object visible on the map fades the marker out. A hidden object fades it in only
		// while durationAction is still running; otherwise it fades out.
		if (autofadeEnabled_) {

			if (BackgroundMap.currentMap().isVisibleOnMap(referenceObject_)) {
				fadeOut(dt);
			}
			else if (durationAction != null && !durationAction.isDone()) {
				fadeIn(dt);
			}
			else {
				fadeOut(dt);
			}

		}
	}

	/**
	 * With no delay the motion starts at once. Otherwise CCCallFuncN calls startMoveAction by its
	 * name string, so that method name must stay unchanged.
	 */
	public void addMoveAction(float duration, float movex, float movey, float delayTime) {

		moveDuration = duration;
		moveX = movex;
		moveY = movey;
		if (delayTime == 0) {
			startMoveAction(sprite_);
		}
		else {
			sprite_.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, delayTime),
					CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this,
							"startMoveAction")));
		}
	}

	public void startMoveAction(CCNode target) {

		// Each leg takes half the duration, so one eased out-and-back cycle lasts moveDuration,
		// and it repeats forever.
		CCActionInterval.CCMoveBy moveAction = CCActionInterval.CCMoveBy.actionWithDuration(
				CCActionInterval.CCMoveBy.class, moveDuration / 2, moveX, moveY);
		sprite_.runAction(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionEase.CCEaseSineInOut.actionWithAction(CCActionEase.CCEaseSineInOut.class,
						CCActionInterval.CCSequence.actions(moveAction, moveAction.reverse()))));

	}

	// play animation -> frames.size() * 0.15s long
	public void startAnimationAction() {
		// Reads frames, so it is only valid after initWithObject has filled them.
		sprite_.runAction(CCAction.CCRepeatForever.actionWithAction(
				CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
						CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.15f))));
	}

	/**
	 * A running action is replaced without replaying show's pop-in. A CCSpawn lasts as long as its
	 * longest action, so durationAction stays unfinished for the larger of sec and 1 second.
	 */
	public void setDuration(float sec) {
		if (durationAction != null && !durationAction.isDone()) {
			sprite_.stopAction(durationAction);
		}
		else {
			show();
		}
		durationAction = CCActionInterval.CCSpawn.actions(
				CCActionInterval.CCFadeTo.actionWithDuration(CCActionInterval.CCFadeTo.class, 1.0f, 255),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.15f, 1.0f),
				CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class, sec));
		sprite_.runAction(durationAction);
	}

	/**
	 * Starts from full opacity at scale 0.1, so that setDuration's CCScaleTo grows the sprite back
	 * to 1.
	 */
	public void show() {
		setVisible(true);
		sprite_.setOpacity(255);

		sprite_.setScale(0.1f);

		if (sprite_.children().size() > 0) {

			for (CCNode n : sprite_.children()) {
				if (n instanceof CCProtocols.CCRGBAProtocol) {
					((CCProtocols.CCRGBAProtocol) n).setOpacity(255);
					n.setScale(0.1f);
				}
			}
		}
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * The first call only arms the fade (fadeState -1) and returns. Later calls add dt, so at dt
	 * 0.1 the opacity runs about 170, 85, then 0.
	 */
	private void fadeOut(float dt) {
		if (sprite_.opacity() <= 0) {
			// schon unsichtbar
			return;
		}

		// Any other state, including an unfinished fade-in, re-arms the fade from zero.
		if (fadeState < 0) {
			fadeDelay += dt;
			if (fadeDelay > AUTO_FADE_DURATION) {
				fadeDelay = AUTO_FADE_DURATION;
			}
		}
		else {
			fadeDelay = 0.0f;
			fadeState = -1;
			return;
		}

		float fadeValue = (fadeDelay * 1.0f) / AUTO_FADE_DURATION;

		sprite_.setOpacity((int) ((1.0f - fadeValue) * 255));

		if (sprite_.children().size() > 0) {

			for (CCNode n : sprite_.children()) {
				if (n instanceof CCProtocols.CCRGBAProtocol) {
					((CCProtocols.CCRGBAProtocol) n).setOpacity((int) ((1.0f - fadeValue) * 255));
				}
			}
		}

		// Back to idle at zero, and the early return then keeps it there.
		if (sprite_.opacity() == 0) {
			fadeState = 0;
		}
	}

	/**
	 * Mirrors fadeOut, with opacity rising as fadeValue * 255.
	 */
	private void fadeIn(float dt) {
		if (sprite_.opacity() >= 255) {
			// schon sichtbar
			return;
		}

		if (fadeState > 0) {
			fadeDelay += dt;
			if (fadeDelay > AUTO_FADE_DURATION) {
				fadeDelay = AUTO_FADE_DURATION;
			}
		}
		else {
			fadeDelay = 0.0f;
			fadeState = 1;
			return;
		}

		float fadeValue = (fadeDelay * 1.0f) / AUTO_FADE_DURATION;

		sprite_.setOpacity((int) ((1.0f - (1.0f - fadeValue)) * 255));

		if (sprite_.children().size() > 0) {

			for (CCNode n : sprite_.children()) {
				if (n instanceof CCProtocols.CCRGBAProtocol) {
					((CCProtocols.CCRGBAProtocol) n).setOpacity((int) ((1.0f - (1.0f - fadeValue)) * 255));
				}
			}
		}

		if (sprite_.opacity() == 255) {
			fadeState = 0;
		}
	}

	/**
	 * Pushes the opacity to direct children such as sprite_ as well.
	 */
	@Override
	public void setOpacity(int anOpacity) {
		super.setOpacity(anOpacity);
		for (int i = 0; i < children_.size(); i++) {
			if (children_.get(i) instanceof CCProtocols.CCRGBAProtocol) {
				((CCProtocols.CCRGBAProtocol) children_.get(i)).setOpacity(anOpacity);
			}
		}
	}

	/**
	 * Stops all motion, animation and duration actions on this node and the inner sprite, and puts
	 * sprite_ back in the centre.
	 */
	public void reset() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
		setPosition(0, 0);

		if (sprite_ != null) {
			CCActionManager.sharedManager().removeAllActionsFromTarget(sprite_);
			sprite_.setPosition(contentSize().width / 2, contentSize().height / 2);
		}
	}

	/**
	 * Pausing the scheduler stops update, and with it the fades and tracking. Sprite children such
	 * as sprite_ are paused too, so their animations freeze; resume undoes both.
	 */
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
			case GameEvent.EVENT_PAUSE_GAME:
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				for (CCNode child : children()) {
					if (child == null || !(child instanceof CCSprite)) {
						continue;
					}
					CCScheduler.sharedScheduler().pauseTarget(child);
					CCActionManager.sharedManager().pauseTarget(child);
				}
				break;
			case GameEvent.EVENT_RESUME_GAME:
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				for (CCNode child : children()) {
					if (child == null || !(child instanceof CCSprite)) {
						continue;
					}
					CCScheduler.sharedScheduler().resumeTarget(child);
					CCActionManager.sharedManager().resumeTarget(child);
				}
				break;
			default:
				break;
		}

	}
}
