package dy.android.at.flowerdefense.units;

import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.config.GameConfig;

/** Marker of a move order on the map: a pulsing ring in the cursor's move colour. */
public class GameObjectTargetPosition extends CCSprite {

	float time;

	public GameObjectTargetPosition() {
		initWithSpriteFrameName("hud_ring_selected_targeted.png");
		setColor(GameConfig.HudConfig.cursorMoveColor);
		setScale(0.3f);
	}

	@Override
	public void update(float dt) {
		time += dt;
		setScale(0.3f + 0.05f * (float) Math.sin(time * 2 * Math.PI));
	}
}
