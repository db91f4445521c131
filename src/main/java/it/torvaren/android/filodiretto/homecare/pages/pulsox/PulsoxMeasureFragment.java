/*
 * Guides the user through a blood-oxygen and pulse measurement with a PO3 oximeter over Bluetooth,
 * then saves the result through a web service. onResume creates the Bluetooth manager and picks
 * the first screen. Each show_ method sets text and visibility on the same set of widgets to draw
 * one step: enable Bluetooth, discover, select device, ready, measuring. Button and device-row
 * clicks move between steps and create and connect the PO3 driver, which reports back through
 * handleMsg_iHealth. A result message fills resultRecord and opens a dialog whose choice, routed
 * through alertClosed, either repeats the measurement or saves it.
 */
package it.torvaren.android.filodiretto.homecare.pages.pulsox;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2;
import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2.BluetoothDeviceItem;
import it.torvaren.android.filodiretto.homecare.DeviceListAdapter2.OnDeviceButtonClickListener;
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
import it.torvaren.android.hkhealth.db.Pulsox;
import it.torvaren.android.hkhealth.db.PulsoxDataSource;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.instrlib.ihealth.drivers.PO3;
import it.torvaren.android.hkhealth.interfaces.IAlertDialogCloseListener;
import it.torvaren.android.hkhealth.interfaces.IHttpRequestResponseListener;
import it.torvaren.android.hkhealth.interfaces.IProgressDialogCancelListener;
import it.torvaren.android.hkhealth.model.WSResult;
import it.torvaren.android.hkhealth.model.ws.PulsoxMeasure;
import it.torvaren.android.hkhealth.parameters.Parameter2;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PulsoxMeasureFragment extends InputBaseFragment<Pulsox,PulsoxDataSource,PulsoxMeasure>
implements HandlerInterface_iHealth,
           OnClickListener,
           IProgressDialogCancelListener,
           OnDeviceButtonClickListener,
           SimpleBluetoothHandler,
           IAlertDialogCloseListener
{
	/**
	 * Hashes a fixed string, so every call returns the same identifier for this screen.
	 */
	public static long ID() { return(Utility.hashlong("PULSOXMEASURE")); }
	
	/**
	 * Reads the name from the driver, so it needs a driver to have been created by
	 * onDeviceButtonClick; getResultsDialog relies on it.
	 */
	@Override
	protected String getInstrCode() { return(driver.getName()); }
		
	private ListView                    		ui_listdevices;
	private TextView                    		ui_battery, ui_lastmeasure, ui_message, ui_messagedesc, ui_headertext, ui_progressvalue;
	private LinearLayout						ui_header;
	private ImageView                   		ui_messageimg;
	private ProgressBar                 		ui_progress;
	private ScrollView 							ui_panel;
	private Button                      		ui_btnstart, ui_btnstop, ui_btnsearch, ui_btnenable, ui_btnback;
	
	private DeviceListAdapter2          		mAdapter;
	private ArrayList<BluetoothDeviceItem>		mDeviceList2;
	
	/**
	 * Stays null until the user taps a bonded device; each new connection attempt replaces it with
	 * a fresh instance.
	 */
	private PO3                         		driver;
	/**
	 * Created in onResume and destroyed and nulled in onPause, so it exists only while the
	 * fragment is resumed.
	 */
	private SimpleBluetoothManager      		sbtm;
	/**
	 * Null until a result message arrives while started; getSpecificRecord hands it to the base
	 * class.
	 */
	private Pulsox 								resultRecord=null;
	/**
	 * True only between show_process and the next show_toStartProcess. Realtime and result
	 * messages are ignored while it is false, so data arriving after a cancel neither updates the
	 * text nor opens a dialog.
	 */
	private boolean started=false;
	
	public PulsoxMeasureFragment()
	{
		// Selects the measurement layout through the inherited layout_2 field.
		layout_2=R.layout.fragment_instrument_measure;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		datasource=new PulsoxDataSource(mainActivity);
		            	
		ui_header       =(LinearLayout)         findViewById(R.id.LL_instrument_measure_header);
		ui_headertext   =(TextView)             findViewById(R.id.TV_instrument_measure_headertext);
		ui_lastmeasure  =(TextView)             findViewById(R.id.TV_instrument_measure_last);
		ui_message      =(TextView)             findViewById(R.id.TV_instrument_measure_message);
		ui_messagedesc  =(TextView)             findViewById(R.id.TV_instrument_measure_messagedesc);
		ui_messageimg   =(ImageView)            findViewById(R.id.IV_instrument_measure_messageimage);
		ui_panel        =(ScrollView) 		    findViewById(R.id.SV_instrument_measure_panel);
		ui_listdevices  =(ListView)             findViewById(R.id.LV_instrument_measure_devices);
		ui_battery      =(TextView)             findViewById(R.id.TV_instrument_measure_battery);
		ui_progress     =(ProgressBar)          findViewById(R.id.PB_instrument_measure_progress);
		ui_progressvalue=(TextView)          	findViewById(R.id.TV_instrument_measure_progressvalue);
		ui_btnstart     =(Button)               findViewById(R.id.B_instrument_measure_start);
		ui_btnstop      =(Button)               findViewById(R.id.B_instrument_measure_stop);
		ui_btnsearch    =(Button)               findViewById(R.id.B_instrument_measure_search);
		ui_btnenable    =(Button)               findViewById(R.id.B_instrument_measure_enable);
		ui_btnback      =(Button)               findViewById(R.id.B_instrument_measure_back);
		
		// The adapter starts empty and is filled by listDevices; setListener routes row button
		// taps to onDeviceButtonClick.
		mAdapter=new DeviceListAdapter2(mainActivity);
		mAdapter.setListener(this);
		mDeviceList2=new ArrayList<BluetoothDeviceItem>();
		ui_listdevices.setAdapter(mAdapter);
		
		ui_header.setBackgroundResource(R.drawable.strum_sturim);
		ui_headertext.setText(mainActivity.getResources().getString(R.string.pulsox_measure_name).toUpperCase());
		ui_lastmeasure.setText("Ultima misura non diponibile");
		
		ui_progress.setMax(200);
		
		ui_btnenable.setOnClickListener(this);
		ui_btnsearch.setOnClickListener(this);
		ui_btnstart.setOnClickListener(this);
		ui_btnstop.setOnClickListener(this);
		ui_btnback.setOnClickListener(this);
		
		// Resets the flag so a rebuilt view does not accept driver data. updateLastMeasure then
		// replaces the placeholder text set above.
		started=false;
		updateLastMeasure();
	}
	
	/**
	 * Does nothing while sbtm is null. If Bluetooth is already on, it goes straight to the
	 * discovery step, so callers need not check the adapter state first.
	 */
	private void show_toEnableBlueTooth()
	{
		if(sbtm!=null)
		{
			if(sbtm.isBluetoothEnabled())
			{
				show_toDiscoverDevices();
			}
			else
			{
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
	 * Skips pairing and device selection when a driver is already connected, jumping to the ready
	 * screen.
	 */
	private void show_toDiscoverDevices()
	{
		if(driver!=null && driver.isConnected())
			show_toStartProcess();
		else
		{
		    ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
			ui_messagedesc.setText("Accendi il dispositivo premendo il pulsante tondo posto sul dorso del saturimetro. Attendere che la luce verde con il simbolo del bluetooth sia accesa in modalità fissa (non lampeggiante). Quindi premere RICERCA DISPOSITIVI.");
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
	 * Hides the instruction panel and shows the device list, which listDevices rebuilds from
	 * scratch on every call.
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
		listDevices();
	}
	
	/**
	 * Clears started, so any later realtime or result messages are dropped until MISURA is
	 * pressed. Passing 0 to setBatteryLevel leaves the previous battery text in place.
	 */
	@SuppressLint("DefaultLocale")
	private void show_toStartProcess()
	{
		started=false;
		ui_message.setText("MISURAZIONE "+mainActivity.getResources().getString(R.string.pulsox_measure_name).toUpperCase());
		ui_messagedesc.setText("Inserisci il dito nel saturimetro come indicato sulla confezione, quindi premi il tasto tondo per accendere il dispositivo. Una volta pronto premi su MISURA");
		ui_messagedesc.setVisibility(View.VISIBLE);
        ui_messageimg.setVisibility(View.GONE);
        ui_panel.setVisibility(View.VISIBLE);
		ui_listdevices.setVisibility(View.GONE);
		setBatteryLevel(0);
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
	 * Sets started so driver messages 203 and 204 are handled. Back is hidden, so the user must
	 * stop before leaving.
	 */
	@SuppressLint("DefaultLocale")
	private void show_process()
	{
		started=true;
		ui_message.setText("MISURAZIONE "+mainActivity.getResources().getString(R.string.pulsox_measure_name).toUpperCase());
		ui_messagedesc.setText("Misurazione in corso...\nAttendi che il saturimentro inizi a effettuare la misurazione. Una volta comparsi i valori sul dispositivo, per una corretta stabilizzazione della misurazione, attendi 15 secondi. Quindi togli il dito dal saturimetro per registrare la misurazione.");
		ui_messagedesc.setVisibility(View.VISIBLE);
        ui_messageimg.setVisibility(View.GONE);
		ui_listdevices.setVisibility(View.GONE);
		ui_battery.setVisibility(View.VISIBLE);
		ui_progress.setVisibility(View.GONE);
		ui_progressvalue.setVisibility(View.GONE);
		ui_btnstart.setVisibility(View.GONE);
		ui_btnstop.setVisibility(View.VISIBLE);
		ui_btnsearch.setVisibility(View.GONE);
		ui_btnback.setVisibility(View.GONE);
		ui_btnenable.setVisibility(View.GONE);
	}
	
	/**
	 * Only positive values are written. For example, 85 shows "...85%", while the 0 passed by
	 * show_toStartProcess keeps whatever text was there before.
	 */
	private void setBatteryLevel(int value)
	{
		if(value>0)
			ui_battery.setText("Livello batteria dispositivo: "+String.valueOf(value)+"%");
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.B_instrument_measure_enable)
		{
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(intent, 1000);
		}
		else if (v.getId()==R.id.B_instrument_measure_search)
		{
			// Shows a cancellable progress dialog and starts a one-second timer.
			// show_toSelectDevice below fills the list synchronously, so when the timer fires the
			// list is already built and an empty list produces the toast.
			showProgress("Ricerca in corso","Ricerca dispositivi in corso. Attendere prego...",true,this,"iHealth PO3 Driver");
			
			new CountDownTimer(1000, 1000)
			{
				public void onTick(long millisUntilFinished) {}
				public void onFinish()
				{
					stopProgress();
					if(mDeviceList2.isEmpty())
						showToast("Nessun dispositivo trovato");
				}
			}.start();
			
			show_toSelectDevice();
		}
		else if (v.getId()==R.id.B_instrument_measure_start)
		{
			// The start button is made visible only by show_toStartProcess and by the connect
			// handler, both reached after a driver has been created.
			driver.startRealTime();
			show_process();
		}
		else if (v.getId()==R.id.B_instrument_measure_stop)
		{
			// Cancelling returns to the ready screen, where started is false, so further
			// measurement messages are ignored.
			showToast("Misurazione annullata");
			show_toStartProcess();
		}
		else if (v.getId()==R.id.B_instrument_measure_back)
		{
			mainActivity.select(PulsoxInstrumentFragment.ID(), 1);
		}
	}
	
	@Override
	@SuppressLint("SimpleDateFormat")
	public void handleMsg_iHealth(int message_id, Object obj)
	{
		// b defaults to an empty Bundle, so a payload that is not a Bundle yields 0 from getInt
		// and null from getString. Cases 5, 4 and -1 cast obj directly instead.
		String msg="";
		Bundle b=new Bundle();

		if(obj.getClass()==Bundle.class)
			b=(Bundle)obj;	
		
		switch(message_id)
		{
		// Only a true CONNECTRESULT moves to the ready screen, requests the battery level and
		// closes the progress dialog. On false the dialog stays open until the user cancels it.
		case 5:
			msg="CONNECT RESULT: "+((Bundle)obj).getBoolean("CONNECTRESULT");
			if(((Bundle)obj).getBoolean("CONNECTRESULT"))
			{
				ui_btnstart.setVisibility(View.VISIBLE);
				show_toStartProcess();
				driver.getBattery();
				stopProgress();
			}
			break;
		// The battery value goes through setBatteryLevel, so a reported 0 leaves the label
		// unchanged.
		case 201:
			int battery=b.getInt("BATTERY");
			msg="BATTERY: "+String.valueOf(battery);
			setBatteryLevel(battery);
			break;
		case 4:
			msg="USER STATUS: "+((Bundle)obj).getInt("USERSTATUS");
			break;
		// Appends the live oxygen and pulse strings to the measuring instructions, only while
		// started.
		case 203:
			if(started)
			{
				String oximetryData=b.getString("REALTIMEDATA");
				String bloodOxygen=b.getString("BLOODOXYGEN");
				String pulseRate=b.getString("PULSERATE");
				msg="REALTIME: "+oximetryData;
				ui_messagedesc.setText("Misurazione in corso...\nAttendi che il saturimentro inizi a effettuare la misurazione. Una volta comparsi i valori sul dispositivo, per una corretta stabilizzazione della misurazione, attendi 15 secondi. Quindi togli il dito dal saturimetro per registrare la misurazione.\n\n\n"+"Saturazione: "+bloodOxygen+"%\n\nFreq. cardiaca: "+pulseRate+"bpm");
			}
			break;
		// Builds the record from the reported strings as they are. getResultsDialog later parses
		// them with Float.parseFloat, so a value such as "97" becomes 97.0. The third value is set
		// empty and the date comes from getDateMis.
		case 204:
			if(started)
			{
				String oximetryData=b.getString("RESULTDATA");
				String bloodOxygen=b.getString("BLOODOXYGEN");
				String pulseRate=b.getString("PULSERATE");
				msg="RESULTDATA: "+oximetryData;
				ui_messagedesc.setText("Saturazione: "+bloodOxygen+"%\n\nFreq. cardiaca: "+pulseRate+"bpm");
				
				resultRecord=new Pulsox();
				resultRecord.setValueSat(bloodOxygen);
				resultRecord.setValueFreq(pulseRate);
				resultRecord.setValuePi("");
				resultRecord.setDateMis(getDateMis());			
				
				showDataResultDialog();
			}
			break;
		// Shows the error text in a dialog that offers repeat or exit.
		case -1:
			msg="ERROR: "+((Bundle)obj).getString("ERROR");
			showErrorDialog(msg);
			break;
		}
		
		// Every message is logged; ids without a case log an empty string.
		Utility.writeLog(Log.INFO,"PO3",msg);
	}

	/**
	 * position indexes mDeviceList2, the same list given to the adapter. An already connected
	 * driver is reused. Otherwise a new PO3 replaces the old one, and its connect result returns
	 * as message 5.
	 */
	@Override
	public void onDeviceButtonClick(int position)
	{
		BluetoothDeviceItem deviceItem=mDeviceList2.get(position);
		if(deviceItem.isBonded())
		{
			if(driver!=null && driver.isConnected())
				show_toStartProcess();
			else
			{
				showProgress("Connessione in corso","Connessione al dispositivo in corso. Attendere prego...",true,this,"iHealth PO3 Driver");
				
				driver=new PO3(mainActivity,this,deviceItem.getAddress());
				driver.connect();
			}
		}
		else
		{
			showToast("Dispositivo non accoppiato. Eseguire prima accoppiamento.");
		}
	}
	
	/**
	 * Only closes the progress dialog; the driver and screen are left as they are.
	 */
	@Override
	public void onCancel(String tag)
	{
		stopProgress();
	}
	
	/**
	 * Looks the view up again instead of using ui_lastmeasure, and shows the text of the latest
	 * stored measure for the patient's email.
	 */
	private void updateLastMeasure()
	{
		TextView lastmeasure=(TextView)findViewById(R.id.TV_instrument_measure_last);
		lastmeasure.setText(PulsoxInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText());
	}
	
    @Override
    protected Pulsox getSpecificRecord()
    {
    	return(resultRecord);
    }
    
    /**
     * Wraps the stored record in the web-service measure type.
     */
    @Override
    protected PulsoxMeasure getSpecificMeasureRecord(Pulsox r)
    {
	    return(new PulsoxMeasure(r));
    }

	/**
	 * Builds the URL from the service base plus /regMisurazione and a JSON body from the user's
	 * credentials and the record. sInputJson is only logged; the request sends inputJson, and the
	 * reply goes to listener.
	 */
	@Override
	protected void regData(IHttpRequestResponseListener listener, String requestTag, String sInputJson) throws JSONException {
		Pulsox r=getRecord();

		// Effettua la registrazione del dato
		String service="/regMisurazione";
		String wsAddress=Functions.getWsBase()+service;
		
		Uri.Builder builder=Uri.parse(wsAddress).buildUpon();
		
		String username=mainActivity.getUser_2().getUserinfo().getUsername();
		String password=mainActivity.getUser_2().getUserinfo().getUsepwd();	
		
		JSONObject inputJson=Functions.makeWsJsonForPulsox(username,password,r);
		Utility.writeLog(Log.DEBUG,"JSON",sInputJson);
		HKApplication.getInstance().makeHttpRequest(builder.toString(),inputJson,requestTag,service,listener);		
	}

	/**
	 * Routes dialog buttons by tag and command. Repeat returns to the ready screen, save calls
	 * checkSendData, and exit from the error dialog navigates back to the instrument screen.
	 */
	@Override
	public void alertClosed(String tag, String command)
	{
		if(tag.equals("TAG_RESULTSDIALOG"))
		{
			if(command.equals("RESULTSDIALOG_REPEAT"))
				show_toStartProcess();
			else if(command.equals("RESULTSDIALOG_SAVE"))
				checkSendData();
		}
		else if(tag.equals("TAG_RESULTSERRORDIALOG"))
		{
			if(command.equals("RESULTSERORDIALOG_REPEAT"))
				show_toStartProcess();
			else if(command.equals("RESULTSERRORDIALOG_EXIT"))
				mainActivity.select(PulsoxInstrumentFragment.ID(), 1);
		}
	}
	
	/**
	 * After the base handling, refreshes the last-measure label, selects the instrument screen and
	 * then the list screen, and shows the saved-measure dialog.
	 */
	@Override
	public void onResponse(String requestTag, WSResult result) {
		super.onResponse(requestTag, result);
		
		updateLastMeasure();
		mainActivity.select(PulsoxInstrumentFragment.ID());
		mainActivity.select(PulsoxListFragment.ID());
		
		showResultDialog();
	}
	
	/**
	 * Logs the network error, then performs the same navigation and dialog as a successful
	 * response.
	 */
	@Override
	public void onErrorResponse(String requestTag, int errCode, String errMsg) {
		super.onErrorResponse(requestTag, errCode, errMsg);
		Utility.writeLog(Log.ERROR, Tag.ERR_NETWORK,"PulsoxMeasureFragment: " + errMsg);
		
		mainActivity.select(PulsoxInstrumentFragment.ID());
		mainActivity.select(PulsoxListFragment.ID());
		
		showResultDialog();
	}
	
	/**
	 * Reuses the saved-result dialog but changes the title and offers repeat and save; their
	 * clicks reach alertClosed through this fragment.
	 */
	private void showDataResultDialog() {
		ResultsDialog resDialog = getResultsDialog();
		resDialog.setTitle("MISURAZIONE EFFETTUATA");
		resDialog.setOnClickListener(this)
				.setCloseButton(false)
				.setRepeatButton(true)
				.setSaveButton(true)
				.show();
	}
	
	private void showErrorDialog(String msg) {
		ResultsErrorDialog errDialog=new ResultsErrorDialog(mainActivity,"MISURAZIONE NON RIUSCITA","Si è verificato un problema durante la misurazione ("+msg+"). Ripetere la misurazione?");
		errDialog.setOnClickListener(this).
		setCloseButton(false).
		setRepeatButton(true).
		setExitButton(true).
		show();
	}
	
	private void showResultDialog()
	{
		ResultsDialog resDialog = getResultsDialog();
        resDialog.show();
    }
	/**
	 * Builds two results, saturation and pulse frequency, with alert limits from the RANGETABLE
	 * entries S_O2 and S_P. This needs a non-null record with numeric strings and both table keys
	 * present; otherwise parsing or lookup throws.
	 */
	private ResultsDialog getResultsDialog() {
		Pulsox record=getRecord();

		MeasureResult[] results=new MeasureResult[2];
		@SuppressWarnings("unchecked")
		Hashtable<String,Parameter2> rangeTable=(Hashtable<String,Parameter2>)mainActivity.get("RANGETABLE");
		results[0]=new MeasureResult(getResources().getString(R.string.pulsox_saturazione),Float.parseFloat(record.getValueSat()),rangeTable.get("S_O2").getAlertLimitInf(),rangeTable.get("S_O2").getAlertLimitSup(),0);
		results[1]=new MeasureResult(getResources().getString(R.string.pulsox_frequency),Float.parseFloat(record.getValueFreq()),rangeTable.get("S_P").getAlertLimitInf(),rangeTable.get("S_P").getAlertLimitSup(),0);

		ResultsDialog resDialog = new ResultsDialog(mainActivity, "MISURAZIONE SALVATA", Functions.parseIfManInstrCode(getInstrCode()), Utility.datetimeFromIso(getRecord().getDateMis()), results, 0, null, null, R.style.dialog_ok);
		return resDialog;
	}
	
	// Rileva i dispositivi associati al telefono
	private void listDevices()
	{
		mDeviceList2.clear();
		Iterator<String> it=mainActivity.deviceMap.keySet().iterator();
		while (it.hasNext())
		{
			Object key=it.next();
			if(mainActivity.deviceMap.get(key).equals("PO3"))
			{
				BluetoothDeviceItem deviceItem=mAdapter.new BluetoothDeviceItem();
				deviceItem.setName("iHealth PO3")
				.setAddress((String)key)
				.setBonded(true);
				mDeviceList2.add(deviceItem);
				showToast("Trovato dispositivo "+deviceItem.getName());
				mAdapter.setData(mDeviceList2);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Bluetooth turned on: moves to the discovery step, or to the ready screen if a driver is
	 * already connected.
	 */
	@Override
	public void btOn()
	{
		showToast("Bluetooth attivato");
		show_toDiscoverDevices();
	}

	/**
	 * Bluetooth turned off: returns to the enable screen through show_toEnableBlueTooth.
	 */
	@Override
	public void btOff() {
		show_toEnableBlueTooth();
	}

	@Override
	public void btDiscoveryStarted() {}

	@Override
	public void btDiscoveryFinished() {}

	@Override
	public void btDeviceFound(BluetoothDevice bd) {}

	/**
	 * Bonding changes only refresh the adapter rows; the list contents are not rebuilt.
	 */
	@Override
	public void btDeviceBonded() {
		showToast("Dispositivo associato");
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void btDeviceNotBonded() {
		showToast("Dispositivo dissociato");
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Any exception, including a call on a null manager, is caught and logged so pausing always
	 * completes.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		try
		{
			sbtm.destroy();
			sbtm=null;
		}
		catch(Exception e)
		{
			Utility.writeLog(Log.ERROR,"REG_MEASURE","SBTM not initiaized - "+e.getMessage());
		}
	}
	
	/**
	 * Recreates the manager if onPause released it, then shows the enable screen or the discovery
	 * step depending on the adapter state.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if(sbtm==null)
			sbtm=new SimpleBluetoothManager(this,mainActivity);
		if(!sbtm.isBluetoothEnabled())
		{
			show_toEnableBlueTooth();				
		}
		else
		{
			show_toDiscoverDevices();
		}
	}
	
}
