/*
 * Models one falling bomb from an air strike. It shrinks and sinks toward its ground point, then
 * deals splash damage to nearby enemies and spawns an explosion animation. The owning AirStrike
 * calls update every frame and reads the request flags to play sounds and to dispose of the bomb.
 * Once the explosion animation finishes, it calls removeFromBattlefield, which marks the bomb for
 * removal. Unexploded bombs save and load through the GameObject save path, with their position
 * stored explicitly.
 */
package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionInterval;

import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

@Annotation.SavedObject
public class Bomb extends GameObject
{
	/**
	 * The bomb's landing y, which the visual height is measured from.
	 */
	@Annotation.Save private float groundPositionY;
	@Annotation.Save private float damage;
	
	/**
	 * Sprite scale, which doubles as the fall clock. It starts at 3 and the bomb explodes below
	 * 0.4.
	 */
	@Annotation.Save public float size;
	@Annotation.Save public float height;
	@Annotation.Save public float maxHeight;
	@Annotation.Save public boolean exploded;
	@Annotation.Save public boolean requestDropSound;
	@Annotation.Save public boolean dropSoundPlayed;
	@Annotation.Save public boolean requestExplosionSound;
	@Annotation.Save public boolean requestRemove;
	
	//Do not automatically save explosion!
	private BombExplosion explosion;
	
	public static final float SPLASH_DAMAGE_RANGE = 150f;
	/**
	 * Lowest share of the damage any enemy in range takes.
	 */
	public static final float SPLASH_DAMAGE_MIN_CAP = 0.5f;
	
	public static Bomb create(float damage)
	{
		Bomb b = new Bomb();
		b.initBomb(damage);
		return b;
	}
	
	public void initBomb(float damage)
	{
		init();
		this.damage = damage;
		initWithSpriteFrameName("airstrike_bomb.png");
		setOpacity(255);
		setAnchorPoint(0.5f,0.5f);
		
		size = 3f;
		setScale(size);
	}
	
	public void setPositionWithHeight(float worldX, float worldY, float height)
	{
		this.height = height;
		maxHeight = height;
		groundPositionY = worldY;
		// The sprite is drawn height units above its ground point.
		this.setPosition(worldX, worldY + height);
	}
	
	public void update(float dt)
	{
		if(!this.exploded)
		{	
			// At 1.5 per second, the fall from 3 to 0.4 lasts about 1.73 s.
			size -= 1.5f * dt;
			// Maps size 3 to the full height and size 0.4 to the ground. For example, size 1.7
			// with maxHeight 200 gives a height of 100.
			height = (size - 0.4f) / (3f - 0.4f) * this.maxHeight;
			this.setPosition(position.x, groundPositionY + height);
			
			// Raised about 1 s into the fall. The AirStrike clears it and sets dropSoundPlayed
			// only for the first bomb in its list.
			if(size < 1.5f && !this.dropSoundPlayed)
				requestDropSound = true;
			
			if(size < 0.4f)
			{
				requestExplosionSound = true;
				explode();
			}
			else
				setScale(size);
		}
	}
	
	public void explode()
	{
		UnitManager uManager = UnitManagerCollection.sharedInstance().getEnemyManager();
		float maxRange = Bomb.SPLASH_DAMAGE_RANGE;
		
		for( GameObjectUnit u : uManager.units)
		{
			// Compares squared distances, so the square root is taken only for enemies in range.
			float dSqr = (position.x - u.position.x) * (position.x - u.position.x) +
				(position.y - u.position.y) * (position.y - u.position.y);
			
			if(dSqr < maxRange * maxRange && !u.isDying && !u.isReachingBase)
			{
				//We got a victim
				//Calculate the damage, based on distance and armor commulated
				float effectivnes = (float)(1 - Math.sqrt(dSqr) / maxRange);
				int index  = 2;
				effectivnes *= (100 - u.baseArmor) / 100f;
				effectivnes *= (100 - u.specificArmor[index]) / 100f;
				//Keep at least the minimum share of the damage, scaled to 50-100%
				float minPower = Bomb.SPLASH_DAMAGE_MIN_CAP;
				// Maps effectiveness from 0–1 onto 0.5–1. An enemy at 75 units with no armor gets
				// 0.5, which becomes 0.75, so it takes 187.5 of a 250-point bomb.
				effectivnes = effectivnes * (1f - minPower) + minPower;
				float dmg = damage * effectivnes;
				u.hitPoints -= dmg;
				u.flameGrilledOnly = false; //not only when flame damage
				
				if(u.hitPoints <= 0.f)
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_ENEMY_KILLED_BY_AIRSTRIKE);
			}
		}
		
		// The bomb sprite fades out over 0.2 s while the separate explosion sprite plays.
		CCActionInterval.CCFadeOut fade = CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, .2f);
		this.runAction(fade);
		
		explosion = BombExplosion.create(this);
		explosion.setPosition(position.x, position.y);
		explosion.setAnchorPoint(0.5f, 0.5f);
		
		int zOrder = (int)(10000f-position.y + BackgroundMap.currentMap().tileSize().height);
		BackgroundMap.currentMap().addChild(explosion, zOrder);
		
		BackgroundMap.currentMap().updateSector(explosion);
		
		BackgroundMap.currentMap().screenShake(0.1f);
		// Setting this flag stops later updates and keeps the bomb out of save files.
		exploded = true;
	}
	
	public void removeFromBattlefield()
	{
		// Only marks the bomb. The AirStrike's update loop removes it from its list and calls
		// dispose.
		requestRemove = true;
	}
	
	public void dispose()
	{
		super.dispose();
		
		if(explosion != null)
			explosion.removeFromParentAndCleanup(true);
		this.removeFromParentAndCleanup(true);
	}
	
	protected void saveCocosData(NSDictionary dictionary)
	{
		//Save the position explicitly as well
		super.saveCocosData(dictionary);
		
		dictionary.setObject("x", position.x);
		dictionary.setObject("y", position.y);
	}
	
	protected void loadObject(NSDictionary dictionary)
	{
		// Rebuilds the sprite from the saved damage, then restores the name, the saved drawn
		// position and the z order on the current map.
		initBomb(dictionary.getFloatValue("damage"));
		name = dictionary.getStringValue("name");
		
		//Also set the saved position explicitly
		float posX = dictionary.getFloatValue("x");
		float posY = dictionary.getFloatValue("y");
		setPosition(posX, posY);
		
		BackgroundMap.currentMap().addChild(this, dictionary.getIntValue("zOrder"));
		BackgroundMap.currentMap().updateSector(this);
	}
	
	public void handleEvent(Message msg)
	{
		switch(msg.what)
		{
			case GameEvent.EVENT_SAVE_GAME:
				if(!exploded)
					((ArrayList<NSDictionary>)msg.obj).add(save());
				break;
			
			default: super.handleEvent(msg); break;
		}
	}
}
