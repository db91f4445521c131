/*
 * Shows the outcome of an instrument reading in a dialog: a list of measured values checked
 * against their ranges, an optional list of extra label and value rows, the instrument name, the
 * date and an optional note. Callers build it, chain the button setters to show or hide the close,
 * repeat and save buttons, and register an IAlertDialogCloseListener. Repeat and save report their
 * command to that listener under TAG_RESULTSDIALOG and then dismiss. onCreate binds the stored
 * data to the layout through the two inner ArrayAdapters.
 */
package it.torvaren.android.filodiretto.homecare;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;

public class ResultsDialog extends CustomDialog {

	/**
	 * Command strings handed to the listener's alertClosed so the caller can tell which button
	 * closed the dialog; TAG_RESULTSDIALOG is passed alongside as the tag.
	 */
	public static final String CMD_SAVE = "RESULTSDIALOG_SAVE";
	public static final String CMD_REPEAT = "RESULTSDIALOG_REPEAT";
	public static final String TAG_RESULTSDIALOG = "TAG_RESULTSDIALOG";

	private IAlertDialogCloseListener listener;

	private Context context;

	private String instrument;
	private String date;
	private MeasureResult[] results;
	private MeasureInfo[] info;
	private String note;

	/**
	 * Decimal places used for every measured value in the results list; the range bounds use each
	 * MeasureResult's own decimal count instead.
	 */
	private int numDecimal = 0;

	public ResultsDialog(Context context, String title, String instrument,
			String date, MeasureResult[] results, int numDecimal,
			MeasureInfo[] info, String note) {
		super(context, R.layout.dialog_results);
		this.context = context;
		this.instrument = instrument;
		this.date = date;
		this.results = results;
		this.info = info;
		this.note = note;
		this.numDecimal = numDecimal;
		setTitle(title);
	}

	/**
	 * Same as the first constructor, except that the style is forwarded to CustomDialog.
	 */
	public ResultsDialog(Context context, String title, String instrument,
			String date, MeasureResult[] results, int numDecimal,
			MeasureInfo[] info, String note, int style) {
		super(context, R.layout.dialog_results, style);
		this.context = context;
		this.instrument = instrument;
		this.date = date;
		this.results = results;
		this.info = info;
		this.note = note;
		this.numDecimal = numDecimal;
		setTitle(title);
	}

	/**
	 * Returns this so it can be chained with the button setters; the listener is read only when
	 * repeat or save is clicked, so it must be set before either button is pressed.
	 */
	public ResultsDialog setOnClickListener(IAlertDialogCloseListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * Only toggles visibility; the close button's dismiss handler is attached in onCreate and
	 * never calls the listener.
	 */
	public ResultsDialog setCloseButton(boolean visible) {
		Button btn_close = (Button) findViewById(R.id.B_dialog);

		if (visible) {
			btn_close.setVisibility(View.VISIBLE);
		} else {
			btn_close.setVisibility(View.GONE);
		}
		return this;
	}

	public ResultsDialog setRepeatButton(boolean visible) {
		Button btn_repeat = (Button) findViewById(R.id.B_dialog_repeat);

		if (visible) {
			btn_repeat.setVisibility(View.VISIBLE);
			// The click reports CMD_REPEAT first and dismisses only after alertClosed returns.
			btn_repeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.alertClosed(ResultsDialog.TAG_RESULTSDIALOG,
							CMD_REPEAT);
					ResultsDialog.this.dismiss();
				}
			});
		} else {
			btn_repeat.setVisibility(View.GONE);
		}
		return this;
	}

	public ResultsDialog setSaveButton(boolean visible) {
		Button btn_repeat = (Button) findViewById(R.id.B_dialog_save);

		// Hiding uses GONE, so the button takes no space in the layout; showing it also attaches
		// the handler that reports CMD_SAVE and then dismisses.
		if (visible) {
			btn_repeat.setVisibility(View.VISIBLE);
			btn_repeat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.alertClosed(ResultsDialog.TAG_RESULTSDIALOG,
							CMD_SAVE);
					ResultsDialog.this.dismiss();
				}
			});
		} else {
			btn_repeat.setVisibility(View.GONE);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each row is built by ResultsDialogResultAdapter.getView, which inflates
		// list_item_dialogresult itself instead of relying on the id passed here.
		ResultsDialogResultAdapter adapter = new ResultsDialogResultAdapter(
				this.context, R.layout.list_item_dialogresult, this.results);

		// lista risultati
		ListView listView = (ListView) findViewById(R.id.LV_dialogresults_list);
		listView.setAdapter(adapter);

		ListView infoView = (ListView) findViewById(R.id.LV_dialoginfo_list);
		// The info list is shown only when there is at least one entry; a null or empty array
		// hides it with GONE.
		if (this.info != null && this.info.length > 0) {

			ResultsDialogInfoAdapter iadapter = new ResultsDialogInfoAdapter(
					this.context, R.layout.list_item_dialoginfo, this.info);
			infoView.setAdapter(iadapter);
			infoView.setVisibility(View.VISIBLE);
		} else {
			infoView.setVisibility(View.GONE);
		}

		// impostazioni generiche
		TextView dialog_instrument = (TextView) findViewById(R.id.TV_dialogresults_instrument);
		TextView dialog_date = (TextView) findViewById(R.id.TV_dialogresults_date);
		TextView dialog_notelabel = (TextView) findViewById(R.id.TV_dialogresults_notelabel);
		TextView dialog_note = (TextView) findViewById(R.id.TV_dialogresults_note);

		dialog_instrument.setText(this.instrument);
		dialog_date.setText(this.date);
		// The note and its label are shown only when the note has non-blank text, so a note of "
		// " hides both.
		if (this.note != null && !this.note.trim().equals("")) {
			dialog_notelabel.setVisibility(View.VISIBLE);
			dialog_note.setVisibility(View.VISIBLE);
			dialog_note.setText(this.note);
		} else {
			dialog_notelabel.setVisibility(View.GONE);
			dialog_note.setVisibility(View.GONE);
		}

		Button close = (Button) findViewById(R.id.B_dialog);
		// Close just dismisses without calling the listener, so the caller receives no command
		// when the dialog is closed this way.
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResultsDialog.this.dismiss();
			}
		});
	}

	/**
	 * Inner class che si occupa di impostare lo CustomAdapter per la lista
	 * risultati (ogni riga della lista ha degli elementi fissi con metodi
	 * <i>getNomeElemento</i> associati).
	 */
	public class ResultsDialogResultAdapter extends
			ArrayAdapter<MeasureResult> {

		public ResultsDialogResultAdapter(Context context,
				int textViewResourceId, MeasureResult[] objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not reused, which is why
			// the ViewHolder lint check is suppressed.
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater
					.inflate(R.layout.list_item_dialogresult, null);

			TextView item_measure = (TextView) view
					.findViewById(R.id.TV_listitem_dialogresult_measure);
			TextView item_value = (TextView) view
					.findViewById(R.id.TV_listitem_dialogresult_value);
			TextView item_range = (TextView) view
					.findViewById(R.id.TV_listitem_dialogresult_range);
			TextView item_rangevalue = (TextView) view
					.findViewById(R.id.TV_listitem_dialogresult_rangevalue);

			MeasureResult result = getItem(position);

			item_measure.setText(result.getMeasure());
			// The value is formatted with the dialog-wide numDecimal, while the range text uses
			// the result's own decimals through getRange.
			item_value
					.setText(Functions.formatNumber(result.getValue(), numDecimal));
			item_range.setText(result.getMeasure() + " range");
			item_rangevalue.setText(result.getRange());
			// isInRange includes both bounds: with a range of 60 - 100, a value of 100 shows green
			// and 100.5 shows red.
			if (result.isInRange()) {
				item_value.setTextColor(Color.rgb(0, 180, 0));
			} else {
				item_value.setTextColor(Color.RED);
			}

			return view;
		}

	}

	/**
	 * Inner class che si occupa di impostare lo CustomAdapter per la lista
	 * info (ogni riga della lista ha degli elementi fissi con metodi
	 * <i>getNomeElemento</i> associati).
	 */
	public class ResultsDialogInfoAdapter extends ArrayAdapter<MeasureInfo> {

		public ResultsDialogInfoAdapter(Context context,
				int textViewResourceId, MeasureInfo[] objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.list_item_dialoginfo, null);

			TextView item_label = (TextView) view
					.findViewById(R.id.TV_listitem_dialoginfo_label);
			TextView item_value = (TextView) view
					.findViewById(R.id.TV_listitem_dialoginfo_value);

			// Info rows show the label and the value string exactly as the MeasureInfo holds them,
			// with no formatting.
			MeasureInfo measureInfo = getItem(position);

			item_label.setText(measureInfo.getInfo());
			item_value.setText(measureInfo.getString());

			return view;
		}

	}

}
