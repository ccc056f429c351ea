/*
 * Plays one sound through a MediaPlayer that is created lazily. The first play goes through
 * loadSoundResource, which tries an override file and then the built-in resource, and then applies
 * looping, volume and the completion listener. Both stop and natural completion release the player
 * and clear the field, so the next play loads the sound again. requestVolume collects the loudest
 * request between calls to updateRequestedVolume, which then starts or stops the sound through
 * Sound.
 */
package dy.android.at.flowerdefense.fdsound;

import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.dy.android.CoreGraphics.ResHandler;

/**
 * Plays sounds with the MediaPlayer.
 *
 */
class AudioPlayerWithMediaPlayer extends AudioPlayer implements MediaPlayer.OnCompletionListener
{
	private MediaPlayer mediaPlayer;
	/**
	 * Highest volume requested since the last updateRequestedVolume; that method resets it to 0,
	 * so 0 means no request this round.
	 */
	private float highestRequestedVolume;

	@Override
	void init(SoundType soundType, int resourceId){
		this.soundType = soundType;
		this.playerType = PlayerType.MediaPlayer;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		// No sound is loaded here; loading waits for the first play, and playing volumes start at
		// 1.0 scaled by the global factor.
		calculateVolume();
	}

	@Override
	void play() {
		boolean soundCreated = false;
		try {
			// The field is null before the first play and after every dispose, so each play after
			// a stop or completion reloads the sound.
			if (mediaPlayer == null) {
				if (!loadSoundResource(resourceId)) {
					Log.e("AudioPlayer", "Could not load AudioPlayer for resource: " + Integer.toHexString(resourceId));
				}
			}

			// An already playing sound is left untouched, and soundCreated stays false, so Sound
			// is not notified twice.
			if (mediaPlayer != null && mediaPlayer.isPlaying() == false) {
				mediaPlayer.setLooping(this.isLooping);
				mediaPlayer.setVolume(this.playingVolumeL, this.playingVolumeR);
				mediaPlayer.setOnCompletionListener(this);

				// While Sound.isPaused is set, the player is configured but not started, yet it is
				// still reported to Sound as started.
				if (Sound.isPaused == false) {
					mediaPlayer.start();
				}

				soundCreated = true;
			}
		} catch (Exception e) {
			Log.e("AudioPlayer", "Cannot start sound " + Integer.toHexString(resourceId), e);
			soundCreated = false;
		}

		if (soundCreated)
			Sound.onSoundStarted(this);
	}

	@Override
	void pause() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
		} catch (Exception e) {
			Log.e("AudioPlayer", "Cannot pause sound " + Integer.toHexString(resourceId), e);
		}
	}

	@Override
	void stop() {
		// Sound is notified even when there is no player to release.
		Sound.onSoundStopped(this);

		try {
			if (mediaPlayer != null) {
				dispose();
			}
		} catch (Exception e) {
			Log.e("AudioPlayer", "Cannot stop sound " + Integer.toHexString(resourceId), e);
		}
	}

	@Override
	public void setVolume(float volumeL, float volumeR) {
		this.volumeLeft = volumeL;
		this.volumeRight = volumeR;
		calculateVolume();

		if (mediaPlayer != null) {
			try {
				this.mediaPlayer.setVolume(this.playingVolumeL, this.playingVolumeR);
			} catch (Exception e) { }
		}
	}

	public void requestVolume(float volume) {
		// For example, requests of 0.3, 0.8 and 0.5 leave 0.8.
		if (volume > highestRequestedVolume) {
			highestRequestedVolume = volume;
		}
	}

	public void updateRequestedVolume() {
		// A positive maximum sets both channels and starts the sound; with no requests the sound
		// stops, and the reset makes the next round start from 0.
		if (highestRequestedVolume > 0.0f) {
			setVolume(highestRequestedVolume, highestRequestedVolume);
			Sound.startSound(this);
		} else {
			Sound.stopSound(this);
		}
		highestRequestedVolume = 0;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called when non-looping playback ends; releasing here makes the next play recreate the
		// player.
		Sound.onSoundFinished(this);
		this.dispose();
	}

	@Override
	public void dispose() {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e) {}
		}
	}

	@Override
	public boolean isPlaying() {
		try {
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Log.e("AudioPlayer", "Cannot query playing state of sound " + Integer.toHexString(resourceId), e);
			return false;
		}
	}

	@Override
	boolean loadFromResourceId(int resourceId) {
		// MediaPlayer.create returns a prepared player or null, and null becomes a false result.
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), resourceId);
		return mediaPlayer != null;
	}

	@Override
	boolean loadFromLocalFileSystem(String overrideSoundUrl) {
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(overrideSoundUrl));
		return mediaPlayer != null;
	}

	@Override
	boolean loadFromUrl(String soundUrl) {
		mediaPlayer = MediaPlayer.create(ResHandler.getContext(), Uri.parse(soundUrl));
		return mediaPlayer != null;
	}
}
