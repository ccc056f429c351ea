package dy.android.at.flowerdefense.unitAbilitys;

import dy.android.at.flowerdefense.units.GameObjectUnit;

/** A passive ability of a unit, ticked with the unit. */
public abstract class UnitAbility {

	public GameObjectUnit owner;

	public UnitAbility(GameObjectUnit owner) {
		this.owner = owner;
	}

	public abstract void update(float dt);

	/** Called when the owner's damage is scaled by the difficulty. */
	public void onMultipliedWithDamageModifier(float modifier) {
	}
}
