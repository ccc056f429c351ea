package dy.android.at.flowerdefense.fdsound;

import com.dy.android.R;

import dy.android.at.flowerdefense.fdsound.AudioPlayer.PlayerType;
import dy.android.at.flowerdefense.fdsound.AudioPlayer.SoundType;

import java.util.ArrayList;

/**
 * Static sound manager: settings, the shared players and the list of playing players.
 */
public class Sound {
	public static boolean musicEnabled = true;
	public static boolean sfxEnabled = true;
	public static float volumeMusic = 0.5f;
	public static float volumeSfx = 0.75f;
	/** true while the system paused the app; MediaPlayers are not started meanwhile */
	public static boolean isPaused = false;
	public static boolean enableOverrides = false;
	public static String overrideRoot = null;
	public static AudioPlayer currentBackgroundMusic;

	// menu sounds
	public static AudioPlayer clickButton;
	public static AudioPlayer clickScaleButton;
	public static AudioPlayer mainMenuLoop;
	public static AudioPlayer selectionMenuLoop;
	public static AudioPlayer menuInTitle;
	public static AudioPlayer menuInSign;
	public static AudioPlayer menuPigeon1;
	public static AudioPlayer menuPigeon2;
	public static AudioPlayer unlockSound;
	public static AudioPlayer achievement;
	public static AudioPlayer jingleWon;
	public static AudioPlayer jingleLost;
	public static AudioPlayer gloryCoin;
	public static AudioPlayer buyItemSound;
	public static AudioPlayer previewSoldier;
	public static AudioPlayer previewTank;
	public static AudioPlayer previewMedic;
	public static AudioPlayer previewFlamer;

	// in-game sounds
	public static AudioPlayer crateCollect;
	public static AudioPlayer crateLand;
	public static AudioPlayer crateNoCollect;
	public static AudioPlayer crateSelect;
	public static AudioPlayer menuOpen;
	public static AudioPlayer menuClose;
	public static AudioPlayer planeSound;
	public static AudioPlayer bombDropSound;
	public static AudioPlayer explosionSound;

	/** players started and not yet stopped or finished */
	private static ArrayList<AudioPlayer> playing = new ArrayList<AudioPlayer>();

	private static AudioPlayer sfx(int resId) {
		return AudioPlayer.createWithSound(PlayerType.SoundPool, SoundType.Sfx, resId);
	}

	private static AudioPlayer media(SoundType type, int resId) {
		return AudioPlayer.createWithSound(PlayerType.MediaPlayer, type, resId);
	}

	private static AudioPlayer loop(int resId) {
		AudioPlayer p = media(SoundType.Music, resId);
		p.setIsLooping(true);
		p.setIsBackgroundMusic(true);
		return p;
	}

	/** Creates the players of the menus (once; they are used in the game too). */
	public static void loadMenuSounds() {
		if (clickButton != null)
			return;
		clickButton = sfx(R.raw.generic_menu_button_01);
		clickScaleButton = sfx(R.raw.generic_menu_button_02);
		mainMenuLoop = loop(R.raw.menu_loop);
		selectionMenuLoop = loop(R.raw.selection_screen_loop);
		menuInTitle = sfx(R.raw.generic_menu_zoomin_title);
		menuInSign = sfx(R.raw.generic_menu_zoomin_sign);
		menuPigeon1 = sfx(R.raw.generic_menu_pigeon4);
		menuPigeon2 = sfx(R.raw.generic_menu_pigeon5);
		unlockSound = sfx(R.raw.generic_unlock);
		achievement = media(SoundType.Sfx, R.raw.jingle_achievement);
		jingleWon = media(SoundType.Music, R.raw.jingle_level_completed);
		jingleLost = media(SoundType.Music, R.raw.jingle_game_over);
		gloryCoin = sfx(R.raw.generic_glory_coin);
		buyItemSound = sfx(R.raw.generic_buy_soldier);
		previewSoldier = sfx(R.raw.generic_preview_soldier);
		previewTank = sfx(R.raw.generic_preview_tank);
		previewMedic = sfx(R.raw.generic_preview_medic);
		previewFlamer = sfx(R.raw.generic_preview_flamer);
	}

	/** (Re)creates the players used inside a level. */
	public static void loadSounds() {
		crateCollect = sfx(R.raw.generic_crate_collect);
		crateLand = sfx(R.raw.generic_crate_land);
		crateNoCollect = sfx(R.raw.generic_crate_no_pickup);
		crateSelect = sfx(R.raw.generic_crate_select);
		menuOpen = sfx(R.raw.generic_selection_menu_open);
		menuClose = sfx(R.raw.generic_selection_menu_close);
		planeSound = media(SoundType.Sfx, R.raw.generic_glede1_airplane);
		bombDropSound = sfx(R.raw.generic_glede2_bombdrop);
		explosionSound = sfx(R.raw.generic_glede3_explosion);
	}

	private static boolean enabled(AudioPlayer p) {
		if (p.soundType() == SoundType.Music)
			return musicEnabled && volumeMusic > 0;
		return sfxEnabled && volumeSfx > 0;
	}

	/**
	 * Plays p if its kind of sound is on. A background music player replaces the current one
	 * (also while music is off, so that switching it on starts it).
	 */
	public static void startSound(AudioPlayer p) {
		if (p == null)
			return;
		if (p.isBackgroundMusic()) {
			if (currentBackgroundMusic != null && currentBackgroundMusic != p)
				stopSound(currentBackgroundMusic);
			currentBackgroundMusic = p;
		}
		if (!enabled(p))
			return;
		p.calculateVolume();
		p.play();
		if (!playing.contains(p))
			playing.add(p);
	}

	public static void stopSound(AudioPlayer p) {
		if (p == null)
			return;
		p.stop();
		playing.remove(p);
	}

	/** Switches the menu music to p; nothing happens if p is already playing. */
	public static void setBGM(AudioPlayer p) {
		if (p == null || (p == currentBackgroundMusic && p.isPlaying()))
			return;
		p.setIsLooping(true);
		p.setIsBackgroundMusic(true);
		// a fade out may have left it silent
		p.setVolume(1f, 1f);
		startSound(p);
	}

	/** Starts or stops the background music after music was switched on or off. */
	public static void updateSettings() {
		if (currentBackgroundMusic == null)
			return;
		if (enabled(currentBackgroundMusic))
			startSound(currentBackgroundMusic);
		else
			stopSound(currentBackgroundMusic);
	}

	/** Applies changed volume settings to the playing players. */
	public static void updateVolumes() {
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing))
			p.updateVolume();
	}

	public static void onSystemPause() {
		isPaused = true;
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing)) {
			if (p.playerType() == PlayerType.MediaPlayer)
				p.pause();
		}
	}

	public static void onSystemResume() {
		isPaused = false;
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing)) {
			if (p.playerType() == PlayerType.MediaPlayer)
				p.play();
		}
	}

	public static void stopAllSfx() {
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing)) {
			if (p.soundType() == SoundType.Sfx)
				stopSound(p);
		}
	}

	public static void stopAllSounds() {
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing))
			stopSound(p);
		currentBackgroundMusic = null;
	}

	/** Stops and releases the sounds of a level; the menu music keeps playing. */
	public static void clearSounds() {
		for (AudioPlayer p : new ArrayList<AudioPlayer>(playing)) {
			if (p == mainMenuLoop || p == selectionMenuLoop)
				continue;
			stopSound(p);
			p.dispose();
			if (p == currentBackgroundMusic)
				currentBackgroundMusic = null;
		}
	}

	static void onSoundStarted(AudioPlayer p) {
		if (!playing.contains(p))
			playing.add(p);
	}

	static void onSoundStopped(AudioPlayer p) {
		playing.remove(p);
	}

	static void onSoundFinished(AudioPlayer p) {
		playing.remove(p);
	}
}
