/*
 * Builds a summary page with one row for each measurement type the user's subscription covers,
 * each showing that type's latest reading, and routes taps to the matching list pages.
 * onActivityCreated asks each data source for the patient's last measure and formats a text for
 * each subscribed type. It packs the texts into Monitoraggio rows and hands them to
 * LatestMeasuresMonitoraggioAdapter for the list view. The same method sets the overall
 * last-measure text and wires the notifications label. onItemClick and onClick then react to taps
 * by asking mainActivity to select another page by its ID.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaListFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureListFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxListFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightListFragment;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.db.GlycemiaDataSource;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.db.Tracker;
import it.torvaren.android.hkhealth.db.TrackerDataSource;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.List;

public class LatestMeasures extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	// --- REQUIRED ROW ---
	public static long ID() { return Utility.hashlong("LATESTMEASURES"); }
	/**
	 * The constructor only sets the inherited layout_2 field to this page's layout; ID() hashes a
	 * fixed string into the long that mainActivity.select uses, and helpHtml names the help page.
	 */
	public LatestMeasures() { layout_2 =  R.layout.fragment_latestmeasures; }
	public static String helpHtml() { return "help-latestmeasures"; }
	// -------------------

	// ==========================================================
	// OVERRIDE METHODS
	// ----------------------------------------------------------


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A text stays null when its subscription is not valid and becomes "" when the type is
		// subscribed but has no measure; the array step below relies on this to tell "no row"
		// apart from "row without a reading".
		String lastPressureText = null;
		String lastGlycemiaText = null;
		String lastWeightText = null;
		String lastPulsoxText = null;
		String lastTrackerText = null;

		// Calcolo misurazioni presenti
		int n = 0;

		// pressione
		PressureDataSource pDS = new PressureDataSource(mainActivity);
		Pressure lastPressure = pDS.getLastMeasure(getPatientEmail());
		// The codes "P", "S", "G", "W" and "AT" pick the five types; each valid one adds one to n
		// whether or not a measure is stored, so n ends equal to the number of texts left
		// non-null.
		if (Functions.isSubscriptionValid(mainActivity, "P")) {
			n++;
			if (lastPressure != null) {
				// The row text has several lines: the date converted from the ISO timestamp, then
				// one labelled line per value.
				lastPressureText =
						"Data: " + Utility.datetimeFromIso(lastPressure.getDateMis()) +
						"\nSistolica (max): " + lastPressure.getValueSist() +
						"\nDiastolica (min): " + lastPressure.getValueDiast() +
						"\nFreq. cardiaca (bpm): " + lastPressure.getValueFreq();
			} else {
				// An empty string keeps the pressure row in the list, with no reading shown, when
				// the patient has no pressure measure yet.
				lastPressureText = "";
			}
		}

		// pulsoximetro
		PulsoxDataSource pulsoxDS = new PulsoxDataSource(mainActivity);
		Pulsox lastPulsox = pulsoxDS.getLastMeasure(getPatientEmail());
		if (Functions.isSubscriptionValid(mainActivity, "S")) {
			n++;
			if (lastPulsox != null) {
				lastPulsoxText =
						"Data: " + Utility.datetimeFromIso(lastPulsox.getDateMis()) +
						"\nSaturimetria (%): " + lastPulsox.getValueSat() +
						"\nFreq. cardiaca (bpm): " + lastPulsox.getValueFreq();
			} else {
				lastPulsoxText = "";
			}
		}

		// glicemia
		GlycemiaDataSource gDS = new GlycemiaDataSource(mainActivity);
		Glycemia lastGlycemia = gDS.getLastMeasure(getPatientEmail());
		if (Functions.isSubscriptionValid(mainActivity, "G")) {
			n++;
			if (lastGlycemia != null) {
				lastGlycemiaText =
						"Data: " + Utility.datetimeFromIso(lastGlycemia.getDateMis()) +
						"\nGlicemia (mg/dL): " + lastGlycemia.getValue();
			} else {
				lastGlycemiaText = "";
			}
		}

		// peso
		WeightDataSource wDS = new WeightDataSource(mainActivity);
		Weight lastPeso = wDS.getLastMeasure(getPatientEmail());
		if (Functions.isSubscriptionValid(mainActivity, "W")) {
			n++;
			if (lastPeso != null) {
				lastWeightText =
						"Data: " + Utility.datetimeFromIso(lastPeso.getDateMis()) +
						"\nPeso (Kg): " + lastPeso.getValue();
			} else {
				lastWeightText = "";
			}
		}

		TrackerDataSource tDS = new TrackerDataSource(mainActivity);
		Tracker lastTracker = tDS.getLastMeasure(getPatientEmail());
		if (Functions.isSubscriptionValid(mainActivity, "AT")) {
			n++;
			if (lastTracker != null) {
				// Only the date is shown for the tracker, followed by a newline.
				lastTrackerText =
						"Data: " + Utility.datetimeFromIso(lastTracker.getDateMis()) + "\n";
			} else {
				lastTrackerText = "";
			}
		}

		// Definizione Array misurazioni
		Monitoraggio[] monitoraggi = new Monitoraggio[n];
		// m is the next free slot, and rows go in a fixed order (pressure, oximetry, glycemia,
		// weight, activity), skipping null texts. Example: with only "P" and "G" valid, n is 2, so
		// pressure fills index 0, glycemia fills index 1, and m ends at 2.
		int m = 0;
		if (lastPressureText != null) {
			monitoraggi[m] = new Monitoraggio(R.drawable.ico_pressione, "Pressione", lastPressureText);
			m++;
		}
		if (lastPulsoxText != null) {
			// The oximetry title comes from Functions.getMisurazioneName("S"), the same string
			// that onItemClick compares against to open the oximetry list.
			monitoraggi[m] = new Monitoraggio(R.drawable.ico_ossimetria, Functions.getMisurazioneName("S"), lastPulsoxText);
			m++;
		}
		if (lastGlycemiaText != null) {
			monitoraggi[m] = new Monitoraggio(R.drawable.ico_glicemia, "Glicemia", lastGlycemiaText);
			m++;
		}
		if (lastWeightText != null) {
			monitoraggi[m] = new Monitoraggio(R.drawable.ico_peso, "Peso", lastWeightText);
			m++;
		}
		if (lastTrackerText != null) {
			monitoraggi[m] = new Monitoraggio(R.drawable.ico_traker, "Monitor Attività", lastTrackerText);
			m++;
		}

		// crea l'adapter di misurazioni
		LatestMeasuresMonitoraggioAdapter adapter = new LatestMeasuresMonitoraggioAdapter(mainActivity.getBaseContext(),
																							R.layout.list_item_latestmeasures,
																							monitoraggi);
		// Row taps go to this fragment's onItemClick.
		ListView listView = (ListView) findViewById(R.id.LV_latestmeasures_monitoraggi);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// The overall last-measure text comes from Functions, for the same patient email used by
		// the per-type queries.
		String lastText = Functions.getLastMeasureText(mainActivity, getPatientEmail());
		TextView lastmeasure = (TextView) findViewById(R.id.TV_latestmeasures_ultimamisura);
		lastmeasure.setText(lastText);

		// visualizza notifiche
		TextView notifyMsg = (TextView) findViewById(R.id.TV_latestmeasures_notifiche);

		User user = mainActivity.getUser_2();
		String userID = user.getUserinfo().getUsername();
		// Notifications are kept in preferences as a serialized list, under a key made of
		// Tag.PREF_NOTIFY plus the username; Functions.setNotify is applied to the label only when
		// that list deserializes to non-null.
		List<NotifyResult> listNotify = (List<NotifyResult>) Utility.deserialize(mainActivity.getPref(Tag.PREF_NOTIFY + userID));
		if (listNotify != null) {
			Functions.setNotify(notifyMsg, 0, false);
		}
		// The label is clickable whether or not a list was found; onClick then opens the
		// notifications page.
		notifyMsg.setOnClickListener(this);

	}


	@Override
	public void onClick(View v) {
		// Only the notifications label is registered with this listener, so the id check picks it
		// out.
		if (v.getId() == R.id.TV_latestmeasures_notifiche) {
			mainActivity.select(Notify.ID());
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds Monitoraggio rows, so the tapped item is cast back and identified by
		// its title.
		Monitoraggio instrument = (Monitoraggio) parent.getItemAtPosition(position);

		// The title is compared with Functions.getMisurazioneName for each type code in turn; the
		// first match selects that type's list page by its ID, and a title matching none leaves
		// the current page unchanged.
		if (instrument.getName().equals(Functions.getMisurazioneName("P"))) {
			mainActivity.select(PressureListFragment.ID());
		} else if (instrument.getName().equals(Functions.getMisurazioneName("G"))) {
			mainActivity.select(GlycemiaListFragment.ID());
		} else if (instrument.getName().equals(Functions.getMisurazioneName("W"))) {
			mainActivity.select(WeightListFragment.ID());
		} else if (instrument.getName().equals(Functions.getMisurazioneName("S"))) {
			mainActivity.select(PulsoxListFragment.ID());
		} else if (instrument.getName().equals(Functions.getMisurazioneName("AT"))) {
		}
	}


	// ==========================================================
	// CLASSI SPECIFICHE LatestMeasures
	// ----------------------------------------------------------

	private class Monitoraggio {
		/**
		 * Drawable resource id of the row icon.
		 */
		private int icon;
		private String name;
		/**
		 * Formatted text of the latest reading, or "" when none is stored.
		 */
		private String last;

		/**
		 * A row holds what one list item shows: icon, title and last-measure text, all fixed at
		 * construction.
		 */
		public Monitoraggio(int icon, String name, String last) {
			this.icon = icon;
			this.name = name;
			this.last = last;
		}
		public int getIcon() { return icon; }
		public String getName() { return name; }
		public String getLastMeasure() { return last; }
	}

	/**
	 * The lint suppressions cover getView inflating a fresh row with a null parent.
	 */
	@SuppressLint({"ViewHolder", "InflateParams"})
	public class LatestMeasuresMonitoraggioAdapter extends ArrayAdapter<Monitoraggio> {

		public LatestMeasuresMonitoraggioAdapter(Context context, int textViewResourceId, Monitoraggio[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row view is inflated on every call rather than reusing convertView; with a
			// null parent no layout params come from the list.
			View view = inflater.inflate(R.layout.list_item_latestmeasures, null);
			ImageView item_icon = (ImageView) view.findViewById(R.id.IV_listitem_latestmeasures_icon);
			TextView item_monitoraggio = (TextView) view.findViewById(R.id.TV_listitem_latestmeasures_monitoraggio);
			TextView item_last = (TextView) view.findViewById(R.id.TV_listitem_latestmeasures_last);

			// getItem reads from the array given to the constructor, in the order
			// onActivityCreated built it.
			Monitoraggio m = this.getItem(position);
			item_icon.setImageResource(m.getIcon());
			item_monitoraggio.setText(m.getName());
			item_last.setText(m.getLastMeasure());
			return view;
		}
	}
}
