/*
 * Adapts a list of pressure records to list rows, shown in reverse of the list's order: position p
 * reads element size - 1 - p in getView, getItem and getItemId alike. Each row shows the
 * measurement date, the three values passed to Functions.setListValue with their range entries
 * from the activity's RANGETABLE, and a sent icon when the record has a send date.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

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
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;
import java.util.List;

public class PressureListAdapter extends BaseAdapter {

    /**
     * The context must be a MainActivity, because getView casts it to read RANGETABLE.
     */
    private final Context context;
    /**
     * The caller's list itself is kept, so getCount and every lookup follow later changes to it.
     */
    private final List<Pressure> rows;

    public PressureListAdapter(Context context, List<Pressure> items) {
        this.context = context;
        rows = items;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Reversed index: with five rows, position 0 shows element 4 and position 4 shows element
        // 0.
        Pressure row = rows.get(rows.size() - 1 - position);

        // Initialize a variable for the current list item
        View itemView;
        // A recycled view is reused when offered, so every field below is set on each call,
        // overwriting whatever the view showed for its previous row.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.list_item_instr_pressure, parent, false);
        } else {
            itemView = convertView;
        }

        // Rows without a patient are shown in italics
        int tf = Typeface.NORMAL;
        // Only the date text takes this style, and it is recomputed for each row, so a recycled
        // view does not keep an old row's italics.
        if (row.getPatient().length() == 0) tf = Typeface.ITALIC;

        Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) ((MainActivity) context).get("RANGETABLE");

        LinearLayout llGlycItem = (LinearLayout) itemView.findViewById(R.id.LLH_press_list);
        // The row container is tagged with its Pressure record, so code holding the view can get
        // the record it shows.
        llGlycItem.setTag(row);

        // Update the TextView
        TextView tvDateMis = (TextView) itemView.findViewById(R.id.TV_press_list_datamis);
        tvDateMis.setText(Utility.datetimeFromIso(row.getDateMis()));
        tvDateMis.setTypeface(null, tf);

        TextView tvValueSist = (TextView) itemView.findViewById(R.id.TV_press_list_valuesist);
        Parameter2 par = rangeTable.get("P_PS");
        Functions.setListValue(tvValueSist, row.getValueSist(), par);

        TextView tvValueDiast = (TextView) itemView.findViewById(R.id.TV_press_list_valuediast);
        Parameter2 par1 = rangeTable.get("P_PD");
        Functions.setListValue(tvValueDiast, row.getValueDiast(), par1);

        TextView tvValueFreq = (TextView) itemView.findViewById(R.id.TV_press_list_valuefreq);
        Parameter2 par2 = rangeTable.get("P_P");
        Functions.setListValue(tvValueFreq, row.getValueFreq(), par2);

        ImageView ivSent = (ImageView) itemView.findViewById(R.id.IV_press_list_sent);
        // INVISIBLE rather than GONE keeps the icon's space, so unsent rows stay aligned with sent
        // ones.
        if (row.getDateSend() == null) {
            ivSent.setVisibility(View.INVISIBLE);
        } else {
            ivSent.setVisibility(View.VISIBLE);
        }

        // Return the view
        return itemView;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(rows.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's index in the list, not its display position: position 0 of three
        // rows gives id 2.
        return rows.size() - 1 - position;
    }
}
