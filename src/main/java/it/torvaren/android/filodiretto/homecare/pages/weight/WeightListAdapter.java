/*
 * Turns a list of Weight records into ListView rows in reverse order, so the last element of the
 * list is shown first. Each row shows the formatted measure date, in italic when the record's
 * patient is empty. It also shows the value formatted with the "W_W" entry of the hosting
 * activity's "RANGETABLE", and a sent icon only when a send date exists. The record is stored as
 * the tag of the row's layout so that click handling can read it back.
 */
package it.torvaren.android.filodiretto.homecare.pages.weight;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;
import java.util.List;

public class WeightListAdapter extends BaseAdapter  {

	private final Context context;
	private final List<Weight> rows;
 
	public WeightListAdapter(Context context, List<Weight> rows) {
		this.context = context;
		this.rows = rows;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// newest measures first
		Weight row = rows.get(rows.size() - 1 - position);
 
		// A recycled row is refilled in place, so every field below must be set on each call,
		// including the typeface and the icon visibility.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
 
			convertView = inflater.inflate(R.layout.list_item_instr_weight, parent, false);
		}
 
		int tf = Typeface.NORMAL;
		if(row.getPatient().length() == 0) tf = Typeface.ITALIC;
		LinearLayout llWeightItem = (LinearLayout) convertView.findViewById(R.id.LLH_weight_list);
		llWeightItem.setTag(row);
		
		TextView tvDateMis = (TextView) convertView.findViewById(R.id.TV_weight_list_datamis);
		tvDateMis.setText(Utility.datetimeFromIso(row.getDateMis()));
		tvDateMis.setTypeface(null,tf);

		TextView tvValue = (TextView) convertView.findViewById(R.id.TV_weight_list_value);
		// The context must be the MainActivity, or this cast fails, and the table must hold a
		// "W_W" entry.
		Hashtable<String, Parameter2> rangetable = (Hashtable) ((MainActivity) context).get("RANGETABLE");
		Parameter2 par = rangetable.get("W_W");
		Functions.setListValue(tvValue,row.getValue(),par);
		
		ImageView ivSent = (ImageView) convertView.findViewById(R.id.IV_weight_list_sent);
		// A null send date means the measure has not been sent; INVISIBLE hides the icon but keeps
		// its space, so the rows stay aligned.
		if(row.getDateSend() == null) ivSent.setVisibility(View.INVISIBLE);
		else ivSent.setVisibility(View.VISIBLE);
		
	    return convertView;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
	    // This uses the same reversed mapping as getView, so getItem returns the record that is
	    // displayed at that position.
	    return rows.get(rows.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
	    // The id is only the display position, not an identity of the record, so it changes when
	    // rows are added.
	    return position;
	}
 
}
