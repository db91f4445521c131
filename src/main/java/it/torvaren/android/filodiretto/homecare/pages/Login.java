/*
 * Runs the login page: it sends credentials to the login web service and turns the reply into
 * either an app error code or a parsed User. On success it stores the user, loads the user's
 * measurement tables and opens the home page. The inherited LoginFragment calls httpRequest, and
 * replies come back through onResponse or onErrorResponse, routed by request tag. After a
 * successful login, registerGCM gets a push registration id on a background thread and sends it to
 * the web service under the push tag. Replies to that push request are ignored and its errors are
 * only logged.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.model.HC.Misurazione;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.ui.HomeFragment;
import it.torvaren.android.hkhealth.ui.LoginFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class Login extends LoginFragment {
	// --- REQUIRED ROW ---
	public static long ID() { return LoginFragment.ID(); }
	// -------------------

	private static final String TAG_FIRSTTIME = Tag.HC + "_LOGIN_FIRSTTIME";

	/**
	 * parseResponse sets this as a side effect and manageResponse reads it right after, so the
	 * parse must run first.
	 */
	private User user;

	// ==========================================================
	// GCM
	// ----------------------------------------------------------
	private String PUSH_SENDER = null;
	/**
	 * Created lazily inside the background task; regid keeps the id last returned by register.
	 */
	private GoogleCloudMessaging gcm;
	String regid;

	// ==========================================================
	// OVERRIDE METHODS
	// ----------------------------------------------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button btnHelp = (Button) findViewById(R.id.B_login_nonriescoadaccedere);
		Button btnSignup = (Button) findViewById(R.id.B_login_comeottenerelecredenziali);

		btnHelp.setOnClickListener(this);
		btnSignup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class gets the click first; the two checks below handle only this page's extra
		// buttons.
		super.onClick(v);

		if (v.getId() == R.id.B_login_nonriescoadaccedere) {
			mainActivity.select(LoginHelp.ID());
		}

		if (v.getId() == R.id.B_login_comeottenerelecredenziali) {
			mainActivity.select(LoginSignup.ID());
		}
	}

	@Override
	protected void httpRequest(String userID, String userPW, boolean cryptPW) {
		// The tag set here is what onResponse and onErrorResponse use to route the reply.
		Functions.httpRequestUserInfo(this, Tag.TAG_WEBSERVICE_LOGIN, userID, userPW, cryptPW);
	}

	@Override
	public void alertClosed(String tag, String command) {
		// Only the alert tagged TAG_FIRSTTIME is handled; a command without "OK" clears the back
		// stack and opens the home page.
		if (tag.equals(TAG_FIRSTTIME)) {
			if (!command.contains("OK")) {
				mainActivity.clearBackStack();
				mainActivity.select(HomeFragment.ID());
			}
		}
	}

	@Override
	public void onResponse(String requestTag, WSResult result) {
		Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), String.valueOf(result));

		if (requestTag.equals(Tag.TAG_WEBSERVICE_LOGIN)) {
			manageResponse(result);
		} else if (requestTag.equals(Tag.TAG_WEBSERVICE_PUSH)) {
			// nessuna azione sulla risposta della registrazione push
		}
	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		// Push-registration errors skip the progress stop and the error message and are only
		// logged.
		if (!requestTag.equals(Tag.TAG_WEBSERVICE_PUSH)) {
			stopProgress();
			showAppErrorMessage(errCode, 1);
		}

		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK, "Login: " + errMsg);
	}

	// ==========================================================

	private void manageResponse(WSResult result) {
		// parseResponse returns 0 on success and fills user; progress stops whatever the outcome.
		int res = parseResponse(result);
		this.stopProgress();

		if (res == 0) {
			// cbSave's state is passed along with the user. The user is stored before registerGCM
			// is called because its onPostExecute reads it back through mainActivity.getUser_2().
			mainActivity.setUser(user, cbSave.isChecked());

			String pushSenderId = getResources().getString(R.string.pushnotify_sender);
			registerGCM(pushSenderId);

			// carica tabelle in db se necessario
			if (user != null) {
				List<Misurazione> misurazioni = user.getMisurazioni();
				Functions.loadUserTables(mainActivity, misurazioni);
			}
			mainActivity.clearBackStack();
			mainActivity.select(HomeFragment.ID());
		} else {
			showAppErrorMessage(res, 1);
		}
	}

	// converte il risultato del servizio in un codice di errore dell'app (0 = ok)
	private int parseResponse(WSResult wsRes) {
		// Codes traced: a null result gives 12, cErr -359 gives 14, -204 or -113 give 13, and any
		// other non-zero cErr gives 12; a zero cErr with no JSON or an unreadable User also gives
		// 12, so only a parsed User yields 0.
		int res = 0;

		if (wsRes == null) {
			res = 12;
		} else {
			int cErr = wsRes.getcErr();
			if (cErr != 0) {
				mintLogEventError(this.getClass().getSimpleName() + ": Service result error [" + cErr + "] - [" + wsRes.getErrMsg() + "]");
				switch (cErr) {
					case -359:
						res = 14;
						break;
					case -204:
					case -113:
						res = 13;
						break;
					default:
						res = 12;
						break;
				}
			} else {
				JSONObject jUser = wsRes.getJsonResult();
				if (jUser == null) {
					mintLogEventError(this.getClass().getSimpleName() + ": Error parsing user");
					res = 12;
				} else {
					// The JSON object is turned back into text and read into a User by the
					// application's JSON reader.
					user = (User) HKApplication.getInstance().readJsonValue(jUser.toString(), User.class);

					if (user == null) {
						mintLogEventError(this.getClass().getSimpleName() + ": Error parsing user");
						res = 12;
					}
				}
			}
		}
		return res;
	}

	// ==========================================================
	// GCM
	// ----------------------------------------------------------
	protected void registerGCM(final String pushSenderID) {
		// Kept in a field so the background task can read it.
		PUSH_SENDER = pushSenderID;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() { }

			@Override
			protected String doInBackground(Void... params) {

				String msg = null;
				try {
					// This runs in doInBackground because register makes a blocking network call.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(mainActivity.getBaseContext());
					}

					if (gcm != null && PUSH_SENDER != null) {
						regid = gcm.register(PUSH_SENDER);
					}
					Utility.writeLog(Log.INFO, "GCM", "GCM Registration ID: " + regid);
				} catch (IOException ex) {
					// On IOException null is returned, and onPostExecute turns that into the
					// failure toast.
					return msg;
				}

				msg = regid;
				return msg;
			}


			@Override
			protected void onPostExecute(String regid) {
				// onPostExecute runs on the main thread; a non-null id is sent to the web service
				// with the OS release, app code, app version and the user's contact details.
				if (regid != null) {
					// Register device on WS
					User user = mainActivity.getUser_2();
					Userinfo uInfo = user.getUserinfo();
					Functions.httpRequestSendPushNotifyId(Login.this, Tag.TAG_WEBSERVICE_PUSH,
							regid, "Android " + android.os.Build.VERSION.RELEASE,
							mainActivity.getResources().getString(R.string.app_code), mainActivity.getVersion(),
							uInfo.getIcode(), uInfo.getFname(), uInfo.getLname(),
							uInfo.getEmail(), uInfo.getTel());
				} else {
					showToast("Registrazione per notifiche push non riuscita. Rieseguire la login.");
				}
			}
		}.execute();
	}

}
