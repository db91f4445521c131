/*
 * Home page for the pulse-oximeter instrument. On creation it disables the device-measurement
 * button when Functions.isMisurazioneSoloMan reports manual-only for "S", sets the header image,
 * and shows the subscription expiry from "TABLE_SUBSCRIPTION". Its buttons open the
 * device-measure, manual-entry, list, range and chart pages through mainActivity.select, using
 * each page's ID. getLastMeasure is static so the manual form can reuse the same last-reading
 * text.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.annotation.SuppressLint;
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
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class PulsoxInstrumentFragment extends Instrument implements View.OnClickListener {

	/**
	 * Page key used by other pages, such as the manual form after sending, to return here.
	 */
	public static long ID () {return Utility.hashlong ("PULSOXINSTRUMENT");}
	public static String helpHtml () {return "help-instrument-pulsox";}

	public PulsoxInstrumentFragment() {
		this.layout_2 = R.layout.fragment_instrument;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Button new_instrument = (Button) findViewById(R.id.B_instrument_new);
		// A disabled button is also dimmed to 20% opacity, and it is restored to full opacity
		// otherwise.
		if (Functions.isMisurazioneSoloMan (mainActivity.getUser_2 (), "S")) {
			new_instrument.setAlpha (0.2F);
			new_instrument.setEnabled (false);
		} else {
			new_instrument.setAlpha (1F);
			new_instrument.setEnabled (true);
		}

		LinearLayout tt = (LinearLayout) findViewById (R.id.LL_instrument_header);
		tt.setBackgroundResource (R.drawable.strum_sturim);

		// String.valueOf turns a missing "S" entry into the text "null" instead of throwing.
		Hashtable<String, Parameter2> subscriptionTable = (Hashtable<String, Parameter2>) mainActivity.get ("TABLE_SUBSCRIPTION");
		TextView tv_validtime = (TextView) findViewById(R.id.TV_instrument_validtime);
		tv_validtime.setText (
				"Scadenza abbonamento: " + String.valueOf (subscriptionTable.get ("S"))
		);
	}

	// ascolta i vari bottoni
	@Override
	public void onClick (View v) {
		if (v.getId () == R.id.B_instrument_new) {
			this.mainActivity.select (PulsoxMeasureFragment.ID ());
		} else if (v.getId () == R.id.B_instrument_newmanual) {
			this.mainActivity.select (PulsoxDataFragment.ID ());
		} else if (v.getId () == R.id.B_instrument_list) {
			this.mainActivity.select (PulsoxListFragment.ID ());
		} else if (v.getId () == R.id.B_instrument_range) {
			this.mainActivity.select (PulsoxRangeFragment.ID ());
		} else if (v.getId () == R.id.B_instrument_graph) {
			// The chart page is opened with an empty configuration table.
			Hashtable<String, Object> config = new Hashtable<String, Object> ();
			this.mainActivity.select (PulsoxChartFragment.ID (), config);
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void updateLastMeasure() {
		TextView pageTitle = (TextView) findViewById (R.id.TV_instrument_name);
		// The page title comes from a string resource, upper-cased in the default locale.
		pageTitle.setText (getResources ().getString (R.string.pulsox_measure_name).toUpperCase ());

		TextView lastmeasure = (TextView) findViewById (R.id.TV_instrument_last);
		lastmeasure.setText (
				getLastMeasure (mainActivity, getPatientEmail ()).getText ()
		);
	}

	/**
	 * Builds an InstrumentLastMeasure over a new data source for the given patient, overriding
	 * getCustomText to format one record. For example, a record with saturation 97 and rate 72
	 * gives "Sat: 97%, Freq. card. : 72bpm" under the date line.
	 */
	public static InstrumentLastMeasure getLastMeasure (Context context, String patientEmail) {
		InstrumentLastMeasure lm = new InstrumentLastMeasure (new PulsoxDataSource (context), patientEmail) {
			@Override
			public String getCustomText (_BaseRecord r) {
				Pulsox record = (Pulsox) r;
				String text =
						"ULTIMA MISURA: "
								+ Utility.datetimeFromIso (record.getDateMis ()) + "\n"
								+ "Sat: " + record.getValueSat () + "%, Freq. card. : " + record.getValueFreq () + "bpm";
				return text;
			}
		};
		return lm;
	}

}
