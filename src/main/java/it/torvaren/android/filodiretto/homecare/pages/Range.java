/*
 * Lists the user's measurement types with their range text and links each one to its range page
 * and to the notification list. onActivityCreated walks the user's Misurazione list and keeps the
 * types Functions reports as implemented. It puts one Monitoraggio row per type into a fixed slot,
 * so rows follow the order P, S, G, W, AT whatever order the user's list has. The rows reach the
 * list view through RangeMonitoraggioAdapter. A tap picks the target page by comparing the row
 * name with Functions.getMisurazioneName. The screen also shows the last-measure text and, when a
 * stored notification list exists, sets the notification label.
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
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxRangeFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightRangeFragment;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.model.HC.Misurazione;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.List;
import java.util.Vector;

public class Range extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {
	
	public static long ID(){return Utility.hashlong("RANGE");}
	public Range(){layout_2 = R.layout.fragment_range;}
	
	/**
	 * Holds the three values one row displays: an image resource id, the display name and the
	 * range text built by Functions.getRangeString.
	 */
	private class Monitoraggio {
		 
		private int icon;
		private String name;
		private String range;
	 
		public Monitoraggio(int icon,String monitor, String range_arterioso) {
			super();
			this.icon=icon;
			this.name=monitor;
			this.range=range_arterioso;
		}

		public int getIcon() {
			return icon;
		}
		public String getName() {
			return name;
		}
		public String getRange() {
			return range;
		}
	}
	public static String helpHtml() {
		return "help-" + "range";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		User user = mainActivity.getUser_2();
		List<Misurazione> misurazioni = user.getMisurazioni();
		Vector<Monitoraggio> monitoraggi = new Vector<Monitoraggio>();
		// setSize fills the vector with five nulls, one slot per code in the switch, so set(order,
		// ...) below can write slots 0 to 4 in any order without an index error.
		monitoraggi.setSize(5);
		// order starts at -1 so nothing is written until the switch has matched a code. It is
		// declared outside the loop, so it keeps its value from one item to the next.
		int order = -1,n = 0;
		int imageRes;
		List<String> range;
		String name,rangeString;
		for (Misurazione mis : misurazioni){
			if(Functions.isMisurazioneImplemented(mis.getTipomis())){
				// Maps each type code to its slot: a G measurement lands in slot 2 and a W in slot
				// 3, even if W comes first in the user's list.
				switch(mis.getTipomis()){
					case "P":
						order = 0;
						break;
					case "S":
						order = 1;
						break;
					case "G":
						order = 2;
						break;
					case "W":
						order = 3;
						break;
					case "AT":
						order = 4;
						break;
				}
				imageRes = Functions.getMisurazioneImageResource(mis.getTipomis());
				name = Functions.getMisurazioneName(mis.getTipomis());
				range = mis.getRange();
				rangeString = Functions.getRangeString(mis.getTipomis(),range);
				if(order > -1){
					monitoraggi.set(order, new Monitoraggio(imageRes,name,rangeString));
					n++;
				}
			}
		}
		// Drops the empty slots, so the rows keep the order above. For example, with only G and W
		// present, the two rows are G and W.
		while (monitoraggi.remove(null));
		// The adapter is built over the compacted vector, so list positions match the slot order.
		RangeMonitoraggioAdapter adapter = new RangeMonitoraggioAdapter(mainActivity.getBaseContext(),R.layout.list_item_range,monitoraggi);
		ListView listView = (ListView) findViewById(R.id.LV_range_range);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		String lastText = Functions.getLastMeasureText(mainActivity,getPatientEmail());
		TextView tv_lastmeasure = (TextView) findViewById(R.id.TV_range_ultimamisura);
		tv_lastmeasure.setText(lastText);
		TextView  notifyMsg = (TextView) findViewById(R.id.TV_range_notifiche);
		String userID = mainActivity.getUser_2().getUserinfo().getUsername();
		// Reads the same per-user preference the Notify page shows. Here the list is not
		// displayed; the code only checks that it exists.
		@SuppressWarnings("unchecked") 
		List<NotifyResult> listNotify = ((List<NotifyResult>)Utility.deserialize(mainActivity.getPref(Tag.PREF_NOTIFY + userID)));
		if(listNotify != null)
			Functions.setNotify(notifyMsg,0,false);
		notifyMsg.setOnClickListener(this);
	}
	
	@SuppressLint({"ViewHolder", "InflateParams"})
	public class RangeMonitoraggioAdapter extends ArrayAdapter<Monitoraggio> {
		public RangeMonitoraggioAdapter(Context context, int textViewResourceId,Vector<Monitoraggio> items) {
			super(context, textViewResourceId, items);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
			    Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_range, null);
			ImageView item_icon = (ImageView) view.findViewById(R.id.IV_listitem_range_icon);
			TextView item_monitoraggio = (TextView) view.findViewById(R.id.TV_listitem_range_monitoraggio);
			TextView item_range = (TextView) view.findViewById(R.id.TV_listitem_range_range);
			
			Monitoraggio m = getItem(position);
			// If the item is null, the freshly inflated row keeps its layout defaults and no
			// setter is called.
			if (m != null) {
				item_icon.setImageResource(m.getIcon());
				item_monitoraggio.setText(m.getName());
				item_range.setText(m.getRange());
			}
			return view;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Only the notification label is handled; any other clicked view is ignored.
		case R.id.TV_range_notifiche:
			mainActivity.select(Notify.ID());
			break;
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Monitoraggio instrument = (Monitoraggio) parent.getItemAtPosition(position);
		// Rows are matched by display name. An AT row, or a row whose name matches none of the
		// names, leaves the screen as it is.
		if(instrument.getName().equals(Functions.getMisurazioneName("P"))){
			mainActivity.select(PressureRangeFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("G"))){
			mainActivity.select(GlycemiaRangeFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("W"))){
			mainActivity.select(WeightRangeFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("S"))){
			mainActivity.select(PulsoxRangeFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("AT"))){
		}

	}

}
