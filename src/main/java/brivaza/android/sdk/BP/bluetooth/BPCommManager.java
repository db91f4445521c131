/*
 * Connects a Bluetooth blood-pressure device chosen by name and records it in static tables that
 * the whole process shares. startConnect filters by name and skips a device whose name is already
 * among the mapBPDeviceConnected keys. It then calls connectBP, which opens an RFCOMM socket for
 * BP5 or BP7 names and hands it to identifyBP5 or identifyBP7. Those wrap the socket in a started
 * BluetoothHolder, build a BPControl over it, and register the device only if IdentifyDevice
 * succeeds. When connectBP returns false, the device is passed to one shared ABIControl instead.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BPCommManager
{
    private BluetoothDevice connectingDevice;
    private UUID serILDCat = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * These sockets are static, so every BPCommManager shares them and each connect attempt for a
     * model overwrites the previous socket.
     */
    private static BluetoothSocket bp5Socket, bp7Socket;
    private BluetoothHolder bp5Thread, bp7Thread;
    /**
     * identifyBP5 and identifyBP7 add a device here on success, and BluetoothHolder.run removes it
     * when its stream fails.
     */
    public static HashMap mapBPDeviceConnected = new HashMap<BluetoothDevice, BPControl>();
    public static HashMap mapABIDeviceConnected = new HashMap<BluetoothDevice, ABIControl>();
    public static ArrayList listOnlineDevice = new ArrayList<BluetoothDevice>();
    public static String onlineBPDeviceType;
    public static BluetoothDevice onlineBP5Device, onlineBP7Device, testDevice;
    public static ABIControl abiControl;
    private String clientId;

    private Context context;

    private BPControl bp5Control, bp7Control;

    public BPCommManager(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
    }

    private boolean connectBP(BluetoothDevice device) {
        boolean result = false;
        try {
            String deviceName = device.getName();
            // The model index comes from the name: "BP5" gives 0, "BP7" gives 1, "HS3" gives 2,
            // "HS5" gives 3, and anything else gives -1. The checks run in that order, so a name
            // containing both BP5 and BP7 counts as 0. Only 0 and 1 have cases, so HS3, HS5 and
            // unknown names return false.
            int modelOfDevice = deviceName.contains("BP5") ? 0 : deviceName.contains("BP7") ? 1 : deviceName.contains("HS3") ? 2 : deviceName
                    .contains("HS5") ? 3 : -1;
            switch (modelOfDevice) {
            case 0:

                try {
                    bp5Socket = null;
                    bp5Socket = device.createRfcommSocketToServiceRecord(serILDCat);
                    bp5Socket.connect();
                } catch (ConcurrentModificationException e) {
                    break;
                } catch (IOException e) {
                    // A failed connect closes and clears the static socket, so the next attempt
                    // starts from null.
                    if (bp5Socket != null) {
                        try {
                            bp5Socket.close();
                        } catch (IOException e1) {
                        }
                        bp5Socket = null;
                    }
                    break;
                }
                if (bp5Socket != null) {

                    result = identifyBP5(device, bp5Socket);
                }
                break;

            case 1:
                try {
                    bp7Socket = null;
                    bp7Socket = device.createRfcommSocketToServiceRecord(serILDCat);
                    bp7Socket.connect();
                } catch (ConcurrentModificationException e) {
                    break;
                } catch (IOException e) {
                    if (bp7Socket != null) {
                        try {
                            bp7Socket.close();
                        } catch (IOException e1) {
                        }
                        bp7Socket = null;
                    }
                    break;
                }
                if (bp7Socket != null) {

                    result = identifyBP7(device, bp7Socket);
                }
                break;
            }

        } catch (Exception e) {

        }

        // Any other exception, such as a null device name reaching contains, is swallowed and
        // leaves the result false.
        return result;

    }

    /**
     * Returns true only when the BPControl built over a started BluetoothHolder reports that
     * IdentifyDevice succeeded.
     */
    private boolean identifyBP5(BluetoothDevice device, BluetoothSocket socket) {
        boolean result = false;
        this.bp5Socket = socket;
        if (this.bp5Socket != null) {
            try {
                bp5Thread = new BluetoothHolder(device, this.bp5Socket);
            } catch (IOException e) {

                // The holder could not get the socket streams, so the socket is closed and cleared
                // and false is returned before any thread starts.
                e.printStackTrace();
                try {
                    this.bp5Socket.close();
                } catch (IOException e1) {
                }
                this.bp5Socket = null;
                return result;
            }
            // The reader thread starts before BPControl is built, so frames that arrive during
            // identification are already being read and dispatched to observers.
            bp5Thread.start();
            bp5Control = new BPControl(clientId, context, bp5Thread);
            if (bp5Control.IdentifyDevice())
            {

                // The last BP5 identified wins these static fields, and onlineBPDeviceType follows
                // whichever of BP5 or BP7 was identified last.
                onlineBP5Device = this.bp5Socket.getRemoteDevice();
                onlineBPDeviceType = "BP5";
                mapBPDeviceConnected.put(device, bp5Control);
                result = true;
                Log.i("", "bp5认证成功");
            }
            else
            {
                // Closing the socket makes the started holder's blocked read fail, which ends its
                // loop through the disconnect handling in BluetoothHolder.run.
                try {
                    this.bp5Socket.close();
                    this.bp5Socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("", "bp5认证失败");

            }
        }
        return result;
    }

    /**
     * Follows the same steps as identifyBP5, using the BP7 socket, thread and fields, without the
     * log lines.
     */
    private boolean identifyBP7(BluetoothDevice device, BluetoothSocket socket) {
        boolean result = false;
        this.bp7Socket = socket;
        if (this.bp7Socket != null) {
            try {
                bp7Thread = new BluetoothHolder(device, this.bp7Socket);
            } catch (IOException e) {

                e.printStackTrace();
                try {
                    this.bp7Socket.close();
                } catch (IOException e1) {
                }
                this.bp7Socket = null;
                return result;
            }
            bp7Thread.start();
            bp7Control = new BPControl(this.clientId, context, bp7Thread);
            if (bp7Control.IdentifyDevice())
            {
                onlineBP7Device = this.bp7Socket.getRemoteDevice();
                onlineBPDeviceType = "BP7";
                mapBPDeviceConnected.put(device, bp7Control);
                result = true;
            }
            else
            {
                try {
                    this.bp7Socket.close();
                    this.bp7Socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Clears listOnlineDevice and refills it from the mapBPDeviceConnected keys, so repeated calls
     * do not pile up entries; getBPConnectDeviceList does exactly the same.
     */
    public static void getAllConnectDeviceList() {
        listOnlineDevice.clear();

        Set<Map.Entry<BluetoothDevice, BPControl>> deviceBPentrySet = mapBPDeviceConnected.entrySet();

        for (Map.Entry entry : deviceBPentrySet) {
            BluetoothDevice device = (BluetoothDevice) entry.getKey();
            listOnlineDevice.add(device);
        }

    }

    public static void getBPConnectDeviceList() {
        listOnlineDevice.clear();

        Set<Map.Entry<BluetoothDevice, BPControl>> deviceBPentrySet = mapBPDeviceConnected.entrySet();

        for (Map.Entry entry : deviceBPentrySet) {

            BluetoothDevice device = (BluetoothDevice) entry.getKey();

            listOnlineDevice.add(device);

        }

    }

    // 连接指定的
    public void startConnect(BluetoothDevice device) {

        connectingDevice = device;

        // Only names containing BP5, BP7, HS3 or HS5 go further, and any other device is ignored
        // without error.
        if (connectingDevice.getName().contains("BP5") || connectingDevice.getName().contains("BP7")
                || connectingDevice.getName().contains("HS3") || connectingDevice.getName().contains("HS5")) {
            boolean connectingDeviceFlag = false;
            BluetoothDevice tempDevice = connectingDevice;
            Set<Map.Entry<BluetoothDevice, BPControl>> deviceBPentrySet = mapBPDeviceConnected.entrySet();

            for (Map.Entry<BluetoothDevice, BPControl> entry : deviceBPentrySet) {
                BluetoothDevice deviceTemp = entry.getKey();
                // Registered devices are matched by name, not by device identity, so a different
                // device that shares a registered name is also skipped.
                if (deviceTemp.getName().equals(tempDevice.getName())) {
                    connectingDeviceFlag = true;
                    break;
                }
            }
            if (!connectingDeviceFlag) {
                boolean isBPConnect = connectBP(connectingDevice);
                // Everything connectBP rejects falls back to the shared ABIControl, which is
                // created on first need. This includes HS3 and HS5 names and failed BP5 or BP7
                // connects or identifications.
                if (!isBPConnect) {
                    if (abiControl == null)
                        abiControl = new ABIControl(context, clientId);
                    abiControl.startConnect(connectingDevice);
                }

            }

        }
    }
}
