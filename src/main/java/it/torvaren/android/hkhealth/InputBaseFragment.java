/*
 * Builds a measurement record from subclass hooks, tries to register it with a remote service, and
 * stores it locally whatever the outcome. sendData calls getRecord, which fills the common fields,
 * asks getSpecificRecord and getSpecificMeasureRecord for the measure-specific parts, and packs
 * the measure with the user's credentials into userData. With a connection, regData sends it and
 * the reply arrives in onResponse or onErrorResponse under TAG_MEASURE. Both callbacks save
 * recordToRegister, and only a successful reply adds a send date first. Without a connection the
 * record is saved at once.
 */
package it.torvaren.android.hkhealth;

import android.util.Log;

import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws._MeasureResult;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InputBaseFragment<T extends _BaseRecord, U extends _BaseDataSource<T>, V> extends BaseFragment implements IAlertDialogCloseListener, IHttpRequestResponseListener{

	protected U datasource;
	
	/**
	 * Shared between sendData and the response callbacks, which save this same instance; each
	 * sendData call replaces it.
	 */
	protected T recordToRegister;

	/**
	 * Only TAG_MEASURE is handled by the callbacks here, so the TAG_NO_INTERNET call from sendData
	 * does nothing unless a subclass overrides onResponse.
	 */
	protected final String TAG_MEASURE = "REG_MEASURE";
	protected final String TAG_PANIC_DIALOG = "PANIC_DIALOG";
	protected final String TAG_NO_INTERNET = "NO_INTERNET";
	
	protected final String timeFormat = "HH:mm";
	protected final String dateFormat = "dd/MM/yyyy";
	protected final String dateTimeFormat = "dd/MM/yyyy HH:mm";
	
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	protected void sendData(){
		
		recordToRegister = getRecord();
		
		// Lets an overriding getRecord return null to skip both sending and saving.
		if(recordToRegister != null){
			
			if(Utility.CheckInternet(mainActivity)){
				
				try{
				
					// Every path that follows, whether reply, error response or JSON failure,
					// calls stopProgress.
					showProgress(R.string.please_wait, R.string.registering, false, null, null);
					regData(this, TAG_MEASURE, recordToRegister.getUserData());
					
				} catch (JSONException e) {
		
					stopProgress();
					mintLogEventError(getClass().getSimpleName() + "-sendData ex[" + e.getMessage() + "]");
					saveData(recordToRegister);
				}
			}
			else {
				
				saveData(recordToRegister);
				onResponse(TAG_NO_INTERNET, null);
			}
		}
				
	}
	
	protected void saveData(T record){
		
		T retval = datasource.addRecord(record);
		
		if(retval == null)
			mintLogEventError(getClass().getSimpleName() + "-saveData error");
		
	}
	
	protected String getDateMis(){
		
		// Uses the same year-first pattern as the send-request time set in getRecord.
		String dateMis = Utility.getStringFromCalendar(Calendar.getInstance(), "yyyy/MM/dd HH:mm");
		
		return dateMis;
		
	}
	
	protected T getRecord(){
				
		T record = getSpecificRecord();

		String dateMis = getDateMis();
		
		String userType = "USER";
		
		record.setPatient(getPatientEmail());
		// A date already set by getSpecificRecord is kept; only a missing one gets the current
		// time.
		if(record.getDateMis() == null)
			record.setDateMis(dateMis);
		record.setInstr(getInstrCode());
		record.setDateSendReq( Utility.getStringFromCalendar(Calendar.getInstance(), "yyyy/MM/dd HH:mm"));
		record.setUserType(userType);
		// lastNotify starts equal to the send-request time.
		record.setLastNotify(record.getDateSendReq());
		
		// Runs after the common fields are set, because getSpecificMeasureRecord receives the
		// filled record.
		V measure = getSpecificMeasureRecord(record);
		
		String userData = getRecordJson(measure);
		
		record.setUserData(userData);
			
		return record;
	}
	
	protected abstract T getSpecificRecord();

	protected abstract String getInstrCode();
	
	protected abstract void regData(IHttpRequestResponseListener listener, String tag, String userData) throws JSONException;

	protected abstract V getSpecificMeasureRecord(T record);
	
	@Override
	public void onResponse(String tag, WSResult response){
		
		if(tag.equals(TAG_MEASURE)){
			int err = 0;
			
			stopProgress();
			
			// A reply without the "d" wrapper comes as null: it is kept unsent like an error.
			if (response != null)
				err = response.getcErr();
			
			if (response != null && err == 0){
				
				try{
					
					//legge l'oggetto json e lo mette in un oggetto Java
					 _MeasureResult retval = (_MeasureResult) HKApplication.getInstance().readJsonValue(response.getJsonResult().toString(), _MeasureResult.class);
					 // The server's date and time are joined with a space and converted to ISO; if
					 // reading or converting fails, the catch still saves the record, but without
					 // a send date.
					 recordToRegister.setDateSend(Utility.datetimeToIso(retval.getData() + " " + retval.getOra()));
					 saveData(recordToRegister);
						
				} catch (Exception e) {
					Utility.writeLog(Log.ERROR, "InputBaseFragment.onResponse", e.getMessage());
					saveData(recordToRegister);
				}
			}
			else{
				
				saveData(recordToRegister);
				
				// Negative codes are logged as 999, positive ones as they are, and a null reply
				// leaves err at 0. For example, cErr -2 logs [999], cErr 5 logs [5], and a null
				// reply logs [0].
				if(err < 0)
					err = 999;
				
				mintLogEventError(getClass().getSimpleName() + "-onResponse [" + err + "]");
				
			}
		}

	}

	@Override
	public void onErrorResponse(String tag, int code,
			String message) {
		
		if(tag.equals(TAG_MEASURE)){
			
			stopProgress();
			
			saveData(recordToRegister);
			
			mintLogEventError(getClass().getSimpleName() + "-onErrorResponse [" + code + "]");
			
		}
		
	}
	
	protected void checkSendData(){
		
		sendData();
		
	}
	

	/**
	 * The measure is serialized first, then wrapped with the username and password of the current
	 * user. A null getUser_2 makes the credential lookup throw.
	 */
	protected String getRecordJson(Object measure){
				
		String retval = HKApplication.getInstance().writeValueAsString(measure);

		User u = mainActivity.getUser_2();
		
		//Creo l'oggetto JSON previsto	
		JSONObject json = Utility.makeUserDataAndMeasureJson(u.getUserinfo().getUsername(), u.getUserinfo().getUsepwd(), null, retval);
		
		retval = json.toString();
		
		return retval;
	}
}
