package dy.android.at.flowerdefense.pathfinding;

import dy.android.at.flowerdefense.collision.CollisionManager;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.units.GameObjectUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * Path finding for the player's move orders: a node at the centre of every map tile, free where
 * neither the collision layer nor a static object blocks it, joined to its free neighbours.
 * findPath walks straight when it can, otherwise searches the nodes (A*).
 */
public class NodeManager
{
	/** Clearance a node needs around its centre. */
	private static final float NODE_CLEARANCE = 8;

	private static NodeManager sharedInstance;

	private int width, height;
	private float tileWidth, tileHeight;
	private boolean[] free;
	private int[][] edges;

	public static NodeManager sharedInstance()
	{
		if (sharedInstance == null)
			sharedInstance = new NodeManager();
		return sharedInstance;
	}

	public void init()
	{
		BackgroundMap map = BackgroundMap.currentMap();
		width = (int) map.mapSize().width;
		height = (int) map.mapSize().height;
		tileWidth = map.tileSize().width;
		tileHeight = map.tileSize().height;
		free = new boolean[width * height];
		edges = new int[width * height][];
	}

	/** Node i is tile (i % width, i / width), rows counted from the bottom. */
	public void getNodesFromCurrentMap()
	{
		for (int i = 0; i < free.length; i++)
			free[i] = !CollisionManager.sharedInstance().isStaticBlocked(nodeX(i), nodeY(i), NODE_CLEARANCE);
	}

	/** Links every node to its free neighbours; diagonals only when both sides are free. */
	public void getEdgesForAllNodes()
	{
		for (int i = 0; i < free.length; i++)
		{
			ArrayList<Integer> list = new ArrayList<Integer>();
			int x = i % width, y = i / width;
			for (int dx = -1; dx <= 1; dx++)
			{
				for (int dy = -1; dy <= 1; dy++)
				{
					if ((dx != 0 || dy != 0) && isFree(x + dx, y + dy) && (dx == 0 || dy == 0 || isFree(x + dx, y) && isFree(x, y + dy)))
						list.add((y + dy) * width + x + dx);
				}
			}
			edges[i] = new int[list.size()];
			for (int k = 0; k < edges[i].length; k++)
				edges[i][k] = list.get(k);
		}
	}

	/**
	 * A path from the unit to (x, y) that keeps radius clear; it holds only the start when the
	 * target can't be reached.
	 */
	public Path findPath(GameObjectUnit u, float x, float y, int radius)
	{
		Path path = new Path(u);
		path.pathMadeByPathfinding = true;
		path.pathfindingAfterCollission = radius > 0;

		if (lineFree(u.position.x, u.position.y, x, y, radius))
		{
			path.addCoord(x, y);
			path.pathIsShortPath = true;
			return path;
		}

		int start = nodeAt(u.position.x, u.position.y), goal = nodeAt(x, y);
		if (start < 0 || goal < 0 || !free[goal])
			return path;

		// A* over the nodes
		final float[] cost = new float[free.length];
		final float[] estimate = new float[free.length];
		int[] from = new int[free.length];
		boolean[] closed = new boolean[free.length];
		Arrays.fill(cost, Float.MAX_VALUE);
		cost[start] = 0;
		PriorityQueue<Integer> open = new PriorityQueue<Integer>(16, new Comparator<Integer>()
		{
			public int compare(Integer a, Integer b)
			{
				return Float.compare(estimate[a], estimate[b]);
			}
		});
		open.add(start);
		while (!open.isEmpty())
		{
			int n = open.poll();
			if (n == goal)
				break;
			if (closed[n])
				continue;
			closed[n] = true;
			for (int m : edges[n])
			{
				float c = cost[n] + distance(n, m);
				if (!closed[m] && c < cost[m])
				{
					cost[m] = c;
					estimate[m] = c + distance(m, goal);
					from[m] = n;
					open.add(m);
				}
			}
		}
		if (cost[goal] == Float.MAX_VALUE)
			return path;

		ArrayList<Integer> nodes = new ArrayList<Integer>();
		for (int n = goal; n != start; n = from[n])
			nodes.add(0, n);
		for (int k = 0; k < nodes.size() - 1; k++)
			path.addCoord(nodeX(nodes.get(k)), nodeY(nodes.get(k)));
		path.addCoord(x, y);
		return path;
	}

	public void dispose()
	{
		sharedInstance = null;
	}

	private boolean isFree(int x, int y)
	{
		return x >= 0 && y >= 0 && x < width && y < height && free[y * width + x];
	}

	private float nodeX(int i)
	{
		return (i % width + 0.5f) * tileWidth;
	}

	private float nodeY(int i)
	{
		return (i / width + 0.5f) * tileHeight;
	}

	private int nodeAt(float x, float y)
	{
		return x < 0 || y < 0 || x >= width * tileWidth || y >= height * tileHeight ? -1 : (int) (y / tileHeight) * width + (int) (x / tileWidth);
	}

	private float distance(int a, int b)
	{
		return (float) Math.hypot(nodeX(a) - nodeX(b), nodeY(a) - nodeY(b));
	}

	/** Samples the line every 8 pixels. */
	private boolean lineFree(float x1, float y1, float x2, float y2, float radius)
	{
		int steps = (int) (Math.hypot(x2 - x1, y2 - y1) / 8) + 1;
		for (int s = 1; s <= steps; s++)
		{
			if (CollisionManager.sharedInstance().isStaticBlocked(x1 + (x2 - x1) * s / steps, y1 + (y2 - y1) * s / steps, radius))
				return false;
		}
		return true;
	}
}
