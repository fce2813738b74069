/*
 * Converts Calendar values to and from the server's text format and to short display strings, and
 * copies the HttpClient session cookie onto other URLConnections. Each call builds its own
 * SimpleDateFormat, so the static methods share no formatter state, and output uses the Calendar's
 * own time zone.
 */
package com.evlanix.net;

import com.evlanix.app.Application;

import java.net.URLConnection;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.cookie.Cookie;

/**
 * Time formats of the server protocol and of the screens, and the session cookie for plain
 * connections. The server writes times as "yyyy-MM-dd HH:mm:ss" in local time.
 */
public class Utility {
	private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String RES_COOKIE_KEY_HEADER = "com.evlanix.net.cookie.keyheader";

	// Tried in turn; the server sometimes leaves out the seconds or the whole time.
	private static final String[] SERVER_TIME_INPUT_FORMATS = { SERVER_TIME_FORMAT, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * Null for an empty time (a row whose item is not loaded yet reads ""); throws
	 * IllegalArgumentException for null or text in none of the server formats.
	 */
	public static Calendar parseTimeFromServerFormat(String time) {
		// Blank text returns null before any parsing; null itself falls through to the exception
		// below.
		if (time != null && time.trim().isEmpty()) {
			return null;
		}
		if (time != null) {
			String text = time.trim();
			for (String format : SERVER_TIME_INPUT_FORMATS) {
				// Locale.US fixes the digits, and strict parsing rejects values such as month 13
				// instead of rolling them over.
				SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
				f.setLenient(false);
				ParsePosition pos = new ParsePosition(0);
				Date date = f.parse(text, pos);
				// The whole trimmed text must be consumed, so no trailing part is silently
				// dropped; a time with hour and minute but no seconds fails the first format and
				// is read by the second, with seconds 0.
				if (date != null && pos.getIndex() == text.length()) {
					// Calendar.getInstance uses the default zone, the same one the parser read the
					// local server time in.
					Calendar ret = Calendar.getInstance();
					ret.setTime(date);
					return ret;
				}
			}
		}
		throw new IllegalArgumentException("Not a server time: " + time);
	}

	public static String formatTimeAsServerFormat(Calendar time) {
		return format(SERVER_TIME_FORMAT, time, Locale.US);
	}

	// "09:05"
	public static String getHourMinueString(Calendar time) {
		return format("HH:mm", time, Locale.US);
	}

	// "03-07"
	public static String getMonthDateString(Calendar time) {
		return format("MM-dd", time, Locale.US);
	}

	// "2016-03-07"
	public static String getYearMonthDateString(Calendar time) {
		return format("yyyy-MM-dd", time, Locale.US);
	}

	// The month's name in the locale, e.g. "March".
	public static String getMonthString(Calendar time, Locale locale) {
		return format("MMMM", time, locale);
	}

	// The short week day name in the locale, e.g. "Mon".
	public static String getWeekDayString(Calendar time, Locale locale) {
		return getWeekDayString(time, locale, false);
	}

	// fullName gives e.g. "Monday" instead of "Mon".
	public static String getWeekDayString(Calendar time, Locale locale, boolean fullName) {
		return format(fullName ? "EEEE" : "EEE", time, locale);
	}

	// False when either is null.
	public static boolean isSameDay(Calendar a, Calendar b) {
		// Compares year and day-of-year, each read in its own Calendar's zone.
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Sends the session cookie (its name is resource RES_COOKIE_KEY_HEADER) that HttpClient holds.
	 * Call before connect(); without a session nothing is added.
	 */
	public static void attachCurrentSessionID(URLConnection connection) {
		Application app = Application.getApplication();
		Object name = app == null ? null : app.getResource(RES_COOKIE_KEY_HEADER);
		if (name == null) {
			return;
		}
		// Only the first stored cookie with the configured name is sent; a secure-only one is
		// skipped unless the connection is https.
		for (Cookie c : HttpClient.instance().getCookieStore().getCookies()) {
			if (name.equals(c.getName()) && (!c.isSecure() || "https".equalsIgnoreCase(connection.getURL().getProtocol()))) {
				connection.addRequestProperty("Cookie", c.getName() + "=" + c.getValue());
				return;
			}
		}
	}

	private static String format(String pattern, Calendar time, Locale locale) {
		SimpleDateFormat f = new SimpleDateFormat(pattern, locale == null ? Locale.getDefault() : locale);
		// Formatting in the Calendar's zone rather than the device default shows the same wall
		// time the Calendar holds.
		f.setTimeZone(time.getTimeZone());
		return f.format(time.getTime());
	}
}
