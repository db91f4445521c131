/*
 * Shows a page about getting login credentials by loading a bundled HTML asset into the shared
 * info-page layout's WebView.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

public class LoginSignup extends BaseFragment {
	// --- REQUIRED ROW ---
	public static long ID() { return Utility.hashlong("LOGISIGNUP"); }
	/**
	 * This uses the same layout as LoginHelp and only the asset name in html differs, so that
	 * layout must keep R.id.WV_htmlpage for both pages.
	 */
	public LoginSignup() { layout_2 = R.layout.fragment_infopage; }
	// -------------------

	private String html = "login-signup.html";

	// ==========================================================
	// OVERRIDE METHODS
	// ----------------------------------------------------------

	@Override
	public void onCreateView(View v) {
		WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
		htmlpage.loadUrl("file:///android_asset/" + html);
	}
}
