/*
 * Builds one market card for a DlcItem: a box sprite holding a buy button with a caption, the item
 * title and icon, and an optional count, sale sign and extra badge. The card also handles focus
 * and keys so a d-pad can drive it. Focus enables or disables the buy button. The centre key
 * presses the button and then activates it, which ends in onBuyClicked asking the item for
 * payment.
 */
package dy.android.at.flowerdefense.dlc;

import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCTypes;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;

import dy.android.at.flowerdefense.Main;
import dy.android.at.flowerdefense.cocos2dextensions.CCFocusProtocol;
import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.cocos2dextensions.MenuAdvanced;
import dy.android.at.flowerdefense.cocos2dextensions.MenuButton;
import dy.android.at.flowerdefense.cocos2dextensions.OpacityGroup;
import dy.android.at.flowerdefense.config.GameConfig;

public class DlcItemNode extends OpacityGroup
				implements CCFocusProtocol, CCKeyDelegate {
	
	private DlcItem item_;
	private MenuButton buyButton;
	private LabelTTF buyLabel;
	
	
	public static DlcItemNode createWithDlcItem(DlcItem item) {
		DlcItemNode node = new DlcItemNode();
		node.initWithDlcItem(item);
		return node;
	}
	
	public void initWithDlcItem (DlcItem item) {
		// The box sprite must be set first, because the layout below reads contentSize() to centre
		// its parts.
		initWithSpriteFrameName("market_box.png");
				
		item_ = item;
		
		// The button calls onBuyClicked on this node by name, so renaming that method breaks the
		// buy path.
		buyButton = MenuButton.buttonWithSprite(
				  MenuButton.class, 
				  CCSprite.spriteWithSpriteFrameName("market_box_buy-button.png"),
				  CCSprite.spriteWithSpriteFrameName("market_box_buy-button_selected.png"),
				  CCSprite.spriteWithSpriteFrameName("market_box_buy-button_pushed.png"),
				  null,
				  this, "onBuyClicked");
		buyButton.setIsEnabled(true);

		MenuAdvanced menu = MenuAdvanced.menuWithItems(MenuAdvanced.class, buyButton);
		menu.alignItemsVerticallyWithPadding(0);
		menu.setPosition(contentSize().width/2, 35);
		addChild(menu);

		
        buyLabel = LabelTTF.labelWithString(
        		ResHandler.getString(R.string.T_SHOP_MENU_GETIT).toUpperCase(), 
        		contentSize().width, Paint.Align.CENTER, 
        		GameConfig.HudConfig.screenHudFont, 16, 
        		new CCTypes.ccColor3B(0, 0, 0));
        buyLabel.setColor(255, 255, 255);
        buyLabel.setAnchorPoint(0.5f, 0.5f);

        // The caption is a separate label placed at the menu's position, so it sits centred over
        // the buy button.
        buyLabel.setPosition(menu.position.x, menu.position.y);
        addChild(buyLabel);

        int font_size = 14;
        LabelTTF newLabel = LabelTTF.labelWithString(
        		item_.title(), buyButton.contentSize().width, Paint.Align.CENTER, 
        		GameConfig.HudConfig.genericFont, font_size, new CCTypes.ccColor3B(255, 226, 120));
        newLabel.setColor(95, 36, 0);
        newLabel.setAnchorPoint(0.5f, 0.0f);
        // Bottom-anchored at the top edge of the button menu, so a wrapped title grows upward.
        newLabel.setPosition(contentSize().width/2, menu.position.y+menu.contentSize().height/2);
        // With font size 14, a title label that is 28 or more units tall (two lines' worth) is
        // moved down by 5.
        if (newLabel.contentSize().height >= font_size*2)
            newLabel.setPosition(newLabel.position.x, newLabel.position.y - 5);
        
        addChild(newLabel);

        CCSprite icon = CCSprite.spriteWithSpriteFrameName(item_.icon());
        icon.setAnchorPoint(0, 0);
        addChild(icon);
        
        // item amount
        int counter = item_.count();

        // A count of zero hides the number: the ad-removal item gets no label, while a coin pack
        // with 40 draws "40" from the shop font atlas, using 24 by 36 glyphs that start at '0'.
        if (counter > 0) {
            CCLabelAtlas labelText = CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(counter), "fonts/shop_font.png", 24, 36, '0');
            labelText.setAnchorPoint(1, 0);
            // Right-anchored 10 units inside the right edge of the menu and placed just above the
            // title, so a longer number grows leftward.
            labelText.setPosition(menu.position.x + menu.contentSize().width/2 - 10, newLabel.position.y + newLabel.contentSize().height);
            addChild(labelText);
        }
            
        if (item_.isOnSale()) {
            CCSprite sale = CCSprite.spriteWithSpriteFrameName("market_box_sale sign.png");
            sale.setAnchorPoint(0f, 0f);
            addChild(sale);
        }
        
        if(item.extraIcon() != null) {
        	CCSprite labelIcon = CCSprite.spriteWithSpriteFrameName(item.extraIcon());
        	labelIcon.setAnchorPoint(0, 0);
        	addChild(labelIcon);
        }
		
	}

	
	public void onBuyClicked(Object sender) {
		item_.requestPayment(Main.getInstance());
	    Log.e("cc", "Purchase Item: "+item_.itemId());
	}
	

	/**
	 * Stored so that ccKeyUp can reapply the button's focus state after activating it.
	 */
	private boolean hasFocus_;
	
	@Override
	public void onFocusChanged(boolean hasFocus) {
		hasFocus_ = hasFocus;
		if (hasFocus) {
		    buyButton.setIsEnabled(true);
		} else {
			buyButton.setIsEnabled(false);
		}
		buyButton.onFocusChanged(hasFocus);
	}

	@Override
	public boolean hasFocus() {
		return hasFocus_;
	}
	

	@Override
	public boolean ccKeyDown(KeyEvent event, int key) {
		// Only the centre key is consumed here; it shows the pressed state, and the purchase
		// itself waits for key-up.
		boolean handled = false;
		
		switch (key) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				buyButton.selected();
				handled = true;
				break;
		}
			
		return handled;
	}


	@Override
	public void ccKeyUp(KeyEvent event, int key) {
		switch (key) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
				// On release the steps run in order: unselect, fire the button's action, then
				// reapply the stored focus state.
				buyButton.unselected();
				buyButton.activate();
				buyButton.onFocusChanged(hasFocus_);
				break;
		}
	}

}
