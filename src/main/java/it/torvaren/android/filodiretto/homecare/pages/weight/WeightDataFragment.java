/*
 * Form for entering a weight by hand. The date and time fields are prefilled with the current
 * moment, the value is entered through a numpad dialog, and there is a note field. The numpad's
 * result returns through onActivityResult, which formats the value, enables the send button and
 * checks the value against the "W_W" alert limits. checkSendData requires date, time and value
 * before it calls sendData. The weight-specific record, payload and web-service request are
 * supplied by getSpecificRecord, getSpecificMeasureRecord and regData. Success and error responses
 * both refresh the last measure, select the instrument page and then the list page, and show the
 * saved-measure dialog.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.InstrumentData;
import it.torvaren.android.hkhealth.ManualInputBaseFragment;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.WeightMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.ui.NumpadDialogFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PARAMETERS : none
 *
 */
public class WeightDataFragment extends ManualInputBaseFragment<Weight, WeightDataSource,WeightMeasure> implements View.OnClickListener, View.OnTouchListener {	
	
	public static long ID() {return Utility.hashlong("WEIGHTDATA");}	

	/**
	 * These three layout blocks are hidden while the note is open and shown again when it closes.
	 */
	private LinearLayout header = null;
	private RelativeLayout upnote = null;
	private LinearLayout insertlabel = null;
	private Button bBack = null;
	/**
	 * Decides what the back button does: close the note when true, leave the page when false.
	 */
	private boolean noteOpen = false;		
	private TextView tvWeightValue, tvWeightNote = null;
	/**
	 * The only input to checkSaveEnabled, so it alone decides whether the send button is enabled.
	 */
	private boolean weightInserted = false;
	/**
	 * Passed, together with weightPicDec, to NumpadDialogFragment.newInstance after the title and
	 * the current text.
	 */
	private int weightPicInt = 3;
	private int weightPicDec = 2;

	public WeightDataFragment() {layout_2 = R.layout.fragment_instr_weight_data;}	
	
	public static String helpHtml() {
		return "help-manual";
	}
	
	@Override
	protected String getInstrCode() {		
		// The same code is shown in the saved-measure dialog through
		// Functions.parseIfManInstrCode.
		return "MAN";
	}

	@Override
	public void onCreateView(View v) {		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
		
		header = (LinearLayout) this.findViewById(R.id.LL_weight_header);
		upnote = (RelativeLayout) this.findViewById(R.id.RL_weight_upnote);
		insertlabel = (LinearLayout) this.findViewById(R.id.LL_weight_insertlabel);
		llPatient = (LinearLayout) this.findViewById(R.id.LL_weight_patient);
		tvPatient = (TextView) this.findViewById(R.id.TV_weight_patient);
		
		tvWeightValue = (TextView) this.findViewById(R.id.TV_weight_value);
		tvWeightValue.setOnClickListener(this);
		tvWeightNote  = (TextView) this.findViewById(R.id.TV_weight_note);
		tvWeightNote.setOnTouchListener(this);
		
		etTime = (EditText) this.findViewById(R.id.ET_weight_time);
		// The date and time fields cannot take focus, so no keyboard opens on them; a click
		// reaches onClick, which calls clickTime or clickDate.
		etTime.setFocusable(false);
		etTime.setClickable(true);
		etTime.setOnClickListener(this);
		
		etDate = (EditText) this.findViewById(R.id.ET_weight_date);
		etDate.setFocusable(false);
		etDate.setClickable(true);
		etDate.setOnClickListener(this);		
		
		etDate.setText( Utility.getDateNow("dd/MM/yyyy") );
		etTime.setText( Utility.getDateNow("HH:mm") );
		
		bSend = (Button) this.findViewById(R.id.B_weight_send);		
		bSend.setOnClickListener(this);
		// Send stays disabled until a numpad result sets weightInserted.
		bSend.setEnabled(false);
		
		bBack = (Button) findViewById(R.id.B_weight_back);
		bBack.setOnClickListener(this);

		// datasource is assigned here, so it exists only after the activity has been created.
		datasource = new WeightDataSource(mainActivity);
		
		ScrollView vgview = (ScrollView) this.findViewById(R.id.SV_weight);		
		// Touching anywhere in the scroll area other than the note hides the keyboard, through
		// onTouch.
		vgview.setOnTouchListener(this);	
        
        updateLastMeasure();		
	}
	
	/**
	 * Hides the send button, the header and the labels so the note has room, and relabels the back
	 * button so it closes the note.
	 */
	private void openNote() {
		noteOpen = true;
		
		bSend.setVisibility(View.GONE);
		bBack.setText("CHIUDI");
		
		upnote.setVisibility(View.GONE);
		header.setVisibility(View.GONE);
		insertlabel.setVisibility(View.GONE);
	}
	
	private void closeNote() {
		noteOpen = false;
		
		// The keyboard is hidden before the hidden blocks are restored.
		Utility.hideKeyboard(mainActivity);

		bBack.setText("ANNULLA");
		bSend.setVisibility(View.VISIBLE);

		insertlabel.setVisibility(View.VISIBLE);
		header.setVisibility(View.VISIBLE);
		upnote.setVisibility(View.VISIBLE);
	}	
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.TV_weight_note) {
			// The guard makes repeated touches on an open note do nothing extra.
			if (!noteOpen) openNote();
		}
		else Utility.hideKeyboard(mainActivity);
		
		// Returning false leaves the event unconsumed, so the note can still take focus and the
		// scroll view can still scroll.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ET_weight_time) {clickTime();}
		if (v.getId() == R.id.ET_weight_date) {clickDate();}
		if (v.getId() == R.id.B_weight_send) {checkSendData();}
		if (v.getId() == R.id.TV_weight_value) {showNumpad();}
		
		// Runs on every click, before the back button is handled.
		updateLastMeasure();		
		
		if (v.getId() == R.id.B_weight_back) {
			if (noteOpen) closeNote();
			else mainActivity.onBackPressed();
		}
	}
	
	/* Check data and send */
	@Override
	protected void checkSendData() {
		// The value field stays "" until the numpad returns a result, so send is refused with a
		// toast until then.
		if ( etDate.getText().toString().equals("") ||
			 etTime.getText().toString().equals("") || 
			 tvWeightValue.getText().toString().equals("") ) {
			showToast("Occorre inserire tutti i valori");
			return;
		}
		
		sendData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	    
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    @SuppressWarnings("unchecked")
	    Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");	    
	    Parameter2 range = rangeTable.get("W_W");
	    
	    if (resultCode == Activity.RESULT_OK) {
	    	String stringExtra = data.getStringExtra("value");
	    	try {
	    		String value = Functions.formatNumber(stringExtra, 2);
	    		tvWeightValue.setText(value);
	    		// Any non-empty formatted string counts as entered.
	    		weightInserted = (value.length() > 0) ? true : false;
	    		checkSaveEnabled();
	    		// If the text does not parse as a float, the exception is caught and logged, but
	    		// the text and the send state set just above stay as they are.
	    		checkValue( Float.valueOf(value).floatValue(), range.getAlertLimitInf(), range.getAlertLimitSup(), WeightDataFragment.this );
	    	}
	    	catch (Exception e) {
	    		Utility.writeLog(Log.ERROR, "WeightDataFragment.onActivityResult", e.getMessage());
	    	}
	    }
	}	
	
	@Override
	protected void showNumpad() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		String title = mainActivity.getResources().getString(R.string.weight_um);
		// The current text is passed so the numpad opens with the value already shown.
		DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvWeightValue.getText() , weightPicInt, weightPicDec);
		// Setting this fragment as the target with request code 0 is what routes the numpad's
		// result into onActivityResult.
		numpadFragment.setTargetFragment(WeightDataFragment.this, 0);
		numpadFragment.show(ft, "dialog");	
	}
	
	@Override
	protected void resetForm(boolean isMeasured) {
		// The base reset runs first, and then the value field is filled or cleared.
		super.resetForm(isMeasured);

		if (isMeasured) {
			// A measured reset takes its value from the Weight inside the InstrumentData stored
			// under "RESULTDATA".
			InstrumentData id = (InstrumentData) get("RESULTDATA"); 
			Weight g = (Weight) id.getResultData(); 
			tvWeightValue.setText( g.getValue() );
			weightInserted = true;
		}
		else {
			tvWeightValue.setText("");
			weightInserted = false;
		}
		
		updateLastMeasure();
	}	
	
	private void checkSaveEnabled() {
		boolean saveEnabled = (weightInserted);
		bSend.setEnabled(saveEnabled);
	}

	@Override
	protected Weight getSpecificRecord() {
		Weight record = new Weight();
		
		// The value is reformatted with 2 as the decimal argument, and the note text is copied as
		// typed.
		String valueS = Functions.formatNumber(tvWeightValue.getText().toString(), 2);		
		record.setValue(valueS);
		record.setNote(tvWeightNote.getText().toString());
		
		return record;
	}

	@Override
	protected WeightMeasure getSpecificMeasureRecord(Weight record) {
		return new WeightMeasure(record);
	}

	@Override
	protected void regData(IHttpRequestResponseListener pListener, String pTag, String logInfo) throws JSONException {
		Weight r = getRecord();

        /* Web Service URL statement and Parameter Builder */
		String service = "/regMisurazione";
		// The request goes to Functions.getWsBase() followed by "/regMisurazione"; no query
		// parameters are added to the builder.
		String wsAddress = Functions.getWsBase() + service;
		Uri.Builder builder =  Uri.parse(wsAddress).buildUpon();
		
		/* HTTP request */
		String username = mainActivity.getUser_2().getUserinfo().getUsername();
		String password = mainActivity.getUser_2().getUserinfo().getUsepwd();
		// The current user's username and password go into the JSON body together with the record,
		// not into the URL.
		JSONObject inputJson = Functions.makeWsJsonForWeight(username, password, r);

		
		// Only the logInfo text is logged, not the JSON that carries the credentials.
		Utility.writeLog(Log.DEBUG, "JSON", logInfo);
		// pTag and the service path go with the request, and pListener receives the success or
		// error callback.
		HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, pTag, service, pListener);		
	}

	private void updateLastMeasure() {
		TextView lastmeasure = (TextView) findViewById(R.id.TV_weight_last);
		lastmeasure.setText( WeightInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText() );
	}	
		
	@Override
	public void onResponse(String pJson, WSResult pResponse) {
		super.onResponse(pJson, pResponse);
		
		updateLastMeasure();
		// The instrument page is selected first and the list page last.
		mainActivity.select(WeightInstrumentFragment.ID());
		mainActivity.select(WeightListFragment.ID());
		showResultDialog();
	}
	
	@Override
	public void onErrorResponse(String pTag, int errorCode, String pMessage) {
		super.onErrorResponse(pTag, errorCode, pMessage);
		
		// The error path shows a short error toast and logs the message, then navigates and shows
		// the dialog exactly as a success does.
		showWsErrorMessage(errorCode, Toast.LENGTH_SHORT);
		Utility.writeLog(Log.ERROR,  Tag.ERR_NETWORK, "WeightDataFragment: " + pMessage );
		mainActivity.select(WeightInstrumentFragment.ID());
		mainActivity.select(WeightListFragment.ID());
		showResultDialog();
	}

	private void showResultDialog() {
		Weight record = getRecord();
		// Nothing is shown when there is no current record.
		if (record!=null) {
			MeasureResult[] results = new MeasureResult[1];
	    	@SuppressWarnings("unchecked")
			Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
			// The stored value is parsed to a float and paired with the "W_W" alert limits, and
			// the dialog uses the dialog_ok style.
			results[0] = new MeasureResult( "Peso (Kg)", Float.valueOf(record.getValue()), rangeTable.get("W_W").getAlertLimitInf(), rangeTable.get("W_W").getAlertLimitSup(), 2);	
			MeasureInfo[] info = new MeasureInfo[0];
			ResultsDialog resDialog = new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", Functions.parseIfManInstrCode( getInstrCode() ), Utility.datetimeFromIso( record.getDateMis() ), results, 2, info, record.getNote(), R.style.dialog_ok);
			resDialog.show();		
		}
	}	
	
}
