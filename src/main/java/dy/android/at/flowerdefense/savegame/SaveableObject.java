/*
 * Contract for objects that write their state to a dictionary and restore it.
 */
package dy.android.at.flowerdefense.savegame;

import com.dy.android.CoreTypes.NSDictionary;

public interface SaveableObject 
{
	public NSDictionary save();
	public void load(NSDictionary data);
}
