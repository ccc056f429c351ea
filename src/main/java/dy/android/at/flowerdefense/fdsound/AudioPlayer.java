package dy.android.at.flowerdefense.fdsound;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Factory class for audio players. Creates either a SoundPool backed (small effects) or MediaPlayer backed (large sounds) players.
 */
public abstract class AudioPlayer extends NSObject {
	public enum PlayerType {
		MediaPlayer,
		SoundPool
	}

	public enum SoundType {
		Music,
		Sfx,
	}

	// preference order in case of identical audio files
	protected final static String soundTypes[] = {
		".ogg",
		".mp3",
		".wav"
	};

	public static boolean openSLES_Available = false;
	private static boolean libraryChecked = false;

	protected PlayerType playerType;
	protected SoundType soundType;
	protected int resourceId;
	protected float volumeLeft;
	protected float volumeRight;
	protected boolean isLooping;
	protected boolean isBackgroundMusic;

	protected float playingVolumeL;
	protected float playingVolumeR;

	static public final AudioPlayer createWithSound(PlayerType playerType, SoundType soundType, int resourceId) {
		AudioPlayer result = null;

		if (!libraryChecked && Build.VERSION.SDK_INT >= 9) {
			try {
				libraryChecked = true;
				// no OpenSL library is bundled: its player plays nothing, so keep SoundPool
				openSLES_Available = false;
			} catch (UnsatisfiedLinkError e) {
				//it's ok, we'll just use soundpool
				openSLES_Available = false;
			}
		}

		switch (playerType) {
		case MediaPlayer:
			result = new AudioPlayerWithMediaPlayer();
			result.init(soundType, resourceId);
			break;

		case SoundPool:
			if (openSLES_Available) {
				result = new AudioPlayerWithOpenSL();
			} else {
				result = new AudioPlayerWithSoundPool();
			}
			result.init(soundType, resourceId);
			break;
		}

		return result;
	}

	/**
	 * Loads the sound for this player, preferring an override file when overrides are enabled.
	 *
	 * @param resourceId ID of the audio resource
	 * @return true if the sound could be loaded from an override file or from the resource, false otherwise
	 */
	final boolean loadSoundResource(int resourceId) {
		boolean resourceLoaded = false;

		// allow for sound overrides
		if (Sound.enableOverrides) {
			// query resource entry name only once
			String overrideResName = ResHandler.getResources().getResourceEntryName(resourceId);

			if (Sound.overrideRoot != null) {
				String baseUrl = Sound.overrideRoot + "/override/" + ResHandler.getContext().getPackageName() + "/sound/" + overrideResName;

				// attempt loading of a sound override file
				for (int i = 0; i < soundTypes.length; i++) {
					String soundUrl = baseUrl + soundTypes[i];
					if (isURLAvailable(soundUrl)) {
						resourceLoaded = loadFromUrl(soundUrl);
						if (resourceLoaded)
							break;
					}
				}
			} else {
				File rootPath = Environment.getExternalStorageDirectory();

				// look for a sound override in :/override/com.packagename/sound directory
				String baseUrl = rootPath.toString() + "/override/"
						+ ResHandler.getContext().getPackageName() + "/sound/"
						+ overrideResName;

				// attempt loading of a sound override file
				for (int i = 0; i < soundTypes.length; i++) {
					String soundUrl = baseUrl + soundTypes[i];
					if (isPathAvailable(soundUrl)) {
						resourceLoaded = loadFromLocalFileSystem(soundUrl);
						if (resourceLoaded)
							break;
					}
				}
			}
		}

		// fall back to built in sound resource in case of override sound not existing or not loadable
		if (!resourceLoaded)
			resourceLoaded = loadFromResourceId(resourceId);

		return resourceLoaded;
	}

	/**
	 * @return The volume of this audio player. If volume is requested for a stereo player, this function will return the left channel volume, in case left and right channel volumes are not equal a warning will be written into the logs.
	 */
	public float getVolume() {
		if (this.volumeLeft != this.volumeRight) {
			Log.w("AudioPlayer", "Requesting generic player volume, but channel volumes are not equal.");
		}
		return this.volumeLeft;
	}

	/**
	 * @return The volume of the left audio channel. For monaural players this function is the same as getVolume(), for stereo players it will return the volume of the left channel only.
	 */
	public float getVolumeLeft() {
		return this.volumeLeft;
	}

	/**
	 * @return The volume of the right audio channel. For stereo players it will return the volume of the right channel only.
	 */
	public float getVolumeRight() {
		return this.volumeRight;
	}

	/**
	 * Updates the volume level of the audio player using the previously set volume. This volume is returned when calling getVolume and getVolumeLeft/getVolumeRight respectively.
	 */
	public void updateVolume() {
		this.setVolume(this.volumeLeft, this.volumeRight);
	}

	/**
	 * Sets the volume of the audio player.
	 * @param volumeL volume of the left channel
	 * @param volumeR volume of the right channel
	 */
	public abstract void setVolume(float volumeL, float volumeR);

	/**
	 * Request audio player volume. This method is used instead of setVolume for in-game fading.
	 *
	 * Only the highest volume request is serviced. If there are more volume requests before updateRequestedVolume
	 * is called, only the highest one will be applied.
	 *
	 * @param volume requested volume
	 */
	public abstract void requestVolume(float volume);

	/**
	 * Service volume requests.
	 */
	public abstract void updateRequestedVolume();

	/**
	 * Triggers sound playback. If the player was paused, resumes playback.
	 */
	abstract void play();

	/**
	 * Pauses sound playback.
	 */
	abstract void pause();

	/**
	 * Stops sound playback.
	 */
	abstract void stop();

	/**
	 * Calculates the sound volume using the soundtype as factor.
	 */
	void calculateVolume() {
		this.playingVolumeL = this.volumeLeft;
		this.playingVolumeR = this.volumeRight;
		switch (soundType) {
		case Music:
			this.playingVolumeL *= Sound.volumeMusic;
			this.playingVolumeR *= Sound.volumeMusic;
			break;
		case Sfx:
			this.playingVolumeL *= Sound.volumeSfx;
			this.playingVolumeR *= Sound.volumeSfx;
			break;
		}
	}

	/**
	 * Dispose all data related to this player
	 */
	abstract public void dispose();

	/**
	 * @return True if this player is currently playing, false if otherwise.
	 */
	public abstract boolean isPlaying();

	/**
	 * @return True if this player has been set to continuously loop the playing sound, false if otherwise.
	 */
	public boolean isLooping() {
		return this.isLooping;
	}

	/**
	 * Sets this player in looping mode. In looping mode the sound will be automatically repeated after finishing playback.
	 *
	 * @param loop true to set this player looping, false to set this player to one-time playback.
	 */
	public void setIsLooping(boolean loop) {
		this.isLooping = loop;
	}

	/**
	 * @return True if this player is part of the background music or false if otherwise.
	 */
	public boolean isBackgroundMusic() {
		return this.isBackgroundMusic;
	}

	/**
	 * Sets this player to be a background music player.
	 *
	 * @param bgm if true sets this player as background music, if false flags itself as a normal foreground sound.
	 */
	public void setIsBackgroundMusic(boolean bgm) {
		this.isBackgroundMusic = bgm;
	}

	/**
	 * @return The type of sound of this player (music or sfx).
	 */
	public SoundType soundType() {
		return this.soundType;
	}

	/**
	 * @return The backend used by this player (MediaPlayer or SoundPool).
	 */
	public PlayerType playerType() {
		return this.playerType;
	}

	abstract void init(SoundType soundType, int resourceId);

	/**
	 * Reads an audio player from a url.
	 *
	 * @param url to the audio player resource
	 */
	abstract boolean loadFromUrl(String url);

	/**
	 * Reads an audio player from a file on the local system.
	 *
	 * @param path to the audio player resource.
	 */
	abstract boolean loadFromLocalFileSystem(String path);

	/**
	 * Reads an audio player from a local resource bundle using a resource id.
	 *
	 * @param resourceId id of the sound resource in Android resource bundle.
	 */
	abstract boolean loadFromResourceId(int resourceId);

	final boolean isPathAvailable(String soundUrl) {
		File file = new File(soundUrl);
		return file.exists() && file.canRead();
	}

	final boolean isURLAvailable(String soundUrl) {
		InputStream stream = null;
		try {
			URL url = new URL(soundUrl);
			stream = url.openStream();
			return stream != null;
		} catch (IOException e) {
			return false;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					// silently ignore any closing exception
				}
			}
		}
	}

	public String toString() {
		String resourceName = ResHandler.getResources().getResourceName(this.resourceId);
		return resourceName;
	}

	/**
	 * Runs an action on this player.
	 *
	 * @param action action to be run by the shared action manager
	 */
	public void runAction(CCAction action) {
		CCActionManager.sharedManager().addAction(action, this, false);
	}
}
