package cn.cmgame.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's account preferences.
 */
public class PrefsHelper {
	private final SharedPreferences prefs;

	public PrefsHelper(Context context) {
		prefs = context.getSharedPreferences("cmgc_accounts", Context.MODE_PRIVATE);
	}

	public Reader getReader() {
		return new Reader();
	}

	public Editor getEditor() {
		return new Editor();
	}

	public class Reader {
		public String getString(String key, String defValue) {
			return prefs.getString(key, defValue);
		}

		/** Ends a read (nothing to release). */
		public void complete() {
		}
	}

	public class Editor {
		private final SharedPreferences.Editor editor = prefs.edit();

		public void putString(String key, String value) {
			editor.putString(key, value);
		}

		public void remove(String key) {
			editor.remove(key);
		}

		public void commit() {
			editor.commit();
		}
	}
}
