/*
 * Shows the signed-in user's stored notifications as a list and opens each one in a dialog.
 * onActivityCreated reads the preference keyed by Tag.PREF_NOTIFY plus the username, deserializes
 * it into a list of NotifyResult, reverses it and binds it through NotifyMessageAdapter to the
 * list view, with this fragment as the item listener. onItemClick takes the tapped entry from that
 * same adapter and shows its date, time and text in a CustomDialog. The back button returns to
 * HomePage.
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
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.CustomDialog;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Collections;
import java.util.List;

public class Notify extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static long ID(){return Utility.hashlong("NOTIFY");}
	public Notify(){layout_2 = R.layout.fragment_notify;}
	public static String helpHtml() {
		return "help-" + "notify";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String userID = mainActivity.getUser_2().getUserinfo().getUsername();
		@SuppressWarnings("unchecked") 
		List<NotifyResult> listNotify = ((List<NotifyResult>)Utility.deserialize(mainActivity.getPref(Tag.PREF_NOTIFY + userID)));
		// With no stored list the list view gets no adapter and stays empty, but the back button
		// below is still wired.
		if(listNotify != null){
			// The reversal works in place on the deserialized list, so the last stored entry
			// becomes row 0: stored entries A, B, C show as C, B, A.
			Collections.reverse(listNotify);
			ListView messaggi = (ListView) findViewById(R.id.LV_notify_messaggi);
    		NotifyMessageAdapter msgAdapter = new NotifyMessageAdapter(mainActivity, R.layout.list_item_notify,listNotify);
    		messaggi.setAdapter(msgAdapter);
    		messaggi.setOnItemClickListener(this);    		
		}
		TextView btn_back = (TextView) findViewById(R.id.B_notify_back);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.B_notify_back){
			mainActivity.select(HomePage.ID(),1);
		}
	}
	public class NotifyMessageAdapter extends ArrayAdapter<NotifyResult> {
		public NotifyMessageAdapter(Context context, int textViewResourceId,List<NotifyResult> objects) {
			super(context, textViewResourceId, objects);
			}
		/**
		 * A fresh row is inflated for every position and convertView is ignored, so no row is
		 * reused. The date line is the date formatted by Utility.dateFromIso, then a line break,
		 * then the time.
		 */
		@SuppressWarnings("deprecation")
		@SuppressLint({"ViewHolder", "InflateParams"})
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
			    Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_notify, null);
			TextView item_date = (TextView) view.findViewById(R.id.TV_listitem_notify_data);
			TextView item_text = (TextView) view.findViewById(R.id.TV_listitem_notify_messaggio);
			
			NotifyResult m = getItem(position);
			item_date.setText(Utility.dateFromIso(m.getDatanotify()) + "\n" + m.getOranotify());	 
			item_text.setText(m.getValnotify());
			return view;
			}
		}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The item comes from the adapter, so position indexes the reversed list the user sees.
		NotifyResult notify = (NotifyResult) parent.getItemAtPosition(position);
		new CustomDialog(mainActivity, R.layout.dialog_linear)
			.setTitle(Utility.dateFromIso(notify.getDatanotify()) + " - " + notify.getOranotify())
			.setText(notify.getValnotify())
			.setImage(false).show();
	}
}
