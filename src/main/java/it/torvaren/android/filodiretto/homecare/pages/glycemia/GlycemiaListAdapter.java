/*
 * Adapter that shows stored Glycemia rows in reverse list order by reading the backing list from
 * its end. Each row shows the measure time, the value formatted against the G_G range, therapy,
 * meal and a sent icon, and rows with an empty patient are drawn in italics. getItem applies the
 * same reversal as getView, so a position maps to the record shown there.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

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
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;
import java.util.List;

public class GlycemiaListAdapter extends BaseAdapter {

	/**
	 * Must be the MainActivity, because getView casts it to read the range table.
	 */
	private final Context context;
	/**
	 * Kept as given, without a copy, so later changes to the list appear on the next getView.
	 */
	private final List<Glycemia> rows;

	public GlycemiaListAdapter(Context context, List<Glycemia> items) {
		this.context = context;
		this.rows = items;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// Position 0 reads the last element: with 5 rows, position 0 reads index 4 and position 4
		// reads index 0.
		Glycemia row = rows.get((rows.size()-1)-position);	//Inversione dati

		View itemView;
		// Reuses a recycled row view when one is given; otherwise it inflates a new one.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					    	
			itemView = inflater.inflate(R.layout.list_item_instr_glycemia, parent, false);

		} else {
			itemView = convertView;
		}
		int tf = Typeface.NORMAL;
		// An empty patient field switches the time, therapy and meal text to italic.
		if (row.getPatient().length()==0) {
			tf = Typeface.ITALIC;
		}


		LinearLayout llGlycItem = (LinearLayout)itemView.findViewById(R.id.LLH_glyc_list);
		// The record is attached as a tag so click handlers can read it back from the row view.
		llGlycItem.setTag(row);

		TextView tvDateMis  = (TextView)itemView.findViewById(R.id.TV_glyc_list_datamis);
		tvDateMis.setText(Utility.datetimeFromIso(row.getDateMis()));
		tvDateMis.setTypeface(null, tf);

		TextView tvValue  = (TextView)itemView.findViewById(R.id.TV_glyc_list_value);
		// Functions.setListValue formats the value using the G_G range from the activity's range
		// table.
		Parameter2 par = ((Hashtable<String, Parameter2>) ((MainActivity) context).get("RANGETABLE")).get("G_G");
		Functions.setListValue(tvValue, row.getValue(), par);

		TextView tvMed  = (TextView)itemView.findViewById(R.id.TV_glyc_list_med);
		tvMed.setTypeface(null, tf);

		// A null therapy or meal is shown as blank, so a recycled view does not keep the previous
		// row's text.
		if (row.getMed() != null) {
			tvMed.setText(row.getMed());
		} else {
			tvMed.setText("");
		}
		
		TextView tvMeal  = (TextView)itemView.findViewById(R.id.TV_glyc_list_meal);
		tvMeal.setTypeface(null, tf);

		if (row.getMeal() != null) {
			tvMeal.setText(row.getMeal());
		} else { 
			tvMeal.setText("");
		}
		

		ImageView ivSent = (ImageView)itemView.findViewById(R.id.IV_glyc_list_sent); 
		// The sent icon appears only once a send date exists; INVISIBLE still keeps its space in
		// the layout.
		if (row.getDateSend() == null) {
			ivSent.setVisibility(View.INVISIBLE);
		} else {
			ivSent.setVisibility(View.VISIBLE);
		}
		
		return itemView;
	}

	public int getCount() {
		return rows.size();
	}

	/**
	 * getItem uses the reversal applied in getView; getItemId gives the position.
	 */
	public Object getItem(int position) {
		return rows.get(rows.size() - 1 - position);
	}

	/**
	 * The id is just the position, not an identifier stored in the record.
	 */
	public long getItemId(int position) {
		return position;
	}
}
