/*
 * List adapter showing stored pulse-oximetry records newest first: each position counts back from
 * the end of the list it was given. A row's date is italic when the record has no patient. Its
 * saturation and rate are styled by Functions.setListValue against the "S_O2" and "S_P" ranges. A
 * sent icon is shown when the record has a send date. The context must be the app's MainActivity,
 * because the range table is read from it.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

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
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;
import java.util.List;

public class PulsoxListAdapter extends BaseAdapter {

	/**
	 * Also used to reach the range table, so it is cast to MainActivity in getView.
	 */
	private final Context context;

	/**
	 * The caller's list is kept as is; getCount and every position mapping read its current size.
	 */
	private final List<Pulsox> rows;
	public PulsoxListAdapter(Context context, List<Pulsox> items) {
		this.context = context;
		this.rows = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reversed indexing: with 5 rows, position 0 shows index 4, the last element, and position
		// 4 shows index 0.
		Pulsox row = rows.get(rows.size() - 1 - position);
		View itemView;
		// Recycles the passed view when present and inflates the row layout only for a new one.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			itemView = inflater.inflate(R.layout.list_item_instr_pulsox, parent, false);
		} else {
			itemView = convertView;
		}

		boolean italic = false;
		// An empty patient string marks the row, and only the date text is italicised.
		if (row.getPatient().length() == 0) {
			italic = true;
		}

		// Recuperiamo la struttura
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) ((MainActivity) context).get("RANGETABLE");

		LinearLayout llPulsoxItem = (LinearLayout) itemView.findViewById(R.id.LLH_pulsox_list);
		// The record is stored as the row's tag so a click handler can get it back from the view.
		llPulsoxItem.setTag(row);

		TextView tvDateMis = (TextView) itemView.findViewById(R.id.TV_pulsox_list_datamis);
		tvDateMis.setText(Utility.datetimeFromIso(row.getDateMis()));
		tvDateMis.setTypeface(null, italic ? Typeface.ITALIC : Typeface.NORMAL);

		TextView tvValueSat = (TextView) itemView.findViewById(R.id.TV_pulsox_list_valuesat);
		Parameter2 satRange = rangeTable.get("S_O2");
		Functions.setListValue (tvValueSat, row.getValueSat(), satRange);

		TextView tvValueFreq = (TextView) itemView.findViewById(R.id.TV_pulsox_list_valuefreq);
		Parameter2 freqRange = rangeTable.get("S_P");
		Functions.setListValue (tvValueFreq, row.getValueFreq(), freqRange);

		ImageView ivSent = (ImageView)itemView.findViewById(R.id.IV_pulsox_list_sent);
		if (row.getDateSend() == null) {
			// INVISIBLE rather than GONE keeps the icon's space, so columns line up across sent
			// and unsent rows.
			ivSent.setVisibility(View.INVISIBLE);
		} else {
			ivSent.setVisibility(View.VISIBLE);
		}
		return itemView;
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same reversed mapping as getView, so position 0 returns the last list element.
		return rows.get(rows.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the reversed position, i.e. the list index, so it only identifies a record
		// while the list is unchanged.
		return rows.size() - 1 - position;
	}

}
