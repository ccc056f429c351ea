/*
 * Builds the shared screen furniture for menu scenes: a background stretched to the window, an
 * optional header strip, and reusable widgets for the player profile, the glory coin count and
 * bar, and a shop button. createBackground must run first, because createEmptyHeader does nothing
 * without the background and contentArea reads the background's scale directly. The header copies
 * the background's scale, and addToHeader places nodes using the header's position and scaled
 * width. contentArea then derives the usable rectangle from whichever of background and header
 * exist.
 */
package dy.android.at.flowerdefense.menu;

import android.graphics.Paint;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProgressTimer;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.extensions.CCMenuAdvanced;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.savegame.UserProfile;

/**
 * Screens extend this scene and call its builders during their own setup; sizes in the constants
 * are in unscaled background units and are multiplied by the background's scale before use.
 */
public class AbstractMenuScene extends CCScene
{	
	// GUI
	protected CGGeometry.CGRect contentArea = new CGGeometry.CGRect();
	
	// GUI Tags
	protected final static int kTagBackground = 1;
	protected final static int kTagHeader = 2;
	protected final static int kTagHeaderLeftChild = 3;
	protected final static int kTagHeaderCenterChild = 4;
	protected final static int kTagHeaderRightChild = 5;
	
	protected final static int kTagXPeriaIconLeft = 6;
	protected final static int kTagXPeriaIconRight = 7;
	
	// Z-Orders
	protected final static int backgroundPriority = 1;
	protected final static int headerPriority = 2;
	
	// Background
	protected final static int BACKGROUND_SCREW_LEFT_OFFSET_X = 22;
	protected final static int BACKGROUND_SCREW_RIGHT_OFFSET_X = 24;
	protected final static int BACKGROUND_SCREW_OFFSET_Y = 15;
	protected final static float HEADER_SCREW_SCALE = 0.7f;
	
	protected final static int BACKGROUND_CONTENT_AREA_BORDER_LEFT = 28;
	protected final static int BACKGROUND_CONTENT_AREA_BORDER_BOTTOM = 20;
	protected final static int BACKGROUND_CONTENT_AREA_BORDER_RIGHT = 28;
	/**
	 * Negative, so the content area reaches 5 scaled units up past the header's bottom edge
	 * instead of stopping below it.
	 */
	protected final static int BACKGROUND_CONTENT_AREA_BORDER_TOP_WITH_HEADER = -5;
	protected final static int BACKGROUND_CONTENT_AREA_BORDER_TOP_NO_HEADER = 32;
	
	// Header
	protected final static int HEADER_SCREW_LEFT_OFFSET_X = 46;
	protected final static int HEADER_SCREW_RIGHT_OFFSET_X = 48;
	
	protected final static int HEADER_CONTENT_AREA_BORDER_LEFT = 40;
	protected final static int HEADER_CONTENT_AREA_BORDER_RIGHT = 40;
	
	// Header position
	public final static int HEADER_POSITION_LEFT = 3;
	public final static int HEADER_POSITION_CENTER = 4;
	public final static int HEADER_POSITION_RIGHT = 5;
	
	/**
	 * Scales the two axes independently, so the background fills the window exactly even when its
	 * aspect ratio differs, e.g. a 400x240 frame in an 800x480 window gets scale 2 on both axes.
	 */
	protected void createBackground(boolean addScrews)
	{	
		CGGeometry.CGSize win_size = CCDirector.sharedDirector().winSize();
		
		CCSprite bg1;
		bg1 = CCSprite.spriteWithSpriteFrameName("screens_background.png");
		bg1.setPosition(win_size.width / 2, win_size.height / 2);
		
		float scaleX = win_size.width / bg1.contentSize().width;
		float scaleY = win_size.height / bg1.contentSize().height;
		
		bg1.setScaleX(scaleX);
		bg1.setScaleY(scaleY);
		
		bg1.setTag(kTagBackground);
		this.addChild(bg1);
		
		CCSprite screw = null;
		
		// The rivet offsets are scaled by the same factors as the background, so with scale 2 the
		// left rivet's bottom-left corner sits at (44, 30).
		if(addScrews)
		{
			screw = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
			screw.setAnchorPoint(0, 0);
			screw.setPosition(BACKGROUND_SCREW_LEFT_OFFSET_X * scaleX, BACKGROUND_SCREW_OFFSET_Y * scaleY);
			
			this.addChild(screw);
			
			screw = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
			screw.setAnchorPoint(1, 0);
			screw.setPosition(this.contentSize().width - BACKGROUND_SCREW_RIGHT_OFFSET_X * scaleX, BACKGROUND_SCREW_OFFSET_Y * scaleY);
			
			this.addChild(screw);
		}
	}
	
	/** Creates an empty header, which must be filled with subnodes using addToHeader(CCNode node, int position, boolean clickable) */
	protected void createEmptyHeader(boolean addScrews)
	{
		// The header is built only when the background exists, since its scale is copied from it;
		// without one this method silently adds nothing.
		CCNode bg = this.getChildByTag(kTagBackground);
		
		if(bg != null)
		{
			CCSprite header = CCSprite.spriteWithSpriteFrameName("screens_infobox.png");
			header.setPosition(this.contentSize().width / 2, this.contentSize().height - header.contentSize().height / 2);

			header.setScaleX(bg.scaleX());
			header.setScaleY(bg.scaleY());
			
			header.setTag(kTagHeader);
			this.addChild(header);
			
			// Both header rivets are vertically centred on the header and shrunk to 0.7, inset
			// from the scene edges by the scaled header offsets.
			if(addScrews)
			{
				CCSprite screw = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
				screw.setAnchorPoint(0, 0.5f);
				screw.setPosition(HEADER_SCREW_LEFT_OFFSET_X * bg.scaleX(), header.position.y);
				screw.setScale(HEADER_SCREW_SCALE);
				
				this.addChild(screw);

				screw = CCSprite.spriteWithSpriteFrameName("screens_background_rivet.png");
				screw.setAnchorPoint(1, 0.5f);
				screw.setPosition(this.contentSize().width - HEADER_SCREW_RIGHT_OFFSET_X * bg.scaleX(), header.position.y);
				screw.setScale(HEADER_SCREW_SCALE);
				
				this.addChild(screw);
			}
		}
	}
	
	/**
	 * Nodes with a position outside 3..5, or added while no header exists, are neither positioned
	 * nor added to the scene.
	 */
	protected void addToHeader(CCNode node, int position, boolean clickable)
	{
		if(position >= HEADER_POSITION_LEFT && position <= HEADER_POSITION_RIGHT)
		{
			CCNode header = this.getChildByTag(kTagHeader);
		
			if(header != null)
			{
				switch(position)
				{
					case HEADER_POSITION_LEFT:
						node.setAnchorPoint(0, 0.5f);
						// The node's left edge goes 40 scaled units inside the header's left edge;
						// e.g. a header 400 wide at scale 2 centred at x 400 gives 400 - (200 -
						// 40) * 2 = 80.
						node.setPosition(header.position.x - (header.contentSize().width / 2 - HEADER_CONTENT_AREA_BORDER_LEFT) * header.scaleX(), header.position.y);
						node.setTag(kTagHeaderLeftChild);
						
						// The shoulder-button hint is shown only for clickable nodes on that
						// device, placed 5 units right of the node's scaled width and added above
						// the default z-order.
						if(clickable && CCDeviceConfig.is_SonyEricsson_XPeriaPlay())
						{
							CCSprite xperiaIcon = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_shoulder_l.png");
							xperiaIcon.setAnchorPoint(0, 0);
							xperiaIcon.setPosition(node.position.x + node.contentSize().width * node.scaleX() + 5, header.position.y);
							xperiaIcon.setTag(kTagXPeriaIconLeft);
							
							this.addChild(xperiaIcon, 1);
						}
						
						break;
						
					case HEADER_POSITION_CENTER:
						node.setAnchorPoint(0.5f, 0.5f);
						node.setPosition(header.position.x, header.position.y);
						node.setTag(kTagHeaderCenterChild);
						break;
						
					case HEADER_POSITION_RIGHT:
						node.setAnchorPoint(1, 0.5f);
						// Mirrors the left case: the node's right edge sits 40 scaled units inside
						// the header's right edge.
						node.setPosition(header.position.x + (header.contentSize().width / 2 - HEADER_CONTENT_AREA_BORDER_RIGHT) * header.scaleX(), header.position.y);
						node.setTag(kTagHeaderRightChild);
						
						// As on the left, the right shoulder icon appears only for clickable nodes
						// on that device, anchored by its right edge and drawn at z-order 1.
						if(clickable && CCDeviceConfig.is_SonyEricsson_XPeriaPlay())
						{
							CCSprite xperiaIcon = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_shoulder_r.png");
							xperiaIcon.setAnchorPoint(1, 0);
							xperiaIcon.setPosition(node.position.x - node.contentSize().width * node.scaleX() - 5, header.position.y);
							xperiaIcon.setPosition(node.position.x, node.position.y - (node.contentSize().height / 2));
							xperiaIcon.setTag(kTagXPeriaIconRight);
							
							this.addChild(xperiaIcon, 1);
						}
						
						break;
						
					default:
						break;
				}
				
				this.addChild(node);
			}
		}
	}
	
	/**
	 * The name is indented by a third of the faction sprite's width; with a 90x60 sprite and a
	 * 100-wide name the node is max(90, 130) = 130 wide and 60 + 5 = 65 high.
	 */
	protected CCNode createProfileInfo(Faction faction)
	{
		CCNode profile_info = CCNode.node(CCNode.class);
		
		CCSprite player_faction = CCSprite.spriteWithSpriteFrameName(faction.PROFILE_INFO_SPRITE);
		LabelTTF player_name = LabelTTF.labelWithString(UserProfile.currentProfile().visualProfileName(), CCDirector.sharedDirector().winSize().width, Paint.Align.LEFT, GameConfig.HudConfig.screenHudFont, 16, new CCTypes.ccColor3B(0, 0, 0));
		player_name.setScaleX(GameConfig.HudConfig.labelScaleX);
		
		final float MARGIN_BETWEEN_ITEMS_X = player_faction.contentSize().width / 3;
		final float MARGIN_BETWEEN_ITEMS_Y = -5;
		
		float overrall_width = Math.max(player_faction.contentSize().width, (float)player_name.contentSize().width + MARGIN_BETWEEN_ITEMS_X);
		profile_info.setContentSize(overrall_width, player_faction.contentSize().height - MARGIN_BETWEEN_ITEMS_Y);
		
		player_faction.setAnchorPoint(0, 1);
		player_faction.setPosition(0, profile_info.contentSize().height);
		profile_info.addChild(player_faction);
		
		player_name.setAnchorPoint(0, 0);
		// Here y = (h + 5) - h - 5 = 0, so the name's bottom sits on the node's bottom edge, below
		// the sprite, which hangs from the top.
		player_name.setPosition(player_faction.position.x + MARGIN_BETWEEN_ITEMS_X, player_faction.position.y - player_faction.contentSize().height + MARGIN_BETWEEN_ITEMS_Y);
		profile_info.addChild(player_name);
		
		return profile_info;
	}

	/**
	 * Lays the three parts out right to left from the node's right edge: icon, then separator,
	 * then count, each right-anchored and vertically centred.
	 */
	protected CCNode createGloryCoinCounter()
	{
		CCSprite glorycoin_icon = CCSprite.spriteWithSpriteFrameName("glorycoin.png");
		CCLabelAtlas glorycoin_seperator = CCLabelAtlas.labelWithString(CCLabelAtlas.class, ":", "fonts/hud_font.png", 16, 32, '.');
		CCLabelAtlas glorycoin_count = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(UserProfile.currentProfile().gloryCoins()), "fonts/hud_font.png", 16, 32, '.');
		CCNode glorycoin_counter = CCNode.node(CCNode.class);
		
		// Width is the sum of the parts and height the tallest; with icon 32, separator 16 and
		// count 48 wide the node is 96 wide, and the count then spans 0..48.
		glorycoin_counter.setContentSize(glorycoin_icon.contentSize().width + glorycoin_seperator.contentSize().width + glorycoin_count.contentSize().width, Math.max(glorycoin_icon.contentSize().height, Math.max(glorycoin_seperator.contentSize().height, glorycoin_count.contentSize().height)));
		
		glorycoin_icon.setAnchorPoint(1, 0.5f);
		glorycoin_icon.setPosition(glorycoin_counter.contentSize().width, glorycoin_counter.contentSize().height / 2);
		
		glorycoin_seperator.setAnchorPoint(1, 0.5f);
		glorycoin_seperator.setPosition(glorycoin_icon.position.x - glorycoin_icon.contentSize().width, glorycoin_counter.contentSize().height / 2);
		
		glorycoin_count.setAnchorPoint(1, 0.5f);
		glorycoin_count.setPosition(glorycoin_seperator.position.x - glorycoin_seperator.contentSize().width, glorycoin_counter.contentSize().height / 2);
		
		glorycoin_counter.addChild(glorycoin_icon);
		glorycoin_counter.addChild(glorycoin_seperator);
		glorycoin_counter.addChild(glorycoin_count);

		return glorycoin_counter;
	}
	
	/**
	 * The target and selector are handed to the scaling button unchanged, so the press is
	 * dispatched to them; the returned menu holds only this one item.
	 */
	protected CCMenuAdvanced createMarketButton(Object target, String selector)
	{
		CCSprite glory_shop_button_spriteNormal = CCSprite.spriteWithSpriteFrameName("button_shop.png");
		CCSprite glory_shop_button_spriteSelected = CCSprite.spriteWithSpriteFrameName("button_shop_selected.png");
		
		MenuButtonScale glory_shop_button = MenuButtonScale.itemFromNormalSprite(glory_shop_button_spriteNormal, glory_shop_button_spriteSelected, target, selector);
		MenuAdvanced glory_shop = (MenuAdvanced)MenuAdvanced.menuWithItems(MenuAdvanced.class, glory_shop_button);
		glory_shop.alignItemsHorizontallyWithPadding(0);
		
		return glory_shop;
	}
	
	/**
	 * Like the counter, but with an empty bar extending to the right from the icon's centre and a
	 * fill showing the profile's score percentage.
	 */
	protected CCNode createGloryCoinBar()
	{
		CCSprite glorycoin_icon = CCSprite.spriteWithSpriteFrameName("glorycoin.png");
		CCLabelAtlas glory_icon = CCLabelAtlas.labelWithString(CCLabelAtlas.class, ":", "fonts/hud_font.png", 16, 32, '.');
		
		CCLabelAtlas glorycoin_count = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(UserProfile.currentProfile().gloryCoins()), "fonts/hud_font.png", 16, 32, '.');
		CCSprite scoreBar = CCSprite.spriteWithSpriteFrameName("glorycoin_bar_empty.png");
		
		CCNode glorycoin_counter = CCNode.node(CCNode.class);
		
		// Half the icon is subtracted because the bar starts at the icon's centre and so overlaps
		// it; with icon 32, separator 16, count 48 and bar 200 the width is 280.
		glorycoin_counter.setContentSize(glorycoin_icon.contentSize().width + glory_icon.contentSize().width + glorycoin_count.contentSize().width + scoreBar.contentSize().width - (glorycoin_icon.contentSize().width / 2), Math.max(glorycoin_icon.contentSize().height, Math.max(glory_icon.contentSize().height, glorycoin_count.contentSize().height)));
		
		glorycoin_icon.setAnchorPoint(1, 0.5f);
		// Puts the icon's centre exactly one bar width from the right edge, e.g. 280 - 200 + 16 =
		// 96 for its right edge, so the bar spans 80..280.
		glorycoin_icon.setPosition(glorycoin_counter.contentSize().width - scoreBar.contentSize().width + (glorycoin_icon.contentSize().width / 2), glorycoin_counter.contentSize().height / 2);
		
		glory_icon.setAnchorPoint(1, 0.5f);
		glory_icon.setPosition(glorycoin_icon.position.x - glorycoin_icon.contentSize().width, glorycoin_counter.contentSize().height / 2);
		
		glorycoin_count.setAnchorPoint(1, 0.5f);
		glorycoin_count.setPosition(glory_icon.position.x - glory_icon.contentSize().width, glorycoin_counter.contentSize().height / 2);
		
		scoreBar.setAnchorPoint(0, 0.5f);
		// These coordinates are in the icon's own space, since the bar is the icon's child, and
		// z-order -1 draws it behind the icon.
		scoreBar.setPosition(glorycoin_icon.contentSize().width / 2, glorycoin_icon.contentSize().height / 2);
		glorycoin_icon.addChild(scoreBar, -1);
		
		glorycoin_counter.addChild(glorycoin_icon);
		glorycoin_counter.addChild(glory_icon);
		glorycoin_counter.addChild(glorycoin_count);
		
		CCProgressTimer progress = CCProgressTimer.progressWithFile(CCProgressTimer.class, "fx/glorycoin_bar_full.png");	
		scoreBar.addChild(progress);
		// The fill grows left to right and is centred on the bar; its percentage is the profile's
		// global score passed through the profile's visual mapping.
		progress.setType(CCProgressTimer.CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR);
		progress.setPosition(scoreBar.contentSize().width / 2, scoreBar.contentSize().height / 2);
		progress.setPercentage(UserProfile.currentProfile().getVisualScoreBarPercentage(UserProfile.currentProfile().getGlobalScorePercentage()));
		
		return glorycoin_counter;
	}
	
	/**
	 * Expects createBackground to have run, since the background's scale is read without a check.
	 */
	public CGGeometry.CGRect contentArea()
	{
		CCNode bg = this.getChildByTag(kTagBackground);
		
		float borderLeft = BACKGROUND_CONTENT_AREA_BORDER_LEFT * bg.scaleX();
		float borderBottom = BACKGROUND_CONTENT_AREA_BORDER_BOTTOM * bg.scaleY();
		float borderTop = 0;
		
		CCNode header = this.getChildByTag(kTagHeader);
		
		if(header == null)
		{
			// Despite its name, borderTop holds the area's height; e.g. 480 high at scale 2 with
			// no header gives 480 - 40 - 64 = 376.
			borderTop = this.contentSize().height - borderBottom - BACKGROUND_CONTENT_AREA_BORDER_TOP_NO_HEADER * bg.scaleY();
		}
		else
		{
			// With a header 50 high at scale 2 this is 480 - 40 - 100 + 10 = 350, the +10 coming
			// from the negative top border.
			borderTop = this.contentSize().height - borderBottom - (header.contentSize().height * header.scaleY()) - BACKGROUND_CONTENT_AREA_BORDER_TOP_WITH_HEADER * bg.scaleY();
		}
		
		// Left border 28 * scale and the right border likewise are removed from the width, e.g.
		// 800 - 56 - 56 = 688 at scale 2.
		this.contentArea.set(borderLeft,
							 borderBottom,
							 this.contentSize().width - borderLeft - BACKGROUND_CONTENT_AREA_BORDER_RIGHT * bg.scaleX(),
							 borderTop);
		
		return this.contentArea;
	}
}
