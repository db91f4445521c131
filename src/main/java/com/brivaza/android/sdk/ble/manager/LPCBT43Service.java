/*
 * Android service that runs low-power Bluetooth devices through an LPCBT object, which this class
 * uses but does not assign. Scanning runs with a timeout. Scan results whose names match a bit set
 * in flagBleLink stop the scan and post a handler message that connects. On connection a
 * controller is built from the device name, and identity reads fill deviceInfo; the serial read
 * starts identification. Notifications go to the device's command object or to the last sendData
 * callback. A disconnect reports state 0 and restarts scanning.
 */
package com.brivaza.android.sdk.ble.manager;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3Control;
import com.brivaza.android.sdk.am.bluetooth.lpcbt.AM3SControl;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.bluetooth.lpcbt.HS4Control;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;
import com.brivaza.lpcbt.LPCBT;
import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class LPCBT43Service extends Service implements LPCBTService, LPCBTCallBack {
    private LocalBinder binder = new LocalBinder(this);

    static String TAG = LPCBT43Service.class.getSimpleName();
    /**
     * When true, every sent and received packet is logged in hex.
     */
    static boolean debug = true;

    Context context;

    /**
     * Milliseconds after which ScanTimeoutTask runs once a scan starts.
     */
    private long scanDelay = 3000;


    DeviceManager deviceManager = DeviceManager.getInstance();

    /**
     * Bitmask of device types allowed to auto-connect: 0x1 "Activity", 0x2 "AM3S", 0x4 "Pulse",
     * 0x8 "Body Scale"; 0x5 allows "Pulse" and "Activity".
     */
    public int flagBleLink = 0;
    private Timer scanTimer = null;
    private TimerTask scanTask = null;

    /**
     * Connects are deferred through this handler using message 12.
     */
    Handler handler = new ServiceHandler(this);

    BluetoothDevice bluetoothDevice;
    Timer connectTimer;


    /**
     * Not scheduled in this class; DeviceConnectionCallback cancels it together with connectTimer
     * when a connection completes.
     */
    TimerTask connectTask;
    /**
     * Callback from the most recent sendData; it receives notifications from devices not yet in
     * the connected map.
     */
    private LcbtCommand lcbtCommand;
    private String cachedValue = "";

    DeviceInfo deviceInfo;

    BaseLpcbtDevice lpcbtDevice;

    LPCBT lpcbt;

    public LPCBT43Service() {
        super();
    }


    ConnectionCallback deviceCallback = new DeviceConnectionCallback(this);

    /**
     * Same format as Bytes2HexString: {0x01, (byte) 0xAB} gives "01AB".
     */
    private static String bytesToHexString(byte[] bytes) {
        String result = "";
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            result += hex.toUpperCase();
        }
        return result;
    }

    /**
     * Stops scanning and stores the target, then lets ServiceHandler call connect(bluetoothDevice,
     * true) on the handler's thread.
     */
    private synchronized void connectLater(BluetoothDevice device) {
        stopLpcbtDevice();
        bluetoothDevice = device;
        handler.sendEmptyMessage(12);
    }

    /**
     * <br/>功能简述:开关扫描
     */
    private void setScanning(boolean start) {
        if (start) {
            lpcbt.startScanDevice();
        } else {
            lpcbt.stopScanDevice();
        }
    }

    /**
     * <br/>功能简述:停止扫描
     */
    final void stopScanning() {
        // Setting scanTimer to null lets onConnectionStateChange restart scanning after a
        // disconnect, since it checks scanTimer == null.
        setScanning(false);
        if (scanTask != null) {
            scanTask.cancel();
            scanTask = null;
        }
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }


    // 设备扫描后自动尝试连接(启动连接服务)
    @Override
    public void connect(final BluetoothDevice device, boolean autoConnect) {
        // While DeviceManager reports the home key, no broadcast is sent and no connect is made.
        if (!DeviceManager.isHomeKey()) {
            stopScanning();
            Intent intent = new Intent(DeviceManager.MSG_BLE_CONNECTING_DEVICE);
            String mac = device.getAddress().replace(":", "");
            intent.putExtra("mac", mac);
            sendBroadcast(intent);
            if (debug) {
                Log.e(TAG, "开始连接低功耗设备并停止扫描 myDevice:" + device.getAddress());
            }

            this.bluetoothDevice = device;
            // The autoConnect argument is not passed on.
            lpcbt.connectDevice(device.getAddress());
        }
    }

    @Override
    public Context getContext() {
        return LPCBT43Service.this;
    }

    /* 断开连接 */
    @Override
    public void disconnect(BluetoothDevice device) {
        String mac = device.getAddress().replace(":", "");
        lpcbt.disconnect(mac);
    }

    /*
     * 服务发现
     */
    @Override
    public void discoverService() {
        try {
            lpcbt.discoverService();
        } catch (Exception e) {
            // If discovery throws, the stored bluetoothDevice is disconnected.
            lpcbt.disconnect(bluetoothDevice.getAddress().replace(":", ""));
        }
    }

    /* 绑定服务 */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCharacteristicChanged(BluetoothDevice device, byte[] data) {
        if (debug) {
            Log.e(TAG, "收到:" + bytesToHexString(data));
        }
        String mac = device.getAddress().replace(":", "");

        BaseLpcbtDevice baseLpcbtDevice = (BaseLpcbtDevice) mapBluetooth40DeviceConnected.get(mac);
        if (baseLpcbtDevice == null) {
            // lcbtCommand is whatever sendData last stored and is null if nothing has been sent
            // yet.
            lcbtCommand.b(data);
        } else {
            baseLpcbtDevice.getLcbtCommand().b(data);
        }
    }

    @Override
    public void onCharacteristicRead(byte[] data, UUID uuid, int status, boolean state) {
        // A failed read disconnects, and the UUID checks below are skipped for this call.
        if (!state) {
            String mac = bluetoothDevice.getAddress().replace(":", "");
            lpcbt.disconnect(mac);
            return;
        }

        // Each matching UUID copies one value from lpcbt into deviceInfo; unlike the GATT
        // callback, no next read is requested here. deviceInfo must have been set through setiDPS.
        if (uuid.equals(UUID.fromString(lpcbtDevice.get_PROTOCOL_STRING()))) {
            String protocol = lpcbt.getProtocol();
            deviceInfo.a(protocol);
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_NAME()))) {
            String ACCE_NAME = lpcbt.getAcceName();

            deviceInfo.b(lpcbt.getAcceName());
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_FIRMWARE_VERSION()))) {

            deviceInfo.c(lpcbt.getAcceFirm());
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_HARDWARE_VERSION()))) {

            deviceInfo.d(lpcbt.getAcceHard());
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_MANUFA()))) {

            String ACCE_MANU = lpcbt.getAcceManu();
            deviceInfo.e(lpcbt.getAcceManu());
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_MODEL()))) {

            String ACCE_MODE = lpcbt.getAcceMode();
            deviceInfo.f(lpcbt.getAcceMode());
        }

        if (uuid.equals(UUID.fromString(lpcbtDevice.get_ACCESSORY_SERIAL()))) {
            deviceInfo.g(lpcbt.getAcceSeri());
            // After the serial, deviceCallback starts identification on lpcbtDevice.
            deviceCallback.a();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        if (newState == BluetoothProfile.STATE_CONNECTED) {

            this.bluetoothDevice = device;

            // These checks are independent ifs, so when a name matches several, the last match
            // wins; a name matching none keeps the previous lpcbtDevice. "Body Scale" gets
            // HS4Control.
            if (device.getName().contains("AM3S")) {

                lpcbtDevice = new AM3SControl(deviceCallback, this, device);
                lpcbt.setLpcbtdevice(lpcbtDevice);

            }
            if (device.getName().contains("Activity")) {

                lpcbtDevice = new AM3Control(deviceCallback, this, device);
                lpcbt.setLpcbtdevice(lpcbtDevice);

            }
            if (device.getName().contains("Pulse")) {
                lpcbtDevice = new PO3Control(deviceCallback, this, device);
                lpcbt.setLpcbtdevice(lpcbtDevice);
            }
            if (device.getName().contains("Body")) {
                lpcbtDevice = new HS4Control(deviceCallback, this, device);
                lpcbt.setLpcbtdevice(lpcbtDevice);
            }
        }

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (debug) {
                Log.e(TAG, "断开相应设备");
            }
            String mac = device.getAddress().replace(":", "");
            mapBluetooth40DeviceConnected.remove(mac);
            deviceManager.lpcbtconnectCall.a(device, 0);
            // Rescans only when no scan timer is active, so an ongoing scan is not restarted.
            if (scanTimer == null) {
                scanLpcbtDevice();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (debug) {
            Log.e(TAG, "LpcbtService create");
        }
    }

    @Override
    public void onDescriptorRead(byte[] data, UUID uuid, int status) {
    }

    @Override
    public void onDescriptorWrite() {

        // The descriptor write that completes notification setup triggers the identity reads
        // handled in onCharacteristicRead.
        lpcbt.getIDPS();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (debug) {
            Log.e(TAG, "LpcbtService destroy");
        }
        // Disconnects every recorded controller, then empties the map.
        for (Map.Entry entry : (Set<Map.Entry>) mapBluetooth40DeviceConnected
                .entrySet()) {
            ((BaseLpcbtDevice) entry.getValue()).disconnect();
        }
        mapBluetooth40DeviceConnected.clear();
    }

    @Override
    public void onScanResult(BluetoothDevice device, int RSSI, byte[] scanRecord) {

        // Matching order is "Pulse", "Body Scale", "Activity", "AM3S", and only the first matching
        // name is considered. With flagBleLink 0x8, a device named "Body Scale X" connects, while
        // a "Pulse" device is skipped.
        if (device.getName() != null && device.getName().contains("Pulse")) {
            if ((flagBleLink & 0x4) != 0) {
                if (debug) {
                    Log.e(TAG, "扫描到了低功耗设备 - po3 - mac:" + device.getAddress());
                }

                connectLater(device);
            }

        } else if (device.getName() != null && device.getName().contains("Body Scale")) {
            if ((flagBleLink & 0x8) != 0) {
                if (debug) {
                    Log.e(TAG, "扫描到了低功耗设备 - hs4 - mac:" + device.getAddress());
                }
                connectLater(device);
            }
        } else if (device.getName() != null && device.getName().contains("Activity")) {
            if ((flagBleLink & 0x1) != 0) {
                if (debug) {
                    Log.e(TAG, "扫描到了低功耗设备 - am3 - mac:" + device.getAddress());
                }
                connectLater(device);
            }
        } else if (device.getName() != null && device.getName().contains("AM3S")) {
            if ((flagBleLink & 0x2) != 0) {
                if (debug) {
                    Log.e(TAG, "扫描到了低功耗设备 - am3s - mac:" + device.getAddress());
                }
                connectLater(device);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothDevice device, int status) {

        if (status == 0) {
            String mac = device.getAddress().replace(":", "");
            lpcbt.disconnect(mac);
        } else {
            discoverService();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void scanLpcbtDevice() {

        if (!DeviceManager.isHomeKey()) {
            setScanning(true);
            if (debug) {
                Log.e(TAG, "开启扫描");
            }
            // The old timer is cancelled so only one timeout is pending after repeated calls.
            if (scanTimer != null)
                scanTimer.cancel();
            scanTimer = new Timer();
            scanTask = new ScanTimeoutTask(this);
            scanTimer.schedule(scanTask, scanDelay);
        }

    }

    @Override
    public void sendData(BluetoothDevice device, byte[] mbytes, LcbtCommand callback) {

        if (debug) {
            String mac = device.getAddress().replace(":", "");
            Log.e(TAG, "发送:" + bytesToHexString(mbytes) + " --- " + mac);
        }
        // The callback is replaced on every send, so unregistered devices' replies go to the
        // latest sender.
        lcbtCommand = callback;
        lpcbt.sendData(device, mbytes);
    }

    /* 设置设备的类型 */
    public void setLinkDevieType(int type) {
        // Takes the same bitmask described at flagBleLink.
        flagBleLink = type;
    }

    public void setiDPS(DeviceInfo iDPS) {

        this.deviceInfo = iDPS;
    }

    @Override
    public void stopLpcbtDevice() {

        stopScanning();
    }

    @Override
    public DeviceInfo getiDPS() {
        return deviceInfo;
    }
}
