/*
 * Generic factory that allocates an instance of the requested Shot subclass through NSObject.alloc
 * and returns it as is.
 */
package dy.android.at.flowerdefense.shots;

import com.dy.android.CoreTypes.NSObject;

import dy.android.at.flowerdefense.objects.GameObject;

public class Flame extends GameObject {
	
	public static <T extends Shot> T createFlame(Class<T> clazz, GameObject parent) {
		T obj;
		obj = (T) NSObject.alloc(clazz);
		return obj;
	}
	
}
