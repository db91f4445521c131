/*
 * Landing page for the glycemia instrument: it styles the header, shows the subscription expiry
 * and enables or disables the device-measurement button. Each button routes to the matching
 * glycemia page. Static helpers read the patient's latest stored Glycemia, and
 * GlycemiaDataFragment reuses getLastMeasure for its own last-measure text.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.InstrumentLastMeasure;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.pages.Instrument;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Date;
import java.util.Hashtable;

@SuppressWarnings("unused")
public class GlycemiaInstrumentFragment extends Instrument implements OnClickListener {

	/**
	 * Page identifier for mainActivity.select; GlycemiaDataFragment uses it to come back here.
	 */
	public static long ID() { return Utility.hashlong("GLYCEMIAINSTRUMENT"); }

	public GlycemiaInstrumentFragment() {
		layout_2 = R.layout.fragment_instrument;
    }
    public static String helpHtml() { return "help-instrument-glycemia"; }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button new_instrument = (Button)findViewById(R.id.B_instrument_new);
		// When isMisurazioneSoloMan is true for code G, the device button is dimmed to 0.2 alpha
		// and disabled; otherwise it is fully opaque and enabled.
		if (Functions.isMisurazioneSoloMan(mainActivity.getUser_2(),"G")) {
			// CHECK SE SOLO MANUALE
            float lowAlpha = 0.2f;
            new_instrument.setAlpha(lowAlpha);
            new_instrument.setEnabled(false);
		} else {
            float highAlpha = 1.0f;
            new_instrument.setAlpha(highAlpha);
            new_instrument.setEnabled(true);
        }
			

		LinearLayout llHeader = (LinearLayout)findViewById(R.id.LL_instrument_header);
		llHeader.setBackgroundResource(R.drawable.strum_glicemia);

        @SuppressWarnings("unchecked")
        Hashtable<String,Parameter2> subscriptionTable = (Hashtable<String,Parameter2>)mainActivity.get("TABLE_SUBSCRIPTION");
        TextView tv_validtime = (TextView)findViewById(R.id.TV_instrument_validtime);
        // Shows the G entry of the subscription table; String.valueOf prints "null" when that
        // entry is missing.
        tv_validtime.setText("Scadenza abbonamento: " + String.valueOf(subscriptionTable.get("G")));
	}
	
	/**
	 * Each button id is checked independently, and each one selects a different glycemia page.
	 */
	public void onClick(View v) {
		if (v.getId()==R.id.B_instrument_new) {
            // The strip code ScanFragment stored is cleared before every new device measurement.
            mainActivity.remove("GLYCEMIABARCODE");
            mainActivity.select(GlycemiaMeasureFragment.ID());
        }
		
		if (v.getId()==R.id.B_instrument_newmanual) {
            mainActivity.select(GlycemiaDataFragment.ID());
        }


		if (v.getId()==R.id.B_instrument_list) {
            mainActivity.select(GlycemiaListFragment.ID());
        }

		if (v.getId() == R.id.B_instrument_range) {
			mainActivity.select(GlycemiaRangeFragment.ID());
		}
		
		if (v.getId()==R.id.B_instrument_graph) {
            // The chart page receives a config table whose INSTR key is BG5.
            Hashtable<String, Object> config = new Hashtable<>();
            config.put("INSTR", "BG5");
            mainActivity.select(GlycemiaChartFragment.ID(), config);
        }
	}

	/**
	 * Sets the fixed instrument title, then the last-measure text for the current patient.
	 */
	@Override
	public void updateLastMeasure() {
        ((TextView) findViewById(R.id.TV_instrument_name)).setText("GLICEMIA");
		TextView lastmeasure = (TextView)findViewById(R.id.TV_instrument_last);
		lastmeasure.setText(getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

	
	/**
	 * Returns null when the patient has no stored reading; otherwise it parses the record's
	 * measure date string with the Date(String) constructor.
	 */
	public static Date getLastMeasureDate(Context context, String patientEmail) {
		Date d = null;
		
		GlycemiaDataSource pDS = new GlycemiaDataSource(context);
		Glycemia record = pDS.getLastMeasure(patientEmail);
    	if (record != null) {
            String lastMeasureDate = record.getDateMis();
    		d = new Date(lastMeasureDate);
    	}
    	
    	return d;
	}

	
	/**
	 * Returns an InstrumentLastMeasure over a new data source whose custom text shows the last
	 * measure time and its value in mg/dL; callers read it through getText.
	 */
	public static InstrumentLastMeasure getLastMeasure(Context context, String patientEmail) {
		@SuppressWarnings("unused")
		InstrumentLastMeasure lm = new InstrumentLastMeasure(new GlycemiaDataSource(context), patientEmail) {
			
			@Override
			public String getCustomText(_BaseRecord r) {
				Glycemia record = (Glycemia)r;
				String text = "ULTIMA MISURA: " + Utility.datetimeFromIso(record.getDateMis()) + "\n" +
				  					   "Glicemia: " +  record.getValue() + " mg/dL";
				return text;
			}
		};
		return lm;
	}
	
}
