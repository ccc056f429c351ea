/*
 * Shows a full-screen shop dialog whose three image buttons each pass this activity and a fixed
 * code (15, 16 or 17) to EnjoyitFlowerdefensePro.isBuyCoinsLevel. The on-screen back button and
 * the device Back key both go through exit(), which closes the activity and then asks
 * EnjoyitFlowerdefensePro to refresh the coins. The lifecycle overrides only log, and
 * setMusicSoundEnable writes an on/off flag into the shared preferences file named "options".
 */
package df.util.enjoysrc.flowerdefense;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import df.util.Util;
import df.util.android.LogUtil;

import dy.android.at.flowerdefense.mslm.pingshen.R;

public class EnjoyitFlowerdefenseShopActivity extends Activity {
    public static final String TAG = Util.toTAG(EnjoyitFlowerdefenseShopActivity.class);
    
    private ImageButton mSpendOneYuanBtn = null;
    private ImageButton mSpendTwoYuanBtn = null;
    private ImageButton mSpendThreeYuanBtn = null;
    private ImageButton mCancelBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so the title bar is removed and
        // full screen is set before the layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        
        setContentView(R.layout.enjoyit_shop_dlg);
        
        // Each lookup must find its id in enjoyit_shop_dlg, or the listener setup below throws a
        // NullPointerException.
        mSpendOneYuanBtn = (ImageButton)findViewById(R.id.enjoyit_shop10_btn);
        mSpendTwoYuanBtn = (ImageButton)findViewById(R.id.enjoyit_shop250_btn);
        mSpendThreeYuanBtn = (ImageButton)findViewById(R.id.enjoyit_shop400_btn);
        mCancelBtn = (ImageButton)findViewById(R.id.enjoyit_shop_back_btn);
        
        // Captured so the anonymous listeners can pass the activity itself, not the listener, as
        // the context.
        final EnjoyitFlowerdefenseShopActivity activity = this; 
        
        mSpendOneYuanBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EnjoyitFlowerdefensePro.isBuyCoinsLevel(activity,15);
			}}
        );
        
        mSpendTwoYuanBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EnjoyitFlowerdefensePro.isBuyCoinsLevel(activity,16);
			}}
        );
        
        mSpendThreeYuanBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				EnjoyitFlowerdefensePro.isBuyCoinsLevel(activity,17);
			}}
        );
        
        mCancelBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
		        exit();
			}}
        );
        
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.i(TAG, "onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.i(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.i(TAG, "onPause()");
    }
    
    /**
     * finish() only schedules the close, so updateCoin still runs right after it while the
     * activity is shutting down.
     */
    private void exit() {
        finish();
        EnjoyitFlowerdefensePro.updateCoin();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Starts as true so that Back is reported as consumed; only other keys take the
        // framework's answer.
        boolean result = true;

        switch (keyCode) {

        case KeyEvent.KEYCODE_BACK:
            exit();
            break;

        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i(TAG, "onDestroy()");
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * The constant names double as the preference keys written by setMusicSoundEnable.
     */
    enum EMusicSoundVibra {
        musicEnabled,
        vibraEnabled,
        sfxEnabled
    }
    
    /**
     * Stores enable under the constant's name, e.g. "sfxEnabled", with a synchronous commit; any
     * exception is logged and not rethrown.
     */
    protected void setMusicSoundEnable(Context ctx, EMusicSoundVibra type, boolean enable) {
        
        try {
            SharedPreferences share = ctx.getSharedPreferences("options", MODE_PRIVATE);
            share.edit().putBoolean(type.name(), enable).commit();
        } catch(Exception e) {
            LogUtil.e(TAG, "setMusicSoundEnable " + e);
        }
    }
}
