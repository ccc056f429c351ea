/*
 * Keeps integer pool handles keyed by a category taken from the resource name, with streamId 0
 * meaning not playing. Its three load methods return false, so the loadSoundResource call in init
 * always ends in the error log. Play, pause and stop only compute volumes or clear streamId. The
 * factory picks this class for SoundPool requests only when openSLES_Available is true.
 */
package dy.android.at.flowerdefense.fdsound;

import android.util.Log;

import com.dy.android.CoreGraphics.ResHandler;

import java.util.HashMap;
import java.util.Iterator;

public class AudioPlayerWithOpenSL extends AudioPlayer {

	private static enum SoundPoolId {
		None,
		Shooting,
		Speech,
		Explosion,
		Generic,
		Movement,
	}

	private static int POOL_ID_SPEECH = 0;
	private static int POOL_ID_SHOOTING = 1;
	private static int POOL_ID_EXPLOSION = 2;
	private static int POOL_ID_GENERIC = 3;
	/**
	 * Pool handles by category; shutdownEngine empties it.
	 */
	private static HashMap<SoundPoolId, Integer> loadedSoundPools = new HashMap<SoundPoolId, Integer>();
	private static HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();

	/**
	 * -1 means no pool is assigned; init checks this after loading.
	 */
	private int soundPool;
	private int soundId;
	private int streamId;

	static {
		SoundPoolId id = SoundPoolId.Speech;
	}

	@Override
	void init(SoundType soundType, int resourceId) {
		this.soundType = soundType;
		this.playerType = PlayerType.SoundPool;
		this.resourceId = resourceId;
		this.volumeLeft = 1.0f;
		this.volumeRight = 1.0f;
		this.soundPool = -1;

		if (!loadSoundResource(resourceId) || soundPool == -1) {
			Log.e("AudioPlayer", "Could not load AudioPlayer for resource: " + Integer.toHexString(resourceId));
		}

		calculateVolume();
	}

	static void shutdownEngine() {
		for (Iterator<Integer> it = loadedSoundPools.values().iterator(); it.hasNext(); ) {
			int handle = it.next();
		}
		// Clearing drops every category handle at once.
		loadedSoundPools.clear();
	}

	@Override
	void play() {
		// Refreshes the playing volumes from the current channel volumes and global factors.
		calculateVolume();
		int soundPool = this.soundPool;
		int soundId = this.soundId;
		float playingVolumeL = this.playingVolumeL;
		float playingVolumeR = this.playingVolumeR;
	}

	@Override
	void pause() {
		if (this.streamId != 0) {
			int soundPool = this.soundPool;
			int streamId = this.streamId;
			// Resetting to 0 makes isPlaying report false.
			this.streamId = 0;
		}
	}

	@Override
	void stop() {
		if (this.streamId != 0) {
			int soundPool = this.soundPool;
			int streamId = this.streamId;
			this.streamId = 0;
		}
	}

	@Override
	public void setVolume(float volumeL, float volumeR) {
		this.volumeLeft = volumeL;
		this.volumeRight = volumeR;
		calculateVolume();
	}

	@Override
	public void requestVolume(float volume) {}

	@Override
	public void updateRequestedVolume() {}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isPlaying() {
		return streamId != 0;
	}

	@Override
	boolean loadFromResourceId(int resourceId) {

		return false;
	}

	@Override
	boolean loadFromLocalFileSystem(String path) {
		return false;
	}

	@Override
	boolean loadFromUrl(String url) {
		return false;
	}

	private int searchSoundPool(int resourceId) {
		SoundPoolId id = searchSoundPoolId(resourceId);
		Integer SoundManager = loadedSoundPools.get(id);
		return SoundManager;
	}

	private SoundPoolId searchSoundPoolId(int resourceId) {
		// Query resource name to control which sound pool to use
		String name = ResHandler.getResources().getResourceEntryName(resourceId);

		SoundPoolId poolId = SoundPoolId.Generic;
		// The checks run in the order speech, shooting, explosion, so a name like shooting_laser
		// maps to Shooting and any other name to Generic.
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
