package dy.android.at.flowerdefense.units;

/**
 * A second turning sprite on a vehicle (commander or machine gun), placed and driven like the
 * turret: the vehicle updates it and lets it shoot right after the turret.
 */
public class GameObjectUnitHead extends GameObjectUnitTurret {
}
