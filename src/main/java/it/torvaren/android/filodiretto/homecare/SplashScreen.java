/*
 * Shows the splash layout for SPLASH_TIME_OUT milliseconds and then decides how HomeCare starts.
 * If a user is stored in the default SharedPreferences under USER, it logs in again with the
 * stored credentials, and the reply comes back to this activity's onResponse or onErrorResponse. A
 * successful reply replaces the stored user and sets OFFLINE to F. A failed or erroneous reply
 * keeps the stored user and sets OFFLINE to T. Without a stored user, OFFLINE is set to F, the
 * stored user is cleared and the app starts.
 */
package it.torvaren.android.filodiretto.homecare;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.widget.Toast;

import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.util.Utility;

import org.json.JSONObject;

public class SplashScreen extends Activity implements
		IHttpRequestResponseListener {

	/**
	 * Delay of 3000 milliseconds before the stored-login check runs.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	SharedPreferences preferences = null;

	/**
	 * Filled by parseResponse on a successful reply and saved by manageResponse, so parsing must
	 * run before saving.
	 */
	User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		new Handler().postDelayed(new Runnable() {

			// Allo scadere dello splash: login se l'utente e' salvato,
			// altrimenti avvio dell'app
			@Override
			public void run() {
				if (isUserLoggedIn()) {
					// E' disponibile username e password grazie al login
					// effettuato
					Utility.writeLog(3, Tag.LOG_INIT, "User logged. Login to retrieve updated user info.");
					// isUserLoggedIn has just shown that the USER preference parses, so it is read
					// again here for the stored username and password; this activity is passed as
					// the response listener.
					Userinfo uInfo = getUser_2().getUserinfo();
					Functions.httpRequestUserInfo(SplashScreen.this,
							Tag.TAG_WEBSERVICE_LOGIN, uInfo.getUsername(),
							uInfo.getUsepwd(), false);
				} else {
					Utility.writeLog(3, Tag.LOG_INIT, "Start app (not logged)");
					setPref("OFFLINE", "F");
					start(false);
				}
			}
		}, SPLASH_TIME_OUT);

	}

	@SuppressLint("DefaultLocale")
	private void start(boolean ok) {
		if (!ok) {
			if (getResources().getString(R.string.resetonloginfail)
					.toUpperCase().equals("Y")) {
				setUser(null, true);
			} else {
				setUser(null, false);
			}
		}

		Intent intent = new Intent(SplashScreen.this, HomeCare.class);
		startActivity(intent);

	}

	@Override
	public void onResponse(String requestTag, WSResult result) {
		Utility.writeLog(3, requestTag, String.valueOf(result));
		manageResponse(result);
	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		Utility.writeLog(6, Tag.ERR_NETWORK, "Login: " + errMsg);
		Toast.makeText(this, getResources().getString(R.string.offline),
				Toast.LENGTH_LONG).show();
		// A network failure still starts the app with the previously stored user, flagged as
		// offline.
		setPref("OFFLINE", "T");
		start(true);
	}

	private void manageResponse(WSResult result) {
		int res = parseResponse(result);
		// Only a result of 0 counts as success; 12, 13 and 14 all take the offline branch.
		if (res == 0) {
			// Login effettuato con aggiornamento utente
			setUser(user, true);
			Utility.writeLog(3, Tag.LOG_INIT, "Start app (logged)");
			setPref("OFFLINE", "F");
			start(true);
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.offline),
					Toast.LENGTH_LONG).show();
			setPref("OFFLINE", "T");
			start(true);
		}
	}

	private int parseResponse(WSResult wsRes) {
		int res = 0;
		// Maps the reply to 0 on success or to 12, 13 or 14 otherwise. A null reply gives 12, and
		// so does error code 0 when the user JSON cannot be read into a User.
		if (wsRes == null) {
			res = 12;
		} else {
			// Processa l'errore restituito dal webservice dopo il login
			int cErr = wsRes.getcErr();
			switch (cErr) {
			case 0:
				// Tutto OK
				break;
			case -113:
				res = 13;
				break;
			case -204:
				res = 13;
				break;
			case -359:
				res = 14;
				break;
			default:
				// Altri errori
				res = 12;
				break;
			}

			if (cErr == 0) {
				JSONObject jUser = wsRes.getJsonResult();
				user = (User) HKApplication.getInstance().readJsonValue(jUser.toString(), User.class);
				Utility.writeLog(3, Tag.LOG_INIT, "User: "
						+ Utility.dump(user));
				if (user == null) {
					res = 12;
				}
			}
		}
		return res;
	}

	public User getUser_2() {
		User user = null;
		// A missing or empty USER entry yields null, which isUserLoggedIn treats as not logged in.
		String sUser = preferences.getString("USER", "");
		if (sUser.length() > 0) {
			user = (User) HKApplication.getInstance().readJsonValue(sUser, User.class);
		}
		return user;
	}

	public void setUser(User user, boolean save) {
		if (user != null) {
			String sUser = HKApplication.getInstance().writeValueAsString(user);
			setPref("USER", sUser);
		} else {
			// Putting null removes the USER key from the preferences, so a later getUser_2 returns
			// null.
			setPref("USER", null);
		}
	}

	public void setPref(String key, String value) {
		SharedPreferences.Editor prefEditor = preferences.edit();
		prefEditor.putString(key, value);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		prefEditor.apply();
	}

	public String getPref(String key) {
		return preferences.getString(key, "");
	}

	public boolean isUserLoggedIn() {
		boolean logged = false;
		if (getUser_2() != null) {
			logged = true;
		}
		return logged;
	}
}
