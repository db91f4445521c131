/*
 * Fetches a user's notifications from the web service and broadcasts them to bound clients.
 * onStartService takes the user id and encrypted password from the ARG0 and ARG1 extras and issues
 * the notify request with this service as listener; a client message with code GET repeats it with
 * the stored credentials. onResponse turns the returned JSON array into a Vector of NotifyResult
 * sent as LIST, and onErrorResponse sends ERR carrying an ErrorMessage.
 */
package it.torvaren.android.filodiretto.homecare.services;

import android.os.Message;
import android.util.Log;

import it.torvaren.android.filodiretto.homecare.ErrorMessage;
import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifierService extends AbstractService implements IHttpRequestResponseListener {
	
	private String userID;
	private String cryptedUserPW;
	
	public static final int GET = 1;
	public static final int LIST = 2;
	public static final int ERR = -1;
	
	@Override
	public void onStartService() {
		// Without extras the fields keep their earlier values, null on a first start, and the
		// request is still sent.
		if (args != null) {
			userID = args.getString("ARG0");
			cryptedUserPW = args.getString("ARG1");
		}
		Functions.httpRequestNotify(this, Tag.TAG_WEBSERVICE_NOTIFY, userID, cryptedUserPW, "", "", "");
	}

	@Override
	public void onStopService() {
		
	}

	@Override
	public void onReceiveMessage(Message msg) {
		switch (msg.what){
		case GET:
			Functions.httpRequestNotify(this, Tag.TAG_WEBSERVICE_NOTIFY, userID, cryptedUserPW, "", "", "");
			break;
		}
	}

	@Override
	public void onResponse(String requestTag, WSResult result) {
		if (requestTag.equals(Tag.TAG_WEBSERVICE_NOTIFY)) {
			Vector<NotifyResult> notifyList = new Vector<NotifyResult>();
			JSONArray notifyArray = result.getJsonResultArray();
			if (notifyArray != null) {
				// A malformed entry is logged and dropped while the rest are kept; for example,
				// three objects with the second lacking stato give a list of two.
				for (int i = 0; i < notifyArray.length(); i++) {
					try {
						JSONObject notifyObj = notifyArray.getJSONObject(i);
						NotifyResult notify = new NotifyResult();
						notify.setIdnotify(notifyObj.getString("idnotify"));
						notify.setDatanotify(notifyObj.getString("datanotify"));
						notify.setOraNotify(notifyObj.getString("oranotify"));
						notify.setStato(notifyObj.getString("stato"));
						notify.setValnotify(notifyObj.getString("valnotify"));
						notify.setUserid(notifyObj.getString("userid"));
						notify.setDescrabi(notifyObj.getString("descrabi"));
						notifyList.add(notify);
					} catch (JSONException e) {
						Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_NOTIFY, e.getMessage());
					}
					
				}
				// LIST is sent only when the result holds an array, and an empty array still sends
				// an empty Vector.
				Message msg = new Message();
				msg.what = LIST;
				msg.obj = notifyList;
				send(msg);
			}
		} 
		// Runs for every response, whatever its tag.
		Utility.writeLog(Log.DEBUG, Tag.TAG_WEBSERVICE_NOTIFY, result.getErrMsg());
	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		Utility.writeLog(Log.ERROR, Tag.TAG_WEBSERVICE_NOTIFY, "NotifierService: "+errMsg);
		Message msg = new Message();
		msg.what = ERR;
		msg.obj = new ErrorMessage(errCode, errMsg);
		send(msg);
	}
}
