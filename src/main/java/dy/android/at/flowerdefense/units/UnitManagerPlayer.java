package dy.android.at.flowerdefense.units;

import com.dy.android.R;
import com.dy.android.cocos2d.CCSprite;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.hud.QuickTutorialBox;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.UserProfile;

/**
 * The player's units: tap to select or deselect, tap the ground to send the selected unit there,
 * drag a unit to steer it; each unit picks the nearest enemy in range as its target.
 */
public class UnitManagerPlayer extends UnitManager {

	public UnitManagerPlayer(int inOwner) {
		super(inOwner);
	}

	@Override
	public boolean touchBegan(float xPos, float yPos) {
		UnitManagerCollection c = UnitManagerCollection.sharedInstance();
		currentRangeToLook = c.hasUnitSelected ? GameConfig.ControlsConfig.PLAYER_TOUCH_RANGE_ON_SELECTED
				: GameConfig.ControlsConfig.PLAYER_TOUCH_RANGE_ON_UNSELECTED;

		GameObjectUnit foundUnit = findUnitByCoord(xPos, yPos, currentRangeToLook);
		if (foundUnit != null) {
			c.unitTouched = foundUnit;
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
			Level.sharedInstance().onFactoryRequestRemoveSelection();
		}
		c.firstTouchPosition.set(xPos, yPos);
		return foundUnit != null;
	}

	@Override
	public void touchMove(float xPos, float yPos) {
		UnitManagerCollection c = UnitManagerCollection.sharedInstance();
		GameObjectUnit u = c.unitTouched;
		if (u == null || u.parentManager != this) {
			return;
		}
		c.lastDragPosition.set(xPos, yPos);
		if (!c.hasUnitDragged) {
			float range = u.isSelected ? GameConfig.ControlsConfig.PLAYER_DRAG_RANGE_ON_SELECTED
					: GameConfig.ControlsConfig.PLAYER_DRAG_RANGE_ON_UNSELECTED;
			float dx = c.firstTouchPosition.x - xPos;
			float dy = c.firstTouchPosition.y - yPos;
			if (dx * dx + dy * dy <= range * range) {
				return;
			}
			// start dragging: the unit follows lastDragPosition
			c.hasUnitDragged = true;
			u.stop();
			if (!u.isSelected) {
				u.onSelect();
			}
			u.isInDragMode = true;
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_UNIT_MOVED, u);
		}
	}

	@Override
	public boolean touchEnded(float xPos, float yPos) {
		UnitManagerCollection c = UnitManagerCollection.sharedInstance();
		GameObjectUnit u = c.unitTouched;
		if (c.hasUnitDragged) {
			c.hasUnitDragged = false;
			if (u != null) {
				u.isInDragMode = false;
				u.onDeselect();
			}
			return true;
		}
		if (u != null) {
			// a tap on an own unit toggles its selection; enemies are handled by their manager
			if (u.parentManager != this || findUnitByCoord(xPos, yPos, currentRangeToLook) != u) {
				return false;
			}
			if (u.isSelected) {
				u.onDeselect();
			} else {
				u.onSelect();
			}
			return true;
		}
		// a tap on the ground sends the selected unit there
		GameObjectUnit selected = c.unitSelected;
		if (selected != null) {
			selected.setTargetPosition(xPos, yPos);
			GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_UNIT_MOVED, selected);
			selected.onDeselect();
			return true;
		}
		return false;
	}

	@Override
	public void selectUnit(GameObjectUnit unit) {
		UnitManagerCollection c = UnitManagerCollection.sharedInstance();
		if (c.unitSelected != null && c.unitSelected != unit) {
			c.unitSelected.onDeselect();
		}
		c.unitSelected = unit;
		c.hasUnitSelected = true;
		unit.isSelected = true;

		if (unit.selectedCircle == null) {
			unit.selectedCircle = CCSprite.spriteWithSpriteFrameName("hud_ring_selected_targeted.png");
			unit.selectedCircle.setColor(GameConfig.HudConfig.unitSelectedColor);
			unit.selectedCircle.setScale(unit.contentSize().width / 120.0f);
			unit.selectedCircle.setPosition(unit.contentSize().width / 2.0f, unit.contentSize().height / 2.0f);
			unit.addChild(unit.selectedCircle, -1);
		}
		if (unit.selectedAttackRange == null) {
			// the same ring, scaled to the attack range, on the ground layer
			unit.selectedAttackRange = CCSprite.spriteWithSpriteFrameName("hud_ring_selected_targeted.png");
			unit.selectedAttackRange.setColor(GameConfig.HudConfig.unitSelectedColor);
			unit.selectedAttackRange.setOpacity(96);
			unit.selectedAttackRange.setScale(unit.attackRange * 2 / unit.selectedAttackRange.contentSize().width);
			unit.selectedAttackRange.setPosition(unit.position.x, unit.position.y);
			BackgroundMap.currentMap().craterLayer().addChild(unit.selectedAttackRange);
		}
		unit.playSelectionSound();
		if (!UserProfile.currentProfile().tutorialDisplayed(1)) {
			UserProfile.currentProfile().setTutorialDisplayed(1);
		}
		GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_TUTORIAL_UNIT_SELECTED, unit);

		// next tips: move by tapping the ground (3), then move by dragging (4); a move order closes them
		int tip = UserProfile.currentProfile().tutorialAvailable(3) ? 3 : UserProfile.currentProfile().tutorialAvailable(4) ? 4 : 0;
		if (tip != 0) {
			UserProfile.currentProfile().setTutorialDisplayed(tip);
			QuickTutorialBox box = QuickTutorialBox.createWithGameEvent(101,
					tip == 3 ? R.string.T_QUICK_TIP_MOVE_UNIT : R.string.T_QUICK_TIP_DRAG_UNIT, false, (String[]) null);
			box.setPosition(unit.position.x, unit.position.y + 8);
			box.attachToObject(unit);
			BackgroundMap.currentMap().hooverLayer().addChild(box);
		}
	}

	@Override
	public void deselectUnit(GameObjectUnit unit) {
		unit.isSelected = false;
		UnitManagerCollection c = UnitManagerCollection.sharedInstance();
		if (c.unitSelected == unit) {
			c.unitSelected = null;
			c.hasUnitSelected = false;
		}
	}

	@Override
	public void callLiveAction(GameObjectUnit unit, int index, float dt) {
		// on slow frames only every 2nd or 3rd unit searches per frame
		int t = UnitManagerCollection.sharedInstance().tick + index;
		if (dt > 0.04f ? t % 3 != 0 : dt > 0.025f && t % 2 != 0) {
			return;
		}
		GameObjectUnit preferred = UnitManagerCollection.sharedInstance().unitTargeted;
		double range = unit.attackRange * unit.attackRange;
		double best = range;
		GameObjectUnit target = null;
		for (GameObjectUnit e : UnitManagerCollection.sharedInstance().getEnemyManager().units) {
			if (e.isDying || e.isReachingBase || e.isProtected) {
				continue;
			}
			double d = unit.getSquareDistance(e);
			if (e == preferred && d < range) {
				target = e;
				break;
			}
			if (d < best) {
				best = d;
				target = e;
			}
		}
		unit.primaryAttackTarget = target;
	}
}
