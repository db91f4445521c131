/*
 * Serves as the pressure instrument's hub page: its buttons open the device measurement, manual
 * entry, list, range and chart pages through mainActivity.select. It also shows the subscription
 * expiry and the latest stored measurement. The device measurement button is dimmed and disabled
 * when Functions.isMisurazioneSoloMan returns true for the user and "P". getLastMeasure is static
 * so that PressureDataFragment can show the same latest-measure text.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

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
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class PressureInstrumentFragment extends Instrument implements
		View.OnClickListener {

	public static long ID() {
		return Utility.hashlong("PRESSUREINSTRUMENT");
	}

	public PressureInstrumentFragment() {
		layout_2 = R.layout.fragment_instrument;
	}

	public static String helpHtml() {
		return "help-instrument-pressure";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button new_instrument = (Button) findViewById(R.id.B_instrument_new);

		if (Functions.isMisurazioneSoloMan(mainActivity.getUser_2(), "P")) {
			new_instrument.setAlpha(0.2F);
			new_instrument.setEnabled(false);
		} else {
			new_instrument.setAlpha(1.0F);
			new_instrument.setEnabled(true);
		}

		LinearLayout header = (LinearLayout) findViewById(R.id.LL_instrument_header);
		header.setBackgroundResource(R.drawable.strum_pressione);
		
		@SuppressWarnings("unchecked")
		Hashtable<String,Parameter2> subscriptionTable = (Hashtable<String,Parameter2>) mainActivity.get("TABLE_SUBSCRIPTION");
		TextView tv_validtime = (TextView) findViewById(R.id.TV_instrument_validtime);
		// Looks up key "P" in the subscription table; String.valueOf turns a missing entry into
		// the text "null" rather than throwing.
		tv_validtime.setText("Scadenza abbonamento: " + String.valueOf(subscriptionTable.get("P")));

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.B_instrument_new) {
			mainActivity.select(PressureMeasureFragment.ID());
		} else if (v.getId() == R.id.B_instrument_newmanual) {
			mainActivity.select(PressureDataFragment.ID());
		} else if (v.getId() == R.id.B_instrument_list) {
			mainActivity.select(PressureListFragment.ID());
		} else if (v.getId() == R.id.B_instrument_range) {
			mainActivity.select(PressureRangeFragment.ID());
		} else if (v.getId() == R.id.B_instrument_graph) {
			// Only the chart page gets extra configuration: an INSTR entry passed along with the
			// select call.
			Hashtable<String,Object> config = new Hashtable<String,Object>();
			config.put("INSTR", "BP5");
			mainActivity.select(PressureChartFragment.ID(), config);
		}
	
	}
	
	@Override
	public void updateLastMeasure() {
		
		((TextView)findViewById(R.id.TV_instrument_name)).setText("PRESSIONE");

		TextView lastmeasure = (TextView) this
				.findViewById(R.id.TV_instrument_last);

		lastmeasure.setText(getLastMeasure(this.mainActivity, this.getPatientEmail()).getText());
		
	}
	
	/**
	 * Wraps a new PressureDataSource for the patient in an InstrumentLastMeasure whose
	 * getCustomText formats one record. For example, values 120, 80 and 72 give "Sist: 120, Diast:
	 * 80, Freq. card.: 72 bpm" on the line after the measurement date. The cast relies on the
	 * source yielding Pressure records.
	 */
	public static InstrumentLastMeasure getLastMeasure(Context context, String patientEmail) {
		
		InstrumentLastMeasure lm = new InstrumentLastMeasure( new PressureDataSource(context), patientEmail) {

			@Override
			public String getCustomText(_BaseRecord r) {
				Pressure record = (Pressure) r;
				String text = "ULTIMA MISURA: "
						+ Utility
								.datetimeFromIso(record.getDateMis()) +
						"\nSist: " +  record.getValueSist()
						+ ", Diast: " +  record.getValueDiast() + 
						", Freq. card.: " +  record.getValueFreq() + " bpm";
				return text;
			}
			
		};
		return lm;
	}


}
