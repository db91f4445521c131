/*
 * Shows the alert ranges for systolic pressure, diastolic pressure and heart rate, each as "lower
 * - upper" with no decimals. The limits are read once at creation from the activity's "RANGETABLE"
 * under keys "P_PS", "P_PD" and "P_P". The page also shows the patient's last pressure measure,
 * refreshed on creation and on every click, and offers a back button.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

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

public class PressureRangeFragment extends BaseFragment 
implements View.OnClickListener {

	public PressureRangeFragment() {
		super();
		// Layout resource the base class uses for this page.
		this.layout_2 = R.layout.fragment_instr_pressure_range;
	}

	public static long ID() {
		return Utility.hashlong("PRESSURERANGE"); 
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The base runs first so the views looked up below already exist.
		super.onActivityCreated(savedInstanceState);
		
		Button back = (Button) findViewById(R.id.B_range_pressure_back);
	    back.setOnClickListener(this);

	    @SuppressWarnings("unchecked")
		Hashtable<String, Parameter2> rangeTable = 
			(Hashtable<String, Parameter2>) this.mainActivity.get("RANGETABLE");
	    

	    // A key missing from the table yields null, and the matching setText line below then
	    // fails.
	    Parameter2 sist = rangeTable.get("P_PS");
	    Parameter2 diast = rangeTable.get("P_PD");
	    Parameter2 freq = rangeTable.get("P_P");
	    
	    TextView tv_sist = (TextView)findViewById(R.id.TV_range_pressure_sist);
	    // The lower and upper limits are each formatted with 0 decimals and joined by " - ".
	    tv_sist.setText(Functions.formatNumber(sist.getAlertLimitInf(), 0) + " - " + Functions.formatNumber(sist.getAlertLimitSup(), 0));
	    
	    TextView tv_diast = (TextView)findViewById(R.id.TV_range_pressure_diast);
	    tv_diast.setText(Functions.formatNumber(diast.getAlertLimitInf(), 0) + " - " + Functions.formatNumber(diast.getAlertLimitSup(), 0));
	    
	    TextView tv_freq = (TextView)findViewById(R.id.TV_range_pressure_freq);
	    tv_freq.setText(Functions.formatNumber(freq.getAlertLimitInf(), 0) + " - " + Functions.formatNumber(freq.getAlertLimitSup(), 0));
	    
	    // Fills the last-measure text once the ranges are shown.
	    update();

	}
	
	
	public static String helpHtml() {
		return "help-range-single";
	}

	
	/*********************************************/
	/** EVENTS **/
	/******************************************* */

	@Override
    public void onClick(View v)  {  
		 // The base click handling runs before this page's own refresh and back handling.
		 super.onClick(v);	
		 
		 // Refreshes on any click, Back included, before navigation.
		 update();
		 
    	 if (v.getId()  == R.id.B_range_pressure_back) { 	
    		 mainActivity.onBackPressed();
    	 }
    
	 }
	 
	 private void update() {
		 // Copies only the text of the TextView returned by
		 // PressureInstrumentFragment.getLastMeasure.
		 TextView lastmeasure = (TextView) findViewById(R.id.TV_range_pressure_last);
		 lastmeasure.setText(PressureInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());

	}

}
