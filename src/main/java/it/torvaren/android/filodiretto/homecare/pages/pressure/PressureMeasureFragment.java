/*
 * Runs a blood-pressure measurement with a Bluetooth BP5 monitor: the user enables Bluetooth, then
 * discovers or pairs the device, connects, measures, reviews the result and sends it to a web
 * service. Each show_* method sets the visibility of every shared widget to draw one screen, and
 * button clicks, SimpleBluetoothHandler callbacks and driver messages in handleMsg_iHealth move
 * between those screens. onResume creates the Bluetooth manager and onPause destroys it, so it
 * exists only while the fragment is resumed. A finished measurement is kept in resultRecord,
 * handed to the base class through getSpecificRecord, and posted by regData when the user chooses
 * to save.
 */
package it.torvaren.android.filodiretto.homecare.pages.pressure;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.DeviceListAdapter;
import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2;
import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2.BluetoothDeviceItem;
import it.torvaren.android.filodiretto.homecare.Functions;
import it.torvaren.android.filodiretto.homecare.MeasureResult;
import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.filodiretto.homecare.ResultsDialog;
import it.torvaren.android.filodiretto.homecare.ResultsErrorDialog;
import it.torvaren.android.filodiretto.homecare.Tag;
import it.torvaren.android.hkhealth.HKApplication;
import it.torvaren.android.hkhealth.InputBaseFragment;
import it.torvaren.android.hkhealth.SimpleBluetoothHandler;
import it.torvaren.android.hkhealth.SimpleBluetoothManager;
import it.torvaren.android.hkhealth.db.Pressure;
import it.torvaren.android.hkhealth.db.PressureDataSource;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.instrlib.ihealth.drivers.BP5;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.interfaces.IProgressDialogCancelListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.PressureMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as listener for the device list adapter, the BP5 driver, the Bluetooth
 * manager, progress dialogs and alert dialogs, so every callback below lands on this object and
 * shares its fields.
 */
public class PressureMeasureFragment extends
		InputBaseFragment<Pressure, PressureDataSource, PressureMeasure> implements View.OnClickListener,
		IProgressDialogCancelListener, DeviceListAdapter2.OnDeviceButtonClickListener, SimpleBluetoothHandler,
		HandlerInterface_iHealth, IAlertDialogCloseListener, DeviceListAdapter.OnDeviceButtonClickListener {

	private LinearLayout ui_header;
	private TextView ui_headertext;
	private TextView ui_lastmeasure;
	private TextView ui_message;
	private TextView ui_messagedesc;
	private ImageView ui_messageimg;
	private ScrollView ui_panel;
	private ListView ui_listdevices;
	private TextView ui_battery;
	private ProgressBar ui_progress;
	private TextView ui_progressvalue;
	private Button ui_btnstart;
	private Button ui_btnstop;
	private Button ui_btnsearch;
	private Button ui_btnenable;
	private Button ui_btnback;

	/**
	 * Created in onResume and destroyed and nulled in onPause; show_toEnableBlueTooth and search
	 * do nothing while it is null.
	 */
	private SimpleBluetoothManager sbtm;

	/**
	 * Backs mAdapter; every change to it is followed by notifyDataSetChanged, and
	 * onDeviceButtonClick indexes into it by list position.
	 */
	private ArrayList<BluetoothDeviceItem> mDeviceList2;
	private ArrayList<BluetoothDevice> mDeviceList;
	private DeviceListAdapter2 mAdapter;

	/**
	 * Stays null until the user selects a bonded device; getInstrCode, show_toStartProcess,
	 * show_process and the start and stop buttons dereference it, so they must only be reached
	 * after a connection attempt.
	 */
	private BP5 driver;

	/**
	 * Filled when the driver reports a result (message 7); until then getSpecificRecord returns
	 * null.
	 */
	private Pressure resultRecord = null;
	/**
	 * Static, so it is shared by every instance; it makes btDeviceBonded show its alert once,
	 * until alertClosed resets it when that alert is dismissed.
	 */
	private static boolean bondedMsg = false;

	private final String TAG_DEVICEBONDED = "DEVICEBONDED";

	/**
	 * Key passed to mainActivity.select to reach this page, derived by hashing a fixed string, so
	 * it is the same on every call.
	 */
	public static long ID() {
		return Utility.hashlong("PRESSUREMEASURE");
	}

	public PressureMeasureFragment() {
		// Picks the shared instrument-measure layout through the inherited layout_2 field; the ids
		// looked up in onActivityCreated belong to that layout.
		layout_2 = R.layout.fragment_instrument_measure;
	}

	@Override
	protected String getInstrCode() {
		// Throws a NullPointerException if no driver has been created yet; getResultDialog depends
		// on it for the instrument label.
		return driver.getName();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		datasource = new PressureDataSource(mainActivity);
		ui_header = (LinearLayout) findViewById(R.id.LL_instrument_measure_header);
		ui_headertext = (TextView) findViewById(R.id.TV_instrument_measure_headertext);
		ui_lastmeasure = (TextView) findViewById(R.id.TV_instrument_measure_last);
		ui_message = (TextView) findViewById(R.id.TV_instrument_measure_message);
		ui_messagedesc = (TextView) findViewById(R.id.TV_instrument_measure_messagedesc);
		ui_messageimg = (ImageView) findViewById(R.id.IV_instrument_measure_messageimage);
		ui_panel = (ScrollView) findViewById(R.id.SV_instrument_measure_panel);
		ui_listdevices = (ListView) findViewById(R.id.LV_instrument_measure_devices);
		ui_battery = (TextView) findViewById(R.id.TV_instrument_measure_battery);
		ui_progress = (ProgressBar) findViewById(R.id.PB_instrument_measure_progress);
		ui_progressvalue = (TextView) findViewById(R.id.TV_instrument_measure_progressvalue);
		ui_btnstart = (Button) findViewById(R.id.B_instrument_measure_start);
		ui_btnstop = (Button) findViewById(R.id.B_instrument_measure_stop);
		ui_btnsearch = (Button) findViewById(R.id.B_instrument_measure_search);
		ui_btnenable = (Button) findViewById(R.id.B_instrument_measure_enable);
		ui_btnback = (Button) findViewById(R.id.B_instrument_measure_back);

		// The adapter reports button presses back to onDeviceButtonClick with the row position in
		// mDeviceList2.
		mAdapter = new it.torvaren.android.filodiretto.homecare.DeviceListAdapter2(mainActivity);
		mAdapter.setListener(this);
		mDeviceList2 = new ArrayList<BluetoothDeviceItem>();
		mDeviceList = new ArrayList<BluetoothDevice>();
		mAdapter.setData(mDeviceList2);
		ui_listdevices.setAdapter(mAdapter);
		ui_header.setBackgroundResource(R.drawable.strum_pressione);
		ui_headertext.setText("PRESSIONE");
		ui_lastmeasure.setText("Ultima misura non diponibile");
		// Readings from messages 13 and 17 are written straight into the bar; a value above 200
		// draws as a full bar, while ui_progressvalue still shows the raw number.
		ui_progress.setMax(200);

		ui_btnenable.setOnClickListener(this);
		ui_btnsearch.setOnClickListener(this);
		ui_btnstart.setOnClickListener(this);
		ui_btnstop.setOnClickListener(this);
		ui_btnback.setOnClickListener(this);

		// Load last measure
		updateLastMeasure();
	}

	/**
	 * Start of a cascade: with Bluetooth on it falls through to show_toDiscoverDevices, which in
	 * turn jumps to show_toStartProcess when a driver is already connected; only with Bluetooth
	 * off is the enable button shown.
	 */
	private void show_toEnableBlueTooth() {
		if (sbtm != null) {
			if (sbtm.isBluetoothEnabled()) {
				show_toDiscoverDevices();
			} else {
				ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
				ui_messagedesc.setText("E' necessario attivare il bluetooth del telefono premendo ATTIVA BLUETOOTH");
				ui_messageimg.setImageResource(R.drawable.bluetooth);
				ui_messagedesc.setVisibility(View.VISIBLE);
				ui_messageimg.setVisibility(View.VISIBLE);
				ui_panel.setVisibility(View.VISIBLE);
				ui_listdevices.setVisibility(View.GONE);
				ui_battery.setVisibility(View.GONE);
				ui_progress.setVisibility(View.GONE);
				ui_progressvalue.setVisibility(View.GONE);
				ui_btnstart.setVisibility(View.GONE);
				ui_btnstop.setVisibility(View.GONE);
				ui_btnsearch.setVisibility(View.GONE);
				ui_btnback.setVisibility(View.GONE);
				ui_btnenable.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * A connected driver skips discovery entirely; otherwise the search button is shown with its
	 * full label.
	 */
	private void show_toDiscoverDevices() {
		if (driver != null && driver.isConnected()) {
			show_toStartProcess();
		} else {
			ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
			ui_messagedesc.setText("Premi sul pulsante posto a lato del dispositivo per accenderlo e premi RICERCA DISPOSITIVO");
			ui_messageimg.setImageResource(R.drawable.connecton);
			ui_messagedesc.setVisibility(View.VISIBLE);
			ui_messageimg.setVisibility(View.VISIBLE);
			ui_panel.setVisibility(View.VISIBLE);
			ui_listdevices.setVisibility(View.GONE);
			ui_battery.setVisibility(View.GONE);
			ui_progress.setVisibility(View.GONE);
			ui_progressvalue.setVisibility(View.GONE);
			ui_btnstart.setVisibility(View.GONE);
			ui_btnstop.setVisibility(View.GONE);
			ui_btnsearch.setText("RICERCA DISPOSITIVI");
			ui_btnsearch.setVisibility(View.VISIBLE);
			ui_btnback.setVisibility(View.GONE);
			ui_btnenable.setVisibility(View.GONE);
		}
	}

	/**
	 * Besides switching to the list screen, it adds the BP5 entries remembered in
	 * mainActivity.deviceMap, so known devices appear even before discovery finds them.
	 */
	private void show_toSelectDevice() {
		ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
		ui_messagedesc.setText("Seleziona il dispositivo da utilizzare");
		ui_messagedesc.setVisibility(View.VISIBLE);
		ui_messageimg.setVisibility(View.GONE);
		ui_panel.setVisibility(View.GONE);
		ui_listdevices.setVisibility(View.VISIBLE);
		ui_battery.setVisibility(View.GONE);
		ui_progress.setVisibility(View.GONE);
		ui_progressvalue.setVisibility(View.GONE);
		ui_btnstart.setVisibility(View.GONE);
		ui_btnstop.setVisibility(View.GONE);
		ui_btnsearch.setText("RICERCA");
		ui_btnsearch.setVisibility(View.VISIBLE);
		ui_btnback.setVisibility(View.VISIBLE);
		ui_btnenable.setVisibility(View.GONE);

		listDevices();
	}

	/**
	 * Needs a non-null driver for the battery level shown in the text.
	 */
	private void show_toStartProcess() {
		ui_message.setText("MISURAZIONE PRESSIONE");
		ui_messagedesc.setText("Segui le istruzioni per il corretto posizionamento riportate sulla confezione.\n\nUna volta pronto premi MISURA");
		ui_messagedesc.setVisibility(View.VISIBLE);
		ui_messageimg.setVisibility(View.GONE);
		ui_panel.setVisibility(View.VISIBLE);
		ui_listdevices.setVisibility(View.GONE);
		ui_battery.setText(String.valueOf("Livello batteria dispositivo: " + driver.getBatteryLevel() + "%"));
		ui_battery.setVisibility(View.VISIBLE);
		ui_progress.setVisibility(View.GONE);
		ui_progressvalue.setVisibility(View.GONE);
		ui_btnstart.setVisibility(View.VISIBLE);
		ui_btnstop.setVisibility(View.GONE);
		ui_btnsearch.setVisibility(View.GONE);
		ui_btnback.setVisibility(View.VISIBLE);
		ui_btnenable.setVisibility(View.GONE);
	}

	/**
	 * Resets the bar and its label to 0 so a repeated measurement does not start from the last
	 * reading.
	 */
	private void show_process() {
		ui_message.setText("MISURAZIONE PRESSIONE");
		ui_messagedesc.setText("Misurazione in corso...\nAttendi che la misurazione sia completata.");
		ui_messagedesc.setVisibility(View.VISIBLE);
		ui_messageimg.setVisibility(View.GONE);
		ui_listdevices.setVisibility(View.GONE);
		ui_battery.setText(String.valueOf("Livello batteria dispositivo: " + driver.getBatteryLevel() + "%"));
		ui_battery.setVisibility(View.VISIBLE);
		ui_progress.setProgress(0);
		ui_progress.setVisibility(View.VISIBLE);
		ui_progressvalue.setText("0");
		ui_progressvalue.setVisibility(View.VISIBLE);
		ui_btnstart.setVisibility(View.GONE);
		ui_btnstop.setVisibility(View.VISIBLE);
		ui_btnsearch.setVisibility(View.GONE);
		ui_btnback.setVisibility(View.GONE);
		ui_btnenable.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.B_instrument_measure_enable) {
			Intent intent;
			// Request code 1000 is not checked in this class; the move to the discovery screen
			// happens in btOn.
			intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			this.startActivityForResult(intent, 1000);
		} else if (v.getId() == R.id.B_instrument_measure_search) {
			// search clears the list and starts discovery; show_toSelectDevice then shows the list
			// at once, filled from deviceMap.
			search();
			show_toSelectDevice();
		} else if (v.getId() == R.id.B_instrument_measure_start) {
			driver.startMeasure();
			show_process();
		} else if (v.getId() == R.id.B_instrument_measure_stop) {
			// After stopping, show_toDiscoverDevices sees the driver still connected, so it
			// normally returns to the start screen rather than to discovery.
			driver.stopMeasure();
			showToast("Misurazione annullata");
			show_toDiscoverDevices();
		} else if (v.getId() == R.id.B_instrument_measure_back) {
			mainActivity.select(PressureInstrumentFragment.ID(), 1);
		}
	}

	@Override
	public void handleMsg_iHealth(int message, Object info) {
		String msg = "";
		switch (message) {
		case -1:
			msg = ((Bundle) info).getString("ERROR_STRING");
			showErrorDialog(msg);
			break;
		case 1:
			msg = "READY";
			break;
		case 4:
			msg = "USER STATUS: " + ((Bundle) info).getInt("USERSTATUS");
			break;
		case 5:
			msg = "CONNECT RESULT: " + ((Bundle) info).getBoolean("CONNECTRESULT");
			// On a failed connection nothing changes here, so the connection progress opened in
			// onDeviceButtonClick stays until the user cancels it.
			if (((Bundle) info).getBoolean("CONNECTRESULT")) {
				ui_btnstart.setVisibility(View.VISIBLE);
				show_toStartProcess();
				stopProgress();
			}
			break;
		case 7:
			Bundle b = (Bundle) info;
			int res_sys = b.getInt("RESULT_SYS");
			int res_dia = b.getInt("RESULT_DIA");
			int res_freq = b.getInt("RESULT_FREQ");
			msg = "RESULT: " + res_sys + ", " + res_dia + ", " + res_freq;
			// Values are stored as strings; getResultDialog parses them back, e.g. RESULT_SYS 120
			// becomes "120" and then 120.0f.
			resultRecord = new Pressure();
			resultRecord.setValueSist(String.valueOf(res_sys));
			resultRecord.setValueDiast(String.valueOf(res_dia));
			resultRecord.setValueFreq(String.valueOf(res_freq));
			resultRecord.setDateMis(getDateMis());

			showDataResultDialog();
			break;
		case 10:
			msg = "ANGLE: " + ((Bundle) info).getInt("ANGLE");
			break;
		case 11:
			msg = "BATTERY: " + ((Bundle) info).getInt("BATTERY");
			break;
		case 13:
			int progress = ((Bundle) info).getInt("MEASURE");
			msg = "MEASURE: " + ((Bundle) info).getInt("MEASURE");
			ui_progress.setProgress(progress);
			ui_progressvalue.setText(String.valueOf(progress));
			break;
		case 12:
			msg = "INDEN: " + ((Bundle) info).getBoolean("INDEN");
			break;
		case 17:
			progress = ((Bundle) info).getInt("PRESSURE");
			msg = "PRESSURE: " + progress;
			ui_progress.setProgress(progress);
			ui_progressvalue.setText(String.valueOf(progress));
			break;
		case 18:
			msg = "ZERO ING: " + ((Bundle) info).getBoolean("ZEROING");
			break;
		case 19:
			msg = "ZERO OVER: " + ((Bundle) info).getBoolean("ZEROOVER");
			break;
		case 16:
			msg = "POWER OFF: " + ((Bundle) info).getBoolean("POWEROFF");
			// Forgets the powered-off device so listDevices no longer offers it, then re-evaluates
			// the screen from the Bluetooth state.
			mainActivity.deviceMap.remove(driver.getMac());
			show_toEnableBlueTooth();
			break;
		}
		Utility.writeLog(Log.INFO, "iHealth BP5 Driver", msg);
	}

	@Override
	public void onDeviceButtonClick(int position) {
		// Bonded rows connect (or go straight to measuring if already connected); unbonded rows
		// start pairing and are removed from the list until a later search or btDeviceFound adds
		// them back.
		BluetoothDeviceItem deviceItem = mDeviceList2.get(position);
		if (deviceItem.isBonded()) {
			// Mi connetto
			if (driver != null && driver.isConnected()) {
				show_toStartProcess();
			} else {
				showProgress("Connessione in corso",
						"Connessione al dispositivo in corso. Attendere prego...", true, this, "iHealth BP5 Driver");
				// Each connection attempt replaces the driver with a new BP5 bound to the selected
				// address; its connect result arrives as message 5.
				driver = new BP5(mainActivity, this, deviceItem.getAddress());
				driver.connect();
			}
		} else {
			showToast("Accoppiamento dispositivo in corso...");
			pairDevice(deviceItem.getItem());
			mDeviceList2.remove(deviceItem);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Calls BluetoothDevice.createBond through reflection; any exception is printed and swallowed,
	 * so onDeviceButtonClick still removes the row even when pairing could not be requested.
	 */
	private void pairDevice(BluetoothDevice device) {
		try {
			Method method = device.getClass().getMethod("createBond", (Class[]) null);
			method.invoke(device, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancel(String tag) {
		stopProgress();
	}

	/**
	 * Shows the text of the latest stored measure for the current patient, as supplied by
	 * PressureInstrumentFragment.getLastMeasure.
	 */
	private void updateLastMeasure() {
		TextView lastmeasure = (TextView) findViewById(R.id.TV_instrument_measure_last);
		lastmeasure.setText(PressureInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

	@Override
	protected Pressure getSpecificRecord() {
		return resultRecord;
	}

	@Override
	protected PressureMeasure getSpecificMeasureRecord(Pressure record) {
		return new PressureMeasure(record);
	}

	@Override
	protected void regData(IHttpRequestResponseListener listener, String requestTag, String sInputJson)
			throws JSONException {
		// The posted body is inputJson built here from the user's credentials and getRecord();
		// sInputJson is only written to the debug log.
		Pressure r = getRecord();
		final String service = "/regMisurazione";
		final String wsAddress = Functions.getWsBase() + service;
		// The builder adds no query parameters, so the URL sent is the service base followed by
		// /regMisurazione.
		Uri.Builder builder = Uri.parse(wsAddress).buildUpon();

		final String username = mainActivity.getUser_2().getUserinfo().getUsername();
		final String password = mainActivity.getUser_2().getUserinfo().getUsepwd();
		final JSONObject inputJson = Functions.makeWsJsonForPressure(username, password, r);
		Utility.writeLog(Log.DEBUG, "JSON", sInputJson);
		HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);
	}

	@Override
	public void alertClosed(String tag, String command) {
		if (tag.equals("TAG_RESULTSDIALOG")) {
			if (command.equals("RESULTSDIALOG_REPEAT")) {
				show_toStartProcess();
			} else if (command.equals("RESULTSDIALOG_SAVE")) {
				checkSendData();
			}
		} else if (tag.equals("TAG_RESULTSERRORDIALOG")) {
			if (command.equals("RESULTSERORDIALOG_REPEAT")) {
				show_toStartProcess();
			} else if (command.equals("RESULTSERRORDIALOG_EXIT")) {
				mainActivity.select(PressureInstrumentFragment.ID(), 1);
			}
		} else if (tag.equals(TAG_DEVICEBONDED)) {
			// After the bonded alert, a fresh search lets the newly paired device appear as
			// bonded; clearing bondedMsg allows the alert to show for the next bonding.
			search();
			show_toSelectDevice();
			bondedMsg = false;
		}
	}

	@Override
	public void onResponse(String requestTag, WSResult result) {
		// Success and failure finish the same way: refresh the last-measure text, select the
		// instrument page and then the list page, and show the saved-result dialog.
		super.onResponse(requestTag, result);
		updateLastMeasure();
		mainActivity.select(PressureInstrumentFragment.ID());
		mainActivity.select(PressureListFragment.ID());
		showResultDialog();
	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		super.onErrorResponse(requestTag, errCode, errMsg);
		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK, "PressureMeasureFragment: " + errMsg);
		mainActivity.select(PressureInstrumentFragment.ID());
		mainActivity.select(PressureListFragment.ID());
		showResultDialog();
	}

	/**
	 * Reuses the saved-result dialog but retitles it and offers repeat and save, whose clicks
	 * return through alertClosed.
	 */
	private void showDataResultDialog() {
		// Show results
		ResultsDialog resDialog = getResultDialog();
		resDialog.setTitle("MISURAZIONE EFFETTUATA");
		resDialog.setOnClickListener(this).setCloseButton(false).setRepeatButton(true).setSaveButton(true).show();
	}

	/**
	 * Embeds the driver's ERROR_STRING in the text; repeat or exit come back through alertClosed
	 * with the results-error tag.
	 */
	private void showErrorDialog(String msg) {
		// Show error
		ResultsErrorDialog errDialog = new ResultsErrorDialog(mainActivity,
				"MISURAZIONE NON RIUSCITA", "Si è verificato un problema durante la misurazione (" + msg + "). Ripetere la misurazione?");
		errDialog.setOnClickListener(this).setCloseButton(false).setRepeatButton(true).setExitButton(true).show();
	}

	/**
	 * Shown after the web response, with the dialog's default buttons only.
	 */
	private void showResultDialog() {
		ResultsDialog resDialog = getResultDialog();
		resDialog.show();
	}

	/**
	 * Creates the results dialog
	 * 
	 * @return The instance of the {@link ResultsDialog}
	 */
	private ResultsDialog getResultDialog() {
		// Requires a record whose three values parse as floats and a RANGETABLE containing P_PS,
		// P_PD and P_P; a missing key or value throws before the dialog is built.
		Pressure record = getRecord();
		// Each entry pairs a label and value with the lower and upper alert limits for that
		// parameter, so the dialog can flag values outside the configured range.
		MeasureResult[] results = new MeasureResult[3];
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>) mainActivity.get("RANGETABLE");
		results[0] = new MeasureResult("Sistolica (max)", Float.parseFloat(record.getValueSist()),
				rangeTable.get("P_PS").getAlertLimitInf(), rangeTable.get("P_PS").getAlertLimitSup(),
				0);
		results[1] = new MeasureResult("Diastolica (min)", Float.parseFloat(record.getValueDiast()),
				rangeTable.get("P_PD").getAlertLimitInf(), rangeTable.get("P_PD").getAlertLimitSup(),
				0);
		results[2] = new MeasureResult("Freq. cardiaca (bpm)", Float.parseFloat(record.getValueFreq()),
				rangeTable.get("P_P").getAlertLimitInf(), rangeTable.get("P_P").getAlertLimitSup(), 0);
		ResultsDialog resDialog = new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", Functions.parseIfManInstrCode(getInstrCode()),
				Utility.datetimeFromIso(getRecord().getDateMis()), results, 0, null, null,
				R.style.dialog_ok);
		return resDialog;
	}

	/**
	 * deviceMap keys are MAC addresses and values are instrument types; only entries typed "BP5"
	 * are added, always marked bonded, and addToList drops any address already listed.
	 */
	private void listDevices() {
		Iterator<String> keys = mainActivity.deviceMap.keySet().iterator();
		while (keys.hasNext()) {
			Object key = keys.next();
			if (mainActivity.deviceMap.get(key).equals("BP5")) {
				BluetoothDeviceItem deviceItem = mAdapter.new BluetoothDeviceItem();
				deviceItem.setName("iHealth BP5").setAddress((String) key).setBonded(true);
				addToList(deviceItem);
			}
		}
	}

	@Override
	public void btOn() {
		showToast("Bluetooth attivato");
		show_toDiscoverDevices();
	}

	@Override
	public void btOff() {
		// Disconnects any driver and empties the list before falling back to the enable-Bluetooth
		// screen.
		if (driver != null) {
			driver.disconnect();
		}
		clearList();
		show_toEnableBlueTooth();
	}

	@Override
	public void btDiscoveryStarted() {
		// Clears rows from an earlier search; search() also opens the same progress dialog, so
		// either path shows it.
		clearList();
		showProgress("Ricerca in corso", "Ricerca dispositivi in corso. Attendere prego...", true, this,
				"iHealth BP5 Driver");
	}

	@Override
	public void btDiscoveryFinished() {
		// The list screen again merges in the devices from deviceMap.
		stopProgress();
		show_toSelectDevice();
	}

	@Override
	public void btDeviceFound(BluetoothDevice device) {
		// Only devices whose name starts with "BP" are kept; nameless devices are ignored.
		if (device == null || device.getName() == null || !device.getName().startsWith("BP")) {
			return;
		}
		BluetoothDeviceItem deviceItem = mAdapter.new BluetoothDeviceItem();
		boolean bonded = false;
		if (device.getBondState() == BluetoothDevice.BOND_BONDED) bonded = true;
		// Rebuilds the list from deviceMap before adding this device, so a previously found
		// unpaired device is dropped: finding A and then B leaves the stored devices plus B only.
		clearList();
		listDevices();
		deviceItem.setName("iHealth BP5").setAddress(device.getAddress()).setItem(device).setBonded(bonded);
		addToList(deviceItem);
	}

	@Override
	public void btDeviceBonded() {
		// Bonding events can repeat; the lock and static flag ensure only the first one raises the
		// alert until it is closed.
		synchronized (this) {
			if (!bondedMsg) {
				bondedMsg = true;
				singleButtonAlertDialog(TAG_DEVICEBONDED, "",
						"Dispositivo associato correttamente.\nAttendi che il segnale luminoso del bluetooth sia acceso sul dispositivo in modalità fissa (non lampeggiante) e, quindi, premi sul pulsante Ricerca.",
						"Ricerca", this);
				TextView view = (TextView) findViewById(R.id.TV_instrument_measure_message);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void btDeviceNotBonded() {
		showToast("Dispositivo dissociato");
		mAdapter.notifyDataSetChanged();
	}

	private void clearList() {
		// The null check covers calls made before onActivityCreated has created the list.
		if (mDeviceList2 != null) {
			mDeviceList2.clear();
			mAdapter.notifyDataSetChanged();
		}
	}

	private void addToList(BluetoothDeviceItem deviceItem) {
		synchronized (this) {
			// isAlreadyIn filters out duplicates; each new row shows a toast reminding the user to
			// pair on first use or select otherwise.
			if (!deviceItem.isAlreadyIn(mDeviceList2)) {
				mDeviceList2.add(deviceItem);
				showToast("Qualora sia il primo utilizzo, premi su ASSOCIA. Se il dispositivo è già associato, premi su SELEZIONA.");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	private void search() {
		if (sbtm != null) {
			clearList();
			sbtm.startDiscovery();
			showProgress("Ricerca in corso", "Ricerca dispositivi in corso. Attendere prego...", true, this,
					"iHealth BP5 Driver");
			// A single 2000 ms tick: when it ends the progress closes and stored devices are
			// listed, while devices found later by discovery still arrive through btDeviceFound.
			new CountDownTimer(2000, 2000) {
				@Override
				public void onTick(long remainingTime) {
					// Do nothing...
				}

				@Override
				public void onFinish() {
					stopProgress();
					listDevices();
					// The empty check runs after listDevices, so the toast appears only when
					// neither discovery nor deviceMap supplied a BP5.
					if (mDeviceList2.isEmpty()) {
						showToast("Nessun dispositivo trovato");
					}
				}
			}.start();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// If sbtm is already null the call throws a NullPointerException, which is caught and
		// logged instead of breaking the pause.
		try {
			sbtm.destroy();
			sbtm = null;
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, "REG_MEASURE", "SBTM not initiaized - " + e.getMessage());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreates the manager dropped in onPause, then picks the enable or discovery screen from
		// the current Bluetooth state.
		if (sbtm == null) {
			sbtm = new SimpleBluetoothManager(this, mainActivity);
		}
		if (!sbtm.isBluetoothEnabled()) {
			show_toEnableBlueTooth();
		} else {
			show_toDiscoverDevices();
		}
	}

}
