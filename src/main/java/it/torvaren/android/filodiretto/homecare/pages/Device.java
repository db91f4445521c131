package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * Gestisce la pagina dispositivo
 *
 */
public class Device extends BaseFragment {
	/* variabili private */
	private String html = "device.html";
	
	
	/**
	 * Costruttore pubblico
	 */
	public Device() {
		super();
		// Sets the shared info layout, which must provide the WebView used in onCreateView.
		layout_2 = R.layout.fragment_infopage;
	}	
	
	/**
	 * Funzione statica che ritorna l'id come long per ogni pagina
	 * e' univoco utilizzabile come chiamante nella funzione mainactivity.select
	 */
	public static long ID() {
		return Utility.hashlong("DEVICE");
	}	
	
	/**
	 * Funzione chiamata in fase OnCreate per caricare i dati nei widgets
	 */
	@Override
	public void onCreateView(View v) {
	   	WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
	   	// Loads the page bundled in the app assets. WV_htmlpage must exist in fragment_infopage,
	   	// otherwise findViewById returns null and this call throws.
	   	htmlpage.loadUrl("file:///android_asset/" + html);
	}


}
