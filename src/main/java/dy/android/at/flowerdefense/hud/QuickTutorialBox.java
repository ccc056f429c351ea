/*
 * Shows a small bouncing text box built from a string resource, with an optional row of key-image
 * sprites when enableXperia holds. On creation it subscribes to a caller-chosen event and to
 * configuration changes; handleEvent then schedules dismiss, dismisses the box, or rebuilds it
 * through updateContents, depending on the event. An event not matched by a case dismisses the
 * box, and attachToObject adds dismissal when the given object is destroyed. dismiss unsubscribes
 * from all events, shrinks the box to zero and then removes it from its parent.
 */
package dy.android.at.flowerdefense.hud;

import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Message;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCActionEase;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCScheduler;
import com.dy.android.cocos2d.CCSprite;
import com.dy.android.cocos2d.CCSpriteFrameCache;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;

import dy.android.at.flowerdefense.cocos2dextensions.LabelTTF;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.messages.GameEventReceiver;
import dy.android.at.flowerdefense.objects.GameObject;

public class QuickTutorialBox extends CCNode implements GameEventReceiver {
	public static QuickTutorialBox createWithGameEvent(int eventID,int resourceID, boolean isFlipped, String... xperiaKeys)
	{
		QuickTutorialBox tutorialBox = new QuickTutorialBox ();
		// xperiaKeys names sprite frames; null or empty means no key images are shown.
		tutorialBox.initWithGameEvent(eventID, resourceID, isFlipped, xperiaKeys);
		
		return tutorialBox;
	}
	
	
	public void initWithGameEvent(int eventID,int resourceID, boolean isFlipped, String... xperiaKeys)
	{
		init();
		
		this.isFlipped = isFlipped;
		this.xperiaKeys_ = xperiaKeys;
		this.textResourceID = resourceID;
		this.backgroundFrame_ = "textbox_yellow.png";
			
		//register for event
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, eventID);
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED);

		// The initial build uses the current configuration; later configuration changes rebuild it
		// through handleEvent.
		updateContents(ResHandler.getResources().getConfiguration());
		
		setScale(0.0f);
		runAction(CCActionEase.CCEaseBounceOut.actionWithAction(CCActionEase.CCEaseBounceOut.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.75f, 1.0f)));
	}


	public void updateContents(Configuration newConfig)
	{
		// get resources and create lable
		String message = null;
		xperiaEnabled = enableXperia(newConfig);
		
		if(xperiaEnabled)
		{
			//do we have an alternative xperia text?
			int xperiaResourceID = ResHandler.getResID(ResHandler.getResources().getResourceEntryName(this.textResourceID) + "_XPERIA", "string") ;
			if(xperiaResourceID != 0)
				message = ResHandler.getString(xperiaResourceID);
		}
		
		if(message == null)
			message = ResHandler.getString(this.textResourceID);
		
		
		// lable has to be auto-sizing with fixed-width
        LabelTTF label = LabelTTF.labelWithString(message, 120f, Paint.Align.CENTER,
        		GameConfig.HudConfig.quickTutorialFont  , 12);

		// get dimensions
		float text_width;
		float height_text;

		text_width = label.contentSize().width;
		height_text = label.contentSize().height;
		
		// create box-sprite
		CCSprite box = CCSprite.spriteWithSpriteFrameName(this.backgroundFrame_);
		CCSprite pointer = CCSprite.spriteWithSpriteFrameName("textbox_yellow_pointer.png");
		pointer.setTag(2);
		pointer.setAnchorPoint(0.0f,  0.0f);
		
		//flip graphics
		if(isFlipped)
		{
			box.setFlipX(true);
			pointer.setFlipX(true);
			
			box.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(this.backgroundFrame_));
			pointer.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("textbox_yellow_pointer.png"));			
		}
		
		// calculate scaling of box-sprite
		float image_width = tutorialBoxContentArea.width * 1.0f;
		float image_heigt = tutorialBoxContentArea.height * 1.0f;


		// Compares the label with the 124x44 design area; for example, a 120x30 label gives 0.97
		// and 0.68, so the scale is 0.97, with 0.5 as the floor on the next line.
		float skalierung = Math.max(text_width / image_width, height_text / image_heigt);

		// scale box-sprite
		box.setScale(Math.max(0.5f, skalierung));
		
		// add pointer to background
		box.addChild(pointer);

		// xperia stuff
		
		float xOffset = 0;
		float yOffset = 0;
		CCSprite[] xperiaButtons = null;
		
		if(this.xperiaKeys_ != null && xperiaEnabled)
		{
			xperiaButtons = new CCSprite[this.xperiaKeys_.length];
			for(int i=0;i<this.xperiaKeys_.length;++i)
			{
				xperiaButtons[i] = CCSprite.spriteWithSpriteFrameName(this.xperiaKeys_[i]);
				xperiaButtons[i].setAnchorPoint(0.0f, 1.0f);
				xOffset += xperiaButtons[i].contentSize().width;
				yOffset = Math.max(yOffset, xperiaButtons[i].contentSize().height);
			}
			
			// The key row adds its total width and its tallest height; two 20x20 keys give xOffset
			// 40 and yOffset 20, so a 30-unit-tall text becomes 50, and 50/44 gives a scale of
			// about 1.14.
			text_width = Math.max(text_width , xOffset);
			height_text = height_text + yOffset;
			skalierung = Math.max(text_width / image_width, height_text / image_heigt);
			box.setScale(Math.max(0.5f, skalierung));
		}

		// The node's size equals the scaled box, so children placed at contentSize/2 sit at its
		// centre.
		setContentSize(box.contentSize().width * box.scale(), box.contentSize().height * box.scale());
		setAnchorPoint(0.08f, 0.17f);
		
		// position background
		box.setPosition(contentSize().width/2.0f, contentSize().height/2.0f);
		box.setTag(1);
		
		// add box and lable to parent
		addChild(box);

		//set text
		label.setColor(0, 0, 0 );
		label.setPosition( contentSize().width/2.0f, contentSize().height/2.0f + TUTORIAL_BOX_CENTER_OFFSET*box.scaleY());
		addChild(label);
		
		//position xpieria button
		if(xperiaButtons != null)
		{
			float xpX = contentSize().width/2.0f -xOffset/2.0f;
			// The key row is centred horizontally, and its top edge (anchor 0,1) sits at the
			// centre plus (16-22) scaled units plus 5, so at a scale of 1 it is 1 unit below the
			// centre.
			float xpY = contentSize().height/2.0f + (TUTORIAL_BOX_CENTER_OFFSET - tutorialBoxContentArea.height/2.0f)*box.scaleY() + 5;
			
			for(int i=0;i<xperiaButtons.length;++i)
			{
				xperiaButtons[i].setPosition(xpX, xpY);
				xpX+=xperiaButtons[i].contentSize().width;
				addChild(xperiaButtons[i]);
			}
		}

	}
	

	private boolean enableXperia(Configuration config)
	{
		return CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
	
	public void attachToObject(GameObject referenceObject)
	{
		this.referenceObject = referenceObject;
		// Adds a subscription so that the destruction of this object dismisses the box through
		// handleEvent.
		GameEventDispatcher.sharedDispatcher().registerEventReceiver(this, GameEvent.EVENT_OBJECT_DESTROYED);
	}
	
	public void setBackgroundFrame(String frame)
	{
		this.backgroundFrame_ = frame;
		
		CCSprite box = (CCSprite)getChildByTag(1);
		box.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(this.backgroundFrame_));
		
		CCSprite pointer = (CCSprite)box.getChildByTag(2);
		// The pointer frame is derived from the background name, so "textbox_yellow.png" maps to
		// "textbox_yellow_pointer.png"; the box must already be built, because the children are
		// read by tag.
		pointer.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(this.backgroundFrame_.replace(".png","_pointer.png")));
	}
	
	
	public void dismiss(float unused)
	{
		// Stops the selector scheduled by EVENT_SCHEDULER_CALLBACK, so a scheduled dismiss runs
		// only once.
		unscheduleAllSelectors();
		GameEventDispatcher.sharedDispatcher().unregisterEventReceiver(this);				
		
		// Shrinks to 0 over 0.25s and then calls dispose by name to remove the node.
		CCActionInterval.CCSequence action = CCActionInterval.CCSequence.actions(CCActionEase.CCEaseSineIn.actionWithAction(CCActionEase.CCEaseSineIn.class, CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, 0.0f)),CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "dispose"));
		runAction(action);
	}
	
	public void dispose()
	{
		removeFromParentAndCleanup(true);
	}
	
	private static final float LABEL_MAX_WIDTH = 80.0f;
	
	private static final int TUTORIAL_BOX_CENTER_OFFSET = 16;
	
	private static final CGGeometry.CGSize tutorialBoxContentArea = CGGeometry.CGSizeMake(124.0f, 44.0f);
	
	private boolean xperiaEnabled;
	private boolean isFlipped;
	private String[] xperiaKeys_;
	private int textResourceID;
	private String backgroundFrame_;
	
	private GameObject referenceObject;
	
	private final static int SRITE_BACKGROUND_TAG = 1;
	private final static int SRITE_BACKGROUND_POINTER_TAG = 2;
	
	
	@Override
	public void handleEvent(Message message)
	{
		switch(message.what)
		{
			case GameEvent.EVENT_SCHEDULER_CALLBACK:
				if(message.obj == this)
					CCScheduler.sharedScheduler().scheduleSelector("dismiss", this, message.arg1, false );
				break;
			case GameEvent.EVENT_BUY_UNIT_TENT:
			case GameEvent.EVENT_BUY_UNIT_FACTORY:
				// These cases need attachToObject to have set referenceObject; until then, a match
				// occurs only when the message object is also null.
				if(message.obj == referenceObject)
					dismiss(0);
				break;
			case GameEvent.EVENT_OBJECT_DESTROYED:
				if(message.obj == referenceObject)
					dismiss(0);
				break;
			case GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED:
				Configuration config = (Configuration) message.obj;
				if(enableXperia(config) != xperiaEnabled)
				{
					// The rebuild starts from an empty node, because updateContents adds the box,
					// label and keys again.
					removeAllChildrenWithCleanup(true);
					float ax = anchorPoint().x;	
					float ay = anchorPoint().y;
					
					updateContents(config);
						
					//restore Anchor point
					setAnchorPoint(ax, ay);
				}
				break;
			default:
				// Any event not matched by a case, such as the trigger event passed to
				// initWithGameEvent, dismisses the box.
				dismiss(0);
				break;
		}
		
	}
	
	
	
}
