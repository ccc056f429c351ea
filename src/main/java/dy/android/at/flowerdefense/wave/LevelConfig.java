package dy.android.at.flowerdefense.wave;

import dy.android.at.flowerdefense.crates.CrateAirStrike;
import dy.android.at.flowerdefense.crates.CrateHeal;
import dy.android.at.flowerdefense.crates.CrateMine;
import dy.android.at.flowerdefense.crates.CrateMoral;
import dy.android.at.flowerdefense.crates.CrateRepair;
import dy.android.at.flowerdefense.level.Level.LevelConfigData;

import java.util.HashMap;

/**
 * Static per-level tuning, keyed by level name. Each level reads the map assets/maps/<name>.tmx;
 * its spawn points are in WaveConfig.
 */
public class LevelConfig
{
	/** The 12 levels, 3 packs of 4, in play order. */
	public static final String[] LEVEL_NAMES = {
		"jingjigu", "juewangzhifeng", "zuzhouzhidi", "bingfengya",
		"chijishan", "baisependi", "sijishidi", "pofushuangqiao",
		"siwangxiaojing", "aisusitianyuan", "cangbaoxiangwan", "wangzhezhidi"};

	public static HashMap<String, LevelConfigData> levelTable = new HashMap<String, LevelConfigData>();

	static
	{
		for (String name : LEVEL_NAMES)
		{
			// camera starts on tile 10/6 (row from the top), the centre of a 20x12 map
			LevelConfigData data = new LevelConfigData(name, "maps/" + name + ".tmx", 10, 6);
			data.setStartingCash(12, 10, 8);
			for (int d = 0; d < 3; d++)
			{
				// threat units count player units (threatValue 1 each), as UnitManager sums them
				data.setThreatBalance(d, 1, 0.5f + 0.25f * d, 8, 1.0f + 0.25f * d, 20, 1.5f + 0.25f * d);
			}
			// keyed by wave - 1, as Level.spawnCrates reads the table: waves 1, 2 and 3
			data.dropCrates(0, CrateHeal.class);
			data.dropCrates(1, CrateMoral.class, CrateRepair.class);
			data.dropCrates(2, CrateAirStrike.class, CrateMine.class);
			levelTable.put(name, data);
		}
	}
}
