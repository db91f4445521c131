/*
 * Wraps the SDK's own BPControl for one BP5/BP7 served by a ReceiveThread. The constructor routes
 * the thread's frames into a BluetoothHolder and builds the inner control around it; measuring,
 * identification and stopping are delegated to that inner control. Authorization runs off the
 * calling thread, and verifyClient posts its result code to StatusHandler.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import brivaza.android.sdk.BP.auth.ClientVerifier;
import brivaza.android.sdk.BP.bluetooth.BluetoothHolder;
import brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth;

/**
 * One identified BP5/BP7 on a ReceiveThread. The device work is done by the SDK's
 * brivaza.android.sdk.BP.bluetooth.BPControl, which gets the reader thread's frames through a
 * BluetoothHolder that only writes; the licence flow runs through StatusHandler.
 */
public class BPControl {
    public Context context;
    Handler handler = new StatusHandler(this);
    String sessionKey;
    boolean cancelled = false;
    public Subject_Bluetooth controlSubject;
    private brivaza.android.sdk.BP.bluetooth.BPControl control;

    public BPControl(String authKey, Context context, ReceiveThread thread) {
        this.sessionKey = authKey;
        this.context = context;
        BluetoothHolder holder;
        // If the holder cannot be built from the thread's device and socket, construction fails
        // with an unchecked exception that carries the IOException.
        try {
            holder = new BluetoothHolder(thread.device, thread.socket);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Command replies go to dataSubject and measurement frames to responseSubject; this is how
        // the inner control hears the reader thread.
        holder.dataSubject = thread.commandObserver;
        holder.responseSubject = thread.dataObserver;
        control = new brivaza.android.sdk.BP.bluetooth.BPControl(authKey, context, holder);
        // Observers attached to this subject get the inner control's events directly.
        controlSubject = control.controlSubject;
    }

    static void startClientThread(BPControl control, Context context, String clientId, String clientSecret) {
        new AuthInfoThread(control, clientId, clientSecret, context).start();
    }

    static boolean startMeasure(BPControl control, byte cmdType, boolean enabled, byte data0, byte data1,
            byte data2, byte data3, byte data4, byte data5) {
        return brivaza.android.sdk.BP.bluetooth.BPControl.startMeasure(control.control, cmdType, enabled, data0, data1,
                data2, data3, data4, data5);
    }

    static void verifyClient(BPControl control, Context context, String clientId, String clientSecret) {
        // cancelled is true while verification runs, and stays true afterwards only when the
        // result code is 33.
        control.cancelled = true;
        int result = new ClientVerifier().verify(control.context, "OpenApiBP", clientId, clientSecret, control.sessionKey);
        Message message = new Message();
        // The verifier's code becomes message.what and the context becomes obj. The bundle carries
        // the credentials and the API name for the handler's next step.
        message.what = result;
        message.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("clientID", clientId);
        bundle.putString("clientSecret", clientSecret);
        bundle.putString("apiName", "OpenApiBP");
        message.setData(bundle);
        control.handler.sendMessage(message);
        if (result != 33) {
            control.cancelled = false;
        }
    }

    /**
     * Returns true at once. The outcome arrives later, through the handler.
     */
    public boolean start(Context context, String clientId, String clientSecret) {
        new Thread(new AuthTask(this, context, clientId, clientSecret)).start();
        return true;
    }

    public boolean IdentifyDevice() {
        return control.IdentifyDevice();
    }

    public void stop() {
        control.stop();
    }
}
