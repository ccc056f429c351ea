/*
 * Keeps the coins on the current map in a lazily created singleton. add places each new coin at a
 * free spot near where it dropped, update disposes coins flagged for removal, and touchBegan
 * collects the nearest uncollected coin under a touch. While tutorial 7 is still available, newly
 * placed coins can get a quick-tip box, and the coin-collected event marks that tutorial as shown.
 */
package dy.android.at.flowerdefense.manager;

import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.R;

import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.objects.GameObjectCoin;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

/**
 * Manages the coins lying on the map
 *
 */
public class CoinManager implements GameEventReceiver {

	public static CoinManager sharedInstance;
	private ArrayList<GameObjectCoin> coins;
	private QuickTutorialBox[] tutorialBox;

	/**
	 * Synchronized so the instance is built only once and init runs once on it.
	 */
	public static synchronized CoinManager sharedInstance() {

		if (sharedInstance == null) {
			sharedInstance = new CoinManager();
			sharedInstance.init();
		}
		return sharedInstance;
	}

	public void init() {
		coins = new ArrayList<GameObjectCoin>();
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_COIN_COLLECTED);
		// At most two tip boxes are ever created, because filled slots are never cleared.
		tutorialBox = new QuickTutorialBox[2];
	}

	public void add(GameObjectCoin c) {
		int startingAngle, endingAngle, radius_offset = 5;
		float range = 0;
		boolean coinIsSet = false;
		float minBorder = 16;
		float centerX = c.position.x;
		float centerY = c.position.y;
		
		// check if cooordinates are in map!
		if (centerX < minBorder) centerX = minBorder;
		// Clamps the drop point to at least 16 pixels inside the map edges.
		if (centerY < minBorder) centerY = minBorder;
		if (centerX > BackgroundMap.currentMap().contentSize().width - minBorder) centerX = BackgroundMap.currentMap().contentSize().width - minBorder;
		if (centerY > BackgroundMap.currentMap().contentSize().height - minBorder) centerY = BackgroundMap.currentMap().contentSize().height - minBorder;

		// The first pass tests one angle at range 0, which is the clamped point itself. Each later
		// pass moves 5 pixels further out and tests 45 angles, one every 8 degrees from a random
		// start, so the search spirals outward until a spot is free.
		startingAngle = CGGeometry.rand.nextInt(360);
		endingAngle = startingAngle + 1;
		while (coinIsSet == false) {
			for (int e = startingAngle; e < endingAngle; e = e + 8) {
				float x = centerX + (float) Math.sin(Math.toRadians(e)) * range;
				float y = centerY + (float) Math.cos(Math.toRadians(e)) * range;
				boolean tooClose = false;
				for (int i = 0; i < coins.size(); i++) {
					GameObjectCoin cC = coins.get(i);
					// A spot counts as taken when an existing coin lies within 5 pixels on both
					// axes, which is a square box rather than a circle.
					if (Math.abs(cC.position.x - x) < radius_offset
							&& Math.abs(cC.position.y - y) < radius_offset) {
						tooClose = true;
						break;
					}
				}
				if (tooClose == false) {
					coinIsSet = true;
					c.setPosition(x, y);

					// display quick tutorial if needed
					if (UserProfile.currentProfile().tutorialAvailable(7)) {
						// Fills the first empty slot, then sets i past the end to stop, so each
						// coin adds at most one box.
						for (int i = 0; i < tutorialBox.length; i++) {
							if (tutorialBox[i] == null) {
								tutorialBox[i] = QuickTutorialBox.createWithGameEvent(
										103, R.string.T_QUICK_TIP_COLLECT_COINS, false, "textbox_button_x.png");
								tutorialBox[i].setPosition(x + c.contentSize().width * 0.5f, y + c.contentSize().height * 0.5f);
								tutorialBox[i].attachToObject(c);
								BackgroundMap.currentMap().hooverLayer().addChild(tutorialBox[i]);
								i = tutorialBox.length;
							}
						}
					}

					// Leaves the angle loop; coinIsSet then ends the outer loop.
					break;
				}
			}
			startingAngle = CGGeometry.rand.nextInt(360);
			endingAngle = startingAngle + 360;
			range = range + 5;
		}
		coins.add(c);
	}

	public void update(float dt) {
		for (int i = 0; i < coins.size(); i++) {
			GameObjectCoin c = coins.get(i);
			if (c.forceRemove) {
				coins.remove(i);
				c.dispose();
				c.removeFromParentAndCleanup(true);
				// Stepping i back after a removal keeps the element that shifted into slot i from
				// being skipped.
				i--;
			}
		}
	}

	public GameObjectCoin findCoinByCoord(float x, float y) {
		float currentRangeToLook = 24;
		// The 24-pixel radius is widened by the map and truncated to a whole number. It is then
		// squared so distances compare without square roots, and each closer uncollected coin
		// shrinks the limit, leaving the nearest one. With radius 24 the limit is 576, so a coin
		// 10 pixels off on both axes (200) qualifies.
		currentRangeToLook = (int) BackgroundMap.currentMap().enlargeTouchArea(currentRangeToLook);
		float maxDistance = currentRangeToLook * currentRangeToLook;
		GameObjectCoin selectedCoin = null;
		for (GameObjectCoin c : coins) {
			float distance = (c.position.x - x) * (c.position.x - x) + (c.position.y - y)
					* (c.position.y - y);
			if ((distance < maxDistance) && (c.collected == false)) {
				selectedCoin = c;
				maxDistance = distance;
			}
		}
		return selectedCoin;

	}

	public boolean touchBegan(float x, float y) {
		GameObjectCoin selectedCoin = findCoinByCoord(x, y);
		if (selectedCoin != null) {
			selectedCoin.collectBySelect();
		}
		// The touch position is stored for the units whether or not a coin was hit; the return
		// value tells the caller whether the touch was used.
		UnitManagerCollection.sharedInstance().firstTouchPosition.set(x, y);
		return selectedCoin != null;
	}

	public void handleEvent(Message event) {
		switch (event.what) {
		case GameEvent.EVENT_COIN_COLLECTED:
			UserProfile.currentProfile().setTutorialDisplayed(7);
			break;
		default:
		}
	}
}
