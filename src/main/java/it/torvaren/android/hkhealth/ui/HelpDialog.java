package it.torvaren.android.hkhealth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth.R;

public class HelpDialog extends Dialog {
	@SuppressLint("SetJavaScriptEnabled")
	public HelpDialog(final Context context, String title, String file, int image) {
		super(context);

		// Android requires window features to be requested before setContentView, otherwise it
		// throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_help);

		TextView TV = (TextView) findViewById(R.id.TV_help);
		final WebView WV = (WebView) findViewById(R.id.WV_help);
		ImageView IV = (ImageView) findViewById(R.id.IV_help);
		ImageButton B = (ImageButton) findViewById(R.id.B_help);

		TV.setText(title);
		IV.setVisibility(View.GONE);
		WV.setVisibility(View.VISIBLE);
		B.setVisibility(View.VISIBLE);

		// file must not be null, because calling equals on null throws a NullPointerException.
		if (!file.equals("")) {
			WV.getSettings().setJavaScriptEnabled(true);

			// The context is cast to MainActivity, so a context of any other type throws a
			// ClassCastException here.
			if (((MainActivity) context).isTablet()) {
				final String size = context.getString(R.string.help_textsize);

				WV.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// size is inserted into the script as it stands, so the string resource
						// must be a valid JavaScript argument. The script runs only after the page
						// has loaded.
						view.loadUrl("javascript:setClassTextSize('help', " + size + ")");
					}
				});
			}

			WV.loadUrl("file:///android_asset/" + file + ".html");

			B.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			IV.setImageResource(image);
			getWindow().setBackgroundDrawableResource(R.color.translucent_black);
			IV.setAlpha(1.0f);
			IV.setVisibility(View.VISIBLE);
			WV.setVisibility(View.GONE);
			B.setVisibility(View.GONE);

			IV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * The int is passed to setContentView as a layout resource, and the superclass is built from
	 * the context alone.
	 */
	public HelpDialog(Context context, int theme) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(theme);
	}
}
