package df.util.android;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

// one background music player fed from an asset
public class MusicUtil {

    public static final String TAG = df.util.Util.toTAG(MusicUtil.class);

    private static MediaPlayer mBackgroundPlayer = null;

    public static void playBackgroundMusic(Context ctx, String assetName, boolean isLoop) {
        end();
        try {
            AssetFileDescriptor fd = ctx.getAssets().openFd(assetName);
            mBackgroundPlayer = new MediaPlayer();
            mBackgroundPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            mBackgroundPlayer.setLooping(isLoop);
            mBackgroundPlayer.prepare();
            mBackgroundPlayer.start();
        } catch (Exception e) {
            LogUtil.e(TAG, "playBackgroundMusic", e);
            mBackgroundPlayer = null;
        }
    }

    public static void setBackgroundVolume(float volume) {
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.setVolume(volume, volume);
        }
    }

    public static boolean isBackgroundMusicPlaying() {
        return mBackgroundPlayer != null && mBackgroundPlayer.isPlaying();
    }

    public static void stopBackgroundMusic() {
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.stop();
        }
    }

    public static void end() {
        if (mBackgroundPlayer != null) {
            mBackgroundPlayer.release();
            mBackgroundPlayer = null;
        }
    }

}
