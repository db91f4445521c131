/*
 * Single process-wide manager for BP device connections, reached through getInstance.
 * initDeviceManager must run first, because it stores the context that initReceiver,
 * initUsbCommHost and isRunInBackground use. initReceiver then registers DeviceReceiver, which
 * queues bonded BP5 and BP7 devices into foundDevices. The USB path opens a shared static UART
 * interface, configures it and starts a UsbConnectThread, while usbConnectTimer polls with a
 * ConnectTask.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import com.brivaza.android.sdk.bp.log.BPLog;
import com.brivaza.android.sdk.bp.protocol.BPProtocol;
import brivaza.android.sdk.BP.usb.UartInterface;
import brivaza.android.sdk.BP.usb.USBControlForBP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public class BPDeviceManager  implements Serializable{
	public static final int MSG_CONNECTED = 101;
	String appId;
	BPProtocol bpProtocol;
	public boolean isInit = false;
	public Context context;
	UsbManager usbManager;
	public USBControlForBP usbControl;
	private int baudRate = 57600;
	private byte stopBit = 1;
	private byte dataBit = 8;
	private byte parity = 0;
	private byte flowControl = 0;
	private int connectRetries = 1;
	public boolean isInden = false;
	public boolean connecting = false;
	private Timer scanTimer = new Timer();
	Queue foundDevices = new LinkedList();
	private boolean autoConnect = true;
	ArrayList pairedDevices = new ArrayList();
	public HashMap deviceMap = new HashMap();
	BroadcastReceiver deviceReceiver = new DeviceReceiver(this); 
	public static boolean isStopScanDevice = false;
	Map productIds = new HashMap();
	public  boolean usbConnected = false;
	public static UartInterface uartInterface;
	private Timer connectTimer = new Timer();
	private TimerTask connectTask;
	private int deviceCount;

	private BPDeviceManager() {
	}

	public static BPDeviceManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	public USBControlForBP getUsbControlForBP() {
        return this.usbControl;
    }
	/**
	 * The holder class is initialized on the first getInstance call, and JVM class initialization
	 * makes that single construction thread-safe.
	 */
	private static class SingletonHolder {
		private static final BPDeviceManager INSTANCE = new BPDeviceManager();
	}
	
	public void initDeviceManager(String appId, Context context) {
		this.context = context;
		this.appId = appId;
		this.productIds.put(1118, 688);
		this.productIds.put(1027, 24577);
		this.productIds.put(1027, 24596);
		this.productIds.put(1027, 24592);
		this.productIds.put(1027, 24593);
		this.productIds.put(1027, 24597);
		this.productIds.put(1412, 45088);
		
	}
    public void initReceiver()
    {
      IntentFilter localIntentFilter = new IntentFilter();
      localIntentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
      localIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
      localIntentFilter.addAction("android.bluetooth.device.action.FOUND");
      localIntentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
      localIntentFilter.addAction("device");
      localIntentFilter.addAction("permission");
      this.context.registerReceiver(this.deviceReceiver, localIntentFilter);
    }
    
    public void initUsbCommAccessory()
    {
    	
    }
    public void initUsbCommHost()
    {
    	BPLog.print("DeviceManager", "initUsbCommHost()");
    	// The UART interface is static, so any instance opened earlier, by this or another call,
    	// is closed before a new one replaces it.
    	if (uartInterface != null)
    		uartInterface.close();
    	uartInterface = new UartInterface(this.context);
    	this.deviceCount = 0;
    	this.deviceCount = uartInterface.getUartDeviceCount();
		// With no UART devices the interface is created but neither opened nor configured, and
		// connecting keeps its previous value.
		if (this.deviceCount > 0){
			try{
				uartInterface.open();
				// The settings come from the fields: 57600 baud, 8 data bits, 1 stop bit, parity 0
				// and flow control 0.
				uartInterface.setConfig(this.baudRate, this.dataBit,
						this.stopBit,this.parity, this.flowControl);
				// If open or setConfig throws, the connect thread is never started and the error
				// is logged.
				startConnectUSB();
			}catch(Exception ex){
				BPLog.print("DeviceManager", "initUsbCommHost() error: " + ex);
				ex.printStackTrace();
			}
		}
    }
    public boolean isRunInBackground(String paramString)
    {
      // Only the first task from getRunningTasks is checked. The result is true when its top
      // activity belongs to another package, and false when the package matches or the list is
      // empty.
      ActivityManager localActivityManager = (ActivityManager)this.context.getSystemService("activity");
      List localList = localActivityManager.getRunningTasks(100);
      boolean bool = false;
      if (localList.size() > 0)
      {
	        String str = ((ActivityManager.RunningTaskInfo)localList.get(0)).topActivity.getPackageName();
	        int i = localList.size();
	        bool = false;
	        if (i > 0)
	        {
	          boolean bool2 = paramString.equals(str); 
	          bool = false;
	          if (!bool2)
	          {
	            bool = true;
	          }
	        }
      }
      return bool;
    }
    public void reStart(){
    	startConnectUSB();
    }
    public void startConnectUSB(){
    	// connecting is set before the thread starts, so any check of it after this call sees
    	// true.
    	this.connecting = true;
		Thread localThread = new UsbConnectThread(this);
		localThread.start();
    }
    public void usbConnectTimer(){
		this.connectTask = new ConnectTask(this);
		try {
			// Runs the task every 50 ms after a 50 ms delay. Timer throws IllegalStateException
			// once it is cancelled or its thread has died; here that is only printed, and the task
			// stays unscheduled.
			this.connectTimer.schedule(connectTask, 50L, 50L);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
