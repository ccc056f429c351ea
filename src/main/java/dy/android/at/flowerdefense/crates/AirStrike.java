/*
 * Runs one air strike run from a target point: a plane shadow sprite flies in along a chosen
 * heading, and over the target it releases a row of bombs that fall, explode and are removed.
 * initWithData works out where the plane starts and how far it must fly before bombing. update
 * then moves the plane each frame, spawns Bomb objects at fixed intervals and drives each bomb's
 * update, sounds and removal. Game events pause and resume the node, count airstrike kills, and
 * run saving and loading. On load, the bomb list is rebuilt from saved ids.
 */
package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCActionManager;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.SaveableObject;
import dy.android.at.flowerdefense.savegame.Util;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class AirStrike extends CCNode implements GameEventReceiver, SaveableObject
{
	/**
	 * Damage given to each bomb this strike spawns.
	 */
	@Annotation.Save public float damage;
	/**
	 * Half the length of the bomb row along the flight line. It is already doubled by
	 * createWithData, so a crate range of 96 is stored as 192.
	 */
	@Annotation.Save public float range;
	/**
	 * Heading in radians, converted from the degrees passed to initWithData.
	 */
	@Annotation.Save public float direction;
	@Annotation.Save public int totalAmmount;
	/**
	 * Bombs created so far. Together with timer it sets the spawn rhythm, and it ends the strike
	 * once it equals totalAmmount.
	 */
	@Annotation.Save public int minesSpawned;
	@Annotation.Save public float timer;
	/**
	 * Bombs still alive. Each one is updated, sounded and disposed only through this list.
	 */
	public ArrayList<Bomb> bombs;
	
	public CCSprite plane;
	@Annotation.Save public boolean planeSoundPlayed;
	@Annotation.Save public boolean bombShaftOpen;
	@Annotation.Save public float planeX;
	@Annotation.Save public float planeY;
	@Annotation.Save public float planeDirectionX;
	@Annotation.Save public float planeDirectionY;
	@Annotation.Save public float planeSpeed;
	/**
	 * Distance the plane still has to fly before dropping starts. It goes negative once bombing
	 * begins and keeps falling, which also times the plane's exit.
	 */
	@Annotation.Save public float stepsToTargetZone;
	

	@Annotation.Save public int id;
	/**
	 * Number of EVENT_ENEMY_KILLED_BY_AIRSTRIKE events this node has received.
	 */
	@Annotation.Save public int victims;
	
	public static AirStrike createWithData(float worldX, float worldY, int ammount, float damage, float range, float directionInDegrees)
	{
		AirStrike a = new AirStrike();
		// Doubles the range, so the stored range covers the whole half-length of the bomb row.
		a.initWithData(worldX, worldY, ammount, damage, range * 2f, directionInDegrees);
		return a;
	}
	
	public void initWithData(float worldX, float worldY, int ammount, float damage, float range, float directionInDegrees)
	{
		super.init();
		// Pause, resume and kill events are always needed. Save and load events are added below
		// only for classes marked as saved objects.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_PAUSE_GAME, GameEvent.EVENT_RESUME_GAME, GameEvent.EVENT_ENEMY_KILLED_BY_AIRSTRIKE);
		
		if(getClass().isAnnotationPresent( Annotation.SavedObject.class ))
			GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_SAVE_GAME, GameEvent.EVENT_POST_LOAD_SAVEGAME);
		
		this.damage = damage;
		// Degrees to radians. For example, 90 becomes about 1.5708.
		this.direction = (float)(directionInDegrees * Math.PI) / 180f;
		this.range = range;
		totalAmmount = ammount;
		minesSpawned = 0;
		timer = 0;
		
		bombs = new ArrayList<Bomb>();
		
		// With sin for x and cos for y, a heading of 0 points along +y and 90 degrees points along
		// +x.
		planeDirectionX = (float)Math.sin(direction);
		planeDirectionY = (float)Math.cos(direction);
		planeX = worldX;
		planeY = worldY;
		planeSpeed = 160f;
		
		//Calculate the plane, bomb path
		while(planeX > 0 && planeX < BackgroundMap.currentMap().mapSize().width * BackgroundMap.currentMap().tileSize().width &&
			planeY > 0 && planeY < BackgroundMap.currentMap().mapSize().height * BackgroundMap.currentMap().tileSize().height &&
			stepsToTargetZone < 480)
		{
			// Walks backwards from the target one unit at a time until the point leaves the map or
			// 480 units have been covered. The plane therefore starts at the map edge or at most
			// 480 units away.
			planeX -= planeDirectionX;
			planeY -= planeDirectionY;
			
			stepsToTargetZone += 1;
		}
		
		// Bombing starts range units before the target. For example, after 480 steps with range
		// 192, the plane flies 288 units, about 1.8 s at speed 160, before the first drop.
		stepsToTargetZone -= 1f * range;
		bombShaftOpen = false;
		plane = CCSprite.spriteWithSpriteFrameName("ying_shadow.png");
		plane.setPosition(planeX, planeY);
		// Adds 180 to the heading for the sprite's rotation.
		plane.setRotation(directionInDegrees+180f);
		plane.setAnchorPoint(0.5f, 0.5f);
		plane.setOpacity(0);
		plane.runAction(CCActionInterval.CCFadeIn.actionWithDuration(CCActionInterval.CCFadeIn.class, 1f));
		BackgroundMap.currentMap().addChild(plane, 1);
		
		// The node itself sits on the target, and bombs are placed relative to this position.
		setPosition(worldX, worldY);
		scheduleUpdate();
	}
	
	public void update(float dt)
	{
		// The flag is saved, so the engine sound starts only once for this strike.
		if(!planeSoundPlayed)
		{
			Sound.planeSound.setVolume(1f, 1f);
			Sound.startSound(Sound.planeSound);
			planeSoundPlayed = true;
		}
		planeX += planeDirectionX * planeSpeed * dt;
		planeY += planeDirectionY * planeSpeed * dt;
		plane.setPosition(planeX, planeY);
		// Counts down by the distance actually flown, so the drop point does not depend on frame
		// rate.
		stepsToTargetZone -= planeSpeed * dt;
		
		if(stepsToTargetZone < 0f)
		{
			//We have reached the bomb drop altitude, so place mines in defined delay
			timer += dt;
			
			// Spawns a bomb whenever timer passes minesSpawned * 0.3 s. The first bomb comes on
			// the first bombing frame, then one every 0.3 s until totalAmmount is reached.
			if(timer > minesSpawned * 0.3f && minesSpawned < totalAmmount)
			{
				float x = position.x;
				float y = position.y;
				float dX = (float)Math.sin(direction);
				float dY = (float)Math.cos(direction);
				
				//Add random offset
				x += CGGeometry.rand.nextInt(32) - 16;
				// nextInt(32) - 16 gives a jitter from -16 to 15 on each axis.
				y += CGGeometry.rand.nextInt(32) - 16;
				
				//Offset the first bomb
				x -= range * dX;
				y -= range * dY;
				
				// Spreads bombs evenly across 2 * range, centred on the target. With range 192 and
				// 4 bombs, the offsets along the heading are -144, -48, 48 and 144 before jitter.
				x += (minesSpawned + 0.5f) * range * 2f * dX / totalAmmount;
				y += (minesSpawned + 0.5f) * range * 2f * dY / totalAmmount;
				
				Bomb bomb = Bomb.create(damage);
				bomb.setPosition(x,y);
				// Lower y gives a higher z, so things nearer the bottom of the map are drawn in
				// front.
				int zOrder = (int)(10000f-y + BackgroundMap.currentMap().tileSize().height);
				BackgroundMap.currentMap().addChild(bomb, zOrder);
				BackgroundMap.currentMap().updateSector(bomb);
				// Must come after updateSector. It records y as the ground line and lifts the
				// sprite 200 units up, and the bomb then falls back to that line.
				bomb.setPositionWithHeight(x, y, 200f);
				bombs.add(bomb);
				
				minesSpawned += 1;
			}
			
			// The strike ends only when all bombs are spawned and gone and the plane has flown 480
			// more units past the drop point.
			if(minesSpawned == totalAmmount && bombs.size() == 0 && stepsToTargetZone < -480)
			{
				plane.removeFromParentAndCleanup(true);
				this.removeFromParentAndCleanup(true);
			}
			
			
			
			for(int i = 0; i < bombs.size(); i++)
			{
				Bomb bomb = bombs.get(i);
				
				if(bomb != null)
				{
					bomb.update(dt);
					
					// Only the bomb at the head of the list plays the drop sound. Its volume
					// follows the plane's screen presence, scaled to a quarter.
					if(bomb.requestDropSound && i == 0)
					{
						float spresence = Util.getScreenPresence(planeX, planeY) * 0.25f;
						Sound.bombDropSound.setVolume(spresence, spresence);
						Sound.startSound(Sound.bombDropSound);
						bomb.requestDropSound = false;
						bomb.dropSoundPlayed = true;
					}
					
					if(bomb.requestExplosionSound)
					{
						Sound.explosionSound.setVolume(1f, 1f);
						Sound.startSound(Sound.explosionSound);
						bomb.requestExplosionSound = false;
					}
					
					if(bomb.requestRemove)
					{
						// The decrement keeps the index on the element that moved into this slot,
						// so no bomb is skipped.
						bombs.remove(i);
						
						bomb.dispose();
						i--;
					}
				}
			}
		}
	}
	
	public void handleEvent(Message msg)
	{
		switch(msg.what)
		{
			case GameEvent.EVENT_PAUSE_GAME:
				// Stops both the update schedule and running actions for this node. The plane
				// sprite is a separate child of the map.
				CCScheduler.sharedScheduler().pauseTarget(this);
				CCActionManager.sharedManager().pauseTarget(this);
				break;
			
			case GameEvent.EVENT_RESUME_GAME:
				CCScheduler.sharedScheduler().resumeTarget(this);
				CCActionManager.sharedManager().resumeTarget(this);
				break;
			
			case GameEvent.EVENT_SAVE_GAME:
				((ArrayList<NSDictionary>)msg.obj).add(save());
				break;
			
			case GameEvent.EVENT_POST_LOAD_SAVEGAME:
				// The payload holds two maps: loaded objects by id, and saved data by id. This
				// node looks up its own data by its id.
				Object[] objects = (Object[])msg.obj;
				HashMap<Integer,GameObject> objs = (HashMap<Integer,GameObject>)objects[0];
				HashMap<Integer,NSDictionary> data = (HashMap<Integer,NSDictionary>)objects[1];
				
				syncStatus(objs, data.get(id));
				break;
			case GameEvent.EVENT_ENEMY_KILLED_BY_AIRSTRIKE:
				++victims;
				// Uses == so the follow-up event is queued once, on the tenth kill.
				if( victims == 10 )
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_10_ENEMYS_KILLED_BY_1_AIRSTIRKE);
				break;
		}
	}
	
	//SAVING / LOADING
	
	/**
	 * Saves basic data
	 */
	public NSDictionary save()
	{
		NSDictionary dictionary = new NSDictionary();
		
		// The class name and the node's target position are stored along with the annotated fields
		// and the bomb ids.
		dictionary.setObject("class", this.getClass().getName());
		dictionary.setObject("x", Float.valueOf(position.x));
		dictionary.setObject("y", Float.valueOf(position.y));
		
		Util.saveClassData(this, dictionary);
		saveCustomData(dictionary);
		
		return dictionary;
	}
	
	/**
	 * Loads basic data
	 */
	public void load(NSDictionary dictionary)
	{
		// Rebuilds the node from saved data. Direction is saved in radians, so it is converted
		// back to degrees. Range is passed as stored, without doubling again. Util.loadClassData
		// runs afterwards to overwrite the fresh path with the saved plane state, timer and
		// counters.
		initWithData(dictionary.getFloatValue("x"), dictionary.getFloatValue("y"), dictionary.getIntValue("ammount"),
				dictionary.getFloatValue("damage"), dictionary.getFloatValue("range"), (float)Math.toDegrees(dictionary.getFloatValue("direction")));
		
		setPosition(dictionary.getFloatValue("x"), dictionary.getFloatValue("y"));
		BackgroundMap.currentMap().addChild(this, 1);
		Util.loadClassData(this, dictionary);
		loadCustomData(dictionary);
	}
	
	/**
	 * Saves custom data - override for this in subclass
	 */
	public void saveCustomData(NSDictionary dictionary)
	{
		if(bombs != null)
		{
			// Stores the bomb list as an array of bomb ids. syncStatus turns these back into
			// objects after every object has been loaded.
			dictionary.addKey("bombs");
			dictionary.addArray();
			for(int i = 0; i < bombs.size(); i++)
				dictionary.addData(bombs.get(i).id);
			dictionary.closeArray();
		}
	}
	
	/**
	 * Loads custom data - override for this in subclass
	 */
	public void loadCustomData(NSDictionary dictionary)
	{
		
	}	
	
	/**
	 * Sets all references to other game objects - override for this in subclass
	 */
	protected void syncStatus(HashMap<Integer,GameObject> objects, NSDictionary data)
	{
		ArrayList<Integer> bombArray = (ArrayList<Integer>)data.objectForKey("bombs");
		if(bombs != null)
		{
			// Replaces the list made by initWithData with the saved bombs, looked up by id in the
			// loaded-object map.
			bombs = new ArrayList<Bomb>(bombArray.size());
			for(int i = 0; i < bombArray.size(); i++)
				bombs.add((Bomb)objects.get(bombArray.get(i)));
		}
	}
}
