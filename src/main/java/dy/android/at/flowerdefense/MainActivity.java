/*
 * Hosts the game's OpenGL surface and ties Android lifecycle events to the cocos2d director, the
 * sound system and saved options. onCreate loads the saved options into the static Sound and
 * config fields, builds the GL view and renderer, and keeps a per-install UUID in the "options"
 * preferences. The applicationDidFinishLaunching callback configures the director, runs the main
 * menu and sets applicationStarted, which gates pausing, touch handling and configuration
 * forwarding. Pausing and resuming are driven by two wait flags that onPause, onResume and focus
 * changes update, with resumeApplication acting only when both are clear. The static dialog
 * listeners write straight into the Sound fields, and the dismiss listener saves them through the
 * static instance.
 */
package dy.android.at.flowerdefense;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCDirector;
import com.dy.android.cocos2d.CCScene;
import com.dy.android.cocos2d.CCTexture2D;
import com.dy.android.cocos2d.CCTouchDispatcher;
import com.dy.android.cocos2d.ccConfig;
import com.dy.android.cocos2d.support.GLRenderer;
import com.dy.android.cocos2d.support.GLSurfaceView;
import com.dy.android.cocos2d.support.IApplication;

import df.util.enjoysrc.flowerdefense.EnjoyitFlowerdefensePro;

import dy.android.at.flowerdefense.cocos2dextensions.Director;
import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;
import dy.android.at.flowerdefense.messages.GameEvent;
import dy.android.at.flowerdefense.messages.GameEventDispatcher;
import dy.android.at.flowerdefense.objects.BackgroundMap;
import dy.android.at.flowerdefense.savegame.UserProfile;
import dy.android.at.flowerdefense.scenes.MainMenu;

import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

public class MainActivity extends Activity implements IApplication {

    private static final String P_DEVICE_UUID = "UniqueIdent";
    /**
     * Set in onCreate, so it refers to the most recently created activity; the static listener
     * classes reach writeOptions and currentDialog through it.
     */
    public static MainActivity instance = null;
    
    public final static String TAG = "FlowerDefense";

    /**
     * onPause dismisses and clears this dialog, and SoundDismissListener clears it when the dialog
     * closes, so it is non-null only while a dialog is open.
     */
    public Dialog currentDialog;

    /**
     * 10 * 60 * 1000 = 600000 ms, i.e. ten minutes; it is the starting value of mAdTimeout.
     */
    public final static long AD_TIMEOUT = 10*60*1000;

    private float adWidth;
    private float adHeight;

    private GLSurfaceView glView;
    private GLRenderer renderer;

    /**
     * Becomes true only as the last step of applicationDidFinishLaunching; before that, onPause
     * skips director, sound and profile work, touches return false, configuration changes are not
     * forwarded and resumeApplication does nothing.
     */
    private boolean applicationStarted = false;
    
    public boolean isFirstStart;
    public boolean displayedForcedRateMe;
    public boolean resumeWaitForFocus = false;
    public boolean resumeWaitForResume = false;

    UUID mUuid;

    public final static int DIALOG_SOUND_SETTINGS = 1;

    private String mPublisherId = null;

    /**
     * ad layout
     */
    long mAdTimeout = AD_TIMEOUT;
    long mAdLastLoad = -1;
    long mAdPauseAppTime = -1;
    boolean mAdDialogShowing = false;

    private void sendMau() {
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        EnjoyitFlowerdefensePro.initCtx(this);
        super.onCreate(savedInstanceState);

        instance = this;

        // Hardware volume keys change the music stream while this activity is in front, unless
        // onKeyDown consumes them in zoom mode.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ResHandler.setup(this, this.getPackageName());
        
        // Runs before the GL view and any scene exist, so the Sound volume and enable fields
        // already hold their saved values when playback starts.
        readOptions();

        // setup layout if not yet setup 
        if (glView == null) {
            DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            
            // Covers the whole display in pixels; for a 480x800 screen this is Rect(0, 0, 480,
            // 800), which the renderer receives.
            Rect adRect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
            
            setContentView(R.layout.main);

            glView = (GLSurfaceView) this.findViewById(R.id.GLSurface);
            renderer = new GLRenderer(this, adRect, glView);
            // The renderer becomes the surface's event delegate, so surface events are routed to
            // it.
            glView.setEventDelegate(renderer);

            if (Main.getInstance().hasAd()) {
            }
        }

        // Uses the same private "options" file that readOptions and writeOptions use.
        SharedPreferences mPrefs = this.getSharedPreferences("options", 0);
        String uuid_str = mPrefs.getString(P_DEVICE_UUID, null);
        // No stored UUID means this is the first run; a random one is generated and committed at
        // once, so every later launch restores the same value.
        if (uuid_str == null) {           
            mUuid = UUID.randomUUID();
            SharedPreferences.Editor ed = mPrefs.edit();
            ed.putString(P_DEVICE_UUID, mUuid.toString());
            ed.commit();
            if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
                Log.d(TAG, "UUID created: "+mUuid.toString());
        } else {
            // UUID.fromString throws IllegalArgumentException if the stored text is not a valid
            // UUID.
            mUuid = UUID.fromString(uuid_str);
            if (GameConfig.DebugConfig.DEBUG_HAS_DEBUG_MENU)
                Log.d(TAG, "UUID restored: "+mUuid.toString());
        }

        sendMau();
    }
    
    @Override
    public void userInteraction() {
        Main.getInstance().hideActionBar();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent paramKeyEvent) {
        // Starts as true, so any key that reaches the default branch, including back, is reported
        // as handled and is not passed on.
        boolean has_handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            if (BackgroundMap.MAP_ENABLE_ZOOM_MODE) {
                BackgroundMap map = BackgroundMap.currentMap();
                if (map != null) {
                    // Each press lowers the map scale by 0.05, e.g. 1.00 becomes 0.95; no lower
                    // bound is applied here.
                    map.setScale(map.scale() - 0.05f);
                }
                has_handled = true;
            } else {
                // Returning false lets the system handle the key and change the music volume as
                // usual.
                has_handled = false;
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
            if (BackgroundMap.MAP_ENABLE_ZOOM_MODE) {
                BackgroundMap map = BackgroundMap.currentMap();
                if (map != null) {
                    map.setScale(map.scale() + 0.05f);
                }
                has_handled = true;
            } else {
                has_handled = false;
            }
            break;
        case KeyEvent.KEYCODE_MENU: {
            // The menu key is not consumed, so the system handles it.
            has_handled = false;
            break;
        }
        default:
            break;
        }
        return has_handled;
    }

    public void applicationDidFinishLaunching() {

        // The director type is chosen before sharedDirector() is first called below.
        Director.setDirectorType();

        CCDirector director = CCDirector.sharedDirector();
        
        director.setOpenGLView(renderer);

        // 60 fps
        director.setAnimationInterval(0.0166666666666f);

        ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL = false;

        director.setDisplayFPS(false);

        CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);

        CCDirector.sharedDirector().setDepthTest(false);

        CCDirector.sharedDirector().setProjection(CCDirector.ccDirectorProjection.kCCDirectorProjection2D);

        CCScene scene = MainMenu.node(MainMenu.class);

        CCDirector.sharedDirector().runWithScene(scene);
            
        // The flag is set last, so touch, pause and resume handling only turn on once the main
        // menu scene is running.
        setLoaderVisibility(false);
        applicationStarted = true;
	}

    public void onAppResumed() {
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Once started, the director and sound are paused and the current profile, if there is
        // one, is written to disk.
        if (applicationStarted) {
            CCDirector.sharedDirector().pause();
            Sound.onSystemPause();
            
            if (UserProfile.currentProfile() != null)
                UserProfile.currentProfile().saveToDisk();
        }
        
        if (currentDialog != null) {
            currentDialog.dismiss();
            currentDialog = null;
        }
        
        // Blocks resumeApplication until onResume clears the flag, even if window focus comes back
        // first.
        resumeWaitForResume = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeWaitForResume = false;
        // Resumes only if the window already has focus; otherwise onWindowFocusChanged finishes
        // the job.
        resumeApplication();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus blocks resuming and stops all sound effects at once; gaining focus may be
        // the last missing condition, so this callback also calls resumeApplication.
        resumeWaitForFocus = !hasFocus;
        // update focus status for GLSurfaceView
        if (glView != null)
            glView.onWindowFocusChanged(hasFocus);
        
        if (!hasFocus)
            Sound.stopAllSfx();

        resumeApplication();
    }

    private void resumeApplication() {

        /**
         * Resume Director and sound only if
         *   1. applicationStarted == true
         *   2. onResume was called
         *   3. application has focus
         */
        if (applicationStarted && !resumeWaitForResume && !resumeWaitForFocus) {

            CCDirector.sharedDirector().resume();

            // The director always resumes, but sound resumes only when the running scene has no
            // child with this tag.
            if (CCDirector.sharedDirector().runningScene().getChildByTag(88881337) == null) {
                // No Transition scene active, then resume access to music and sound
                Sound.onSystemResume();
            }
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (applicationStarted) {
            // repack orientation information
            GameEventDispatcher.sharedDispatcher().queueAsyncMessage(GameEvent.EVENT_DEVICE_CONFIGURATION_CHANGED, newConfig);
        }
    }

    public void onContextLost(GL10 gl) {
        // When the GL context is lost, the director reloads its textures.
        CCDirector.sharedDirector().reloadTextures();
    }
    
    public void setLoaderVisibility(boolean visible) {
        if (visible) {
            // Both branches post their work to the UI thread, so this may be called from the GL
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        boolean result = false;
        if (applicationStarted) {
            // CCTouchDispatcher decides whether the event is consumed; its result is returned to
            // Android.
            result = CCTouchDispatcher.handleActivityEvent( event );
        }
        return result;
    }

  
    public void runOnGlThread(Runnable runnable) {
        // The runnable is queued on the renderer and runs on the GL thread, not the caller's
        // thread.
        renderer.queueEvent(runnable);
    }

    //
    // Options handling
    //
    public void readOptions() {
        // Defaults when no value is stored: music on at 0.5, effects on at 0.75, firstStart true,
        // forcedRateMe false, vibration on.
        SharedPreferences mPrefs = this.getSharedPreferences("options", 0);

        Sound.musicEnabled = mPrefs.getBoolean("musicEnabled", true);
        Sound.volumeMusic = mPrefs.getFloat("volumeMusic", 0.5f);

        Sound.sfxEnabled = mPrefs.getBoolean("sfxEnabled", true);
        Sound.volumeSfx = mPrefs.getFloat("volumeSfx", 0.75f);

        isFirstStart = mPrefs.getBoolean("firstStart", true);
        displayedForcedRateMe = mPrefs.getBoolean("forcedRateMe", false);

        GameConfig.ControlsConfig.VIBRA = mPrefs.getBoolean("vibraEnabled", true);
        
        EnjoyitFlowerdefensePro.readMusicOptions();
    }
    
    public void writeOptions() {
        // Writes the same keys that readOptions reads; commit writes synchronously before
        // returning.
        SharedPreferences mPrefs = this.getSharedPreferences("options", 0);
        SharedPreferences.Editor ed = mPrefs.edit();

        ed.putBoolean("musicEnabled", Sound.musicEnabled);
        ed.putFloat("volumeMusic", Sound.volumeMusic);

        ed.putBoolean("sfxEnabled", Sound.sfxEnabled);
        ed.putFloat("volumeSfx", Sound.volumeSfx);
        
        ed.putBoolean("vibraEnabled", GameConfig.ControlsConfig.VIBRA);
        ed.putBoolean("firstStart", isFirstStart);
        ed.putBoolean("forcedRateMe", displayedForcedRateMe);

        ed.commit();
    }

    //
    // Advertisement
    //
    
    public void showAd() {
        if (Main.getInstance().hasAd()) {            
        }
    }
    
    public void hideAd() {
    }

    /**
     * Disable Ad display and hide Ad view.
     */
    public void removeAd() {
        // Clears the hasAd flag on Main, so later showAd and richAdReady checks see no ad.
        Main.getInstance().setHasAd(false);
        hideAd();
    }

    public float getAdWidth() {
        return adWidth;
    }

    public float getAdHeight() {
        return adHeight;
    }

    public void onMoreGamesClicked() {
    }    
    
    //
    // Listener classes for option dialog
    //
    public static class CheckboxClickedListener implements CompoundButton.OnCheckedChangeListener {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Music changes call updateSettings right away; the effects checkbox only sets the
            // flag.
            switch (buttonView.getId()) {
            case R.id.music_checkbox:
                Sound.musicEnabled = buttonView.isChecked();
                Sound.updateSettings();
                break;
            case R.id.sfx_checkbox:
                Sound.sfxEnabled = buttonView.isChecked();
                break;
            }
        }
    }

    public static class VolumeChangedListenerListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                switch (seekBar.getId()) {
                case R.id.music_volume:
                    // Converts the stored 0..1 volume to the seek bar's 0..100 scale by
                    // truncation, e.g. 0.5 becomes 50.
                    int volume_old = (int)(Sound.volumeMusic*100.0f);
                    int volume_new = seekBar.getProgress();
                    Sound.volumeMusic = volume_new/100.0f;

                    Sound.updateVolumes();
                    // updateSettings runs only when the volume crosses zero in either direction,
                    // e.g. 0 to 10 or 30 to 0, but not 20 to 40; other changes only call
                    // updateVolumes.
                    if (volume_old <= 0 && volume_new > 0) {
                        Sound.updateSettings();
                    }
                    if (volume_old > 0 && volume_new <= 0) {
                        Sound.updateSettings();
                    }
                    break;
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            switch (seekBar.getId()) {
            case R.id.sfx_volume:
                // The effects volume is applied when the drag ends rather than on every step, then
                // an explosion is played as a sample at the new level, e.g. progress 60 gives 0.6.
                Sound.volumeSfx = seekBar.getProgress()/100.0f;
                Sound.updateVolumes();
                Sound.startSound(Sound.explosionSound);
                break;
            } 
        }
    }
    
    public static class SoundDismissListener implements DialogInterface.OnDismissListener {
        public void onDismiss(DialogInterface dialog) {
            // The old music flag is kept so that updateSettings runs only if dismissing the dialog
            // changes it.
            boolean oldMusicSetting = Sound.musicEnabled;
            // All four controls are read again from the dialog, so its final state overrides
            // anything the listeners set during use.
            CheckBox chkBox = (CheckBox) ((Dialog)dialog).findViewById(R.id.sfx_checkbox);
            Sound.sfxEnabled = chkBox.isChecked();
            chkBox = (CheckBox) ((Dialog)dialog).findViewById(R.id.music_checkbox);
            Sound.musicEnabled = chkBox.isChecked();

            SeekBar sb = (SeekBar) ((Dialog)dialog).findViewById(R.id.sfx_volume);
            Sound.volumeSfx = sb.getProgress()/100.0f;
            sb = (SeekBar) ((Dialog)dialog).findViewById(R.id.music_volume);
            Sound.volumeMusic = sb.getProgress()/100.0f;

            Sound.updateVolumes();

            if (Sound.musicEnabled != oldMusicSetting) {
                Sound.updateSettings();
            }
            instance.currentDialog = null;
            // The dialog reference is cleared, the options are saved to preferences and the action
            // bar is hidden.
            instance.writeOptions();
            Main.getInstance().hideActionBar();
        }
    }



    //
    // Advertisement
    //
    
    public void richAdPrepare() {
    }

    public void richAdTrigger() {
    }
    
    public boolean richAdReady() {
        boolean result = false;
        // Returns true whenever Main reports an ad; otherwise result keeps its initial false.
        if (Main.getInstance().hasAd()) {
            return true;
        }
        return result;
    }

  
    
}
