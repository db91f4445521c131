/*
 * Walks one measurement through a BG5 meter by way of SDK callbacks. onResume builds a fresh
 * BG_CommManager, attaches this page to it and, from the strip code kept in mainActivity under
 * GLYCEMIABARCODE, shows either the scan step or the device list; onPause unregisters that manager
 * and drops it and the current BG5Control. Choosing a listed device connects it on a worker
 * thread; msgDeviceConnect_Bg then takes the meter's BG5Control, attaches to its events and starts
 * the licence check, whose msgUserStatus sends the strip code. The later meter events update only
 * the two message lines until msgResult opens the data page, and callbacks and worker threads
 * reach the views only through show_message, which posts to the UI thread.
 */
package it.torvaren.android.filodiretto.homecare.pages.glycemia;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.comm.BG_CommManager;
import com.brivaza.android.sdk.bg.comm.QrCodeDecoder;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BG;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;

import it.torvaren.android.filodiretto.homecare.R;
import it.torvaren.android.hkhealth.BaseFragment;
import it.torvaren.android.hkhealth.db.Glycemia;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.ui.camera.ScanFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Glycemia measured with a BG5 meter: the strip code is read with ScanFragment, the meter is
 * chosen among the bonded BG5 devices and connected through the SDK, and its result goes to
 * GlycemiaDataFragment as "RESULTDATA", where therapy and meal are added before sending.
 */
public class GlycemiaMeasureFragment extends BaseFragment
implements OnClickListener,
           OnItemClickListener,
           Interface_Observer_BGCoomMsg,
           Interface_Observer_BG
{
	public static long ID() { return(Utility.hashlong("GLYCEMIAMEASURE")); }

	private TextView                    		ui_headertext, ui_lastmeasure, ui_message, ui_messagedesc;
	private ListView                    		ui_listdevices;
	private Button                      		ui_btnscan, ui_btnsearch, ui_btnback;

	/**
	 * Filled by listDevices together with the names shown, one entry each, so a list position is
	 * also the index into this list.
	 */
	private ArrayList<BluetoothDevice>			mDeviceList=new ArrayList<BluetoothDevice>();
	/**
	 * Lives from onResume to onPause; a new one is built on every resume.
	 */
	private BG_CommManager						bgComm;
	/**
	 * Set when a meter connects, read by msgUserStatus, dropped in onPause.
	 */
	private BG5Control							control;
	// strip code from ScanFragment, 60 hex digits
	private String								barcode;

	public GlycemiaMeasureFragment()
	{
		layout_2=R.layout.fragment_glycemia_measure;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		ui_headertext   =(TextView)             findViewById(R.id.TV_glycmeasure_headertext);
		ui_lastmeasure  =(TextView)             findViewById(R.id.TV_glycmeasure_last);
		ui_message      =(TextView)             findViewById(R.id.TV_glycmeasure_message);
		ui_messagedesc  =(TextView)             findViewById(R.id.TV_glycmeasure_messagedesc);
		ui_listdevices  =(ListView)             findViewById(R.id.LV_glycmeasure_devices);
		ui_btnscan      =(Button)               findViewById(R.id.B_glycmeasure_scan);
		ui_btnsearch    =(Button)               findViewById(R.id.B_glycmeasure_search);
		ui_btnback      =(Button)               findViewById(R.id.B_glycmeasure_back);

		// toUpperCase() uses the default locale, which the DefaultLocale suppression above covers.
		ui_headertext.setText("MISURAZIONE "+mainActivity.getResources().getString(R.string.glycemia_measure_name).toUpperCase());
		// Shows the text of the last measure GlycemiaInstrumentFragment finds for
		// getPatientEmail().
		ui_lastmeasure.setText(GlycemiaInstrumentFragment.getLastMeasure(mainActivity,getPatientEmail()).getText());

		ui_listdevices.setOnItemClickListener(this);
		ui_btnscan.setOnClickListener(this);
		ui_btnsearch.setOnClickListener(this);
		ui_btnback.setOnClickListener(this);
	}

	/**
	 * Without a valid strip code the page asks for the scan first.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		bgComm=new BG_CommManager(mainActivity);
		// Attached right away, so the connection messages of this manager reach the page from the
		// first device chosen.
		bgComm.msgSubject.attach(this);

		// Read again on every resume, so a code stored while the page was paused is picked up.
		barcode=(String)mainActivity.get("GLYCEMIABARCODE");
		if("Y".equals(mainActivity.get("GLYCEMIABARCODEJUSTREAD")))
		{
			// Reset to N so the toast shows once per new code, not on every later resume.
			mainActivity.set("GLYCEMIABARCODEJUSTREAD","N");
			showToast("Codice strisce letto");
		}
		// A null from decode() marks a code the SDK cannot read; show_toScanCode then tells an
		// invalid code from a missing one by whether barcode is null.
		if(barcode==null || QrCodeDecoder.decode(barcode)==null)
			show_toScanCode();
		else
			show_toSelectDevice();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Stops and forgets every connected meter and releases the receiver.
		bgComm.unRegister();
		// The fields are nulled, but worker threads started earlier keep their own final copies of
		// the manager and the control.
		bgComm=null;
		control=null;
	}

	private void show_toScanCode()
	{
		ui_message.setText("CODICE STRISCE");
		if(barcode==null)
			ui_messagedesc.setText("Inquadra il codice QR del flacone delle strisce premendo SCANSIONE CODICE");
		else
			ui_messagedesc.setText("Il codice letto non è un codice di strisce valido. Ripeti la scansione premendo SCANSIONE CODICE");
		// Without a valid code the list and the search button stay hidden, so no meter can be
		// chosen; only the scan button remains.
		ui_listdevices.setVisibility(View.GONE);
		ui_btnscan.setVisibility(View.VISIBLE);
		ui_btnsearch.setVisibility(View.GONE);
	}

	private void show_toSelectDevice()
	{
		ui_message.setText("ACCOPPIAMENTO DISPOSITIVO");
		ui_messagedesc.setText("Accendi il glucometro e premi RICERCA DISPOSITIVI, quindi seleziona il dispositivo da utilizzare");
		ui_listdevices.setVisibility(View.VISIBLE);
		// Scan stays visible here too, so the code can be read again before a device is chosen.
		ui_btnscan.setVisibility(View.VISIBLE);
		ui_btnsearch.setVisibility(View.VISIBLE);
	}

	private void show_message(final String message, final String desc)
	{
		// Called from SDK callbacks and from this page's worker threads, so the view updates are
		// posted to the UI thread; both parameters are final so the Runnable can read them.
		runOnUiThread(new Runnable() {
			public void run() {
				ui_message.setText(message);
				ui_messagedesc.setText(desc);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId()==R.id.B_glycmeasure_scan)
		{
			Hashtable<String, Object> config=new Hashtable<String, Object>();
			// The scan page gets this page's ID under CALLBACK.
			config.put("CALLBACK", ID());
			mainActivity.select(ScanFragment.ID(), config);
		}
		else if (v.getId()==R.id.B_glycmeasure_search)
		{
			// listDevices fills the list synchronously, so the empty check right after it sees the
			// new result, including the case of Bluetooth being off or absent.
			listDevices();
			if(mDeviceList.isEmpty())
				showToast("Nessun dispositivo trovato");
		}
		else if (v.getId()==R.id.B_glycmeasure_back)
		{
			mainActivity.select(GlycemiaInstrumentFragment.ID(), 1);
		}
	}

	// Rileva i glucometri associati al telefono
	private void listDevices()
	{
		// Cleared first so positions match the fresh names list; only bonded devices are read,
		// with no discovery, and only those whose name contains BG5 are kept.
		mDeviceList.clear();
		ArrayList<String> names=new ArrayList<String>();
		BluetoothAdapter adapter=BluetoothAdapter.getDefaultAdapter();
		// A phone without Bluetooth, or with it off, leaves both lists empty, and the list view
		// then gets an empty adapter.
		if(adapter!=null && adapter.isEnabled())
		{
			for(BluetoothDevice device : adapter.getBondedDevices())
			{
				if(device.getName()!=null && device.getName().contains("BG5"))
				{
					mDeviceList.add(device);
					names.add(device.getName()+"\n"+device.getAddress());
				}
			}
		}
		ui_listdevices.setAdapter(new ArrayAdapter<String>(mainActivity, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * The RFCOMM connect and the meter's identification block, so they run on their own thread;
	 * success comes back through msgDeviceConnect_Bg.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// bgComm is copied to a final local because the thread needs one and onPause may null the
		// field while the connect is still running.
		final BluetoothDevice device=mDeviceList.get(position);
		final BG_CommManager comm=bgComm;
		ui_message.setText("CONNESSIONE");
		ui_messagedesc.setText("Connessione al dispositivo in corso. Attendere prego...");
		new Thread() {
			public void run() {
				// Only failure is reported from this thread; a false result covers both a meter
				// that did not answer and one not recognized.
				if(!comm.ConnectBluetoothDevice(device))
					show_message("CONNESSIONE NON RIUSCITA","Il dispositivo non ha risposto o non è stato riconosciuto. Riprova");
			}
		}.start();
	}

	@Override
	public void msgDeviceConnect_Bg(String mac, String type)
	{
		// Looked up by the MAC the callback reports and kept in control for msgUserStatus.
		control=BG_CommManager.getBG5Control(mac);
		control.bg5subject.attach(this);
		show_message("VERIFICA LICENZA","Dispositivo connesso. Verifica dell'autorizzazione in corso...");
		// The user's licence check; its result arrives through msgUserStatus.
		Userinfo userinfo=mainActivity.getUser_2().getUserinfo();
		control.connect(mainActivity, userinfo.getUsername(), userinfo.getClientID(), "");
	}

	@Override
	public void msgDeviceDisconnect_Bg(String mac, String type)
	{
		// Only the message changes; control is kept until onPause.
		show_message("DISPOSITIVO DISCONNESSO","Il glucometro si è disconnesso. Premi RICERCA DISPOSITIVI per riconnetterlo");
	}

	/**
	 * 1 to 4: authorized, the strip code goes to the meter; any other code is a refusal and the
	 * meter's data commands stay closed.
	 */
	@Override
	public void msgUserStatus(int status)
	{
		Utility.writeLog(Log.INFO,"BG5","USER STATUS: "+status);
		// Example: status 3 sends the code and asks for the strip; status 0 or 5 shows LICENZA NON
		// VALIDA with that number.
		if(status>=1 && status<=4)
		{
			// control and barcode are copied to finals so the thread keeps them even if onPause
			// nulls control or a later resume reads a new barcode.
			final BG5Control bg5=control;
			final String code=barcode;
			new Thread() {
				public void run() {
					try {
						// getBottleInfoByErWeiMa returns a JSON string; only the first entry of
						// its bottleInfo array is used, giving overDate and stripNum, which
						// arrives as a string and is parsed to int.
						JSONObject bottle=new JSONObject(bg5.getBottleInfoByErWeiMa(code)).getJSONArray("bottleInfo").getJSONObject(0);
						bg5.sendCode(code, bottle.getString("overDate"), Integer.parseInt(bottle.getString("stripNum")));
					} catch (JSONException e) {
						// A malformed answer is only logged; no message reaches the screen and the
						// code is not sent.
						Utility.writeLog(Log.ERROR,"BG5","bottle info: "+e.getMessage());
					}
				}
			}.start();
			// Shown at once, before the worker thread has sent the code.
			show_message("MISURAZIONE GLICEMIA","Inserisci la striscia nel glucometro");
		}
		else
			show_message("LICENZA NON VALIDA","L'uso del glucometro non è autorizzato (codice "+status+")");
	}

	@Override
	public void msgDeviceReady() {}

	@Override
	public void msgError(int error)
	{
		show_message("MISURAZIONE NON RIUSCITA","Il glucometro ha segnalato l'errore "+error+". Ripetere la misurazione");
	}

	@Override
	public void msgStripIn()
	{
		show_message("MISURAZIONE GLICEMIA","Striscia inserita. Applica la goccia di sangue sulla striscia");
	}

	@Override
	public void msgGetBlood()
	{
		show_message("MISURAZIONE GLICEMIA","Misurazione in corso...");
	}

	/**
	 * The reading goes to the data page, locked, with the date and time of now and the instrument
	 * code "BG5".
	 */
	@Override
	public void msgResult(final int result)
	{
		// Posted to the UI thread because it builds the record and switches page.
		runOnUiThread(new Runnable() {
			public void run() {
				Glycemia record=new Glycemia();
				// The reading is stored as its decimal text with no conversion, and the time is
				// the phone's when the result arrives, not one read from the meter.
				record.setValue(String.valueOf(result));
				record.setDateMis(Utility.getDateNow("yyyy/MM/dd HH:mm"));
				record.setInstr("BG5");
				Hashtable<String, Object> config=new Hashtable<String, Object>();
				config.put("RESULTDATA", record);
				mainActivity.select(GlycemiaDataFragment.ID(), config);
			}
		});
	}

	@Override
	public void msgStripOut() {}

	@Override
	public void msgPowerOff()
	{
		show_message("DISPOSITIVO SPENTO","Il glucometro si è spento");
	}
}
