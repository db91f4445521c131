/*
 * Common base for the instrument pages, built on the fragment_instrument layout. onActivityCreated
 * finds the new-measure, manual-entry, list, range and graph controls and calls the subclass's
 * updateLastMeasure before routing their clicks to this fragment. The class is abstract and does
 * not implement onClick, so each subclass supplies both the click handling and the last-measure
 * display.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.InstrumentLastMeasure;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * La Classe Instrument gestisce la parte comune alle pagine dispositivo seguito 
 * 
 */
public abstract class Instrument extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Costruttore pubblico
	 */
	public Instrument() {
		super();
		layout_2 = R.layout.fragment_instrument;
	}	
	
	/**
	 * Funzione statica che ritorna l'id come long per ogni funzione
	 * e' univoco utilizzabile come chiamante
	 */
	public static long ID() {
		// Subclasses can declare their own static ID, which hides this one, so each page gets its
		// own selection key.
		return Utility.hashlong("INSTRUMENT");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button newmeasure = (Button) findViewById(R.id.B_instrument_new);
		Button newmanual = (Button) findViewById(R.id.B_instrument_newmanual);
		TextView measureList = (TextView) findViewById(R.id.B_instrument_list);
		Button butt_range = (Button) findViewById(R.id.B_instrument_range);
		Button butt_grafici = (Button) findViewById(R.id.B_instrument_graph);
		// Called before the listeners are set, so the last measure shows before any control
		// responds.
		updateLastMeasure();
		newmeasure.setOnClickListener(this);
		newmanual.setOnClickListener(this);
		measureList.setOnClickListener(this);
		butt_range.setOnClickListener(this);
		butt_grafici.setOnClickListener(this);
	}

	protected abstract void updateLastMeasure();

	/**
	 * The base version always returns null; since it is static, a subclass can only hide it with
	 * its own static method.
	 */
	public static InstrumentLastMeasure getLastMeasure(Context context, String patientEmail) {
		return null;
	}

}
