/*
 * Shows a help page for login problems by loading a bundled HTML asset into the WebView of the
 * shared info-page layout.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

public class LoginHelp extends BaseFragment {
	// --- REQUIRED ROW ---
	public static long ID() { return Utility.hashlong("LOGINHELP"); }
	public LoginHelp() { layout_2 = R.layout.fragment_infopage; }
	// -------------------

	private String html = "login-help.html";

	// ==========================================================
	// OVERRIDE METHODS
	// ----------------------------------------------------------

	@Override
	public void onCreateView(View v) {
		WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
		htmlpage.loadUrl("file:///android_asset/" + html);
	}
}
