/*
 * Shows the pulse-rate and oxygen-saturation alert ranges and the patient's last oximeter measure.
 * Both ranges are read from the activity's shared "RANGETABLE" under the keys "S_P" and "S_O2".
 * Each range is written as "low - high". The last-measure text comes from PulsoxInstrumentFragment
 * and is refreshed when the page is created and again on every click.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

/**
 * NO PARAMETERS
 *
 */
public class PulsoxRangeFragment extends BaseFragment implements View.OnClickListener {
	
	public static long ID() {return Utility.hashlong("PULSOXRANGE");}	
	
	public static String helpHtml() {
		return "help-range-single";
	}
	
	public PulsoxRangeFragment() {
		layout_2 = R.layout.fragment_instr_pulsox_range;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Button back = (Button) findViewById(R.id.B_range_pulsox_back);
		back.setOnClickListener(this);
		
		@SuppressWarnings("unchecked")
		Hashtable<String,Parameter2> rangeTable = (Hashtable<String,Parameter2>) mainActivity.get("RANGETABLE");
		Parameter2 pFreq = rangeTable.get("S_P");
		Parameter2 pSat =  rangeTable.get("S_O2");		
		
		TextView tv_freq = (TextView) findViewById(R.id.TV_range_pulsox_frequency);
		// Both limits go through Functions.formatNumber with 0 as its second argument and are
		// joined by " - ".
		tv_freq.setText( Functions.formatNumber(pFreq.getAlertLimitInf(), 0) + " - " + Functions.formatNumber(pFreq.getAlertLimitSup(), 0) );
		
		TextView tv_sat = (TextView) findViewById(R.id.TV_range_pulsox_sat);
		tv_sat.setText( Functions.formatNumber(pSat.getAlertLimitInf(), 0) + " - " + Functions.formatNumber(pSat.getAlertLimitSup(), 0) );
		
		update();
	
	}

	@Override
	public void onClick(View v) {
		// The base click handling runs first, then the last measure is reloaded, and only after
		// that does the back button leave the page.
		super.onClick(v);
		
		update();
		
		if (v.getId() == R.id.B_range_pulsox_back) {
			mainActivity.onBackPressed();
		}
	}
	
	/**
	 * Each call reads the current patient's latest record again, so the text follows any measure
	 * saved since the page opened.
	 */
	private void update() {
		TextView lastmeasure = (TextView) findViewById(R.id.TV_range_pulsox_last);
		lastmeasure.setText( PulsoxInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText() );
	}
}
