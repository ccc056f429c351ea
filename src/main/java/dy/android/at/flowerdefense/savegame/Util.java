/*
 * Static helpers shared across the game. saveClassData and loadClassData copy every Save-annotated
 * field between an object and an NSDictionary keyed by field name, walking up the class hierarchy.
 * The rest weight a world point by its distance from the screen centre, convert BitSets to and
 * from 0/1 strings, refresh the menu scenes on the director's stack, find and cache the
 * localization asset folder, and close the notification popup.
 */
package dy.android.at.flowerdefense.savegame;

import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSDictionary;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScene;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.scenes.FactionSelection;
import dy.android.at.flowerdefense.scenes.LevelSelection;
import dy.android.at.flowerdefense.scenes.MainMenu;
import dy.android.at.flowerdefense.scenes.PackSelection;
import dy.android.at.flowerdefense.scenes.Shop;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Locale;

public class Util
{
	public static void saveClassData(Object object, NSDictionary objectData)
	{
		Class<?> clazz = object.getClass();
		// Handles the object's own class first, then each superclass. The loop stops after
		// processing the first class whose package lies outside the game's package, so that
		// class's annotated fields are still included.
		while (true)
		{
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].isAnnotationPresent(Annotation.Save.class) )
				{
					try 
					{
						fields[i].setAccessible(true);
						// Null values are skipped, so no key is written for them and loading sets
						// that field from a missing entry.
						if (fields[i].get(object)!= null)
							objectData.setObject(fields[i].getName(), fields[i].get(object));
					}
					catch (IllegalAccessException exception)
					{
						Log.e("GameObject", "Illegal access @ " + fields[i].getName());
					}
				}
			}
			if (!clazz.getPackage().getName().startsWith("dy.android.at.flowerdefense"))
				break;
			clazz = clazz.getSuperclass();
		}
	}
	
	public static void loadClassData(Object object, NSDictionary objectData)
	{
		Class<?> clazz = object.getClass();
		
		while (true)
		{
			Field[] fields = clazz.getDeclaredFields();
			for (int i = 0; i < fields.length; i++)
			{
				if (fields[i].isAnnotationPresent(Annotation.Save.class))
				{
					try 
					{
						fields[i].setAccessible(true);
						// Setting a primitive field from a missing key or a value of the wrong
						// type throws IllegalArgumentException, which is only logged, so that
						// field keeps its current value.
						fields[i].set(object, objectData.objectForKey(fields[i].getName()));
					}
					catch (IllegalAccessException exception)
					{
						Log.e("GameObject", "Illegal access @ " + fields[i].getName());
					}
					catch (IllegalArgumentException exception)
					{
						Log.e("GameObject", "Illegal argument @ " + fields[i].getName() + " Value: " + objectData.objectForKey(fields[i].getName()));
					}
				}
			}
			if (!clazz.getPackage().getName().startsWith("dy.android.at.flowerdefense"))
				break;
			clazz = clazz.getSuperclass();
		}
	}
	
	/**
	 * Walks the superclass chain of the field's declared type and reports whether the given class
	 * appears before Object is reached.
	 */
	private static boolean isInstanceOfClass(Field f, Class<?> clazz)
	{
		Class<?> objectClass = f.getType();
		while (objectClass != clazz)
		{
			objectClass = objectClass.getSuperclass();
			if (objectClass == Object.class)
				return false;
		}

		return true;
	}
	
	/**
	 * Returns 1 at the screen centre, falling toward 0 with squared distance from it, and never
	 * below 0.
	 */
	public static float getScreenPresence(float x, float y)
	{
		CGGeometry.CGPoint onScreenPos = new CGGeometry.CGPoint();
		BackgroundMap.currentMap().screenPosition(x, y, CGGeometry.CGPointZero, onScreenPos);
		
		float maxValue = Math.max(CCDirector.sharedDirector().winSize().width, CCDirector.sharedDirector().winSize().height) / 2;
		maxValue = maxValue * maxValue;
		// Twice the squared half of the longer screen side. For an 800x480 screen this gives
		// 400*400*2 = 320000.
		maxValue += maxValue;
		float currentValue = (CCDirector.sharedDirector().winSize().width / 2 - onScreenPos.x) * (CCDirector.sharedDirector().winSize().width / 2 - onScreenPos.x) + (CCDirector.sharedDirector().winSize().height / 2 - onScreenPos.y) * (CCDirector.sharedDirector().winSize().height / 2 - onScreenPos.y);
		
		// On an 800x480 screen, a point 400 right and 240 up from the centre gives 217600, so
		// (320000-217600)/320000 = 0.32. A point 600 away horizontally gives 360000, which clamps
		// to 0.
		return Math.max(0, ((1 * (maxValue - currentValue)) / maxValue));
		
	}
	
    public static String bitsetToString(BitSet bs) {
        // Uses size(), the allocated bit capacity, so the string runs past the highest set bit
        // with trailing '0's.
        StringBuffer sb = new StringBuffer(bs.size());
        for (int i = 0; i < bs.size(); i++) {
                sb.append(bs.get(i) ? '1' : '0');
        }
        return sb.toString();
    }

    /**
     * Every character other than '1' leaves its bit clear, and a null string gives an empty set.
     */
    public static BitSet bitsetFromString(String s) {
        BitSet bs = new BitSet();
        if(s != null)
        {
	        for (int i = 0; i < s.length(); i++) {
	        	if(s.charAt(i) == '1')
	        		bs.set(i);
	        }
        }
        return bs;
    }
    
    /**
     * Calls updateItem on each stacked scene of the five menu types and skips all others. The
     * shared director must be a Director, or the cast fails.
     */
    public static void updateCachedScenes()
    {
    	ArrayList<CCScene> scenes = ((Director)CCDirector.sharedDirector()).sceneStack();
    	for (int i = 0; i < scenes.size();i++)
    	{
    		CCScene current = scenes.get(i);
    		if (current instanceof LevelSelection)
    		{
    			((LevelSelection)current).updateItem();
    		}
    		else if (current instanceof PackSelection)
    		{
    			((PackSelection)current).updateItem();
    		}
    		else if (current instanceof FactionSelection)
    		{
    			((FactionSelection)current).updateItem();
    		}
    		else if (current instanceof MainMenu)
    		{
    			((MainMenu)current).updateItem();
    		}
    		else if (current instanceof Shop)
    		{
    			((Shop)current).updateItem();
    		}
    	}
    }
    
    private static String languageDir = null;
    /**
     * Computed once and cached, so a later locale change is not picked up. The lookup tries
     * language_country, then the bare language, then the first folder starting with language_, and
     * finally en. For example, with a de_AT locale and folders de and en, the result is
     * localization/de/.
     */
    public static String getLanguageDirectory()
    {
    	if(languageDir == null)
    	{
        		String start = "localization";
        		String language = "";
        		String country = "";
        		Locale loc = Locale.getDefault();
        		language = loc.getLanguage();
        		country = loc.getCountry();
        		try {
        	        String[] allDirs = ResHandler.getContext().getAssets().list(start);
        	        String tempLang;        	        
        	        tempLang  = language + "_" + country;
		        	for(int i=0; i<allDirs.length; i++)
		        	{
		        		if(tempLang.equals(allDirs[i]))
		        		{
		        			languageDir = tempLang;
		        			break;
		        		}
		        	}
		        	if(languageDir == null) // if no localization can be found backup to a version without countrycode
		        	{
			        	tempLang = language;
			        	for(int i=0; i<allDirs.length; i++)
			        	{
			        		if(tempLang.equals(allDirs[i]))
			        		{
			        			languageDir = tempLang;
			        			break;
			        		}
			        	}
		        	}
		        	if(languageDir == null) // otherwise use the first localization of the same language with any countrycode
		        	{
		        		tempLang = language + "_";
		        		for(int i=0; i<allDirs.length; i++)
				        {
		        			if(allDirs[i].startsWith(tempLang))
		        			{
		        				languageDir = allDirs[i];
		        				break;
		        			}
				        }
		        	}
        		} catch (IOException e) 
        		{
        			// If the asset listing fails, the lookup falls through to the en folder.
        			languageDir = null;
        		}
	        	
	        	if(languageDir == null) // no matching localization; fall back to the en dir
	        	{
	        		languageDir = "en";
	        	}
	        	languageDir = start + "/" + languageDir + "/";
    	}
    	
    	return languageDir;
    }
    
    public static void closePopup()
    {
    	CCNode popup = CCDirector.sharedDirector().notificationNode();
		if (popup != null)
		{		
			// onExit runs before the node is detached so the popup can release what it registered.
			popup.onExit();
			CCDirector.sharedDirector().setNotificatonNode(null);
		}
    }

}
