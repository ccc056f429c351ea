package dy.android.at.flowerdefense.fx;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrame;
import com.dy.android.cocos2d.CCSpriteFrameCache;

import dy.android.at.flowerdefense.objects.BackgroundMap;

import java.util.ArrayList;

/**
 * Shimmer on the water tiles: one sprite per spot, looping the frames sfx_water_1.png,
 * sfx_water_2.png, ... each from its own random start. A 2x2 block gets one sprite of double size.
 */
public class WaterAnimation
{
	private static final float FRAME_DELAY = 0.2f;

	private ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
	private CCSprite[] sprites;
	private int[] phase;
	private float time;

	/** map[column][row from the top]: 2 = top-left tile of a 2x2 block, 1 = single tile. */
	public static WaterAnimation createWithPositions(int spots, int[][] map)
	{
		WaterAnimation w = new WaterAnimation();
		w.sprites = new CCSprite[spots];
		w.phase = new int[spots];
		if (spots == 0)
			return w;

		CCSpriteFrame frame;
		for (int i = 1; (frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sfx_water_" + i + ".png")) != null; i++)
			w.frames.add(frame);

		BackgroundMap bm = BackgroundMap.currentMap();
		int n = 0;
		for (int x = 0; x < map.length; x++)
		{
			for (int y = 0; y < map[x].length; y++)
			{
				if (map[x][y] <= 0)
					continue;
				CCSprite s = CCSprite.spriteWithSpriteFrame(w.frames.get(0));
				// a block's centre is the bottom-left corner of the tile right of its anchor
				s.setPosition(map[x][y] == 2 ? bm.convertTileToWorldPosition(x + 1, y, false) : bm.convertTileToWorldPosition(x, y, true));
				s.setScale(map[x][y]);
				bm.addWaterAnimation(s);
				w.phase[n] = CGGeometry.rand.nextInt(w.frames.size());
				w.sprites[n++] = s;
			}
		}
		return w;
	}

	public void update(float dt)
	{
		int step = (int) (time / FRAME_DELAY);
		time += dt;
		if ((int) (time / FRAME_DELAY) == step)
			return;
		for (int i = 0; i < sprites.length; i++)
			sprites[i].setDisplayFrame(frames.get((phase[i] + step + 1) % frames.size()));
	}
}
