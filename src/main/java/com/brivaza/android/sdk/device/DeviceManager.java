/*
 * Singleton hub that wires the SDK's per-product comm managers to one Context and coordinates
 * Bluetooth scanning for them. Callers must run initDeviceManager first, since it prefixes the
 * broadcast action names, stores the Context and creates the comm managers; then initReceiver,
 * which registers DeviceBroadcastReceiver on those names and, when BLE is supported, starts the
 * BLE service thread. Then the state callbacks are attached, and scanDevice starts classic
 * discovery with a 4000 ms ScanTimerTask. The receiver mutates this object's package-private
 * fields, such as the timer, the connecting-MAC maps and the observers, so the two classes share
 * that state. unReceiver sets the static destroy flag, which stops further scans, and tears the
 * registrations down.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brivaza.android.sdk.abi.bluetooth.ABICommManager;
import com.brivaza.android.sdk.abi.bluetooth.ABIControl;
import com.brivaza.android.sdk.abi.observer_comm.AbiMsgSubject;
import com.brivaza.android.sdk.abi.observer_comm.Interface_Observer_CommMsg_ABI;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AMCommManager;
import com.brivaza.android.sdk.am.observer_comm.AmMsgSubject;
import com.brivaza.android.sdk.am.observer_comm.Interface_Observer_CommMsg_AM;
import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.comm.BG_CommManager;
import com.brivaza.android.sdk.bg.observer.BgMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.ble.manager.BaseLpcbtDevice;
import com.brivaza.android.sdk.ble.manager.BleConnectCallback;
import com.brivaza.android.sdk.ble.manager.BleStateHandler;
import com.brivaza.android.sdk.ble.manager.LPCBT422Service;
import com.brivaza.android.sdk.ble.manager.LPCBT43Service;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.bp.bluetooth.BPControl;
import com.brivaza.android.sdk.bp.bluetooth.manager.BPDeviceManager;
import com.brivaza.android.sdk.bp.observer_comm.BpMsgSubject;
import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;
import com.brivaza.android.sdk.hs.bluetooth.HS3Control;
import com.brivaza.android.sdk.hs.bluetooth.HS5Control;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.hs.observer_comm.HsMsgSubject;
import com.brivaza.android.sdk.hs.observer_comm.Interface_Observer_CommMsg_HS;
import com.brivaza.android.sdk.hs.wifi.WiFiCommManager;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PoCommHelper;
import com.brivaza.android.sdk.po.observer_comm.Interface_Observer_CommMsg_PO;
import com.brivaza.android.sdk.po.observer_comm.PoMsgSubject;
import com.brivaza.lpcbt.LPCBT;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceManager {
	
	/**
	 * Each flag is a distinct power of two, so flags can be ORed into one mask; for example AM3
	 * (1) | PO3 (4) gives 5, and testing (mask & 4) != 0 finds PO3.
	 */
	public static final int FLAG_BLE_LINK_AM3S_PERMISSION = 2;
	public static final int FLAG_BLE_LINK_AM3_PERMISSION = 1;
	public static final int FLAG_BLE_LINK_PO3_PERMISSION = 4;
	public static final int FLAG_BLE_LINK_HS4_PERMISSION = 8;
	public static final int FLAG_BLE_LINK_XXX1_PERMISSION = 16;
	public static final int FLAG_BLE_LINK_XXX2_PERMISSION = 32;
	public static final int FLAG_BLE_LINK_XXX3_PERMISSION = 64;
	public static final int FLAG_BLE_LINK_XXX4_PERMISSION = 128;
	
	
	
	
	/**
	 * These action names are static and not final because initDeviceManager prepends the package
	 * name to each; each call prepends it again.
	 */
	public static String MSG_BLE_IDLE = "msg.ble.idle";		
	public static String MSG_BT_IDLE = "msg.bt.idle";
	
	// 连接状态广播消息
	public static String MSG_BLE_CONNECTING_DEVICE = "msg.ble.connecting.device";  // 4.0设备连接中
	public static String MSG_BT_CONNECTING_DEVICE = "msg.bt.connecting.device";    //3.0蓝牙连接中
	public static String MSG_CONNECTED_DEVICE = "msg.connected.device";		//连接成功
	public static String MSG_DISCONNECT_DEVICE = "msg.disconnect.device";	//连接断开
	
	/**
	 * Static flag checked by scanDevice and by the receiver before any BLE scan; unReceiver sets
	 * it to true and initDeviceManager clears it.
	 */
	public static boolean destroy = false;    //销毁标记
	/**
	 * Set only through setHomeKey; the receiver sets it on the home key, which stops the
	 * Bluetooth-on handler from restarting scans.
	 */
	static   boolean  homeKeyPressed=false;
    public static boolean isHomeKey(){
    	return homeKeyPressed;
    }
    
    public static void setHomeKey(boolean  homeKey)
    {
    	homeKeyPressed=homeKey;
    }
    
    

	
	
	/**
	 * MAC-to-MAC maps of connections still in progress, backed by ConcurrentHashMap because the
	 * receiver and other callers both change them; the receiver uses membership to choose the next
	 * scan after a disconnect.
	 */
	Map btConnectingMacs;			//蓝牙3.0连接中的设备mac
	Map bleConnectingMacs;			//蓝牙4.0连接中的设备mac


	
	/**
	 * Created with the field initializers but registered only by initReceiver.
	 */
	private BroadcastReceiver receiver = new DeviceBroadcastReceiver(this);  //广播接收者
	
	private BPDeviceManager bpDeviceManager = BPDeviceManager.getInstance();
	
	public BleConnectCallback lpcbtconnectCall = new LpcbtConnectCallback(this);
	/**
	 * Delay in milliseconds before ScanTimerTask runs after discovery starts.
	 */
	private long scanPeriod = 4000;  //扫描超时时间
	Timer scanTimer;
	TimerTask scanTask;
	
	
	BPCommManager bpComm;
	HSCommManager hsComm;
	
	
	private AMCommManager amComm; 
	/**
	 * The holder class creates the instance through the byte constructor, which delegates to the
	 * private one and so creates the two maps.
	 */
	public static DeviceManager getInstance(){
		return DeviceManagerHolder.INSTANCE; 
	}
	
	private DeviceManager() {
	
		btConnectingMacs = new ConcurrentHashMap();
		bleConnectingMacs = new ConcurrentHashMap();
	
	}

	// 供单例持有类创建实例
	DeviceManager(byte marker) {
		this();
	}

	/**
	 * Requires context, so it works only after initDeviceManager. The system BLE feature is
	 * overridden to false below API 17, and on API 18 for one manufacturer; for example, a device
	 * with the feature on API 16 reports false, and one on API 19 reports true.
	 */
	final boolean isBleSupported() {
	
		final PackageManager packageManager = context.getPackageManager();
	
		boolean isSupport = packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		
		// android 4.2 以下,假设不支持4.0
		if(isSupport){
			
			if(Build.VERSION.SDK_INT < 17) isSupport = false;
			else if(Build.VERSION.SDK_INT == 18 && Build.MANUFACTURER.equals("samsung")) isSupport = false;
		}
		return isSupport;
    }
	
	//获取内存中已连接的设备
	
	public BaseLpcbtDevice getAmDevice(String mac){
		// The AM, PO and HS4 getters all read the same static BLE connected-device map and cast
		// the entry to BaseLpcbtDevice.
		return (BaseLpcbtDevice) LPCBTService.mapBluetooth40DeviceConnected.get(mac);
	}
	public  BaseLpcbtDevice getPoDevice(String mac){
		return (BaseLpcbtDevice) LPCBTService.mapBluetooth40DeviceConnected.get(mac);
	}
	public BaseLpcbtDevice getHs4Device(String mac){
		return (BaseLpcbtDevice) LPCBTService.mapBluetooth40DeviceConnected.get(mac);
	}
	
	
	/**
	 * Reassigned on each setEE/getEE call; both read the "bg5_ee" private preferences file.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Stores the value under the MAC exactly as given, without the colon formatting that getEE
	 * applies; commit writes it before returning.
	 */
	public void setEE(String mac ,String ee)
	{
		prefs = context.getSharedPreferences("bg5_ee", Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		prefsEditor.putString(mac, ee);
		prefsEditor.commit();
	}
	public String getEE(String mac )
	{  
		// A bare 12-character MAC is split into colon pairs, so "001A2B3C4D5E" becomes
		// "00:1A:2B:3C:4D:5E", matching the colon form returned by BluetoothDevice.getAddress.
		if(mac.length()==12){
		    mac = mac.substring(0, 2) + ":" + mac.substring(2, 4) + ":" + mac.substring(4, 6) +":"+mac.substring(6, 8) + ":" + mac.substring(8, 10) +":"+mac.substring(10, 12);
	    }
		prefs = context.getSharedPreferences("bg5_ee", Context.MODE_PRIVATE);
		// Returns "0" when nothing is stored, which the receiver treats as no EE value.
		String version=prefs.getString( mac, "0");
	    new StringBuilder("version:").append(version);
		return version;  
	}
	
	/**
	 * Must run before initReceiver, because the filter there uses the prefixed action names and
	 * registers through the context stored here.
	 */
	public void initDeviceManager(Context con ,String netKey)
	{
		String packageId=con.getPackageName();
		MSG_BLE_IDLE = packageId + MSG_BLE_IDLE;
		MSG_BT_IDLE = packageId + MSG_BT_IDLE;
		MSG_BLE_CONNECTING_DEVICE = packageId + MSG_BLE_CONNECTING_DEVICE;
		MSG_BT_CONNECTING_DEVICE = packageId + MSG_BT_CONNECTING_DEVICE;
		MSG_CONNECTED_DEVICE = packageId + MSG_CONNECTED_DEVICE;
		MSG_DISCONNECT_DEVICE = packageId + MSG_DISCONNECT_DEVICE;
		Hs4sControl.MSG_HS4S_CONNECTED = packageId + Hs4sControl.MSG_HS4S_CONNECTED;
		Hs4sControl.MSG_HS4S_DISCONNECT = packageId + Hs4sControl.MSG_HS4S_DISCONNECT;
		Hs4sControl.MSG_HS4S_MAC = packageId + Hs4sControl.MSG_HS4S_MAC;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA = packageId + Hs4sControl.MSG_HS4S_OFFLINE_DATA;
		Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA = packageId + Hs4sControl.MSG_HS4S_OFFLINE_DATA_EXTRA ;
		Hs4sControl.MSG_HS4S_REALTIME_DATA= packageId  + Hs4sControl.MSG_HS4S_REALTIME_DATA ;
		Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA = packageId +Hs4sControl.MSG_HS4S_RESULT_DATA_EXTRA ;
		Hs4sControl.MSG_HS4S_USER_DATA = packageId +Hs4sControl.MSG_HS4S_USER_DATA ;
		Hs4sControl.MSG_HS4S_USER_DATA_EXTRA = packageId +Hs4sControl.MSG_HS4S_USER_DATA_EXTRA ;
		
		// Clears both destroy flags so scans allowed after an earlier unReceiver work again.
		context=con;
		LPCBT.destroy = false;  //扫描打开设备：
		destroy = false;
		bgComm = new BG_CommManager(con);
		bpComm=new BPCommManager(con,netKey);
	    bpDeviceManager.initDeviceManager(netKey,con);
	    bpDeviceManager.initUsbCommHost();   //usb 连接初始化
	    amComm = AMCommManager.getInstance(); 
	    amComm.init(con); 
	    hsComm =HSCommManager.getInstance();
	    hsComm.init(con);
	    wifiComm = WiFiCommManager.getInstance();
	    wifiComm.init(con);
	    poComm = PoCommHelper.getInstance();
	    poComm.init(con);
	    abiComm = new ABICommManager(con,netKey);
        
	
	   	 
	}
	/**
	 * The four Bluetooth action strings are written literally; they are the values of the adapter
	 * STATE_CHANGED, DISCOVERY_STARTED, DISCOVERY_FINISHED and device FOUND constants that the
	 * receiver compares against.
	 */
	public void initReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
		filter.addAction("android.bluetooth.device.action.FOUND");
		filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		filter.addAction(MSG_BLE_CONNECTING_DEVICE);
		filter.addAction(MSG_BT_CONNECTING_DEVICE);
		filter.addAction(MSG_CONNECTED_DEVICE);
		filter.addAction(MSG_DISCONNECT_DEVICE);
		filter.addAction(Hs4sControl.MSG_HS4S_DISCONNECT);
		filter.addAction(MSG_BT_IDLE);
		filter.addAction(MSG_BLE_IDLE);
		context.registerReceiver(receiver, filter);
		// The BLE thread starts only when isBleSupported is true, matching the unbind condition in
		// unReceiver.
		if(isBleSupported()){
			new LpcbtServiceThread(this).start();   //支持BLE时启动线程
		}
	}
	/**
	 * Flags are set before cancelScanDevice so that broadcasts arriving during teardown do not
	 * start a new scan.
	 */
	public void unReceiver(){
		//扫描关闭设备：
		LPCBT.destroy = true;
		destroy = true; 
		cancelScanDevice();
		if(bpComm!= null)
		bpComm.unReceiver();
		if(bgComm!=null)
		bgComm.unRegister();
		if(hsComm!=null)
		   hsComm.unRegister();
		context.unregisterReceiver(receiver);    
		if(isBleSupported()){
			context.unbindService(serviceConnection);         //支持BLE时解绑服务
		}
		if(wifiComm != null)
		   wifiComm.unReceiver();
		
		
		
	}
	/**
	 * Does nothing after unReceiver or while Bluetooth is off. Any ongoing discovery is cancelled
	 * and restarted, and a new Timer runs ScanTimerTask once after scanPeriod.
	 */
	public void scanDevice(){   //扫描设备   
		new StringBuilder("destroy:").append(destroy);
		if(destroy){
			return;
		}
		if(bluetoothAdapter.isEnabled()){
			
			if (bluetoothAdapter.isDiscovering()) 
			     bluetoothAdapter.cancelDiscovery();
			
			bluetoothAdapter.startDiscovery(); // 搜索设备
			scanTimer = new Timer();
	   		scanTask =new ScanTimerTask(this);
	   		scanTimer.schedule(scanTask, scanPeriod);
			
		}
		
	}
	
	
	/**
	 * Also stops the BLE scan through the bound service when one is set; nothing runs while the
	 * adapter is disabled.
	 */
	public void cancelScanDevice() //取消扫描设备
	{
		if(bluetoothAdapter.isEnabled()){
			if (bluetoothAdapter.isDiscovering()) 
		 	    bluetoothAdapter.cancelDiscovery();
		 	
			if(lpcbtService!=null){
 			lpcbtService.stopLpcbtDevice();
			}
		}
	    
	}
	
	// 绑定lpcbt 4.22服务
	void bindLpcbt422Service()
	{
		// The connection is kept in serviceConnection so unReceiver can unbind it;
		// BIND_AUTO_CREATE creates the service if it is not running.
		serviceConnection = new Lpcbt422ServiceConnection(this);
		Intent intent = new Intent(context, LPCBT422Service.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	// 绑定lpcbt 4.3服务
	void bindLpcbt43Service()
	{
		serviceConnection = new Lpcbt43ServiceConnection(this);
		Intent intent = new Intent(context, LPCBT43Service.class);
		context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
	
	
	
	//////////////////////////////////////////////////
	// 数据状态接口设置
	//////////////////////////////////////////////////
	
	public void initBpStateCallback(Interface_Observer_CommMsg_BP callback)
	{
		// Attaches the callback and keeps the subject, which the receiver uses to send BP
		// disconnect notifications.
		bpComm.msgSubject.attach(callback);
		bpStateObserver = bpComm.msgSubject;
		
	}
	public void initBgStateCallback(Interface_Observer_BGCoomMsg callback)
	{
		bgComm.msgSubject.attach(callback);
		bgStateObserver = bgComm.msgSubject;
	}
	public void initHsStateCallback(Interface_Observer_CommMsg_HS callback)
	{
		hsComm.msgSubject.attach(callback);
		hsStateObserver=hsComm.msgSubject;
		// The same HS callback is also attached to the Wi-Fi comm manager, so it receives both
		// Bluetooth and Wi-Fi scale messages.
		wifiComm.msgSubject.attach(callback);
	}
	
	public void initAmStateCallback(Interface_Observer_CommMsg_AM callback)
	{
		amComm.msgSubject.attach(callback);
		amStateObserver=amComm.msgSubject;
	}
	public void initPoStateCallaback(Interface_Observer_CommMsg_PO callback){
		
		poComm.msgSubject.attach(callback);
		poStateObserver =  poComm.msgSubject;
  
	}
	//////////////////////////////////////////////////
	/////////////  end of 数据状态接口设置//////////////////////
	//////////////////////////////////////////////////
	
	
	
	
	
	
	

	BG_CommManager bgComm = null;
	WiFiCommManager wifiComm;
	private PoCommHelper poComm;
	ABICommManager abiComm;
	Context context;
	/**
	 * Read when the instance is created.
	 */
	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	ServiceConnection serviceConnection = null;
	LPCBTService lpcbtService = null;
	BleStateHandler bleStateHandler = null;
	HsMsgSubject hsStateObserver;
	PoMsgSubject poStateObserver;
	BpMsgSubject bpStateObserver;
	AmMsgSubject amStateObserver;
	private BgMsgSubject bgStateObserver;
	private AbiMsgSubject abiStateObserver;
	public  void  reStartUdp()
	{ 
		// Does nothing if initDeviceManager has not created the Wi-Fi manager.
		if(wifiComm!=null){
		 wifiComm.restartUdp();
		 
		}
	}
	public  void  closeUdp()
	{
		wifiComm.cancelWifi_timer();
		wifiComm.closeUdpSoket();
	}
    /**
     * Looks the MAC up in the static HS5 connected map that HSCommManager keeps and casts the
     * entry to HS5Control.
     */
    public  HS5Control getHs5Device(String mac)
    {
    
    	 return (HS5Control) HSCommManager.mapHS5DeviceConnected.get(mac);
    }
	
    public  Hs4sControl getHs4sDevice(String mac)
    {
    
    	 return (Hs4sControl) HSCommManager.mapHS4SDeviceConnected.get(mac);
    }
	public  HS3Control getHs3Device(String mac)
    {
    
    	 return (HS3Control) HSCommManager.mapHS3DeviceConnected.get(mac);
    }
	
	
	public  BPControl getBpDevice(String mac)
    {
    
    	 return (BPControl) BPCommManager.mapBPDeviceConnected.get(mac);
    }
	public  BG5Control getBg5Device(String mac)
    {
		
    	 // Unlike the other getters, BG5 lookup is delegated to BG_CommManager rather than read
    	 // from a map here.
    	 return  BG_CommManager.getBG5Control(mac);
    }

	
	
	 public  ABIControl  getABIDevice()
	    {
	    	 // Returns the single static ABI control, so no MAC is needed.
	    	 return  ABICommManager.abiControl;
	    }
	 public void initABIStateCallback(Interface_Observer_CommMsg_ABI callback )
	 {
	    	abiComm.msgSubject.attach(callback);  
	    	abiStateObserver=abiComm.msgSubject;
	 }
	
}
