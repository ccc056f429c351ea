package dy.android.at.flowerdefense;

import android.app.ActionBar;
import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.dy.android.R;

import dy.android.at.flowerdefense.config.GameConfig;
import dy.android.at.flowerdefense.fdsound.Sound;

/**
 * The game activity (named by the manifest's DF_XUDX_GAME_ACTIVITY): MainActivity plus the
 * answers about ads, the action bar, the rate-me entry and in-app billing: ads stay on until
 * removed, and no in-app purchase completes.
 */
public class Main extends MainActivity {
	private boolean hasAd_ = true;

	public final IapHelper iapHelper = new IapHelper();

	public static Main getInstance() {
		return (Main) instance;
	}

	public boolean hasAd() {
		return hasAd_;
	}

	public void setHasAd(boolean hasAd) {
		hasAd_ = hasAd;
	}

	/** Hides the action bar; may be called from the GL thread. */
	public void hideActionBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				ActionBar bar = getActionBar();
				if (bar != null)
					bar.hide();
			}
		});
	}

	/** Shows the action bar (the options menu's home on API 11+). */
	public void onRequestActionBar() {
		runOnUiThread(new Runnable() {
			public void run() {
				ActionBar bar = getActionBar();
				if (bar != null)
					bar.show();
			}
		});
	}

	/** The settings menu: sound opens the sound dialog, vibration toggles. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.settings, menu);
		menu.findItem(R.id.settings_vibra).setChecked(GameConfig.ControlsConfig.VIBRA);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_sound:
			showDialog(DIALOG_SOUND_SETTINGS);
			return true;
		case R.id.settings_vibra:
			GameConfig.ControlsConfig.VIBRA = !GameConfig.ControlsConfig.VIBRA;
			item.setChecked(GameConfig.ControlsConfig.VIBRA);
			writeOptions();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** The sound dialog shows Sound's settings; they are taken over when it is dismissed. */
	@Override
	protected Dialog onCreateDialog(int id) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.dialog_sound_settings);
		CheckBox music = (CheckBox) dialog.findViewById(R.id.music_checkbox);
		music.setChecked(Sound.musicEnabled);
		music.setOnCheckedChangeListener(new CheckboxClickedListener());
		CheckBox sfx = (CheckBox) dialog.findViewById(R.id.sfx_checkbox);
		sfx.setChecked(Sound.sfxEnabled);
		sfx.setOnCheckedChangeListener(new CheckboxClickedListener());
		SeekBar musicVolume = (SeekBar) dialog.findViewById(R.id.music_volume);
		musicVolume.setProgress((int) (Sound.volumeMusic * 100));
		musicVolume.setOnSeekBarChangeListener(new VolumeChangedListenerListener());
		SeekBar sfxVolume = (SeekBar) dialog.findViewById(R.id.sfx_volume);
		sfxVolume.setProgress((int) (Sound.volumeSfx * 100));
		sfxVolume.setOnSeekBarChangeListener(new VolumeChangedListenerListener());
		dialog.setOnDismissListener(new SoundDismissListener());
		dialog.findViewById(R.id.sound_settings_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		currentDialog = dialog;
	}

	/** The options menu has no rate-me entry: nothing to show or hide. */
	public void updateRateMeVisibility(boolean visible) {
	}

	/** The market's in-app billing is not available: purchases go through the df pay flow. */
	public boolean inappBillingAllowed() {
		return false;
	}

	/** In-app purchase front; the billing service is absent, so no purchase completes. */
	public static class IapHelper {
		public void requestPurchase(String marketCode, String payload, Runnable onPurchased) {
		}
	}
}
