/*
 * Marks a map point that holds at most one crate at a time. On init it hides itself, listens for
 * spawn and remove events, queues an EVENT_SPAWN_CRATE message carrying itself, and reports to the
 * Level. spawnCrate fills the point, and the EVENT_REMOVE_CRATE that a crate queues when it leaves
 * the battlefield empties it again. Saving stores the crate's id, and syncStatus turns that id
 * back into a reference.
 */
package dy.android.at.flowerdefense.crates;

import android.os.Message;

import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObject;
import dy.android.at.flowerdefense.savegame.Annotation;

import java.util.ArrayList;
import java.util.HashMap;

@Annotation.SavedObject
public class GameObjectCrateSpawn extends GameObject implements GameEventReceiver {

	/**
	 * Static, so every spawn point shares one list; addCrateType keeps duplicates out of it.
	 */
	private static ArrayList<Class<? extends GameObjectCrate>> crateTypes = new ArrayList<Class<? extends GameObjectCrate>>();
	private GameObjectCrate spawnedCrate;

	/**
	 * Registers a Crate class type, if it is not registered yet
	 */
	public static void addCrateType(Class<? extends GameObjectCrate> crateClass){
		if (!crateTypes.contains(crateClass)){
			crateTypes.add(crateClass);
		}
	}
	
	/**
	 * Initializes Object with data
	 */
	@Override
	public void initWithDictionary(NSDictionary objectData, Level level, BackgroundMap map){
		super.initWithDictionary(objectData, level, map);
		setColor(CCTypes.ccBLUE);
		
		setOpacity(0);		
		
		spawnedCrate = null;
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_SPAWN_CRATE, GameEvent.EVENT_REMOVE_CRATE);
		
		// Announce the creation of this object
		Message msg = Message.obtain();
		msg.what = (GameEvent.EVENT_SPAWN_CRATE);
		msg.obj = this;
		msg.arg1 = 1;
		GameEventDispatcher.sharedDispatcher().queueMessage(msg);
		
		Level.sharedInstance().onCrateSpanpointCreated(this);
	}
	
	/**
	 * Indicates if a spawned Crate is still present at this spawn point
	 */
	public boolean isOccupied(){
		return spawnedCrate != null;
	}
	
	@Override
	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_REMOVE_CRATE:
			// The spawned Crate has been removed
			if (event.obj == spawnedCrate){
				// Only the crate spawned here frees this point; removals of crates from other
				// points are ignored.
				spawnedCrate = null;
			}
			break;
		default:
			break;
		}		
	}
	
	public void spawnCrate(Class<? extends GameObjectCrate> crateClass, boolean dropFlag){
		// While a crate is still present, later calls do nothing, so a point never holds two
		// crates.
		if (isOccupied()) return;
		spawnedCrate = GameObjectCrate.crateWithFlag(crateClass, dropFlag);
		spawnedCrate.setPosition(position);
		spawnedCrate.initData();
		
		// Lower y gives a higher z-order, so crates nearer the bottom draw in front; with y = 100
		// and a tile height of 32, lOrder is 9932.
		int lOrder = (int)(10000 - spawnedCrate.position.y + BackgroundMap.currentMap().tileSize().height); 
		BackgroundMap.currentMap().addChild(spawnedCrate, lOrder);
		BackgroundMap.currentMap().updateSector(spawnedCrate);
	}
	
	@Override
	public void onExit(){
		super.onExit();
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	@Override
	protected void saveCustomData(NSDictionary dict) {
		super.saveCustomData(dict);
		
		// The id 0 is written when the point is empty.
		int id = 0;
		if (spawnedCrate != null){
			id = spawnedCrate.id;
		}
		dict.setObject("spawnedCrate", id);
	}
	
	@Override
	protected void syncStatus(HashMap<Integer, GameObject> allObjects, NSDictionary profileData){
		int crateID = profileData.getIntValue("spawnedCrate");
		// Finds the saved crate by id among the loaded objects; an id that is not in the map gives
		// null, which leaves the point free.
		spawnedCrate = (GameObjectCrate)allObjects.get(crateID);
	}
}
