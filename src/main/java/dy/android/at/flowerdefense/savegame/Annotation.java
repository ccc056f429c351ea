/*
 * Two runtime-visible marker annotations: Save marks fields that Util's reflection helpers
 * persist, and SavedObject marks types.
 */
package dy.android.at.flowerdefense.savegame;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Annotation 
{
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Save {}
	
	@Retention(RetentionPolicy.RUNTIME)
	@Target(value=ElementType.TYPE)
	public @interface SavedObject {}
}
