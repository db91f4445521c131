/*
 * Lists the patient's stored blood-pressure records so the user can send or delete the selected
 * rows, and opens a detail dialog when a row is tapped. The base class owns the list, data source
 * and adapter, and builds them through getNewAdapter and getNewDatasource. The detail dialog
 * checks each value against alert limits in the range table the activity holds under "RANGETABLE".
 * The last-measure text is filled when the page is created and refreshed after every click handled
 * here.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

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
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class PressureListFragment 
extends 
MeasureListBaseFragment<Pressure, PressureDataSource, PressureListAdapter>
implements View.OnClickListener {

	
	/**
	 * Page identifier computed from the fixed key "PRESSURELIST" by Utility.hashlong.
	 */
	public static long ID() {
		return Utility.hashlong("PRESSURELIST"); 
	}
	
	public PressureListFragment() {
		super();
		// Layout resource the base class uses for this page, set in the constructor so it is in
		// place before any lifecycle callback runs.
		this.layout_2 = R.layout.fragment_instr_pressure_list;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The base runs first because the view lookups below need the page's view to exist.
		super.onActivityCreated(savedInstanceState);
				
		// These fields are inherited from the base class, so they must be assigned here for its
		// send, delete and selection handling to reach the real widgets.
		lvList = (ListView) findViewById(R.id.LV_press_list);
	    lvList.setOnItemClickListener(this);
	    
	    bListSend = (Button) findViewById(R.id.B_press_list_send);
	    bListSend.setOnClickListener(this);
	    
	    bListDelete = (Button) findViewById(R.id.B_press_list_delete);
	    bListDelete.setOnClickListener(this);
	    
	    Button back = (Button) findViewById(R.id.B_press_list_back);
	    back.setOnClickListener(this);
	    	
	    updateLastMeasure();
		
	}
	
	
	public static String helpHtml() {
		return "help-latestmeasures-single";
	}

	
	/*********************************************/
	/** EVENTS **/
	/******************************************* */

	 @Override
     public void onClick(View v)  {  
		 // Send and Delete are both delegated to the base mngClick, told apart only by the
		 // ParameterID passed.
		 if (v.getId()  == R.id.B_press_list_send) { 
			 mngClick(ParameterID.Send);				
	     }
		 if (v.getId()  == R.id.B_press_list_delete) { 
			 mngClick(ParameterID.Delete);				
	     }
		 
		 // Runs after send or delete so the last-measure text shows the updated records; it also
		 // runs for Back, just before leaving the page.
		 updateLastMeasure();
		 
		 if (v.getId()  == R.id.B_press_list_back) { 
			 mainActivity.onBackPressed();
	     }		 
	 }

	 @Override
	 public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		 // The base toggles the row's selection, which is what enables Send and Delete.
		 super.onItemClick(parent, v, pos, id);
		 
		// Relies on the adapter tagging each row view with its Pressure record.
		Pressure record = (Pressure) v.getTag();
		
		MeasureResult[] result;
		MeasureInfo[] info = {};
		@SuppressWarnings("unchecked")
		Hashtable<String, Parameter2> rangeTable = 
			(Hashtable<String, Parameter2>) this.mainActivity.get("RANGETABLE");
		
		// Heart rate goes in slot 2 and is optional. If anything here throws, the array is rebuilt
		// with length 2 and the dialog shows only the two pressures. For example, a table with no
		// "P_P" entry returns null, the getAlertLimitInf call throws, and that happens.
		try {
			result = new MeasureResult[3];
			result[2] = new MeasureResult("Freq. cardiaca (bpm)", Float.valueOf(record.getValueFreq()), 
					rangeTable.get("P_P").getAlertLimitInf(),
					rangeTable.get("P_P").getAlertLimitSup(), 0);
		}
		catch (Exception e) {
			result = new MeasureResult[2]; 
		}
		
		
		// Systolic and diastolic sit outside the try, so a missing "P_PS" or "P_PD" entry is not
		// caught here.
		result[0] = new MeasureResult("Sistolica (max)", Float.valueOf(record.getValueSist()), 
				rangeTable.get("P_PS").getAlertLimitInf(),
				rangeTable.get("P_PS").getAlertLimitSup(), 0);
		result[1] = new MeasureResult("Diastolica (min)", Float.valueOf(record.getValueDiast()),
				rangeTable.get("P_PD").getAlertLimitInf(),
				rangeTable.get("P_PD").getAlertLimitSup(), 0);
				
		
		// The info array is empty, and the date is converted from its stored ISO form for display.
		ResultsDialog dialog = new ResultsDialog(mainActivity, 
				"Pressione", 
				Functions.parseIfManInstrCode(record.getInstr()), 
				Utility.datetimeFromIso(record.getDateMis()),
				result,
				0,
				info,
				record.getNote());
		
		dialog.show();
		
	 }
	 
	
	/*********************************************/
	/** PRIVATE FUNCTIONS **/
	/******************************************* */
	 
	 private void updateLastMeasure() {
		// Copies only the text of the TextView built by PressureInstrumentFragment.getLastMeasure.
		TextView lastmeasure = (TextView) findViewById(R.id.TV_press_list_last);
		lastmeasure.setText(PressureInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());

	}
	 
	
	/*********************************************/
	/** OVERRIDE **/
	/******************************************* */

	@Override
	protected PressureListAdapter getNewAdapter() {
		// The adapter wraps the base class's list field.
		return new PressureListAdapter(mainActivity, list);
	}

	@Override
	protected PressureDataSource getNewDatasource() {
		return new PressureDataSource(mainActivity);
	}



	

}
