/*
 * Dialog fragment with an on-screen keypad that edits a decimal string limited to maxInt integer
 * digits and maxDec decimal digits. newInstance puts the arguments in a Bundle, and onCreate reads
 * them back. onCreateView binds each key and tags each digit and point key with the character it
 * appends. onClick builds a candidate string, normalizes it and keeps it only if it fits the
 * limits. Enter sends the value to the target fragment's onActivityResult with RESULT_OK and
 * Cancel sends RESULT_CANCELED, both with request code 0, and then the dialog is dismissed. A
 * target fragment must be set before either key is pressed.
 */
package it.torvaren.android.hkhealth.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.torvaren.android.hkhealth.R;

public class NumpadDialogFragment extends DialogFragment implements View.OnClickListener {
	private String			title;
	private String			value;
	private int				maxInt;
	private int				maxDec;

	private TextView		TVNumpadValue;
	private TextView		TVNumpadCancel;
	private TextView		TVNumpad1;
	private TextView		TVNumpad2;
	private TextView		TVNumpad3;
	private TextView		TVNumpad4;
	private TextView		TVNumpad5;
	private TextView		TVNumpad6;
	private TextView		TVNumpad7;
	private TextView		TVNumpad8;
	private TextView		TVNumpad9;
	private TextView		TVNumpad0;
	private TextView		TVNumpadPoint;
	private RelativeLayout	RLNumpadBackspace;
	private RelativeLayout	RLNumpadEnter;

	/**
	 * Arguments are stored in the fragment's Bundle, which the framework keeps across recreation,
	 * so onCreate can rebuild the state.
	 */
	public static NumpadDialogFragment newInstance(String title, String value, int maxInt, int maxDec) {
		NumpadDialogFragment f = new NumpadDialogFragment();
		f.setStyle(STYLE_NORMAL, R.style.dialog);
		Bundle args = new Bundle();
		args.putCharSequence("title", title);
		args.putCharSequence("value", value);
		args.putInt("maxInt", maxInt);
		args.putInt("maxDec", maxDec);

		f.setArguments(args);

		return f;
	}

	/**
	 * A picture of "3.1" gives maxInt 3 and maxDec 1. A picture without a point makes substring(0,
	 * -1) throw, and "3." gives an empty decimal part, so valueOf throws NumberFormatException.
	 */
	public static NumpadDialogFragment newInstance(String title, String value, String picture) {
		int maxInt = Integer.valueOf(picture.substring(0, picture.indexOf('.')));
		int maxDec = Integer.valueOf(picture.substring(picture.indexOf('.') + 1, picture.length()));

		return newInstance(title, value, maxInt, maxDec);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		title = (String) getArguments().getCharSequence("title");
		value = (String) getArguments().getCharSequence("value");
		// A null value becomes empty, so later appends and length checks work.
		if (value == null)
			value = "";

		maxInt = getArguments().getInt("maxInt");
		maxDec = getArguments().getInt("maxDec");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().setTitle(title);
		View v = inflater.inflate(R.layout.fragment_numpad, container, false);

		TVNumpadValue = (TextView) v.findViewById(R.id.TV_numpad_value);
		TVNumpadValue.setText(value);

		TVNumpad1 = (TextView) v.findViewById(R.id.TV_numpad_1);
		TVNumpad1.setTag("1");
		TVNumpad1.setOnClickListener(this);

		TVNumpad2 = (TextView) v.findViewById(R.id.TV_numpad_2);
		TVNumpad2.setTag("2");
		TVNumpad2.setOnClickListener(this);

		TVNumpad3 = (TextView) v.findViewById(R.id.TV_numpad_3);
		TVNumpad3.setTag("3");
		TVNumpad3.setOnClickListener(this);

		TVNumpad4 = (TextView) v.findViewById(R.id.TV_numpad_4);
		TVNumpad4.setTag("4");
		TVNumpad4.setOnClickListener(this);

		TVNumpad5 = (TextView) v.findViewById(R.id.TV_numpad_5);
		TVNumpad5.setTag("5");
		TVNumpad5.setOnClickListener(this);

		TVNumpad6 = (TextView) v.findViewById(R.id.TV_numpad_6);
		TVNumpad6.setTag("6");
		TVNumpad6.setOnClickListener(this);

		TVNumpad7 = (TextView) v.findViewById(R.id.TV_numpad_7);
		TVNumpad7.setTag("7");
		TVNumpad7.setOnClickListener(this);

		TVNumpad8 = (TextView) v.findViewById(R.id.TV_numpad_8);
		TVNumpad8.setTag("8");
		TVNumpad8.setOnClickListener(this);

		TVNumpad9 = (TextView) v.findViewById(R.id.TV_numpad_9);
		TVNumpad9.setTag("9");
		TVNumpad9.setOnClickListener(this);

		TVNumpad0 = (TextView) v.findViewById(R.id.TV_numpad_0);
		TVNumpad0.setTag("0");
		TVNumpad0.setOnClickListener(this);

		TVNumpadPoint = (TextView) v.findViewById(R.id.TV_numpad_point);
		TVNumpadPoint.setOnClickListener(this);
		TVNumpadPoint.setTag(".");

		RLNumpadBackspace = (RelativeLayout) v.findViewById(R.id.RL_numpad_bs);
		RLNumpadBackspace.setOnClickListener(this);

		TVNumpadCancel = (TextView) v.findViewById(R.id.TV_numpad_cancel);
		TVNumpadCancel.setOnClickListener(this);

		RLNumpadEnter = (RelativeLayout) v.findViewById(R.id.RL_numpad_enter);
		RLNumpadEnter.setOnClickListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		// The minimum width is 90% of the shorter screen side; for example, 1080x1920 gives 972
		// px.
		v.setMinimumWidth((int) (Math.min(displaymetrics.widthPixels, displaymetrics.heightPixels) * 0.9f));

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.TV_numpad_1 || v.getId() == R.id.TV_numpad_2 || v.getId() == R.id.TV_numpad_3 || v.getId() == R.id.TV_numpad_4
				|| v.getId() == R.id.TV_numpad_5 || v.getId() == R.id.TV_numpad_6 || v.getId() == R.id.TV_numpad_7
				|| v.getId() == R.id.TV_numpad_8 || v.getId() == R.id.TV_numpad_9 || v.getId() == R.id.TV_numpad_0
				|| v.getId() == R.id.TV_numpad_point) {
			// The candidate is the current value plus the tag of the key that was pressed.
			String tmpValue = value + v.getTag().toString();

			// With maxDec 0, a point is rejected anywhere, and so is a leading 0. Pressing "0" on
			// an empty value therefore does nothing.
			if (maxDec == 0 && (tmpValue.subSequence(0, 1).equals("0") || tmpValue.subSequence(0, 1).equals(".") || tmpValue.contains(".")))
				return;

			// A candidate that starts with a point can only come from an empty value, and it
			// becomes "0.".
			if (tmpValue.subSequence(0, 1).equals(".")) // Contiene solo il punto
				tmpValue = "0.";

			// A leading zero before a second digit is dropped, so "0" followed by "5" gives "5"
			// instead of "05".
			if (tmpValue.length() == 2 && tmpValue.subSequence(0, 1).equals("0") && !tmpValue.subSequence(1, 2).equals("."))
				tmpValue = (String) tmpValue.subSequence(1, 2);

			// With maxInt 3, "123" plus "4" is rejected and the value stays "123".
			if (!tmpValue.contains(".")) {
				if (tmpValue.length() <= maxInt)
					value = tmpValue;
			} else {
				// A second point is rejected.
				if (tmpValue.indexOf(".") != tmpValue.lastIndexOf(".")) // ci sono due punti,
					return;

				// The index of the point equals the number of integer digits. With maxInt 0, for
				// example, "0." has index 1 and is rejected.
				if (tmpValue.indexOf(".") > maxInt) // Prima del punto ci sono troppe cifre.
					return;

				// With maxDec 1, "3.5" plus "2" gives two decimals and is rejected.
				if (tmpValue.substring(tmpValue.indexOf(".") + 1).length() <= maxDec)
					value = tmpValue;
			}

			// The display is refreshed even when the candidate was rejected, so it still shows the
			// unchanged value.
			TVNumpadValue.setText(value);
		} else if (v.getId() == R.id.RL_numpad_bs) {
			if (value.length() > 0) {
				// Removes the last character, so "0." becomes "0". An empty value is left alone.
				value = value.substring(0, value.length() - 1);
				TVNumpadValue.setText(value);
			}
		} else if (v.getId() == R.id.RL_numpad_enter) {
			Intent intent = new Intent();
			intent.putExtra("value", value);
			// The result travels in the "value" extra. A missing target fragment throws a
			// NullPointerException here.
			getTargetFragment().onActivityResult(0, Activity.RESULT_OK, intent);
			dismiss();
		} else if (v.getId() == R.id.TV_numpad_cancel) {
			// Cancel passes a null Intent, so the receiver must not read extras for
			// RESULT_CANCELED.
			getTargetFragment().onActivityResult(0, Activity.RESULT_CANCELED, null);
			dismiss();
		}
	}
}
