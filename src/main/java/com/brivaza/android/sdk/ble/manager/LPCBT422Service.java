/*
 * Android service that drives BLE accessories through the imported GATT classes: it scans with a
 * timeout, connects, discovers services, enables notifications and writes commands to a per-device
 * characteristic. Accessory identity strings are read from characteristics of the IDPS service and
 * kept in static fields shared by all callers. Device-specific UUIDs come from lpcbtDevice, and
 * GATT events go to callback and handler classes that are given this service. bluetoothGatt is
 * obtained only asynchronously after onCreate requests the profile proxy, so scan and connect need
 * it to be set first.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.lpcbt.LPCBTDevice;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LPCBT422Service extends Service
  implements LPCBTService
{
  /**
   * Identity strings read from the accessory. They are static, so every instance and caller sees
   * the latest value set through the static setters.
   */
  static String protocol = "";
  static String acceName = "";
  static String acceFirm = "";
  static String acceHard = "";
  static String acceManu = "";
  static String acceMode = "";
  static String acceSeri = "";

  private static String TAG = "LPCBT422Service";
  private BleBinder binder = new BleBinder(this);
  LPCBTDevice lpcbtDevice;
  BluetoothDevice currentDevice;
  BluetoothDevice device;
  private BluetoothDevice connectingDevice;
  boolean destroyed = false;
  private Map pendingMap = new HashMap();
  private List pendingList = new ArrayList();
  private boolean bleStarted = false;
  DeviceManager deviceManager = DeviceManager.getInstance();
  private boolean debugEnabled = true;

  public int flagBleLink = 0;
  /**
   * Milliseconds that pass after a scan starts before ScanTimeoutTask2 runs, which is 2 seconds.
   */
  private long scanTimeout = 2000L;
  private Timer scanTimer = null;
  private TimerTask scanTimerTask = null;
  Handler handler = new BleHandler(this);

  private BluetoothAdapter bluetoothAdapter = null;
  BluetoothGatt bluetoothGatt = null;
  DeviceInfo idps = new DeviceInfo();
  ConnectionCallback gattCallback = new BleGattCallback(this);
  Context context;
  boolean connecting = false;
  boolean useAlternateUuids = false;
  Map deviceStateMap = new HashMap();
  /**
   * Keyed by the device MAC without colons, as sendData looks it up; a device needs an entry here
   * before sendData writes anything.
   */
  Map<String, BluetoothGattService> serviceMap = new HashMap();
  Map<String, BluetoothGattCharacteristic> characteristicMap = new HashMap();
  LcbtCommand dataCallback;
  BaseLpcbtDevice connection;

  /**
   * Formats each byte as two uppercase hex digits, adding a leading zero where needed, so {0x0A,
   * (byte)0xFF} gives "0AFF"; an empty array gives "".
   */
  static String bytesToHex(LPCBT422Service service, byte[] bytes)
  {
    String hex = "";
    for (int i = 0; i < bytes.length; i++) {
      String digits = Integer.toHexString(bytes[i] & 0xFF);
      if (digits.length() == 1)
        digits = new StringBuilder(String.valueOf('0')).append(digits).toString();
      hex = new StringBuilder(String.valueOf(hex)).append(digits.toUpperCase()).toString();
    }
    return hex;
  }

  /**
   * Stops scanning and stores the device, then posts message 12, on which BleHandler connects it
   * outside the scan callback.
   */
  void connectLater(BluetoothDevice bluetoothDevice)
  {
    scan(false);
    this.device = bluetoothDevice;
    this.handler.sendEmptyMessage(12);
  }

  static void handleDeviceEvent(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
  }

  /**
   * Requests a read of the accessory name characteristic under the IDPS service. Nothing happens
   * when the service or the characteristic is missing, and no value is returned here.
   */
  static void readAccessoryName(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_NAME()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  /**
   * Same lookup as readAccessoryName, but for the firmware version characteristic.
   */
  static void readFirmwareVersion(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_FIRMWARE_VERSION()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  static void readHardwareVersion(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_HARDWARE_VERSION()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  static void readManufacturer(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MANUFA()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  static void readModel(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MODEL()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  /**
   * Same lookup as readAccessoryName, but for the serial characteristic.
   */
  static void readSerial(LPCBT422Service service, BluetoothDevice bluetoothDevice)
  {
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_SERIAL()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  /**
   * Uses currentDevice rather than a parameter, so the connected device must be recorded first.
   */
  static void readProtocolString(LPCBT422Service service)
  {
    BluetoothDevice bluetoothDevice = service.currentDevice;
    BluetoothGattService gattService = service.bluetoothGatt.getService(bluetoothDevice, UUID.fromString(service.lpcbtDevice.get_BLE_IDPS()));
    if (gattService != null) {
      BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(service.lpcbtDevice.get_PROTOCOL_STRING()));
      if (characteristic != null)
        service.bluetoothGatt.readCharacteristic(characteristic);
    }
  }

  /**
   * Builds a new LPCBT422GattCallback bound to the given service on each call.
   */
  static BluetoothGattCallback createGattCallback(LPCBT422Service service)
  {
    return new LPCBT422GattCallback(service);
  }

  public static String getAcceFirm()
  {
    return acceFirm;
  }

  public static String getAcceHard()
  {
    return acceHard;
  }

  public static String getAcceManu()
  {
    return acceManu;
  }

  public static String getAcceMode()
  {
    return acceMode;
  }

  public static String getAcceName()
  {
    return acceName;
  }

  public static String getAcceSeri()
  {
    return acceSeri;
  }

  public static String getProtocol()
  {
    return protocol;
  }

  public static void setAcceFirm(String value)
  {
    acceFirm = value;
  }

  public static void setAcceHard(String value)
  {
    acceHard = value;
  }

  public static void setAcceManu(String value)
  {
    acceManu = value;
  }

  public static void setAcceMode(String value)
  {
    acceMode = value;
  }

  public static void setAcceName(String value)
  {
    acceName = value;
  }

  public static void setAcceSeri(String value)
  {
    acceSeri = value;
  }

  public static void setProtocol(String value)
  {
    protocol = value;
  }

  /**
   * Stops scanning and cancels the pending timeout. scanTimer and scanTimerTask are created only
   * in scanLpcbtDevice, so calling this before a scan has started throws NullPointerException.
   */
  public void cancelScanTimer()
  {
    scan(false);
    this.scanTimerTask.cancel();
    this.scanTimer.cancel();
  }

  /**
   * Walks the advertising data as length, type, data records and returns true only when a Flags
   * record (type 1) has neither of its two low bits set.
   */
  public boolean checkIfBroadcastMode(byte[] scanRecord)
  {
    boolean broadcastMode = false;
    int i = 0;
    while (i < scanRecord.length - 2) {
      int typeIndex = i + 1;
      // A zero length marks the end of the records, and scanning stops there with false.
      int length = scanRecord[i];
      if (length == 0)
        break;
      i = typeIndex + 1;
      switch (scanRecord[typeIndex]) {
      case 1:
        // Flags field: no discoverable-mode bits set means broadcast mode.
        if (length >= 2) {
          // For example, a flags byte of 0x06 gives 0x06 & 3 = 2, so the method returns false,
          // while 0x04 gives 0 and returns true. The first Flags record with data decides the
          // result.
          if ((scanRecord[i] & 0x3) <= 0)
            broadcastMode = true;
          return broadcastMode;
        }
        // A Flags record of length 1 has no data byte, and i already points at the next record, so
        // the loop continues without skipping anything.
        if (length == 1)
          continue;
        break;
      default:
        break;
      }
      // Skips the data bytes of a record: length counts the type byte, so length - 1 bytes remain.
      i += length - 1;
    }
    return broadcastMode;
  }

  /**
   * Scanning is stopped first, and nothing more happens when DeviceManager.isHomeKey() is true.
   * Otherwise the method broadcasts MSG_BLE_CONNECTING_DEVICE with the colonless MAC, records the
   * device in both device and connectingDevice, and starts the GATT connection.
   */
  @Override
  public void connect(BluetoothDevice bluetoothDevice, boolean autoConnect)
  {
    scan(false);
    if ((DeviceManager.isHomeKey()))
      return ;
    sendBroadcast(new Intent(DeviceManager.MSG_BLE_CONNECTING_DEVICE).putExtra("mac", bluetoothDevice.getAddress().replace(":", "")));
    String str2 = TAG;
    new StringBuilder("开始连接低功耗设备并停止扫描 myDevice:").append(bluetoothDevice.getAddress());

    this.device = bluetoothDevice;
    this.connectingDevice = bluetoothDevice;
    this.bluetoothGatt.connect(bluetoothDevice, false);
  }

  /**
   * Cancels only when a GATT proxy exists and a device is current; the device cancelled is the
   * argument, which may differ from currentDevice.
   */
  @Override
  public void disconnect(BluetoothDevice bluetoothDevice)
  {			
    if ((this.bluetoothGatt != null) && (this.currentDevice != null))
     {
      this.bluetoothGatt.cancelConnection(bluetoothDevice);
    }
  }

  /**
   * Discovers services on currentDevice; if the call throws, that device is disconnected, so a
   * failed discovery ends the link.
   */
  @Override
  public void discoverService(){
    try
    {
      this.bluetoothGatt.discoverServices(this.currentDevice);
      return;
    }
    catch (Exception exception)
    {
      disconnect(this.currentDevice); 
     }
  }

  /**
   * Turns notifications on or off for the characteristic, then writes the matching value to its
   * client characteristic configuration descriptor. Returns writeDescriptor's result, or false if
   * there is no GATT proxy, the local registration fails or the descriptor is missing.
   */
  public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic)
  {
    boolean bool = false;
	if ((this.bluetoothGatt != null)&&(this.bluetoothGatt.setCharacteristicNotification(characteristic, enable)))
    {
      BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(this.lpcbtDevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
      if (descriptor != null)
      {
        descriptor.setValue(new byte[] { 0, 1 });
        if (enable)
        	descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
       else
    	   descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        bool = this.bluetoothGatt.writeDescriptor(descriptor);
      }
    }
	return bool;

  }

  @Override
  public Context getContext()
  {
    // The service itself serves as the Context for callers.
    return this;
  }

  @Override
  public DeviceInfo getiDPS()
  {
    return this.idps;
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    return this.binder;
  }

  /**
   * The adapter and the GATT proxy are fetched only when not already held; the proxy request is
   * answered asynchronously through ProfileServiceListener.
   */
  @Override
  public void onCreate()
  {
    if (this.bluetoothAdapter == null)
      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (this.bluetoothGatt == null)
      BluetoothGattAdapter.getProfileProxy(this,new ProfileServiceListener(this), 7);
    this.destroyed = false;
  }

  /**
   * Marks the service destroyed, disconnects every device held in mapBluetooth40DeviceConnected,
   * then releases the GATT proxy if one was obtained.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    this.destroyed = true;
    Iterator iterator = mapBluetooth40DeviceConnected.entrySet().iterator();
    while (iterator.hasNext()) {
        Map.Entry entry =(Map.Entry) iterator.next();
      ((BaseLpcbtDevice)entry.getValue()).disconnect();
    }
    if (this.bluetoothGatt != null)
      BluetoothGattAdapter.closeProfileProxy(7, this.bluetoothGatt);
  }

  @Override
  public boolean onUnbind(Intent intent)
  {
    return super.onUnbind(intent);
  }

  /**
   * Starts or stops the GATT scan; bluetoothGatt must already be set, because it is not checked
   * here.
   */
  public void scan(boolean start)
  {
     if (start)
      this.bluetoothGatt.startScan();
    else
      this.bluetoothGatt.stopScan();
  }

  /**
   * Skipped entirely when DeviceManager.isHomeKey() is true. Otherwise any earlier timer is
   * cancelled before a new one is made, so only one timeout is pending, and ScanTimeoutTask2 runs
   * after scanTimeout (2000 ms).
   */
  @Override
  public void scanLpcbtDevice()
  {
	    if (!(DeviceManager.isHomeKey()))
	      {
	        scan(true);
	        if (this.scanTimer != null)
	          this.scanTimer.cancel();
	        this.scanTimer = new Timer();
	        this.scanTimerTask = new ScanTimeoutTask2(this);
	        this.scanTimer.schedule(this.scanTimerTask, this.scanTimeout);
	      }
	      
  }

  /**
   * The command is stored as dataCallback even when nothing is written. The write happens only
   * when the device, the GATT proxy and a serviceMap entry for its colonless MAC (such as
   * "001122334455") all exist, and characteristicMap holds a characteristic for that key.
   */
  @Override
  public void sendData(BluetoothDevice bluetoothDevice, byte[] data, LcbtCommand command)
  {
    this.dataCallback = command;
    if (bluetoothDevice != null)
      this.deviceStateMap.get(bluetoothDevice.getAddress().replace(":", ""));
    if ((bluetoothDevice == null) || (this.bluetoothGatt == null) || (this.serviceMap.get(bluetoothDevice.getAddress().replace(":", "")) == null))
      return;
    BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)this.characteristicMap.get(bluetoothDevice.getAddress().replace(":", ""));
    if (characteristic != null)
    {
      characteristic.setValue(data);
      characteristic.setWriteType(1);
      this.bluetoothGatt.writeCharacteristic(characteristic);
    }
  }

  public void setLinkDevieType(int flagBleLink)
  {
    this.flagBleLink = flagBleLink;
  }

  @Override
  public void stopLpcbtDevice()
  {
  }
}
