/*
 * Stateless static helpers: logging filtered by priority, the hash used as page id, and date
 * conversion built on two private helpers, parse (one strict pattern) and parseAny (a list of
 * patterns tried in order). Also resource and device queries, Base64 object serialization and the
 * JSON bodies sent with the user's credentials. The string date conversions return their input
 * unchanged when it does not parse, except getDateTimeString, which returns null; the Date and
 * Calendar getters return null.
 */
package it.torvaren.android.hkhealth.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import it.torvaren.android.hkhealth.HKApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the app: logging, page ids, dates, resources, network and
 * serialization. The "ISO" date-time form of this code base is yyyy/MM/dd HH:mm, which sorts as
 * text; the display form is dd/MM/yyyy HH:mm.
 */
public class Utility {

	public static final String ISO_DATE = "yyyy/MM/dd";
	public static final String ISO_DATETIME = "yyyy/MM/dd HH:mm";

	// Forms accepted from the user (display) and from the server.
	private static final String[] DATETIME_PATTERNS = {ISO_DATETIME, HKApplication.dateTimeFormat,
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss"};
	/**
	 * Date-only forms, which getDateFromString tries only after every date-time form has failed.
	 */
	private static final String[] DATE_PATTERNS = {ISO_DATE, HKApplication.dateFormat, "yyyy-MM-dd"};

	public static void writeLog(int prio, String tag, String msg) {
		// Messages below WARN are dropped unless the app runs in DEBUG; String.valueOf turns a
		// null tag or message into the text null.
		if (HKApplication.DEBUG || prio >= Log.WARN)
			Log.println(prio, String.valueOf(tag), String.valueOf(msg));
	}

	public static void writeLog(int prio, String tag, String msg, Throwable tr) {
		writeLog(prio, tag, msg + "\n" + Log.getStackTraceString(tr));
	}

	/**
	 * 64-bit FNV-1a hash of the page name: stable across runs and never 0 for a non-empty name.
	 */
	public static long hashlong(String s) {
		// Starts from the FNV offset basis and, for each char, XORs it in and multiplies by the
		// FNV prime, wrapping modulo 2^64; an empty string returns the start value unchanged.
		long h = 0xcbf29ce484222325L;
		for (int i = 0; i < s.length(); i++) {
			h ^= s.charAt(i);
			h *= 0x100000001b3L;
		}
		return h;
	}

	/**
	 * A string resource by name; "" when it does not exist.
	 */
	public static String getResourceString(Context ctx, String name) {
		int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
		return id == 0 ? "" : ctx.getResources().getString(id);
	}

	public static String getStringFromCalendar(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ITALY).format(c.getTime());
	}

	/**
	 * Null when the text does not match the pattern.
	 */
	public static Calendar getCalFromString(String s, String pattern) {
		Date d = parse(s, pattern);
		if (d == null)
			return null;
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		return c;
	}

	public static String getDateNow(String pattern) {
		return getStringFromCalendar(Calendar.getInstance(), pattern);
	}

	public static Date getNow() {
		return new Date();
	}

	/**
	 * Joins a date in datePattern and a time HH:mm into the ISO date-time.
	 */
	public static String getDateTimeString(String date, String time, String datePattern) {
		// The pattern gains " HH:mm" to match the joined text: with datePattern dd/MM/yyyy and
		// time 08:30 the result is in yyyy/MM/dd 08:30 form, or null when either part does not
		// parse.
		Date d = parse(date + " " + time, datePattern + " HH:mm");
		return d == null ? null : format(d, ISO_DATETIME);
	}

	public static Date getDateTimeFromString(String iso) {
		return parseAny(iso, DATETIME_PATTERNS);
	}

	/**
	 * A date from the server, in any of the accepted date-time or date forms.
	 */
	public static Date getDateFromString(String s) {
		// Date-time forms are tried first because parse may read only a prefix, so a date-only
		// pattern would also match date-time text and drop its time.
		Date d = parseAny(s, DATETIME_PATTERNS);
		return d != null ? d : parseAny(s, DATE_PATTERNS);
	}

	public static String datetimeFromIso(String iso) {
		Date d = parseAny(iso, DATETIME_PATTERNS);
		return d == null ? iso : format(d, HKApplication.dateTimeFormat);
	}

	public static String datetimeToIso(String s) {
		Date d = parseAny(s, DATETIME_PATTERNS);
		return d == null ? s : format(d, ISO_DATETIME);
	}

	/**
	 * A date in pattern (dd/MM/yyyy when null) to yyyy/MM/dd.
	 */
	public static String dateToIso(String date, String pattern) {
		Date d = parse(date, pattern == null ? HKApplication.dateFormat : pattern);
		return d == null ? date : format(d, ISO_DATE);
	}

	public static String dateFromIso(String s) {
		Date d = getDateFromString(s);
		return d == null ? s : format(d, HKApplication.dateFormat);
	}

	public static String extractDateFromIso(String iso) {
		Date d = parseAny(iso, DATETIME_PATTERNS);
		return d == null ? iso : format(d, ISO_DATE);
	}

	public static String extractTimeFromIso(String iso) {
		Date d = parseAny(iso, DATETIME_PATTERNS);
		return d == null ? iso : format(d, HKApplication.timeFormat);
	}

	public static String isoDateTimeDaysAdd(String iso, int days) {
		Calendar c = getCalFromString(iso, ISO_DATETIME);
		if (c == null)
			return iso;
		// Calendar.add rolls over month and year: one day after the last day of a month gives the
		// first of the next, and a negative count goes back.
		c.add(Calendar.DAY_OF_MONTH, days);
		return getStringFromCalendar(c, ISO_DATETIME);
	}

	public static boolean CheckInternet(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, and that counts as offline.
		return ni != null && ni.isConnected();
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * Java serialization as a Base64 string, for the preferences.
	 */
	public static String serialize(Object o) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			oos.close();
			// NO_WRAP gives a single line with no newlines; on failure the empty string returned
			// below is read back as null by deserialize.
			return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			writeLog(Log.ERROR, "Utility.serialize", e.getMessage());
			return "";
		}
	}

	/**
	 * Null for an empty or unreadable string.
	 */
	public static Object deserialize(String s) {
		if (s == null || s.length() == 0)
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(s, Base64.NO_WRAP)));
			Object o = ois.readObject();
			ois.close();
			return o;
		} catch (Exception e) {
			writeLog(Log.ERROR, "Utility.deserialize", e.getMessage());
			return null;
		}
	}

	public static String dump(Object o) {
		// Null and JSONObject are printed through String.valueOf; any other object goes to the
		// application's writeValueAsString.
		if (o == null || o instanceof JSONObject)
			return String.valueOf(o);
		return HKApplication.getInstance().writeValueAsString(o);
	}

	/**
	 * SHA-256 of the password, in hex: what the server expects when "pwd_crypt" is "Y".
	 */
	public static String crypt(String s) {
		try {
			// The 32-byte digest of the UTF-8 bytes becomes 64 lowercase hex chars; %02x writes
			// two digits for each byte, so a byte of value 10 gives 0a and a byte of -1 gives ff.
			byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d)
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			writeLog(Log.ERROR, "Utility.crypt", e.getMessage());
			return s;
		}
	}

	/**
	 * Builds {"Usercoll":{"Username":..,"UserPWD":..,"UnitCode":..}}, with the password put
	 * exactly as it is passed in.
	 */
	public static JSONObject makeUserDataJson(String userID, String userPW, String unitCode) {
		JSONObject json = new JSONObject();
		try {
			JSONObject user = new JSONObject();
			user.put("Username", userID);
			user.put("UserPWD", userPW);
			user.put("UnitCode", unitCode);
			json.put("Usercoll", user);
		} catch (JSONException e) {
			writeLog(Log.ERROR, "Utility.makeUserDataJson", e.getMessage());
		}
		return json;
	}

	public static JSONObject makeUserDataAndMeasureJson(String userID, String userPW, String unitCode, String measureJson) {
		JSONObject json = makeUserDataJson(userID, userPW, unitCode);
		try {
			// measureJson must be the text of a JSON object; if it does not parse, the error is
			// logged and the body is returned without "Measure".
			json.put("Measure", new JSONObject(measureJson));
		} catch (JSONException e) {
			writeLog(Log.ERROR, "Utility.makeUserDataAndMeasureJson", e.getMessage());
		}
		return json;
	}

	private static String format(Date d, String pattern) {
		return new SimpleDateFormat(pattern, Locale.ITALY).format(d);
	}

	private static Date parse(String s, String pattern) {
		if (s == null)
			return null;
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ITALY);
		// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
		// over. The text is trimmed first, and parse(String) may stop before its end, so trailing
		// text is ignored.
		f.setLenient(false);
		try {
			return f.parse(s.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static Date parseAny(String s, String[] patterns) {
		// The first pattern that parses wins, so the order of each array decides which form a text
		// is read as; a null text fails every pattern and gives null.
		for (String p : patterns) {
			Date d = parse(s, p);
			if (d != null)
				return d;
		}
		return null;
	}
}
