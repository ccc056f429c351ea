/*
 * Shows the market screen: a background, a header, a carousel of cards built from
 * DlcItem.availableItems(), and a back button that pops the scene with a fade. Once the entry
 * transition finishes, it adds a character popup picked at random from the player's faction. Key
 * input is routed by key. Back, and Z on an Xperia Play, leave the scene. Shoulder and select
 * buttons are swallowed. Every other key goes to the carousel, which is looked up again by its tag
 * each time.
 */
package dy.android.at.flowerdefense.dlc;

import android.graphics.Paint;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTransition;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.config.Faction;
import dy.android.at.flowerdefense.config.FactionBlue;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.hud.CharacterPopup;
import dy.android.at.flowerdefense.menu.AbstractMenuScene;
import dy.android.at.flowerdefense.menu.WidgetCarousel;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.savegame.Util;

import java.util.ArrayList;

public class DlcScene extends AbstractMenuScene {

    /**
     * Tag used to find the carousel again in the key handlers.
     */
    private final static int kTagWidgetCarousel = 1000;

    @Override
	public void init() {
		super.init();

		createBackground(true);
		createHeader();

		addChild(createWidgetCarousel());
				

		// back button    
		Class menuClass = MenuAdvanced.class;
		
		MenuButtonScale backButton = MenuButtonScale.itemFromNormalSprite(
			CCSprite.spriteWithSpriteFrameName("button_restart_unsel.png"),
			CCSprite.spriteWithSpriteFrameName("button_restart_sel.png"), 
			this, "onBack");
		
		MenuAdvanced backButtonMenu = (MenuAdvanced) MenuAdvanced.menuWithItems(menuClass, backButton);
		backButtonMenu.alignItemsHorizontallyWithPadding(0);
		// Places the button in the bottom-right corner: its centre is half a button width plus 10
		// in from the right edge and half a button height plus 7 up.
		backButtonMenu.setPosition(contentSize().width-backButton.contentSize().width/2-10, backButton.contentSize().height/2+7);
		backButtonMenu.setScale(0.9f);
		addChild(backButtonMenu, 5);
		
		// On an Xperia Play, an extra sprite is drawn on the back button, matching the Z key
		// mapping in the key handlers.
		if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
			CCSprite s = CCSprite.spriteWithSpriteFrameName("screens_xperia_button_circle.png");
			s.setPosition(s.contentSize().width/2, s.contentSize().height/2);
			backButton.addChild(s);
		}
	}
    
    @Override
    public void onEnterTransitionDidFinish() {
        super.onEnterTransitionDidFinish();
        
		try {
			Faction f = null;
			// A profile with no faction falls back to the blue faction; otherwise a fresh instance
			// is made by reflection, and a failure there is only printed, leaving the popup out.
			if (UserProfile.currentProfile().playerFactionClass() == null)
				f = Faction.getFaction(FactionBlue.class);
			else
				f = (Faction)UserProfile.currentProfile().playerFactionClass().newInstance();
			
			// The index is drawn from the text array's length and reused for the graphics array,
			// so the graphics array must be at least as long; for example, three texts give which
			// in 0 to 2.
			int which = CGGeometry.rand.nextInt(f.CHARACTER_POPUP_TEXT_MARKET.length);

	        CharacterPopup newLabel = CharacterPopup.popupWithTextAndImage(
	        		f.CHARACTER_POPUP_TEXT_MARKET[which],
	        		f.CHARACTER_POPUP_GFX_MARKET[which]);
	        newLabel.setPosition(0, 0);
	        newLabel.setAnchorPoint(0, 0);
	        addChild(newLabel);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
    }

    
    protected void createHeader() {
    	createEmptyHeader(true);
        
        LabelTTF header = LabelTTF.labelWithString(
        		ResHandler.getString(R.string.T_MARKET_HEADER), 
        		contentSize().width, 
        		Paint.Align.CENTER, 
        		GameConfig.HudConfig.genericFont,
                34, 
                new CCTypes.ccColor3B(0, 0, 0));
        header.setAnchorPoint(0.5f, 0.5f);
        addToHeader(header, 4, false);

    }
    
    private WidgetCarousel createWidgetCarousel() {
    	// Takes the list as it stands now; a card stays on screen after its item is removed, and
    	// new items appear only when the scene is built again.
    	ArrayList<DlcItem> items = DlcItem.availableItems();
    	DlcItemNode[] nodes = new DlcItemNode[items.size()];
    	for (int ii=0; ii<nodes.length; ++ii) {
    		nodes[ii] = DlcItemNode.createWithDlcItem(items.get(ii));
    	}
    	
    	WidgetCarousel carousel = WidgetCarousel.createWithItems(CCDirector.sharedDirector().winSize(),nodes);
    	carousel.setClippingArea(contentArea());
    	// Centred horizontally, and 20 units below the vertical centre.
    	carousel.setPosition(	
        	contentSize().width / 2,
        	contentSize().height / 2 - 20);
    	
        carousel.setTag(kTagWidgetCarousel);
        
    	return carousel;
    }
    
    
	@Override
	public void registerWithKeyDispatcher() {
		CCKeyDispatcher dispatcher = CCKeyDispatcher.sharedDispatcher();
		// Registers this scene with priority -500 and a true flag, replacing the inherited
		// registration.
		dispatcher.addDelegate(this, -500, true);
	}
        
    public void updateItem() {
    }
    
    

    
    /**
     * Refreshes the cached scenes through Util first, then pops back to the scene below with a 0.5
     * second fade.
     */
    public void onBack(Object sender) {
    	Util.updateCachedScenes();
        ((Director)CCDirector.sharedDirector()).popSceneWithTransition(CCTransition.CCTransitionFade.class, 0.5f);
    }
    
    
    @Override
    public boolean ccKeyDown(KeyEvent event, int key) {
    	boolean handled = false;
    	
        switch( key ) {           	
            case KeyEvent.KEYCODE_BACK:
            	// On key-down Back is only passed to the superclass; leaving the scene happens in
            	// ccKeyUp.
            	handled = super.ccKeyDown(event, key);
                break;
            // On an Xperia Play, Z is treated as Back by passing KEYCODE_BACK upward; on other
            // devices Z is left unhandled and never reaches the carousel.
            case KeyEvent.KEYCODE_BUTTON_Z:
                if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                	// xperia button
                	handled = super.ccKeyDown(event, KeyEvent.KEYCODE_BACK);
                }
            	break;
            // Marked handled so these buttons do nothing on this screen and never reach the
            // carousel.
            case KeyEvent.KEYCODE_BUTTON_L1: 
            case KeyEvent.KEYCODE_BUTTON_R1: 
            case KeyEvent.KEYCODE_BUTTON_SELECT: 
            	handled = true;
            	break;
            default:
            	// The carousel is looked up by tag on each key; if it is missing, the key stays
            	// unhandled.
            	WidgetCarousel carousel = (WidgetCarousel)getChildByTag(kTagWidgetCarousel);
            	if (carousel != null) {
            		handled = carousel.ccKeyDown(event, key);
            	}
        }
        
    	return handled;
    }

    @Override
    public void ccKeyUp(KeyEvent event, int key) {
        // Mirrors ccKeyDown: Back, or Z on an Xperia Play, leaves the scene on release, and other
        // keys go to the carousel.
        switch( key ) {
            case KeyEvent.KEYCODE_BACK:
            	onBack(null); 
            	break;
            case KeyEvent.KEYCODE_BUTTON_Z:
            	if (CCDeviceConfig.is_SonyEricsson_XPeriaPlay()) {
                	// xperia button
                	onBack(null);
            	}
            	break;
            default:
            	WidgetCarousel carousel = (WidgetCarousel)getChildByTag(kTagWidgetCarousel);
            	if (carousel != null) {
            		carousel.ccKeyUp(event, key);
            	}
        } 	
    }
}
