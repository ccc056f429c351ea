/*
 * Spawns a batch of mines on the background map, dropping them one per tenth of a second along a
 * line through the field's own position, then removes itself once the last one is placed. The
 * scheduled update advances timer and compares it with minesSpawned; those two saved fields are
 * the whole spawn progress. On a save-game event it writes its state, and load rebuilds the field
 * from that data.
 */
package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCNode;

import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.SaveableObject;
import dy.android.at.flowerdefense.savegame.Util;

import java.util.ArrayList;

@Annotation.SavedObject
public class MineField extends CCNode implements GameEventReceiver, SaveableObject {
	@Annotation.Save
	public int totalAmmount;
	
	@Annotation.Save
	public int minesSpawned;
	
	@Annotation.Save
	public float range;
	
	@Annotation.Save
	public float timer;
	
	@Annotation.Save
	public float damage;
	
	@Annotation.Save
	public float direction;
	
	public static MineField createWithData(int ammount, float damage, float range, float direction)
	{
		MineField m = new MineField();
		m.initWithData(ammount, damage, range, direction);
		return m;
	}
	
	public void initWithData(int ammount, float damage, float range, float direction)
	{
		super.init();
		
		// A plain MineField carries SavedObject, so it always subscribes to save events here.
		if (getClass().isAnnotationPresent(Annotation.SavedObject.class))
			GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_SAVE_GAME);
		
		this.damage = damage;
		// Degrees in, radians stored; update uses sin for x and cos for y, so 0 points along +y
		// and 90 along +x.
		this.direction = (float) (direction * Math.PI) / 180f;
		this.range = range;
		this.totalAmmount = ammount;
		this.minesSpawned = 0;
		timer = 0;
		
		scheduleUpdate();
	}
	
	@Override
	public void update (float delta)
	{
		// Mine k waits until timer passes k*0.1 s, and at most one mine spawns per frame, so a
		// long frame delays mines rather than bunching them.
		timer += delta;
		
		
		// 0.1 sec time gap between mines spawning
		if (timer > minesSpawned * 0.1f && minesSpawned < totalAmmount )
		{
			// Calculate direction vector
			float x = position.x;
			float y = position.y;
			float xDir = (float) Math.sin(direction);
			float yDir = (float) Math.cos(direction);
			
			// Randomize position
			x += (CGGeometry.rand.nextInt(16) - 8);
			// Jitter of -8 to 7 pixels on each axis.
			y += (CGGeometry.rand.nextInt(16) - 8);
			
			// Start half the range behind the field's position
			x -= (range / 2) * xDir;
			y -= (range / 2) * yDir;
			
			// Spread the mines evenly along the direction
			float model = 1.3f;
			// Example with range 100 and 4 mines: start is -50 along the direction, steps are
			// (k+0.5)*32.5, giving -33.75, -1.25, 31.25 and 63.75; the 1.3 factor carries the last
			// mine past range/2.
			x += (minesSpawned + 0.5f) * range * model * xDir / totalAmmount;
			y += (minesSpawned + 0.5f) * range * model * yDir / totalAmmount;
			
			Mine mine = Mine.create(damage);
			mine.setPosition(x, y);
			
			// Starts invisible and bounces up to full size over 0.75 s.
			mine.setScale(0f);
			
			mine.setZOrderOffset(32);
			// Larger y gives a smaller z-order, so mines lower on the map draw in front.
			int zOrder = (int) (10000 - mine.position.y + BackgroundMap.currentMap().tileSize().height);
			BackgroundMap.currentMap().addChild(mine, zOrder);
			BackgroundMap.currentMap().updateSector(mine);
			
			mine.runAction(CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.75f, 1f)));
			
			++minesSpawned;
		}
		
		// cleanup
		if (minesSpawned == totalAmmount)
		{
			// With totalAmmount 0 the field removes itself on its first update without spawning.
			removeFromParentAndCleanup(true);
		}
	}
	
	/**
	 * Adds this field's save data when the level is saved.
	 */
	@Override
	public void handleEvent(Message evt)
	{
		switch (evt.what)
		{
			case GameEvent.EVENT_SAVE_GAME:
				{
					ArrayList<NSDictionary> objects = (ArrayList<NSDictionary>) evt.obj;
					objects.add(save());
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public NSDictionary save() {
		NSDictionary data = new NSDictionary();
		
		data.setObject("class", getClass().getName());
		data.setObject("x", Float.valueOf(position.x));
		data.setObject("y", Float.valueOf(position.y));
		Util.saveClassData(this, data);
		
		return data;
	}
	
	@Override
	public void load(NSDictionary objectData) {
		this.initWithData(objectData.getIntValue("ammount"),
				objectData.getFloatValue("damage"), objectData.getFloatValue("range"), objectData.getFloatValue("direction"));
		
		this.setPosition(objectData.getFloatValue("x"), objectData.getFloatValue("y"));
		
		BackgroundMap.currentMap().addChild(this, 1);
		
		// Runs after initWithData, so the values it restores are not reset to zero.
		Util.loadClassData(this, objectData);
	}
}
