/*
 * Fills the account page with the logged-in user's profile fields, the overall last-measure text
 * and a notifications label. onActivityCreated reads the User from mainActivity and shows each
 * field only when it has a value. Tapping the notifications label makes onClick open the Notify
 * page.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.filodiretto.homecare.model.NotifyResult;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.List;

public class MyAccount extends BaseFragment implements View.OnClickListener {
	// --- REQUIRED ROW ---
	public static long ID() { return Utility.hashlong("MYACCOUNT"); }
	public MyAccount() { layout_2 =  R.layout.fragment_myaccount; }
	public static String helpHtml() { return "help-myaccount"; }
	// -------------------

	// ==========================================================
	// OVERRIDE METHODS
	// ----------------------------------------------------------

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TextView tv_nomecognome = (TextView) findViewById(R.id.TV_myaccount_nomecognome);
		TextView tv_username = (TextView) findViewById(R.id.TV_myaccount_username);
		TextView tv_datadinascita = (TextView) findViewById(R.id.TV_myaccount_datadinascita);
		TextView tv_indirizzo = (TextView) findViewById(R.id.TV_myaccount_indirizzo);
		TextView tv_citta = (TextView) findViewById(R.id.TV_myaccount_citta);
		TextView tv_tel = (TextView) findViewById(R.id.TV_myaccount_tel);
		TextView tv_cel = (TextView) findViewById(R.id.TV_myaccount_cel);

		User user = mainActivity.getUser_2();
		Userinfo userInfo = user.getUserinfo();
		String nome = userInfo.getFname();
		String cognome = userInfo.getLname();
		// Name and surname appear together in bold only when both are non-null and non-empty; if
		// either is missing the line is set to GONE so it takes no space.
		if (nome != null && !nome.equals("") && cognome != null && !cognome.equals("")) {
			tv_nomecognome.setText(Html.fromHtml("<b>" + nome + " " + cognome + "</b>"));
			tv_nomecognome.setVisibility(View.VISIBLE);
		} else {
			tv_nomecognome.setVisibility(View.GONE);
		}

		// Each field below follows one rule: null or "" hides its TextView, otherwise a label plus
		// the value in bold goes through Html.fromHtml. Example: a phone "12345" is shown as
		// "Telefono: " followed by a bold "12345".
		String username = userInfo.getUsername();
		if (username != null && !username.equals("")) {
			tv_username.setText(Html.fromHtml("Email di accesso: <b>" + username + "</b>"));
			tv_username.setVisibility(View.VISIBLE);
		} else {
			tv_username.setVisibility(View.GONE);
		}

		String datadinascita = userInfo.getDob();
		if (datadinascita != null && !datadinascita.equals("")) {
			tv_datadinascita.setText(Html.fromHtml("Data di nascita: <b>" + datadinascita + "</b>"));
			tv_datadinascita.setVisibility(View.VISIBLE);
		} else {
			tv_datadinascita.setVisibility(View.GONE);
		}

		String indirizzo = userInfo.getIndirizzo();
		if (indirizzo != null && !indirizzo.equals("")) {
			tv_indirizzo.setText(Html.fromHtml("Indirizzo: <b>" + indirizzo + "</b>"));
			tv_indirizzo.setVisibility(View.VISIBLE);
		} else {
			tv_indirizzo.setVisibility(View.GONE);
		}

		String citta = userInfo.getCitta();
		if (citta != null && !citta.equals("")) {
			tv_citta.setText(Html.fromHtml("Città: <b>" + citta + "</b>"));
			tv_citta.setVisibility(View.VISIBLE);
		} else {
			tv_citta.setVisibility(View.GONE);
		}

		String tel = userInfo.getTel();
		if (tel != null && !tel.equals("")) {
			tv_tel.setText(Html.fromHtml("Telefono: <b>" + tel + "</b>"));
			tv_tel.setVisibility(View.VISIBLE);
		} else {
			tv_tel.setVisibility(View.GONE);
		}

		String cel = userInfo.getCell();
		if (cel != null && !cel.equals("")) {
			tv_cel.setText(Html.fromHtml("Cellulare: <b>" + cel + "</b>"));
			tv_cel.setVisibility(View.VISIBLE);
		} else {
			tv_cel.setVisibility(View.GONE);
		}

		// This is the same last-measure text the measures summary shows, for the same patient
		// email.
		String lastText = Functions.getLastMeasureText(mainActivity, getPatientEmail());
		TextView lastmeasure = (TextView) findViewById(R.id.TV_myaccount_ultimamisura);
		lastmeasure.setText(lastText);

		// visualizza notifiche
		TextView notifyMsg = (TextView) findViewById(R.id.TV_myaccount_notifiche);

		String userID = mainActivity.getUser_2().getUserinfo().getUsername();
		// The notification list is read from preferences under Tag.PREF_NOTIFY plus the username;
		// setNotify runs only when it deserializes to non-null, but the label is clickable either
		// way.
		List<NotifyResult> listNotify = (List<NotifyResult>) Utility.deserialize(mainActivity.getPref(Tag.PREF_NOTIFY + userID));
		if (listNotify != null) {
			Functions.setNotify(notifyMsg, 0, false);
		}
		notifyMsg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the notifications label uses this listener.
		if (v.getId() == R.id.TV_myaccount_notifiche) {
			mainActivity.select(Notify.ID());
		}
	}
}
