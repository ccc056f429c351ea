/*
 * Implements a HUD button that opens a fan of crate slots around itself, mirroring the crates held
 * in Level.sharedInstance().crateSlots. Touch or key input calls activate, which opens, closes or
 * cancels. The slot items are added to the button's parent with tags 0 to 2, and a child tagged 0
 * in that parent is how every method tells that the fan is open. Game events keep the slot icons,
 * the button image and the close marker in step, and some of them start a one-second quick view.
 * The justShow flag marks that quick view: it postpones closing other overlays and makes the slot
 * keys go unconsumed.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.os.Message;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCActionEase.CCEaseBounceOut;
import com.dy.android.cocos2d.CCActionEase.CCEaseSineIn;
import com.dy.android.cocos2d.CCActionInstant.CCCallFunc;
import com.dy.android.cocos2d.CCActionInstant.CCCallFuncN;
import com.dy.android.cocos2d.CCActionInterval.CCDelayTime;
import com.dy.android.cocos2d.CCActionInterval.CCMoveBy;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCActionInterval.CCRepeat;
import com.dy.android.cocos2d.CCActionInterval.CCRotateBy;
import com.dy.android.cocos2d.CCActionInterval.CCScaleTo;
import com.dy.android.cocos2d.CCActionInterval.CCSequence;
import com.dy.android.cocos2d.CCActionInterval.CCSpawn;
import com.dy.android.cocos2d.CCLabelAtlas;
import com.dy.android.cocos2d.CCMenuItem;
import com.dy.android.cocos2d.CCMenuItem.CCMenuItemSprite;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.CGPointExtension;

import dy.android.at.flowerdefense.cocos2dextensions.MenuButtonScale;
import dy.android.at.flowerdefense.crates.GameObjectCrate;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.level.Level;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.units.UnitManagerCollection;

import java.util.ArrayList;

public class CrateInventory extends MenuButtonScale implements GameEventReceiver, CCKeyDelegate {
	
	/**
	 * Number of slots drawn by displayCrateSlots and the count at which updateCrateCounter
	 * switches to the second full image.
	 */
	public static final int CRATE_SLOTS = 3;
	/**
	 * Tag of the crate icon inside a slot item; it only has to be unique among that slot's
	 * children.
	 */
	public static final int CRATE_ICON_TAG = 1;
	/**
	 * Tag of the counter label among this button's own children; updateCrateCounter looks the
	 * label up by it.
	 */
	public static final int CRATE_COUNTER_TAG = 99;
	
	private CCLabelAtlas availableCrates;
	private CCSprite xToClose;
	
	/**
	 * Last known result of enableXperia, kept so a configuration change only updates the highlight
	 * when the result flips.
	 */
	private boolean xPeriaEnabled;
	/**
	 * Set after the refusal warning plays and cleared only when crate content is added, so further
	 * refusals play no sound or animation until then.
	 */
	private boolean showPickupCrateNotPossible = false;
	
	/**
	 * Slot highlighted for key navigation, kept between 0 and 2 by ccKeyDown; the slot item with
	 * the same tag is selected or unselected.
	 */
	private int selectedCrateSlot;
	/**
	 * True while the fan is open as a quick view; set by quickViewOpenMenu and cleared by a slot
	 * click, the Y key or quickViewCloseMenu.
	 */
	private boolean justShow;
	
	/**
	 * Builds the button with no disabled sprite, target or selector, so a press is handled by the
	 * overridden activate.
	 */
	public static <T extends CCNode & CCRGBAProtocol> CrateInventory itemFromNormalSprite(T normalSprite, T selectedSprite){
		
		CrateInventory mi = new CrateInventory();
		mi.initFromNormalSprite(normalSprite, selectedSprite, null, null, null);
		return mi;
	}
	
	@Override
	public <T extends CCNode & CCRGBAProtocol> void initFromNormalSprite(
			T normalSprite, T selectedSprite, T disabledSprite, Object target, String selector) {
		
		super.initFromNormalSprite(normalSprite, selectedSprite, disabledSprite, target, selector);
		
		// events
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_CLOSE_HUD_OVERLAYS, GameEvent.EVENT_CRATE_CONTENT_ADDED_TO_INVENTORY, GameEvent.EVENT_REMOVE_CRATE_AREA, GameEvent.EVENT_CRATE_CONSUMED, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED, GameEvent.EVENT_CRATE_REFUSED_TO_PICK);	
		
		// Counts occupied slots for the label's first text; null entries are free slots.
		int realSlots = 0;		
		GameObjectCrate[] crateSlots = Level.sharedInstance().crateSlots;
		for (int i = 0; i < crateSlots.length; ++i){
			
			if (crateSlots[i] != null){
				realSlots++;
			}
		}
		
		//add the numbers of available crates
		this.availableCrates = (CCLabelAtlas) CCLabelAtlas.labelWithString(CCLabelAtlas.class, String.valueOf(realSlots), "fonts/hud_font.png", 16, 32, '.');
		this.availableCrates.setTag(CRATE_COUNTER_TAG);
		this.availableCrates.setAnchorPoint(0.5f, 0.5f);
		this.availableCrates.setScale(0.75f);
		this.availableCrates.setPosition(this.contentSize().width / 2, this.contentSize().height / 2);
		this.addChild(this.availableCrates);
		this.updateCrateCounter();
		
		//add x to close
		this.xToClose = CCSprite.spriteWithSpriteFrameName("crateslot_exit_button.png");
		this.xToClose.setAnchorPoint(0.5f, 0.5f);
		// The close marker starts at scale 0, which hides it until addXToClose grows it to 1 after
		// a crate is picked from the fan.
		this.xToClose.setScale(0.0f);
		this.xToClose.setPosition(this.contentSize().width / 2, this.contentSize().height / 2);
		this.addChild(this.xToClose);
		
		
		
		CCKeyDispatcher kDispatcher = CCKeyDispatcher.sharedDispatcher();
		// Registers for key input at priority -100 so ccKeyDown and ccKeyUp receive the controller
		// keys.
		kDispatcher.addDelegate(this, -100, true);
		this.selectedCrateSlot = 0;
		
		this.xPeriaEnabled = enableXperia(ResHandler.getResources().getConfiguration());
	}
	
	@Override
	public void onExit() {
		super.onExit();
		
		// Only the event registration is undone here, so no game event reaches the button after it
		// leaves the scene.
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);
	}
	
	@Override
	public void activate() {
		
		// A disabled button ignores presses. Otherwise any running pulse is stopped and the scale
		// reset, then one of three cases runs: a crate area in use is removed, a closed fan is
		// opened, or an open fan is closed.
		if (isEnabled_){
			
			this.stopAllActions();
			this.setScale(originalScale_);
			
			//now we have to workout what to do
			
			//if there is an area busy, cancel
			if (UnitManagerCollection.sharedInstance().crateAreaInUse != null){
				UnitManagerCollection.sharedInstance().onCrateAreaRemoved();
			} else if (this.parent().getChildByTag(0) == null){
				//open
				if (this.justShow == false){
					// A quick view skips clearing the factory selection and closing other
					// overlays; onCrateSlotClicked does both later if a crate is actually chosen.
					Level.sharedInstance().onFactoryRequestRemoveSelection();
					GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
				}
				this.displayCrateSlots();
			} else {
				//close
				this.hideCrateSlots();
			}
		}
	}
	
	private void removeXToClose(){
		
		this.xToClose.runAction(
				CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, 
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 0.0f)));
	}
	
	private void addXToClose(){
		
		this.xToClose.runAction(
				CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, 
				CCScaleTo.actionWithDuration(CCScaleTo.class, 0.5f, 1.0f)));
	}
	
	public void displayCrateSlots(){
		
		// Slots are spread 47 degrees apart, starting at 265, so they sit at 265, 312 and 359
		// degrees.
		int angle = 265;
		CCSprite crateSlotNormal = CCSprite.spriteWithSpriteFrameName("crateslot_unselected.png");
		CCSprite crateSlotSelected = CCSprite.spriteWithSpriteFrameName("crateslot_selected.png");
		
		//check if crates in level
		GameObjectCrate[] inventory = Level.sharedInstance().crateSlots;

		//check for xperia
		boolean enableXperia = this.enableXperia(ResHandler.getResources().getConfiguration());
		
		for (int i = 0; i < CrateInventory.CRATE_SLOTS; ++i){
			
			//slot offset: (0, -64) rotated by the current angle
			float rad = (float) Math.toRadians(angle);
			// Rotating (0, -64) by 265 degrees gives about (-63.8, 5.6), left of the button; 359
			// degrees gives about (-1.1, -64), straight below.
			CGPoint position = CGPointExtension.ccpRotateByAngle(CGPointExtension.ccp(0, -64), CGGeometry.CGPointZero, rad);
			angle += 47;
			
			CCMenuItemSprite crateSlot = CCMenuItem.CCMenuItemSprite.itemFromNormalSprite(crateSlotNormal, crateSlotSelected, this, "onCrateSlotClicked");
			crateSlot.setTag(i);
			// Each slot starts at the button's position with scale 0, then moves by the rotated
			// offset while growing to full size.
			crateSlot.setPosition(CrateInventory.this.position);
			crateSlot.setScale(0.0f);
			
			if (inventory[i] != null){
				
				this.addCrateIcon(crateSlot, inventory[i]);
			}
			
			//action: grow and move to final position
			crateSlot.runAction(CCSpawn.actions(				
					CCEaseBounceOut.actionWithAction(CCEaseBounceOut.class, 
							CCScaleTo.actionWithDuration(CCScaleTo.class, 0.75f, 1.0f)), 
							CCMoveBy.actionWithDuration(CCMoveBy.class, 0.3f, position.x, position.y)));
			
			// Z order -1 draws the slots behind the button in the shared parent.
			this.parent().addChild(crateSlot, -1);
			
			// The highlight is only drawn when the controller check is true and this is not a
			// quick view.
			if (enableXperia && this.selectedCrateSlot == i && this.justShow == false){
				crateSlot.selected();
			}
		}

		Sound.menuOpen.setVolume(1.0f, 1.0f);
		Sound.startSound(Sound.menuOpen);
	}
	
	public void hideCrateSlots(){
		
		// Clears any red tint left by the refusal warning.
		this.setColor(255, 255,255);
		ArrayList<CCNode> items = this.parent().children();
		final int n = items.size();
		for (int i = 0; i < n; ++i){
			
			CCNode node = items.get(i);
			// Children with the default tag -1 are skipped, while the slot items carry tags 0 to
			// 2. Nodes are only removed later by the removeNode callback, so the list does not
			// change while the loop runs.
			if (node.tag() != -1){
				
				CCSequence seq = CCSequence.actions(
						CCEaseSineIn.actionWithAction(CCEaseSineIn.class, 
								CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 0.0f)),
								CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "removeNode")
								);
				
				// The move back to the button takes 0.125 s and the shrink takes 0.25 s, so each
				// slot reaches the button before it disappears and is removed.
				node.runAction(CCMoveTo.actionWithDuration(CCMoveTo.class, 0.125f, this.position));
				node.runAction(seq);
			}
		}

		Sound.menuClose.setVolume(1.0f, 1.0f);
		Sound.startSound(Sound.menuClose);
	}
	
	public void removeNode(CCNode node){
	
		node.removeFromParentAndCleanup(true);
	}
	
	public void onCrateSlotClicked(final Object item){
		
		// The slot item's tag is its index into Level.sharedInstance().crateSlots.
		int itemIndex = ((CCNode)item).tag();
		this.setColor(255, 255,255);
		
		GameObjectCrate selectedCrate = Level.sharedInstance().crateSlots[itemIndex];
		if (selectedCrate != null){
			
			// A crate chosen from a quick view now does the overlay closing that activate skipped,
			// and ends quick view mode so quickViewCloseMenu will not toggle the fan again.
			if (this.justShow){
				Level.sharedInstance().onFactoryRequestRemoveSelection();
				GameEventDispatcher.sharedDispatcher().queueMessage(GameEvent.EVENT_CLOSE_HUD_OVERLAYS);
				this.justShow = false;
			}
			
			selectedCrate.onSelectFromHud();

			Sound.crateSelect.setVolume(1.0f, 1.0f);
			Sound.startSound(Sound.crateSelect);
			
			addXToClose();
		}
		
		// The fan closes on every click, including a click on an empty slot.
		this.hideCrateSlots();
	}
	
	public void quickViewOpenMenu(){
		
		// A quick view only starts when the fan is closed and no crate area is active; otherwise
		// activate would close or cancel instead of opening.
		if (this.parent().getChildByTag(0) == null && UnitManagerCollection.sharedInstance().crateAreaInUse == null){
			
			this.justShow = true;
			this.activate();
			// After one second quickViewCloseMenu closes the fan, unless a slot click has cleared
			// justShow first.
			this.runAction(CCSequence.actions(
					CCDelayTime.actionWithDuration(CCDelayTime.class, 1.0f),
					CCCallFuncN.actionWithTarget(CCCallFuncN.class, this, "quickViewCloseMenu")));
		} else {
			this.setColor(255, 255, 255);
		}
	}
	
	/**
	 * closes the menu only if it was opened as a quick view
	 */
	public void quickViewCloseMenu(){
		
		// The fan is closed through activate only if it is still open and still a quick view, so a
		// fan the player opened stays open.
		if (this.parent().getChildByTag(0) != null && this.justShow){
			this.activate();
		}
		this.justShow = false;
		this.setColor(255, 255, 255);
	}

	public void handleEvent(Message msg) {

		switch (msg.what){
		
		case GameEvent.EVENT_CLOSE_HUD_OVERLAYS:

			// Closing is skipped when the fan is not open, so no close sound plays.
			if (this.parent().getChildByTag(0) != null){

				this.hideCrateSlots();
			}
			break;
		case GameEvent.EVENT_CRATE_CONTENT_ADDED_TO_INVENTORY: {
			
			//add missing crate icons to the open slots
			ArrayList<CCNode> items = this.parent().children();
			GameObjectCrate[] crateSlots = Level.sharedInstance().crateSlots;
			int slotIndex = 0;
			
			// Walks the parent's tagged children in order and pairs the k-th of them with
			// crateSlots[k]. A slot gets an icon only if it has a crate and no icon yet; when the
			// fan is closed no child matches.
			final int n = items.size();
			for (int i = 0; i < n; ++i){
				
				CCNode node = items.get(i);
				if (node.tag() != -1){
					
					if (crateSlots[slotIndex] != null){
						
						if (node.getChildByTag(CrateInventory.CRATE_ICON_TAG) == null){
							this.addCrateIcon(node, crateSlots[slotIndex]);
						}
					}
					
					slotIndex++;
				}
			}
			
			// Pulses the button to 1.4 and back over 0.5 s, then opens a quick view to show the
			// new content.
			this.runAction(CCSequence.actions(CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1.4f), CCScaleTo.actionWithDuration(CCScaleTo.class, 0.25f, 1.0f), CCCallFunc.actionWithTarget(CCCallFunc.class, this, "quickViewOpenMenu")));
			this.updateCrateCounter();
			// Re-arms the refusal warning.
			this.showPickupCrateNotPossible = false;
			
			break;
		}
		case GameEvent.EVENT_CRATE_CONSUMED: {
			
			//find index in gameobjectcrates
			int crateIndex = -1;
			GameObjectCrate[] crates =  Level.sharedInstance().crateSlots;
			for (int i = 0; i < crates.length; ++i){
				
				// Finds the consumed crate by reference identity; a crate not held in any slot
				// leaves the index at -1, and only the counter is refreshed.
				if (crates[i] == msg.obj){
					crateIndex = i;
					break;
				}
			}
			
			//if crate is within the slots, remove its icon and free the slot
			if (crateIndex >= 0){
			
				CCNode parent = this.parent().getChildByTag(crateIndex);
				if (parent != null){
					//remove icon
					CCNode icon = parent.getChildByTag(CRATE_ICON_TAG);
					if (icon != null){
						icon.removeFromParentAndCleanup(true);
					}
				}
				// Frees the slot whether or not the fan, and so the icon, is currently shown.
				Level.sharedInstance().crateSlots[crateIndex] = null;
			}
			
			this.updateCrateCounter();
			break;
		}
		case GameEvent.EVENT_REMOVE_CRATE_AREA:
			removeXToClose();
			break;
		case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED: {
			
			Configuration config = (Configuration) msg.obj;
			boolean newXPeriaSetting = this.enableXperia(config);
			// Only a flip of the result changes the highlighted slot item, and only if that item
			// is currently shown.
			if (newXPeriaSetting !=  this.xPeriaEnabled){	//is different
				this.xPeriaEnabled = !this.xPeriaEnabled;
				CCMenuItem item = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
				if (item != null){
					if (this.xPeriaEnabled){
						item.selected();
					} else {
						item.unselected();
					}
				}
			}
			break;
		}
		case GameEvent.EVENT_CRATE_REFUSED_TO_PICK: {
			
			if (showPickupCrateNotPossible == false){
				
				//signal that the crate cannot be picked up
				Sound.crateNoCollect.setVolume(1.0f, 1.0f);
				Sound.startSound(Sound.crateNoCollect);
				
				// The red tint stays until quickViewCloseMenu or hideCrateSlots resets the colour.
				// Three pulses to 1.3 and back take 1.2 s before the callback runs.
				this.setColor(255, 0, 0);
				this.runAction(CCSequence.actions(
						
						CCRepeat.actionWithAction(CCRepeat.class, 
								CCSequence.actions(
							CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.3f), 
							CCScaleTo.actionWithDuration(CCScaleTo.class, 0.2f, 1.0f)),
							3), 
							CCCallFunc.actionWithTarget(CCCallFunc.class, this, "showPickupCrateNotPossibleFinished")));	
				
				//shake the crate
				GameObjectCrate crate = (GameObjectCrate) msg.obj;
				// Each cycle rotates +10, -20, +10 degrees, so the crate ends at its starting
				// angle after three cycles lasting 1.2 s.
				crate.runAction(CCSequence.actions(
						CCRepeat.actionWithAction(CCRepeat.class, 
								CCSequence.actions(
										CCRotateBy.actionWithDuration(CCRotateBy.class, 0.1f, 10.0f), 
										CCRotateBy.actionWithDuration(CCRotateBy.class, 0.2f, -20.0f),
										CCRotateBy.actionWithDuration(CCRotateBy.class, 0.1f, 10.0f)),
										3)));
				
				// Blocks repeats until EVENT_CRATE_CONTENT_ADDED_TO_INVENTORY clears the flag.
				this.showPickupCrateNotPossible = true;
			}
			break;
		}
		default:
		}
	}
	
	/**
	 * Target of the refusal animation; shows the slots in a quick view once the pulsing ends.
	 */
	public void showPickupCrateNotPossibleFinished(){
		this.quickViewOpenMenu();
	}
	
	private void addCrateIcon(CCNode parent, GameObjectCrate crate){
			
			CCSprite crateIcon = crate.getIconSprite();
			crateIcon.setPosition(parent.contentSize().width / 2, parent.contentSize().height / 2);
			// The icon is centred in the slot, and this tag lets
			// EVENT_CRATE_CONTENT_ADDED_TO_INVENTORY and EVENT_CRATE_CONSUMED find it.
			crateIcon.setTag(CRATE_ICON_TAG);
			parent.addChild(crateIcon);
	}

	private void updateCrateCounter(){

	GameObjectCrate[] crateSlots = Level.sharedInstance().crateSlots;
	int realSlots = 0;
	for (int i = 0; i < crateSlots.length; ++i){
		
		if (crateSlots[i] != null){
			realSlots++;
		}
	}

	// The label is looked up by tag; init adds it before the first call, so it is found there.
	CCLabelAtlas availableCrates = (CCLabelAtlas) this.getChildByTag(CRATE_COUNTER_TAG);
	if (availableCrates != null){
		// Each branch hides the label with opacity 0, so the button image alone shows the state: 0
		// crates empty, 1 or 2 full, 3 the second full image.
		if (realSlots == 0){
			availableCrates.setOpacity(0);
			this.setNormalImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_empty.png"));
			this.setSelectedImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_empty.png"));
		}
		if (realSlots > 0 && realSlots < CrateInventory.CRATE_SLOTS){
			this.setNormalImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_full.png"));
			this.setSelectedImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_full.png"));
			availableCrates.setOpacity(0);
			availableCrates.setString(String.valueOf(realSlots));
		}
		if (realSlots == CrateInventory.CRATE_SLOTS){
			availableCrates.setOpacity(0);
			this.setNormalImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_full_2.png"));
			this.setSelectedImage(CCSprite.spriteWithSpriteFrameName("crateslot_button_full_2.png"));
		}
	}
	}

	public boolean ccKeyDown(KeyEvent e, int keyCode) {

		switch (keyCode){
		
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_LEFT:

			// Keys are only consumed while the fan is open; returning false leaves them to other
			// delegates.
			if (this.parent().getChildByTag(0) != null){
				
				// During a quick view the slots are not navigable and the key goes unconsumed.
				if (this.justShow == true){
					return false;
				}
				
				//move the selection to the previous slot, if any
				CCMenuItem item = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
				if (item != null){
					// Selection stops at slot 0. A move swaps the highlight from the old item to
					// the new one.
					if (this.selectedCrateSlot > 0){
						
						item.unselected();
						selectedCrateSlot--;
						CCMenuItem newItem = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
						if (newItem != null){
							newItem.selected();
						}
					}
				}

				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_RIGHT:

			if (this.parent().getChildByTag(0) != null){
				
				if (this.justShow == true){
					return false;
				}
				
				//check: are we not at the last
				CCMenuItem item = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
				if (item != null){
					// Selection stops at slot 2, the last of the CRATE_SLOTS slots.
					if (this.selectedCrateSlot < 2){
						
						item.unselected();
						selectedCrateSlot++;
						CCMenuItem newItem = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
						if (newItem != null){
							newItem.selected();
						}
					}
				}

				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			
			if (this.parent().getChildByTag(0) != null){
				
				// The press is only consumed here; the slot itself is activated in ccKeyUp.
				return !this.justShow;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Y:
			
			// The first press of Y, not a key repeat, ends any quick view and shows the button as
			// pressed; ccKeyUp then toggles the fan.
			if (e.getRepeatCount() == 0){
				justShow = false;
				this.selected();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_BUTTON_Z:
			
			// Z closes an open fan and consumes the key; otherwise it is left unconsumed.
			if (this.parent().getChildByTag(0) != null){
				
				this.hideCrateSlots();
				return true;
			}
			
			return false;
		}
		return false;
	}

	public void ccKeyUp(KeyEvent e, int keyCode) {

		switch (keyCode){
		case KeyEvent.KEYCODE_BUTTON_Y:		
			// Key repeats are ignored, so holding Y toggles the fan only once.
			if (e.getRepeatCount() == 0){
				
				this.activate();
			}
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:

			CCMenuItem item = (CCMenuItem) this.parent().getChildByTag(this.selectedCrateSlot);
			if (item != null){
				
				// Activating the item calls onCrateSlotClicked through the slot's selector; during
				// a quick view nothing happens.
				if(this.justShow == false){
					item.activate();
				}
			}
			break;
		}
	}

	@Override
	protected boolean enableXperia(Configuration config) {
		// True only when CCDeviceConfig reports the controller device and the navigation keys are
		// not hidden.
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
}
