/*
 * Bridges a Bluetooth blood-pressure device SDK and the Android Bluetooth adapter to a single
 * client callback. Device events arrive through the Interface_Observer_Bluetooth methods, and
 * adapter events through a BroadcastReceiver registered in the constructor. Both paths wrap their
 * data in a Message whose what is a Codes_Pressure_BP5 code and whose obj is usually a Bundle.
 * They post it to an internal Handler, which forwards what and obj to handlerClass. Control calls
 * such as battery, measure and offline data go to bp5Control, which only connect() sets. Calls
 * should come in this order: setDevice, connect, the measuring calls, and finally onDestroy.
 */
package it.torvaren.android.hkdrivers.ihealth.pressure.bp5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import brivaza.android.sdk.BP.bluetooth.BPCommManager;
import brivaza.android.sdk.BP.bluetooth.BPControl;
import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_Bluetooth;

public class _Driver_Pressure_BP5 implements Interface_Observer_Bluetooth {

    /**
     * The outer driver writes these after construction. userID goes to BPCommManager in connect(),
     * and clientID and clientSecret reach start() through startMeasure.
     */
    public String userID, clientID, clientSecret;
    private BluetoothDevice device;

    private HandlerInterface_Pressure_BP5 handlerClass;

    /**
     * Stays null until connect() finds a matching entry. Every control method checks it and does
     * nothing, or returns a default, while it is null.
     */
    private BPControl bp5Control;

    /**
     * Set true only by connect() on a match, and cleared by disconnect() and msgPowerOff().
     */
    private boolean isConnected = false;

    private BluetoothAdapter mAdapter;

    private Activity activity;

    public _Driver_Pressure_BP5(HandlerInterface_Pressure_BP5 h, Activity a) {
        super();

        handlerClass = h;
        activity = a;

        // bp5Control is still null here, so this call only resets isConnected.
        disconnect();

        mAdapter = BluetoothAdapter.getDefaultAdapter();

        IntentFilter filter = new IntentFilter();

        // Register for broadcasts when a device is discovered
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); 
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);


        // Register for broadcasts when discovery has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);            
        // Register for broadcasts when pairing-unpairing finished
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Field initializers run before this constructor body, so bluetoothReceiver and handler
        // already exist at this point. The registration lasts until onDestroy removes it.
        activity.registerReceiver(bluetoothReceiver, filter);
        Log.d("Driver_BP5","Driver created");

    }

    public String getVersion() {
        return "1.1-20150430";
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * 
     * 
     * Elenco dei metodi utili all'uso del BluetoothDriver
     * 
     */

    public void startDiscovery() {
        mAdapter.startDiscovery();
    }

    public void cancelDiscovery() {
        mAdapter.cancelDiscovery();
    }

    @SuppressWarnings("static-access")
    public void connect() {
        // device must have been set through setDevice, or this throws NullPointerException. A
        // device that is not bonded gets no connection attempt and no message.
        int currentBondState = device.getBondState();

        if (currentBondState == BluetoothDevice.BOND_BONDED) {

            // A new manager is created on every call.
            BPCommManager bpCommManager = new BPCommManager(activity, userID);
            bpCommManager.startConnect(device);

            // The map is read as soon as startConnect returns. If it holds no non-null control for
            // an equal device at that moment, bp5Control and isConnected keep their old values and
            // no MSG_CONNECTRESULT is posted.
            Set<Entry<BluetoothDevice, BPControl>> set = bpCommManager.mapBPDeviceConnected
                    .entrySet();

            Iterator<Entry<BluetoothDevice, BPControl>> it = set.iterator();
            while (it.hasNext()) {
                Entry<BluetoothDevice, BPControl> entry = it.next();
                if (!device.equals(entry.getKey())) continue;
                BPControl control = entry.getValue();

                // Only the entry for this device with a non-null control is kept in bp5Control.

                // The matching non-null entry attaches this observer and posts MSG_CONNECTRESULT.
                if (control != null) {
                    bp5Control = control;
                    control.controlSubject.attach(this);
                    isConnected = true;
                    this.device  = device;
                    Log.i(Codes_Pressure_BP5.TAG, "CONNECT: " + isConnected);

                    Message msg = new Message();
                    msg.what = Codes_Pressure_BP5.MSG_CONNECTRESULT;
                    Bundle b = new Bundle();
                    b.putBoolean("CONNECTRESULT", true);
                    msg.obj = b;

                    // The message is queued on the handler, so the client receives it when that
                    // thread's looper processes it, not inside this call.
                    handler.sendMessage(msg);
                }
            }                  

        }
    }

    public void disconnect() {  
        isConnected = false;

        // bp5Control is not cleared here, so later calls such as getBatteryLevel still reach the
        // stopped control.
        if(bp5Control != null) bp5Control.stop();

    }

    public int getBatteryLevel() {
        int batteryLevel = 0;

        // The result is 0 both when there is no control and when getBatteryLevel() returns false,
        // so 0 does not tell an unread level from an empty battery.
        if(bp5Control != null && bp5Control.getBatteryLevel()) {
            batteryLevel = bp5Control.getBattery(); 
        }        

        return batteryLevel;
    }

    public void startMeasure(String clientID, String clientSecret) {
        if(bp5Control != null) bp5Control.start(activity, clientID, clientSecret);
    }

    public void stopMeasure() {
        if(bp5Control != null) bp5Control.InterruptMeasure();
    }

    public String getOfflineData() {
        String offlineData = "";

        if(bp5Control != null) {
            // The empty string is returned when there is no control or the count is zero or less.
            // getOffLineData is asked only when the count is positive.
            int offlineDataNum = bp5Control.getOffLineDataNum();
            if (offlineDataNum > 0) {
                offlineData = bp5Control.getOffLineData();                
            }
        }

        return offlineData;
    }

    /**
     * The SDK calls this and the other msg* methods only after connect() has attached this
     * observer. Each one posts to handler instead of calling the client directly.
     */
    @Override
    public void msgUserStatus(int userStatus) {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_USERSTATUS;
        Bundle b = new Bundle();
        b.putInt("USERSTATUS", userStatus);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgAngle(int angle) {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_ANGLE;
        Bundle b = new Bundle();
        b.putInt("ANGLE", angle);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgBattery(int battery) {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_BATTERY;
        Bundle b = new Bundle();
        b.putInt("BATTERY", battery);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgError(int errorCode) {

        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_ERROR;
        Bundle b = new Bundle();
        b.putInt("ERROR", errorCode);
        msg.obj = b;

        handler.sendMessage(msg);

    }

    @Override
    public void msgInden() {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_INDEN;
        Bundle b = new Bundle();
        b.putBoolean("INDEN", true);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgMeasure(int pressure, int[] hand, boolean isValid) {

        Log.i(Codes_Pressure_BP5.TAG, "Measure0: " + pressure);
        Log.i(Codes_Pressure_BP5.TAG, "Measure1: ");
        // hand must be non-null because it is iterated. Its values and isValid are only logged.
        for(int i : hand) {
            Log.i(Codes_Pressure_BP5.TAG, String.valueOf(i));
        }
        Log.i(Codes_Pressure_BP5.TAG, "Measure2: " + isValid);

        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_MEASURE;
        Bundle b = new Bundle();
        // Only the pressure reaches the client, under the key MEASURE.
        b.putInt("MEASURE", pressure);
        msg.obj = b;

        handler.sendMessage(msg);
    }


    @Override
    public void msgPowerOff() {
        // Power-off marks the driver as disconnected without calling stop() or clearing
        // bp5Control.
        isConnected = false;

        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_POWEROFF;
        Bundle b = new Bundle();
        b.putBoolean("POWEROFF", true);
        msg.obj = b;

        handler.sendMessage(msg);


    }

    @Override
    public void msgPressure(int pressure) {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_PRESSURE;
        Bundle b = new Bundle();
        b.putInt("PRESSURE", pressure);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgResult(int[] result) {

        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_RESULT;
        Bundle b = new Bundle();

        // result needs at least three elements. SYS is the sum of the first two: for {40, 80, 72}
        // the client gets RESULT_SYS 120, RESULT_DIA 80 and RESULT_FREQ 72.
        b.putInt("RESULT_SYS", result[0]+result[1]);
        b.putInt("RESULT_DIA", result[1]);
        b.putInt("RESULT_FREQ", result[2]);
        msg.obj = b;

        handler.sendMessage(msg);

    }

    @Override
    public void msgZeroIng() {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_ZEROING;
        Bundle b = new Bundle();
        b.putBoolean("ZEROING", true);
        msg.obj = b;

        handler.sendMessage(msg);
    }

    @Override
    public void msgZeroOver() {
        Message msg = new Message();
        msg.what = Codes_Pressure_BP5.MSG_ZEROOVER;
        Bundle b = new Bundle();
        b.putBoolean("ZEROOVER", true);
        msg.obj = b;

        handler.sendMessage(msg);
    }


    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                // A missing extra yields BluetoothDevice.ERROR, which is not STATE_ON and is
                // therefore reported as off.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothDevice.ERROR);

                // STATE_TURNING_ON, STATE_TURNING_OFF and STATE_OFF all fall to the else branch
                // and become MSG_BT_OFF.
                if (state == BluetoothAdapter.STATE_ON) {
                    Message msg = new Message();
                    msg.what = Codes_Pressure_BP5.MSG_BT_ON;
                    Bundle b = new Bundle();
                    b.putBoolean("BT_ON", true);
                    msg.obj = b;

                    handler.sendMessage(msg);
                }
                else {
                    Message msg = new Message();
                    msg.what = Codes_Pressure_BP5.MSG_BT_OFF;
                    Bundle b = new Bundle();
                    b.putBoolean("BT_OFF", true);
                    msg.obj = b;

                    handler.sendMessage(msg);                    
                }
            }

            if ((action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED))) {
                Message msg = new Message();
                msg.what = Codes_Pressure_BP5.MSG_BT_DISCOVERY_STARTED;
                Bundle b = new Bundle();
                b.putBoolean("BT_DISCOVERY_STARTED", true);
                msg.obj = b;

                handler.sendMessage(msg);
            }

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Message msg = new Message();
                msg.what = Codes_Pressure_BP5.MSG_BT_ACTION_FOUND;
                // Unlike the other messages, obj here is the BluetoothDevice itself, not a Bundle,
                // so the client must cast it differently. This is the object later passed to
                // connect.
                msg.obj = device;

                handler.sendMessage(msg);
            }

            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Message msg = new Message();
                msg.what = Codes_Pressure_BP5.MSG_BT_DISCOVERY_FINISHED;
                Bundle b = new Bundle();
                b.putBoolean("BT_DISCOVERY_FINISHED", true);
                // DRIVER marks the bundle as coming from this pressure driver.
                b.putString("DRIVER", "PRESSURE");
                msg.obj = b;

                handler.sendMessage(msg);               
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {

                int state        = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                int prevState    = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                // Only BONDING to BONDED and BONDED to NONE are reported, so a failed pairing
                // (BONDING to NONE) posts nothing. The intent is not filtered by device, so bond
                // changes of any device are forwarded.
                if (state == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                    // BONDED
                    Message msg = new Message();
                    msg.what = Codes_Pressure_BP5.MSG_BT_DEVICE_BOND_BONDED;
                    Bundle b = new Bundle();
                    b.putBoolean("BT_DEVICE_BONDED", true);
                    msg.obj = b;

                    handler.sendMessage(msg);
                } else if (state == BluetoothDevice.BOND_NONE  && prevState == BluetoothDevice.BOND_BONDED){
                    // UNPAIRED
                    Message msg = new Message();
                    msg.what = Codes_Pressure_BP5.MSG_BT_DEVICE_BOND_NONE;
                    Bundle b = new Bundle();
                    b.putBoolean("BT_DEVICE_BOND_NONE", true);
                    msg.obj = b;

                    handler.sendMessage(msg);                    
                }
            }

        }
    };

    /**
     * Handler to receive Android Messages
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the thread whose Looper was current when the driver was built, because the
        // no-argument Handler constructor binds to it. The driver must therefore be created on a
        // Looper thread such as the UI thread, and handlerClass must be non-null.
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);  

            handlerClass.handleMsg_Pressure_BP5(msg.what, msg.obj);
        } 
    };

    protected void onResume() {
    }

    public void onPause() {
        // mAdapter is null on hardware without Bluetooth. Cancelling here stops a scan from
        // continuing while the activity is paused.
        if (mAdapter != null && mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }
    }

    public void onDestroy() {
        // Stops the control and removes the receiver registered in the constructor. A second call
        // makes unregisterReceiver throw IllegalArgumentException.
        disconnect();
        activity.unregisterReceiver(bluetoothReceiver);
    }

}
