/*
 * Shows each MeasureUnit's description in a one-line system row, reusing recycled rows, and tags
 * the text view with its unit so the unit dialog's click handler can read it back.
 */
package it.torvaren.android.hkhealth;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.torvaren.android.hkhealth.parameters.MeasureUnit;

import java.util.List;

public class MeasureUnitAdapter extends ArrayAdapter<MeasureUnit> {
	  private Context ctx;
	  private final List<MeasureUnit> items;

	  public MeasureUnitAdapter(Context ctx, List<MeasureUnit> items) {
	    // The same list is handed to ArrayAdapter, so the item count it reports matches the list
	    // that getView indexes.
	    super(ctx, android.R.layout.simple_list_item_1, items);

	    this.ctx = ctx;
	    this.items = items;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    View row = convertView;

	    if (row == null) {
	      LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
	    }

	    // Place the description into the list item view and tag it with the unit
	    MeasureUnit mu = items.get(position);
	    // In simple_list_item_1 the text1 TextView is the root view, so the tag ends up on the row
	    // itself.
	    TextView text1 = (TextView) row.findViewById(android.R.id.text1);
	    text1.setText(mu.getDescr());
	    text1.setTag(mu);
	    
	    return row;
	  }
}
