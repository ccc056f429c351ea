/*
 * A horizontal carousel layer that places its child items along x at scrollWidth_ spacing, shrinks
 * and fades each by its distance from the layer's centre, and gives focus to whichever sits
 * nearest the centre. The focused page is drawn on top. A touch drags the layer with rubber-band
 * resistance past either end and takes over the touch once it passes a minimum length. On release,
 * the last drag delta becomes a fling that update decays each frame before snapping to the focused
 * page. D-pad left/right steps one page, and other keys go to the focused page. visit can clip
 * drawing to a rectangle and draws page-indicator dots.
 */
package dy.android.at.flowerdefense.menu;

import static android.opengl.GLES10.*;
import static com.dy.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.dy.android.CoreGraphics.CGGeometry.CGPointZero;
import static com.dy.android.CoreGraphics.CGGeometry.CGRectIsNull;
import static com.dy.android.CoreGraphics.CGGeometry.CGRectMake;
import static com.dy.android.cocos2d.CCMacros.CC_CONTENT_SCALE_FACTOR;
import static com.dy.android.cocos2d.support.CGPointExtension.ccp;

import android.opengl.GLES10;
import android.view.KeyEvent;

import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.cocos2d.CCActionInterval.CCMoveTo;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCDrawingPrimitives;
import com.dy.android.cocos2d.CCLayer;
import com.dy.android.cocos2d.CCMacros;
import com.dy.android.cocos2d.CCNode;
import com.dy.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.CCTouchHandler.CCTargetedTouchHandler;
import com.dy.android.cocos2d.platforms.CCGL;
import com.dy.android.cocos2d.platforms.android.CCDeviceConfig;
import com.dy.android.cocos2d.platforms.android.CCKeyDelegate;
import com.dy.android.cocos2d.support.UITouch;

import dy.android.at.flowerdefense.cocos2dextensions.CCFocusProtocol;

public class WidgetCarousel extends CCLayer implements CCKeyDelegate {
	
	/**
	 * Scratch point shared by every instance; updateChildPosition overwrites it with a child's
	 * world position before each read.
	 */
	private static CGPoint nodeCache = new CGPoint();
	
	/**
	 * visit clips only when CGRectIsNull reports this rect as not null; setClippingArea copies
	 * values into this object instead of keeping the caller's rect.
	 */
	protected CGRect clippingArea = CGRectMake(0, 0, 0, 0);
	/**
	 * Taken from the GL view's canvas scale; converts the clipping rect to viewport pixels and is
	 * reapplied with glScalef after drawing.
	 */
	protected float scaleValue = 1.0f;
	
		
	/**
	 * Values of state_: idle from touch-down until the drag passes minimumTouchLengthToSlide_,
	 * then sliding until the touch ends.
	 */
	public static final int kCCScrollLayerStateIdle = 0;
	public static final int kCCScrollLayerStateSliding = 1;

	/**
	 * Drag distance in GL points from startSwipe_ needed before a touch becomes a slide; 30 after
	 * initWithItems.
	 */
	protected float minimumTouchLengthToSlide_;
		
	public float minimumTouchLengthToSlide() {
		return minimumTouchLengthToSlide_;
	}


	public void setMinimumTouchLengthToSlide(float minimumTouchLengthToSlide) {
		this.minimumTouchLengthToSlide_ = minimumTouchLengthToSlide;
	}

	/**
	 * update compares this only with touchPointX - startPress_, to damp a fling pulled past the
	 * first or last page; 100 after initWithItems.
	 */
	protected float minimumTouchLengthToChangePage_;
	
	public float minimumTouchLengthToChangePage() {
		return minimumTouchLengthToChangePage_;
	}


	public void setMinimumTouchLengthToChangePage(float minimumTouchLengthToChangePage) {
		this.minimumTouchLengthToChangePage_ = minimumTouchLengthToChangePage;
	}

	protected int totalScreens_;
	
	public int totalScreens() {
		return totalScreens_;
	}


	/**
	 * 1-based page whose rest position update adds the current drag offset to.
	 */
	protected int currentScreen_;
	
	public int currentScreen() {
		return currentScreen_;
	}

	protected int state_;
	
	/**
	 * Spacing between neighbouring items' rest x positions, and the layer shift per page.
	 */
	protected float scrollWidth_;
		
	public void setClippingArea(CGRect clippingArea) {
		this.clippingArea.set(clippingArea);
	}
	
	/**
	 * Duration of the previous frame, used by ccTouchEnded to normalise the last drag delta.
	 */
	protected float lastDt;
	protected boolean showPagesIndicator_;
	/**
	 * startSwipe_ is reset when sliding starts, while startPress_ keeps the x of the original
	 * press.
	 */
	protected float startSwipe_;
	protected float startPress_;
	
	public boolean showPagesIndicator() {
		return showPagesIndicator_;
	}


	public void setShowPagesIndicator(boolean showPagesIndicator) {
		this.showPagesIndicator_ = showPagesIndicator;
	}

	/**
	 * Read only in registerWithTouchDispatcher; initWithItems sets it to -129.
	 */
	protected int touchPriority;
	protected boolean swallowTouches;
	
	public void setTouchPriority(int prio) {
		touchPriority = prio;
	}


	public int touchPriority() {
		return touchPriority;
	}

	/**
	 * Also sets swallowKeys, which ccKeyDown checks on the Xperia Play.
	 */
	public void setSwallowTouches(boolean b) {
		swallowTouches = b;
		swallowKeys = b;
	}


	public boolean swallowTouches() {
		return swallowTouches;
	}
	
	public static WidgetCarousel createWithItems(CGSize size, CCNode... items) {
		WidgetCarousel obj = new WidgetCarousel();
		obj.initWithItems(size, items);
		return obj;
	}

	/**
	 * items must hold at least one node, because items[0] sets the spacing. Each item's tag is its
	 * 0-based index and its userData is its rest point. Example: size 1280x720 gives 0.8 * (1.778
	 * / 1.78) ≈ 0.799, so 400-wide items are spaced about 320 apart.
	 */
	public void initWithItems(CGSize size, CCNode... items) {
		super.init();
		
		setContentSize(size);
		setIsTouchEnabled(true);
		
		
		setMinimumTouchLengthToSlide(30.0f);
		setMinimumTouchLengthToChangePage(100.0f);
		
		// Pages are 1-based while tags are 0-based, so page p is always looked up as tag p - 1.
		moveToScreen = 1;
		currentScreen_ = 1;

		float scrollOffset = 0.8f * ((size.width / size.height) / 1.78f);
		scrollWidth_ = items[0].contentSize().width * scrollOffset;
		int i = 0;
		for (int n = items.length; i < n; i++) {
			items[i].setTag(i);
			items[i].setUserData(CGPointMake(i * scrollWidth_, 0));
			addChild(items[i]);
			// Every item starts unfocused; page 1 is given focus just below.
			if(items[i] instanceof CCFocusProtocol)
				((CCFocusProtocol)items[i]).onFocusChanged(false);
		}
		
		totalScreens_ = items.length;
		// Scratch array that updateDrawOrder fills before it clears children_.
		pageCache = new CCNode[items.length];

		CCNode focusedItem = getChildByTag(moveToScreen - 1);
		if(focusedItem instanceof CCFocusProtocol)
			((CCFocusProtocol)focusedItem).onFocusChanged(true);
	

		if(CCDirector.sharedDirector().openGLView() != null) {
			scaleValue = CCDirector.sharedDirector().openGLView().canvasScale();
		}
		

		// Dots are centred in a row 16 apart at y = ceil(height / 8). Example: 3 pages and width
		// 480 give x = 224, 240, 256.
		float n = totalScreens_;
		float pY = (float) Math.ceil(contentSize().height / 8.0f);
		float d = 16.0f;
		points = new CGPoint[totalScreens_];


		for (i = 0; i < totalScreens_; i++) {
			float pX = contentSize().width * 0.5f + (i - (n-1) * 0.5f) * d;
			points[i] = ccp(pX, pY);
		}
		
		
		touchPriority = -129;
		swallowTouches = false;
	}
	
	/**
	 * Recomputes every rest point; assumes the children carry tags 0..n-1.
	 */
	public void setScrollWidth(float scrollWidth)
	{
		this.scrollWidth_ = scrollWidth;
		int i = 0;
		for (int n = children_.size(); i < n; i++)
			getChildByTag(i).setUserData(CGPointMake(i * scrollWidth_, 0));		
	}
	
	/**
	 * When clipping, the viewport and an orthographic projection are set to the scaled rect, and a
	 * model-view matrix is pushed; it is popped after drawing.
	 */
	@Override
	public void visit() {
		CGRect bounds = clippingArea;
		boolean boundsIsNull = CGRectIsNull(bounds);

		if(!boundsIsNull) {
			int x  = (int) (bounds.origin.x * scaleValue);
			int y  = (int) (bounds.origin.y * scaleValue);
			int w = (int) (bounds.size.width * scaleValue);
			int h = (int) (bounds.size.height * scaleValue);

			glViewport(x, y, w, h);
			glMatrixMode(GLES10.GL_PROJECTION);
	        glLoadIdentity();

			
			glOrthof(0, w, 0, h, -1024  * CC_CONTENT_SCALE_FACTOR(), 1024 * CC_CONTENT_SCALE_FACTOR());

	        glMatrixMode(GLES10.GL_MODELVIEW);
			glPushMatrix();
			
			
			glTranslatef(-bounds.origin.x, -bounds.origin.y, 0);
		}

        super.visit();
        
        
		
		// A white radius-5 dot is drawn for the focused page, then grey radius-3 dots for all
		// pages, so the focused one shows a white ring. Blending is turned back off only if it was
		// off before.
		if (showPagesIndicator()) {
			boolean blendWasEnabled = CCGL.glIsEnabled(GL_BLEND);

			glEnable(GL_BLEND);
			glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

			CCGL.glColor4ub(255, 255, 255, 255);
			CCDrawingPrimitives.ccFillCircleDroid(points[moveToScreen - 1], 5, 0, 32);

			CCGL.glColor4ub(150, 150, 150, 255);
			for (int i = 0; i < totalScreens_; i++) {
				CCDrawingPrimitives.ccFillCircleDroid(points[i], 3, 0, 32);
			}
			

			if(!blendWasEnabled)
				glDisable(GL_BLEND);
		}
		
		
		// Undoes the clipping setup by popping the matrix and restoring the director's projection,
		// then scales by scaleValue.
		if(!boundsIsNull) {
			GLES10.glPopMatrix();
	        CCDirector.sharedDirector().setProjection(CCDirector.sharedDirector().projection());

			GLES10.glScalef(scaleValue, scaleValue, 1.0f);
		}
		
	}

	/**
	 * Children are positioned and ordered before the first frame, then update runs every frame.
	 */
	@Override
	public void onEnter() {
		super.onEnter();
		updateChildPosition();
		updateDrawOrder();
		scheduleUpdate();
	}

	@Override
	public void registerWithTouchDispatcher() {
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, touchPriority, swallowTouches);
	}

	/**
	 * Jumps without animation so the page's rest point sits at the layer centre: x = width/2 -
	 * (page-1)*scrollWidth_. Example: width 480, spacing 320, page 3 gives -400. moveToScreen is
	 * left unchanged.
	 */
	public void setPage(int page) {
		setPosition((contentSize().width / 2.0f) + (-((page - 1) * scrollWidth_)), position.y);
		currentScreen_ = page;
	}

	/**
	 * Same target as setPage, animated over 0.3 s; ccTouchBegan stops it with stopAllActions.
	 */
	protected void moveToPage(int page) {

		CCMoveTo changePage = CCMoveTo.actionWithDuration(CCMoveTo.class, 0.3f, (contentSize().width / 2.0f) + (-((page - 1) * scrollWidth_)), position.y);				
		runAction(changePage);

		currentScreen_ = page;
	}
	
	/**
	 * Adds the pointer to this layer's own handler's claimed set so later events for it reach this
	 * layer; logs if it is already there, and stops at the first matching handler.
	 */
	protected void claimTouch(UITouch aTouch){	
		for (CCTargetedTouchHandler handler : CCTouchDispatcher.sharedDispatcher().targetedHandlers()) {
			if(handler.delegate() != this) continue;
			if(!handler.claimedTouches().contains(aTouch.getPointerID()))
				handler.claimedTouches().add(aTouch.getPointerID());
			else 
				CCMacros.CCLOGERROR("CCScrollLayer#claimTouch: " + aTouch + " is already claimed!");
			break;
		}
	}
	
	/**
	 * Sends a cancel for the touch to the dispatcher, then claims it for this layer.
	 */
	protected void cancelAndStoleTouch(UITouch touch) {
		CCTouchDispatcher.sharedDispatcher().touchesCancelled(touch);
		claimTouch(touch);
	}
	
	/**
	 * Returns true, accepting every touch that reaches it, stops any snap animation, and resyncs
	 * currentScreen_ to the focused page so update drags from there.
	 */
	public boolean ccTouchBegan(UITouch touch) {
		CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
	

		stopAllActions();
		

		startSwipe_ = touchPoint.x;
		startPress_ = touchPoint.x;
		touchPointX = touchPoint.x;


		currentScreen_ = moveToScreen;

		state_ = kCCScrollLayerStateIdle;

		touchDiff = 0;
		return true;
	}

	protected float touchPointX;
	protected float touchDiff;
	
	public void ccTouchMoved(UITouch touch) {
		CGPoint touchPoint = touch.locationInView();
		touchPoint = CCDirector.sharedDirector().convertToGL(touchPoint);
		
		
		// weight
		float wPos = position.x - contentSize().width / 2.0f;
		float tPos = (touchPoint.x - startSwipe_);
		
		float perc = 100;
		
		if(wPos > 0 && tPos > 0) {
			perc = 100.0f - Math.min((wPos * 100.0f) / (contentSize().width / 3.0f) , 100);
		}
		
		// The same resistance applies past the last page, where wPos is below
		// -(total-1)*scrollWidth_.
		if(wPos < -(totalScreens_-1) * scrollWidth_ && tPos < 0) {
			perc = 100.0f -  Math.min((-((((totalScreens_-1) * scrollWidth_) + wPos) * 100.0f))
					/ (contentSize().width / 3.0f), 100);
		}
		touchPoint.x = ((touchPointX * (100.0f - perc)) + (touchPoint.x * perc)) / 100.0f;
		
	
		// Both anchors are reset to the current x so the slide starts at zero offset rather than
		// jumping by the threshold.
		if (state_ != kCCScrollLayerStateSliding && Math.abs(touchPoint.x - startSwipe_) >= minimumTouchLengthToSlide()) {
			state_ = kCCScrollLayerStateSliding;
			startSwipe_ = touchPoint.x;
			touchPointX = touchPoint.x;
			cancelAndStoleTouch(touch);
		}
	
		// touchDiff keeps only the latest per-event delta, which becomes the fling speed.
		if (state_ == kCCScrollLayerStateSliding) {
			touchDiff = touchPoint.x - touchPointX;;
			touchPointX = touchPoint.x;
		}
	}

	/**
	 * A touch that never slid snaps to the focused page. Otherwise the delta is divided by
	 * lastDt/animationInterval and by the display density. Example: a 1/30 s frame at a 1/60
	 * interval halves it. A result of 5 or less snaps; anything larger is left for update to
	 * fling.
	 */
	public void ccTouchEnded(UITouch touch) {
		if (state_ != kCCScrollLayerStateSliding) {
			moveToPage(moveToScreen);
			touchDiff = 0;
		} else {
			
			float frameModifier = lastDt / CCDirector.sharedDirector().animationInterval();
			
			
			float density = ResHandler.getResources().getDisplayMetrics().density;
			
			touchDiff = (touchDiff / frameModifier) / density;
		
			if(Math.abs(touchDiff) <= 5) {
				moveToPage(moveToScreen);
				touchDiff = 0;
			}
			
		}

		state_ = kCCScrollLayerStateIdle;
	}
	
	/**
	 * While sliding, the position follows the drag. Otherwise a nonzero touchDiff is a fling: it
	 * shrinks by 0.925 per call and moves touchPointX until it is 5 or less, then snaps. Example:
	 * 20 takes 18 calls.
	 */
	@Override
	public void update(float dt) {
		boolean enableFling = false;
		if(state_ == kCCScrollLayerStateSliding) {
			enableFling = true;
		} else if(touchDiff != 0) {
			enableFling = true;
			touchDiff *= 0.925f;
			touchPointX += touchDiff;
			if(Math.abs(touchDiff) <= 5) {
				touchDiff = 0;
				moveToPage(moveToScreen);
				enableFling = false;
			} 
		}
		
		if(enableFling) {
			setPosition((contentSize().width / 2.0f) + (-(currentScreen_ - 1) * scrollWidth_) + (touchPointX - startSwipe_), position.y);
		
			// Extra 0.75 damping when the drag passes the change-page length leftward on the last
			// page or rightward on the first.
			if ((touchPointX - startPress_) < -minimumTouchLengthToChangePage()
					&& moveToScreen + 1 > totalScreens_) {
				touchDiff *= 0.75f;
			} else if ((touchPointX - startPress_) > minimumTouchLengthToChangePage()
					&& moveToScreen - 1 <= 0) {
				touchDiff *= 0.75f;
			}
		}

		// Runs every frame, including during moveToPage animations, so scale and focus follow the
		// motion.
		updateChildPosition();
		lastDt = dt;	
		
	}

	
	/**
	 * Each child's distance d from the centre, in pages, gives scale max(0.25, 1 - 0.25d) and
	 * opacity 255 - 64d. It is then pulled toward the centre by half its world offset times (1 -
	 * scale). Example: d = 1 gives scale 0.75, opacity 191, pull factor 0.25.
	 */
	private void updateChildPosition() {
	
		float pageDiffMax = Integer.MAX_VALUE;
		int centerPage = -1;
		
		int i = 0;
		for(int n = children_.size(); i < n; i++) {
			CCNode child = children_.get(i);
			
			CGPoint point = (CGPoint) child.userData();
			float defaultPositionX = point.x;
			
			// calculate scale
			float nodePositionOffsetX = position.x - contentSize().width / 2.0f + defaultPositionX;
			float valueModifier = Math.abs(nodePositionOffsetX / scrollWidth_);
			float scaleValue2 = 1.0f - 0.25f * valueModifier;
			child.setScale(Math.max(0.25f, scaleValue2));
	
			if(child instanceof CCRGBAProtocol)
				((CCRGBAProtocol)child).setOpacity((int) Math.max(0, (255 - 64.0f * valueModifier)));

			child.setPosition(defaultPositionX, child.position.y);
			
			nodeCache.set(child.convertToWorldSpaceAR(CGPointZero));

			float positionOffset = (nodeCache.x - contentSize().width / 2.0f) / 2.0f;
			positionOffset *= Math.min(1.0f, 1.0f - scaleValue2);
			// A centred child has scale 1 and so offset 0. On ties the first child in children_
			// order wins, because the comparison is strict.
			if(Math.abs(positionOffset) < pageDiffMax) {
				pageDiffMax = Math.abs(positionOffset);			
				centerPage = child.tag() + 1;
				
			}
			
			child.setPosition(defaultPositionX - positionOffset, child.position.y);
			
			// Hidden once scaleValue2 reaches zero, i.e. four or more pages from the centre.
			child.setVisible(scaleValue2 > 0);
		}
		

		// update focus and draw order
		if(centerPage != moveToScreen) {
			
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(false);

			moveToScreen = centerPage;


			focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(true);
			
			updateDrawOrder();
		}
		

	}
	
	private CCNode[] pageCache;
	protected CGPoint[] points;
	protected int moveToScreen;
	public CCNode[] pageCache() {
		return pageCache;
	}
	
	/**
	 * Pages are collected by tag before children_ is cleared, then reinserted: pages right of the
	 * selected one from the last inward, then those left of it from the first. The selected page
	 * gets z 1, so it draws above the rest. Assumes the children count equals totalScreens_.
	 */
	private void updateDrawOrder() {
		int i = 0;
		for(int n = children_.size(); i < n; i++)
			pageCache[i] = getChildByTag(i);
		
		int selectedScreen = moveToScreen - 1;
		
		children_.clear();
		
		i = totalScreens_;
		while (--i > selectedScreen)
			insertChild(pageCache[i], 0);
		for (i = 0; i < selectedScreen; i++)
			insertChild(pageCache[i], 0);
	
		insertChild(pageCache[selectedScreen], 1);
	}
	
	/**
	 * Keyboard step, bounded to pages 1..totalScreens_; focus and draw order change at once while
	 * moveToPage animates.
	 */
	public void scrollLeft() {		
		if (moveToScreen > 1) {
		
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(false);

			moveToScreen--;
			
			focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(true);
			
			updateDrawOrder();
			moveToPage(moveToScreen);
		}
	}

	public void scrollRight() {
		if (moveToScreen < totalScreens_) {
			
			CCNode focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(false);

			moveToScreen++;
			
			
			focusedItem = getChildByTag(moveToScreen - 1);
			if(focusedItem instanceof CCFocusProtocol)
				((CCFocusProtocol)focusedItem).onFocusChanged(true);

			updateDrawOrder();
			moveToPage(moveToScreen);
		}
	}

	
	// keyboard / dpad support
	
	protected boolean swallowKeys;

	/**
	 * D-pad left/right are always consumed. Other keys go to the focused page if it is a
	 * CCKeyDelegate, and its answer is returned; otherwise they are unhandled unless the Xperia
	 * Play rule below applies.
	 */
	public boolean ccKeyDown(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			scrollLeft();
			return true;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			scrollRight();
			return true;
		}

		CCNode page = getChildByTag(moveToScreen - 1);
		if(page instanceof CCKeyDelegate)
			return ((CCKeyDelegate)page).ccKeyDown(event, keyCode);
		
		// on the Xperia Play, swallow every key except back and 101
		if(CCDeviceConfig.is_SonyEricsson_XPeriaPlay() && swallowKeys)
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case 101:
			return false;
		default:
			return true;
		}		
		
		return false;
	}

	/**
	 * D-pad key-ups are dropped, not forwarded, matching the key-downs handled here.
	 */
	public void ccKeyUp(KeyEvent event, int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return;
		}

		CCNode page = getChildByTag(moveToScreen - 1);
		if(page instanceof CCKeyDelegate)
			((CCKeyDelegate)page).ccKeyUp(event, keyCode);	
	}
	
	/**
	 * Returns the focused page (moveToScreen), which can differ from currentScreen_ during a drag
	 * or fling.
	 */
	public CCNode currentPage() {
		return getChildByTag(moveToScreen - 1);
	}
}
