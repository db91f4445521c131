/*
 * Process-wide manager, reached through getInstance, that holds the app key and context, collects
 * paired BP5/BP7 Bluetooth devices through a registered receiver, and opens a USB serial link.
 * initDeviceManager must run first, because initReceiver and initUsbCommHost both use the context
 * it stores. initUsbCommHost opens the UART and starts a UsbConnectThread, which fills usbControl
 * and deviceList and clears the connecting flag when it finishes. The UART interface is static and
 * shared with that thread.
 */
package brivaza.android.sdk.BP.bluetooth.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.android.sdk.BP.detector.UsbDeviceDetector;
import brivaza.android.sdk.BP.usb.USBControlForBP;
import brivaza.android.sdk.BP.usb.UartInterface;

public class BPDeviceManager implements Serializable {
	String appKey;
	public Context context = null;
	public boolean isInit = false;
	/**
	 * Serial settings passed to setConfig in initUsbCommHost: 57600 baud, 8 data bits, 1 stop bit,
	 * parity 0, flow control 0.
	 */
	private int baudRate = 57600;
	private byte stopBits = 1;
	private byte dataBits = 8;
	private byte parity = 0;
	private byte flowControl = 0;
	public boolean isInden = false;
	/**
	 * Set true by startConnectUSB and reset to false by UsbConnectThread when its attempt ends.
	 */
	public boolean connecting = false;
	public static final int MSG_CONNECTED = 101;
	public static boolean isStopScanDevice = false;

	/**
	 * Paired Bluetooth devices queued by BluetoothDeviceReceiver as discovery reports them.
	 */
	Queue foundDevices = new LinkedList();
	ArrayList deviceList = new ArrayList();
	public HashMap deviceMap = new HashMap();

    public USBControlForBP usbControl;
    private TimerTask usbConnectTask;
    public boolean usbConnected = false;
    UsbManager usbManager;

	private BroadcastReceiver bluetoothReceiver = new BluetoothDeviceReceiver(this);

	public static brivaza.android.sdk.BP.usb.UartInterface uartInterface;

	private BPDeviceManager() {
        new Timer();
	}

	/**
	 * Package-visible route to the private constructor; the byte argument is ignored.
	 */
	BPDeviceManager(byte unused) {
		this();
	}

	public static BPDeviceManager getInstance() {
		return InstanceHolder.instance;
	}

	UsbDeviceDetector usbDetector;

    public USBControlForBP getUsbControlForBP()
    {
        return usbControl;
    }

    public void initDeviceManager(String appKey, Context context) {
		this.context = context;
		this.appKey = appKey;
		// vendor id -> product id of supported USB devices; a later put on the same vendor id replaces the earlier one
		vidPidMap.put(0x045E, 0x02B0);
		vidPidMap.put(0x0403, 0x6001);
		vidPidMap.put(0x0403, 0x6014);
		vidPidMap.put(0x0403, 0x6010);
		vidPidMap.put(0x0403, 0x6011);
		vidPidMap.put(0x0403, 0x6015);
		vidPidMap.put(0x0584, 0xB020);
	}
	Map vidPidMap = new HashMap();

	public void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
		intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
		intentFilter.addAction("android.bluetooth.device.action.FOUND");
		intentFilter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
		intentFilter.addAction("device");
		intentFilter.addAction("permission");
		context.registerReceiver(this.bluetoothReceiver, intentFilter);
	}

	public void initUsbCommAccessory() {
	}
	
	public void initUsbCommHost() {
		com.brivaza.android.sdk.bp.log.BPLog.print("DeviceManager", "initUsbCommHost()");
		// Any earlier interface is closed before it is replaced, so a repeated call starts from a
		// new interface.
		if (uartInterface != null)
			uartInterface.close();
		uartInterface = new UartInterface(context);
		uartDeviceCount = 0;
		uartDeviceCount = uartInterface.getUartDeviceCount();
		// With no UART device found, nothing is opened and no connection thread starts; exceptions
		// from open, setConfig or startConnectUSB are swallowed.
		if (uartDeviceCount > 0) {
			try {
				uartInterface.open();

				uartInterface.setConfig(baudRate, dataBits, stopBits, parity, flowControl);

				startConnectUSB();
			} catch (Exception e) {
			}
		}
	}

	private int uartDeviceCount;

	/**
	 * Returns true when the top running task belongs to a package other than packageName, and
	 * false when it matches or no task is listed.
	 */
	public boolean isRunInBackground(String packageName)
	{
		ActivityManager localActivityManager = (ActivityManager) this.context.getSystemService("activity");
		List localList = localActivityManager.getRunningTasks(100);
		if ((localList.size() > 0) && (localList.size() > 0))
			return !packageName.equals(((ActivityManager.RunningTaskInfo) localList.get(0)).topActivity.getPackageName());
		return false;
	}


	public void reStart() {
		startConnectUSB();
	}

    public void startConnectUSB()
	{
		connecting = true;
        new UsbConnectThread(this).start();
	}

    public void usbConnectTimer() {
        usbConnectTask = new UsbConnectTimerTask(this);
        try {
            // Runs the task after 50 ms and then every 50 ms; if the timer has been cancelled,
            // schedule throws IllegalStateException, which is only printed.
            usbTimer.schedule(usbConnectTask, 50, 50);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private Timer usbTimer = new Timer();
}
