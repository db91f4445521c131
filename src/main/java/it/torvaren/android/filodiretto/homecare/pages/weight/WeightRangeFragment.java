/*
 * Shows the weight alert range and the patient's latest weight measurement, with a button that
 * goes back to the previous screen. The range text is set once on creation, while the last-measure
 * label is refreshed on creation and again on every click.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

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

public class WeightRangeFragment extends BaseFragment implements View.OnClickListener
{
	public static long ID()
	{
		return Utility.hashlong("RANGEWEIGHT");
	}

	public static String helpHtml() {
		return "help-range-single";
	}

	public WeightRangeFragment() 
	{
		layout_2 = R.layout.fragment_instr_weight_range;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Add listeners
		Button back = (Button)findViewById(R.id.B_range_weight_back);
		back.setOnClickListener(this);
		// Fill parameters
		Parameter2 weight = ((Hashtable<String, Parameter2>)mainActivity.get("RANGETABLE")).get("W_W");
		TextView tv_weight = (TextView)findViewById(R.id.TV_range_weight);
		tv_weight.setText(Functions.formatNumber(weight.getAlertLimitInf(),2) + " - "  + Functions.formatNumber(weight.getAlertLimitSup(),2));
		// Update data
		update();
	}

	@Override
	public void onClick(View v)
	{
		// The label is refreshed before the back check, so it updates even when the click leaves
		// the screen.
		super.onClick(v);
		// Update data
		update();
		
		if (v.getId()==R.id.B_range_weight_back)
		{
			// Torna alla schermata di partenza
			mainActivity.onBackPressed();
		}
	}

	/**
	 * Aggiorna i dati della schermata
	 */
	private void update()
	{
		// The label is filled with the last measure looked up by the patient's email.
		TextView lastmeasure = (TextView)findViewById(R.id.TV_range_weight_last);
		lastmeasure.setText(WeightInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}
}
