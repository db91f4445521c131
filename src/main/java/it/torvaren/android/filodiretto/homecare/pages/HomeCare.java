package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * La Classe HomeCare gestisce la pagina informativa con la versione dell'app
 * 
 */
public class HomeCare extends BaseFragment {
	/* variabili private */
	private int numClick;
	private String html = "home-care.html";

	
	/**
	 * Costruttore pubblico
	 */
	public HomeCare() {
		super();
		numClick = 0;
		// This layout must contain both WV_htmlpage and TV_version.
		layout_2 = R.layout.fragment_infoversionpage;
	}
	
	/**
	 * Funzione statica che ritorna l'id come long per ogni funzione
	 * e' univoco utilizzabile come chiamante 
	 */
	public static long ID() {
		return Utility.hashlong("HOMECARE");
	}
	
	/**
	 * Funzione chiamata in fase OnCreate per caricare i dati nei widgets
	 */
	@Override
	public void onCreateView(View v) {
	   	WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
	   	htmlpage.loadUrl("file:///android_asset/" + html);
	   	TextView settings = (TextView) v.findViewById(R.id.TV_version);
		settings.setText(mainActivity.getResources().getString(R.string.app_name)+ " - Version: " + mainActivity.getVersion());
		// cinque click sulla versione aprono le impostazioni del server
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The counter is a fragment field, so taps accumulate for as long as this instance
				// lives. On the fifth tap it resets to zero before opening the server settings.
				numClick++;
				if (numClick == 5)  {
					numClick = 0;
					mainActivity.select(ServerSettings.ID(), 1);
				}
			}});
	}


}
