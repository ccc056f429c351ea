package dy.android.at.flowerdefense.fdsound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dy.android.CoreGraphics.ResHandler;
import com.dy.android.R;
import com.dy.android.cocos2d.CCActionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu and level music switching and the sound actions a level runs. */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {
	AudioPlayer battle;

	@Before
	public void setUp() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ResHandler.setup(a, a.getPackageName());
		Sound.musicEnabled = true;
		Sound.volumeMusic = 0.5f;
		Sound.loadMenuSounds();
		Sound.loadSounds();
		Sound.stopAllSounds();
		battle = AudioPlayer.createWithSound(AudioPlayer.PlayerType.MediaPlayer, AudioPlayer.SoundType.Music, R.raw.battle_loop);
		battle.setIsBackgroundMusic(true);
	}

	@Test
	public void menuMusicOutlivesTheLevelSounds() {
		assertTrue(Sound.clickButton instanceof AudioPlayerWithSoundPool);
		Sound.setBGM(Sound.mainMenuLoop);
		assertSame(Sound.mainMenuLoop, Sound.currentBackgroundMusic);
		// music off: the music to play is kept, so switching on starts it
		Sound.musicEnabled = false;
		Sound.startSound(battle);
		assertSame(battle, Sound.currentBackgroundMusic);
		Sound.musicEnabled = true;
		Sound.updateSettings();
		Sound.clearSounds();
		assertNull(Sound.currentBackgroundMusic);

		// leaving a level: the menu loop starts before the game scene exits
		Sound.setBGM(Sound.selectionMenuLoop);
		Sound.clearSounds();
		assertSame(Sound.selectionMenuLoop, Sound.currentBackgroundMusic);
	}

	@Test
	public void waveStingThenFadesTheLoopIn() {
		CCActionManager am = CCActionManager.sharedManager();
		Sound.sfxEnabled = false; // the sting is skipped at once
		SoundAction.CCSequenceEx seq = SoundAction.CCSequenceEx.actions(
				SoundAction.CCSoundPlay.action(SoundAction.CCSoundPlay.class),
				SoundAction.CCSoundStartWithFade.actionWithPlayer(SoundAction.CCSoundStartWithFade.class, battle, 1f, 0.8f));
		Sound.explosionSound.runAction(seq);
		am.update(0.1f);
		assertSame(battle, Sound.currentBackgroundMusic);
		am.update(0f);
		assertEquals(0f, battle.getVolume(), 0.001f);
		am.update(0.5f);
		assertEquals(0.4f, battle.getVolume(), 0.001f);
		am.update(0.6f);
		assertEquals(0.8f, battle.getVolume(), 0.001f);
		assertTrue(seq.isDone());

		battle.runAction(SoundAction.CCSoundFadeAndStop.actionWithDuration(SoundAction.CCSoundFadeAndStop.class, 1f, 0f));
		am.update(0f);
		am.update(0.5f);
		assertEquals(0.4f, battle.getVolume(), 0.001f);
		am.update(0.5f);
		assertEquals(0f, battle.getVolume(), 0.001f);
		Sound.sfxEnabled = true;
	}
}
