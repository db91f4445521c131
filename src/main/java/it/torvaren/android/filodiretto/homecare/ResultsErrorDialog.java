/*
 * Shows a measurement error message in a dialog styled with dialog_err, with optional repeat and
 * exit buttons. Callers chain the button setters and register a listener. Each visible button
 * reports its command under TAG_RESULTSERRORDIALOG and then dismisses. The message text is stored
 * at construction and written to the view in onCreate.
 */
package it.torvaren.android.filodiretto.homecare;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;

public class ResultsErrorDialog extends CustomDialog {

	/**
	 * Command values passed to alertClosed; they differ from ResultsDialog's commands, so one
	 * listener can serve both dialogs.
	 */
	public static final String CMD_EXIT = "RESULTSERRORDIALOG_EXIT";
	public static final String CMD_REPEAT = "RESULTSERORDIALOG_REPEAT";
	public static final String TAG_RESULTSERRORDIALOG = "TAG_RESULTSERRORDIALOG";

	private IAlertDialogCloseListener listener;

	private Context context;

	private String text;

	public ResultsErrorDialog(Context context, String title, String text) {
		// The error style is fixed here; unlike ResultsDialog, there is no constructor that takes
		// a style.
		super(context, R.layout.dialog_resultserror, R.style.dialog_err);
		this.context = context;
		this.text = text;
		setTitle(title);
	}

	/**
	 * This must be set before the repeat or exit button is clicked, because their handlers call
	 * the listener directly.
	 */
	public ResultsErrorDialog setOnClickListener(
			IAlertDialogCloseListener listener) {
		this.listener = listener;
		return this;
	}

	public ResultsErrorDialog setCloseButton(boolean visible) {
		Button btn_close = (Button) findViewById(R.id.B_dialog);

		if (visible) {
			btn_close.setVisibility(View.VISIBLE);
		} else {
			btn_close.setVisibility(View.GONE);
		}
		return this;
	}

	public ResultsErrorDialog setRepeatButton(boolean visible) {
		Button btn_repeat = (Button) findViewById(R.id.B_dialogresultserror_repeat);

		if (visible) {
			btn_repeat.setVisibility(View.VISIBLE);
			btn_repeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.alertClosed(ResultsErrorDialog.TAG_RESULTSERRORDIALOG,
							CMD_REPEAT);
					ResultsErrorDialog.this.dismiss();
				}
			});
		} else {
			btn_repeat.setVisibility(View.GONE);
		}
		return this;
	}

	/**
	 * Hiding uses GONE so the button leaves no gap; showing it attaches a handler that reports
	 * CMD_EXIT and then dismisses.
	 */
	public ResultsErrorDialog setExitButton(boolean visible) {
		Button btn_exit = (Button) findViewById(R.id.B_dialogresultserror_exit);

		if (visible) {
			btn_exit.setVisibility(View.VISIBLE);
			btn_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.alertClosed(ResultsErrorDialog.TAG_RESULTSERRORDIALOG, CMD_EXIT);
					ResultsErrorDialog.this.dismiss();
				}
			});
		} else {
			btn_exit.setVisibility(View.GONE);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// impostazioni generiche
		TextView dialog_text = (TextView) findViewById(R.id.TV_dialogresultserror);

		// The text is applied here, once the layout exists, rather than in the constructor.
		dialog_text.setText(this.text);
	}
}
