/*
 * Builds the page listing the current user's active measurement subscriptions, together with the
 * last-measure text and a notification link. onActivityCreated filters the user's measurements,
 * places each supported kind in a fixed slot (P, S, G, W, AT), drops the empty slots and hands the
 * compacted Vector to MyAccountMonitoraggioAdapter. Each row shows an icon, a name and an end
 * date. Tapping a row opens the matching instrument page by comparing the row's display name, and
 * tapping the notification text selects the Notify page.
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
import it.torvaren.android.filodiretto.homecare.pages.glycemia.GlycemiaInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pressure.PressureInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.pulsox.PulsoxInstrumentFragment;
import it.torvaren.android.filodiretto.homecare.pages.weight.WeightInstrumentFragment;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.model.HC.Misurazione;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.List;
import java.util.Vector;

public class Subscriptions extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


	/**
	 * Hashed page key, the kind of value passed to mainActivity.select to open a page.
	 */
	public static long ID() {
		return Utility.hashlong("SUBSCRIPTIONS");
	}
	public Subscriptions() 
	{
		// Puts this page's layout resource in the inherited layout_2 field.
		layout_2 = R.layout.fragment_subscriptions;
	}
	public static String helpHtml() {
		return "help-subscriptions";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		User user = mainActivity.getUser_2();
		List<Misurazione> misurazioni = user.getMisurazioni();
		Vector<Monitoraggio> monitoraggi = new Vector<Monitoraggio>();
		// at least one slot per ordered position (0..4)
		monitoraggi.setSize(Math.max(misurazioni.size(), 5));
				
		//Riordina l'ELENCO NELL'ORDINE PRESTABILITO 
		int n = 0;
		for(Misurazione mis : misurazioni) 
		{
			// Only kinds that are both implemented and covered by a valid subscription get a slot.
			if(Functions.isMisurazioneImplemented(mis.getTipomis()) && 
							Functions.isSubscriptionValid(mainActivity, mis.getTipomis()))
			{
				int order = -1;
				// The switch fixes display order regardless of input order. A kind not listed
				// keeps order -1 and is skipped. A repeated kind overwrites its own slot, so the
				// last one wins.
				switch(mis.getTipomis()) {
					case "P": order = 0; break;
					case "S": order = 1; break;
					case "G": order = 2; break;
					case "W": order = 3; break;
					case "AT": order = 4; break;
				}
				int imageRes = Functions.getMisurazioneImageResource(mis.getTipomis());
				String name = Functions.getMisurazioneName(mis.getTipomis());				
				String enddate = Utility.dateFromIso(mis.getDatascadenza());
				if(order>-1)
				{
					monitoraggi.set(order, new Monitoraggio(imageRes, name, enddate ));
					n++;
				}
			}		
		}
		
		//REMOVE EMPTY ITEMS
		for(int j=0; j<monitoraggi.size(); j++) 
			if(monitoraggi.get(j)==null) 
			{
				monitoraggi.remove(j);
				j--;
			}

		MyAccountMonitoraggioAdapter adapter = new MyAccountMonitoraggioAdapter(mainActivity.getBaseContext(), R.layout.list_item_subscriptions, monitoraggi);
		ListView listView = (ListView)findViewById(R.id.LV_subscriptions_monitoraggi); 
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		String lastText = Functions.getLastMeasureText(mainActivity, getPatientEmail());
		TextView lastMeasure = (TextView)findViewById(R.id.TV_subscriptions_ultimamisura); 
		lastMeasure.setText(lastText);
		
		TextView notifyMsg = (TextView)findViewById(R.id.TV_subscriptions_notifiche); 
		String userID = mainActivity.getUser_2().getUserinfo().getUsername();
		// Preference key for the expected-measures list, scoped per username.
		String prefKeyMisurePreviste = Tag.PREF_NOTIFY + userID; 
		List<?> misurePreviste = (List<?>) Utility.deserialize(mainActivity.getPref(prefKeyMisurePreviste));
		// setNotify is applied only when a stored list deserializes to non-null. Otherwise the
		// text keeps its layout state.
		if(misurePreviste!=null)
			Functions.setNotify(notifyMsg, 0, false);			
		notifyMsg.setOnClickListener(this);
		
	}

	

	/**
	 * ArrayAdapter over Monitoraggio rows.
	 */
	@SuppressLint({"ViewHolder", "InflateParams"})
	public class MyAccountMonitoraggioAdapter extends ArrayAdapter<Monitoraggio> 
	{
		public MyAccountMonitoraggioAdapter(Context context, int textViewResourceId, Vector<Monitoraggio> objects) 
		{
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    // Inflates a new row on every call without reusing convertView, which is what the
		    // ViewHolder lint suppression covers.
		    View view = inflater.inflate(R.layout.list_item_subscriptions, null);

		    ImageView item_icon = (ImageView)view.findViewById(R.id.IV_listitem_myaccount_icon);
		    TextView item_monitoraggio = (TextView)view.findViewById(R.id.TV_listitem_myaccount_monitoraggio);
		    TextView item_scadenza = (TextView)view.findViewById(R.id.TV_listitem_myaccount_scadenza);

			Monitoraggio m = (Monitoraggio)getItem(position);
			
			// The null check leaves the row's default widget contents if the list holds a null.
			if(m!=null)
			{
				item_icon.setImageResource(m.getIcon());
				item_monitoraggio.setText(m.getName());
				item_scadenza.setText(m.getScadenza());
			}

		    return view;
		}
	}

	/**
	 * Immutable row model: drawable resource id, display name and end date already formatted for
	 * display.
	 */
	private class Monitoraggio {
		private int icon;
		private String name;
		private String scadenza;
		public Monitoraggio(int icon, String name, String scadenza) {
			this.icon = icon;
			this.name = name;
			this.scadenza = scadenza;
		}
		
		public int getIcon()
		{
			return this.icon;
		}
		public String getName()
		{
			return this.name;
		}
		public String getScadenza()
		{
			return this.scadenza;
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.TV_subscriptions_notifiche:		mainActivity.select(Notify.ID());									break;
		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is identified by its display name, so these branches depend on
		// Functions.getMisurazioneName returning the same strings used when the list was built.
		Monitoraggio instrument = (Monitoraggio)parent.getItemAtPosition(position);
		if(instrument.getName().equals(Functions.getMisurazioneName("P")))
		{
			mainActivity.select(PressureInstrumentFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("G")))
		{
			mainActivity.select(GlycemiaInstrumentFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("W")))
		{
			mainActivity.select(WeightInstrumentFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("S")))
		{
			mainActivity.select(PulsoxInstrumentFragment.ID());
		}
		else if(instrument.getName().equals(Functions.getMisurazioneName("AT")))
		{
		}
		
	}

}
