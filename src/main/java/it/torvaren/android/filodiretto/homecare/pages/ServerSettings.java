/*
 * Lets the user edit the base web-service and videoconference addresses for three server profiles,
 * PROD, TEST and TESTGESI, and pick the active one. onCreateView fills six text fields from saved
 * preferences, falling back to string resources, and checks the radio button named by the SERVER
 * preference. The save button's listener validates the six fields one at a time with checkURI. It
 * then writes six address preferences and SERVER and moves to the Login page. All state lives in
 * onCreateView's final locals, which the listener captures.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

@SuppressLint("DefaultLocale")
public class ServerSettings extends BaseFragment{

	public static long ID() {
		return Utility.hashlong("SERVERSETTINGS");
	}

	public ServerSettings() {
		layout_2 = R.layout.fragment_serversettings;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateView(View v) {
		final EditText tv_serverprod = (EditText) v.findViewById(R.id.ET_serversettings_PROD);
		final EditText tv_servervideoprod = (EditText) v.findViewById(R.id.ET_serversettingsvideo_PROD);
		final EditText tv_servertest = (EditText) v.findViewById(R.id.ET_serversettings_TEST);
		final EditText tv_servervideotest = (EditText) v.findViewById(R.id.ET_serversettingsvideo_TEST);
		final EditText tv_servertestgesi = (EditText) v.findViewById(R.id.ET_serversettings_TESTGESI);
		final EditText tv_servervideotestgesi = (EditText) v.findViewById(R.id.ET_serversettingsvideo_TESTGESI);
		final RadioButton rb_serverprod = (RadioButton)v.findViewById(R.id.RB_serversettings_PROD);
		final RadioButton rb_servertest = (RadioButton)v.findViewById(R.id.RB_serversettings_TEST);
		final RadioButton rb_servertestgesi = (RadioButton)v.findViewById(R.id.RB_serversettings_TESTGESI);
		// Resource defaults are loaded first. The test-GESI video default reads the same resource
		// as the test video default.
		String serverprod = mainActivity.getResources().getString(R.string.hc_ws_base_prod);
		String servertest = mainActivity.getResources().getString(R.string.hc_ws_base_test);
		String servertestgesi = mainActivity.getResources().getString(R.string.hc_ws_base_testgesi);
		String servervideoprod = mainActivity.getResources().getString(R.string.hc_ws_videoconference_prod);
		String servervideotest = mainActivity.getResources().getString(R.string.hc_ws_videoconference_test);
		String servervideotestgesi = mainActivity.getResources().getString(R.string.hc_ws_videoconference_test);
		String serverprod_pref = mainActivity.getPref("SERVERPROD_URI");
		String servertest_pref = mainActivity.getPref("SERVERTEST_URI");
		String servertestgesi_pref = mainActivity.getPref("SERVERTESTGESI_URI");
		String servervideoprod_pref = mainActivity.getPref("SERVERVIDEOPROD_URI");
		String servervideotest_pref = mainActivity.getPref("SERVERVIDEOTEST_URI");
		String servervideotestgesi_pref = mainActivity.getPref("SERVERVIDEOTESTGESI_URI");
		// A saved preference replaces the default only when it is non-null and non-empty, so a
		// preference stored as an empty string brings back the resource value on the next visit.
		if(serverprod_pref != null && !serverprod_pref.equals(""))
			serverprod =serverprod_pref;
		if(servertest_pref != null && !servertest_pref.equals(""))
			servertest =servertest_pref;
		if(servertestgesi_pref != null && !servertestgesi_pref.equals(""))
			servertestgesi =servertestgesi_pref;
		if(servervideoprod_pref != null && !servervideoprod_pref.equals(""))
			servervideoprod =servervideoprod_pref;
		if(servervideotest_pref != null && !servervideotest_pref.equals(""))
			servervideotest =servervideotest_pref;
		if(servervideotestgesi_pref != null && !servervideotestgesi_pref.equals(""))
			servervideotestgesi =servervideotestgesi_pref;
		// Only these three exact strings check a button; a different saved string leaves all three
		// unchecked.
		switch(mainActivity.getPref("SERVER")){
			case "PROD":
				rb_serverprod.setChecked(true);
				break;
			case "TEST":
				rb_servertest.setChecked(true);
				break;
			case "TESTGESI":
				rb_servertestgesi.setChecked(true);
				break;
		}
		tv_serverprod.setText(serverprod);
		tv_servertest.setText(servertest);
		tv_servertestgesi.setText(servertestgesi);
		tv_servervideoprod.setText(servervideoprod);
		tv_servervideotest.setText(servervideotest);
		tv_servervideotestgesi.setText(servervideotestgesi);
		
		Button save = (Button)v.findViewById(R.id.B_serversettings_ok);
		save.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(!checkURI(tv_serverprod.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_serverprod.setText("https://" + tv_serverprod.getText().toString());
				}
				else if(!checkURI(tv_servertest.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_servertest.setText("https://" + tv_servertest.getText().toString());
				}
				else if(!checkURI(tv_servertestgesi.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_servertestgesi.setText("https://" + tv_servertestgesi.getText().toString());
				}
				else if(!checkURI(tv_servervideoprod.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_servervideoprod.setText("https://" + tv_servervideoprod.getText().toString());
				}
				else if(!checkURI(tv_servervideotest.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_servervideotest.setText("https://" + tv_servervideotest.getText().toString());
				}
				else if(!checkURI(tv_servervideotestgesi.getText().toString())){
					showToast("l'indirizzo del server deve cominciare con http:// o https://");
					tv_servervideotestgesi.setText("https://" + tv_servervideotestgesi.getText().toString());
				}
				else{
					String serverprod = tv_serverprod.getText().toString();
		    		if(serverprod.toLowerCase().equals("http://") || serverprod.toLowerCase().equals("https://"))
		    			serverprod=mainActivity.getResources().getString(R.string.hc_ws_base_prod);
		    		String servervideoprod = tv_servervideoprod.getText().toString();
		    		if(servervideoprod.toLowerCase().equals("http://") || servervideoprod.toLowerCase().equals("https://"))
		    			servervideoprod=mainActivity.getResources().getString(R.string.hc_ws_videoconference_prod);
		    		mainActivity.setPref("SERVERPROD_URI",serverprod);
		    		mainActivity.setPref("SERVERVIDEOPROD_URI",servervideoprod);
		    		String servertest = tv_servertest.getText().toString();
		    		if(servertest.toLowerCase().equals("http://") || servertest.toLowerCase().equals("https://"))
		    			servertest=mainActivity.getResources().getString(R.string.hc_ws_base_test);
		    		String servervideotest = tv_servervideotest.getText().toString();
		    		if(servervideotest.toLowerCase().equals("http://") || servervideotest.toLowerCase().equals("https://"))
		    			servervideotest=mainActivity.getResources().getString(R.string.hc_ws_videoconference_test);
		    		mainActivity.setPref("SERVERTEST_URI",servertest);
		    		mainActivity.setPref("SERVERVIDEOTEST_URI",servervideotest);
		    		String servertestgesi = tv_servertestgesi.getText().toString();
		    		if(servertestgesi.toLowerCase().equals("http://") || servertestgesi.toLowerCase().equals("https://"))
		    			servertestgesi=mainActivity.getResources().getString(R.string.hc_ws_base_testgesi);
		    		String servervideotestgesi = tv_servervideotestgesi.getText().toString();
		    		// As at load time, the test-GESI video fallback uses the test videoconference
		    		// resource.
		    		if(servervideotestgesi.toLowerCase().equals("http://") || servervideotestgesi.toLowerCase().equals("https://"))
		    			servervideotestgesi=mainActivity.getResources().getString(R.string.hc_ws_videoconference_test);
		    		mainActivity.setPref("SERVERTESTGESI_URI",servertestgesi);
		    		mainActivity.setPref("SERVERVIDEOTESTGESI_URI",servervideotestgesi);
		    		// If no radio button is checked, the SERVER preference keeps its earlier
		    		// value.
		    		if(rb_serverprod.isChecked())
		    			mainActivity.setPref("SERVER", "PROD");
		    		else if(rb_servertest.isChecked())
		    			mainActivity.setPref("SERVER", "TEST");
		    		else if(rb_servertestgesi.isChecked())
		    			mainActivity.setPref("SERVER", "TESTGESI");
		    		// Every successful save ends here, after all six addresses and the profile
		    		// have been written.
		    		mainActivity.select(Login.ID());
				}
			}
		});	
	}
	
	private boolean checkURI(String uri){
		boolean valid = false;
		if(uri.toLowerCase().startsWith("http://") || uri.toLowerCase().startsWith("https://"))
			valid = true;
		return valid;
	}
}
