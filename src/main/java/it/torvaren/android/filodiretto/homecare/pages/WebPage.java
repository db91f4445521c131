/*
 * Shows a web page in a WebView, loading the URL string stored in this fragment under the
 * "WEBPAGE" key.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.util.Utility;

public class WebPage extends BaseFragment {

	
	public static long ID() {
		return Utility.hashlong("WEBPAGE");
	}
	public WebPage() 
	{
		layout_2 = R.layout.fragment_infopage;
	}
	@Override
	public void onCreateView(View v) 
	{
		WebView webpage = (WebView)v.findViewById(R.id.WV_htmlpage);
		// The value under "WEBPAGE" is cast to String and used directly as the URL.
		webpage.loadUrl((String)get("WEBPAGE"));
	}
	
}
