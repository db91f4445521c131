/*
 * Shows the bundled reserved_legal.html asset in a WebView, using the fragment_infopage layout.
 * Its page id is the hash of LOGOUT.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

public class Reserved_Legal extends BaseFragment{
	
	public static long ID(){return Utility.hashlong("LOGOUT");}
	public Reserved_Legal(){layout_2 = R.layout.fragment_infopage;}
	private String html = "reserved_legal.html";
	@Override
	public void onCreateView(View v) {
		WebView htmlpage = (WebView) v.findViewById(R.id.WV_htmlpage);
		htmlpage.loadUrl("file:///android_asset/" + html);
	}
}
