package it.torvaren.android.filodiretto.homecare;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Dialog on one of the app's layouts, with a title, an optional text and image, and a close
 * button B_dialog. The layout is set at once, so subclasses can look up their views before show.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout) {
		super(context);
		init(layout);
	}

	public CustomDialog(Context context, int layout, int style) {
		super(context, style);
		init(layout);
	}

	/**
	 * A dialog_linear with title and text; image 0 hides the image.
	 */
	public CustomDialog(Context context, String title, int image, String text) {
		this(context, R.layout.dialog_linear);
		setTitle(title);
		setText(text);
		setImage(image != 0);
		if (image != 0)
			((ImageView) findViewById(R.id.IV_dialog_image)).setImageResource(image);
	}

	private void init(int layout) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		View close = findViewById(R.id.B_dialog);
		if (close != null) {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	public CustomDialog setTitle(String title) {
		((TextView) findViewById(R.id.TV_dialog_title)).setText(title);
		return this;
	}

	public CustomDialog setText(String text) {
		((TextView) findViewById(R.id.TV_dialog_text)).setText(text);
		return this;
	}

	public CustomDialog setImage(boolean visible) {
		findViewById(R.id.IV_dialog_image).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}
}
