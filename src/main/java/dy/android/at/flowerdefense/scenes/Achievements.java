/*
 * Builds and runs a scrollable screen that lists the current profile's achievements. init lays out
 * a header, a back button, an optional second button gated by a configuration feature, and one
 * disabled entry per achievement stacked in a vertical list. A scheduled update then moves that
 * list each frame by scrollSpeed, which the D-pad handlers steer through the scrollUp and
 * scrollDown flags and which a touch drag takes over through the list's last delta. After each
 * move the arrow sprites are shown or hidden depending on where the list's top edge sits against
 * its boundary rectangle.
 */
package dy.android.at.flowerdefense.scenes;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.dy.android.Configuration;
import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import dy.android.at.flowerdefense.achievements.Achievement;
import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.hud.CharacterPopup;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.savegame.UserProfile;

public class Achievements extends AbstractMenuScene {
	/**
	 * Cap on scrollSpeed in either direction; update adds scrollSpeed to the list's y each frame
	 * without scaling by dt, so this is distance per frame.
	 */
	public static final float	MAX_SCROLL_SPEED	= 7.0f;
	public MenuAdvanced		achievementList;
	private CCSprite	scrollUpSprite;
	private CCSprite	scrollDownSprite;
	/**
	 * Set while the D-pad key is held: ccKeyDown sets it and ccKeyUp clears it. update reads it
	 * each frame and also clears it when a drag is in progress.
	 */
	public boolean		scrollUp;
	public boolean		scrollDown;
	/**
	 * Signed per-frame offset added to the list's y position; negative values come from scrollUp
	 * and positive values from scrollDown.
	 */
	public float		scrollSpeed;

	@Override
	public void init() {
		super.init();
		createBackground(true);
		createEmptyHeader(true);
		final CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();

		final LabelTTF header = LabelTTF.labelWithString(ResHandler.getString(R.string.T_MENU_ACHIEVEMENT_TITLE), winSize.width, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 32, new CCTypes.ccColor3B(0, 0, 0));
		this.addToHeader(header, 4, false);

		final MenuButtonScale itemOK = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"), CCSprite
				.spriteWithSpriteFrameName("button_restart_sel.png"),
				this, "onBack");
		final MenuAdvanced buttonMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, itemOK);
		buttonMenu.alignItemsHorizontallyWithPadding(0.0f);
		// Puts the back button in the bottom-right corner, 10 units in from the right edge and 7
		// up, using the unscaled item size before the 0.9 scale is applied.
		buttonMenu.setPosition(this.contentSize().width - itemOK.contentSize().width / 2.0f - 10.0f, itemOK.contentSize().height / 2.0f + 7.0f);
		buttonMenu.setScale(0.9f);
		addChild(buttonMenu, 10);

		if (Configuration.getFeature("openfeint") != null) {
			final MenuButtonScale openFeintButton = MenuButtonScale.itemFromNormalSprite(CCSprite.spriteWithSpriteFrameName("button_openfeint.png"), CCSprite
					.spriteWithSpriteFrameName("button_openfeint_selected.png"),
					this, "onEnjoyitgame");
			final MenuAdvanced openFeintMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, openFeintButton);
			openFeintMenu.alignItemsHorizontallyWithPadding(0.0f);
			// Mirrors the back button into the bottom-left corner with the same 10 and 7 margins.
			openFeintMenu.setPosition(openFeintButton.contentSize().width / 2f + 10.0f, openFeintButton.contentSize().height / 2.0f + 7.0f);
			openFeintMenu.setScale(0.9f);
			addChild(openFeintMenu, 10);
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				final CCSprite xperiaIcon = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_square.png");
				xperiaIcon.setPosition(0 - xperiaIcon.contentSize().width / 2f + openFeintButton.contentSize().width, xperiaIcon.contentSize().height / 2.0f);
				openFeintButton.addChild(xperiaIcon);
			}
			if (false && UserProfile.currentProfile().tutorialAvailable(13)) {
				try {
					final Faction f = (UserProfile.currentProfile().playerFactionClass() == null) ? Faction.getFaction(FactionBlue.class)
							: (Faction) UserProfile.currentProfile().playerFactionClass().newInstance();
					final CharacterPopup p = CharacterPopup.popupWithTextAndImage(f.CHARACTER_POPUP_TEXT_ASK_FOR_OPENFEINT, f.CHARACTER_POPUP_GFX_ASK_FOR_OPENFEINT);
					p.setPosition(0.0f, 0.0f);
					p.setAnchorPoint(0.0f, 0.0f);
					addChild(p, 99);
					UserProfile.currentProfile().setTutorialDisplayed(13);
				} catch (final InstantiationException e) {
					e.printStackTrace();
				} catch (final IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}

		if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			final CCSprite xperiaIcon = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
			xperiaIcon.setPosition(xperiaIcon.contentSize().width / 2.0f, xperiaIcon.contentSize().height / 2.0f);
			itemOK.addChild(xperiaIcon);
		}
		final CCSprite sActive = CCSprite.spriteWithSpriteFrameName("achievement_screen_textbox.png");
		final CCSprite sUnreached = CCSprite.spriteWithSpriteFrameName("achievement_screen_textbox_unreached.png");
		achievementList = (MenuAdvanced) MenuAdvanced.menuWithItems(MenuAdvanced.class, (CCMenuItem[]) null);
		for (final Achievement achievement : UserProfile.currentProfile().achievements()) {
			// The same two sprite instances serve every entry, and each entry uses one sprite for
			// both its normal and pressed look, so an entry looks the same whether it is touched
			// or not.
			final MenuButtonScale item = MenuButtonScale.itemFromNormalSprite(achievement.achieved() ? sActive : sUnreached, achievement.achieved() ? sActive : sUnreached,
					this, "pressed");
			item.setScaleValue(1);

			final LabelTTF name = LabelTTF.labelWithString(achievement.getName().toUpperCase(), 260.0f, Paint.Align.LEFT, GameConfig.HudConfig.genericFont, 14,
					GameConfig.HudConfig.achievementOutlineColor);
			name.setColor(GameConfig.HudConfig.achievementTextColor);
			// Name and description start 80 units in, so they sit clear of the icon and difficulty
			// sprites anchored at the entry's bottom-left corner.
			name.setPosition(80.0f, item.contentSize().height - 16.0f);
			name.setAnchorPoint(0, 1);
			item.addChild(name, 3);

			final LabelTTF desc = LabelTTF.labelWithString(achievement.getDescription().toUpperCase(), 260.0f, Paint.Align.LEFT, GameConfig.HudConfig.genericFont, 11);
			desc.setColor(GameConfig.HudConfig.gloryShopTextColor);
			desc.setPosition(80.0f, (item.contentSize().height) - 32.0f);
			desc.setAnchorPoint(0, 1);
			item.addChild(desc, 4);

			// Child z-orders inside an entry run from 1 for difficulty and 2 for icon, through 3
			// for name and 4 for description, up to 5 for the tick or the percentage, so later
			// layers draw on top.
			final CCSprite difficulty = CCSprite.spriteWithSpriteFrameName(achievement.getDifficultySprite());
			difficulty.setPosition(0, 0);
			difficulty.setAnchorPoint(0, 0);
			item.addChild(difficulty, 1);
			final CCSprite icon = CCSprite.spriteWithSpriteFrameName(achievement.getIconSprite());
			icon.setPosition(0, 0);
			icon.setAnchorPoint(0, 0);
			item.addChild(icon, 2);
			if (achievement.achieved()) {
				final CCSprite check = CCSprite.spriteWithSpriteFrameName("achievement_screen_tick.png");
				check.setPosition(item.contentSize().width, item.contentSize().height / 2.0f);
				check.setAnchorPoint(1f, 0.5f);
				item.addChild(check, 5);
			} else {
				if (achievement.started()) {
					// For example, a getPercentageDone of 40 shows "40%". The label is
					// right-aligned in a 50-wide box, and its right-middle anchor sits at x=384.
					final String percentText = achievement.getPercentageDone() + "%";
					final LabelTTF perc = LabelTTF.labelWithString(percentText, 50.0f, Paint.Align.RIGHT, GameConfig.HudConfig.genericFont, 22, new CCTypes.ccColor3B(89, 31, 00));
					perc.setPosition(384.0f, item.contentSize().height / 2.0f);
					perc.setAnchorPoint(1f, 0.5f);
					item.addChild(perc, 5);

				}
			}
			// Disabled entries ignore taps, so the list only displays and scrolls.
			item.setIsEnabled(false);
			achievementList.addChild(item);
		}
		addChild(achievementList, 5);
		achievementList.alignItemsVerticallyWithPadding(0f, false);

		// If the list would run under the back button, extend it so the last entry can be scrolled above it
		if ((achievementList.position.x + achievementList.contentSize().width / 2f) >= ((buttonMenu.position.x - (buttonMenu.contentSize().width / 2f) * buttonMenu.scale()) + 15.0f)) {
			// The list grows by half the back-button height, and every child moves up by that same
			// amount. This leaves empty space below the last entry instead of stretching the rows.
			final float heightOffset = (buttonMenu.contentSize().height / 2f);
			achievementList.setContentSize(achievementList.contentSize().width, achievementList.contentSize().height + buttonMenu.contentSize().height / 2f);
			for (int i = 0, n = achievementList.children().size(); i < n; ++i) {
				final CCNode child = (CCNode) achievementList.children().get(i);
				child.setPosition(child.position.x, child.position.y + heightOffset);
			}

		}
		// The list is centred horizontally and pushed down by however much its height exceeds the
		// content area. For example, with a 900-tall list and a 300-tall area, y becomes -600.
		achievementList.setPosition((CCDirector.sharedDirector().winSize().width - achievementList.contentSize().width) / 2f, -(achievementList.contentSize().height - this.contentArea().size.height));
		scrollDownSprite = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		scrollUpSprite = CCSprite.spriteWithSpriteFrameName("scroll-arrow.png");
		// The boundary starts half the unscaled arrow height above the content area's bottom, is
		// shortened by the same amount, and matches the list's x position and width.
		achievementList.setBoundaryRect(CGGeometry.CGRectMake(achievementList.position.x, contentArea().origin.y + scrollDownSprite.contentSize().height / 2.0f, achievementList.contentSize().width,
				contentArea().size.height - scrollDownSprite.contentSize().height / 2.0f));
		scrollDownSprite.setScale(0.5f);
		scrollUpSprite.setScale(0.5f);
		scrollUpSprite.setFlipY(true);
		scrollDownSprite.setAnchorPoint(1.f, 0.f);
		scrollUpSprite.setAnchorPoint(0, 0);
		scrollDownSprite.setPosition(this.contentSize().width / 2.0f - 2.0f, contentArea().origin.y);
		scrollUpSprite.setPosition(this.contentSize().width / 2.0f + 2.0f, contentArea().origin.y);
		addChild(scrollDownSprite, 6);
		addChild(scrollUpSprite, 6);
		// This runs once after all the layout above, so the list starts from a position
		// fixPosition has already adjusted against the new boundary.
		achievementList.fixPosition();
		scheduleUpdate();
	}

	@Override
	public void update(final float dt) {
		float lastD;
		// A touch drag overrides key scrolling and takes over its speed
		if ((lastD = achievementList.getLastDelta()) != 0) {
			// The divisor is max(70*dt, 1.1). At dt=1/60 it is about 1.17, and at dt=1/100 the
			// floor of 1.1 applies. Dividing the stored delta each frame makes a released drag
			// fade out.
			achievementList.setLastDelta(lastD / Math.max(70.0f * dt, 1.1f));
			scrollUp = false;
			scrollDown = false;
			// Because both flags were just cleared, the damping step below also divides this value
			// in the same frame. A delta of 20 at 60 fps becomes about 17.1, which the clamp then
			// cuts to 7.
			scrollSpeed = lastD;
		}
		// Slow down when no scroll key is held
		if (!scrollUp && !scrollDown) {
			scrollSpeed /= Math.max(70.0f * dt, 1.1f);
		}

		if (scrollUp) {
			// Holding a key changes the speed by 30 units per second. At 60 fps that is 0.5 per
			// frame, so the speed reaches the cap of 7 after 14 frames.
			scrollSpeed -= 30.0f * dt;
		}
		if (scrollDown) {
			scrollSpeed += 30.0f * dt;
		}
		if (scrollSpeed > MAX_SCROLL_SPEED) {
			scrollSpeed = MAX_SCROLL_SPEED;
		}
		if (scrollSpeed < -MAX_SCROLL_SPEED) {
			scrollSpeed = -MAX_SCROLL_SPEED;
		}
		final float y = achievementList.position.y;
		achievementList.setPosition(achievementList.position.x, scrollSpeed + y);
		// fixPosition runs after every move, so any adjustment it makes to the list happens before
		// the arrow checks read the list's bounds.
		achievementList.fixPosition();
		final CGGeometry.CGRect boundaryRect = achievementList.boundaryRect();
		final CGGeometry.CGRect bounds = achievementList.boundingBox();
		final float topCornerY = bounds.origin.y + bounds.size.height;
		// If the list is shorter than the boundary, the boundary height is used instead, so a
		// short list can still count as scrolled below the top.
		final float topBoundaryY = boundaryRect.origin.y + Math.max(bounds.size.height, boundaryRect.size.height);
		final float bottomBoundary = boundaryRect.origin.y + boundaryRect.size.height;
		// Casting both sides to int makes differences under one unit count as equal. The down
		// arrow shows while the list's top is below this line, and the up arrow shows while it is
		// above the boundary's top.
		scrollDownSprite.setVisible((int) topCornerY < (int) topBoundaryY);
		scrollUpSprite.setVisible((int) topCornerY > (int) bottomBoundary);
	}

	public void pressed() {

	}

	/**
	 * Leaves the screen with a 0.5-second fade. The cast requires the shared director to be the
	 * game's Director subclass.
	 */
	public void onBack(final Object sender) {
		((Director) CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
	}

	@Override
	public void onEnter() {
		super.onEnter();
	}

	@Override
	public void registerWithKeyDispatcher() {
		// Registers this scene with the key dispatcher, passing a priority of -500 and true as the
		// third argument.
		CCKeyDispatcher.sharedDispatcher().addDelegate(this, -500, true);
	}

	public void onEnjoyitgame(final Object target) {
		if (true) {
			for (final Achievement achievement : UserProfile.currentProfile().achievements()) {
			}
		}
	}

	@Override
	public boolean ccKeyDown(final KeyEvent event, final int keyCode) {
		// Returning true marks the key as handled here. Only BACK (through super), the D-pad keys,
		// and BUTTON_Z on the detected device can return true.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The press goes to the superclass handler, while leaving the screen happens on the
			// key-up in ccKeyUp.
			result = super.ccKeyDown(event, keyCode);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			scrollUp = true;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			scrollDown = true;
			break;
		case KeyEvent.KEYCODE_BUTTON_X:
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				onEnjoyitgame(null);
			}
			// This returns false even when the handler ran, so the key is reported as not handled.
			result = false;
			break;

		case KeyEvent.KEYCODE_BUTTON_Z:
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				// On the detected device BUTTON_Z is passed on as a BACK press, and its release
				// also calls onBack in ccKeyUp.
				result = super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);
			} else {
				result = false;
			}
			break;
		default:
			result = false;
		}

		return result;
	}

	@Override
	public void ccKeyUp(final KeyEvent event, final int keycode) {

		switch (keycode) {

		case KeyEvent.KEYCODE_BACK:
			onBack(null);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			// Clearing the flag lets update's damping slow the list instead of accelerating it
			// further.
			scrollUp = false;
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			scrollDown = false;
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				onBack(null);
			}
			break;
		}
	}

}
