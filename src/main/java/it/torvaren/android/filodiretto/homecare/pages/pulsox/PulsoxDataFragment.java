/*
 * Manual entry form for a pulse-oximetry reading, made of oxygen saturation, heart rate, date,
 * time and a free note. Tapping the saturation or rate field sets fieldSelected and opens a
 * numeric pad targeted at this fragment. Its result comes back through onActivityResult, which
 * fills the field, checks it against the alert limits in the activity's "RANGETABLE", and enables
 * Send once both values are in. Send checks that all four fields are filled, then calls the
 * inherited sendData, which reaches regData to post the record. Success and failure both move to
 * the instrument and list pages and show the result dialog.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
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

import it.torvaren.android.filodiretto.homecare.CustomDialog;
import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.InstrumentData;
import it.torvaren.android.hkhealth.ManualInputBaseFragment;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.PulsoxMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.ui.NumpadDialogFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic arguments give the base class the local record type (Pulsox), its data source and the
 * web-service measure wrapper built in getSpecificMeasureRecord.
 */
public class PulsoxDataFragment extends ManualInputBaseFragment<Pulsox, PulsoxDataSource, PulsoxMeasure> implements
		View.OnClickListener, View.OnTouchListener {

	// view
	private RelativeLayout upnote;
	/**
	 * Value fields; their texts are read back as strings by getSpecificRecord and checkSendData,
	 * so the displayed text is the data.
	 */
	private TextView tvPulsoxSat, tvPulsoxFreq, tvPulsoxNote, tvPulsoxPi;
	private Button bBack;
	/**
	 * Which value the open numpad edits; it is set before the pad is shown and read when its
	 * result returns, and it stays null until a value field is tapped.
	 */
	private ParameterID fieldSelected;

	// NOTE
	private boolean noteOpen = false;

	/**
	 * Set from each numpad result to whether the returned text is non-empty; checkSaveEnabled
	 * enables Send only when both are true, and resetForm clears both.
	 */
	private boolean satInserted = false, freqInserted = false;

	private LinearLayout header;
	private LinearLayout insertlabel;

	/**
	 * Page key passed to mainActivity.select by other pages to open this form.
	 */
	public static long ID () {return Utility.hashlong ("PULSOXDATA");}

	public PulsoxDataFragment() {
		// Layout resource for this page, stored in the inherited layout_2 field.
		this.layout_2 = R.layout.fragment_instr_pulsox_data;
	}
	// ----------------------------------------------------------------------------------------------------------------------------
	public static String helpHtml () {return "help-manual";}
	// ----------------------------------------------------------------------------------------------------------------------------

	@Override
	protected String getInstrCode() {
		// Instrument code returned for this manual form; showResultDialog passes it through
		// Functions.parseIfManInstrCode for the dialog.
		return "MAN";
	}

	/**
	 * Left empty because every view is looked up in onActivityCreated.
	 */
	@Override
	public void onCreateView (View rootView) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		header = (LinearLayout) findViewById(R.id.LL_pulsox_header);
		upnote = (RelativeLayout) findViewById(R.id.RL_pulsox_upnote);
		insertlabel = (LinearLayout) findViewById(R.id.LL_pulsox_insertlabel);
		// This page's own patient row, as the other data pages bind theirs.
		llPatient = (LinearLayout) findViewById(R.id.LL_pulsox_patient);
		tvPatient = (TextView) findViewById(R.id.TV_pulsox_patient);

		tvPulsoxSat = (TextView) findViewById(R.id.TV_pulsox_sat);
		tvPulsoxSat.setOnClickListener(this);
		tvPulsoxFreq = (TextView) findViewById(R.id.TV_pulsox_frequency);
		tvPulsoxFreq.setOnClickListener(this);

		tvPulsoxNote = (TextView) findViewById(R.id.TV_pulsox_note);
		tvPulsoxNote.setOnTouchListener(this);

		// Date and time are not typed: making them non-focusable keeps the keyboard closed, and a
		// click routes to the inherited clickTime/clickDate.
		etTime = (EditText) findViewById(R.id.ET_pulsox_time);
		etTime.setFocusable(false);
		etTime.setClickable(true);
		etTime.setOnClickListener(this);

		tvPulsoxPi = (TextView) findViewById(R.id.TV_pulsox_pi);
		tvPulsoxPi.setOnClickListener(this);

		etDate = (EditText) findViewById(R.id.ET_pulsox_date);
		etDate.setFocusable(false);
		etDate.setClickable(true);
		etDate.setOnClickListener(this);
		// Both fields start at the current moment, formatted as dd/MM/yyyy and HH:mm, so an
		// untouched form already passes those two checks in checkSendData.
		etDate.setText(Utility.getDateNow("dd/MM/yyyy"));
		etTime.setText(Utility.getDateNow("HH:mm"));

		bSend = (Button) findViewById(R.id.B_pulsox_send);
		bSend.setOnClickListener(this);
		// Send stays disabled until both saturation and rate have been entered through the numpad.
		bSend.setEnabled(false);

		bBack = (Button) findViewById(R.id.B_pulsox_back);
		bBack.setOnClickListener(this);

		ScrollView vgview = (ScrollView) findViewById(R.id.SV_pulsox);
		// Any touch on the scroll area falls into onTouch's else branch and hides the keyboard.
		vgview.setOnTouchListener(this);

		// from BaseFragment
		datasource = new PulsoxDataSource(mainActivity);

		// Shows the latest stored reading for the current patient under the form.
		updateLastMeasure();
	}

	// APRE IL CAMPO PER INSERIRE LA NOTE
	private void openNote() {
		// Note mode hides Send, the header, the upper note area and the labels. It also relabels
		// Back so that onClick closes the note instead of leaving the page.
		noteOpen = true;
		bSend.setVisibility(View.GONE);
		bBack.setText("CHIUDI");
		upnote.setVisibility(View.GONE);
		header.setVisibility(View.GONE);
		insertlabel.setVisibility(View.GONE);
	}
	private void closeNote() {
		// Reverses openNote and also hides the keyboard opened for typing the note.
		noteOpen = false;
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
		// BOTTONE NOTE
		if (v.getId() == R.id.TV_pulsox_note) {
			// Only the first touch enters note mode. Returning false leaves the event unconsumed,
			// so the view still gets its normal touch handling.
			if (!noteOpen)
				openNote();
		} else {
			Utility.hideKeyboard(mainActivity);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// Separate ifs rather than else-if; each view id matches at most one branch, so only one
		// action runs.
		if (v.getId() == R.id.ET_pulsox_time) {
			clickTime();
		}
		if (v.getId() == R.id.ET_pulsox_date) {
			clickDate();
		}
		// SPO2
		if (v.getId() == R.id.TV_pulsox_sat) {
			fieldSelected = ParameterID.Pulsox_Saturation;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			String title = mainActivity.getResources().getString(R.string.pulsox_saturazione);
			// The current text is handed to the pad as its starting value, and the target fragment
			// with request code 0 sends the pad's result to onActivityResult.
			DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPulsoxSat.getText(), 3, 0);
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}
		// FREQUENZA
		if (v.getId() == R.id.TV_pulsox_frequency) {
			fieldSelected = ParameterID.Pulsox_Frequency;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			String title = mainActivity.getResources().getString(R.string.pulsox_frequency);
			DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPulsoxFreq.getText(), 3, 0);
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}
		if (v.getId() == R.id.B_pulsox_send) {
			checkSendData();
		}
		// Runs after every click, including Back, so the last-measure text is refreshed even when
		// the page is being left.
		updateLastMeasure();
		if (v.getId() == R.id.B_pulsox_back) {
			if (noteOpen) {
				closeNote();
			} else {
				// Outside note mode, Back leaves the page through the activity.
				mainActivity.onBackPressed();
			}
		}
	}

	@Override
	protected void checkSendData() {
		// All four texts must be non-empty; for example, a form with the saturation cleared shows
		// the toast and sends nothing.
		if (!(etDate.getText().toString().equals("")) && !(etTime.getText().toString().equals(""))
				&& !(tvPulsoxSat.getText().toString().equals("")) && !(tvPulsoxFreq.getText().toString().equals(""))) {
			sendData();
		}
		else {
			showToast("Occorre inserire tutti i valori");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The range table is read before the result code is checked. Saturation limits sit under
		// "S_O2" and heart-rate limits under "S_P", the same keys the list adapter and result
		// dialog use.
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
		Parameter2 range_o2 = rangeTable.get("S_O2");
		Parameter2 range_p = rangeTable.get("S_P");
		// save value
		if (resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("value");
			try {
				switch (fieldSelected) {
				case Pulsox_Saturation:
					tvPulsoxSat.setText(value);
					// The alert check runs only for a non-empty value of 100 or less. For "105"
					// the text is shown, the alert check is skipped, and the block below then
					// shows a dialog and clears the field.
					if (value.length() > 0 && checkPercentage()) {
						// Float.valueOf throws on non-numeric text; the catch below logs it and
						// skips the remaining steps.
						checkValue(Float.valueOf(value), range_o2.getAlertLimitInf(), range_o2.getAlertLimitSup(), this);
						checkSatFreq();
					}
					satInserted = (value.length() > 0);
					break;
				case Pulsox_Frequency:
					tvPulsoxFreq.setText(value);
					freqInserted = (value.length() > 0);
					if (freqInserted)
						checkValue(Float.valueOf(value), range_p.getAlertLimitInf(), range_p.getAlertLimitSup(), this);
					checkSatFreq();
					break;
				default:
					break;
				}
				// Re-evaluates Send after each returned value, so clearing either value disables
				// it again.
				checkSaveEnabled();
			} catch (Exception e) {
				Utility.writeLog(Log.ERROR, "PulsoxDataFragment.onActivityResult", e.getMessage());
			}
			String msg;
			// Runs after the switch whatever field was edited, so an over-100 saturation is caught
			// even after a rate edit.
			if (!checkPercentage()) {
				msg = "Il valore impostato per la Saturimetria (%) non può essere maggiore di 100";
				CustomDialog dialog_01 = new CustomDialog(mainActivity, "Saturimetria", 0, msg);
				dialog_01.show();
				tvPulsoxSat.setText("");
			}
		}
	}

	@Override
	protected void showNumpad () {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment numpadFragment = null;
		switch (fieldSelected) {
			case Pulsox_Saturation:
				String title = mainActivity.getResources().getString(R.string.pulsox_saturazione);
				numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPulsoxSat.getText (), 3, 0);
				break;
				case Pulsox_Frequency:
					title = mainActivity.getResources ().getString (R.string.pulsox_frequency);
					numpadFragment = NumpadDialogFragment.newInstance (title, (String) tvPulsoxFreq.getText (), 3, 0);
					break;
			default:
				break;
		}
		if (numpadFragment != null) {
			numpadFragment.setTargetFragment (this, 0);
			numpadFragment.show (ft, "dialog");
			}
	}

	@Override
	protected void resetForm(boolean isMeasured) {
		super.resetForm (isMeasured);
		// After a device measurement the fields are filled from the "RESULTDATA" entry; otherwise
		// they are blanked. In both cases the inserted flags are cleared.
		if (isMeasured) {
			InstrumentData id = (InstrumentData) get ("RESULTDATA");
			Pulsox p = (Pulsox) id.getResultData();
			tvPulsoxSat.setText(p.getValueSat ());
			tvPulsoxFreq.setText(p.getValueFreq ());
			satInserted = false;
			freqInserted = false;
		} else {
			tvPulsoxSat.setText("");
			tvPulsoxFreq.setText("");
			satInserted = false;
			freqInserted = false;
		}
		updateLastMeasure();
	}
	/**
	 * Send is enabled only when both the saturation and rate flags are set.
	 */
	private void checkSaveEnabled() {
		boolean saveEnabled = false;
		if (satInserted && freqInserted)
			saveEnabled = true;
		bSend.setEnabled(saveEnabled);
	}

	private void checkSatFreq() {
		if (tvPulsoxSat.getText () != null && tvPulsoxSat.getText () != null) {
			if (tvPulsoxFreq.getText ().length () == 0) {
			} else if (tvPulsoxFreq.getText ().length () == 0) {
			}
		}
	}

	/**
	 * True for empty text or an integer of at most 100. For example, "100" gives true and "101"
	 * gives false, while Integer.parseInt throws on text such as "97.5".
	 */
	private boolean checkPercentage() {
		String val = tvPulsoxSat.getText().toString();
		boolean percentageCorrect;
		if (!(val.equals(""))) {
			if (Integer.parseInt(val) > 100)
				percentageCorrect = false;
			else
				percentageCorrect = true;
		} else {
			percentageCorrect = true;
		}
		return percentageCorrect;
	}
	@Override
	protected Pulsox getSpecificRecord() {
		// Builds the record from the displayed texts; the perfusion index is always stored as an
		// empty string.
		Pulsox record = new Pulsox();
		record.setValueSat(tvPulsoxSat.getText().toString());
		record.setValueFreq(tvPulsoxFreq.getText().toString());
		record.setValuePi("");
		record.setNote (tvPulsoxNote.getText ().toString ());
		return record;
	}

	@Override
	protected PulsoxMeasure getSpecificMeasureRecord(Pulsox record) {
		// Wraps the local record in the web-service measure type.
		return new PulsoxMeasure (record);
	}

	@Override
	protected void regData (IHttpRequestResponseListener listener, String requestTag, String sInputJson) throws JSONException {
		Pulsox r = getRecord();
		String service = "/regMisurazione";
		// The endpoint is the base address from Functions.getWsBase with "/regMisurazione"
		// appended.
		String wsAddress = Functions.getWsBase () + service;
		Builder builder = Uri.parse(wsAddress).buildUpon();

		String username = mainActivity.getUser_2().getUserinfo().getUsername();
		String password = mainActivity.getUser_2().getUserinfo().getUsepwd();
		JSONObject inputJson = Functions.makeWsJsonForPulsox (username, password, r);

		Utility.writeLog (Log.DEBUG, "JSON", sInputJson);
		HKApplication.getInstance().makeHttpRequest (builder.toString (), inputJson, requestTag, service, listener);
	}
	@Override
	public void onResponse (String requestTag, WSResult result) {
		super.onResponse (requestTag, result);
		// Selects the instrument page and then the list page, so the list ends up as the selected
		// page.
		this.mainActivity.select (PulsoxInstrumentFragment.ID ());
		this.mainActivity.select (PulsoxListFragment.ID ());
		showResultDialog ();
	}
	@Override
	public void onErrorResponse (String requestTag, int errCode, String errMsg) {
		super.onErrorResponse(requestTag, errCode, errMsg);
		// The failure path shows the web-service error, then follows the same navigation and
		// result dialog as success.
		showWsErrorMessage(errCode, 0);
		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK, "PulsoxDataFragment: " + errMsg);
		this.mainActivity.select (PulsoxInstrumentFragment.ID ());
		this.mainActivity.select (PulsoxListFragment.ID ());
		showResultDialog ();
	}

	// SHOW DIALOG
	private void showResultDialog() {
		// Builds two result rows, for saturation and heart rate, with no extra info rows. Each
		// stored string is parsed as a float and paired with its alert limits from the range
		// table.
		Pulsox record = getRecord();
		if (record != null) {
			MeasureResult[] results = new MeasureResult[2];
			MeasureInfo[] info = new MeasureInfo[0];
			Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
			results[0] = (new MeasureResult(getResources().getString(R.string.pulsox_saturazione), Float.parseFloat(record.getValueSat()),
					rangeTable.get("S_O2").getAlertLimitInf(), rangeTable.get("S_O2").getAlertLimitSup(), 0));
			results[1] = (new MeasureResult(getResources().getString(R.string.pulsox_frequency), Float.parseFloat(record.getValueFreq()),
					rangeTable.get("S_P").getAlertLimitInf(), rangeTable.get("S_P").getAlertLimitSup(), 0));
			// The dialog shows the record's ISO measurement date reformatted by
			// Utility.datetimeFromIso, plus the record's note.
			ResultsDialog resDialog = new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", Functions.parseIfManInstrCode(getInstrCode()),
					Utility.datetimeFromIso(getRecord().getDateMis()), results, 0, info, record.getNote(), R.style.dialog_ok);
			resDialog.show();
		}
	}


	private void updateLastMeasure() {
		// Uses the same formatter as the instrument page, so both show identical last-measure
		// text.
		TextView lastmeasure = (TextView) findViewById(R.id.TV_pulsox_last);
		lastmeasure.setText(PulsoxInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail ()).getText());
	}
}
