/*
 * Animates a supply crate falling onto its parent crate's map position under a parachute sprite,
 * with a separate shadow sprite on the background map. create sets up the sprites, fades them in
 * over two seconds and schedules per-frame updates. update lowers the height, swings and shrinks
 * the crate, and darkens the shadow. At touchdown it plays a squash, fades the parachute, calls
 * addToBattlefieldWithAnimation on the parent crate and starts a dust animation that removes
 * itself. Only airborne drops add themselves to a save list, and loading restores the position and
 * re-adds the drop to the map.
 */
package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInstant.CCCallFuncN;
import com.dy.android.cocos2d.CCActionInterval.CCFadeIn;
import com.dy.android.cocos2d.CCActionInterval.CCFadeOut;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionInterval.CCSpawn;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation.CCAnimateEx;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.savegame.Annotation;

import java.util.ArrayList;

public class CrateDrop extends GameObject {

	/**
	 * Supplies the ground position every frame and receives the landing callback.
	 */
	private GameObjectCrate parentCrate;
	private CCSprite parachute;
	
	/**
	 * Set once at touchdown; after that update does nothing and the drop is left out of saves.
	 */
	@Annotation.Save
	public boolean landed;
	@Annotation.Save
	public float height;
	/**
	 * Starting height, so height/maxHeight runs from 1 at the start to 0 on the ground and drives
	 * size, swing and shadow.
	 */
	@Annotation.Save
	public float maxHeight;
	@Annotation.Save
	public float size;
	private CCSprite shadow;
	@Annotation.Save
	public boolean requestRemove;
	public CCSprite groundDust;
	public CCAnimation groundDustAnimation;
	public ArrayList<CCSpriteFrame> groundDustFrames;

	public static final float SHADOW_STANDARD_SIZE = 0.75f;
	public static final float SPLASH_DAMAGE_MIN_CAP = 0.5f;
	public static final float SPLASH_DAMAGE_RANGE = 64.0f;
	
	public CrateDrop ()
	{
		super();
	}

	public static CrateDrop create (GameObjectCrate parent, float _height)
	{
		CrateDrop t = new CrateDrop ();
		t.initCrateDrop(parent, _height);
		return t;
	}

	public void initCrateDrop (GameObjectCrate parent, float _height)
	{
		super.init();
		parentCrate = parent;
		height = _height;
		maxHeight = _height;
		// The node starts at ground level; update then lifts it by height on the y axis.
		setPosition(parent.position.x, parent.position.y);
		initWithSpriteFrameName("crate_big.png");
		
		parachute = CCSprite.spriteWithSpriteFrameName("guang.png");
		parachute.setAnchorPoint(0.5f, 0.5f);
		parachute.setPosition(contentSize().width/2, contentSize().height/2+30.0f);
		parachute.setOpacity(0);
		shadow = CCSprite.spriteWithSpriteFrameName("guang_shadow.png");
		shadow.setAnchorPoint(0.5f, 0.5f);
		// The shadow is a child of the map rather than of this node, so it stays on the ground and
		// ignores the crate's rotation and scale.
		shadow.setPosition(parent.position.x, parent.position.y);
		// 0.75 / 2 = 0.375, which is what update gives at full height, where size is 2.
		shadow.setScale( CrateDrop.SHADOW_STANDARD_SIZE / 2.0f);
		shadow.setOpacity(0);
		BackgroundMap.currentMap().addChild(shadow, 1);
		addChild(parachute);
		setOpacity(0);
		
		setAnchorPoint(0.5f, 0.5f);
		
		runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 2.0f));
		parachute.runAction(CCFadeIn.actionWithDuration(CCFadeIn.class, 2.0f));
		
		// 2 is the value update's size formula gives when height equals maxHeight.
		size = 2.0f;
		setScale(size);
		scheduleUpdate();
	}

	@Override
	public void update (float dt)
	{
		if (!landed)
		{
			// The fall speed is 30 units per second, so a drop from 300 takes 10 seconds.
			height -= 30.0f * dt;
			// For example, at height 150 of 300, size = 1 + 0.5 = 1.5; it reaches 1 on the ground.
			size = 1.0f + 1 * (height/maxHeight);
			// Swing under the parachute, wider the higher the crate still is
			float angle = (float)Math.sin(height / 13.0f);
			// The swing amplitude shrinks from 70 at the top to 10 on the ground.
			float maxAngle = 10+ 60.0f * (height/maxHeight);
			// Dividing by PI caps the tilt at about 22 degrees at the top and about 3 near the
			// ground.
			setRotation((float)((angle * maxAngle) / Math.PI));
			setPosition(parentCrate.position.x, parentCrate.position.y+height);
			parachute.setPosition(contentSize().width/2, 92.0f + contentSize().height/2);
			// The parachute counter-rotates by an eighth of the crate's tilt.
			parachute.setRotation(-rotation() / 8.0f);
			// Shadow grows darker and larger as the crate comes down
			shadow.setScale( CrateDrop.SHADOW_STANDARD_SIZE / size); 
			// Opacity rises from 63 at full height (255 - 192) to 255 on the ground.
			shadow.setOpacity(255 - (int)(height * 192.0f / maxHeight));
			// On the last frame height can overshoot below zero by up to 30 * dt.
			if (height <= 0)
			{
				if (!landed)
				{				
					landed = true;
					shadow.runAction(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0.5f));
					// The parent crate is handed to the battlefield only after the parachute's 0.3
					// s shrink, fade and 40-unit drop; the method is resolved by name, so renaming
					// it breaks the landing.
					parachute.runAction(CCSequence.actions(
							CCSpawn.actions (
									CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.3f),
									CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f),
									CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, 0.0f, -40.0f)
									),
							CCCallFunc.actionWithTarget(CCCallFunc.class, parentCrate, "addToBattlefieldWithAnimation")
							));
					// The squash goes to 0.5 x 0.4 and back over 0.3 s while dipping 2 units and
					// back, relative to the ground scale of about 0.5.
					runAction(CCSpawn.actions(
					CCSequence.actions(
							CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0.5f, 0.4f),
							CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 0.5f, 0.5f)
							),
							CCSequence.actions(
									CCMoveBy.actionWithDuration(CCMoveBy.class, 0.15f, 0.0f, -2.0f),
									CCMoveBy.actionWithDuration(CCMoveBy.class, 0.15f, 0.0f, 2.0f))
							));
					// The indices 0..7 become the frames crate_collect_1.png to
					// crate_collect_8.png.
					createGroundDust("crate_collect", new int[] {0, 1, 2, 3, 4, 5, 6, 7});
				}
			}
			else
				setScale(size / 2);
		}
	}

	
	/**
	 * framesX must not be empty, because the first frame seeds the sprite; each index x looks up
	 * fileName_(x+1).png in the shared cache.
	 */
	public void createGroundDust (String fileName, int[] framesX)
	{
		groundDustFrames = new ArrayList<CCSpriteFrame> ();
		for (int i = 0; i < framesX.length; ++i)
		{
			int x = framesX[i];
			CCSpriteFrame frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName+"_"+(x+1)+".png");
			groundDustFrames.add(frm);
		}
		groundDust = CCSprite.spriteWithSpriteFrame(groundDustFrames.get(0));
		// With 8 frames the animation lasts 0.8 s.
		final float delay = 0.1f;
		final CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, groundDustFrames);
		animation.setDelay(delay);
		final CCAnimateEx action = CCAnimateEx.actionWithAnimation(CCAnimateEx.class, animation);
		final CCCallFuncN actionFinish = CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "endDustAnimation");
		final CCSequence s = CCSequence.actions(action, actionFinish, null);
		final CCFadeOut action2 = CCFadeOut.actionWithDuration(CCFadeOut.class, 0.3f);
		// The 0.3 s fade runs in parallel with the animation, so the dust is already invisible
		// well before endDustAnimation removes it.
		final CCSpawn spawn = CCSpawn.actions(s, action2);
		groundDust.setPosition(contentSize().width * 0.45f, contentSize().height * 0.8f);
		groundDust.setScale(2.5f);
		groundDust.setAnchorPoint(0.5f, 0.5f);
		// z -1 draws the dust behind the crate.
		addChild(groundDust, -1);
		groundDust.setVisible(true);
		groundDust.runAction(spawn);
	}
	
	/**
	 * Called by name through CCCallFuncN when the dust animation ends, so the method name must
	 * stay unchanged.
	 */
	public void endDustAnimation ()
	{
		groundDust.removeFromParentAndCleanup(true);
		groundDust = null;
	}
	
	@Override
	public void dispose ()
	{
		super.dispose();
		// The shadow belongs to the map, so it has to be removed on its own.
		shadow.removeFromParentAndCleanup(true);
		removeFromParentAndCleanup(true);
	}

	@Override
	public void handleEvent(Message msg) {
		switch (msg.what)
		{
		case GameEvent.EVENT_SAVE_GAME: {
			// Drops that have landed are not appended to the save list.
			if (!landed)
			{
				@SuppressWarnings("unchecked")
				ArrayList<NSDictionary> list = (ArrayList<NSDictionary>)msg.obj;
				list.add(save());
			}
		}
		break;
		default:
			super.handleEvent(msg);
		break;
		}
	}
	
	@Override
	protected void saveCocosData (NSDictionary data)
	{
		super.saveCocosData(data);
		// The keys "x" and "y" must match what loadObject reads back.
		data.setObject("x", position.x);
		data.setObject("y", position.y);
	}

	@Override
	protected void loadObject(NSDictionary data) {
		name = data.getStringValue("name");
		
		float xpos = data.getFloatValue("x");
		float ypos = data.getFloatValue("y");
		setPosition(xpos, ypos);
		
		// The drop re-attaches itself to the current map at its saved z order and re-registers its
		// map sector.
		BackgroundMap.currentMap().addChild(this, data.getIntValue("zOrder"));
		BackgroundMap.currentMap().updateSector(this);
	}
}
