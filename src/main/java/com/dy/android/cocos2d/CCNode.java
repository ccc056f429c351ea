/*
 * Base of everything drawn by the engine. A node has a position, anchor, size, scale and rotation
 * relative to its parent, a list of children kept sorted by z, a tag and user data. While it is
 * part of the running scene (isRunning_) its scheduled selectors and actions run; they are created
 * paused when the node is not running and resumed by onEnter. visit() applies the node's transform
 * to the GL matrix, draws the children with z < 0, then the node itself, then the other children.
 */
package com.dy.android.cocos2d;

import java.util.ArrayList;

import android.opengl.GLES10;

import com.dy.android.CoreGraphics.CGAffineTransform;
import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGRect;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.CoreTypes.NSObject;

public class CCNode extends NSObject implements CCProtocols.CCUpdateProtocol {

	/** Tag of a node that was never given one (0 is a valid tag). */
	public static final int kCCNodeTagInvalid = -1;

	/** Position in points; may be written directly, the transform reads it every frame. */
	public CGPoint position = new CGPoint();
	protected CGPoint positionInPixels_ = new CGPoint();
	/** Anchor in 0..1 of the content size. */
	protected CGPoint anchorPoint_ = new CGPoint();
	protected CGPoint anchorPointInPixels_ = new CGPoint();
	protected CGSize contentSize_ = new CGSize();
	protected CGSize contentSizeInPixels_ = new CGSize();
	/** Degrees, clockwise. */
	protected float rotation_;
	protected float scaleX_ = 1;
	protected float scaleY_ = 1;
	protected float vertexZ_;
	protected boolean visible_ = true;
	protected boolean isRelativeAnchorPoint_ = true;
	protected boolean isRunning_;
	protected int tag_ = kCCNodeTagInvalid;
	protected int zOrder_;
	protected Object userData_;
	protected CCNode parent_;
	/** Children sorted by z (equal z in insertion order); never null. */
	protected ArrayList<CCNode> children_ = new ArrayList<CCNode>();

	public static <T extends CCNode> T node(Class<T> type) {
		T n = NSObject.alloc(type);
		n.init();
		return n;
	}

	/** Resets the node's geometry, tag and user data; children, parent and running state stay. */
	@Override
	public void init() {
		super.init();
		position.set(0, 0);
		positionInPixels_.set(0, 0);
		anchorPoint_.set(0, 0);
		anchorPointInPixels_.set(0, 0);
		contentSize_.set(0, 0);
		contentSizeInPixels_.set(0, 0);
		rotation_ = 0;
		scaleX_ = scaleY_ = 1;
		vertexZ_ = 0;
		visible_ = true;
		isRelativeAnchorPoint_ = true;
		tag_ = kCCNodeTagInvalid;
		zOrder_ = 0;
		userData_ = null;
	}

	// ---- properties

	public int tag() {
		return tag_;
	}

	public void setTag(int tag) {
		tag_ = tag;
	}

	public Object userData() {
		return userData_;
	}

	public void setUserData(Object data) {
		userData_ = data;
	}

	public boolean visible() {
		return visible_;
	}

	public void setVisible(boolean v) {
		visible_ = v;
	}

	public int zOrder() {
		return zOrder_;
	}

	public CCNode parent() {
		return parent_;
	}

	public void setParent(CCNode parent) {
		parent_ = parent;
	}

	public ArrayList<CCNode> children() {
		return children_;
	}

	public boolean isRunning() {
		return isRunning_;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	public void setPosition(float x, float y) {
		position.set(x, y);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		positionInPixels_.set(x * f, y * f);
	}

	public CGPoint positionInPixels() {
		return positionInPixels_;
	}

	public void setPositionInPixels(CGPoint p) {
		setPositionInPixels(p.x, p.y);
	}

	public void setPositionInPixels(float x, float y) {
		positionInPixels_.set(x, y);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		position.set(x / f, y / f);
	}

	public CGPoint anchorPoint() {
		return anchorPoint_;
	}

	public void setAnchorPoint(CGPoint p) {
		setAnchorPoint(p.x, p.y);
	}

	public void setAnchorPoint(float x, float y) {
		anchorPoint_.set(x, y);
		updateAnchorPointInPixels();
	}

	public CGSize contentSize() {
		return contentSize_;
	}

	public void setContentSize(CGSize s) {
		setContentSize(s.width, s.height);
	}

	public void setContentSize(float w, float h) {
		contentSize_.set(w, h);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		contentSizeInPixels_.set(w * f, h * f);
		updateAnchorPointInPixels();
	}

	public CGSize contentSizeInPixels() {
		return contentSizeInPixels_;
	}

	public void setContentSizeInPixels(float w, float h) {
		contentSizeInPixels_.set(w, h);
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		contentSize_.set(w / f, h / f);
		updateAnchorPointInPixels();
	}

	/** anchorPoint_ may be replaced directly by subclasses, so this reads the current one. */
	private void updateAnchorPointInPixels() {
		anchorPointInPixels_.set(contentSizeInPixels_.width * anchorPoint_.x,
				contentSizeInPixels_.height * anchorPoint_.y);
	}

	/** scaleX; callers only read it on uniformly scaled nodes. */
	public float scale() {
		return scaleX_;
	}

	public void setScale(float s) {
		scaleX_ = scaleY_ = s;
	}

	public float scaleX() {
		return scaleX_;
	}

	public float scaleY() {
		return scaleY_;
	}

	public void setScaleX(float sx) {
		scaleX_ = sx;
	}

	public void setScaleY(float sy) {
		scaleY_ = sy;
	}

	public float rotation() {
		return rotation_;
	}

	public void setRotation(float r) {
		rotation_ = r;
	}

	public void setVertexZ(float z) {
		vertexZ_ = z;
	}

	public boolean isRelativeAnchorPoint() {
		return isRelativeAnchorPoint_;
	}

	public void setIsRelativeAnchorPoint(boolean b) {
		isRelativeAnchorPoint_ = b;
	}

	// ---- children

	public CCNode addChild(CCNode child) {
		return addChild(child, child.zOrder_, child.tag_);
	}

	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag_);
	}

	/** Adds the child at z; a running parent makes the child enter at once. Returns this. */
	public CCNode addChild(CCNode child, int z, int tag) {
		assert child.parent_ == null : "child already added";
		child.tag_ = tag;
		insertChild(child, z);
		child.setParent(this);
		if (isRunning_) {
			child.onEnter();
			child.onEnterTransitionDidFinish();
		}
		return this;
	}

	/** Puts the child into children_ after every child with z <= the given z. */
	protected void insertChild(CCNode child, int z) {
		int i = children_.size();
		while (i > 0 && children_.get(i - 1).zOrder_ > z)
			i--;
		children_.add(i, child);
		child.zOrder_ = z;
	}

	public void reorderChild(CCNode child, int z) {
		children_.remove(child);
		insertChild(child, z);
	}

	public CCNode getChildByTag(int tag) {
		for (int i = 0; i < children_.size(); i++) {
			CCNode c = children_.get(i);
			if (c.tag_ == tag)
				return c;
		}
		return null;
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent_ != null)
			parent_.removeChild(this, cleanup);
	}

	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || !children_.contains(child))
			return;
		detachChild(child, cleanup);
		children_.remove(child);
	}

	public void removeAllChildrenWithCleanup(boolean cleanup) {
		ArrayList<CCNode> old = new ArrayList<CCNode>(children_);
		children_.clear();
		for (CCNode c : old)
			detachChild(c, cleanup);
	}

	private void detachChild(CCNode child, boolean cleanup) {
		if (isRunning_)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.setParent(null);
	}

	// ---- lifecycle

	public void onEnter() {
		isRunning_ = true;
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnter();
		resumeSchedulerAndActions();
	}

	public void onEnterTransitionDidFinish() {
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onEnterTransitionDidFinish();
	}

	public void onExit() {
		pauseSchedulerAndActions();
		isRunning_ = false;
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.onExit();
	}

	/** Stops actions and selectors of this node and its children. */
	public void cleanup() {
		stopAllActions();
		unscheduleAllSelectors();
		for (CCNode c : new ArrayList<CCNode>(children_))
			c.cleanup();
	}

	public void reloadTextures() {
		for (int i = 0; i < children_.size(); i++)
			children_.get(i).reloadTextures();
	}

	// ---- actions

	public CCAction runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}

	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget(this);
	}

	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}

	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}

	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActionsInTarget(this);
	}

	// ---- scheduling

	/** Calls update(dt) every frame; scheduling twice keeps a single entry. */
	public void scheduleUpdate() {
		CCScheduler s = CCScheduler.sharedScheduler();
		s.unscheduleUpdateForTarget(this);
		s.scheduleUpdateForTarget(this, 0, !isRunning_);
	}

	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}

	/** Calls the public method selector(float) of this node every interval seconds (0 = every frame). */
	public void schedule(String selector, float interval) {
		CCScheduler.sharedScheduler().scheduleSelector(selector, this, interval, !isRunning_);
	}

	public void unschedule(String selector) {
		CCScheduler.sharedScheduler().unscheduleSelector(selector, this);
	}

	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
	}

	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}

	public void pauseSchedulerAndActions() {
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}

	public void update(float dt) {
	}

	// ---- drawing

	/** Draws this node's own content in its local space; children are drawn by visit. */
	public void draw() {
	}

	public void visit() {
		if (!visible_)
			return;
		GLES10.glPushMatrix();
		transform();
		int n = children_.size();
		int i = 0;
		for (; i < n && children_.get(i).zOrder_ < 0; i++)
			children_.get(i).visit();
		draw();
		for (; i < n; i++)
			children_.get(i).visit();
		GLES10.glPopMatrix();
	}

	/** Applies the node-to-parent transform (in pixels) to the current GL matrix. */
	public void transform() {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float ax = anchorPointInPixels_.x, ay = anchorPointInPixels_.y;
		float tx = position.x * f, ty = position.y * f;
		if (!isRelativeAnchorPoint_) {
			tx += ax;
			ty += ay;
		}
		GLES10.glTranslatef(tx, ty, vertexZ_);
		if (rotation_ != 0)
			GLES10.glRotatef(-rotation_, 0, 0, 1);
		if (scaleX_ != 1 || scaleY_ != 1)
			GLES10.glScalef(scaleX_, scaleY_, 1);
		if (ax != 0 || ay != 0)
			GLES10.glTranslatef(-ax, -ay, 0);
	}

	// ---- geometry conversions (pixels inside, points outside)

	/** The same matrix as transform(), in pixels. */
	public CGAffineTransform nodeToParentTransform() {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		CGAffineTransform t = CGAffineTransform.CGAffineTransformMake(1, 0, 0, 1, position.x * f, position.y * f);
		if (!isRelativeAnchorPoint_)
			t.translate(anchorPointInPixels_.x, anchorPointInPixels_.y);
		if (rotation_ != 0)
			t.rotate(-(float) Math.toRadians(rotation_));
		t.scale(scaleX_, scaleY_);
		t.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
		return t;
	}

	public CGAffineTransform nodeToWorldTransform() {
		CGAffineTransform t = nodeToParentTransform();
		for (CCNode p = parent_; p != null; p = p.parent_)
			t.concat(p.nodeToParentTransform());
		return t;
	}

	/** The content rect mapped into the parent, as an axis-aligned rect in points. */
	public CGRect boundingBox() {
		CGAffineTransform t = nodeToParentTransform();
		float w = contentSizeInPixels_.width, h = contentSizeInPixels_.height;
		float[] xs = { 0, w, 0, w };
		float[] ys = { 0, 0, h, h };
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (int i = 0; i < 4; i++) {
			float x = t.a() * xs[i] + t.c() * ys[i] + t.tx();
			float y = t.b() * xs[i] + t.d() * ys[i] + t.ty();
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			minY = Math.min(minY, y);
			maxY = Math.max(maxY, y);
		}
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		return CGGeometry.CGRectMake(minX / f, minY / f, (maxX - minX) / f, (maxY - minY) / f);
	}

	/** World (GL) point to this node's local space; returns a new point. */
	public CGPoint convertToNodeSpace(CGPoint world) {
		CGAffineTransform t = nodeToWorldTransform();
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float x = world.x * f - t.tx(), y = world.y * f - t.ty();
		float det = t.a() * t.d() - t.b() * t.c();
		return CGGeometry.CGPointMake((t.d() * x - t.c() * y) / det / f, (t.a() * y - t.b() * x) / det / f);
	}

	/** Local point to world (GL) space; returns a new point. */
	public CGPoint convertToWorldSpace(CGPoint local) {
		CGAffineTransform t = nodeToWorldTransform();
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		float x = local.x * f, y = local.y * f;
		return CGGeometry.CGPointMake((t.a() * x + t.c() * y + t.tx()) / f, (t.b() * x + t.d() * y + t.ty()) / f);
	}

	/** Like convertToWorldSpace, with the point given relative to the anchor. */
	public CGPoint convertToWorldSpaceAR(CGPoint local) {
		float f = CCMacros.CC_CONTENT_SCALE_FACTOR();
		return convertToWorldSpace(CGGeometry.CGPointMake(local.x + anchorPointInPixels_.x / f,
				local.y + anchorPointInPixels_.y / f));
	}

	/** Local point to window (UI, top-left origin) coordinates; returns a new point. */
	public CGPoint convertToWindowSpace(CGPoint local) {
		return CCDirector.sharedDirector().convertToUI(convertToWorldSpace(local));
	}

	/** As convertToWindowSpace, written into out (out may be the input point). */
	public void convertToWindowSpace(CGPoint local, CGPoint out) {
		CCDirector.sharedDirector().convertToUI(convertToWorldSpace(local), out);
	}
}
