/*
 * Lets the user enter or review one glycemia reading and send it to the web service.
 * onActivityCreated binds the views, fills date and time with the current moment and loads the
 * therapy and meal spinners. If a Glycemia record is stored under RESULTDATA, it locks the form on
 * that device reading. The value is typed through a numpad dialog whose result returns in
 * onActivityResult, which enables sending and checks the value against the G_G alert range.
 * Sending runs checkSendData into the base class, which calls back regData; onResponse and
 * onErrorResponse then refresh the last-measure text, switch pages and show a summary dialog built
 * from getRecord.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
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
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.GlycemiaMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.ui.NumpadDialogFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlycemiaDataFragment extends ManualInputBaseFragment<Glycemia, GlycemiaDataSource, GlycemiaMeasure> implements OnClickListener, OnTouchListener, IAlertDialogCloseListener {

	/**
	 * Page identifier that GlycemiaInstrumentFragment passes to mainActivity.select to open this
	 * form.
	 */
	public static long ID() { return Utility.hashlong("GLYCEMIA"); }


	public GlycemiaDataFragment() {
		// Sets this page's layout resource through the inherited layout_2 field.
		layout_2 = R.layout.fragment_instr_glycemia_data;
	}

	public static String helpHtml() { return "help-manual"; }

    private Spinner sGlycMed, sGlycMeal;
    private TextView tvGlycTitle, tvGlycNote, tvGlycValue;
	private Button bBack;
	private LinearLayout header, insertlabel;
	private RelativeLayout upnote;
	/**
	 * True while the note editor is expanded; it decides whether the back button closes the note
	 * or leaves the page.
	 */
	private boolean noteOpen = false;
	/**
	 * Tracks whether the numpad returned a non-empty value; checkSaveEnabled copies it to the send
	 * button.
	 */
	private boolean glycemiaInserted = false;
	/**
	 * Passed unchanged to NumpadDialogFragment.newInstance together with the title and the current
	 * value.
	 */
	private int glycPicInt = 3, glycPicDec = 0;
    /**
     * Instrument code of a device reading, set by setData; while it is null, getInstrCode reports
     * MAN for a manual entry.
     */
    private String fromInstrument = null;

    @Override
    protected String getInstrCode() {
        // Manual entries default to the MAN code; a device reading loaded by setData overrides it.
        String instrCode = "MAN";
        if (fromInstrument != null) {
            instrCode = fromInstrument;
        }
        return instrCode;
    }
    @Override
    public void onCreateView(View v) {	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		header = (LinearLayout)findViewById(R.id.LL_glyc_header);
		upnote = (RelativeLayout)findViewById(R.id.RL_glyc_upnote);
		insertlabel = (LinearLayout)findViewById(R.id.LL_glyc_insertlabel);
		llPatient = (LinearLayout)findViewById(R.id.LL_glyc_patient);
        tvPatient =  (TextView)findViewById(R.id.TV_glyc_patient);
		tvGlycTitle = (TextView)findViewById(R.id.TV_glyc_insertvaluetitle);
		tvGlycValue = (TextView)findViewById(R.id.TV_glyc_value);
		// A click on the value opens the numpad instead of a keyboard, through onClick and
		// showNumpad.
		tvGlycValue.setOnClickListener(this);
		tvGlycNote = (TextView)findViewById(R.id.TV_glyc_note);
        // The note expands on touch through onTouch, not through a click listener.
        tvGlycNote.setOnTouchListener(this);
        noteOpen = false;
		etTime = (EditText)findViewById(R.id.ET_glyc_time);
		// Date and time are not focusable, so no keyboard opens; their clicks go to the inherited
		// clickTime and clickDate.
		etTime.setFocusable(false);
		etTime.setClickable(true);
		etTime.setOnClickListener(this);
		etDate = (EditText)findViewById(R.id.ET_glyc_date);
		etDate.setFocusable(false);
		etDate.setClickable(true);
		etDate.setOnClickListener(this);

		// Defaults to the current moment; setData overwrites both fields for a device reading.
		etDate.setText(Utility.getDateNow("dd/MM/yyyy"));
		etTime.setText(Utility.getDateNow("HH:mm"));

		sGlycMed = (Spinner)findViewById(R.id.S_glyc_med);
		sGlycMeal = (Spinner)findViewById(R.id.S_glyc_meal);

		ArrayAdapter<CharSequence> adapterMed = ArrayAdapter
				.createFromResource(mainActivity, R.array.medicina_list, R.layout.spinner );
		adapterMed.setDropDownViewResource(R.layout.spinner_item);
		sGlycMed.setAdapter(adapterMed);

		ArrayAdapter<CharSequence> adapterMeal = ArrayAdapter
				.createFromResource(mainActivity, R.array.pasto_list, R.layout.spinner );
		adapterMeal.setDropDownViewResource(R.layout.spinner_item);
		sGlycMeal.setAdapter(adapterMeal);

		bSend = (Button)findViewById(R.id.B_glyc_send);
		bSend.setOnClickListener(this);
		// Send starts disabled until a value arrives through the numpad or through setData.
		bSend.setEnabled(false);

		bBack = (Button)findViewById(R.id.B_glyc_back);
		bBack.setOnClickListener(this);

		ScrollView vgview = (ScrollView)findViewById(R.id.SV_glyc);
		// Touching anywhere in the scroll view hides the keyboard, because onTouch treats every
		// view other than the note that way.
		vgview.setOnTouchListener(this);

		datasource = new GlycemiaDataSource(mainActivity);
		
		updateLastMeasure();
		
		// A Glycemia under RESULTDATA means the page was reached from a device measurement, so its
		// values are shown read-only.
		Glycemia record = (Glycemia)get("RESULTDATA");
        if (record != null) {
            tvGlycTitle.setText("MISURAZIONE CON DEVICE");
            setData(record);
        } else {
            tvGlycTitle.setText("INSERIMENTO MANUALE DEI VALORI");
        }
    }

	/**
	 * Hides the send button, header and labels to give the note room, and relabels back as a close
	 * button; closeNote reverses each of these changes.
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
		Utility.hideKeyboard(mainActivity);
		bBack.setText("ANNULLA");
		bSend.setVisibility(View.VISIBLE);
		insertlabel.setVisibility(View.VISIBLE);
        header.setVisibility(View.VISIBLE);
		upnote.setVisibility(View.VISIBLE);
	}

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
	    if (v.getId() == R.id.TV_glyc_note) {
	        if (!noteOpen) {
                openNote();
            }
        } else {
            Utility.hideKeyboard(mainActivity);
        }
        return false;
    }


    /**
     * Shows the device reading and disables editing of value, date and time, leaving therapy, meal
     * and note editable. Send is enabled at once because a value is already present.
     */
    private void setData(Glycemia record) {
		tvGlycValue.setText(record.getValue());
		etDate.setText(record.getMisDate());
		etTime.setText(record.getMisTime());
		tvGlycValue.setEnabled(false);
		etDate.setEnabled(false);
		etTime.setEnabled(false);
		bSend.setEnabled(true);
        fromInstrument =  record.getInstr();
	}


	/**
	 * Each view id is tested on its own, and the last-measure text is refreshed after every click,
	 * whichever view was clicked.
	 */
	public void onClick(View v) {

        if(v.getId()==R.id.ET_glyc_time) 
	    	clickTime();
	    
	    if(v.getId()==R.id.ET_glyc_date)
	    	clickDate();
	    
	    if (v.getId() == R.id.B_glyc_send) {
	        // controlla obbligatorietà campi
	        if (tvGlycValue.getText().toString().length() == 0) {
	            Toast.makeText(mainActivity, getResources().getString(R.string.insert_value) + " " + getResources().getString(R.string.glicemia), Toast.LENGTH_SHORT).show();
	        } else {
	            checkSendData();
	        }
	    }

	    if (v.getId() == R.id.TV_glyc_value) 	
	    	showNumpad();
	    
	    updateLastMeasure();
	    
	    if (v.getId() == R.id.B_glyc_back) {
			// Back closes the note editor first; only when the note is already closed does it
			// return to the instrument page.
			if (noteOpen) {
                closeNote();
            } else {
                mainActivity.select(GlycemiaInstrumentFragment.ID(), 1);
            }
        }
	}



    /**
     * Sends only when date, time, value and both spinner choices are all non-empty; otherwise it
     * shows a toast asking for every value.
     */
    protected void checkSendData() {
        if (!( etDate.getText().toString().equals("") ||
                etTime.getText().toString().equals("") ||
                tvGlycValue.getText().equals("") ||
                sGlycMeal.getSelectedItem().equals("") ||
                sGlycMed.getSelectedItem().equals("")) )
        {
            sendData();
        } else {
            showToast("Occorre inserire tutti i valori");
        }
    }




	/**
	 * Receives the numpad result. A resultCode of -1 is Activity.RESULT_OK; any other code leaves
	 * the form unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

        @SuppressWarnings("unchecked")
        Hashtable<String,Parameter2> tableRange = (Hashtable<String,Parameter2>)mainActivity.get("RANGETABLE");
		// G_G holds the glycemia alert limits inside the range table kept by the main activity.
		Parameter2 range = tableRange.get("G_G");

		if(resultCode==-1) {
			String value = data.getStringExtra("value");
            try {
                tvGlycValue.setText(value);
                // An empty string turns sending off again.
                glycemiaInserted = value.length() > 0;
                checkSaveEnabled();
                // A non-numeric value throws in Float.valueOf and is only logged; by then the text
                // and the send state are already updated. This fragment is passed as the
                // alert-close listener.
                checkValue(Float.valueOf(value), range.getAlertLimitInf(), range.getAlertLimitSup(), this);
            } catch (Exception e) {
                Utility.writeLog(Log.ERROR, "GlycemiaDataFragment.onActivityResult", e.getMessage());
            }
		}
	}

	@Override
	protected void showNumpad() {
		// Targets this fragment with request code 0 so the dialog can return its value to
		// onActivityResult.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		String title = "Glicemia (mg/dL)";
		DialogFragment newFragment = NumpadDialogFragment.newInstance(title, (String) tvGlycValue.getText(), glycPicInt, glycPicDec);
		newFragment.setTargetFragment(this,0);
		newFragment.show(ft, "dialog");
	}

	@Override
	protected void resetForm(boolean isMeasured) {
		super.resetForm(isMeasured);
		
		sGlycMed.setSelection(0);
		sGlycMeal.setSelection(0);
		if (isMeasured) {
			// For a device reading, the value comes from the Glycemia record stored under
			// RESULTDATA.
			Glycemia g = (Glycemia)get("RESULTDATA");

			tvGlycValue.setText(g.getValue());
            glycemiaInserted = true;
		} else {
			tvGlycValue.setText("");
            glycemiaInserted = false;
		}
		updateLastMeasure();
	}



    /**
     * Send is enabled exactly when a value has been inserted.
     */
    private void checkSaveEnabled() {
        boolean saveEnabled = glycemiaInserted;
        bSend.setEnabled(saveEnabled);
    }


	/**
	 * Sets only value, therapy, meal and note on a new record; the spinner items are cast to
	 * String.
	 */
	protected Glycemia getSpecificRecord() {
		Glycemia record = new Glycemia();
		record.setValue(tvGlycValue.getText().toString());
		record.setMed((String)sGlycMed.getSelectedItem());
		record.setMeal((String)sGlycMeal.getSelectedItem());
		record.setNote(tvGlycNote.getText().toString());
		return record;
	}

	@Override
	protected GlycemiaMeasure getSpecificMeasureRecord(Glycemia record) {
		// Wraps the record in the web-service measure model.
		return new GlycemiaMeasure(record);
	}

	
	@Override
	protected void regData(IHttpRequestResponseListener listener, String requestTag, String sInputJson) throws JSONException {
		Glycemia r = getRecord();
		String service = "/regMisurazione";
		String wsAddress = Functions.getWsBase() + service;
		Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
		String username = mainActivity.getUser_2().getUserinfo().getUsername();
		String password = mainActivity.getUser_2().getUserinfo().getUsepwd();
		JSONObject inputJson = Functions.makeWsJsonForGlycemia(username, password, r);

        Utility.writeLog(Log.DEBUG, "JSON", sInputJson);

		HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);	
	}

    /**
     * Reuses the instrument page's last-measure text for the current patient.
     */
    private void updateLastMeasure() {
		TextView lastmeasure = (TextView)findViewById(R.id.TV_glycemia_last);
		lastmeasure.setText(GlycemiaInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

	/**
	 * After a successful send, selects the instrument page and then the list page, then opens the
	 * summary dialog.
	 */
	public void onResponse(String requestTag, WSResult result) {
        super.onResponse(requestTag, result);
        
		updateLastMeasure();
		
		mainActivity.select(GlycemiaInstrumentFragment.ID());
		mainActivity.select(GlycemiaListFragment.ID());
		
		showResultDialog();
	}

	/**
	 * Shows the error for errCode and logs the message, then follows the same steps as onResponse,
	 * so the summary dialog still opens.
	 */
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
        super.onErrorResponse(requestTag, errCode, errMsg);

		showWsErrorMessage(errCode, 0);
		
		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK, "GlycemiaDataFragment: " + errMsg);
		
		mainActivity.select(GlycemiaInstrumentFragment.ID());
		mainActivity.select(GlycemiaListFragment.ID());
	
		showResultDialog();
	}
	
	
	/**
	 * Builds one result, the value against the G_G alert limits, and two info rows, therapy and
	 * meal, from getRecord. Nothing is shown when the record is null.
	 */
	private void showResultDialog() {
		Glycemia record = getRecord();
		if (record != null) {

			MeasureResult results[] = new MeasureResult[1];
			MeasureInfo info[] = new MeasureInfo[2];
			@SuppressWarnings("unchecked")
			Hashtable<String,Parameter2> rangeTable = (Hashtable<String,Parameter2>)mainActivity.get("RANGETABLE");
			results[0] = new MeasureResult("Glicemia (mg/dL)",
                    Float.valueOf(record.getValue()),
                    rangeTable.get("G_G").getAlertLimitInf(),
                    rangeTable.get("G_G").getAlertLimitSup(),
                    0);
			info[0] = new MeasureInfo("Terapia", record.getMed());
			info[1] = new MeasureInfo("Pasto", record.getMeal());
		
			ResultsDialog resDialog = new ResultsDialog(mainActivity,
                    "MISURAZIONE SALVATA",
                    Functions.parseIfManInstrCode(getInstrCode()),
                    Utility.datetimeFromIso(record.getDateMis()),
                    results, 0, info, record.getNote(), R.style.dialog_ok);
            resDialog.show();
		}    	
	}

}
