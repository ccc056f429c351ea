package dy.android.at.flowerdefense.wave;

import com.dy.android.CoreTypes.NSDictionary;

import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.objects.GameObjectSpawnpoint;
import dy.android.at.flowerdefense.savegame.Annotation;
import dy.android.at.flowerdefense.savegame.Util;
import dy.android.at.flowerdefense.units.GameObjectUnit;
import dy.android.at.flowerdefense.units.UnitManager;
import dy.android.at.flowerdefense.units.UnitManagerCollection;
import dy.android.at.flowerdefense.wave.WaveConfig.DifficultyProperties;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypeModifier;
import dy.android.at.flowerdefense.wave.WaveConfig.UnitTypes;

import java.util.HashMap;

/**
 * The enemies one spawn point sends in one wave. A template in WaveConfig is copied and prepared
 * per spawn point; update then spawns one unit after another, each waiting the blobSpawnDelay of
 * the unit before it.
 */
public class Wave
{
	/** Arrow preview frames, indexed by maxContainsSpecial(): elite, boss. */
	public static String[] containSprites = {"elite_fx.png", "boss_fx.png"};

	/** Two characters per unit: UnitTypes ordinal, UnitTypeModifier ordinal. */
	@Annotation.Save
	private String units = "";
	@Annotation.Save
	private int spawned;
	@Annotation.Save
	private float spawnTimer;
	@Annotation.Save
	private float hpMod, speedMod, scoreMod, damageMod, baseDamageMod;
	private int containsSpecial = -1;

	void add(UnitTypes type, UnitTypeModifier mod, int count)
	{
		for (int i = 0; i < count; i++)
			units += "" + type.ordinal() + mod.ordinal();
	}

	public Wave copy()
	{
		Wave w = new Wave();
		w.units = units;
		return w;
	}

	public void prepare(GameObjectSpawnpoint sp, HashMap<DifficultyProperties, Float> props)
	{
		hpMod = props.get(DifficultyProperties.HitpointModifier);
		speedMod = props.get(DifficultyProperties.SpeedModifier);
		scoreMod = props.get(DifficultyProperties.ScoreModifier);
		damageMod = props.get(DifficultyProperties.DamageModifier);
		baseDamageMod = props.get(DifficultyProperties.BaseDamageModifier);
		spawned = 0;
		spawnTimer = 0;
		Level.sharedInstance().onWavePrepared(this);
	}

	public int enemyCount()
	{
		return units.length() / 2;
	}

	public void updateContainsSpecial()
	{
		containsSpecial = -1;
		for (int i = 1; i < units.length(); i += 2)
			containsSpecial = Math.max(containsSpecial, units.charAt(i) - '0' - 1);
	}

	public int maxContainsSpecial()
	{
		return containsSpecial;
	}

	public boolean spawnActive()
	{
		return spawned < enemyCount();
	}

	/** Spawns the next unit when due; true only on the frame the last unit spawns. */
	public boolean update(float dt, GameObjectSpawnpoint sp)
	{
		if (!spawnActive())
			return false;
		spawnTimer -= dt;
		if (spawnTimer > 0)
			return false;

		Level level = Level.sharedInstance();
		UnitManager enemies = UnitManagerCollection.sharedInstance().getEnemyManager();
		GameObjectUnit u = level.createByUnitType(level.enemyFraction.getUnitClass(UnitTypes.values()[units.charAt(spawned * 2) - '0']));
		u.initWithUnitManager(enemies);
		u.setPermanentModifiers(hpMod, speedMod, scoreMod, damageMod, baseDamageMod, UnitTypeModifier.values()[units.charAt(spawned * 2 + 1) - '0']);
		u.setBaseChanceValues(sp.spawnData.getWaveProperty(WaveConfig.WaveProperties.BaseChance));
		enemies.createUnit(u, sp);

		spawned++;
		spawnTimer += u.blobSpawnDelay;
		return !spawnActive();
	}

	public void save(NSDictionary dict)
	{
		Util.saveClassData(this, dict);
	}

	public void load(NSDictionary dict)
	{
		Util.loadClassData(this, dict);
	}
}
