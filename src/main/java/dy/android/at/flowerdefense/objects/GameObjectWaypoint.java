/*
 * Waypoint node of the map's path graph: it registers under its name with the background map,
 * parses its semicolon-separated next-waypoint names and creates empty containers for
 * base-reachability data. It sits in the scene tree only while invisible objects are displayed,
 * rechecking this when map loading completes or debug visibility changes.
 */
package dy.android.at.flowerdefense.objects;

import android.os.Message;

import com.dy.android.CoreTypes.NSDictionary;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.savegame.Annotation;

import java.util.ArrayList;
import java.util.HashMap;

public class GameObjectWaypoint extends GameObject
{
	/**
	 * Three lists, created in initWithDictionary.
	 */
	public @SuppressWarnings("unchecked") ArrayList<GameObjectWaypoint>[] checkedForBaseForward;
	public HashMap<GameObjectBase, Float> leadsToBaseForward;
	public ArrayList<GameObjectWaypoint> previousWaypoint;
	public boolean tempChecked;

	
	/**
	 * Saved raw string. For example, "wp2;wp3" splits into ["wp2", "wp3"]; when it is absent,
	 * nextWaypoint stays null.
	 */
	@Annotation.Save public String nextWP;
	public String[] nextWaypoint;
	
	@Override
	public void initWithDictionary(NSDictionary dict, Level layer, BackgroundMap backgroundMap_)
	{
		super.initWithDictionary(dict, layer, backgroundMap_);
		
		name = dict.getStringValue("name");
		backgroundMap_.addWaypoint(name, this);
		
		nextWP = dict.getStringValue("nextWP");
		if (nextWP != null)
			nextWaypoint = nextWP.split(";");	
		
		// tint shown when invisible objects are displayed
		setColor(255, 255, 0);
		setOpacity(64);		
		
		// Java cannot create a generic array directly, hence the raw array and the cast.
		checkedForBaseForward = (ArrayList<GameObjectWaypoint>[])new ArrayList[3];
		for (int i=0; i<checkedForBaseForward.length; i++)
		{
			checkedForBaseForward[i] = new ArrayList<GameObjectWaypoint>();
		}
		leadsToBaseForward = new HashMap<GameObjectBase, Float>();
		previousWaypoint = new ArrayList<GameObjectWaypoint>();
		
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_MAP_LOADING_COMPLETED, GameEvent.EVENT_DEBUG_VISIBILITY_CHANGED);	
	}
	
	@Override
	public void handleEvent(Message msg)
	{
		super.handleEvent(msg);
		
		switch (msg.what) 
		{
		case GameEvent.EVENT_MAP_LOADING_COMPLETED:
		case GameEvent.EVENT_DEBUG_VISIBILITY_CHANGED:
		{
			updateVisibility();
		} break;
		
		}
	}
	
	/**
	 * Always detaches first so a re-add never finds an existing parent. z 100000 draws it above
	 * the map's other children.
	 */
	protected void updateVisibility()
	{
		if (BackgroundMap.MAP_DISPLAY_INVISIBLE_OBJECT)
		{
			removeFromParentAndCleanup(false);			
			BackgroundMap.currentMap().addChild(this, 100000);
			BackgroundMap.currentMap().updateSector(this);
		}
		else
		{
			removeFromParentAndCleanup(false);
		}
	}
}
