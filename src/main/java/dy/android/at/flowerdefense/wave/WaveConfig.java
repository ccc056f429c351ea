package dy.android.at.flowerdefense.wave;

import dy.android.at.flowerdefense.objects.GameObjectSpawnpoint.SpawnPointData;

import java.util.HashMap;

/**
 * Static wave data: the wave templates by name, and the wave schedule of every spawn point keyed
 * by the name of the spawnpoint object in the TMX map.
 */
public class WaveConfig
{
	/** Faction-neutral unit roles; Faction maps each one to its unit class, price and icon. */
	public static enum UnitTypes {Soldier, ATSoldier, Tank, SpecialType01};
	/** The ordinal is stored in the unit: 0 normal, 1 elite, 2 boss. */
	public static enum UnitTypeModifier {Normal, Elite, Boss};
	public static enum DifficultyProperties {HitpointModifier, SpeedModifier, ScoreModifier, DamageModifier, BaseDamageModifier};
	public static enum WaveProperties {BaseChance, PreparationTime};

	public static HashMap<String, Wave> waveTable = new HashMap<String, Wave>();
	public static HashMap<String, SpawnPointData> spawnPointData = new HashMap<String, SpawnPointData>();

	static
	{
		// "wave<n>": more and heavier units each wave, a boss in the tenth
		for (int n = 1; n <= 10; n++)
		{
			Wave w = new Wave();
			w.add(UnitTypes.Soldier, UnitTypeModifier.Normal, 1 + n);
			w.add(UnitTypes.ATSoldier, n >= 6 ? UnitTypeModifier.Elite : UnitTypeModifier.Normal, n / 3);
			w.add(UnitTypes.Tank, UnitTypeModifier.Normal, n / 4);
			w.add(UnitTypes.SpecialType01, UnitTypeModifier.Normal, n / 5);
			w.add(UnitTypes.Soldier, UnitTypeModifier.Boss, n % 10 == 0 ? 1 : 0);
			waveTable.put("wave" + n, w);
		}

		// spawn points "<level>_1" (every wave) and "<level>_2" (optional, joins at wave 3 with
		// smaller waves); levels have 5 to 10 waves
		for (int i = 0; i < LevelConfig.LEVEL_NAMES.length; i++)
		{
			for (int s = 0; s < 2; s++)
			{
				SpawnPointData sp = new SpawnPointData(LevelConfig.LEVEL_NAMES[i] + "_" + (s + 1));
				for (int n = 1; n <= 5 + i / 2; n++)
				{
					sp.setWave(n, n - 2 * s > 0 ? "wave" + (n - 2 * s) : "NOWAVE");
				}
				// enemies keep 30% of their hit points, scaled by difficulty as the level's defaults scale them
				sp.setProperty(DifficultyProperties.HitpointModifier, 30, 36, 42);
				spawnPointData.put(sp.name(), sp);
			}
		}
	}
}
