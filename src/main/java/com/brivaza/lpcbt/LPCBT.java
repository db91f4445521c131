/*
 * Drives Android Bluetooth LE central work for one or more peripherals: scanning, connecting,
 * resolving a fixed set of services, enabling notifications on a receive characteristic, reading a
 * chain of information characteristics and writing commands. Results from the GATT callback are
 * stored in fields, and then an LPCBTNotify observer method is called so the app can read them
 * through the getters. mBluetoothGatt is the connection opened most recently and the target of
 * discovery and reads. mapBleGatt and mapBleTrans, keyed by the MAC address without colons, hold
 * each connection whose services were resolved and serve sendData and disconnect. Callers set
 * lpcbtdevice before discoverService, call discoverService once onServicesDiscovered has fired,
 * and call getIDPS only after that.
 */
package com.brivaza.lpcbt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.brivaza.lpcbt.callback.LPCBTNotify;
import com.brivaza.lpcbt.callback.LPCBTNotifyImpl;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * One instance serves every connection it opens, because all of them share the single
 * mGattCallback below and the fields it writes.
 */
public class LPCBT {

	private Context mContext;
	private static String TAG = LPCBT.class.getSimpleName();
	/**
	 * Static, so every instance shares one adapter, and each constructor call replaces it.
	 */
	private  static BluetoothAdapter mBluetoothAdapter ;
	private  BluetoothGatt mBluetoothGatt;
	/**
	 * Public and static. When it is set, the next scan result stops the scan instead of notifying
	 * observers.
	 */
	public static boolean destroy = false;
	private  String mBluetoothDeviceAddress;
    private LPCBTDevice lpcbtdevice;

	private BluetoothDevice mDevice;
	boolean debug = false;

	private BluetoothGattService mGattServiceIDPS;
	private BluetoothGattService mGattServiceComm;
	private BluetoothGattCharacteristic mGattCharacteristicTrans;
	private BluetoothGattCharacteristic mGattcharacteristicReceive;

	private String protocol = "";
	private String acceName = "";
	private String acceFirm = "";
	private String acceHard = "";
	private String acceManu = "";
	private String acceMode = "";
	private String acceSeri = "";

	
	/**
	 * Keys drop the colons from the address, so "AA:BB:CC:DD:EE:FF" is stored as "AABBCCDDEEFF".
	 * Entries are added only by a successful discoverService and removed on disconnection.
	 */
	private  Map<String, BluetoothGatt> mapBleGatt = new HashMap<String, BluetoothGatt>();
	private  Map<String, BluetoothGattCharacteristic> mapBleTrans = new HashMap<String, BluetoothGattCharacteristic>();
	
	/**
	 * These hold the values from the latest callback only, so an observer must read them inside
	 * its notification before the next callback overwrites them.
	 */
	private int status, newState;
	private UUID charUuid;
	private int rssi;

	private byte[] scanRecord;
	private byte[] characteristicReadValue;
	/**
	 * Holds the payload of the latest notification from any device. The observer receives the
	 * device separately to tell the sources apart.
	 */
	private byte[] characteristicChangedValue;
	private byte[] descriptorReadValue;

	public boolean isEnableNotification = false;
	

	/**
	 * Public, so callers may swap the default observer created in the constructor for their own.
	 */
	public LPCBTNotify lpcbtNotify;

	public void setLpcbtdevice(LPCBTDevice lpcbtdevice){
		this.lpcbtdevice = lpcbtdevice;
	}
	
	/**
	 * Obtains the adapter from the system Bluetooth service and installs a default LPCBTNotifyImpl
	 * observer.
	 */
	public LPCBT (Context context){
        mContext = context;
        lpcbtNotify = new LPCBTNotifyImpl();
        final BluetoothManager bluetoothManager =(BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }
	
	public BluetoothDevice getLpcbtDevice(){
		return mDevice;
	}
	
	public String getProtocol() {
		return protocol;
	}
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getAcceName() {
		return acceName;
	}
	public void setAcceName(String acceName) {
		this.acceName = acceName;
	}
	public String getAcceFirm() {
		return acceFirm;
	}
	public void setAcceFirm(String acceFirm) {
		this.acceFirm = acceFirm;
	}
	public String getAcceHard() {
		return acceHard;
	}
	public void setAcceHard(String acceHard) {
		this.acceHard = acceHard;
	}
	public String getAcceManu() {
		return acceManu;
	}
	public void setAcceManu(String acceManu) {
		this.acceManu = acceManu;
	}
	public String getAcceMode() {
		return acceMode;
	}
	public void setAcceMode(String acceMode) {
		this.acceMode = acceMode;
	}
	public String getAcceSeri() {
		return acceSeri;
	}
	public void setAcceSeri(String acceCapt) {
		this.acceSeri = acceCapt;
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getNewState() {
		return newState;
	}
	public void setNewState(int newState) {
		this.newState = newState;
	}
	
	public UUID getCharUuid() {
		return charUuid;
	}
	public void setCharUuid(UUID charUuid) {
		this.charUuid = charUuid;
	}

	public int getRssi() {
		return rssi;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	
	public byte[] getScanRecord() {
		return scanRecord;
	}
	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}
	
	public byte[] getCharacteristicReadValue() {
		return characteristicReadValue;
	}
	public void setCharacteristicReadValue(byte[] characteristicReadValue) {
		this.characteristicReadValue = characteristicReadValue;
	}
	public byte[] getCharacteristicChangedValue() {
		return characteristicChangedValue;
	}
	public void setCharacteristicChangedValue(byte[] characteristicChangedValue) {
		this.characteristicChangedValue = characteristicChangedValue;
	}

	public byte[] getDescriptorReadValue() {
		return descriptorReadValue;
	}
	public void setDescriptorReadValue(byte[] descriptorReadValue) {
		this.descriptorReadValue = descriptorReadValue;
	}
	
	/************************************************************************/
	/** GATT Callback methods 																**/
	/************************************************************************/
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() { 
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) { 
            	// The device and rssi are stored before the observer is called, so getLpcbtDevice
            	// and getRssi return this result. Each new result overwrites the last.
            	mDevice = device;
                setRssi(rssi);
				if (!destroy) {
					lpcbtNotify.onScanResultNotifyObserver();
				} else {
					stopScanDevice();
				}
        }
	};

	/**
	 * Uses the legacy startLeScan API. stopScanDevice must pass the same mLeScanCallback object
	 * for the scan to stop.
	 */
	public void startScanDevice(){
		if (debug)
			Log.d(TAG,"开始扫瞄～～");
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}
	
	public void stopScanDevice(){
		if (debug)
			Log.d(TAG,"停止扫瞄");
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Set in onServicesDiscovered. discoverService uses it to pick index 1 rather than index 0 of
	 * the lpcbtdevice COMM arrays.
	 */
	private boolean isQualcomm = false;


	/**
	 * Shared by every connection that connectDevice or connectDeviceEx opens, so the gatt
	 * argument, not mBluetoothGatt, identifies which device a callback is about.
	 */
	private  final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// Marks whether the current successful discovery matched the special service, so that
		// isQualcomm can be reset when it did not.
		boolean isTest = false;

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			// Whatever the status, notification is enabled on the descriptor's owning
			// characteristic through mBluetoothGatt.
			BluetoothGattCharacteristic mHRMcharac = descriptor.getCharacteristic();

			enableNotification( true,  mHRMcharac);
		};

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) { // 连接状态改变执行此方法
			if (debug)
				Log.d(TAG, "连接状态变化 MAC:" + gatt.getDevice().getAddress() + " --- status:"  + status + " --- newState:" + newState);
			// Updated first, so the observer notified at the end can see which device changed
			// state.
			mDevice = gatt.getDevice();
			
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (debug) {
					Log.d(TAG, "创建低功耗蓝牙连接");
				}
				// Discovery runs on the gatt passed in, so each connected device discovers its own
				// services.
				boolean isSus = gatt.discoverServices();
                // The timer fields are shared, so a new connection cancels the watchdog still
                // pending for any earlier one before starting its own.
                cancelDiscoveryTimer();
                discoveryServiceTimer = new Timer();
                discoveryServiceTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        cancelDiscoveryTimer();
						// Only disconnects here. Cleanup happens when the resulting
						// STATE_DISCONNECTED callback arrives.
						gatt.disconnect();
                    }
                };
                // Watchdog for service discovery: if onServicesDiscovered with GATT_SUCCESS does
                // not cancel it within 4000 ms, this connection is dropped. A failed
                // discovery does not cancel it, so that connection is still dropped after 4 s.
                discoveryServiceTimer.schedule(discoveryServiceTimerTask, 4000);

				if (debug) {
					Log.i(TAG, "发现低功耗蓝牙服务:" + isSus);
				}
				
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (debug)
					Log.e(TAG, "低功耗蓝牙连接断开:" + gatt.getDevice().getAddress());

				// Cleanup order: turn off notifications on the mapped connection, release
				// mBluetoothGatt if it is this connection, then close the mapped object and drop
				// both map entries.
				if(mapBleGatt.get(gatt.getDevice().getAddress().replace(":", "")) != null){
					if (debug)
					Log.d(TAG, "mapBleGatt disableNOtification");
					disableNOtification(mapBleGatt.get(gatt.getDevice().getAddress().replace(":", "")));
				}
				
				// Nulling the field stops readCharacteristic, the read chain and
				// enableNotification from using a closed object.
				if(gatt == mBluetoothGatt){
					gatt.close();
					mBluetoothGatt = null;
				}

				if (mBluetoothGatt != null && mapBleGatt.get(gatt.getDevice().getAddress().replace(":", "")) != null &&
						mapBleGatt.get(gatt.getDevice().getAddress().replace(":", "")).equals(mBluetoothGatt)) {
					if (debug)
					Log.d(TAG, "mBluetoothGatt = null");
					mBluetoothGatt = null;
				}
				
				// Once both entries are removed, sendData and disconnect(mac) no longer find this
				// device.
				if(mapBleGatt.get(gatt.getDevice().getAddress().replace(":", "")) != null){
					
					BluetoothGatt btg = mapBleGatt.get(gatt.getDevice().getAddress().replace(":", ""));
					if(btg != null){
					    btg.close();
					}
					mapBleGatt.remove(gatt.getDevice().getAddress().replace(":", ""));
					
					mapBleTrans.remove(gatt.getDevice().getAddress().replace(":", ""));
				}
			
			}

			// These are stored after cleanup, so the observer already sees the maps without this
			// device.
			setStatus(status);
			setNewState(newState);
			lpcbtNotify.onConnectionStateChangeNotifyObserver();

		};

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) { //收到服务列表时执行此方法
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (debug) {
					Log.d(TAG, "扫到服务");
				}
				cancelDiscoveryTimer();
				isTest = false;
				List<BluetoothGattService> mslist = gatt.getServices();
				
			    for (BluetoothGattService service : mslist) {
			    	
					if (debug) {
						Log.i(TAG, "服务名称: " + service.getUuid());
					}
					// Matches only when the advertised name contains "Activity" and one of the
					// services has exactly the fixed UUID string.
					String deviceName = gatt.getDevice().getName();
					if (deviceName != null && deviceName.contains("Activity") && service.getUuid().toString().equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {
						isQualcomm = true;

						isTest = true;
					}
				}

				// isTest is cleared at the start of each successful discovery, so isQualcomm
				// reflects only the device just discovered.
				if (!isTest) {
					isQualcomm = false;
				}
				
			} else {
				if (debug) {
					Log.e(TAG, "显示创建的服务并写使能失败");
				}
			}

			// Observers get true here only when discovery succeeded. discoverService can also
			// report false.
			lpcbtNotify.onServicesDiscoveredNotifyObserver(status == BluetoothGatt.GATT_SUCCESS);
		};

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			
			if (debug)
				Log.d(TAG, "onDescriptorWrite()");
			
			lpcbtNotify.onDescriptorWrite();
		}

		
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)  {
			
			// Reads form a chain that one getIDPS call starts: protocol, name, firmware, hardware,
			// manufacturer, model, serial. Each matched UUID stores its value and requests the
			// next read. The observer is called after every read, with charUuid telling which one,
			// so a full chain gives seven notifications. The chain stops wherever a characteristic
			// is not found.
			byte[] charac = characteristic.getValue();
			UUID uuid = characteristic.getUuid();

			if (debug)
				if (charac != null && debug) {  Log.d(TAG, "charac" + Bytes2HexString(charac)); }  // 收到的特征值
			if (debug)
				if (charac == null) {  Log.e(TAG, "idps 为空"); } // 收到的idps信息

				// NullPointerException arises when lpcbtdevice is unset, when a UUID getter
				// returns null (UUID.fromString rejects null), or when the value bytes are null
				// (new String rejects null). The observer then gets false.
				try {
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_PROTOCOL_STRING()))){
						try {
							protocol = new String(charac,"UTF-8");

							setProtocol(protocol);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_31();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_ACCESSORY_NAME()))){
						try {
							acceName = new String(charac,"UTF-8");
							setAcceName(acceName);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_26();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_FIRMWARE_VERSION()))){
						try {
							acceFirm = new String(charac,"UTF-8");
							setAcceFirm(acceFirm);
							if (debug)
								Log.d(TAG, "acceFirm:" + acceFirm);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_27();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_HARDWARE_VERSION()))){
						try {
							acceHard = new String(charac,"UTF-8");
							setAcceHard(acceHard);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_29();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_ACCESSORY_MANUFA()))){
						try {
							acceManu = new String(charac,"UTF-8");
							setAcceManu(acceManu);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_24();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_ACCESSORY_MODEL()))){
						try {
							acceMode = new String(charac,"UTF-8");
							setAcceMode(acceMode);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						read_uuid_read_25();
					}
					if(uuid.equals(UUID.fromString(lpcbtdevice.get_ACCESSORY_SERIAL()))){
						// The serial is kept as uppercase hex rather than decoded text, so bytes
						// {0x0A, 0xFF} become "0AFF".
						acceSeri = Bytes2HexString(charac);
						setAcceSeri(acceSeri);
						
					}
				} catch (NullPointerException e) {
					if (debug)
						Log.i(TAG, " idps NullPointerException");
					setCharUuid(uuid);
					setStatus(status);
					lpcbtNotify.onCharacteristicReadNotifyObserver(false);
					return;
				} 
				
				// The next read in the chain is only queued at this point, and its result arrives
				// in a later call to this method.
				setCharUuid(uuid);
				setStatus(status);
				lpcbtNotify.onCharacteristicReadNotifyObserver(true);
				
		}

		/**
		 * 接收数据包方法
		 */
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) { //收到特征值执行此方法
			// Stored before the observer is called so getCharacteristicChangedValue returns this
			// payload.
			setCharacteristicChangedValue(characteristic.getValue());

			lpcbtNotify.onCharacteristicChangedNotifyObserver(gatt.getDevice());
		}
	};

    /**
     * Only one discovery watchdog exists at a time across all connections; cancelDiscoveryTimer
     * clears it.
     */
    Timer discoveryServiceTimer;

    TimerTask discoveryServiceTimerTask;

	/**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     *
     * @return Return true if the connection is initiated successfully. The connection result is reported asynchronously through the callback.
     */
	@SuppressWarnings("deprecation")
	public boolean connectDeviceEx(String address) {
		
		if (debug)
			Log.d(TAG, "开始连接");


		if (mBluetoothAdapter == null || address == null) {
			if (debug)
				Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// getRemoteDevice throws IllegalArgumentException for a malformed address, so only a
		// well-formed address reaches the null check.
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			if (debug) {
				Log.w(TAG, "Device not found.  Unable to connect.");
			}
			return false;
		}
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		if (debug) {
			Log.d(TAG, "Trying to create a new connection.");
		}
		mBluetoothDeviceAddress = address;
		return true;
	}

    /**
     * 连接GATT服务器
     *
     * @param address 连接设备地址
     * @return
     */
	@SuppressWarnings("deprecation")
	public boolean connectDevice(String address) {
		
		if (debug)
			Log.d(TAG, "开始连接");

		if (mBluetoothAdapter == null || address == null) {
			if (debug)
				Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// For the same address with a live GATT object, it reconnects that object instead of
		// creating a second one.
		if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
				&& mBluetoothGatt != null) {
			if (debug)
				Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
			return mBluetoothGatt.connect();
		}
		
		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			if (debug) {
				Log.w(TAG, "Device not found.  Unable to connect.");
			}
			return false;
		}
		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		if (debug) {
			Log.d(TAG, "Trying to create a new connection.");
		}
		mBluetoothDeviceAddress = address;
		return true;
	}
	
	
	/**
	 * Only disableNOtification uses this constant. enableNotification takes the descriptor UUID
	 * from lpcbtdevice instead.
	 */
	private String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * 设置刷新时间
	 */
	static BluetoothGatt refreshGatt;
	Timer refreshTimer;
	TimerTask refreshTask;

	/**
	 * mac must be in the colon-free key form. Clears the device's cached services, then
	 * disconnects 4000 ms later. A new call cancels any pending refresh timer before scheduling
	 * its own.
	 */
	public void refresh(String mac){
		BluetoothGatt  gatt = mapBleGatt.get(mac);
		if(gatt!= null) {
			boolean isfresh = refreshDeviceCache(mapBleGatt.get(mac));
			if (debug) {
                Log.d(TAG, "清除蓝牙缓存：" + isfresh);
            }
			refreshGatt = gatt;
			cancelRefresh();
            refreshTimer = new Timer();
            refreshTask = new TimerTask() {
                @Override
                public void run() {
                    cancelRefresh();
                    if (debug) {
                        Log.i(TAG, "刷新时间到 断开连接");
                    }
                    refreshGatt.disconnect();
                }
            };
            refreshTimer.schedule(refreshTask, 4000);
		}
	}

	/**
	 * When mac is not in the map, for example before discoverService succeeded, this falls back to
	 * the latest connection. The maps are cleaned up later in the disconnect callback.
	 */
	public void disconnect(String mac){
		if(debug) {
			Log.e(TAG, "disconnect:" + mac);
		}
		BluetoothGatt gatt =mapBleGatt.get(mac);
		if(gatt != null){
			gatt.disconnect();
		}else {
			if(mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
		}
	 }	
	
	/**
	 * 单次读取特征值
	 * @param characteristic
	 */
	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		
        // Only mBluetoothGatt is used, so reads always go to the connection opened most recently.
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
        	if(debug)
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

		mBluetoothGatt.readCharacteristic(characteristic);
	}
	
	/**
	 * 发服务
	 * @throws NullPointerException
	 */
	public void discoverService()throws NullPointerException{
		
		mGattServiceIDPS = mBluetoothGatt.getService(UUID.fromString(lpcbtdevice.get_BLE_IDPS()));
		if (mGattServiceIDPS != null){
			if (debug)
				Log.i(TAG, "mGattServiceIDPS --- OK");

		}else{
			if (debug)
				Log.e(TAG, "mGattServiceIDPS --- ERROR");

		}


		String comServiceUuid = "";
        // For the comm service, index 1 is used only when the array has more than one entry.
        // Otherwise index 0 is used.
        if (isQualcomm && lpcbtdevice.get_COMM_SERVICE().length > 1) {
            comServiceUuid = lpcbtdevice.get_COMM_SERVICE()[1];
        } else {
            comServiceUuid = lpcbtdevice.get_COMM_SERVICE()[0];
        }

		mGattServiceComm = mBluetoothGatt.getService(UUID.fromString(comServiceUuid));
		if (mGattServiceComm != null){
			if (debug)
				Log.i(TAG, "mGattServiceComm --- OK");

		}else{
			if (debug)
				Log.e(TAG, "mGattServiceComm --- ERROR");

		}

		String comTransmitUuid = "";
        if (isQualcomm) {
            comTransmitUuid = lpcbtdevice.get_COMM_TRANSMIT()[1];
        } else {
            comTransmitUuid = lpcbtdevice.get_COMM_TRANSMIT()[0];
        }

		mGattCharacteristicTrans = mGattServiceComm.getCharacteristic(UUID.fromString(comTransmitUuid));
		if (mGattCharacteristicTrans != null){
			if (debug)
				Log.i(TAG, "mGattCharacteristicTrans --- OK");

		}else{
			if (debug)
				Log.e(TAG, "mGattCharacteristicTrans --- ERROR");

		}

		String comReceiveUuid = "";
        if (isQualcomm) {
            comReceiveUuid = lpcbtdevice.get_COMM_RECEIVE()[1];
        } else {
            comReceiveUuid = lpcbtdevice.get_COMM_RECEIVE()[0];
        }

		// With write-without-response, sendData writes do not wait for an acknowledgement from the
		// device.
		mGattCharacteristicTrans.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		mGattcharacteristicReceive = mGattServiceComm.getCharacteristic(UUID.fromString(comReceiveUuid));
		if (mGattcharacteristicReceive != null){
			if (debug)
				Log.i(TAG, "mGattcharacteristicReceive --- OK");

		}else{
			if (debug)
				Log.e(TAG, "mGattcharacteristicReceive --- ERROR");

		}

		// Success requires both services. Only then is the device registered for sendData and the
		// descriptor write started, and onDescriptorWrite later reports that write to the
		// observer.
		if (mGattServiceIDPS == null || mGattServiceComm == null){
			if (debug)
				Log.e(TAG, "不是标准UUID，UUID不对");
            lpcbtNotify.onServicesDiscoveredNotifyObserver(false);
		}else{
            mapBleGatt.put(mBluetoothGatt.getDevice().getAddress().replace(":", ""), mBluetoothGatt);
            mapBleTrans.put(mBluetoothGatt.getDevice().getAddress().replace(":", ""), mGattCharacteristicTrans);
			
			//使能Receive组件
			enableNotification(true, mGattcharacteristicReceive);
		}
				
	}

    /**
     * Nulls both fields after cancelling, so repeat calls do nothing. It is also called from the
     * timer's own task.
     */
    private void cancelDiscoveryTimer() {
        if(debug) {
			Log.e(TAG, "cancelDiscoveryTimer");
		}
        if (discoveryServiceTimerTask != null) {
            discoveryServiceTimerTask.cancel();
            discoveryServiceTimerTask = null;
        }
        if (discoveryServiceTimer != null) {
            discoveryServiceTimer.cancel();
            discoveryServiceTimer = null;
        }
    }
	
    //设置通知
	public boolean enableNotification(boolean enable, BluetoothGattCharacteristic characteristic) {

		if (mBluetoothGatt == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			return false;
		}
		
		BluetoothGattDescriptor clientConfig = characteristic.getDescriptor(UUID.fromString(lpcbtdevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
		if (clientConfig != null) {
			byte[] val = new byte[]{0, 1};
			clientConfig.setValue(val);

			if (enable) {
				if (debug)
					Log.i(TAG,"enable notification");
				clientConfig.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			} else {
				if (debug)
					Log.i(TAG,"disable notification");
				clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			}
			return mBluetoothGatt.writeDescriptor(clientConfig);
		}
		return false;
	}
	

	//断开使能
	private boolean disableNOtification(BluetoothGatt gatt) {

		if (gatt == null || !gatt.setCharacteristicNotification(mGattcharacteristicReceive, false)) {
			return false;
		}
		
		BluetoothGattDescriptor clientConfig = mGattcharacteristicReceive.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
		if (clientConfig != null) {
			byte[] val = new byte[]{0, 1};
			clientConfig.setValue(val);

				Log.i(TAG,TAG + "disable notification");
				clientConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			return gatt.writeDescriptor(clientConfig);
		}
		return false;
		
	}
	
	/**
	 * 读IDPS详细信息
	 */
	public void getIDPS() {
        if (debug)
            Log.e(TAG, "getIDPS");

		  read_uuid_read_30();
    }
	
	/**
	 * 读特征值 0x2a30
	 */
	public void read_uuid_read_30() {
		if (debug)
			Log.i(TAG, "read 0x2A30 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		if (debug)
			Log.i(TAG, "lpcbtdevice.get_PROTOCOL_STRING():" + lpcbtdevice.get_PROTOCOL_STRING());
		BluetoothGattCharacteristic mMNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_PROTOCOL_STRING()));
		
		if (mMNS == null) {
			if (debug)
				Log.e(TAG,"Protocol String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mMNS);
	}
	
	/**
	 * 读特征值 0x2a31
	 */
	public void read_uuid_read_31() {
		if (debug)
			Log.i(TAG, "read 0x2A31 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_ACCESSORY_NAME()));
		
		if (mSNS == null) {
			Log.e(TAG,"Accessory name String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	/**
	 * 读特征值 0x2a26
	 */
	public void read_uuid_read_26() {
		if (debug)
			Log.i(TAG, "read 0x2A26 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_FIRMWARE_VERSION()));
		
		if (mSNS == null) {
			if (debug)
				Log.e(TAG,"Firmware verson String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	/**
	 * 读特征值 0x2a27
	 */
	public void read_uuid_read_27() {
		if (debug)
			Log.i(TAG, "read 0x2A27 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_HARDWARE_VERSION()));
		
		if (mSNS == null) {
			if (debug)
				Log.e(TAG,"Firmware verison String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	/**
	 * 读特征值 0x2a29
	 */
	public void read_uuid_read_29() {
		if (debug)
			Log.i(TAG, "read 0x2A29 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_ACCESSORY_MANUFA()));
		
		if (mSNS == null) {
			if (debug)
				Log.e(TAG,"Accessory manufature String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	/**
	 * 读特征值 0x2a24
	 */
	public void read_uuid_read_24() {
		if (debug)
			Log.i(TAG, "read 0x2A24 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_ACCESSORY_MODEL()));
		
		if (mSNS == null) {
			if (debug)
				Log.e(TAG,"Accessory model String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	/**
	 * 读特征值 0x2a25
	 */
	public void read_uuid_read_25() {
		if (debug)
			Log.i(TAG, "read 0x2A25 uuid charachteristic");

		if (mGattServiceIDPS == null) {
			if (debug)
				Log.e(TAG, "Device Information Service Not Found!!!");
			return;
		}
		BluetoothGattCharacteristic mSNS = mGattServiceIDPS
				.getCharacteristic(UUID.fromString(lpcbtdevice.get_ACCESSORY_SERIAL()));
		
		if (mSNS == null) {
			if (debug)
				Log.e(TAG,"Accessory serial String Characteristic Not Found!!!");
			return;
		}
		mBluetoothGatt.readCharacteristic(mSNS);
	}
	
	
	
	
	/**
	 * Works only for devices registered by a successful discoverService. Both the connection and
	 * its transmit characteristic are looked up by the colon-free address.
	 */
	public void sendData(BluetoothDevice device, byte[] command) {
		BluetoothGatt bg = device != null ? mapBleGatt.get(device.getAddress().replace(":", "")) : null;
		BluetoothGattCharacteristic bc = device != null ? mapBleTrans.get(device.getAddress().replace(":", "")) : null;

		if (device == null || bg == null) {
			if (debug)
				Log.e(TAG, "device is null");
			return;
		}

		if (bc == null) {
			if (debug)
				Log.e(TAG, "CHRASTERISTIC_SEND is not created");
			return;
		}

		// send
		bc.setValue(command);
		bg.writeCharacteristic(bc);

	}
	

	/**
	 * Calls BluetoothGatt's non-public refresh method by reflection. Any exception, including the
	 * method being absent, gives false.
	 */
	private boolean refreshDeviceCache(BluetoothGatt gatt){
		BluetoothGatt localBluetoothGatt = gatt;
		try {
	        	Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
				if (localMethod != null) {
					return (Boolean) localMethod.invoke(localBluetoothGatt);
				} 
			}  catch (Exception localException) {
	        	Log.e(TAG, "An exception occured while refreshing device");
	        }
		return false;
	}
	
	/**
	 * Acts only on the latest connection and leaves the map entries in place.
	 */
	public void close() {
		
        if (mBluetoothGatt != null) {
        	mBluetoothGatt.disconnect();
        	mBluetoothGatt.close();
        	mBluetoothGatt = null;
        }

	}
	
	/**
	 * Disconnects and closes every registered connection but leaves the entries in both maps.
	 */
	public void closeAll() {
		Iterator<Entry<String, BluetoothGatt>> iter = mapBleGatt.entrySet().iterator();
		while(iter.hasNext()){
        	Map.Entry<String, BluetoothGatt> entry = (Map.Entry<String, BluetoothGatt>) iter.next();
        	entry.getValue().disconnect();
        	entry.getValue().close();
	        }
        
	}
	
	/**
	 * Masks each byte with 0xFF so negative bytes give two digits. {0x05, -1} gives "05" + "FF" =
	 * "05FF", and an empty array gives "".
	 */
	private static String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}

	/**
	 * Cancels and nulls both refresh fields, so calling it with nothing pending does nothing.
	 */
	private void cancelRefresh() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

}
