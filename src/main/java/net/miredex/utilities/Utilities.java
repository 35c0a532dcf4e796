package net.miredex.utilities;

import android.os.Build;
import android.util.Log;
import android.util.Patterns;
import android.widget.TextView;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.miredex.entities.ErrorLog;

import org.json.JSONArray;
import org.json.JSONObject;

/** Shared helpers: logging, JSON readers, null and empty checks, input checks and view values. */
public final class Utilities {

	private static final String TAG = "miredex";
	private static final Pattern DOTNET_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
	private static final String[] DATE_FORMATS = {
		"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	private Utilities() { }

	// Logging

	public static void LogMessage(String message) {
		LogMessage(TAG, message);
	}

	public static void LogMessage(String tag, String message) {
		LogMessage(tag, message, Log.INFO);
	}

	/** Writes at the given priority; below ERROR only while logging is active. */
	public static void LogMessage(String tag, String message, int priority) {
		// ERROR and ASSERT are always written; lower priorities only while
		// Constants.isLoggingActive is set.
		if (Constants.isLoggingActive || priority >= Log.ERROR) {
			// A null tag falls back to TAG, and a null message prints as "null".
			Log.println(priority, tag == null ? TAG : tag, String.valueOf(message));
		}
	}

	public static void LogMessage(Throwable t) {
		if (t != null) {
			Log.e(TAG, String.valueOf(t.getMessage()), t);
		}
	}

	/** Logs the exception and sends it to the error log service on a background thread. */
	public static void logError(Exception ex) {
		LogMessage(ex);
		// The report carries the chain name and device model. ErrorLog runs on a new thread, so
		// the caller never waits for the send.
		ErrorLog error = new ErrorLog(Constants.ChainName + " Android", Build.MODEL, ex);
		new Thread(error).start();
	}

	// JSON readers

	/** The named value as a string, or null when it is missing or JSON null. */
	public static String getString(JSONObject source, String name) {
		// isNull is true for a missing name and for JSON null alike, so both give null.
		if (source == null || name == null || source.isNull(name)) {
			return null;
		}
		// optString turns other values into text, so 5 gives "5" and true gives "true".
		return source.optString(name);
	}

	/**
	 * The named array, read from either a plain array or an XML-style wrapper object holding the
	 * items under itemName (one item or an array of them). Null when the name is missing.
	 */
	public static JSONArray getJSONArray(JSONObject source, String arrayName, String itemName) {
		if (source == null || arrayName == null) {
			return null;
		}
		Object value = source.opt(arrayName);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		// A wrapper object without itemName, or with a value that is not an object, gives an empty
		// array rather than null.
		if (value instanceof JSONObject) {
			Object items = ((JSONObject) value).opt(itemName);
			if (items instanceof JSONArray) {
				return (JSONArray) items;
			}
			JSONArray output = new JSONArray();
			if (items instanceof JSONObject) {
				output.put(items);
			}
			return output;
		}
		// A string, number or boolean under arrayName gives null.
		return null;
	}

	/**
	 * The named date, or null when missing or unreadable. Reads epoch milliseconds, .NET
	 * "/Date(ms[+-hhmm])/" and ISO "yyyy-MM-ddTHH:mm:ss" (optional fraction and zone; local time
	 * without a zone).
	 */
	public static Date getDate(JSONObject source, String name) {
		if (source == null || name == null || source.isNull(name)) {
			return null;
		}
		Object value = source.opt(name);
		if (value instanceof Number) {
			// A number is read as milliseconds since the epoch.
			return new Date(((Number) value).longValue());
		}
		// value is not null here, because missing names and JSON null returned above.
		String text = value.toString().trim();

		Matcher m = DOTNET_DATE.matcher(text);
		// find() accepts text around the pattern. The offset group is ignored, so
		// "/Date(1000+0100)/" gives Date(1000).
		if (m.find()) {
			return new Date(Long.parseLong(m.group(1)));
		}

		// The formats have no fraction, so it is removed. "Z" becomes "+0000" and "+02:00" becomes
		// "+0200", the form the Z pattern reads.
		text = text.replaceAll("\\.\\d+", "")
				.replaceAll("Z$", "+0000")
				.replaceAll("([+-]\\d\\d):(\\d\\d)$", "$1$2");
		// Zoned formats come first. The others parse in the device's default time zone.
		for (String format : DATE_FORMATS) {
			// A new parser each time, because SimpleDateFormat is not thread-safe.
			SimpleDateFormat parser = new SimpleDateFormat(format, Locale.US);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over.
			parser.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = parser.parse(text, position);
			// The whole text must be consumed. Otherwise "yyyy-MM-dd" would accept a longer string
			// by reading only its start.
			if (date != null && position.getIndex() == text.length()) {
				return date;
			}
		}
		return null;
	}

	/** Null for null, empty or blank text; otherwise the text unchanged. */
	public static String getNull(String value) {
		// The trim only tests for blank text. "  " gives null, but " a " is returned with its
		// spaces.
		return isNullOrEmpty(value) || value.trim().length() == 0 ? null : value;
	}

	// Null and empty checks

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	public static int isNull(Integer value, int defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static double isNull(Double value, double defaultValue) {
		return value == null ? defaultValue : value;
	}

	public static boolean hasData(Collection<?> source) {
		return source != null && !source.isEmpty();
	}

	public static boolean hasData(Object[] source) {
		return source != null && source.length > 0;
	}

	/** The item at index, or null for a null source or an index out of range. */
	public static <T> T getItemAtIndex(T[] source, int index) {
		if (source == null || index < 0 || index >= source.length) {
			return null;
		}
		return source[index];
	}

	/** The item at index, or null for a null source or an index out of range. */
	public static <T> T getItemAtIndex(List<T> source, int index) {
		if (source == null || index < 0 || index >= source.size()) {
			return null;
		}
		return source.get(index);
	}

	// Input checks

	public static boolean isEmailAddress(String value) {
		// matches() needs the whole string to be an address, not just a part of it.
		return value != null && Patterns.EMAIL_ADDRESS.matcher(value).matches();
	}

	public static boolean isPhoneNumber(String value) {
		return value != null && Patterns.PHONE.matcher(value).matches();
	}

	// View values

	/** The view's text, or null when it is empty or blank. */
	public static String getValue(TextView view) {
		if (view == null || view.getText() == null) {
			return null;
		}
		return getNull(view.getText().toString());
	}

	/** Sets the view's text; null sets empty text. */
	public static void setValue(TextView view, String value) {
		if (view != null) {
			view.setText(value == null ? "" : value);
		}
	}

	// Waiting

	/** A thread whose start() waits about 100 ms on the calling thread; used in wait loops. */
	public static Thread getDataLoadingWaitThread() {
		// start() is overridden to call run() directly. No thread is created, and start() blocks
		// the caller for about 100 ms.
		return new Thread() {
			@Override
			public void run() {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					// An interrupt just ends the wait early.
					LogMessage(e);
				}
			}

			@Override
			public synchronized void start() {
				run();
			}
		};
	}
}
