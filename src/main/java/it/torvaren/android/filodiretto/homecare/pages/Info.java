package it.torvaren.android.filodiretto.homecare.pages;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

/**
 * The Class Info.
 */
public class Info extends BaseFragment {
	/* variabili private */
	private String html = "info.html";
	
	
	/**
	 * Costruttore pubblico
	 */
	public Info() {
		super();
		layout_2 = R.layout.fragment_infopage;
	}	
	
	/**
	 * Funzione statica che ritorna l'id come long per ogni funzione
	 * e' univoco utilizzabile come chiamante 
	 */
	public static long ID() {
		return Utility.hashlong("INFO");
	}
	
	/**
	 * Funzione chiamata in fase OnCreate per caricare i dati nei widgets
	 */
	@Override
    @SuppressLint("SetJavaScriptEnabled")
	public void onCreateView(View v) {
	   	WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
	   	WebSettings webSettings = htmlpage.getSettings();
	   	// JavaScript must be enabled so the version can be passed to the page's setVersion
	   	// function once loading ends.
	   	webSettings.setJavaScriptEnabled(true);
	   	// The client is set before loadUrl so the first load's onPageFinished is seen.
	   	htmlpage.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, including links followed inside the WebView.
				// Each page must define setVersion.
				view.loadUrl("javascript:setVersion('"+mainActivity.getVersion()+"')");
			}
	   	});	   	
	   	
	   	htmlpage.loadUrl("file:///android_asset/" + html);

	}


}
