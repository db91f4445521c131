package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.BrivazaPO3Observer;
import com.brivaza.android.sdk.po.bluetooth.lpcbt.PO3Control;

import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth._InstrumentDriver;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;

import org.json.JSONObject;

/**
 * Driver of the PO3 oximeter: takes the PO3Control of a device the SDK's BLE service has connected
 * and identified, starts the SDK's licence check for the logged user and hands the oximeter's
 * events to the client as a Message whose obj is a Bundle: MSG_ERROR "ERROR", MSG_USERSTATUS
 * "USERSTATUS", MSG_CONNECTRESULT "CONNECTRESULT", MSG_BATTERY "BATTERY", MSG_REALTIMEDATA and
 * MSG_RESULTDATA "REALTIMEDATA"/"RESULTDATA" (the SDK's JSON) with "BLOODOXYGEN" and "PULSERATE".
 */
public class PO3 extends _InstrumentDriver implements BrivazaPO3Observer {

    public final static String TAG = "DRIVER iHealth_PO3";

    public final static int MSG_ERROR = -1;
    public final static int MSG_USERSTATUS = 4;
    public final static int MSG_CONNECTRESULT = 5;
    public final static int MSG_BATTERY = 201;
    public final static int MSG_REALTIMEDATA = 203;
    public final static int MSG_RESULTDATA = 204;

    private Activity activity;
    private HandlerInterface_iHealth handlerClass;
    private String address;
    private PO3Control po3Control;
    private boolean isConnected = false;

    /**
     * The handler binds to the Looper of the thread running this constructor, and the client's
     * callbacks are delivered on that thread.
     */
    public PO3(Activity a, HandlerInterface_iHealth h, String address) {
        activity = a;
        handlerClass = h;
        this.address = address;
    }

    @Override
    public String getName() {
        return "PO3";
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The BLE service connects and identifies the oximeter by itself; this finds its control in
     * the service's map of connected devices.
     */
    @Override
    public boolean connect() {
        po3Control = (PO3Control) LPCBTService.mapBluetooth40DeviceConnected.get(address.replace(":", ""));
        if (po3Control == null) {
            Bundle b = new Bundle();
            b.putString("ERROR", "saturimetro non connesso");
            send(MSG_ERROR, b);
            return false;
        }
        po3Control.addObserver(this);
        isConnected = true;
        Log.i(TAG, "CONNECT: " + isConnected);
        Bundle b = new Bundle();
        b.putBoolean("CONNECTRESULT", true);
        send(MSG_CONNECTRESULT, b);
        // The app holds no account of the SDK's maker: the check runs for the logged user.
        String uid = ((MainActivity) activity).getUser_2().getUserinfo().getUsername();
        po3Control.connect(activity, uid, uid, "");
        return true;
    }

    @Override
    public void disconnect() {
        isConnected = false;
        if (po3Control != null)
            po3Control.disconnect();
    }

    public void getBattery() {
        po3Control.getBattery();
    }

    public void startRealTime() {
        po3Control.startRealTime();
    }

    @Override
    public void msgUserStatus(int userStatus) {
        Bundle b = new Bundle();
        b.putInt("USERSTATUS", userStatus);
        send(MSG_USERSTATUS, b);
    }

    @Override
    public void msgBattery(int battery) {
        Bundle b = new Bundle();
        b.putInt("BATTERY", battery);
        send(MSG_BATTERY, b);
    }

    @Override
    public void msgRealtimeData(String realtimeData) {
        send(MSG_REALTIMEDATA, oximetry("REALTIMEDATA", realtimeData));
    }

    @Override
    public void msgResultData(String resultData) {
        send(MSG_RESULTDATA, oximetry("RESULTDATA", resultData));
    }

    @Override
    public void msgHistroyData(String historyData) {
        Log.i(TAG, "HISTORY: " + historyData);
    }

    /**
     * The SDK's sample is {"bloodoxygen":..,"pulserate":..,"pulsestrength":..}.
     */
    private Bundle oximetry(String key, String json) {
        Bundle b = new Bundle();
        b.putString(key, json);
        try {
            JSONObject data = new JSONObject(json);
            b.putString("BLOODOXYGEN", data.getString("bloodoxygen"));
            b.putString("PULSERATE", data.getString("pulserate"));
        } catch (Exception e) {
            Log.e(TAG, key + ": " + json, e);
        }
        return b;
    }

    private void send(int what, Bundle b) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = b;
        handler.sendMessage(msg);
    }

    /**
     * Handler to receive Android Messages
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handlerClass.handleMsg_iHealth(msg.what, msg.obj);
        }
    };
}
