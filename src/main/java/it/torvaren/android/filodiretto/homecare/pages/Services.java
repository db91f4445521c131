/*
 * Shows the bundled services.html asset in a WebView and places a phone call when a matching alert
 * is confirmed. onActivityCreated loads the number from the string resource named
 * tel_centraleoperativa. alertClosed later dials that number, so the call depends on that step
 * having run first.
 */
package it.torvaren.android.filodiretto.homecare.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.util.Utility;

public class Services extends BaseFragment implements IAlertDialogCloseListener {
	
	public static long ID(){return Utility.hashlong("SERVICES");}
	public Services(){layout_2 = R.layout.fragment_services;}
	private String html = "services.html",num_centraleoperativa;
	public static String helpHtml() {
		return "help-" + "services";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		num_centraleoperativa = Utility.getResourceString(mainActivity.getBaseContext(), "tel_centraleoperativa");
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onCreateView(View v) {
		WebView htmlpage = (WebView) v.findViewById(R.id.WV_services_htmlpage);
		htmlpage.loadUrl("file:///android_asset/" + html);
	}

	@Override
	public void alertClosed(String tag, String command) {
		// Acts only when the TAG_CALLCENTRALE alert closes with OK; any other tag or command does
		// nothing. ACTION_CALL dials immediately instead of opening the dialer. When
		// Functions.canCall is false, only a toast is shown.
		if(tag.equals(Tag.TAG_CALLCENTRALE)){
			if(command.equals("OK")){
				if(Functions.canCall()){
			 		Intent intent = new Intent(Intent.ACTION_CALL);	
			 		intent.setData(Uri.parse("tel:"+num_centraleoperativa));
			 		mainActivity.startActivity(intent);
			 		Utility.writeLog(Log.INFO,tag,"Avviata chiamata alla centrale operativa");
				}
				else
					showToast("SIM non attiva");
			}
		}	
	}
}
