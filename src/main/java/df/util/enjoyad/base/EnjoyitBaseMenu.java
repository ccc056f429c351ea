/*
 * Shows simple dialogs and reads or writes system stream volume, finding layouts, view IDs and
 * drawables by resource name at runtime through ResourceUtil. Each dialog method inflates a named
 * layout, finds its child views by name, picks a theme from the Screen value, wires a listener
 * that dismisses the dialog, and then shows it. Any exception is caught and printed, so a failure
 * to show a dialog never reaches the caller. The music settings dialog ties a SeekBar to the music
 * stream: it starts from getSystemVolumPercent, and each change goes back through
 * setSystemVolumPercent, which scales the fraction to the stream's maximum and clamps it.
 */
package df.util.enjoyad.base;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import df.util.Util;
import df.util.android.MusicUtil;
import df.util.android.ResourceUtil;
import df.util.type.StringUtil;

public class EnjoyitBaseMenu {

    private static final  String TAG = Util.toTAG( EnjoyitBaseMenu.class );

    /**
     * Shows msg in a dialog with an OK button, using a Light theme with no title bar; gravity
     * positions the text inside its TextView.
     */
    public  static void showScreenHaveGravityWrap(Context ctx ,EGravityType gravity,Screen screenType, String bgName, String msg){
        final Context THIS = ctx;
        msg = StringUtil.toDBC(msg);

        try
        {
            LayoutInflater factory = LayoutInflater.from(THIS);

            final int viewId = ResourceUtil
                    .getLayoutResourceIdFromName(ctx, "enjoyit_information_dlg");
            final int okBtnId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");
            final int txtViewId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_txt");
            final int bgViewId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
            final int bgImageId = ResourceUtil.getDrawableResourceIdFromName(ctx,bgName);


            View dlgEntryView = factory.inflate(viewId, null);
            Button okBtn = (Button)dlgEntryView.findViewById(okBtnId);
            TextView txtView = (TextView)dlgEntryView.findViewById(txtViewId);

            // The background image is applied only when both the container ID and the drawable ID
            // are positive, so a name that does not resolve leaves the layout's own background in
            // place.
            if(bgViewId > 0 && bgImageId> 0){
                ViewGroup bgLay = (ViewGroup)dlgEntryView.findViewById(bgViewId);
                bgLay.setBackgroundResource(bgImageId);
            }

            // Only full_screen switches to the fullscreen theme; wrap_screen and null both keep
            // the windowed theme.
            int full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar;
            if(Screen.full_screen == screenType){
                full_wrap_screen_type = android.R.style.Theme_Light_NoTitleBar_Fullscreen;
            }
            // Declared final so the anonymous click listener can capture it and dismiss it.
            final Dialog dialog = new Dialog(THIS, full_wrap_screen_type );
            dialog.setContentView(dlgEntryView);

            okBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            txtView.setText(msg);

            // The switch covers every EGravityType constant. A null gravity throws
            // NullPointerException here, before show(), so the catch prints it and no dialog
            // appears.
            switch (gravity){
                case CENTER:
                    txtView.setGravity(Gravity.CENTER);
                    break;
                case TOP:
                    txtView.setGravity(Gravity.TOP);
                    break;
                case BOTTOM:
                    txtView.setGravity(Gravity.BOTTOM);
                    break;
                case LEFT:
                    txtView.setGravity(Gravity.LEFT);
                    break;
                case RIGHT:
                    txtView.setGravity(Gravity.RIGHT);
                    break;
                case CENTER_VERTICAL:
                    txtView.setGravity(Gravity.CENTER_VERTICAL);
                    break;
                case CENTER_HORIZONTAL:
                    txtView.setGravity(Gravity.CENTER_HORIZONTAL);
                    break;

            }
            dialog.show();
        }
        catch (Exception e)
        {
            // Failures such as a missing resource ID or a view that is not the expected type land
            // here, and the method returns with nothing shown.
            e.printStackTrace();
        }
    }

    /**
     * Shows a translucent dialog whose background is the drawable named bgName, with no text and
     * an OK button that dismisses it.
     */
    public  static void showDlgHaveBgimgNoMsgFullWrap(Context ctx,String bgName ,Screen fullWrap){
        final Context THIS = ctx;

        try
        {
            LayoutInflater factory = LayoutInflater.from(THIS);

            final int viewId = ResourceUtil
                    .getLayoutResourceIdFromName(ctx, "enjoyit_information_no_msg_have_bg_dlg");
            final int okBtnId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");

            final int bgViewId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
            final int bgImageId = ResourceUtil.getDrawableResourceIdFromName(ctx,bgName);

            View dlgEntryView = factory.inflate(viewId, null);
            Button okBtn = (Button)dlgEntryView.findViewById(okBtnId);

            if(bgViewId > 0 && bgImageId> 0){
                ViewGroup bgLay = (ViewGroup)dlgEntryView.findViewById(bgViewId);
                bgLay.setBackgroundResource(bgImageId);
            }

            // The translucent windowed theme is the default, so a null fullWrap behaves like
            // wrap_screen.
            int fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar;
            if(fullWrap == Screen.full_screen){
                fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            }else if(fullWrap == Screen.wrap_screen){
                fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar;
            }
            final Dialog dialog = new Dialog(THIS, fill_or_wrap);
            dialog.setContentView(dlgEntryView);

            okBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v){
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layout as showDlgHaveBgimgNoMsgFullWrap but hides the OK button, so the
     * background image itself becomes the control that dismisses the dialog.
     */
    public  static void showDlgImagNoButton(Context ctx,String bgName ,Screen fullWrap ){
        final Context THIS = ctx;

        try
        {
            LayoutInflater factory = LayoutInflater.from(THIS);

            final int viewId = ResourceUtil
                    .getLayoutResourceIdFromName(ctx, "enjoyit_information_no_msg_have_bg_dlg");
            final int okBtnId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_ok_btn");

            final int bgViewId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_dlg_bg");
            final int bgImageId = ResourceUtil.getDrawableResourceIdFromName(ctx,bgName);

            View dlgEntryView = factory.inflate(viewId, null);
            Button okBtn = (Button)dlgEntryView.findViewById(okBtnId);

            int fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar;
            if(fullWrap == Screen.full_screen){
                fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            }else if(fullWrap == Screen.wrap_screen){
                fill_or_wrap = android.R.style.Theme_Translucent_NoTitleBar;
            }
            final Dialog dialog = new Dialog(THIS, fill_or_wrap);
            dialog.setContentView(dlgEntryView);

            // GONE also removes the button from the layout, so it takes up no space.
            okBtn.setVisibility(View.GONE);

            // tapping the background image closes the dialog
            if(bgViewId > 0 && bgImageId> 0){
                // If either ID is not positive, no click listener is attached, and nothing in this
                // method dismisses the dialog.
                ViewGroup bgLay = (ViewGroup)dlgEntryView.findViewById(bgViewId);
                bgLay.setBackgroundResource(bgImageId);
                bgLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            dialog.show();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Shows a fullscreen dialog with a SeekBar that sets the music stream volume directly as it
     * moves.
     */
    public static void settingMusicDialog(Context ctx)
    {
        final Context THIS = ctx;

        try
        {
            LayoutInflater factory = LayoutInflater.from(THIS);

            final int viewId = ResourceUtil
                    .getLayoutResourceIdFromName(ctx, "enjoyit_setting_dlg");
            final int okBtnId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_ok_btn");

            View dlgEntryView = factory.inflate(viewId, null);
            Button okBtn = (Button)dlgEntryView.findViewById(okBtnId);

            final Dialog dlg = new Dialog(THIS,android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dlg.setContentView(dlgEntryView);

            //设置ok按钮的事件响应
            okBtn.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v)
                {
                    dlg.dismiss();
                }

            });

            final int msgId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_msg_txt");
            final int barId = ResourceUtil.getIdResourceIdFromName(ctx, "enjoyit_music_seek");

            final TextView musicMsgTxt = (TextView)dlgEntryView.findViewById(msgId);

            SeekBar musicBar = (SeekBar)dlgEntryView.findViewById(barId);

            float volumPercent = EnjoyitBaseMenu.getSystemVolumPercent(THIS, EVolumType.e_volum_music);
            // Converts the current volume fraction into SeekBar units; with a max of 100 and a
            // volume of 0.4, the progress becomes 40 after the int cast.
            musicBar.setProgress((int) (musicBar.getMax() * volumPercent));


            // The listener is attached after setProgress, so setting the starting position does
            // not write the volume back to the system.
            musicBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

                public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser){
                    // Casting to float before dividing keeps the fraction: 40/100 gives 0.4 rather
                    // than 0. fromUser is ignored, so any progress change made later, even from
                    // code, sets the volume.
                    EnjoyitBaseMenu.setSystemVolumPercent(THIS, EVolumType.e_volum_music, (float)progress/seekBar.getMax());
                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                };

                public void onStopTrackingTouch(SeekBar seekBar) {
                };

            });

            // Lets the message TextView scroll when its text is taller than the view.
            musicMsgTxt.setMovementMethod(ScrollingMovementMethod.getInstance());


            dlg.show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "settingMusicDialog e = " + e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * Starts bg_music.ogg through MusicUtil and sets the background music volume to full (1f).
     */
    public final static void playMusic(Context ctx)
    {
        MusicUtil.playBackgroundMusic(ctx, "bg_music.ogg", true);
        MusicUtil.setBackgroundVolume(1f);
    }

    public final static void stopMusic()
    {
        // Stops playback only if music is playing, but MusicUtil.end() runs in every case.
        if (MusicUtil.isBackgroundMusicPlaying())
        {
            MusicUtil.stopBackgroundMusic();
        }
        MusicUtil.end();
    }

    public enum EVolumType{
        e_volum_music,
        e_volum_ring,
    }

    /**
     * Every value other than e_volum_ring, null included, maps to STREAM_MUSIC.
     */
    public final static int getVolumType(EVolumType volumType)
    {
        return EVolumType.e_volum_ring == volumType ? AudioManager.STREAM_RING : AudioManager.STREAM_MUSIC;
    }
    /**
     * Returns the top of the stream's volume scale, which is the divisor for every percentage
     * conversion in this class.
     */
    public final static int getSysteVolummMaxVal(Context ctx, EVolumType type){
        AudioManager manager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamMaxVolume(getVolumType(type));
    }

    /**
     * 得到系统音量
     */
    public final static int getSystemVolumVal(Context ctx,
                                              EVolumType volumType)
    {
        int type = getVolumType(volumType);

        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        return manager.getStreamVolume(type);
    }

    /**
     * 得到系统音量百分比
     */
    public final static float getSystemVolumPercent(Context ctx,
                                                    EVolumType volumType){
        float current = getSystemVolumVal(ctx, volumType);
        float max = getSysteVolummMaxVal(ctx, volumType);
        // Caps the current volume at the maximum, so the result is at most 1. For example, a
        // current value of 7 with a max of 15 gives about 0.467. A max of 0 yields NaN, because
        // 0/0 in float is NaN.
        return (current < max ? current : max) / max;
    }

    /**
     * 设置系统音量百分比
     *
     * @param percent 取值范围是 0 ~ 1
     */
    public final static void setSystemVolumPercent(Context ctx,
                                                   EVolumType volumType,
                                                   float percent)
    {
        // Values above 1 are clamped to 1 here; values of 1 or below pass through unchanged.
        float f = percent > 1 ? 1 : percent;

        // The int cast truncates toward zero: with a max of 15 and a percent of 0.5, 7.5 becomes
        // 7.
        int val = (int)(getSysteVolummMaxVal(ctx, volumType) * f);
        setSystemVolume(ctx, volumType, val);
    }

    /**
     * 设置系统音量
     */
    private final static void setSystemVolume(Context ctx,
                                               EVolumType volumType,
                                               int val)
    {
        int type = getVolumType(volumType);


        AudioManager manager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);

        int max = getSysteVolummMaxVal(ctx, volumType);

        // Clamps the value to the stream's maximum once more. Flags of 0 ask AudioManager for no
        // volume UI and no feedback sound.
        manager.setStreamVolume(type, val >= max ? max : val, 0);
    }



    /**
     * Positions the text in showScreenHaveGravityWrap, where each constant maps to the Gravity
     * constant of the same name.
     */
    public enum EGravityType{
        CENTER,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT,
        CENTER_VERTICAL,
        CENTER_HORIZONTAL,
        ;

        /**
         * Maps to a RelativeLayout rule constant instead of a Gravity constant. CENTER falls
         * through to the CENTER_IN_PARENT default, and a null type throws NullPointerException at
         * the switch.
         */
        public  static int toRelativeGravity(EGravityType type){
            int gravity = RelativeLayout.CENTER_IN_PARENT;
            switch (type){
                case TOP:
                    gravity = RelativeLayout.ALIGN_PARENT_TOP;
                    break;
                case BOTTOM:
                    gravity = RelativeLayout.ALIGN_PARENT_BOTTOM;
                    break;
                case LEFT:
                    gravity = RelativeLayout.ALIGN_PARENT_LEFT;
                    break;
                case RIGHT:
                    gravity = RelativeLayout.ALIGN_PARENT_RIGHT;
                    break;
                case CENTER_VERTICAL:
                    gravity = RelativeLayout.CENTER_VERTICAL;
                    break;
                case CENTER_HORIZONTAL:
                    gravity = RelativeLayout.CENTER_HORIZONTAL;
                    break;
            }
            return gravity;
        }

    }

    /**
     * Chooses between the fullscreen and windowed variants of the dialog themes.
     */
    public enum Screen {
        wrap_screen,
        full_screen;
    }
}
