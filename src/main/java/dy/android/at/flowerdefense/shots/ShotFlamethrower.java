/*
 * Flamethrower shot whose own sprite is transparent. As it travels, update spawns a flame sprite
 * on the map every 0.1 s, and each spawn applies damage over time to the chosen manager's units
 * within splashDamageRange of its current point. Frenzy adds fixed range and damage bonuses.
 * Halfway through the flight the target is released, so later flames follow the last end point.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

@Annotation.SavedObject
public class ShotFlamethrower extends Shot {
	private ArrayList<CCSpriteFrame> flameAnimationFrames;

	private int visualFlameSkip; // 0=bei jeder animation, 1=jedes zweite, usw.
									// als eigenes flag, damit der schaden nicht
									// ausgesetzt wird
	@Annotation.Save
	private float nextFlameTimer;
	
	private final float FRENZY_RANGE_BONUS = 10f;
	private final float FRENZY_DAMAGE_BONUS = 10f;
	
	public static <T extends ShotFlamethrower> T createShot(Class<T> clazz, GameObjectUnit source, Object target, boolean muzzleSmoke, float overS) {
		T obj;
		obj = (T) NSObject.alloc(clazz);
		obj.initShot(source, target, muzzleSmoke, overS);
		return obj;
	}

	/**
	 * overShootLength is set after super.initShot, so the end point computed there leaves it out,
	 * while later updateShotEndPosition calls from move include it. Zero opacity makes the carrier
	 * sprite invisible, and maxTime is only recomputed when a source exists.
	 */
	protected void initShot(GameObjectUnit source, Object target, boolean muzzleSmoke, float overS) {
		super.initShot(source, target, muzzleSmoke);
		
		overShootLength = overS;
		
		initWithSpriteFrameName("sfx_flamethrower_1.png");
		setOpacity(0);
		
		initFlameAnimationFramesWithName("sfx_flamethrower", new int[] { 0, 1,
				2, 3, 4, 5, 6, 7, 8 });

		updateVisualDirection = true;
		
		if (source != null)
		{
			setMaxTime(0.6f,90f);
		}
		
		setColor(255, 0, 0);
	}

	@Override
	public void update(float dt) {
		super.update(dt);
		
		nextFlameTimer -= dt;
		if (nextFlameTimer <= 0)
		{
			float next = 0.1f;
			// Adding the interval instead of resetting keeps the 0.1 s cadence when frames overrun
			// it, though at most one flame is created per update.
			nextFlameTimer += next;
			
			createFlame(dt);
		}
		
		// Past half flight the target is dropped, so move stops re-aiming and saveCustomData no
		// longer stores it.
		if (currentTime > maxTime / 2)
		{
			if (targetUnit != null)
			{
				targetUnit = null;
			}
		}
	}

	public void initFlameAnimationFramesWithName(String fileName,
			int[] framesX) {
		flameAnimationFrames = new ArrayList<CCSpriteFrame>();

		for (int e = 0; e < framesX.length; e++) {
			CCSpriteFrame frm;
			int x = framesX[e];
			frm = CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName(fileName + "_" + (x + 1) + ".png");
			flameAnimationFrames.add(frm);
		}

	}

	public void createFlame(float dt) {
		float maxRange = sourceUnit.splashDamageRange;
		// This local damage shadows the inherited field: the unit's dot damage times its modifier,
		// plus 10 in frenzy.
		float damage = sourceUnit.dotDamage * sourceUnit.temporaryDamageModifier;
		if (sourceUnit.inFrenzyMode)
		{
			maxRange += FRENZY_RANGE_BONUS;
			damage += FRENZY_DAMAGE_BONUS;
		}

		if (visualFlameSkip <= 0) {
			CCSprite s = new CCSprite();
			s.initWithSpriteFrame(flameAnimationFrames.get(0));

			CCAnimation hAnimation = new CCAnimation();
			// Scale is maxRange/48, grown from a third to about full over the flight: range 48 at
			// mid-flight gives 0.66. In frenzy the growth factor is 1.0, ending near 1.33.
			s.setScale(((0.020833333333333333f) * maxRange) * (0.33f+(currentTime / maxTime) * 0.66f));
			if (sourceUnit.inFrenzyMode)
			{
				s.setScale(((0.020833333333333333f) * maxRange) * (0.33f+(currentTime / maxTime) * 1.0f));
			}
			BackgroundMap.currentMap().addChild(s, 1);
			float hitPositionX = position.x;
			float hitPositionY = position.y;
			startFlameAnimation(s, hAnimation, hitPositionX, hitPositionY, 0.1f,
					flameAnimationFrames);
			// Frames over 0.04 s skip the next flame sprite, and frames over 0.025 s skip the next
			// two. Damage below still applies on every call.
			if (dt > 0.04f)
				visualFlameSkip = 1;
			else if (dt > 0.025f)
				visualFlameSkip = 2;
		} else
			visualFlameSkip--;

		UnitManager m;
		// Owner 1 hits the player manager's units, and any other owner hits the enemy manager's.
		if (sourceUnit.parentManager.owner == 1)
			m = UnitManagerCollection.sharedInstance().getPlayerUnitManager();
		else
			m = UnitManagerCollection.sharedInstance().getEnemyManager();
		for (GameObjectUnit g : m.units) {
			// Squared distance is compared with squared range to avoid a square root, and dying,
			// base-reaching and protected units are skipped.
			float currentDistance = (position.x - g.position.x) * (position.x - g.position.x) + (position.y - g.position.y) * (position.y - g.position.y);
			if (currentDistance < maxRange * maxRange && !g.isDying && !g.isReachingBase
					&& !g.isProtected) {
				g.setDot(1, damage,
						sourceUnit.dotDamageTimer,
						sourceUnit.weapon.damageType);
			}
		}
	}

	public void startFlameAnimation(CCSprite s, CCAnimation a, float offsetX,
			float offsetY, float delay, ArrayList<CCSpriteFrame> pickFrom) {
		CCAnimation animation = CCAnimation.animationWithFrames(
				CCAnimation.class, pickFrom);
		animation.setDelay(delay);

		CCActionInstant ac;
		CCActionInterval.CCSequence se;
		CCActionInterval.CCRepeat cr;

		FxAnimation.CCAnimateEx ex = FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class,
				animation);
		// Nine frames at 0.1 s play once, about 0.9 s, and then endSimpleAnimation removes the
		// sprite from the map.
		cr = CCActionInterval.CCRepeat.actionWithAction(
				CCActionInterval.CCRepeat.class, ex, 1);

		ac = CCActionInstant.CCCallFuncN.actionWithTarget(
				CCActionInstant.CCCallFuncN.class, this, "endSimpleAnimation");

		se = CCActionInterval.CCSequence.actions(cr, ac, null);

		s.setPosition(offsetX, offsetY);
		s.setVisible(true);
		s.runAction(se);
	}

	public void endSimpleAnimation(CCNode n) {
		n.removeFromParentAndCleanup(true);
	}
	
	//////////
	
	@SuppressWarnings("deprecation")
	protected void loadObject(NSDictionary dict) {
		// The saved overShootLength is passed in, and with a null source maxTime is not
		// recomputed. The shot then re-adds itself to the map at z 100000 and refreshes its
		// sector.
		initShot(null,null,false,dict.getFloatValue("overShootLength"));

		this.name = dict.getStringValue("name");
		float posX = dict.getIntValue("x");
	    float posY = dict.getIntValue("y");

	    this.setPosition(posX,posY);
	    
	    
		BackgroundMap.currentMap().addObjectname(dict.getStringValue("name"), this);
		BackgroundMap.currentMap().addChild(this, 100000);
		BackgroundMap.currentMap().updateSector(this);
	}
}
