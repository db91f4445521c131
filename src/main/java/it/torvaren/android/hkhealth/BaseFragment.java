/*
 * Provides an abstract fragment base for the app's pages, routing view lookup, UI-thread posting
 * and toasts through the owning MainActivity. mainActivity is set by setActivity, onCreate or
 * onCreateView, and every helper that shows UI dereferences it. Value checks and list
 * confirmations build their message text and then open a two-button dialog. The dialog's outcome
 * reaches an IAlertDialogCloseListener as its tag plus "OK" or an empty string. One progress
 * dialog is held in mProgress between showProgress and stopProgress, and a per-instance config
 * table stores named values through set and get.
 */
package it.torvaren.android.hkhealth;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IProgressDialogCancelListener;
import it.torvaren.android.hkhealth.parameters.ParameterID;
import it.torvaren.android.hkhealth.parameters.Parameters;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.Hashtable;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	
	/**
	 * Menu item identifiers shared by subclasses; the three values are distinct, so an item can be
	 * matched by its id alone.
	 */
	protected static final int MENU_SEND_ALL = 0;
	protected static final int MENU_SHOW_DATA = 1;
	protected static final int MENU_USE_DEVICE = 2;
	/**
	 * Dialog tags handed back to the IAlertDialogCloseListener so one listener can tell which
	 * dialog closed; checkValue uses TAG_CHECK_VALUE and listOperationMessage uses the send and
	 * delete tags.
	 */
	protected static final String TAG_PATIENT_ALERT = "PATIENT-ALERT";
	protected static final String TAG_SEND_CONFIRM = "SEND_CONFIRM";
	protected static final String TAG_DELETE_CONFIRM = "DELETE_CONFIRM";
	protected static final String TAG_CHECK_VALUE = "CHECK-VALUE";
	protected static final String TAG_CHECK_PATIENT = "CHECK-PATIENT";
	
	//STATIC METHODS
	public static long ID() {
		// Derives the id by hashing a fixed string with Utility.hashlong, so every call gives the
		// same value; static methods are hidden rather than overridden, so a subclass declares its
		// own with the same signature.
		return Utility.hashlong("_BASE");
	}
	public static int helpImage() {
		// Defaults for a page without help: the help_none drawable and an empty help text.
		return R.drawable.help_none;
	}
	public static String helpHtml() {
		return "";
	}
	
	//FIELDS
	protected MainActivity mainActivity;
	/**
	 * Set by showProgress and cleared by stopProgress; while it is non-null, further showProgress
	 * calls do nothing.
	 */
	protected ProgressDialog mProgress;
	protected Menu mMenu;
	/**
	 * Layout resource inflated by onCreateView; when it is null the fragment gets no view.
	 */
	protected Integer layout_2 = null;
	/**
	 * Read through isReserved; stays false unless a subclass sets it.
	 */
	protected boolean reserved = false;
	
	//DATA
	public Hashtable<String, Object> config = new Hashtable<String, Object>();	
		
	//METHODS
	public void setActivity(MainActivity activity) {
		// Lets a caller supply the activity early; onCreate later overwrites it with
		// getActivity().
		this.mainActivity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Cached so the helpers can reach the activity; a host that is not a MainActivity makes
		// this cast throw ClassCastException.
		mainActivity = (MainActivity)getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Registers this fragment for the options menu, so the host's menu callbacks include it.
		setHasOptionsMenu(true);
	}
	
	protected void runOnUiThread(Runnable action) {
		mainActivity.runOnUiThread(action);
	}
	
	protected View findViewById(int id) {
		// Searches the whole activity view hierarchy, not just this fragment's view, so a matching
		// id in another fragment can be returned.
		return mainActivity.findViewById(id);
	}
	
	protected void showToast(String msg) {
		// Text toasts stay up for the long duration, while the resource-id overload below uses the
		// short one.
		Toast.makeText(mainActivity, msg, Toast.LENGTH_LONG).show();			
	}
	
	protected void showToast(int resId) {
		Toast.makeText(mainActivity, resId, Toast.LENGTH_SHORT).show();			
	}
	
	protected void showInstrErrorMessage(int errCode, int duration, String instrCode) {
		// The resource name joins the code and the number, e.g. instrCode "abc" with errCode 3
		// looks up the string "abc_error_3".
		String msgText = Utility.getResourceString(mainActivity, instrCode + "_error_" + errCode);
		Toast.makeText(mainActivity, msgText, duration).show();
	}
	
	protected void showAppErrorMessage(int errCode, int duration) {
		// e.g. errCode 5 looks up the string resource "hk_error_5".
		String msgText = Utility.getResourceString(mainActivity, "hk_error_" + errCode);
		Toast.makeText(mainActivity, msgText, duration).show();
	}
	
	protected void showWsErrorMessage(int errCode, int duration) {
		//TODO
	}
	
	protected void checkValue(ParameterID param, String textBoxValue, IAlertDialogCloseListener listener) {
		
		// Empty input passes with no dialog; any other text must parse as a float, or
		// Float.parseFloat throws NumberFormatException.
		if (textBoxValue.length() == 0) {
			//opzionale
			return;
		}

		float alertLimitInf, alertLimitSup, textBoxFloatValue;
		String message;
		alertLimitSup = Parameters.getParameter(param).getAlertLimitSup();
		alertLimitInf = Parameters.getParameter(param).getAlertLimitInf();
		textBoxFloatValue = Float.parseFloat(textBoxValue);
		message = null;
		// Limits are exclusive, so a value equal to either one passes; e.g. with sup 140 and value
		// 150 the message starts "...superiore alla soglia di allarme (140.0".
		if (textBoxFloatValue > alertLimitSup)
			message = "Valore impostato superiore alla soglia di allarme (" + alertLimitSup;
		// Tested after the upper limit, so if inf were above sup and both tests matched, the
		// lower-limit text would win.
		if (textBoxFloatValue < alertLimitInf) 
			message = "Valore impostato inferiore alla soglia di allarme (" + alertLimitInf;
		// The closing parenthesis and question are appended only here; for a value inside the
		// limits no dialog opens and the listener is never called.
		if (message != null) {
			message += ")\nConfermi il valore impostato?";
			doubleButtonAlertDialog(TAG_CHECK_VALUE, "Attenzione", message, listener);
		}
		
		return;
	}
	
	/**
	 * Same check for an already numeric value, with the limits passed in rather than read from
	 * Parameters.
	 */
	protected void checkValue(float val, float alertLimitInf, float alertLimitSup, IAlertDialogCloseListener listener) {
		
		String message = null;
		if (val > alertLimitSup)
			message = "Valore impostato superiore alla soglia di allarme (" + alertLimitSup;
		if (val < alertLimitInf) 
			message = "Valore impostato inferiore alla soglia di allarme (" + alertLimitInf;
		if (message != null) {
			message += ")\nConfermi il valore impostato?";
			doubleButtonAlertDialog(TAG_CHECK_VALUE, "Attenzione", message, listener);
		}
		
		return;
	}

	protected void listOperationMessage(ParameterID command, int nSel, IAlertDialogCloseListener listener) {
		int title = 0;
		String message = null;
		String tag = null;
		// Only Send and Delete produce a dialog; for any other command title stays 0 and nothing
		// is shown.
		if (command.equals(ParameterID.Send)) {
			title = R.string.send;
			tag = TAG_SEND_CONFIRM;
			// One selection uses the fixed text; any other count, 0 included, replaces the
			// "[%nSel]" placeholder, e.g. nSel 3 puts "3" in its place.
			if (nSel == 1) 
				message = getResources().getString(R.string.send_confirm);
			else
				message = getResources().getString(R.string.multiple_send_confirm).replace("[%nSel]", String.valueOf(nSel));
		}
		if (command.equals(ParameterID.Delete)) {
			title = R.string.delete;
			tag = TAG_DELETE_CONFIRM;
			if (nSel == 1) 
				message = getResources().getString(R.string.delete_confirm);
			else
				message = getResources().getString(R.string.multiple_delete_confirm).replace("[%nSel]", String.valueOf(nSel));
		}
		if (title != 0) {
			doubleButtonAlertDialog(tag, title, message, command, listener);
		}		
		return;
	}

	protected void showProgress(int title, int message, boolean cancelable, IProgressDialogCancelListener listener, String tag) {
		String titleText = "";
		// Ids of 0 or below mean "no text" and give an empty title or message.
		if (title > 0)
			titleText = getResources().getString(title);
		String messageText = "";
		if (message > 0)
			messageText = getResources().getString(message);
		showProgress(titleText, messageText, cancelable, listener, tag);
		return;
	}
	protected void showProgress(String title, String message, boolean cancelable, final IProgressDialogCancelListener listener, final String tag) {
		
		// Only one progress dialog at a time: while mProgress is set, a new call is ignored,
		// including its listener and tag.
		if (mProgress == null) {
			mProgress = ProgressDialog.show(mainActivity, title, message);
			mProgress.setCancelable(cancelable);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface progress_dialog) {
					if (listener != null) {
						listener.onCancel(tag);
					}
				}
			});
			mProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    @Override
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			        // Back is consumed whether or not the dialog is cancelable, so it never closes
			        // the dialog itself; only key-down notifies, so the listener fires once per
			        // press.
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			        	if (event.getAction() == KeyEvent.ACTION_DOWN && listener != null) {
			        		listener.onCancel(tag);
			        	}
			        	return true;
			        } else {
			            return false;
			        }
			    }
			}); 
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.setMessage(message);
			mProgress.show();		
		}
	}
	
	protected void stopProgress() {
		// Dismiss errors are swallowed and the field is cleared in finally, so the next
		// showProgress always builds a fresh dialog.
		try {
			if (mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
		} catch (Exception e) {
			
		} finally {
			mProgress = null;
		}
	}
	
	protected AlertDialog singleButtonAlertDialog(final String tag, String title, String message, String button, final IAlertDialogCloseListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		// An empty title sets none; a null title would throw on equals.
		if (!title.equals("")) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setPositiveButton(button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// The listener receives the tag and "OK"; a back-press close, allowed by
				// setCancelable(true), makes no callback.
				if (listener != null)
					listener.alertClosed(tag, "OK");
			}
		});		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
		return alertDialog;
	}
	
	protected AlertDialog singleButtonAlertDialog(String tag, String title, String message, final IAlertDialogCloseListener listener) {
		// Overloads resolve resource ids and the default confirm label, then delegate to the
		// String version above.
		String button = getResources().getString(R.string.confirm);
		return singleButtonAlertDialog(tag, title, message, button, listener);
	}
	
	protected AlertDialog singleButtonAlertDialog(String tag, int title, String message, String button, final IAlertDialogCloseListener listener) {
		String titleText = getResources().getString(title);
		return singleButtonAlertDialog(tag, titleText, message, button, listener);	
	}
	
	protected AlertDialog singleButtonAlertDialog(String tag, int title, String message, final IAlertDialogCloseListener listener) {
		String titleText = getResources().getString(title);
		String button = getResources().getString(R.string.confirm);
		return singleButtonAlertDialog(tag, titleText, message, button, listener);	
	}
	
	protected AlertDialog singleButtonAlertDialog(String tag, int title, int message, final IAlertDialogCloseListener listener) {
		String messageText = getResources().getString(message);
		String button = getResources().getString(R.string.confirm);
		return singleButtonAlertDialog(tag, title, messageText, button, listener);	
	}

	protected AlertDialog doubleButtonAlertDialog(final String tag, String title, String message, boolean cancellable, final IAlertDialogCloseListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		// Confirm reports "OK" and cancel reports an empty string; a back-press close reports
		// nothing.
		builder.setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (listener != null)
					listener.alertClosed(tag, "OK");
			}
		});		
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				if (listener != null)
					listener.alertClosed(tag, "");
			}
		});		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();					
		return alertDialog;
	}
	
	protected AlertDialog doubleButtonAlertDialog(String tag, int title, String message, final IAlertDialogCloseListener listener) {
		String titleText = getResources().getString(title);
		return doubleButtonAlertDialog(tag, titleText, message, true, listener);
	}
	
	protected AlertDialog doubleButtonAlertDialog(String tag, String title, String message, final IAlertDialogCloseListener listener) {
		return doubleButtonAlertDialog(tag, title, message, true, listener);
	}
	
	protected AlertDialog doubleButtonAlertDialog(String tag, int title, String message, final ParameterID command, final IAlertDialogCloseListener listener) {
		String titleText = getResources().getString(title);
		return doubleButtonAlertDialog(tag, titleText, message, true, listener);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// Covers a view created before onCreate has cached the activity.
		if (mainActivity == null)
			mainActivity = (MainActivity)getActivity();
		// A null layout_2 means no layout, and the method returns a null view. Otherwise the
		// inflated view goes to onCreateView(View) for subclasses to bind.
		if (layout_2 != null) {
			v = inflater.inflate(layout_2, container, false);
			onCreateView(v);
		}
		return v;
	}
	
	@Override
	public void onClick(View v) {

	}

	/**
	 * Hook for subclasses to find and bind child views of the inflated layout; it runs only when
	 * layout_2 is set.
	 */
	public void onCreateView(View v) {

	}
	
	protected Object get(String key) {
		Object value = null;
		// Hashtable rejects null values, so a null result here always means the key is absent, and
		// a warning is logged.
		if (config.containsKey(key))
			value = config.get(key);
		else
			Utility.writeLog(Log.WARN, this.getClass().getSimpleName(), "Parametro non disponibile: " + key);
		return value;
	}
	
	protected Hashtable<String, Object> set(String key, Object value) {
		// Hashtable throws NullPointerException on a null key or value; the returned object is
		// this fragment's own table.
		config.put(key, value);
		Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "Registrato parametro: " + key + " = " + value);
		return config;
	}

	protected boolean isReserved() {
		return reserved;
	}
	
	protected String getPatientEmail() {
		// Each step of the chain must be non-null, or the call throws NullPointerException.
		String patientEmail = mainActivity.getUser_2().getUserinfo().getEmail();
		return patientEmail;
	}
	
	/**
	 * Metodi per il logging di informazioni su Splunk. 
	 */	
	
	public void mintLogEventDebug(String event) {
		// Each wrapper forwards the event text to Mint at a fixed level.
		Mint.logEvent(event, MintLogLevel.Debug);
	}
	
	public void mintLogEventError(String event) {
		Mint.logEvent(event, MintLogLevel.Error);
	}
	
	public void mintLogEventInfo(String event) {
		Mint.logEvent(event, MintLogLevel.Info);
	}
	
	public void mintLogEventVerbose(String event) {
		Mint.logEvent(event, MintLogLevel.Verbose);
	}
	
	public void mintLogEventWarning(String event) {
		Mint.logEvent(event, MintLogLevel.Warning);
	}
	
}
