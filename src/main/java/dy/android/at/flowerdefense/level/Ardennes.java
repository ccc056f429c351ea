/*
 * Declares a level type that adds nothing to Level.
 */
package dy.android.at.flowerdefense.level;

public class Ardennes extends Level {

}
