package it.torvaren.android.filodiretto.homecare.pages.weight;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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
import it.torvaren.android.hkhealth.db.Weight;
import it.torvaren.android.hkhealth.db.WeightDataSource;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.instrlib.ihealth.drivers.HS3;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.interfaces.IProgressDialogCancelListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.WeightMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weight measurement page for the HS3 scale. The flow is: enable Bluetooth, discover devices, pair
 * or select one, connect, measure, show the result, then send it. It implements the adapter,
 * Bluetooth monitor, driver and dialog callbacks, so each step arrives here as a callback.
 */
public class WeightMeasureFragment extends InputBaseFragment<Weight, WeightDataSource, WeightMeasure> implements 
View.OnClickListener, 
IProgressDialogCancelListener, 
DeviceListAdapter2.OnDeviceButtonClickListener, 
SimpleBluetoothHandler, 
HandlerInterface_iHealth, 
IAlertDialogCloseListener
{
	/**
	 * Stays null until the driver reports a value (code 4). getResultDialog and getSpecificRecord
	 * read it, so the result dialogs must only be shown after that.
	 */
	private Weight resultRecord = null; 
	// Declare UI elements
	private LinearLayout ui_header;                   // UI: Intestazione
	private TextView ui_headertext;                   // UI: Testo di intestazione
	private TextView ui_lastmeasure;                  // UI: Testo ultima misurazione
	private TextView ui_message;                      // UI: Messaggio
	private TextView ui_messagedesc;                  // UI: Descrizione del messaggio
	private ImageView ui_messageimg;                  // UI: Immagine relativa al messaggio        
	private ScrollView ui_panel;                      // UI: Pannello
	private ListView ui_listdevices;                  // UI: Lista dispositivi
	private TextView ui_battery;                      // UI: Valore batteria
	private ProgressBar ui_progress;                  // UI: Progress bar
	private TextView ui_progressvalue;                // UI: Valore progress bar
	private Button ui_btnstart;                        // UI: Pulsante 'Avvia'
	private Button ui_btnstop;                        // UI: Pulsante 'Ferma'
	private Button ui_btnsearch;                      // UI: Pulsante 'Ricerca'
	private Button ui_btnenable;                      // UI: Pulsante 'Attiva bluetooth'
	private Button ui_btnback;                        // UI: Pulsante 'Esci'

	// Declare variables
	private SimpleBluetoothManager sbtm;              // Simple RSBT Manager (monitor bluetooth)
	private HS3 driver;                               // Driver HS3 
	private ArrayList<BluetoothDevice> mDeviceList;   // Lista dispositivi
	private ArrayList<DeviceListAdapter2.BluetoothDeviceItem> mDeviceList2;         // Lista dispositivi
	private DeviceListAdapter2 mAdapter;
	private final String TAG_DEVICEBONDED = "DEVICEBONDED";
	/**
	 * Static, so it is shared by every instance of this page. It is set when the "device bonded"
	 * dialog opens and cleared when that dialog closes, so repeated bond callbacks open only one
	 * dialog.
	 */
	private static boolean bondedMsg = false;

	// Incrementa di un punto percentuale la progress bar ad ogni messaggio ricevuto
	@SuppressLint("HandlerLeak")
	Handler progressHandler = new Handler()
	{
		// Each message adds one point. The bar's max is 100, so 100 messages fill it and the value
		// equals the percentage shown.
		@Override
		public void handleMessage(Message msg)
		{
			ui_progress.incrementProgressBy(1);
			ui_progressvalue.setText(ui_progress.getProgress() + "%");
		}
	};
	
	@Override
	protected String getInstrCode()
	{
		// driver is only created when a bonded device is selected, so this must not be called
		// before then.
		return driver.getName();
	}

	public WeightMeasureFragment() 
	{
		layout_2 = R.layout.fragment_instrument_measure;
	}

	/**
	 * Page id used with mainActivity.select. It comes only from the fixed key string, so changing
	 * the string changes the id.
	 */
	public static long ID()
	{
		return Utility.hashlong("WEIGHTHS3MEASURE");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Created after super so that mainActivity is available.
		datasource = new WeightDataSource(mainActivity);
		
		// Associate local objects to UI elements 
		ui_header = (LinearLayout)findViewById(R.id.LL_instrument_measure_header);
		ui_headertext = (TextView)findViewById(R.id.TV_instrument_measure_headertext);
		ui_lastmeasure = (TextView)findViewById(R.id.TV_instrument_measure_last);
		ui_message = (TextView)findViewById(R.id.TV_instrument_measure_message);
		ui_messagedesc = (TextView)findViewById(R.id.TV_instrument_measure_messagedesc);
		ui_messageimg = (ImageView)findViewById(R.id.IV_instrument_measure_messageimage);
		ui_panel = (ScrollView)findViewById(R.id.SV_instrument_measure_panel);
		ui_listdevices = (ListView)findViewById(R.id.LV_instrument_measure_devices);
		ui_battery = (TextView)findViewById(R.id.TV_instrument_measure_battery);
		ui_progress = (ProgressBar)findViewById(R.id.PB_instrument_measure_progress);
		ui_progressvalue = (TextView)findViewById(R.id.TV_instrument_measure_progressvalue);
		ui_btnstart = (Button)findViewById(R.id.B_instrument_measure_start);
		ui_btnstop = (Button)findViewById(R.id.B_instrument_measure_stop);
		ui_btnsearch = (Button)findViewById(R.id.B_instrument_measure_search);
		ui_btnenable = (Button)findViewById(R.id.B_instrument_measure_enable);
		ui_btnback = (Button)findViewById(R.id.B_instrument_measure_back);

		// Declare list of devices
		mAdapter = new DeviceListAdapter2(mainActivity);
		// The adapter holds mDeviceList2 itself. Any add, remove or clear on that list needs
		// notifyDataSetChanged to reach the view.
		mAdapter.setListener(this);
		mDeviceList2 = new ArrayList<BluetoothDeviceItem>();
		mDeviceList = new ArrayList<BluetoothDevice>();
		mAdapter.setData(mDeviceList2);
		ui_listdevices.setAdapter(mAdapter);

		// Set UI objects
		ui_header.setBackgroundResource(R.drawable.strum_peso);
		ui_headertext.setText("PESO");
		ui_lastmeasure.setText("Ultima misura non diponibile");
		ui_progress.setMax(100);

		// Set UI objects listeners
		ui_btnenable.setOnClickListener(this);
		ui_btnsearch.setOnClickListener(this);
		ui_btnstart.setOnClickListener(this);
		ui_btnstop.setOnClickListener(this);
		ui_btnback.setOnClickListener(this);

		// Update last measure label
		updateLastMeasure();
	}

	/**
	 * Guida l'utente all'abilitazione del bluetooth
	 */
	private void show_toEnableBlueTooth()
	{
		// Does nothing while the Bluetooth monitor is missing, that is, before onResume or after
		// onPause.
		if (sbtm!=null)
		{
			if (sbtm.isBluetoothEnabled())
			{
				show_toDiscoverDevices();
			}
			else
			{
				// Prepara l'interfaccia per la verifica della disponibilità del bluetooth
				ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
				ui_messagedesc.setText("E' necessario attivare il bluetooth del telefono premendo ATTIVA BLUETOOTH.");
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
	 * Prepara l'interfaccia per la ricerca dei dispositivi, o avvia la misurazione se il dispositivo è connesso
	 */
	private void show_toDiscoverDevices()
	{
		// An existing connected driver skips discovery and goes straight to measurement.
		if (driver!=null && driver.isConnected())
		{
			// Il dispositivo è connesso, procedi con la misurazione
			show_toStartProcess();
		}
		else
		{
			// Prepara l'interfaccia per la ricerca del dispositivo
			ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
			ui_messagedesc.setText("Accendi la bilancia (è sufficiente una leggera pressione), e premi RICERCA DISPOSITIVO.");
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
	 * Prepara l'interfaccia per la selezione del dispositivo dalla lista
	 */
	private void show_toSelectDevice()
	{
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
		// Appends the HS3 devices already known to mainActivity. Duplicates are filtered out by
		// addToList.
		listDevices();
	}
	
	/**
	 * Prepara l'interfaccia per la misurazione
	 */
	private void show_toStartProcess()
	{
		ui_message.setText("MISURAZIONE PESO");
		ui_messagedesc.setText("Sali sulla bilancia. Una volta che la misurazione si stabilizzerà, il peso verrà automaticamente inviato e visualizzato.");
		ui_messagedesc.setVisibility(View.VISIBLE);
		ui_messageimg.setVisibility(View.GONE);
		ui_panel.setVisibility(View.VISIBLE);
		ui_listdevices.setVisibility(View.GONE);
		ui_battery.setVisibility(View.GONE);
		// Reset to 0 on every start, including a repeat after a result or error dialog.
		ui_progress.setProgress(0);
		ui_progressvalue.setText("0%");
		ui_progress.setVisibility(View.VISIBLE);
		ui_progressvalue.setVisibility(View.VISIBLE);
		ui_btnstart.setVisibility(View.GONE);
		ui_btnstop.setVisibility(View.GONE);
		ui_btnsearch.setVisibility(View.GONE);
		ui_btnback.setVisibility(View.VISIBLE);
		ui_btnenable.setVisibility(View.GONE);
		
	}

	/**
	 * Overriding: metodo invocato in seguito al click su uno dei pulsanti
	 * @param v : View di esito
	 */
	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.B_instrument_measure_enable)
		{
			// Open Bluetooth configuration
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The switch to the discovery screen comes through btOn, once the monitor sees
			// Bluetooth turn on.
			startActivityForResult(intent, 1000);
		}
		else if (v.getId()==R.id.B_instrument_measure_search)
		{
			// Aggiorna la lista dei dispositivi
			search();
			// Aggiorna l'interfaccia
			show_toSelectDevice();
		}
		else if (v.getId()==R.id.B_instrument_measure_start)
		{
			// Nessuna azione
		}
		else if (v.getId()==R.id.B_instrument_measure_stop)
		{
			showToast("Misurazione annullata");
			show_toDiscoverDevices();
		}
		else if (v.getId()==R.id.B_instrument_measure_back)
		{
			mainActivity.select(WeightInstrumentFragment.ID(), 1);
		}
	}

	@Override
	public void onDeviceButtonClick(int position)
	{
		// Get device
		BluetoothDeviceItem deviceItem = mDeviceList2.get(position);
		if (deviceItem.isBonded())
		{
			// Il dispositivo è già associato, controlla se è connesso
			if (driver!=null && driver.isConnected())
			{
				// Il dispositivo è connesso, procedi con la misurazione
				show_toStartProcess();
			}
			else
			{
				// Visualizza il progress dialog
				showProgress("Connessione in corso", "Connessione al dispositivo in corso. Attendere prego...", true, this, "iHealth BP5 Driver");
				// Effettua la connessione al dispositivo da associare
				driver = new HS3(mainActivity, this, deviceItem.getAddress());
				driver.connect();
			}
			
		}
		else
		{
			// Il dispositivo deve essere associato
			showToast("Accoppiamento dispositivo in corso...");
			// Pairing is asynchronous and ends in btDeviceBonded or btDeviceNotBonded. Those
			// callbacks refresh the adapter after the item is removed here.
			pairDevice(deviceItem.getItem());
			// Rimuovi l'elemento dalla lista
			mDeviceList2.remove(deviceItem);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Metodo utilizzato per l'associazione del dispositivo
	 * @param device : Dispositivo da associare
	 */
	private void pairDevice(BluetoothDevice device)
	{
		try
		{
			// createBond is looked up by reflection. On failure only the stack trace is printed,
			// and the caller still removes the list item.
			Method method = device.getClass().getMethod("createBond", (Class[]) null);
			method.invoke(device, (Object[]) null);
		} catch (Exception e) { e.printStackTrace(); }
	}

	@Override
	public void onCancel(String tag)
	{
		// E' richiesta l'interruzione della connessione (operazione dell'utente)
		stopProgress();
	}

	private void updateLastMeasure()
	{
		TextView lastmeasure = (TextView)findViewById(R.id.TV_instrument_measure_last);
		// Reads the last stored weight for the current patient. It is called on creation and after
		// each server response.
		lastmeasure.setText(WeightInstrumentFragment.getLastMeasure(mainActivity, getPatientEmail()).getText());
	}

	@Override
	protected Weight getSpecificRecord() 
	{
		return resultRecord;
	}

	@Override
	protected WeightMeasure getSpecificMeasureRecord(Weight record) 
	{
		return new WeightMeasure(record);
	}
	
	@Override
	protected void regData(IHttpRequestResponseListener listener, String requestTag, String sInputJson) throws JSONException
	{
		Weight record = getRecord();
		// The request body is built here from the user's credentials and the record. sInputJson is
		// only written to the log.
		String service = "/regMisurazione";
		String wsAddress = Functions.getWsBase() + service;
		Uri.Builder builder = Uri.parse(wsAddress).buildUpon();
		String username = mainActivity.getUser_2().getUserinfo().getUsername();
		String password = mainActivity.getUser_2().getUserinfo().getUsepwd();
		JSONObject inputJson = Functions.makeWsJsonForWeight(username, password, record);
		Utility.writeLog(3, "JSON", sInputJson);
		HKApplication.getInstance().makeHttpRequest(builder.toString(), inputJson, requestTag, service, listener);
	}
	
	@Override
	public void alertClosed(String tag, String command)
	{
		// Tags and commands are matched as exact strings against the values the dialogs return.
		if (tag.equals("TAG_RESULTSDIALOG"))
		{
			// Alert relativo alla visualizzazione dei risultati della misurazione
			if (command.equals("RESULTSDIALOG_REPEAT"))
			{
				// Avvia nuovamente la misurazione
				show_toStartProcess();
			}
			else if (command.equals("RESULTSDIALOG_SAVE"))
			{
				// Salva i dati
				checkSendData();
			}
		}
		else if (tag.equals("TAG_RESULTSERRORDIALOG"))
		{
			// Alert relativo alla visualizzazione dell'errore della misurazione
			if (command.equals("RESULTSERORDIALOG_REPEAT"))
			{
				// Avvia nuovamente la misurazione
				show_toStartProcess();
			}
			else if (command.equals("RESULTSERRORDIALOG_EXIT"))
			{
				// Chiude l'avvio della misurazione. Torna alla pagina di avvio misurazione.
				mainActivity.select(WeightInstrumentFragment.ID(), 1);
			}
		}
		else if (tag.equals(TAG_DEVICEBONDED))
		{
			// Device associato al telefono
			search();
			// Clearing the flag lets a later bonding show its dialog again.
			show_toSelectDevice();
			bondedMsg = false;
		}
	}

	@Override
	public void onResponse(String requestTag, WSResult result)
	{
		// Success and error both refresh the pages and then show the result dialog. Only the log
		// line differs.
		super.onResponse(requestTag, result);
		// Records inserted
		updateLastMeasure();
		mainActivity.select(WeightInstrumentFragment.ID());
		mainActivity.select(WeightListFragment.ID());
		showResultDialog();

	}

	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) 
	{
		super.onErrorResponse(requestTag, errCode, errMsg);
		// Problems while send data
		Utility.writeLog(6, Tag.ERR_NETWORK, "WeightMeasureFragment: " + errMsg);
		mainActivity.select(WeightInstrumentFragment.ID());
		mainActivity.select(WeightListFragment.ID());
		showResultDialog();
	}

	/**
	 * Visualizza la finestra di dialogo relativa alla misurazione effettuata
	 */
	private void showDataResultDialog()
	{
		// Visualizza la finestra di dialogo contenente i risultati della misurazione
		ResultsDialog resDialog = getResultDialog();
		resDialog.setTitle("MISURAZIONE EFFETTUATA");
		resDialog.setOnClickListener(this).setCloseButton(false).setRepeatButton(true).setSaveButton(true).show();
	}

	/**
	 * Visualizza la finestra di dialogo relativa alla misurazione non riuscita
	 * @param msg : Descrizione dell'errore
	 */
	private void showErrorDialog(String msg)
	{
		// Visualizza la finestra di dialogo contenente il messaggio di errore della misurazione
		ResultsErrorDialog errDialog = new ResultsErrorDialog(mainActivity, "MISURAZIONE NON RIUSCITA", "Si è verificato un problema durante la misurazione (" + msg + "). Ripetere la misurazione?");
		errDialog.setOnClickListener(this).setCloseButton(false).setRepeatButton(true).setExitButton(true).show();
	}

	/**
	 * Visualizza la finestra di dialogo relativa alla misurazione effettuata
	 */
	private void showResultDialog()
	{
		// Visualizza la finestra di dialogo contenente i risultati della misurazione
		ResultsDialog resDialog = getResultDialog();
		resDialog.show();
	}

	/**
	 * Prepara la finestra di dialogo relativa alla visualizzazione dei risultati della misurazione
	 */
	private ResultsDialog getResultDialog()
	{
		// Definisci l'array dei risultati da visualizzare all'interno della finestra di dialogo
		MeasureResult[] results = new MeasureResult[1];
		// RANGETABLE must contain "W_W", and resultRecord must be set. Otherwise this line throws.
		Hashtable<String, Parameter2> rangeTable = (Hashtable<String, Parameter2>)mainActivity.get("RANGETABLE");
		results[0] = new MeasureResult("Peso (Kg)", Float.valueOf(resultRecord.getValue()), 
				rangeTable.get("W_W").getAlertLimitInf(), 
				rangeTable.get("W_W").getAlertLimitSup(), 2);
		
		ResultsDialog resDialog = new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", 
				Functions.parseIfManInstrCode(getInstrCode()), 
				Utility.datetimeFromIso(resultRecord.getDateMis()), 
				results, 
				2, 
				null, 
				null, 
				R.style.dialog_ok);
		return resDialog;
	}
	
	/**
	 * Elenca i dispositivi associati
	 */
	private void listDevices()
	{
		// Enumera i dispositivi associati
		Iterator<String> deviceKeys = mainActivity.deviceMap.keySet().iterator();
		// deviceMap keys are device addresses and values are instrument codes. Only "HS3" entries
		// are listed. They are marked bonded with no BluetoothDevice attached, so selecting one
		// leads to connect, never to pairDevice.
		while (deviceKeys.hasNext()) 
		{
			Object key = deviceKeys.next();
			if (mainActivity.deviceMap.get(key).equals("HS3"))
			{
				// Crea l'oggetto da inserire in lista
				BluetoothDeviceItem deviceItem = mAdapter.new BluetoothDeviceItem();
				deviceItem.setName("iHealth HS3").setAddress((String)key).setBonded(true);
				addToList(deviceItem);
			}
		}
	}
	
	/**
	 * Metodo invocato nel momento in cui il bluetooth è abilitato 
	 */
	@Override
	public void btOn()
	{
		showToast("Bluetooth attivato");
		show_toDiscoverDevices();
	}

	/**
	 * Metodo invocato nel momento in cui il bluetooth è disabilitato  
	 */
	@Override
	public void btOff()
	{
		// Drops the connection and the list, then asks for Bluetooth again.
		if (driver!=null)
			driver.disconnect();
		clearList();
		show_toEnableBlueTooth();
	}

	/**
	 * Metodo invocato all'avvio della ricerca 
	 */
	@Override
	public void btDiscoveryStarted()
	{
		// Svuota la lista dei dispositivi
		clearList();
		// Processo di ricerca in corso
		showProgress("Ricerca in corso", "Ricerca dispositivi in corso. Attendere prego...", true, this, "iHealth BP5 Driver");
	}

	/**
	 * Metodo invocato in seguito alla ricerca 
	 */
	@Override
	public void btDiscoveryFinished()
	{
		// Termina il processo che indica la ricerca
		stopProgress();
		// Aggiorna l'interfaccia
		show_toSelectDevice();
	}

	/**
	 * Metodo invocato quando viene trovato un dispositivo: predisponi il pannello per l'accoppiamento del dispositivo 
	 * @param device : Dispositivo trovato
	 */
	@Override
	public void btDeviceFound(BluetoothDevice device)
	{
		// Aggiungi il dispositivo alla lista della ricerca 
		if (device!=null && device.getName()!=null && device.getName().startsWith("iHealth HS"))
		{
			// Accepts any name starting with "iHealth HS", but the entry is always labelled
			// "iHealth HS3".
			boolean bonded = false;
			BluetoothDeviceItem deviceItem = mAdapter.new BluetoothDeviceItem();
			if (device.getBondState()==BluetoothDevice.BOND_BONDED)
				bonded = true;
			// The list is rebuilt on every found device. It ends up holding the known HS3 devices
			// plus the device found most recently.
			clearList();
			listDevices();
			deviceItem.setName("iHealth HS3").setAddress(device.getAddress()).setItem(device).setBonded(bonded);
			addToList(deviceItem);
		}
	}

	/**
	 * Metodo invocato a seguito dall'associazione del dispositivo
	 */
	@Override
	public void btDeviceBonded() 
	{
		// The static flag keeps one dialog open until it is closed, however many bond events
		// arrive.
		synchronized (this) 
		{
			if (!bondedMsg )
			{
				// Visualizza una finestra di dialogo per informare l'utlente che la procedura si è conclusa correttamente
				bondedMsg = true;
				singleButtonAlertDialog(TAG_DEVICEBONDED, "", "Dispositivo associato correttamente. Ora premi su RICERCA.", "Ricerca", this);
				TextView view = (TextView)findViewById(R.id.TV_instrument_measure_message);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Metodo invocato a seguito della dissociazione del dispositivo
	 */
	@Override
	public void btDeviceNotBonded() 
	{
		showToast("Dispositivo dissociato");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void handleMsg_iHealth(int code, Object data)
	{
		Bundle b;
		String msg = "";
		switch (code)
		{
		// The error text comes from the Bundle key "ERROR_STRING".
		case -1:
			// Errore: visualizza la finestra di dialogo relativa all'operazione conclusa non positivamente
			b = (Bundle)data;
			msg = b.getString("ERROR_STRING");
			showErrorDialog(msg);
			break;
		// User status is only logged.
		case 1:
			b = (Bundle)data;
			msg = "USER STATUS: " + b.getInt("USERSTATUS");
			break;
		case 2:
			// Connessione effettuata: chiudi il progress dialog
			stopProgress();
			msg = "CONNECTRESULT: " + true;
			// Inizia con la misurazione
			show_toStartProcess();
			break;
		// "RESULT" is formatted to two decimals before it is stored. Each result creates a new
		// record dated by getDateMis.
		case 4:
			// Update progress bar
			ui_progress.setProgress(100);
			ui_progressvalue.setText("100%");
			// Ok, the value has been received.
			b = (Bundle)data;
			String result = b.getString("RESULT");
			String valueS = Functions.formatNumber(result, 2);
			msg = "RESULT: " + result;
			// Crea l'oggetto di registrazione della misurazione
			resultRecord = new Weight();
			resultRecord.setValue(valueS);
			resultRecord.setDateMis(getDateMis());
			// Visualizza la finestra di dialogo contenente i risultati con la richiesta di conferma
			showDataResultDialog();
			break;
		}
		// Unlisted codes log an empty message.
		Utility.writeLog(3, "iHealth BP5 Driver", msg);
	}

	/**
	 * Overriding: in seguito alla chiusura dell'applicazione, il driver per la connessione con il dispositivo
	 * viene disconnesso
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		// Leaving the page drops the connection. The driver object is kept, and on return
		// isConnected decides whether discovery is shown again.
		if (driver!=null)
			driver.disconnect();
	}

	/**
	 * Svuota completamente la lista
	 */
	private void clearList()
	{
		// Null before onActivityCreated, so calls from early Bluetooth callbacks are skipped.
		if (mDeviceList2!=null)
		{
			mDeviceList2.clear();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Aggiungi un elemento alla lista dei dispositivi se non è già presente 
	 * @param deviceItem : Dispositivo da aggiungere 
	 */
	private void addToList(BluetoothDeviceItem deviceItem)
	{
		// Bluetooth callbacks and the timer can both add entries. The check plus add runs under
		// one lock.
		synchronized (this) 
		{
			// Controlla se il dispositivo è già presente nella lista
			if (!deviceItem.isAlreadyIn(mDeviceList2))
			{
				mDeviceList2.add(deviceItem);
				// Shown for every newly added entry.
				showToast("Qualora sia il primo utilizzo, premi ASSOCIA. Se il dispositivo è già associato, premi  SELEZIONA.");
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Richiama le funzionalità del BluetoothAdapter per eseguire una ricerca
	 * completa dei dispositivi nelle vicinanze
	 */
	private void search()
	{
		if (sbtm!=null)
		{
			// Svuota la lista
			clearList();
			// Richiama le funzionalità del BluetoothAdapter per eseguire una ricerca completa dei dispositivi
			sbtm.startDiscovery();
			// Attendi l'esito dei dispositivi ed aggiorna l'interfaccia
			showProgress("Ricerca in corso", "Ricerca dispositivi in corso. Attendere prego...", true, this, "iHealth BP5 Driver");
			// Fixed 2-second wait, one tick. Devices found later still arrive through
			// btDeviceFound, and btDiscoveryFinished rebuilds the selection screen.
			new CountDownTimer(2000, 2000) {
				public void onTick(long millisUntilFinished) {
					// not used
				}
				public void onFinish() 
				{
					stopProgress();
					// Elenca i dispositivi associati
					listDevices();
					// Se la lista è ancora vuota, segnala l'insuccesso della procedura
					if (mDeviceList2.isEmpty())
						showToast("Nessun dispositivo trovato");
				}
			}.start();
		}
	}

	/* (non-Javadoc)
	 * @see it.torvaren.android.hkhealth.BaseFragment#onPause()
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		// If sbtm is already null, the exception is caught and only logged. Setting it to null
		// makes onResume create a fresh monitor.
		try
		{
			// Rilascia il monitor bluetooth
			sbtm.destroy();
			sbtm = null;
		} 
		catch (Exception e) 
		{
			Utility.writeLog(6, "REG_MEASURE", "SBTM not initiaized - " + e.getMessage());
		}
	}

	/**
	 * Metodo di gestione del fragment invocato a seguito del ritorno alla pagina
	 * di registrazione da altra pagina: crea il monitor bluetooth se necessario
	 * e aggiorna l'interfaccia in base allo stato del bluetooth
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// Crea e/o avvia l'oggetto di controllo del bluetooth (bluetooth acceso/spento)
		if (sbtm==null)
			sbtm = new SimpleBluetoothManager(this, mainActivity);
		// Controlla lo stato del bluetooth
		if (!sbtm.isBluetoothEnabled())
			show_toEnableBlueTooth();
		else
			show_toDiscoverDevices();
	}
}
