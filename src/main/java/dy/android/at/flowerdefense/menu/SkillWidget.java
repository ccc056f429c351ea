/*
 * Builds one shop row for a skill as a menu button whose picture is made of child sprites: a
 * scaled unit outline with the skill icon, a three-part box (effect icon on the left, name and
 * level on the right), and a buy button showing an upgrade caption, the next cost and a glory
 * coin. The width passed to initWithSkill sets how far the middle box piece is stretched. Each
 * piece is then placed right after the one before it. Later, menu callbacks (activate, selected,
 * unselected, onFocusChanged, setIsEnabled) swap the sprite frames of those stored child sprites.
 * A delayed call to setDefaultFrame restores the look after a press.
 */
package dy.android.at.flowerdefense.menu;

import android.graphics.Paint;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButton;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.skills.Skill;

/**
 * The skill widget is a HUD-button widget that displays
 * a skill box element and a buy button.
 */
public final class SkillWidget extends MenuButton {
	
	/**
	 * Sprite frame names looked up in the shared sprite frame cache, so frames with these names
	 * must already be loaded there before any widget is built or its focus changes.
	 */
	public static final String SKILL_BOX_LEFT_FRAME_DEFAULT = "shop_skillbox_left-end.png";
	public static final String SKILL_BOX_LEFT_FRAME_FOCUSED = "shop_skillbox_left-end_selected.png";
	public static final String SKILL_BOX_CENTER_FRAME_DEFAULT = "shop_skillbox_middle.png";
	public static final String SKILL_BOX_CENTER_FRAME_FOCUSED = "shop_skillbox_middle_selected.png";
	public static final String SKILL_BOX_RIGHT_FRAME_DEFAULT = "shop_skillbox_right-end.png";
	public static final String SKILL_BOX_RIGHT_FRAME_FOCUSED = "shop_skillbox_right-end_selected.png";
	public static final String SKILL_BUTTON_FRAME_DEFAULT = "shop_skill_buy-button.png";
	public static final String SKILL_BUTTON_FRAME_FOCUSED = "shop_skill_buy-button_sel.png";
	public static final String SKILL_BUTTON_FRAME_PRESSED = "shop_skill_buy-button_push.png";
	
	/**
	 * The int width is widened to float for initWithSkill, and the widget is returned already
	 * initialised.
	 */
	public static SkillWidget createWithSkill(
			Skill skill, int width, Object target, String selector) {
		SkillWidget obj = new SkillWidget();
		obj.initWithSkill(skill,width,target,selector);
		return obj;
	}

	/**
	 * Must run once before any other method, because it creates the child sprites that every later
	 * callback reads. Each call builds a new set of children and adds them.
	 */
	public void initWithSkill(Skill skill, float width, Object target, String selector) {
		super.initWithTarget(target,selector);
		
		// Resets the focus state inherited from MenuButton, so that focus scaling starts at 1.0
		// and has no neighbour links.
		hasFocus_ = false;
		focusBehaviour_ = 0;
		originalScale_ = 1.0f;
		scaleValue_ = 1.25f;
		focusBottom_ = null;
		focusTop_ = null;
		focusRight_ = null;
		focusLeft_ = null;
        
        // Precompute whether the user can buy this skill
        final int costs = skill.getNextSkillCost();
        // Worked out once here and never refreshed, so the red cost colour reflects the coin
        // balance at construction time.
        canBuy = (costs <= UserProfile.currentProfile().gloryCoins());

        
        buyButton = CCSprite.spriteWithSpriteFrameName(SKILL_BUTTON_FRAME_DEFAULT);
        buyButton.setAnchorPoint(0, 0);
        
        borderLeft = CCSprite.spriteWithSpriteFrameName(SKILL_BOX_LEFT_FRAME_DEFAULT);
        borderLeft.setAnchorPoint(1, 0);

        borderCenter = CCSprite.spriteWithSpriteFrameName(SKILL_BOX_CENTER_FRAME_DEFAULT);
        borderCenter.setAnchorPoint(0, 0);

        borderRight = CCSprite.spriteWithSpriteFrameName(SKILL_BOX_RIGHT_FRAME_DEFAULT);
        borderRight.setAnchorPoint(0, 0);

        final float unitOutlineScale = 0.7f;
        
        // Add a unit image into a rect at 70% scale as unit outline...
        final CCSprite unitOutline = CCSprite.spriteWithSpriteFrameName("shop_skillbox_unit-outline.png");
        unitOutline.setAnchorPoint(0,0);
        unitOutline.setScale(unitOutlineScale);
        CCSprite unitIcon = CCSprite.spriteWithSpriteFrameName(skill.getIconSpriteName());
        unitIcon.setPosition(42,40);
        unitOutline.addChild(unitIcon);
        
        // Natural width of the row: half of the scaled outline (the box starts under its middle)
        // plus every box piece and the button at scale 1.
        float minWidth = 
        		(unitOutline.contentSize().width * unitOutlineScale /2) + 
        		borderLeft.contentSize().width + 
        		borderCenter.contentSize().width + 
        		borderRight.contentSize().width+ 
        		buyButton.contentSize().width;
        // Only the centre piece takes this factor. For example, width 300 with minWidth 250 gives
        // 1.2, so the centre grows by 20% of its own width, not by the 50 missing pixels.
        float centerScaleX = width / minWidth;
        
        borderCenter.setScaleX(centerScaleX);
        
        unitOutline.setPosition(0,0);
        // borderLeft is anchored at its right edge, so setting x to half the scaled outline plus
        // its own width makes its left edge start under the outline's middle. Each following piece
        // starts at the previous one's x plus its scaled width.
        borderLeft.setPosition(unitOutline.contentSize().width/2*unitOutlineScale + borderLeft.contentSize().width,0);
        borderCenter.setPosition(borderLeft.position.x,0);
        borderRight.setPosition(borderCenter.position.x + borderCenter.contentSize().width * borderCenter.scaleX(),0);
        buyButton.setPosition(borderRight.position.x + borderRight.contentSize().width,-2);
        
        // Z-orders put the outline above the box pieces, the centre piece lowest, and the buy
        // button on top of everything.
        addChild(unitOutline,2);
        addChild(borderLeft,1);
        addChild(borderCenter);
        addChild(borderRight,1);
        addChild(buyButton,3);
        
        // Preset each type of border with the specified information:
        // Border left: Skill Effect Icon, the effect icon shows the effect of 
        // this skill as an icon
        CCSprite icon = CCSprite.spriteWithSpriteFrameName(skill.getEffectSpriteName());
        icon.setPosition(borderLeft.contentSize().width/2 + 15,borderLeft.contentSize().height/2);
        borderLeft.addChild(icon);
        
        // Border Right: Skill Name and Level, right hand corner
        float labelWidth = borderRight.contentSize().width * GameConfig.HudConfig.labelSpaceX;
        // The name and level text is confined to a fraction of the right piece's width and its
        // height minus 8 pixels, and wraps at the newline into two lines.
        float labelHeight = borderRight.contentSize().height - 8;
        LabelTTF label = LabelTTF.labelRect(
        		skill.getName()+"\n"+skill.getCurrentLevel()+"/"+skill.getMaxLevel(), 
        		labelWidth, 
        		labelHeight, 
        		Paint.Align.CENTER, 
        		GameConfig.HudConfig.skillNameFont, 
        		12);
        
        label.setColor(GameConfig.HudConfig.gloryShopTextColor);
        label.setAnchorPoint(1,0.5f);
        // With the anchor on the label's right edge, this x keeps 7 pixels from the piece's right
        // end. It also moves the label left by half the space the text leaves unused inside
        // labelWidth.
        label.setPosition(borderRight.contentSize().width-7-(labelWidth-label.contentSize().width)/2,
        		borderRight.contentSize().height/2 + GameConfig.HudConfig.skillWidgetLabelOffsetY);
        label.setScaleX(GameConfig.HudConfig.labelScaleX);
        label.setScaleY(GameConfig.HudConfig.labelScaleY);
        borderRight.addChild(label);
        
        // Buy Button: upgrade label at the top, the price and a glory coin
        final float coinScale = 0.66f;
        CCSprite coin = CCSprite.spriteWithSpriteFrameName("glorycoin.png");
        coin.setAnchorPoint(1,0);
        coin.setPosition(buyButton.contentSize().width-14,10);
        coin.setScale(coinScale);
        buyButton.addChild(coin);
        
        // The height comes from the scaled outline alone; the box and button are not taken into
        // account.
        setContentSize(width,unitOutline.contentSize().height * unitOutlineScale);
        
        // Add the upgrade label at the top of the buy button
        label = LabelTTF.labelWithString(
        		ResHandler.getString(R.string.T_SHOP_MENU_UPGRADE),
        		buyButton.contentSize().width, 
        		Paint.Align.CENTER,
        		GameConfig.HudConfig.skillNameFont, 
        		12);
        label.setColor(GameConfig.HudConfig.gloryShopTextColor);
        label.setAnchorPoint(0.5f, 1);
        label.setPosition(
        		buyButton.contentSize().width/2,
        		buyButton.contentSize().height-9
        		);
        label.setScaleX(GameConfig.HudConfig.labelScaleX);
        label.setScaleY(GameConfig.HudConfig.labelScaleY);
        buyButton.addChild(label);
        
        // Add the item cost label, red if the user cannot afford it
        label = LabelTTF.labelWithString(
        		String.valueOf(skill.getNextSkillCost()), 
        		buyButton.contentSize().width, 
        		Paint.Align.CENTER, 
        		GameConfig.HudConfig.defaultNumbersFont, 
        		18);
        // The cost turns red only when canBuy was false at construction.
        if (!canBuy) label.setColor(0xba,0x00,0x00);
        else label.setColor(GameConfig.HudConfig.gloryShopTextColor);
        label.setAnchorPoint(0.5f, 0.5f);
        // Vertical centre of the coin after its 0.66 scale (its anchor is at the bottom, y 10),
        // lowered by 1 pixel so the cost number lines up with the coin.
        labelPositionY = coin.position.y - 1 + coin.contentSize().height/2 * coinScale;
        label.setPosition(buyButton.contentSize().width/3, labelPositionY);
        buyButton.addChild(label);
        
        mute(true);
	}
	
	/**
	 * Kept as fields because the focus and press callbacks swap their sprite frames after
	 * construction.
	 */
	protected CCSprite buyButton;
	protected CCSprite borderLeft;
	protected CCSprite borderCenter;
	protected CCSprite borderRight;
        
	/**
	 * Disabling removes every child of the buy button, including the coin, caption and cost, and
	 * shows the maximum-level text in their place. Enabling again does not rebuild them.
	 */
	@Override
	public void setIsEnabled(boolean value) {
		super.setIsEnabled(value);
		if (!value) {
			// Replace the buy button contents with the "maximum level" label
			buyButton.removeAllChildrenWithCleanup(true);
			LabelTTF label = LabelTTF.labelWithString(
	        		ResHandler.getString(R.string.T_SHOP_MENU_UPGRADE_MAX),
	        		buyButton.contentSize().width, 
	        		Paint.Align.CENTER,
	        		GameConfig.HudConfig.menuFont, 
	        		18);
	        label.setColor(GameConfig.HudConfig.gloryShopTextColor);
	        label.setAnchorPoint(0.5f, 0.5f);
	        label.setPosition(
	        		buyButton.contentSize().width/2,
	        		buyButton.contentSize().height/2
	        		);
	        buyButton.addChild(label);
		}
	}
	
	/**
	 * Left empty so the node draws nothing of its own; only its child sprites render.
	 */
	@Override
	public void draw() {
		// The widget itself draws nothing; its child sprites do
	}
    
	/**
	 * On a press of an enabled widget, the button shows its pushed frame. After 0.1 seconds,
	 * setDefaultFrame is called by its method name, so renaming that method breaks this callback.
	 */
	@Override
	public void activate() {
		super.activate();
		if (isEnabled_) {
			requireDefaultFrame = true;
			buyButton.setDisplayFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							SKILL_BUTTON_FRAME_PRESSED));
			runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCDelayTime.actionWithDuration(CCActionInterval.CCDelayTime.class,0.1f),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "setDefaultFrame")
					));
		}
	}
	
	/**
	 * Clearing the flag stops a pending setDefaultFrame from overwriting the focused frame set
	 * here.
	 */
	@Override
	public void selected() {
		super.selected();
		
		// Replace the button image with "focus on"
		requireDefaultFrame = false;
		buyButton.setDisplayFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
						SKILL_BUTTON_FRAME_FOCUSED));
	}
	
	@Override
	public void unselected() {
		super.unselected();
		
		// Reset the button image.
		requireDefaultFrame = false;
		buyButton.setDisplayFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
						SKILL_BUTTON_FRAME_DEFAULT));
	}
	
	/**
	 * Set by activate and cleared by selected and unselected, so the delayed restore acts only
	 * when no later touch state has replaced the pressed frame.
	 */
	protected boolean requireDefaultFrame;
	public void setDefaultFrame() {
		if (requireDefaultFrame) {
			// The focused look comes back only when the widget still has focus and the device
			// check reports an Xperia Play. Otherwise every box piece and the button fall back to
			// their default frames.
			if (hasFocus_ && CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
				// Show the focused version...
				onFocusChanged(true);
			}
			else {
				// Show the default version...
				onFocusChanged(false);
			}
		}
	}
	
	/**
	 * Unlike selected and unselected, this swaps the three box pieces as well as the buy button,
	 * so the whole row shows focus.
	 */
	@Override
	public void onFocusChanged(boolean isFocused) {
		super.onFocusChanged(isFocused);

		if (isFocused) {
			// Replace the background image with "focus on"
			buyButton.setDisplayFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							SKILL_BUTTON_FRAME_FOCUSED));
			borderLeft.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_LEFT_FRAME_FOCUSED));
			borderCenter.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_CENTER_FRAME_FOCUSED));
			borderRight.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_RIGHT_FRAME_FOCUSED));
		}
		else {
			// Reset the background image.
			buyButton.setDisplayFrame(
					CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
							SKILL_BUTTON_FRAME_DEFAULT));
			borderLeft.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_LEFT_FRAME_DEFAULT));
			borderCenter.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_CENTER_FRAME_DEFAULT));
			borderRight.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
					SKILL_BOX_RIGHT_FRAME_DEFAULT));
		}
	}
	
	
	/** Holds the current Y-position for the label inside the buy button*/
	protected float labelPositionY;
	
	/** Whether the user owns enough glory coins to complete a purchase*/
	protected boolean canBuy;
}
