package net.miredex.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the app's shared preferences. */
public final class Preferences {

	private static final String NAME = "miredex_preferences";

	public static final class Keys {
		/** The ID of the current shopping list. */
		public static final String ShoppingListID = "ShoppingListID";
	}

	private Preferences() { }

	private static SharedPreferences getPreferences(Context context) {
		// Every call opens the same private file by NAME, so values are shared across the whole
		// app.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** Returns the stored value, or 0 when none is stored. */
	public static Integer getValue(Context context, String key) {
		// A stored 0 and no stored value both return 0, so 0 cannot mean a real ID.
		return getPreferences(context).getInt(key, 0);
	}

	public static void setValue(Context context, String key, int value) {
		// commit() writes before returning and blocks the calling thread until then.
		getPreferences(context).edit().putInt(key, value).commit();
	}
}
