package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brivaza.android.sdk.hs.bluetooth.HS3Control;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.observer_hs3.Interface_Observer_HS3;

import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth._InstrumentDriver;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.model.HC.Userinfo;

import org.json.JSONObject;

/**
 * Driver of the HS3 scale: connects it through the SDK's HSCommManager, starts the SDK's licence
 * check with the logged user's name and client id (the app has no client secret) and hands the scale's events to the client as a Message whose obj is
 * a Bundle: MSG_ERROR "ERROR_STRING", MSG_USERSTATUS "USERSTATUS", MSG_CONNECTED, MSG_RESULT
 * "RESULT" (the weight in kg, as text).
 */
public class HS3 extends _InstrumentDriver implements Interface_Observer_HS3 {

    public final static String TAG = "DRIVER iHealth_HS3";

    public final static int MSG_ERROR = -1;
    public final static int MSG_USERSTATUS = 1;
    public final static int MSG_CONNECTED = 2;
    public final static int MSG_RESULT = 4;

    private MainActivity activity;
    private HandlerInterface_iHealth handlerClass;
    private String address;
    private HS3Control hs3Control;
    private volatile boolean isConnected = false;
    private int connectGeneration = 0;

    /**
     * The handler binds to the Looper of the thread running this constructor, and the client's
     * callbacks are delivered on that thread.
     */
    public HS3(MainActivity a, HandlerInterface_iHealth h, String address) {
        activity = a;
        handlerClass = h;
        this.address = address;
    }

    @Override
    public String getName() {
        return "HS3";
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * The RFCOMM connect blocks, so it runs on a worker thread; the outcome arrives as a message.
     */
    @Override
    public boolean connect() {
        final int generation;
        synchronized (this) {
            generation = ++connectGeneration;
        }
        new Thread() {
            @Override
            public void run() {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
                HSCommManager hsComm = HSCommManager.getInstance();
                if (hsComm.msgSubject == null)
                    hsComm.init(activity.getApplicationContext());
                boolean newLink = hsComm.startBlueToothConnect(device);
                HS3Control control = (HS3Control) HSCommManager.mapHS3DeviceConnected.get(address.replace(":", ""));
                if (control == null) {
                    Bundle b = new Bundle();
                    b.putString("ERROR_STRING", "connessione alla bilancia non riuscita");
                    send(MSG_ERROR, b);
                    return;
                }
                synchronized (HS3.this) {
                    if (generation != connectGeneration) {
                        control.disconnect();
                        return;
                    }
                    hs3Control = control;
                    hs3Control.hs3Subject.attach(HS3.this);
                    isConnected = true;
                    Log.i(TAG, "CONNECT: " + isConnected);
                    // A scale linked before reports no clock sync again: it is connected already.
                    if (!newLink)
                        send(MSG_CONNECTED, new Bundle());
                    Userinfo userinfo = activity.getUser_2().getUserinfo();
                    hs3Control.connect(activity, userinfo.getUsername(), userinfo.getClientID(), null);
                }
            }
        }.start();
        return true;
    }

    @Override
    public synchronized void disconnect() {
        connectGeneration++;
        isConnected = false;
        if (hs3Control != null)
            hs3Control.disconnect();
    }

    @Override
    public void msgConnectResult(boolean connected) {
        if (connected) {
            send(MSG_CONNECTED, new Bundle());
        } else {
            Bundle b = new Bundle();
            b.putString("ERROR_STRING", "la bilancia non risponde");
            send(MSG_ERROR, b);
        }
    }

    @Override
    public void msgUserStatus(int userStatus) {
        Bundle b = new Bundle();
        b.putInt("USERSTATUS", userStatus);
        send(MSG_USERSTATUS, b);
    }

    @Override
    public void msgError(int errorCode) {
        Bundle b = new Bundle();
        b.putString("ERROR_STRING", "errore " + errorCode);
        send(MSG_ERROR, b);
    }

    /**
     * The result is {"onLineData":[{"offlineDate":...,"weightResult":"72.5"}]}.
     */
    @Override
    public void msgResult(String resultJson) {
        try {
            String weight = new JSONObject(resultJson).getJSONArray("onLineData").getJSONObject(0).getString("weightResult");
            Bundle b = new Bundle();
            b.putString("RESULT", weight);
            send(MSG_RESULT, b);
        } catch (Exception e) {
            Log.e(TAG, "RESULT: " + resultJson, e);
        }
    }

    @Override
    public void msgOffLineData(String offlineJson) {
        Log.i(TAG, "OFFLINE: " + offlineJson);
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
