/*
 * Drives the weight measure list screen on top of a generic base fragment that supplies the data
 * source, the adapter, the list and the send and delete handling. After the activity is created it
 * wires the list view, the send, delete and back buttons, and the last-measure label to this
 * fragment. Clicking a row first lets the base handle it, then opens a results dialog for the
 * tagged record, using alert limits from the "W_W" range entry. Send and delete go through
 * mngClick, and the last-measure label is then refreshed.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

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
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public class WeightListFragment extends MeasureListBaseFragment<Weight, WeightDataSource, WeightListAdapter> implements View.OnClickListener {

	/**
	 * The id is a hash of a fixed string, so every instance of this screen reports the same value.
	 */
	public static long ID() { return Utility.hashlong("WEIGHTLIST");}
	
	public WeightListFragment() {
		layout_2 = R.layout.fragment_instr_weight_list;
	}

	public static String helpHtml() { return "help-latestmeasures-single"; }
	
	@Override
	public void onCreateView(View view) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// set list OnClick
		lvList = (ListView) findViewById(R.id.LV_weight_list);
		// The fragment itself is the listener, so row clicks reach onItemClick below.
		lvList.setOnItemClickListener(this);
		
		// set ButtonsClick listener
		bListSend = (Button) findViewById(R.id.B_weight_list_send);
		bListSend.setOnClickListener(this);
		bListDelete = (Button) findViewById(R.id.B_weight_list_delete);
		bListDelete.setOnClickListener(this);
		Button back = (Button) findViewById(R.id.B_weight_list_back);
		back.setOnClickListener(this);
		
		// This fills the last-measure label as soon as the screen opens, before any button is
		// pressed.
		updateLastMeasure();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.B_weight_list_send) mngClick(ParameterID.Send);
		if (v.getId() == R.id.B_weight_list_delete) mngClick(ParameterID.Delete);
		// The label is refreshed after every click, including back, and only then does back leave
		// the screen.
		updateLastMeasure();
		if (v.getId() == R.id.B_weight_list_back) mainActivity.onBackPressed();
	}

	@Override
	protected WeightDataSource getNewDatasource() { return new WeightDataSource(mainActivity); }
	@Override
	protected WeightListAdapter getNewAdapter() { return new WeightListAdapter(mainActivity, list); }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// The base toggles the row's selection, which is what enables Send and Delete.
		super.onItemClick(parent, view, position, id);
		// RECUPERO L'ELEMENTO DELLA LISTA
		Weight m = (Weight) view.getTag();
		// MOSTRO DIALOGO RISULTATI
		MeasureResult[] res = new MeasureResult[1];
		Hashtable<String, Parameter2> rangetable = (Hashtable) mainActivity.get("RANGETABLE");
		// The alert limits come from the "W_W" range entry, which must exist in "RANGETABLE". The
		// stored text is parsed, as the other lists do, since MeasureResult takes a float.
		res[0] = new MeasureResult("Peso (Kg)", Float.valueOf(m.getValue()), rangetable.get("W_W").getAlertLimitInf(), rangetable.get("W_W").getAlertLimitSup(), 2);
		// An empty array makes the dialog show no extra information entries for weight.
		MeasureInfo[] informa = new MeasureInfo[0];
		ResultsDialog sfd = new ResultsDialog(mainActivity,"Peso",Functions.parseIfManInstrCode(m.getInstr()),Utility.datetimeFromIso(m.getDateMis()), res, 2, informa, m.getNote());
		sfd.show();
	}

	private void updateLastMeasure() {
        TextView lastmeasure = (TextView) findViewById(R.id.TV_weight_list_last);
        // The label copies its text from the view that WeightInstrumentFragment builds for the
        // current patient's email.
        lastmeasure.setText(WeightInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}
	
}
