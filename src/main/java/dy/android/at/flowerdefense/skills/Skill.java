/*
 * Base for shop skills. skillWithLevel builds each skill in two steps. First, a subclass's
 * initWithLevel stores the level and fills in sprites, texts, prices and category numbers. Then
 * postInit derives the max level and tab indices from those values. The shop reads the getters and
 * builds its description panel with getDescriptionNode. upgrade advances the level, and the game
 * applies owned levels through the three abstract effect hooks.
 */
package dy.android.at.flowerdefense.skills;

import android.graphics.Paint;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.units.GameObjectUnit;

abstract public class Skill {
	public final static int SUPER_CATEGORY_ALL = 99;
	
	public final static int SUPER_CATEGORY_MAX_FACTIONS = 2; // one tab for every faction
	
	public final static int SUPER_CATEGORY_BLUE = 0; // shows everything for the blue faction
	public final static int SUPER_CATEGORY_RED  = 1; // shows everything for the red faction
	
	public final static int CATEGORY_GENERAL_SKILLS = 0;
	public final static int CATEGORY_CRATE_SKILLS   = 1;
	
	public final static int CATEGORY_SOLDIER = 0;
	public final static int CATEGORY_VEHICLES = 1;
	public final static int CATEGORY_SPECIAL_UNITS = 2;
	
	/**
	 * This is the number of levels owned. It also serves as the index of the next price in
	 * priceList.
	 */
	private int skillLevel;
	/**
	 * The default of 5 is overwritten by postInit with priceList.length.
	 */
	private int skillMaxLevel = 5;
	protected int superCategory;
	/**
	 * postInit derives this value; a subclass does not set it.
	 */
	protected int superCategoryTabIndex;
	protected int category;
	protected int categoryTabIndex;	
	
	protected String name;
	protected String description;
	protected String iconSprite;
	protected String effectSprite; // the icons to show effects in the shop screen
	
	protected String categoryName;
	protected String superCategorySprite;
	
	protected int[] priceList;
	
	/**
	 * This stays null unless a subclass assigns it in initWithLevel.
	 */
	protected Class<? extends Faction> faction;
	protected String factionSprite;
	
	@SuppressWarnings("unchecked")
	public static <T extends Skill>T skillWithLevel(Class<T> skillClass, int level) {
		T skill = (T)NSObject.alloc(skillClass);
		skill.initWithLevel(level);
		skill.postInit();
		return skill;
	}
	
	public Skill() {
		
	}
	
	public void initWithLevel(int level) {
		skillLevel = level;
	}
	
	
	public void postInit() { // relies on priceList, superCategory and category set in initWithLevel
		// A null priceList throws here, so every subclass must set it in initWithLevel.
		skillMaxLevel = priceList.length;
		// Values above 2 collapse to tab 2. For example, SUPER_CATEGORY_ALL (99) gives tab 2, and
		// blue (0) gives tab 0.
		superCategoryTabIndex = Math.min(superCategory, SUPER_CATEGORY_MAX_FACTIONS);
		
		categoryTabIndex = category;
		categoryName = "CATEGORY " + category;
		
		// Every skill gets this same sprite name, whatever its faction.
		superCategorySprite = "hud_unitbuy_red_wolf.png";
	}
	
	public int getSuperCategory() {
		return superCategory;
	}
	
	public int getSuperCategoryTabIndex() {
		return superCategoryTabIndex;
	}
	
	public int getCurrentLevel() {
		return skillLevel;
	}
	
	public int getMaxLevel() {
		return skillMaxLevel;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public CCNode getDescriptionNode() {
		CCNode contentNode = CCNode.node(CCNode.class);
		
		// The title shows the level ratio. For example, name "Speed" at level 2 of 5 gives "Speed
		// 2/5".
		LabelTTF title       = LabelTTF.labelWithString(name + "  " + skillLevel + "/" + skillMaxLevel, 250, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 24);
		title.setColor(GameConfig.HudConfig.gloryShopTextColor);
		
		LabelTTF description = LabelTTF.labelWithString(this.description, 210, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 16);
		description.setColor(GameConfig.HudConfig.gloryShopTextColor);
		String currentValue = getValueString();
		LabelTTF values = null;
		// When a subclass returns null, the value row, icon and all, is left out of the panel.
		if (currentValue != null) {
			values = LabelTTF.labelWithString(getValueString(), 250, Paint.Align.CENTER, GameConfig.HudConfig.genericFont, 20, new CCTypes.ccColor3B(0, 0, 0));	
		}
		
		CCNode valueNode = null;
		
		if (values !=null) {
			values.setColor(255, 255, 255);
			CCSprite icon = CCSprite.spriteWithSpriteFrameName(effectSprite);
			// The icon sits on the left and the text is right-aligned, with 10 units of gap. A
			// 40-wide icon and an 80-wide text give a row 130 wide.
			float valuewWidth = icon.contentSize().width + values.contentSize().width + 10.0f;
			float valueHeight = Math.max(icon.contentSize().height,  values.contentSize().height);
	
			valueNode = CCNode.node(CCNode.class);
			valueNode.setContentSize(valuewWidth, valueHeight);
			
			values.setAnchorPoint(1.0f, 0.5f);
			values.setPosition(valuewWidth, valueHeight / 2.0f);
			
			icon.setAnchorPoint(0, 0.5f);
			icon.setPosition(0, valueHeight / 2.0f);
			
			valueNode.addChild(icon);
			valueNode.addChild(values);
		} 
		
		// calc nodes content size
		float contentWidth  = Math.max(title.contentSize().width,       description.contentSize().width);
		// The height is the sum of the stacked rows, and the width is the widest row.
		float contentHeight = title.contentSize().height + description.contentSize().height;
		
		if (valueNode != null) {
			contentWidth = Math.max(contentWidth, valueNode.contentSize().width);
			contentHeight += valueNode.contentSize().height;
		}
		
		// Rows are stacked from y = 0 upward, in this order: description, optional value row,
		// title. Each row is centered horizontally on contentWidth / 2.
		contentNode.setContentSize(contentWidth, contentHeight);
		// place objects
		
		float currentY = 0;
		// Anchor (0.5, 0) puts the label's bottom center at this point, so the next row starts at
		// its height.
		description.setPosition(contentWidth / 2.0f, currentY);
		description.setAnchorPoint(0.5f, 0.0f);
		currentY += description.contentSize().height;
		
		contentNode.addChild(description);
		
		// if values has been initialized
		if (valueNode != null) {
			valueNode.setPosition(contentWidth / 2.0f, currentY);
			valueNode.setAnchorPoint(0.5f, 0.0f);
			currentY += valueNode.contentSize().height;
			
			contentNode.addChild(valueNode);
		}
		
		// The title is always the top row, because currentY has already passed the rows below it.
		title.setPosition(contentWidth / 2.0f, currentY);
		title.setAnchorPoint(0.5f, 0.0f);
		contentNode.addChild(title);
		
		return contentNode;
	}
	
	protected String getValueString() {
		// Subclasses override this with their own text.
		return "0 -> 0";
	}
	
	public String getIconSpriteName() {
		return iconSprite;
	}
	
	public String getEffectSpriteName() {
		return effectSprite;
	}
	
	public String getSuperCategorySpriteName() {
		return superCategorySprite;
	}
	
	public int getCategory() {
		return category;
	}
	
	public int getCategoryTabIndex() {
		return categoryTabIndex;
	}
	
	public String getCategoryName() {
		return categoryName;
	}
	
	public boolean upgradeAvailable() {
		// With five prices, upgrades are available for levels 0 to 4 and stop at level 5.
		return skillLevel < skillMaxLevel;
	}
	
	public int getNextSkillCost() { // Returns -1 for no price, because skill level is at max level
		// Level 0 costs priceList[0]. With { 1, 3, 5, 7, 9 }, level 4 costs 9, and level 5 returns
		// -1.
		return skillLevel < skillMaxLevel ? priceList[skillLevel] : -1;
	}
	
	public void upgrade() {
		// There is no bound check here. Callers are expected to consult upgradeAvailable first.
		skillLevel++;
	}
	

	/**
	 * The game calls each hook with the owned level. A subclass leaves a hook empty when it does
	 * not affect that kind of object.
	 */
	abstract public void upgradeUnitEffect(GameObjectUnit gou);
	abstract public void upgradeLevelEffect(Level l);
	abstract public void upgradeCrateEffect(GameObjectCrate c);
}
