/*
 * Hub page for weight measures. It shows the header image, the subscription expiry, the
 * last-measure text, and buttons that open the device measurement, manual entry, list, range and
 * chart pages. Its static helpers read the patient's latest record from WeightDataSource, and the
 * chart and data-entry pages call getLastMeasure for their last-measure text.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.InstrumentLastMeasure;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.pages.Instrument;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Date;
import java.util.Hashtable;

/***
 *
 * PARAMETERS : none
 *
 */
public class WeightInstrumentFragment extends Instrument implements View.OnClickListener {
	
	public static long ID() {return Utility.hashlong("WEIGHTINSTRUMENT");}	
	
	public static String helpHtml() {
		return "help-instrument-weight";
	}
	
	public WeightInstrumentFragment() {
		layout_2 = R.layout.fragment_instrument;
	}	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
		
		Button new_instrument = (Button) findViewById(R.id.B_instrument_new);
		// When Functions.isMisurazioneSoloMan returns true for the user and "W", the new-measure
		// button is dimmed to 0.2 alpha and disabled; otherwise it is fully opaque and enabled.
		if (Functions.isMisurazioneSoloMan(mainActivity.getUser_2(), "W")) {
			new_instrument.setAlpha( (float) 0.2);
			new_instrument.setEnabled(false);
		}
		else {
			new_instrument.setAlpha( (float) 1);
			new_instrument.setEnabled(true);
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.LL_instrument_header);
		ll.setBackgroundResource(R.drawable.strum_peso);

		@SuppressWarnings("unchecked")
		Hashtable<String,Parameter2> subscriptionTable = (Hashtable<String,Parameter2>) mainActivity.get("TABLE_SUBSCRIPTION");
		TextView tv_validtime = (TextView) findViewById(R.id.TV_instrument_validtime);
		tv_validtime.setText( "Scadenza abbonamento: " + String.valueOf(subscriptionTable.get("W")) );
	}	

	@Override
	public void onClick(View v) {
		// Each button opens exactly one page by id, and only the chart page also gets a config,
		// with "INSTR" set to "HS3".
		if (v.getId() == R.id.B_instrument_new) {mainActivity.select(WeightMeasureFragment.ID());}		
		else if (v.getId() == R.id.B_instrument_newmanual) {mainActivity.select(WeightDataFragment.ID());}		
		else if (v.getId() == R.id.B_instrument_list) {mainActivity.select(WeightListFragment.ID());}		
		else if (v.getId() == R.id.B_instrument_range) {mainActivity.select(WeightRangeFragment.ID());}
		else if (v.getId() == R.id.B_instrument_graph) {
			Hashtable<String,Object> config = new Hashtable<String,Object>();
			config.put("INSTR", "HS3");
			mainActivity.select(WeightChartFragment.ID(), config);
		}
	}
	
	@Override
	public void updateLastMeasure() {
		TextView tvTitle = (TextView) findViewById(R.id.TV_instrument_name);
		tvTitle.setText("PESO");
		
		TextView lastmeasure = (TextView) findViewById(R.id.TV_instrument_last);
		// The text is built by the static getLastMeasure below.
		lastmeasure.setText( WeightInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText() );
	}	
	
	//	STATIC FUNCTIONS
	public static Date getLastMeasureDate(Context context, String patientEmail) {
		// Stays null when the patient has no stored weight record.
		Date d = null;
		
		// Read data from DB
		WeightDataSource pDS = new WeightDataSource(context);
		Weight record = pDS.getLastMeasure(patientEmail);
		
		if (record!=null) {
	    	String lastMeasureDate = record.getDateMis();
	    	// The Date(String) constructor parses through Date.parse and throws
	    	// IllegalArgumentException for a string format it does not accept.
	    	d = new Date(lastMeasureDate);
		}
		
		return d;
	}	

	public static InstrumentLastMeasure getLastMeasure(Context context, String patientEmail) {
		// The anonymous subclass only supplies the text; the data source and patient email are
		// handed to the InstrumentLastMeasure constructor.
		InstrumentLastMeasure lm = new InstrumentLastMeasure(new WeightDataSource(context), patientEmail) {

			@Override
			public String getCustomText(_BaseRecord r) {
		    	Weight record = (Weight) r;
		    	// The result has two lines: "ULTIMA MISURA: " plus the date converted from ISO,
		    	// then "Peso: " plus the stored value as it is, followed by " Kg".
		    	String text =  "ULTIMA MISURA: " + Utility.datetimeFromIso( record.getDateMis() ) +
							   "\nPeso: "		 + record.getValue() + " Kg";

				return text;
			}			
		};
		return lm;
	}
	
}
