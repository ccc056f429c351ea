/*
 * Keeps a process-wide catalogue of market items in two static lists. The static initializer seeds
 * it with four consumable coin packs, plus one non-consumable ad-removal item only when Main
 * reports ads. Each item registers itself while it is initialised, so creating one through
 * createWithData is enough to list it. purchased() later drops non-consumable items from the
 * available list, while allItems keeps them.
 */
package dy.android.at.flowerdefense.dlc;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;

import dy.android.at.flowerdefense.Main;

import java.util.ArrayList;

public class DlcItem {

	/**
	 * Items the market offers, read by DlcScene when it builds its carousel; the accessor returns
	 * this list itself, so callers share it.
	 */
	private static ArrayList<DlcItem> availableItems_ = new ArrayList<DlcItem>();
	/**
	 * Every item ever initialised, including ones that purchased() has removed from
	 * availableItems_.
	 */
	private static ArrayList<DlcItem> allItems_ = new ArrayList<DlcItem>();
    
    private String itemId_;
    private String title_;
    private String icon_;
    private String extraIcon_;

    /**
     * Amount shown on the market card: the coin packs use 15, 40, 100 and 250, and the ad-removal
     * item uses 0, which DlcItemNode leaves without a number.
     */
    private int count_;

    private boolean isConsumeable_;

    private boolean hasPendingPurchase_;
    private boolean isOnSale_;


	public static ArrayList<DlcItem> availableItems() {
		return availableItems_;
	}

	public static ArrayList<DlcItem> allItems() {
		return allItems_;
	}

	public String itemId() {
		return itemId_;
	}

	public String title() {
		return title_;
	}

	public String icon() {
		return icon_;
	}

	public String extraIcon() {
		return extraIcon_;
	}

	public int count() {
		return count_;
	}

	public boolean isOnSale() {
		return isOnSale_;
	}

	public void setHasPendingPurchase(boolean hasPendingPurchase) {
		hasPendingPurchase_ = hasPendingPurchase;
	}

	public boolean hasPendingPurchase() {
		return hasPendingPurchase_;
	}
	
	public static DlcItem createWithData(String itemId, String title, String icon, 
			int count, String extraIcon, boolean isConsumeable) {
	    DlcItem item = new DlcItem();
		item.initWithData(itemId, title, icon, count, extraIcon, isConsumeable);
		return item;
	}
	
	public void initWithData(String itemId, String title, String icon, 
			int count, String extraIcon, boolean isConsumeable) {
        itemId_ = itemId;
        title_ = title;
        icon_ = icon;
        extraIcon_ = extraIcon;
        isConsumeable_ = isConsumeable;
        count_ = count;
        isOnSale_ = false;

        // Both branches add the item, so every item starts out available whether or not it is
        // consumable; the flag only matters later in purchased().
        if (!isConsumeable_) 
            availableItems_.add(this);
        else
            availableItems_.add(this);

        allItems_.add(this);

	}
	
	public void requestPayment(Main activity) {}
	


    /**
     * Clears the pending flag. A consumable item such as a coin pack stays in availableItems_ and
     * can be bought again, while a non-consumable one is removed from it.
     */
    public void purchased() {
        hasPendingPurchase_ = false;

        if (!isConsumeable_)
            availableItems_.remove(this);
    }

	static {
        createWithData("coins_01", ResHandler.getString(R.string.T_MARKET_COINS), "market_box_coins.png", 15, null, true);
        createWithData("coins_02", ResHandler.getString(R.string.T_MARKET_COINS), "market_box_coins.png", 40, "market_box_discount_1small.png", true);
        createWithData("coins_03", ResHandler.getString(R.string.T_MARKET_COINS), "market_box_coins.png", 100, "market_box_discount_2medium.png", true);
        createWithData("coins_04", ResHandler.getString(R.string.T_MARKET_COINS), "market_box_coins.png", 250, "market_box_discount_3big.png", true);
	
		// Reads Main.getInstance() while the class loads, so Main's instance must exist before
		// DlcItem is first used.
		if (Main.getInstance().hasAd()) {
	        createWithData("remove_ads", ResHandler.getString(R.string.T_MARKET_NOADS), "market_box_no-ads.png", 0, null, false);
	    }
	}
}
