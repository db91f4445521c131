/*
 * Abstract base for a login screen. An instance initializer sets its layout, and onActivityCreated
 * wires the ID and password fields, a save checkbox and the login button. A tap on the button is
 * checked in this order: empty ID, empty password, no connection. Only the first failure is
 * reported. When all checks pass, it hides the keyboard, shows a progress dialog and hands the
 * credentials to the subclass's httpRequest. Subclasses supply the request itself and handle
 * responses, errors and alert closing.
 */
package it.torvaren.android.hkhealth.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.R;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.util.Utility;

public abstract class LoginFragment extends BaseFragment implements View.OnClickListener, IAlertDialogCloseListener,
		IHttpRequestResponseListener {
	/**
	 * Tag given to the progress dialog so that callbacks can tell which dialog they belong to.
	 */
	protected final String	TAG_DIALOG_LOGIN	= "TAG_DIALOG_LOGIN";

	protected CheckBox		cbSave;
	protected EditText		etID, etPW;
	protected Button		bLogin;

	{
		// Runs at construction, so these values are already set before onActivityCreated.
		layout_2 = R.layout.fragment_login;
		reserved = false;
	}

	public static long ID() {
		return Utility.hashlong("_LOGIN");
	}

	@Override
	public abstract void alertClosed(String tag, String result);

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

		etID = (EditText) findViewById(R.id.ET_login_id);
		etPW = (EditText) findViewById(R.id.ET_login_pw);

		cbSave = (CheckBox) findViewById(R.id.CB_login_save);
		// The save option starts checked each time the view is created.
		cbSave.setChecked(true);

		bLogin = (Button) findViewById(R.id.B_login);
		bLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the login button is handled, and any other view id is ignored.
		if (v.getId() != R.id.B_login)
			return;

		if (etID.getText().length() == 0)
			showToast(R.string.missing_user);
		else if (etPW.getText().length() == 0)
			showToast(R.string.missing_pw);
		else if (!Utility.CheckInternet(mainActivity)) {
			showAppErrorMessage(16, 1);
		} else {
			// The keyboard is hidden before the progress dialog appears.
			Utility.hideKeyboard(mainActivity);

			showProgress(getResources().getString(R.string.please_wait), getResources().getString(R.string.check_user), false, null,
					TAG_DIALOG_LOGIN);
			// The entered text is passed as plain strings, with changeState set to true.
			httpRequest(etID.getText().toString(), etPW.getText().toString(), true);
		}
	}

	protected abstract void httpRequest(String u, String p, boolean changeState);

	@Override
	public abstract void onErrorResponse(String tag, int error, String errorString);

	@Override
	public abstract void onResponse(String tag, WSResult result);
}
