/*
 * Moves a projectile from a start point to an end point over maxTime by linear interpolation; it
 * can follow a moving target, wobble sideways, arc in height and ease its speed. createShot
 * allocates the object and calls initShot, which takes the start point from the source unit's
 * facing and weapon offsets and may roll the source into frenzy. Subclasses then call setMaxTime,
 * which needs the end point and sourceUnit already set. move advances one frame and sets
 * targetReached at the end, and the source and target units are saved as ids and re-linked in
 * syncStatus.
 */
package dy.android.at.flowerdefense.shots;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCAnimation;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.fx.FxAnimation;
import dy.android.at.flowerdefense.fx.FxGameObjectSingleAnimation;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;
import java.util.HashMap;

public class Shot extends GameObject {
	@Annotation.Save public float shotEndX;
	@Annotation.Save public float shotEndY;
	@Annotation.Save public float overShootLength; //to calculate the range when overshooting
	@Annotation.Save public float shotStartX;
	@Annotation.Save public float shotStartY;
	@Annotation.Save public float shotStartSpeed;
	@Annotation.Save public float shotEndSpeed;
	public GameObjectUnit sourceUnit;
	public GameObjectUnit targetUnit;
	/**
	 * move divides by this, so it must be positive before the first move.
	 */
	@Annotation.Save public float maxTime;
	@Annotation.Save public float currentTime;
	@Annotation.Save public float maxHeight;
	@Annotation.Save public float damage;
	@Annotation.Save public boolean targetReached;
	@Annotation.Save public boolean needsRemove;
	@Annotation.Save public boolean updateVisualDirection;
	public boolean createsMuzzleSmoke;

	public boolean hasExplosion;
	
	/**
	 * Filled by initExplosionAnimationFramesWithName; createExplosion reads it, so that method
	 * must run first.
	 */
	private ArrayList<CCSpriteFrame> explosionAnimationFrames;
	
	public static <T extends Shot> T createShot(Class<T> clazz, GameObjectUnit source, Object target, boolean muzzleSmoke) {
		T obj;
		obj = (T) NSObject.alloc(clazz);
		obj.initShot(source, target, muzzleSmoke);
		return obj;
	}

	
	/**
	 * Source and target may both be null, as when loading; then the start, end and damage keep
	 * their current values and only the shared defaults are reset. A GameObjectUnit target is
	 * tracked, while a CGPoint target fixes the end point.
	 */
	protected void initShot(GameObjectUnit source, Object target, boolean muzzleSmoke)
	{
		sourceUnit = source;
		targetUnit = null;
		
		if (source != null)
		{
			shotStartX = source.position.x;
			shotStartY = source.position.y;
		}
		
		if (target != null)
		{
			if (target instanceof GameObjectUnit)
			{
				targetUnit = (GameObjectUnit)target;
				updateShotEndPosition(targetUnit.position.x, targetUnit.position.y);
			}
			if (target instanceof CGGeometry.CGPoint)
			{
				updateShotEndPosition(((CGGeometry.CGPoint)target).x, ((CGGeometry.CGPoint)target).y);
			}
		}
		
		shotStartSpeed = 1;
		shotEndSpeed = 1;
		
		float ad = 0;
		float sd = 0;
		float angle = 0;
		
		if (source != null)
		{
		if (source.turret != null)
		{
			ad = source.turret.animDirection;
			sd = source.turret.shootingDirections;
		}
		else
		{
			ad = source.animDirection;
			sd = source.shootingDirections;
		}
		
		// The facing index becomes degrees: direction 2 of 8 shooting directions gives 90, so the
		// vector below is (1, 0).
		angle = 360 * ad / sd;
		}
		
		float shotVectorX = (float) Math.sin(angle * Math.PI*2 / 360); 
		float shotVectorY = (float) Math.cos(angle * Math.PI*2 / 360);
		
		if (source != null)
		{
			if (source.weapon.outputPositionOffsetTable == null)
			{
				shotStartX += source.weapon.shotCreationDistanceFromCenterX * shotVectorX + source.weapon.shotCreationCenterOffsetX;
				shotStartY += source.weapon.shotCreationDistanceFromCenterY * shotVectorY + source.weapon.shotCreationCenterOffsetY;
			}
			else
			{
				// The table holds one x,y pair per facing index. The y entry is subtracted while
				// the center offset is added, since -(t - c) equals -t + c.
				shotStartX += source.weapon.outputPositionOffsetTable[(int) ad * 2] + source.weapon.shotCreationCenterOffsetX;
				shotStartY -= source.weapon.outputPositionOffsetTable[(int) ad * 2+1] - source.weapon.shotCreationCenterOffsetY;
			}
		}
		currentTime = 0;
		maxHeight = 0;
		if (source != null)
		{
			damage = source.damage * source.temporaryDamageModifier;
		}
		canChangePosition = true;
		forceReorder = true;
		createsMuzzleSmoke = muzzleSmoke;
		
		if (source != null)
		{
			// Frenzy is only rolled when the unit is neither in frenzy nor cooling down; a
			// goFrenzyChance of 0.1 starts it on about one such shot in ten.
			if (source.inFrenzyMode == false && source.frenzyCooldown <= 0)
			{
				if (source.weapon.goFrenzyChance > 0)
				{
					if (CGGeometry.rand.nextFloat() < source.weapon.goFrenzyChance)
					{
						source.inFrenzyMode = true;
						source.frenzyTime = source.weapon.goFrenzyTime;
					}
				}
			}
		}
		
		scheduleUpdate();
	}
	
	public void move(float dt)
	{
		if (targetUnit != null)
		{
			// Schuesse verfolgen das Ziel (wenn die einheit weitergeht, aendert sich die Richtung, und auch der Endpunkt wird angepasst!)
			updateShotEndPosition(targetUnit.position.x, targetUnit.position.y);
		}
		
		// Weighted mix of start and end by elapsed time: start 0, end 100, maxTime 1 and
		// currentTime 0.25 give 25. Because a tracked target refreshes the end each frame, the
		// path bends toward a moving unit.
		float xPos = (shotStartX * (maxTime - currentTime) + shotEndX * currentTime) / maxTime;
		float yPos = (shotStartY * (maxTime - currentTime) + shotEndY * currentTime) / maxTime;
		
		//Verschmutzend:
		if (sourceUnit.weapon.shootDirty == true)
		{
			// The weights are the absolute direction components toward the end. The sine offset on
			// x is therefore scaled by the y component and vice versa, pushing the shot across its
			// path, and dirtyCycles sets how many full wobbles fit into the flight.
			float yWeight = yPos - shotEndY;
			float xWeight = xPos - shotEndX;
	
			float l = (float) Math.sqrt(xWeight * xWeight + yWeight * yWeight);
			
			yWeight = Math.abs(yWeight / l);
			xWeight = Math.abs(xWeight / l);
						
			xPos += Math.sin((maxTime - currentTime) * Math.PI * sourceUnit.weapon.dirtyCycles * 2 / maxTime) * sourceUnit.weapon.dirtyRange * yWeight;
			yPos += -Math.cos((maxTime - currentTime) * Math.PI * sourceUnit.weapon.dirtyCycles * 2 / maxTime) * sourceUnit.weapon.dirtyRange * xWeight;
		}
		//Hoehenunterschied:
		float h=0;
		if (maxHeight > 0)
		{
			// Half a sine wave: the height is zero at both ends and maxHeight at mid-flight, and
			// the z-order offset is set to minus that height.
			float proc = (float) (currentTime/ maxTime * Math.PI);
			h = (float) (maxHeight * Math.sin(proc));
			setZOrderOffset((int)-h);
		}
		
		setPosition(xPos, yPos+h);
		
		// Elapsed time blends the start and end speeds by progress and halves the result. With
		// both speeds at 1, each frame adds dt/2, so the flight lasts about twice maxTime in real
		// seconds.
		float dtReal = (currentTime * dt * shotEndSpeed + (maxTime - currentTime) * dt * shotStartSpeed) / (2 * maxTime);
		currentTime += dtReal;
		if (currentTime >= maxTime) 
		{
			currentTime = maxTime;
			targetReached = true;
		}
		
		if (updateVisualDirection == true)
		{
			float yDir = yPos - shotEndY;
			float xDir = xPos - shotEndX;
			
			if (!targetReached)
			{
				// Uses the vector from the end point to the current position, converted to degrees
				// and offset by 90; the rotation stops changing once targetReached is set.
				float angle = (float) Math.atan2(-yDir,xDir);
				setRotation((float) (360 * angle / (Math.PI * 2) + 90));
			}
		}
		
		forceReorder = true;
	}
	
	/**
	 * Without overshoot the end is exactly (x, y). With overShootLength above 0 the end is pushed
	 * further along the line from the source unit through (x, y): source (0,0), target (30,40) and
	 * overshoot 10 give (36,48). This path needs sourceUnit set.
	 */
	public void updateShotEndPosition(float x, float y)
	{
		shotEndX = x;
		shotEndY = y;
		
		if (overShootLength > 0)
		{
			float length = (float) Math.sqrt((y-sourceUnit.position.y) * (y-sourceUnit.position.y) + (x-sourceUnit.position.x) * (x-sourceUnit.position.x));
			shotEndX = (x - sourceUnit.position.x)/length * overShootLength + x;
			shotEndY = (y - sourceUnit.position.y)/length * overShootLength + y;
		}
	}
	
	public void setMaxTime(float minT, float basedOnRange)
	{
		float dist = (float) Math.sqrt((shotStartX - shotEndX) * (shotStartX - shotEndX) + (shotStartY - shotEndY) * (shotStartY - shotEndY));
		// basedOnRange is the percentage of minT that scales with distance over attackRange, and
		// the rest stays fixed. minT 0.15 and basedOnRange 80 give 0.15 at full range and 0.09 at
		// half range.
		maxTime = (minT * dist / (float)sourceUnit.attackRange * basedOnRange + (100 - basedOnRange) * minT) / 100;
	}
	
	public void setMaxHeight(float m)
	{
		maxHeight = m;
	}
	
	public void initExplosionAnimationFramesWithName(String fileName, int[] framesX)
	{
		explosionAnimationFrames = new ArrayList<CCSpriteFrame>(); 
		hasExplosion = true;
		
		for (int e=0; e<framesX.length; e++)
		{
			CCSpriteFrame frm;
			int x = framesX[e];
			frm = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(fileName + "_" + (x+1) + ".png");
			explosionAnimationFrames.add(frm);
		}
		
	}	
	
	public void createExplosion()
	{
		FxGameObjectSingleAnimation s = FxGameObjectSingleAnimation.createWithFrames(position.x,position.y-1,explosionAnimationFrames);
		if (sourceUnit.splashDamageRange > 0)
		{
			// The scale is splashDamageRange divided by 48, capped at 1, so a range of 24 draws
			// the explosion at half size.
			s.setScale(Math.min(0.020833334f * sourceUnit.splashDamageRange, 1));
		}
	}	
	
	
	public void startExplosionAnimation(CCSprite s, CCAnimation a, float offsetX, float offsetY, float delay, ArrayList<CCSpriteFrame> pickFrom)
	{
		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, pickFrom);
		animation.setDelay(delay);
		FxAnimation.CCAnimateEx ex = FxAnimation.CCAnimateEx.actionWithAnimation(FxAnimation.CCAnimateEx.class, animation);
		CCActionInstant ac;
		CCActionInterval.CCSequence se;
		
		// The callback receives the animated node, so endExplosionAnimation removes the sprite
		// once its frames have played.
		ac = CCActionInstant.CCCallFuncN.actionWithTarget(CCActionInstant.CCCallFuncN.class, this, "endExplosionAnimation");
		
		se = CCActionInterval.CCSequence.actions(ex, ac, null);
		
		s.setPosition(offsetX, offsetY);
		s.setVisible(true);
		s.runAction(se);
	}
	
	public void endExplosionAnimation(CCNode n)
	{
		n.removeFromParentAndCleanup(true);
	}
	
	//////////
	
	protected void saveCustomData(NSDictionary dict) {
		// Units are stored by id only, and syncStatus turns them back into object references.
		super.saveCustomData(dict);
		if(sourceUnit!=null)
			dict.setObject("sourceUnit",sourceUnit.id);
		if(targetUnit!=null)
			dict.setObject("targetUnit",targetUnit.id);
	}
	

	
	@SuppressWarnings("deprecation")
	protected void loadObject(NSDictionary objectData) {
		// Called with no source or target, initShot resets the runtime defaults and schedules
		// updates without recomputing start, end, damage or frenzy.
		initShot(null,null,false);
		
		name = objectData.getStringValue("name");
		float posX = objectData.getIntValue("x");
	    float posY = objectData.getIntValue("y");

	    setPosition(posX,posY);
	    
		BackgroundMap.currentMap().addObjectname(objectData.getStringValue("name"), this);
	}
	
	protected void syncStatus(HashMap<Integer,GameObject> objects,NSDictionary objectData) {
		super.syncStatus(objects,objectData);
		// The map is keyed by the ids written in saveCustomData. After re-linking, the shot is
		// registered with ShotManager again.
		this.sourceUnit = (GameObjectUnit) objects.get(objectData.getIntValue("sourceUnit"));
		this.targetUnit = (GameObjectUnit) objects.get(objectData.getIntValue("targetUnit"));
		
		ShotManager.sharedInstance().addShot(this);
	}
	
	public void handleEvent(Message event) {

		switch(event.what) {
			case GameEvent.EVENT_PAUSE_GAME:
				// Only sprite children are paused here, and the node itself is left to the
				// superclass.
				for(CCNode c:children())
					if(c!=null && c instanceof CCSprite) {
						CCScheduler.sharedScheduler().pauseTarget(c);
						CCActionManager.sharedManager().pauseTarget(c);
					}
				super.handleEvent(event);
				
				break;
			case GameEvent.EVENT_RESUME_GAME:
				for(CCNode c:children())
					if(c!=null && c instanceof CCSprite) {
						CCScheduler.sharedScheduler().resumeTarget(c);
						CCActionManager.sharedManager().resumeTarget(c);
					}
				super.handleEvent(event);
				
				break;
			case GameEvent.EVENT_SAVE_GAME:
				// Only shots still in flight are appended to the save list carried in event.obj,
				// and this event is not passed to the superclass.
				if(targetReached==false) {
					@SuppressWarnings("unchecked")
					ArrayList<NSDictionary> objects=(ArrayList<NSDictionary>)event.obj;
					objects.add(save());
				}
				break;
			default:
				super.handleEvent(event);
				break;
		}
	}
	
}
