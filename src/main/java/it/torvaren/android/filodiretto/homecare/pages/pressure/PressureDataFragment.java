/*
 * Drives a manual blood-pressure entry form. Tapping the systolic, diastolic or heart-rate field
 * records which one is being edited in fieldSelected and opens a numeric pad. Its result comes
 * back through onActivityResult, which fills the field, sets its inserted flag, range-checks it,
 * compares systolic with diastolic and decides whether the send button is enabled. Pressing send
 * checks that date, time, systolic and diastolic are filled before calling the inherited sendData,
 * and regData posts the record with the user's credentials to the registration web service. The
 * success and error callbacks both move to the instrument and list pages and then show a summary
 * dialog of the record, while a note mode hides most of the form until the back button closes it.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.InstrumentData;
import it.torvaren.android.hkhealth.ManualInputBaseFragment;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.PressureMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.parameters.Parameters;
import it.torvaren.android.hkhealth.ui.NumpadDialogFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class PressureDataFragment
		extends
		ManualInputBaseFragment<Pressure, PressureDataSource, PressureMeasure>
		implements View.OnClickListener, View.OnTouchListener {

	public PressureDataFragment() {
		layout_2 = R.layout.fragment_instr_pressure_data;
	}

	/**
	 * Page identifier made by hashing a fixed string; other pages pass it to mainActivity.select
	 * to open this form, as the instrument page does for its manual-entry button.
	 */
	public static long ID() {
		return Utility.hashlong("PRESSUREDATA");
	}

	public static String helpHtml() {
		return "help-manual";
	}

	private LinearLayout header;
	private RelativeLayout upnote;
	private LinearLayout insertlabel;
	private TextView tvPressSist;
	private TextView tvPressDiast;
	private TextView tvPressFreq;
	private TextView tvPressNote;
	private Button bBack;

	/**
	 * Which numeric field the numpad is editing. onClick sets it before opening the dialog, and
	 * showNumpad, onActivityResult and checkSistDiast read it, so it must be set before any numpad
	 * result arrives.
	 */
	private ParameterID fieldSelected;

	/**
	 * True while note mode hides the rest of the form; it decides whether the back button closes
	 * the note or leaves the page.
	 */
	private boolean noteOpen = false;
	/**
	 * Whether each field holds a numpad value. onActivityResult sets them from the value's length,
	 * checkSistDiast clears one on a bad pair, and checkSaveEnabled reads the systolic and
	 * diastolic flags.
	 */
	private boolean sistInserted = false;
	private boolean diastInserted = false;
	private boolean freqInserted = false;

	@Override
	protected String getInstrCode() {
		return "MAN";
	}

	/**
	 * Left empty; every view is looked up in onActivityCreated instead.
	 */
	@Override
	public void onCreateView(View v) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		header = (LinearLayout) findViewById(R.id.LL_pressure_header);
		upnote = (RelativeLayout) findViewById(R.id.RL_pressure_upnote);
		insertlabel = (LinearLayout) findViewById(R.id.LL_pressure_insertlabel);

		llPatient = (LinearLayout) findViewById(R.id.LL_press_patient);
		tvPatient = (TextView) findViewById(R.id.TV_press_patient);

		tvPressSist = (TextView) findViewById(R.id.TV_press_sist);
		tvPressSist.setOnClickListener(this);
		tvPressDiast = (TextView) findViewById(R.id.TV_press_diast);
		tvPressDiast.setOnClickListener(this);
		etTime = (EditText) findViewById(R.id.ET_main_press_time);
		// The date and time fields cannot take focus, so no keyboard opens for them; taps go to
		// onClick, which hands them to clickTime and clickDate.
		etTime.setFocusable(false);
		etTime.setClickable(true);
		etTime.setOnClickListener(this);
		tvPressFreq = (TextView) findViewById(R.id.TV_press_freq);
		tvPressFreq.setOnClickListener(this);
		tvPressNote = (TextView) findViewById(R.id.TV_press_note);
		tvPressNote.setOnTouchListener(this);

		etDate = (EditText) findViewById(R.id.ET_press_date);
		etDate.setFocusable(false);
		etDate.setClickable(true);
		etDate.setOnClickListener(this);
		// Both fields start at the current date and time, in dd/MM/yyyy and HH:mm form.
		etDate.setText(Utility.getDateNow("dd/MM/yyyy"));
		etTime.setText(Utility.getDateNow("HH:mm"));

		bSend = (Button) findViewById(R.id.B_press_send);
		bSend.setOnClickListener(this);
		// Sending stays disabled until checkSaveEnabled finds the required values present.
		bSend.setEnabled(false);
		bBack = (Button) findViewById(R.id.B_press_back);
		bBack.setOnClickListener(this);

		ScrollView vgview = (ScrollView) findViewById(R.id.SV_pressure);
		// Touches on the scroll area reach onTouch, which hides the keyboard.
		vgview.setOnTouchListener(this);

		datasource = new PressureDataSource(mainActivity);

		updateLastMeasure();

	}

	/**
	 * Gives the note the screen by hiding send, header, insert label and the upper note area. The
	 * back button is relabelled so that it closes the note rather than leaving the page.
	 */
	private void openNote() {
		noteOpen = true;

		bSend.setVisibility(LinearLayout.GONE);

		bBack.setText("CHIUDI");
		upnote.setVisibility(LinearLayout.GONE);

		header.setVisibility(LinearLayout.GONE);
		insertlabel.setVisibility(LinearLayout.GONE);
	}

	/**
	 * Undoes openNote, hiding the keyboard first and restoring the back button's cancel label.
	 */
	private void closeNote() {
		noteOpen = false;

		Utility.hideKeyboard(mainActivity);
		bBack.setText("ANNULLA");

		bSend.setVisibility(LinearLayout.VISIBLE);

		insertlabel.setVisibility(LinearLayout.VISIBLE);
		header.setVisibility(LinearLayout.VISIBLE);

		upnote.setVisibility(LinearLayout.VISIBLE);

	}

	/**
	 * Returning false leaves every touch unconsumed, so the note field still gets its normal input
	 * and the scroll view still scrolls. A touch on the note opens note mode only if it is not
	 * already open; any other touch just hides the keyboard.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v.getId() == R.id.TV_press_note) {
			if (!noteOpen)
				openNote();
		} else {
			Utility.hideKeyboard(mainActivity);
		}
		return false;
	}

	/**
	 * Dispatches by view id through independent ifs. Whatever was tapped, the last-measure text is
	 * refreshed before the back button is handled.
	 */
	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.ET_main_press_time) {
			clickTime();
		}

		if (v.getId() == R.id.ET_press_date) {
			clickDate();
		}

		if (v.getId() == R.id.TV_press_sist) {
			// The three numeric fields follow one pattern: remember the field, then open the
			// numpad titled from resources, seeded with the current text and targeted at this
			// fragment; onActivityResult later uses fieldSelected to know which field the value
			// belongs to.
			fieldSelected = ParameterID.Sistolic;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			String title = mainActivity.getResources().getString(R.string.sistolica);
			DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressSist.getText(), 3, 0);
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}

		if (v.getId() == R.id.TV_press_diast) {
			fieldSelected = ParameterID.Diastolic;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			String title = mainActivity.getResources().getString(R.string.diastolica);
			DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressDiast.getText(), 3, 0);
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}

		if (v.getId() == R.id.TV_press_freq) {
			fieldSelected = ParameterID.Frequency;
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			String title = mainActivity.getResources().getString(R.string.frequenza);
			DialogFragment numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressFreq.getText(), 3, 0);
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}

		if (v.getId() == R.id.B_press_send) {
			checkSendData();
		}

		updateLastMeasure();

		if (v.getId() == R.id.B_press_back) {

			if (noteOpen)
				closeNote();
			else mainActivity.onBackPressed();
		}

	}

	@Override
	protected void checkSendData() {
		// Heart rate is optional here: only date, time, systolic and diastolic must be non-empty,
		// otherwise a toast asks for all values and nothing is sent.
		if (etDate.getText().toString().equals("")
				|| etTime.getText().toString().equals("")
				|| tvPressSist.getText().toString().equals("")
				|| tvPressDiast.getText().toString().equals("")
				) {
			showToast("Occorre inserire tutti i valori");
		} else {
			sendData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		@SuppressWarnings("unchecked")
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
		Parameter2 range_sist = rangeTable.get("P_PS");
		Parameter2 range_diast = rangeTable.get("P_PD");
		Parameter2 range_freq = rangeTable.get("P_P");

		if (resultCode == Activity.RESULT_OK) {
			String value = data.getStringExtra("value");
			// Any exception thrown below, such as from a non-numeric value or a missing range
			// entry, is logged and ends the update before checkSaveEnabled runs.
			try {
				switch (fieldSelected) {
					case Sistolic:
						tvPressSist.setText(value);
						// An empty value clears the field and the flag and skips the range check.
						sistInserted = (value.length() > 0);
						if (sistInserted)
							checkValue(Float.valueOf(value), range_sist.getAlertLimitInf(), range_sist.getAlertLimitSup(), this);
						// The pair check runs before checkSaveEnabled, so a field it clears also
						// disables sending in the same pass.
						checkSistDiast();
						break;
					case Diastolic:
						tvPressDiast.setText(value);
						diastInserted = (value.length() > 0);
						if (diastInserted)
							checkValue(Float.valueOf(value), range_diast.getAlertLimitInf(), range_diast.getAlertLimitSup(), this);
						checkSistDiast();
						break;
					case Frequency:
						tvPressFreq.setText(value);
						freqInserted = (value.length() > 0);
						checkValue(Float.valueOf(value), range_freq.getAlertLimitInf(), range_freq.getAlertLimitSup(), this);
						break;
					default:
						break;
				}
				checkSaveEnabled();
			} catch (Exception e) {
				Utility.writeLog(Log.ERROR, "PressureDataFragment.onActivityResult", e.getMessage());
			}
		}
	}

	/**
	 * Opens the numpad for the field fieldSelected names, with the same arguments onClick uses
	 * except that the heart-rate title is a fixed string. Any other field value leaves the dialog
	 * null, and nothing is shown.
	 */
	@Override
	protected void showNumpad() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		DialogFragment numpadFragment = null;
		switch (fieldSelected) {
			case Sistolic:
				String title = mainActivity.getResources().getString(R.string.sistolica);
				numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressSist.getText(), 3, 0);
				break;
			case Diastolic:
				title = mainActivity.getResources().getString(R.string.diastolica);
				numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressDiast.getText(), 3, 0);
				break;
			case Frequency:
				title = "Freq. cardiaca (bpm)";
				numpadFragment = NumpadDialogFragment.newInstance(title, (String) tvPressFreq.getText(), 3, 0);
				break;
			default:
				break;
		}
		if (numpadFragment != null) {
			numpadFragment.setTargetFragment(this, 0);
			numpadFragment.show(ft, "dialog");
		}
	}

	@Override
	protected void resetForm(boolean isMeasured) {
		// After the inherited reset, a measured result copies the three values from the
		// InstrumentData stored under RESULTDATA; otherwise the three value fields are cleared.
		super.resetForm(isMeasured);
		//Set EditText values
		if (isMeasured) {
			InstrumentData id = (InstrumentData) this.get("RESULTDATA");
			Pressure p = (Pressure) id.getResultData();
			tvPressSist.setText(p.getValueSist());
			tvPressDiast.setText(p.getValueDiast());
			tvPressFreq.setText(p.getValueFreq());
		} else {
			tvPressSist.setText("");
			tvPressDiast.setText("");
			tvPressFreq.setText("");
		}

		updateLastMeasure();

	}

	/**
	 * Systolic and diastolic must each be either entered or not mandatory, and heart rate plays no
	 * part. For example, systolic entered but a mandatory diastolic missing gives true & false, so
	 * send stays disabled.
	 */
	private void checkSaveEnabled() {
		boolean saveEnabled = (sistInserted || !Parameters.getParameter(ParameterID.Sistolic).isMandatory())
				& (diastInserted || !Parameters.getParameter(ParameterID.Diastolic).isMandatory());
		bSend.setEnabled(saveEnabled);
	}

	/**
	 * Runs only when both fields have text. If diastolic is not below systolic, the field just
	 * edited is blanked, its flag is cleared and a warning shows. For example, with systolic 80,
	 * entering diastolic 90 clears the diastolic field; entering 80 does the same, because
	 * equality also fails the check.
	 */
	private void checkSistDiast() {
		if (tvPressSist.getText() != null && tvPressDiast.getText() != null &&
				tvPressSist.getText().length() != 0 && tvPressDiast.getText().length() != 0) {
			float sist = Float.parseFloat(tvPressSist.getText().toString());
			float diast = Float.parseFloat(tvPressDiast.getText().toString());
			if (diast >= sist) {
				String message;
				// fieldSelected decides which field takes the blame, and any field other than
				// systolic is treated as diastolic here.
				if (fieldSelected == ParameterID.Sistolic) {
					message = mainActivity.getResources().getString(R.string.sys_error);
					tvPressSist.setText("");
					sistInserted = false;
				} else {
					message = mainActivity.getResources().getString(R.string.dias_error);
					tvPressDiast.setText("");
					diastInserted = false;
				}
				singleButtonAlertDialog("PRESS_CHECK",
						mainActivity.getResources().getString(R.string.warning),
						message,
						this);
			}
		}
	}

	@Override
	protected Pressure getSpecificRecord() {
		// Built from the displayed text only, so an untouched heart rate or note is stored as an
		// empty string.
		final Pressure record = new Pressure();
		record.setValueSist(tvPressSist.getText().toString());
		record.setValueDiast(tvPressDiast.getText().toString());
		record.setValueFreq(tvPressFreq.getText().toString());
		record.setNote(tvPressNote.getText().toString());
		return record;
	}

	@Override
	protected PressureMeasure getSpecificMeasureRecord(Pressure record) {
		return new PressureMeasure(record);
	}

	@Override
	protected void regData(IHttpRequestResponseListener listener, String requestTag, String sInputJson) throws JSONException {

		// Posts to the registration service under the configured web-service base, with a JSON
		// body that Functions builds from the logged-in user's name, password and the record from
		// getRecord. The reply goes to the given listener under requestTag.
		final Pressure r = getRecord();

		final String service = "/regMisurazione";

		String wsAddress = Functions.getWsBase() + service;
		Uri.Builder builder = Uri.parse(wsAddress).buildUpon();

		String username = mainActivity.getUser_2().getUserinfo().getUsername();
		String password = mainActivity.getUser_2().getUserinfo().getUsepwd();

		final JSONObject inputJson = Functions.makeWsJsonForPressure(username, password, r);

		Utility.writeLog(Log.DEBUG, "JSON", sInputJson);

		HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Menu item 0 opens the measurement list; the call still goes on to the inherited
			// handler.
			case 0: // show list
				mainActivity.select(PressureListFragment.ID());
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse(String requestTag, WSResult result) {
		super.onResponse(requestTag, result);

		// Success and failure alike open the instrument page and then the list page, and then show
		// the summary dialog.
		mainActivity.select(PressureInstrumentFragment.ID());
		mainActivity.select(PressureListFragment.ID());

		showResultDialog();
	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		super.onErrorResponse(requestTag, errCode, errMsg);
		// The error code is shown to the user and logged under the network error tag before the
		// same navigation and dialog as on success.
		showWsErrorMessage(errCode, 0);
		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK, "PressureDataFragment: " + errMsg);
		mainActivity.select(PressureInstrumentFragment.ID());
		mainActivity.select(PressureListFragment.ID());

		showResultDialog();
	}

	private void showResultDialog() {
		Pressure record = getRecord();
		// Nothing is shown when there is no current record.
		if (record != null) {

			MeasureInfo[] info = new MeasureInfo[]{};
			float freq = -1;
			MeasureResult[] results;

			boolean validFreq = true;
			// The heart rate decides the array size. "72" parses and gives three rows, while an
			// empty or non-numeric value throws, leaving two rows and no heart-rate entry.
			try {
				freq = Float.parseFloat(record.getValueFreq());
				results = new MeasureResult[3];
			} catch (Exception ignored) {
				results = new MeasureResult[2];
				validFreq = false;
			}

			@SuppressWarnings("unchecked") Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");

			// Each row pairs a value with its alert limits from the range table: P_PS for
			// systolic, P_PD for diastolic and P_P for heart rate, the same keys onActivityResult
			// checks against.
			results[0] = new MeasureResult("Sistolica (max)", Float.parseFloat(record.getValueSist()), rangeTable.get("P_PS").getAlertLimitInf(), rangeTable.get("P_PS").getAlertLimitSup(), 0);
			results[1] = new MeasureResult("Diastolica (min)", Float.parseFloat(record.getValueDiast()), rangeTable.get("P_PD").getAlertLimitInf(), rangeTable.get("P_PD").getAlertLimitSup(), 0);
			if (validFreq) results[2] = new MeasureResult("Freq. card (bpm)", freq, rangeTable.get("P_P").getAlertLimitInf(), rangeTable.get("P_P").getAlertLimitSup(), 0);

			ResultsDialog resDialog =
					new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", Functions.parseIfManInstrCode(getInstrCode()), Utility.datetimeFromIso(getRecord().getDateMis()), results, 0, info, record.getNote(), R.style.dialog_ok);
			resDialog.show();
		}
	}

	/**
	 * Reuses the instrument page's last-measure text for this patient. It runs on creation, after
	 * every click and after each reset.
	 */
	private void updateLastMeasure() {
		TextView lastmeasure = (TextView) findViewById(R.id.TV_pressure_last);
		lastmeasure.setText(PressureInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

}
