package dy.android.at.flowerdefense.fdsound;

import com.dy.android.CoreTypes.NSObject;
import com.dy.android.cocos2d.CCAction;
import com.dy.android.cocos2d.CCActionInstant;
import com.dy.android.cocos2d.CCActionInterval;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Actions that play and fade sounds. CCSoundStart runs on any node; the others run on an
 * AudioPlayer (AudioPlayer.runAction).
 */
public class SoundAction {

	/** Starts a player when the action runs. */
	public static class CCSoundStart extends CCActionInstant {
		protected AudioPlayer player;

		public static <T extends CCSoundStart> T actionWithPlayer(Class<T> type, AudioPlayer p) {
			T a = NSObject.alloc(type);
			a.initWithPlayer(p);
			return a;
		}

		public void initWithPlayer(AudioPlayer p) {
			super.init();
			player = p;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			Sound.startSound(player);
		}
	}

	/** Plays the target player; done when it stopped playing. */
	public static class CCSoundPlay extends CCAction.CCFiniteTimeAction {
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			Sound.startSound((AudioPlayer) aTarget);
		}

		public boolean isDone() {
			return !((AudioPlayer) originalTarget_).isPlaying();
		}
	}

	/** Starts a player silent and fades it up to a volume. */
	public static class CCSoundStartWithFade extends CCActionInterval {
		protected AudioPlayer player;
		protected float volume;

		public static <T extends CCSoundStartWithFade> T actionWithPlayer(Class<T> type, AudioPlayer p, float duration, float volume) {
			T a = NSObject.alloc(type);
			a.initWithDuration(duration);
			a.player = p;
			a.volume = volume;
			return a;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			player.setVolume(0, 0);
			Sound.startSound(player);
		}

		public void update(float t) {
			player.setVolume(volume * t, volume * t);
		}
	}

	/** Fades the target player from its volume to a volume. */
	public static class CCSoundFade extends CCActionInterval {
		protected float startVolume;
		protected float endVolume;

		public static <T extends CCSoundFade> T actionWithDuration(Class<T> type, float duration, float volume) {
			T a = NSObject.alloc(type);
			a.initWithDuration(duration);
			a.endVolume = volume;
			return a;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			startVolume = ((AudioPlayer) aTarget).getVolume();
		}

		public void update(float t) {
			float v = startVolume + (endVolume - startVolume) * t;
			((AudioPlayer) target_).setVolume(v, v);
		}
	}

	/** Fades the target player, then stops it. */
	public static class CCSoundFadeAndStop extends CCSoundFade {
		public void update(float t) {
			super.update(t);
			if (t >= 1)
				Sound.stopSound((AudioPlayer) target_);
		}
	}

	/** Runs actions one after the other, each until it is done (sounds have no fixed length). */
	public static class CCSequenceEx extends CCAction.CCFiniteTimeAction {
		protected ArrayList<CCAction.CCFiniteTimeAction> actions_;
		protected int current_;

		public static CCSequenceEx actions(CCAction.CCFiniteTimeAction... actions) {
			CCSequenceEx s = new CCSequenceEx();
			s.init();
			s.actions_ = new ArrayList<CCAction.CCFiniteTimeAction>(Arrays.asList(actions));
			return s;
		}

		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			current_ = 0;
			actions_.get(0).startWithTarget(aTarget);
		}

		public void step(float dt) {
			CCAction.CCFiniteTimeAction a = actions_.get(current_);
			a.step(dt);
			if (a.isDone()) {
				a.stop();
				if (++current_ < actions_.size())
					actions_.get(current_).startWithTarget(target_);
			}
		}

		public boolean isDone() {
			return current_ >= actions_.size();
		}

		public void stop() {
			if (current_ < actions_.size())
				actions_.get(current_).stop();
			super.stop();
		}
	}
}
