/*
 * Fragment that, on each click, opens a title-less dialog over a translucent background showing a
 * help image, and a tap on the image closes it.
 */
package it.torvaren.android.hkhealth.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.R;
import it.torvaren.android.hkhealth.util.Utility;

public class InfographicFragment extends BaseFragment {
	/**
	 * Default drawable, used until an "_HELP" value replaces it.
	 */
	int	image	= R.drawable.infographic_none;

	public static long ID() {
		return Utility.hashlong("HELP");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		final Dialog dialog = new Dialog(mainActivity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.color.translucent_black);
		dialog.setContentView(R.layout.fragment_helppage);
		ImageView helpimage = (ImageView) dialog.findViewById(R.id.IV_helpimage);

		// A "_HELP" value must be the decimal string of a drawable id, or parseInt throws. The
		// parsed id stays in the field for later clicks.
		String newimage = (String) get("_HELP");
		if (newimage != null)
			image = Integer.parseInt(newimage);
		
		helpimage.setBackgroundResource(image);
		// setImageAlpha takes 0–255, so 98 gives about 38% opacity. The method needs API 16, which
		// is why NewApi is suppressed.
		helpimage.setImageAlpha(98);
		
		helpimage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
