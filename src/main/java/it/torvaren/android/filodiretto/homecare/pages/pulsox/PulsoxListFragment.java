/*
 * Lists a patient's stored pulse-oximetry records, lets the user send or delete selected rows, and
 * opens a results dialog when a row is tapped. The base class gets its data source and adapter
 * from getNewDatasource and getNewAdapter. onActivityCreated binds the views of layout_2 and makes
 * this fragment their click handler. The setup and every button click refresh a last-measure label
 * taken from PulsoxInstrumentFragment.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureInfo;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.hkhealth.MeasureListBaseFragment;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class PulsoxListFragment extends MeasureListBaseFragment<Pulsox, PulsoxDataSource, PulsoxListAdapter> implements
View.OnClickListener {


	/**
	 * Hashes a fixed string, so every call returns the same identifier.
	 */
	public static long ID() {
		return Utility.hashlong("PULSOXLIST");
	}
	
	public static String helpHtml() {
		return "help-latestmeasures-single";
	}
	
	
	public PulsoxListFragment() {
		// Set in the constructor so the base uses this layout; the view IDs looked up in
		// onActivityCreated must exist in it.
		layout_2 = R.layout.fragment_instr_pulsox_list;
	}




	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs the base setup before any view is looked up.
		super.onActivityCreated(savedInstanceState);


		lvList = (ListView) findViewById(R.id.LV_pulsox_list);
		lvList.setOnItemClickListener(this);

		bListSend = (Button) findViewById(R.id.B_pulsox_list_send);
		bListSend.setOnClickListener(this);
		bListDelete = (Button) findViewById(R.id.B_pulsox_list_delete);
		bListDelete.setOnClickListener(this);
		Button back = (Button) findViewById(R.id.B_pulsox_list_back);
		back.setOnClickListener(this);

		updateLastMeasure();
	}

	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but a view has one ID, so at most one of them matches.
		if (v.getId() == R.id.B_pulsox_list_send) {					
			mngClick(ParameterID.Send);
		}

		if (v.getId() == R.id.B_pulsox_list_delete) {
			mngClick(ParameterID.Delete);				
		}
		
		// Runs after every click, Back included, so the label reflects a send or delete just done.
		updateLastMeasure();
		
		if (v.getId() == R.id.B_pulsox_list_back) {			
			mainActivity.onBackPressed();
		}
	}
	
	
	/* When an item is pressed, show a pop up dialog with the measure info */	
	@Override
	public void onItemClick(AdapterView<?> parent, final View v, int pos, long id) {
		// The base toggles the row's selection, which is what enables Send and Delete.
		super.onItemClick(parent, v, pos, id);
		// Relies on the row view's tag holding that row's Pulsox record; any other tag makes this
		// cast throw.
		final Pulsox record = (Pulsox) v.getTag();


		// Sized exactly for the two values shown: saturation, then pulse frequency. The stored text
		// is parsed, as the other lists do, since MeasureResult takes a float.
		final MeasureResult[] result = new MeasureResult[2];
		// Empty, so the dialog gets no extra info entries.
		final MeasureInfo[] info = new MeasureInfo[0];

		// The keys "S_O2" and "S_P" must be present: a missing key returns null and the limit
		// calls below throw.
		@SuppressWarnings("unchecked")
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE"); 

		// A stored saturation of "97" becomes 97.0, shown with no decimals; text that is not a
		// number makes Float.valueOf throw.
		result[0] = new MeasureResult( getResources()
				.getString(R.string.pulsox_saturazione),
				Float.valueOf(record.getValueSat()),
				rangeTable.get("S_O2").getAlertLimitInf(),
				rangeTable.get("S_O2").getAlertLimitSup(),
				0 //no decimals
				);
		result[1] = new MeasureResult( getResources()
				.getString(R.string.pulsox_frequency),
				Float.valueOf(record.getValueFreq()),
				rangeTable.get("S_P").getAlertLimitInf(),
				rangeTable.get("S_P").getAlertLimitSup(),
				0 //no decimals
				);
		
		// The instrument code passes through Functions.parseIfManInstrCode, and the ISO date
		// string is converted for display.
		ResultsDialog dialog = new ResultsDialog(mainActivity,
				getResources().getString(R.string.pulsox_measure_name),
				Functions.parseIfManInstrCode(record.getInstr()),
				Utility.datetimeFromIso(record.getDateMis()),
				result,
				0,
				info,
				record.getNote()
				);
		dialog.show();

	}
	
	
	private void updateLastMeasure() {
		TextView lastmeasure = (TextView) findViewById(R.id.TV_pulsox_list_last);
		// Only the text is copied from the view that getLastMeasure builds.
		lastmeasure.setText(PulsoxInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

	@Override
	protected PulsoxDataSource getNewDatasource() {
		return new PulsoxDataSource(mainActivity);
	}

	@Override
	protected PulsoxListAdapter getNewAdapter() {
		// The adapter is built over the base class's list field.
		return new PulsoxListAdapter(mainActivity, list);
	}

}
