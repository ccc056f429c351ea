package dy.android.at.flowerdefense.fdsound;

import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.dy.android.CoreGraphics.ResHandler;

import java.util.HashMap;

/**
 * Plays sounds with the SoundPool.
 *
 */
class AudioPlayerWithSoundPool extends AudioPlayer
{
	// starts at the highest priority and is decremented with each played sound
	private static int soundPoolPriority = Integer.MAX_VALUE;

	private enum SoundPoolId {
		None,
		Shooting,
		Speech,
		Explosion,
		Generic,
		Movement,
	}

	private static HashMap<SoundPoolId, SoundPool> loadedSoundPools = new HashMap<SoundPoolId, SoundPool>();
	private static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();

	private SoundPool soundPool;
	private int soundId;
	private int streamId;

	static {
		loadedSoundPools.put(SoundPoolId.Speech, new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Shooting, new SoundPool(5, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Explosion, new SoundPool(2, AudioManager.STREAM_MUSIC, 0));
		loadedSoundPools.put(SoundPoolId.Generic, new SoundPool(4, AudioManager.STREAM_MUSIC, 0));
	}

	@Override
	void init(SoundType soundType, int resourceId){
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		this.streamId = 0;

		// load and register audio resource
		if (!loadSoundResource(resourceId) || soundPool == null) {
			Log.e("AudioPlayer", "Could not load AudioPlayer for resource: " + resourceId);
		}

		calculateVolume();
	}

	@Override
	void play() {
		int priority = AudioPlayerWithSoundPool.soundPoolPriority--;
		if (isLooping) {
			Log.w("AudioPlayer", "SoundPool does not support looping at the moment. Looping flag will be ignored");
		}
		calculateVolume();
		this.streamId = soundPool.play(soundId, playingVolumeL, playingVolumeR, priority, 0, 1.0f);
	}

	@Override
	void pause() {
		soundPool.stop(streamId);
		streamId = 0;
	}

	@Override
	void stop() {
		soundPool.stop(streamId);
		streamId = 0;
	}

	@Override
	public void setVolume(float volumeL, float volumeR) {
		this.volumeLeft = volumeL;
		this.volumeRight = volumeR;
		calculateVolume();

		if (this.streamId != 0) {
			this.soundPool.setVolume(this.streamId, this.playingVolumeL, this.playingVolumeR);
		}
	}

	@Override
	public void requestVolume(float volume) {}

	@Override
	public void updateRequestedVolume() {}

	@Override
	public void dispose() {
		// sound pools are shared between players, so nothing is released per player
	}

	@Override
	public boolean isPlaying() {
		return streamId != 0;
	}

	@Override
	boolean loadFromResourceId(int resourceId) {
		Integer SoundManager = loadedSounds.get(resourceId);

		// Obtain sound pool to use from resource id
		SoundPool soundPool = searchSoundPool(resourceId);
		if (soundPool == null) {
			Log.e("AudioPlayer", "Cannot find soundpool for " + Integer.toHexString(resourceId));
			return false;
		}

		// load sound if not already in cache, then register to the given player
		this.soundId = 0;
		if (SoundManager == null) {
			this.soundId = soundPool.load(ResHandler.getContext(), resourceId, 1);
			loadedSounds.put(resourceId, this.soundId);
		} else {
			this.soundId = SoundManager.intValue();
		}

		this.soundPool = soundPool;

		return this.soundId != 0;
	}

	@Override
	boolean loadFromLocalFileSystem(String overrideSoundUrl) {
		Integer SoundManager = loadedSounds.get(this.resourceId);

		// Obtain sound pool to use from resource id
		SoundPool soundPool = searchSoundPool(resourceId);
		if (soundPool == null) {
			Log.e("AudioPlayer", "Cannot find soundpool for " + Integer.toHexString(resourceId));
			return false;
		}

		// load sound if not already in cache, then register to the given player
		this.soundId = 0;
		if (SoundManager == null) {
			this.soundId = soundPool.load(overrideSoundUrl, 1);
			loadedSounds.put(this.resourceId, this.soundId);
		} else {
			this.soundId = SoundManager.intValue();
		}

		this.soundPool = soundPool;

		return this.soundId != 0;
	}

	@Override
	boolean loadFromUrl(String soundUrl) {
		Integer SoundManager = loadedSounds.get(this.resourceId);

		// Obtain sound pool to use from resource id
		SoundPool soundPool = searchSoundPool(resourceId);
		if (soundPool == null) {
			Log.e("AudioPlayer", "Cannot find soundpool for " + Integer.toHexString(resourceId));
			return false;
		}

		// load sound if not already in cache, then register to the given player
		this.soundId = 0;
		if (SoundManager == null) {
			this.soundId = soundPool.load(soundUrl, 1);
			loadedSounds.put(this.resourceId, this.soundId);
		} else {
			this.soundId = SoundManager.intValue();
		}

		this.soundPool = soundPool;

		return this.soundId != 0;
	}

	private SoundPool searchSoundPool(int resourceId) {
		SoundPoolId id = searchSoundPoolId(resourceId);
		SoundPool soundPool = loadedSoundPools.get(id);
		return soundPool;
	}

	private SoundPoolId searchSoundPoolId(int resourceId) {
		// Query resource name to control which sound pool to use
		String name = ResHandler.getResources().getResourceEntryName(resourceId);

		SoundPoolId poolId = SoundPoolId.Generic;
		if (name.startsWith("speech")) {
			poolId = SoundPoolId.Speech;
		} else if (name.startsWith("shooting")) {
			poolId = SoundPoolId.Shooting;
		} else if (name.startsWith("explosion")) {
			poolId = SoundPoolId.Explosion;
		}
		return poolId;
	}
}
