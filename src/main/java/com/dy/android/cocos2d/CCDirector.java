/*
 * Drives a game engine's per-frame loop on top of OpenGL ES 1.x. A single, lazily created director
 * owns a stack of scenes. Each drawScene call drains queued key and touch events, computes a
 * smoothed delta time and ticks the shared scheduler. It then swaps in any pending scene and draws
 * the running scene and an optional frame-rate readout under the current projection and device
 * orientation. pushScene, replaceScene and popScene only record the next scene, and the actual
 * switch happens inside the next drawScene, between the tick and the draw; setOpenGLView must run
 * before runWithScene, because it supplies the window sizes, GL defaults and event wiring, and the
 * timer subclass needs the view to start animating.
 */
package com.dy.android.cocos2d;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.util.Log;

import com.dy.android.CoreGraphics.CGGeometry;
import com.dy.android.CoreGraphics.CGGeometry.CGPoint;
import com.dy.android.CoreGraphics.CGGeometry.CGSize;
import com.dy.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.dy.android.cocos2d.support.CGPointExtension;
import com.dy.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;

/**
 * CCDirector is responsible for running the scenes. A director always has an GLRenderer view attached. It
 * also manages input events dispatched to Cocos2D.
 */
public class CCDirector extends com.hg.android.cocos2d.CCDirector {
    /**
     * Length in seconds of the window over which showFPS counts frames; a new rate is published
     * only once the accumulated delta exceeds it.
     */
    public static final float CC_DIRECTOR_FPS_INTERVAL = 0.1f;

    /**
     * Read only by init, which sets the animation interval to its reciprocal (60 gives about
     * 0.0167 s per frame); changing it afterwards has no effect until another director is
     * initialized.
     */
    public static float kDefaultFPS = 60.0f;

    /**
     * The instance returned by sharedDirector; dealloc sets it back to null so that a later
     * sharedDirector call builds a fresh director.
     */
    private static CCDirector _sharedDirector = null;

    /**
     * Class instantiated by sharedDirector; setDirectorType may change it only before the first
     * director exists, and sharedDirector falls back to CCTimerDirector while it is still null.
     */
    protected static Class<? extends CCDirector> directorClass = null;

    static {
        // Loads the native library when this class is first initialized, so it is present before
        // any director method runs.
        System.loadLibrary("cocos2d");
    }

    /**
     * The orientation returned here is the one consulted by convertToGL, convertToUI, winSize and
     * applyOrientation; init starts it at portrait.
     */
    public ccDeviceOrientation deviceOrientation() {
        return deviceOrientation_;
    }

    public enum ccDirectorProjection {
        kCCDirectorProjection2D, // sets a 2D projection (orthogonal projection)
        kCCDirectorProjection3D,// sets a 3D projection with a fovy=60, znear=0.5f and zfar=1500.
        kCCDirectorProjectionCustom, // it calls "updateProjection" on the projection delegate.
    }

    ;

    /**
     * Read once by init to choose projection_, so it must be changed before init to take effect;
     * setGLDefaultValues then applies it to GL.
     */
    public ccDirectorProjection kCCDirectorProjectionDefault = ccDirectorProjection.kCCDirectorProjection3D;

    public static enum ccDeviceOrientation {
        kCCDeviceOrientationPortrait, // UIDeviceOrientationPortrait,
        kCCDeviceOrientationPortraitUpsideDown, // UIDeviceOrientationPortraitUpsideDown,
        kCCDeviceOrientationLandscapeLeft, // UIDeviceOrientationLandscapeLeft,
        kCCDeviceOrientationLandscapeRight, // UIDeviceOrientationLandscapeRight,
    }

    ;

    /**
     * Only CCDirectorTypeNSTimer maps to a working subclass in setDirectorType; the other values
     * are rejected there.
     */
    public static enum ccDirectorType {
        CCDirectorTypeNSTimer,
        CCDirectorTypeMainLoop,
        CCDirectorTypeThreadMainLoop,
        CCDirectorTypeDisplayLink,
    };

    public ccDirectorType kCCDirectorTypeDefault = ccDirectorType.CCDirectorTypeNSTimer;

    /**
     * boolean whether or not the next delta time will be zero
     */
    protected boolean nextDeltaTimeZero_;

    /**
     * Seconds of smoothed frame time summed by showFPS since the rate was last recomputed; reset
     * to zero together with frames_.
     */
    protected float accumDt_;
    /**
     * Frames drawn since the rate was last recomputed; frameRate_ is frames_ divided by accumDt_.
     */
    protected int frames_;

    /**
     * frames per second
     */
    protected float frameRate_;

    /**
     * Created once by setGLDefaultValues when CC_DIRECTOR_FAST_FPS is on, drawn by showFPS, and
     * released by end and dealloc.
     */
    CCLabelAtlas FPSLabel_;

    /**
     * delta time since last tick to main loop
     */
    protected float dt;
    /**
     * delta time since last to draw
     */
    protected float frameDT;

    /**
     * whether or not the Director is paused
     */
    protected boolean isPaused_;
    /**
     * last time the main loop was updated
     */
    protected long lastUpdate_;
    /**
     * The running thread
     */
    protected Thread runningThread_;

    /**
     * ths notification node
     */
    protected CCNode notificationNode_;

    /**
     * The size in pixels of the surface. It could be different than the screen size !
     */
    protected CGSize winSizeInPixels_;
    /**
     * The size in points of the surface. It could be different than the screen size !
     */
    protected CGSize winSizeInPoints_;
    /**
     * diaply statictis flag
     */
    protected boolean displayFPS_;

    /**
     * seconds per frame
     */
    protected float animationInterval;

    /**
     * Interval saved by pause and restored by resume, so the slowed paused rate is not kept after
     * resuming.
     */
    protected float oldAnimationInterval;

    /**
     * The running scene. It is a sub class of CCScene
     */
    protected CCScene runningScene_;

    /**
     * will be the next 'runningScene' in the next frame nextScene is a weak reference.
     */
    protected CCScene nextScene_;

    /**
     * 当通过pudhScene，replaceScene和popScene方法切换场景时，场景显示时的状态，在各个场景中独立管理，缺省状态为false，如果该值为true时，需要在下一帧将调用场景的cleanup方法将场景从runningScene所对应的容器类中删除。
     */
    protected boolean sendCleanupToScene_;

    /**
     * scheduled scenes
     */
    protected ArrayList<CCScene> scenesStack_ = new ArrayList<CCScene>();

    /**
     * 投影方式: 3D/2D
     */
    protected ccDirectorProjection projection_;

    /**
     * projection delegate if "Custom" projection is used
     */
    protected CCProtocols.CCProjectionProtocol projectionDelegate_;

    /**
     * 设备当前的朝向，初始值为Portrait
     */
    protected ccDeviceOrientation deviceOrientation_;

    /**
     * Ring buffer of the last 32 per-frame deltas in seconds; it starts filled with zeros, so
     * averages run low until 32 frames have been recorded.
     */
    private float[] dtTable = new float[32];

    /**
     * Next slot of dtTable to overwrite; wraps from 32 back to 0.
     */
    private int dtTableIndex = 0;

    /**
     * Running sum of all dtTable entries, kept in step with the table so each new average costs
     * one subtraction and one addition.
     */
    private float totalDT = 0;

    /**
     * CCDirector may not be creatred from the "new" operator.
     */
    public CCDirector() {
        // Guards the singleton: constructing a second director while one is registered fails only
        // when Java assertions are enabled; otherwise construction proceeds.
        assert _sharedDirector == null : "Attempted to allocate a second instance of a singleton.";
    }

    /**
     * CCDirector.
     * 
     * @return Returns the running thread
     */
    public Thread runningThread() {
        return runningThread_;
    }

    /**
     * CCDirector.
     * 
     * @return Returns the top CCScene
     */
    public CCScene runningScene() {
        return runningScene_;
    }

    /**
     * CCDirector.
     * 
     * @return Returns the animation interval
     */
    public float animationInterval() {
        return animationInterval;
    }

    /**
     * CCDirector.
     * 
     * @return Whether or not to display the FPS on the bottom-left corner
     */
    public boolean displayFPS() {
        return displayFPS_;
    }

    /**
     * CCDirector.
     * 
     * @param displayFPS
     */
    public void setDisplayFPS(boolean displayFPS) {
        this.displayFPS_ = displayFPS;
    }

    /**
     * CCDirector.
     * 
     * @return Whether or not the next delta time will be zero
     */
    public boolean nextDeltaTimeZero() {
        return nextDeltaTimeZero_;
    }

    /**
     * CCDirector.
     * 
     * @param nextDeltaTimeZero
     */
    public void setNextDeltaTimeZero(boolean nextDeltaTimeZero) {
        this.nextDeltaTimeZero_ = nextDeltaTimeZero;
    }

    /**
     * @return whether or not the Director is paused
     */
    public boolean isPaused() {
        return isPaused_;
    }

    /**
     * 切换场景时是否对当前场景调用cleanup方法。
     * 
     * @return
     */
    public boolean sendCleanupToScene() {
        return sendCleanupToScene_;
    }

    /**
     * @return node
     */
    public CCNode notificationNode() {
        return notificationNode_;
    }

    public void setNotificatonNode(CCNode n) {
        this.notificationNode_ = n;
    }

    /**
     * projection delegate if "Custom" projection is used
     * 
     * @return
     */
    public CCProtocols.CCProjectionProtocol projectionDelegate() {
        return projectionDelegate_;
    }

    /**
     * projection delegate if "Custom" projection is used
     * 
     * @param delegate
     */
    public void setProjectionDelegate(CCProtocols.CCProjectionProtocol delegate) {
        projectionDelegate_ = delegate;
    }

    public static float ccContentScaleFactor() {
        return __ccContentScaleFactor;
    }

    // _________________________________________________/***************************************/CCDirector
    // _______________________________________________________________

    public static synchronized CCDirector sharedDirector() {
        // Builds the director on first call; the method is synchronized so concurrent first calls
        // create only one instance.
        if (_sharedDirector == null) {
            if (directorClass == null) {
                // Default Director is TimerDirector
                directorClass = CCTimerDirector.class;
            }
            // The class is created reflectively through its no-argument constructor and then
            // initialized. If newInstance throws, the field stays null and null is returned; if
            // init throws, the already assigned instance is kept and returned.
            try {
                _sharedDirector = directorClass.newInstance();
                _sharedDirector.init();
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Cannot create shared director", e);
            }
        }
        return _sharedDirector;
    }

    /** sets the director type */
    public static boolean setDirectorType(com.dy.android.cocos2d.CCDirector.ccDirectorType directorType) {
        // Must run before sharedDirector. Any unsupported type logs an error, returns false and
        // leaves directorClass as it was, so the default timer director is still used.
        assert _sharedDirector == null : "A Director was alloced. setDirectorType must be the first call to Director";
        boolean ok;
        switch (directorType) {
            case CCDirectorTypeNSTimer:
                directorClass = CCTimerDirector.class;
                ok = true;
                break;
            case CCDirectorTypeDisplayLink:
                CCMacros.CCLOGERROR("CCDirectorTypeDisplayLink not implemented");
                ok = false;
                break;
            case CCDirectorTypeMainLoop:
                CCMacros.CCLOGERROR("CCDirectorTypeMainLoop not implemented");
                ok = false;
                break;
            case CCDirectorTypeThreadMainLoop:
                CCMacros.CCLOGERROR("CCDirectorTypeThreadMainLoop not implemented");
                ok = false;
                break;
            default:
                ok = false;
                assert false : "Unknown director type";
                break;
        }
        return ok;
    }

    // _________________________________________________/***************************************/*_
    // _______________________________________________________________

    // _________________________________________________/***************************************/CCDirector
    // (Init)_______________________________________________________________

    /**
     * Initializes the scenes, animation interval, projection, FPS counters, window sizes and device orientation.
     */
    @Override
    public void init() {
        // Logs the engine version and the concrete director class around the superclass init, then
        // resets every piece of director state.
        CCMacros.CCLOG("cocos2d: " + Cocos2D.cocos2dVersion());
        super.init();
        CCMacros.CCLOG("Using Director Type: " + getClass());

        // scenes
        runningScene_ = null;
        nextScene_ = null;
        notificationNode_ = null;

        // Both the current and the saved interval start at one frame of kDefaultFPS, for example
        // 1/60 s.
        oldAnimationInterval = animationInterval = 1.0f / kDefaultFPS;
        // A fresh list replaces any earlier stack, so scenes pushed before init are dropped.
        scenesStack_ = new ArrayList<CCScene>(10);

        // projection used
        projection_ = (ccDirectorProjection) kCCDirectorProjectionDefault;

        // projection delegate if "Custom Projection" is used
        projectionDelegate_ = null;

        // FPS
        displayFPS_ = false;
        // Resets frame counting so the first rate reading covers only frames drawn after init.
        frames_ = 0;

        // paused?
        isPaused_ = false;

        // Sizes stay 0 by 0 until setOpenGLView or reshapeProjection fills them in; both write
        // into these same objects.
        winSizeInPixels_ = CGGeometry.CGSizeMake(0, 0);
        winSizeInPoints_ = CGGeometry.CGSizeMake(0, 0);

        // Mac: running thread
        runningThread_ = null;

        // Retina Display. Disabled by default. Enable it via "enableRetinaDisplay"
        deviceOrientation_ = ccDeviceOrientation.kCCDeviceOrientationPortrait;
        // The content scale is static and shared by all instances; 1 means no retina scaling.
        __ccContentScaleFactor = 1;
        isContentScaleSupported_ = false;

        // Mac: singleton holds the 1st thread. This thread will executes the "drawScene" method
        runningThread_ = Thread.currentThread();
    }

    /**
     * 释放掉所有的资源
     */
    @Override
    public void dealloc() {
        // Releases the FPS label and the running scene, destroys the shared touch dispatcher and
        // clears the singleton before the superclass teardown.
        CCMacros.CCLOGINFO("deallocing " + this);

        if (FPSLabel_ != null) {
            FPSLabel_.release();
        }
        if (runningScene_ != null) {
            runningScene_.release();
        }

        CCTouchDispatcher.destroy();

        // Clearing the singleton lets sharedDirector create a new director later and lets the
        // constructor's assertion pass again.
        _sharedDirector = null;
        super.dealloc();
    }

    /**
     * 设置OpenGL的混合、深度测试和投影模式，并将背景色设定为纯黑色，不透明度设定为0。
     * 如果(CC_DIRECTOR_FAST_FPS)开关打开，则初始化CCLabelAtlas类的FPSLabel_属性
     */
    public void setGLDefaultValues() {
        // Requires openGLView_ to be set; setOpenGLView assigns it and the pixel size before
        // calling here, and setProjection reads that size.
        assert openGLView_ != null : "openGLView_ must be initialized";
        setAlphaBlending(true);
        setDepthTest(false);
        setProjection(projection_);

        // set other opengl default values
        GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        // The label is built only once; later calls, such as attaching another view, keep the
        // existing label.
        if (ccConfig.CC_DIRECTOR_FAST_FPS && FPSLabel_ == null) {
            // get saved format for alpha textures
            CCTexture2D.Texture2DPixelFormat currentFormat = CCTexture2D.defaultAlphaPixelFormat();

            // change format for FPS Label texture, since it has alpha
            CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);

            // The default alpha format was switched to RGBA4444 just above only for this texture
            // and is restored just below, so other textures keep the caller's format. The label
            // starts as "00.0" with glyphs 16 by 24 pixels and '.' as the first atlas character.
            FPSLabel_ = (CCLabelAtlas) CCLabelAtlas.labelWithString(CCLabelAtlas.class, "00.0", "fps_images.png",
                    16, 24, '.').retain();

            // restore alpha format
            CCTexture2D.setDefaultAlphaPixelFormat(currentFormat);
        }
    }

    /**
     * One frame: drains queued key then touch events, computes dt, ticks the scheduler unless
     * paused, clears the buffers, switches to any pending scene, then draws the running scene, the
     * notification node and optionally the FPS readout under a pushed matrix.
     */
    public void drawScene() {
        // 检查是否为图片加载线程设置过超时
        if (Cocos2D.waitForLoaderTimeout()) {
            // When the loader timeout check reports true, the whole frame is skipped, including
            // event processing, the scheduler tick and the draw, and lastUpdate_ is not advanced.
            return;
        }

        CCKeyDispatcher.sharedDispatcher().processEvents();
        CCTouchDispatcher.sharedDispatcher().processEvents();

        // 检查是否为图片加载线程设置过超时
        if (Cocos2D.waitForLoaderTimeout()) {
            // Checked a second time after the event handlers have run; a true result here skips
            // everything from the delta-time update onward.
            return;
        }

        // Delta
        calculateDeltaTime();

        // While paused the delta time is still computed, so the average stays current, but the
        // scheduler is not ticked.
        if (!isPaused_) {
            CCScheduler.sharedScheduler().tick(dt);
        }

        GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

        /* to avoid flickr, nextScene MUST be here: after tick and before draw. */
        if (nextScene_ != null) {
            // The pending scene becomes the running scene here, after the tick and before drawing,
            // so a newly switched-in scene is drawn in the same frame it is switched in.
            setNextScene();
        }

        // The canvas scale and orientation transforms applied below are undone by the matching
        // glPopMatrix at the end of the frame, so they never accumulate across frames.
        GLES10.glPushMatrix();

        // The view's canvas scale is applied only when it differs from 1, scaling x and y and
        // leaving z unchanged.
        if (openGLView_ != null) {
            float cs = openGLView_.canvasScale();
            if (cs != 1.0f) {
                GLES10.glScalef(cs, cs, 1.0f);
            }
        }

        // draw the scene
        applyOrientation();

        // enable the default GL states
        CCMacros.CC_ENABLE_DEFAULT_GL_STATES();

        // With no running scene only the cleared background, the notification node and the FPS
        // readout are drawn.
        if (runningScene_ != null) {
            runningScene_.visit();
        }

        // draw the notifications node
        if (notificationNode_ != null) {
            notificationNode_.visit();
        }

        // showFPS runs after both scene visits so the readout is drawn over them.
        if (displayFPS_) {
            showFPS();
        }

        // disable the default GL states
        CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

        GLES10.glPopMatrix();

        // 设置图片加载线程完成事件处理
        Cocos2D.onHideLoader();
    }

    /**
     * 实时更新帧之间的间隔时间dt，dt以秒为单位，取最近32帧的平均值
     */
    public void calculateDeltaTime() {
        // Wall-clock milliseconds are measured; dt is reported in seconds.
        long now = System.currentTimeMillis();

        // A requested zero frame gives dt = 0 without touching the table or frameDT, and the flag
        // is consumed so only one frame is affected.
        if (nextDeltaTimeZero_) {
            dt = 0;
            nextDeltaTimeZero_ = false;
        } else {
            // Clamp each frame to 100ms and average over the table to smooth dt spikes
            dt = Math.min(100, now - lastUpdate_) / 1000f;
            // dt now holds the clamped gap: a 250 ms stall counts as 0.1 s, and the very first
            // call, measured from lastUpdate_ = 0, is clamped to 0.1 s too. The entry about to be
            // overwritten is removed from the sum first.
            totalDT -= dtTable[dtTableIndex];
            // Reusing the old entry to prevent gc.
            dtTable[dtTableIndex] = dt;
            dtTableIndex++;
            if (dtTableIndex == dtTable.length) {
                dtTableIndex = 0;
            }
            totalDT += dt;
            // Worked example: after 32 frames of 16 ms the sum is 0.512 and dt is 0.016 s; with
            // only a single 16 ms entry in an otherwise zero table, dt is 0.016 / 32 = 0.0005 s.
            dt = totalDT / dtTable.length;

            // frameDT feeds showFPS; it keeps its previous value on frames forced to zero.
            frameDT = dt;
        }
        // Updated on every call, including zero frames, so the next gap is measured from now.
        lastUpdate_ = now;
    }

    /** purges the cached data: removes the shared texture cache from memory. */
    public void purgeCachedData() {
        CCTextureCache.purgeSharedTextureCache();
    }

    // _________________________________________________/***************************************/CCDirector
    // (Projection)_______________________________________________________________

    public ccDirectorProjection projection() {
        return projection_;
    }

    /**
     * Camera distance for the 3D projection, proportional to the pixel height; a 480-pixel-high
     * surface gives about 415.
     */
    public float getZEye() {
        return winSizeInPixels_.height / 1.1566f;
    }

    /**
     * sets the projection
     */
    public void setProjection(ccDirectorProjection projection) {
        // Reads the pixel size, so it must run after the size is known. projection_ is stored at
        // the end in every case, including the custom case with no delegate, where no GL state
        // changes.
        CGSize size = winSizeInPixels_;

        switch (projection) {
            // 2D: viewport and orthographic volume match the pixel size with the origin at
            // bottom-left, and the depth range is plus or minus 1024 times the content scale
            // factor, e.g. 2048 at a factor of 2.
            case kCCDirectorProjection2D:
                GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
                GLES10.glMatrixMode(GLES10.GL_PROJECTION);
                GLES10.glLoadIdentity();
                GLES10
                        .glOrthof(
                                0,
                                size.width,
                                0,
                                size.height,
                                CCMacros.CC_CONTENT_SCALE_FACTOR() * -1024,
                                CCMacros.CC_CONTENT_SCALE_FACTOR() * 1024);
                GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
                GLES10.glLoadIdentity();
                break;

            // 3D: 60-degree vertical field of view, aspect width over height, near plane 0.5 and
            // far plane 1500, with the camera over the centre of the surface at getZEye, looking
            // straight down the z axis with y up.
            case kCCDirectorProjection3D:
                GLES10.glViewport(0, 0, (int) size.width, (int) size.height);
                GLES10.glMatrixMode(GLES10.GL_PROJECTION);
                GLES10.glLoadIdentity();
                GLU.gluPerspective(this.openGLView().gl(), 60f, size.width / size.height, 0.5f, 1500f);
                GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
                GLES10.glLoadIdentity();
                GLU.gluLookAt(this.openGLView().gl(), size.width / 2f, size.height / 2f, getZEye(), size.width / 2f,
                        size.height / 2f, 0f, 0f, 1f, 0f);
                break;

            // Custom: the delegate sets up the matrices itself; with no delegate the current GL
            // matrices are left as they are.
            case kCCDirectorProjectionCustom:
                if (projectionDelegate_ != null) {
                    projectionDelegate_.updateProjection();
                }
                break;

            default:
                CCMacros.CCLOG("Director: unrecognized projecgtion");
                break;
        }

        projection_ = projection;
    }

    /**
     * Blending uses GL_ONE for the source, the usual pair for colors already multiplied by alpha;
     * showFPS temporarily switches to GL_SRC_ALPHA and back to this pair.
     */
    public void setAlphaBlending(boolean on) {
        if (on) {
            GLES10.glEnable(GLES10.GL_BLEND);
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES10.glDisable(GLES10.GL_BLEND);
        }
    }

    /**
     * With depth testing on, fragments at equal depth pass through GL_LEQUAL and the depth buffer
     * clears to the far value 1.
     */
    public void setDepthTest(boolean on) {
        if (on) {
            GLES10.glClearDepthf(1.0f);
            GLES10.glEnable(GLES10.GL_DEPTH_TEST);
            GLES10.glDepthFunc(GLES10.GL_LEQUAL);
            GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
        } else {
            GLES10.glDisable(GLES10.GL_DEPTH_TEST);
        }
    }

    /**
     * Set by setOpenGLView and cleared by end; CCTimerDirector's timer calls and
     * setGLDefaultValues need it non-null.
     */
    protected GLRenderer openGLView_;

    // _________________________________________________/***************************************/CCDirector
    // (Getter/Setter)_______________________________________________________________

    /**
     * openGLView
     * 
     * @return
     */
    public GLRenderer openGLView() {
        return openGLView_;
    }

    /**
     * Sets the CCGLView where everything is rendered
     */
    public void setOpenGLView(GLRenderer openGLView) {
        assert openGLView != null : "OpenGLView must be non-nil";

        // Passing the view that is already attached does nothing, so sizes, GL defaults and
        // dispatcher wiring are set up once per view.
        if (openGLView != openGLView_) {

            openGLView_ = (GLRenderer) openGLView;

            // Sizes are written into the existing size objects, and setGLDefaultValues then uses
            // the pixel size for the projection.
            winSizeInPixels_.width = (float) openGLView_.sizeInPixels().width;
            winSizeInPixels_.height = (float) openGLView_.sizeInPixels().height;

            winSizeInPoints_.width = (float) openGLView_.size().width;
            winSizeInPoints_.height = (float) openGLView_.size().height;

            setGLDefaultValues();

            // A content scale other than 1 set before this view was attached is pushed to the new
            // view here.
            if (__ccContentScaleFactor != 1) {
                updateContentScaleFactor();
            }

            // Dispatch events
            CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();
            // Both the touch and key dispatchers receive events from the view and are switched on;
            // drawScene later drains their queues through processEvents.
            openGLView_.setTouchDelegate(touchDispatcher);
            touchDispatcher.setDispatchEvents(true);

            CCKeyDispatcher keyDispatcher = CCKeyDispatcher.sharedDispatcher();
            openGLView_.setKeyDelegate(keyDispatcher);
            keyDispatcher.setDispatchEvents(true);

            // Apply interval
            openGLView.setAnimationInterval(animationInterval);
        }
    }

    // _________________________________________________/***************************************/CCDirector
    // (CCPoint Functions)_______________________________________________________________

    /**
     * Converts a screen/surface coordinate (Touch) to a GL coordinate. Useful to convert (multi) touch coordinates to the
     * current layout (portrait or landscape) <br>
     * ATTENTION: Override this method carefully. It is heavily used throughout the engine. If you override it in an non
     * optimum way your program will slow down drastically.
     */
    public CGPoint convertToGL(CGPoint uiPoint) {
        // In portrait only y is flipped against the point height: with a 480-point height a touch
        // at (100, 50) becomes (100, 430). Upside-down flips only x, and the landscape cases swap
        // the axes, LandscapeRight also flipping both. Unlike convertToUI, no content-scale
        // division is applied.
        CGSize s = winSizeInPoints_;
        float newY = s.height - uiPoint.y;
        float newX = s.width - uiPoint.x;

        // A new point is returned on each call and the input point is left unmodified.
        CGPoint ret = new CGPoint(CGGeometry.CGPointZero);
        switch (deviceOrientation_) {
            case kCCDeviceOrientationPortrait:
                ret.x = uiPoint.x;
                ret.y = newY;
                break;
            case kCCDeviceOrientationPortraitUpsideDown:
                ret.x = newX;
                ret.y = uiPoint.y;
                break;
            case kCCDeviceOrientationLandscapeLeft:
                ret.x = uiPoint.y;
                ret.y = uiPoint.x;
                break;
            case kCCDeviceOrientationLandscapeRight:
                ret.x = newY;
                ret.y = newX;
                break;
        }
        return ret;
    }

    /**
     * Converts a GL coordinate to a screen coordinate (Touch) to a GL coordinate.<br>
     * ATTENTION: Override this method carefully. It is heavily used throughout the engine. If you override it in an non
     * optimum way your program will slow down drastically.
     */
    public CGPoint convertToUI(CGPoint glPoint) {
        // Reverses the orientation mapping and then divides by the content scale. The flipped
        // values are truncated to int: in portrait with height 480, a GL y of 430.7 gives 49
        // rather than 49.3, and at a scale factor of 2 that becomes 24.5.
        CGSize winSize = winSizeInPoints_;
        int oppositeX = (int) (winSize.width - glPoint.x);
        int oppositeY = (int) (winSize.height - glPoint.y);

        CGPoint uiPoint = new CGPoint(CGGeometry.CGPointZero);
        switch (deviceOrientation_) {
            case kCCDeviceOrientationPortrait:
                uiPoint.x = glPoint.x;
                uiPoint.y = oppositeY;
                break;
            case kCCDeviceOrientationPortraitUpsideDown:
                uiPoint.x = oppositeX;
                uiPoint.y = glPoint.y;
                break;
            case kCCDeviceOrientationLandscapeLeft:
                uiPoint.x = glPoint.y;
                uiPoint.y = glPoint.x;
                break;
            case kCCDeviceOrientationLandscapeRight:
                uiPoint.x = winSize.width - glPoint.y;
                uiPoint.y = winSize.height - glPoint.x;
                break;
        }
        return CGPointExtension.ccpMult(uiPoint, 1.0f / __ccContentScaleFactor);
    }

    /**
     * Converts a GL coordinate to a screen coordinate (Touch) to a GL coordinate.<br>
     * ATTENTION: Override this method carefully. It is heavily used throughout the engine. If you override it in an non
     * optimum way your program will slow down drastically.
     */
    public void convertToUI(CGPoint glPoint, CGPoint out) {
        // Same mapping as the returning overload, but the result is written into the caller's out
        // point, avoiding an allocation per call.
        CGSize winSize = winSizeInPoints_;
        int oppositeX = (int) (winSize.width - glPoint.x);
        int oppositeY = (int) (winSize.height - glPoint.y);

        CGPoint uiPoint = out;
        switch (deviceOrientation_) {
            case kCCDeviceOrientationPortrait:
                uiPoint.x = glPoint.x;
                uiPoint.y = oppositeY;
                break;
            case kCCDeviceOrientationPortraitUpsideDown:
                uiPoint.x = oppositeX;
                uiPoint.y = glPoint.y;
                break;
            case kCCDeviceOrientationLandscapeLeft:
                uiPoint.x = glPoint.y;
                uiPoint.y = glPoint.x;
                break;
            case kCCDeviceOrientationLandscapeRight:
                uiPoint.x = winSize.width - glPoint.y;
                uiPoint.y = winSize.height - glPoint.x;
                break;
        }
        // Scales out in place by one over the content scale factor.
        uiPoint.mult(1.0f / __ccContentScaleFactor);
    }

    // _________________________________________________/***************************************/CCDirector
    // (Sizes)_______________________________________________________________

    /**
     * Returns the window size in points, with width and height swapped when in landscape orientation.
     */
    public CGSize winSize() {
        // In the portrait orientations the stored point size is returned unchanged.
        CGSize s = winSizeInPoints_;

        if (deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeLeft
                || deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeRight) {
            // swap x,y in landcape mode
            return CGGeometry.CGSizeMake(s.height, s.width);
        }

        return winSizeInPoints_;
    }

    /**
     * CCDirector.
     * 
     * @return Returns the size of the OpenGL view in pixels.
     */
    public CGSize winSizeInPixels() {
        // Returns the stored object itself, which reshapeProjection later updates in place.
        return winSizeInPixels_;
    }

    /**
     * Returns the same object as winSizeInPixels.
     */
    public CGSize displaySizeInPixels() {
        return winSizeInPixels();
    }

    /**
     * CCDirector.
     * 
     * @param newWindowSizeInPixels
     * @param newWindowSizeInPoints
     */
    public void reshapeProjection(CGSize newWindowSizeInPixels, CGSize newWindowSizeInPoints) {
        // Called when the surface size changes: values are copied into the existing size objects,
        // the current projection is rebuilt at the new size, and the running scene, or if there is
        // none the pending one, is told about the change.
        winSizeInPixels_.width = newWindowSizeInPixels.width;
        winSizeInPixels_.height = newWindowSizeInPixels.height;

        winSizeInPoints_.width = newWindowSizeInPoints.width;
        winSizeInPoints_.height = newWindowSizeInPoints.height;

        setProjection(projection_);

        if (runningScene_ != null) {
            runningScene_.onViewChanged();
        } else if (nextScene_ != null) {
            nextScene_.onViewChanged();
        }
    }

    // _________________________________________________/***************************************/CCDirector
    // (Scene Management)_______________________________________________________________

    public void runWithScene(CCScene scene) {
        // Only for the first scene: it pushes the scene, which becomes running on the next
        // drawScene, and starts animation, which for CCTimerDirector needs the GL view already
        // attached.
        assert scene != null : "Argument must be non-nil";
        assert runningScene_ == null : "You can't run an scene if another Scene is running. Use replaceScene or pushScene instead";

        pushScene(scene);
        startAnimation();
    }

    /**
     * Swaps the top of the stack without growing it, so the stack must already hold a scene; with
     * an empty stack set(-1, ...) throws IndexOutOfBoundsException. The outgoing scene is cleaned
     * up when setNextScene runs.
     */
    public void replaceScene(CCScene scene) {
        assert scene != null : "Argument must be non-nil";

        int index = scenesStack_.size();
        sendCleanupToScene_ = true;
        scenesStack_.set(index - 1, scene);
        nextScene_ = scene; // nextScene_ is a weak ref
    }

    /**
     * The covered scene stays on the stack, and cleanup is turned off so it keeps its state for a
     * later popScene; if several pushes happen before a frame, only the last one becomes running.
     */
    public void pushScene(CCScene scene) {
        assert scene != null : "Argument must be non-nil";

        sendCleanupToScene_ = false;

        scenesStack_.add(scene);
        nextScene_ = scene; // nextScene_ is a weak ref
    }

    /**
     * Removes the top scene, then either ends the director when the stack is empty or schedules
     * the new top with cleanup of the popped scene. Example: with [A, B] running B, popping leaves
     * [A] and A runs from the next frame.
     */
    public void popScene() {
        assert runningScene_ != null : "A running Scene is needed";

        scenesStack_.remove(scenesStack_.size() - 1);
        int c = scenesStack_.size();

        if (c == 0) {
            end();
        } else {
            sendCleanupToScene_ = true;
            nextScene_ = scenesStack_.get(c - 1);
        }
    }

    /** Ends the execution, releases the running scene.
     It doesn't remove the OpenGL view from its parent. You have to do it manually.
     */
    public void end() {

        // Order matters: the running scene exits and is released before the stack is cleared, and
        // stopAnimation runs while openGLView_ is still set because CCTimerDirector's version
        // calls into the view; the view reference is cleared last.
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();

        // Requires runningScene_ to be non-null at this point.
        runningScene_.onExit();
        runningScene_.cleanup();
        runningScene_.release();

        runningScene_ = null;
        nextScene_ = null;

        // remove all objects, but don't release it.
        // runWithScene might be executed after 'end'.
        scenesStack_.clear();

        stopAnimation();

        if (FPSLabel_ != null) {
            FPSLabel_.release();
        }
        FPSLabel_ = null;

        // purge bitmap cache
        CCLabelBMFont.purgeCachedData();

        // purge all managed caches
        CCAnimationCache.purgeSharedAnimationCache();
        CCSpriteFrameCache.purgeSharedSpriteFrameCache();
        CCScheduler.purgeSharedScheduler();
        CCActionManager.purgeSharedManager();
        CCTextureCache.purgeSharedTextureCache();

        // Delegate and view are dropped, so a later run must call setOpenGLView again before
        // runWithScene.
        projectionDelegate_ = null;

        openGLView_ = null;
    }

    /**
     * Called by drawScene only when nextScene_ is set. When the incoming scene is a transition,
     * the outgoing scene gets neither onExit nor cleanup here; when the outgoing one was a
     * transition, the incoming scene gets no onEnter calls here. The outgoing scene is released in
     * every case.
     */
    public void setNextScene() {
        boolean runningIsTransition = false;
        boolean newIsTransition = false;

        if (runningScene_ instanceof CCTransition.CCTransitionScene) {
            runningIsTransition = true;
        }
        if (nextScene_ instanceof CCTransition.CCTransitionScene) {
            newIsTransition = true;
        }

        // If it is not a transition, call onExit
        if (runningScene_ != null) {
            // the root node (scene) should receive the cleanup message too
            // otherwise it might be leaked.
            if (!newIsTransition) {
                runningScene_.onExit();
                if (sendCleanupToScene_) {
                    runningScene_.cleanup();
                }
            }
            runningScene_.release();
        }
        // The pending scene becomes running and the slot is cleared, so each request causes
        // exactly one switch.
        runningScene_ = nextScene_;
        nextScene_ = null;

        if (!runningIsTransition) {
            runningScene_.onEnter();
            runningScene_.onEnterTransitionDidFinish();
        }
    }

    /**
     * pause the engine
     */
    public void pause() {
        // Repeated calls while paused do nothing, so the saved interval is never overwritten by
        // the paused one.
        if (!isPaused_) {
            oldAnimationInterval = animationInterval;

            // when paused, don't consume CPU
            setAnimationInterval(1 / 4.0f);
            // Touchpad input stops being treated as a pointer while paused; resume turns it back
            // on.
            CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(false);

            isPaused_ = true;
        }
    }

    /**
     * resume the engine
     */
    public void resume() {
        // Only acts when paused. lastUpdate_ is reset to now so the time spent paused is not
        // measured as the next frame gap, and dt is zeroed until the next frame computes it.
        if (isPaused_) {
            setAnimationInterval(oldAnimationInterval);
            CCTouchDispatcher.sharedDispatcher().setProcessTouchpadAsPointer(true);

            lastUpdate_ = System.currentTimeMillis();

            isPaused_ = false;
            dt = 0f;
        }
    }

    /**
     * The base director only logs in these three methods; CCTimerDirector supplies the real timer
     * handling.
     */
    public void startAnimation() {
        CCMacros.CCLOG("Director#startAnimation. Override me");
    }

    public void stopAnimation() {
        CCMacros.CCLOG("Director#stopAnimation. Override me");
    }

    /**
     * In the base class the interval is not stored, so pause and resume change animationInterval
     * only in subclasses that override this.
     */
    public void setAnimationInterval(float i) {
        CCMacros.CCLOG("Director#setAnimationInterval. Override me");
    }

    // _________________________________________________/***************************************/CCDirector
    // (Logic)_______________________________________________________________

    public static class CCTimerDirector extends com.dy.android.cocos2d.CCDirector {

        /**
         * Starts drawing by registering the view's timer; requires openGLView_ to be set, which
         * end clears.
         */
        @Override
        public void startAnimation() {
            openGLView_.registerTimer(null);
        }

        @Override
        public void stopAnimation() {
            openGLView_.removeTimer(null);
        }

        /**
         * Stores the interval and forwards it to the view when one is attached; setOpenGLView
         * applies the stored interval to any view attached later.
         */
        @Override
        public void setAnimationInterval(float interval) {
            animationInterval = interval;

            if (openGLView_ != null)
                openGLView_.setAnimationInterval(interval);
        }

        /**
         * Adds nothing beyond the base teardown.
         */
        @Override
        public void dealloc() {
            super.dealloc();
        }
    }

    /** shows the FPS in the screen */
    private void showFPS() {
        // Both branches count frames over windows longer than CC_DIRECTOR_FPS_INTERVAL. Example:
        // at a smoothed 1/60 s per frame, after 7 frames accumDt_ is about 0.117 s, giving 7 /
        // 0.117, about 60 fps, and both counters reset.
        if (ccConfig.CC_DIRECTOR_FAST_FPS) {
            if (FPSLabel_ != null) {
                frames_++;
                accumDt_ += frameDT;

                if (accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
                    frameRate_ = frames_ / accumDt_;
                    frames_ = 0;
                    accumDt_ = 0;

                    String format = getFrameRateString(frameRate_);
                    FPSLabel_.setString(format);
                }
                // The atlas label is drawn every frame, but its text changes only when a new rate
                // is computed.
                FPSLabel_.draw();
            }
        } else {
            frames_++;
            accumDt_ += frameDT;
            if (accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
                frameRate_ = frames_ / accumDt_;
                frames_ = 0;
                accumDt_ = 0;
            }
            // This branch renders the rate with two decimals to a new texture on every frame and
            // draws it at (5, 2) under an identity modelview with straight-alpha blending.
            String format = String.format("%.2f", frameRate_);

            CCTexture2D texture = new CCTexture2D();
            texture.initWithString(format, CGGeometry.CGSizeMake(100, 30), Paint.Align.LEFT, null, 24f);

            // With the color array off, GL uses the single current color set below; the array and
            // the default blend pair are restored afterwards.
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

            GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

            GLES10.glLoadIdentity();

            GLES10.glColor4f(224 / 255f, 224 / 255f, 224 / 255f, 200 / 255f);
            texture.drawAtPoint(CGGeometry.CGPointMake(5, 2));

            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        }
    }

    /**
     * Rotates about the centre of the pixel surface: 180 degrees for upside-down, and 90 or -90
     * degrees for landscape, where the final translation uses half-height and half-width swapped
     * so the rotated content lines up with the origin. Portrait leaves the matrix unchanged, and
     * the call belongs inside drawScene's pushed matrix.
     */
    public void applyOrientation() {
        CGSize s = winSizeInPixels_;

        float w = s.width / 2f;
        float h = s.height / 2f;

        switch (deviceOrientation_) {
        case kCCDeviceOrientationPortrait:
            // nothing
            break;
        case kCCDeviceOrientationPortraitUpsideDown:
            // upside down
            GLES10.glTranslatef(w, h, 0);
            GLES10.glRotatef(180, 0, 0, 1);
            GLES10.glTranslatef(-w, -h, 0);
            break;
        case kCCDeviceOrientationLandscapeRight:
            // landscape right
            GLES10.glTranslatef(w, h, 0);
            GLES10.glRotatef(90, 0, 0, 1);
            GLES10.glTranslatef(-h, -w, 0);
            break;
        case kCCDeviceOrientationLandscapeLeft:
            // landscape left
            GLES10.glTranslatef(w, h, 0);
            GLES10.glRotatef(-90, 0, 0, 1);
            GLES10.glTranslatef(-h, -w, 0);
            break;
        }
    }

    /**
     * Static, so it is shared by every director instance and read by ccContentScaleFactor; init
     * resets it to 1.
     */
    private static float __ccContentScaleFactor;

    /**
     * False after init and true once updateContentScaleFactor has run.
     */
    protected boolean isContentScaleSupported_;

    /**
     * Only a changed factor has any effect: with a view attached it re-reads both sizes from the
     * view and pushes the scale to it, then rebuilds the current projection.
     */
    public void setContentScaleFactor(float scaleFactor) {
        if (scaleFactor != __ccContentScaleFactor) {
            __ccContentScaleFactor = scaleFactor;

            if (openGLView_ != null) {
                // Here the size fields take the objects returned by the view rather than having
                // values written into the old objects.
                winSizeInPixels_ = openGLView_.sizeInPixels();
                winSizeInPoints_ = openGLView_.size();

                this.updateContentScaleFactor();
            }

            // update projection
            setProjection(projection_);
        }
    }

    /**
     * Applies the static factor to the view if one is attached, and records that content scaling
     * is in use even without a view.
     */
    public void updateContentScaleFactor() {
        if (openGLView_ != null) {
            openGLView_.setScale(__ccContentScaleFactor);
        }
        isContentScaleSupported_ = true;
    }

    /**
     * Always returns true. Enabling sets a factor of 2 and disabling sets 1; any existing factor
     * other than 1, such as 1.5, already counts as enabled and is left as it is.
     */
    public boolean enableRetinaDisplay(boolean enabled) {
        // Already enabled ?
        if (enabled && __ccContentScaleFactor != 1) {
            return true;
        }

        // Already disabled ?
        if (!enabled && __ccContentScaleFactor == 1) {
            return true;
        }

        this.setContentScaleFactor(enabled ? 2 : 1);

        return true;
    }

    // _________________________________________________/***************************************/CCDirector
    // (Cleanup)_______________________________________________________________

    public void reloadTextures() {
        // Every scene on the stack is asked to reload, not only the running one, so covered scenes
        // are handled as well.
        int n = scenesStack_.size();
        for (int i = 0; i < n; i++) {
            CCScene scene = scenesStack_.get(i);
            scene.reloadTextures();
        }
    }

    /**
     * A new orientation affects later coordinate conversions, winSize and applyOrientation;
     * setting the current value again does nothing, and the switch only logs for values outside
     * the four known orientations.
     */
    public void setDeviceOrientation(ccDeviceOrientation orientation) {

        if (deviceOrientation_ != orientation) {
            deviceOrientation_ = (ccDeviceOrientation) orientation;

            switch (deviceOrientation_) {
                case kCCDeviceOrientationPortrait:
                case kCCDeviceOrientationPortraitUpsideDown:
                case kCCDeviceOrientationLandscapeLeft:
                case kCCDeviceOrientationLandscapeRight:
                    break;
                default:
                    Log.w("cocos2d", "Director: Unknown device orientation");
                    break;
            }
        }

    }
}
