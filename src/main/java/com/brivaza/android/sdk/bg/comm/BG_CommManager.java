/*
 * Opens classic Bluetooth (RFCOMM) links to BG5 devices and tracks each identified device in a
 * static map keyed by its MAC address without colons. ConnectBluetoothDevice and getBg5EE open the
 * socket and start a ConnectedThread, whose disconnect notifier calls back into msgDisconnect, and
 * then wrap the thread in a BG5Control. Only a device that passes Identification is stored and
 * announced to the msgSubject observers. The map is shared by every instance, so isInMap stops a
 * second connection to the same device. The constructor registers a broadcast receiver, which
 * unRegister must later remove.
 */
package com.brivaza.android.sdk.bg.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.brivaza.android.sdk.bg.bluetooth.BG5Control;
import com.brivaza.android.sdk.bg.bluetooth.ConnectedThread;
import com.brivaza.android.sdk.bg.callback.MsgListener;
import com.brivaza.android.sdk.bg.observer.BgMsgSubject;
import com.brivaza.android.sdk.bg.observer.Interface_Observer_BGCoomMsg;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BG_CommManager
  implements MsgListener
{
  public static ArrayList bluetoothList = new ArrayList();
  /**
   * Keys are addresses with the colons removed, so "00:11:22:33:44:55" becomes "001122334455".
   * Entries are added only after a successful Identification, removed in msgDisconnect and all
   * cleared in unRegister.
   */
  private static Map<String, BG5Control> bg5ControlMap = new ConcurrentHashMap();
  /**
   * Static, so the stream volume read by the most recently constructed manager overwrites the
   * value recorded by any earlier one.
   */
  static int originalVolume = 0;
  static boolean isStarted = false;
  public BgMsgSubject msgSubject;
  private final BluetoothAdapter bluetoothAdapter;
  private Context context;
  private ConnectedThread connectThread;
  private BG5Control bg5Control;
  BroadcastReceiver receiver = new BgCommReceiver(this);
  String tag = "BGCommManager";
  boolean debugEnabled = true;
  /**
   * The well-known Serial Port Profile service UUID, used for the RFCOMM socket in
   * ConnectBluetoothDevice.
   */
  private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  /**
   * Only one socket is held at a time, and each connect attempt closes the previous one first.
   */
  private BluetoothSocket socket = null;
  AudioManager audioManager;

  public BG_CommManager(Context context)
  {
    this.context = context;
    this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    // The receiver is registered on every construction, so each instance needs a matching
    // unRegister.
    initReceiver();
    this.msgSubject = new BgMsgSubject();
    this.audioManager = ((AudioManager)this.context.getSystemService("audio"));
    originalVolume = this.audioManager.getStreamVolume(3);}

  /**
   * Maps an uppercase hex digit to its value by its position in the digit string, so 'B' gives 11;
   * any other character, lowercase included, gives -1.
   */
  private static byte toHexValue(char hexChar)
  {
    return (byte)"0123456789ABCDEF".indexOf(hexChar);
  }

  /**
   * Closes quietly, ignoring IOException, and always clears the field so later calls see no
   * socket.
   */
  private void closeSocket()
  {
    if (this.socket != null) {
      try {
        this.socket.close();
      } catch (IOException ioException) {
      }
      this.socket = null;
    }
  }

  /**
   * Returns the control stored under a colonless MAC, or null when none is stored.
   */
  public static BG5Control getBG5Control(String key)
  {
    BG5Control control = null;
    for (Map.Entry element :bg5ControlMap.entrySet()) {
      if (((String)element.getKey()).equals(key)) {
    	control = (BG5Control)element.getValue();
        break;
      }
    }
    return control;
  }

  public static Map getBluetoothControlMap() {
    return bg5ControlMap;
  }

  public boolean ConnectBluetoothDevice(BluetoothDevice bluetoothDevice)
  {
    boolean connected = false;

    // A device already in the map is left alone and false is returned, so an existing link is
    // never replaced.
    if (isInMap(bluetoothDevice.getAddress().replace(":", "")))
      return connected;
    try {
      if (this.socket != null) {
        this.socket.close();
        this.socket = null;
      }
      this.socket = bluetoothDevice.createRfcommSocketToServiceRecord(this.sppUuid);
      // connect blocks until the link is up or fails; on IOException the half-open socket is
      // closed and false is returned.
      this.socket.connect(); } catch (ConcurrentModificationException concurrentModificationException) { return connected; } catch (IOException ioException) {
      closeSocket();
      return connected;
    }
    if (this.socket != null) {
      this.connectThread = new ConnectedThread(this.socket);
      // Registering before start means a disconnect reported through the thread's notifier reaches
      // msgDisconnect, which drops the map entry.
      this.connectThread.disconnectNotifier.register(this);
      this.connectThread.start();
      this.bg5Control = new BG5Control(bluetoothDevice, this.connectThread);
      // Only a device that identifies itself is stored and announced to observers as "BG5";
      // MSG_BT_IDLE is broadcast whether identification succeeds or fails.
      boolean flag = this.bg5Control.Identification();
      if (flag) {
        bg5ControlMap.put(this.socket.getRemoteDevice().getAddress().replace(":", ""), this.bg5Control);

        BgMsgSubject subject = this.msgSubject;
        String mac = this.socket.getRemoteDevice().getAddress().replace(":", "");
        Enumeration observers = subject.observers();
        while (observers.hasMoreElements())
          ((Interface_Observer_BGCoomMsg)observers.nextElement()).msgDeviceConnect_Bg(mac, "BG5");
        this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
        connected = true;
      }
      else{
        closeSocket();
    	this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));}
    }
    return connected;
  }

  /**
   * Opens the link on RFCOMM channel 10 through reflection, sets a PIN taken from the MAC, then
   * runs readEE. Returns readEE's result, or false when the device is already connected or any
   * step throws.
   */
  public boolean getBg5EE(BluetoothDevice bluetoothDevice)
  {
    boolean result = false;
    if (!isInMap(bluetoothDevice.getAddress().replace(":", "")))
      try
      {
        closeSocket();
        this.socket = ((BluetoothSocket)bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { Integer.TYPE }).invoke(bluetoothDevice, new Object[] { Integer.valueOf(10) }));
    
        String mac = bluetoothDevice.getAddress().replace(":", "");
        // Each byte takes two hex digits, so a 12-digit MAC gives 6 bytes: "001122334455" yields
        // 00 11 22 33 44 55, and the PIN bytes are 22 33 44 55.
        int length = mac.length() / 2;
        byte[] macBytes = new byte[length];
        char[] macChars = mac.toCharArray();
        for (int k = 0; k < length; k++) {
          int pos = k * 2;
          macBytes[k] = ((byte)(toHexValue(macChars[pos]) << 4 | toHexValue(macChars[(pos + 1)])));
        }
        // The PIN is the last four bytes of the device's MAC address.
        byte[] pin = new byte[4];
        pin[0] = macBytes[(-4 + macBytes.length)];
        pin[1] = macBytes[(-3 + macBytes.length)];
        pin[2] = macBytes[(-2 + macBytes.length)];
        pin[3] = macBytes[(-1 + macBytes.length)];
        bluetoothDevice.getClass().getMethod("setPin", new Class[] {                pin.getClass() }).invoke(bluetoothDevice, new Object[] { pin });
       
        this.socket.connect();
      
        this.connectThread = new ConnectedThread(this.socket);
        this.connectThread.disconnectNotifier.register(this);
        this.connectThread.start();
        this.bg5Control = new BG5Control(bluetoothDevice, this.connectThread);
        result = this.bg5Control.readEE();
      }
      catch (SecurityException securityException)
      {
    	  securityException.printStackTrace();
      }
      catch (NoSuchMethodException noSuchMethodException)
      {
        noSuchMethodException.printStackTrace();
      }
      catch (IllegalArgumentException illegalArgumentException)
      {
        illegalArgumentException.printStackTrace();
      }
      catch (IllegalAccessException illegalAccessException)
      {
        illegalAccessException.printStackTrace();
      }
      catch (InvocationTargetException invocationTargetException)
      {
        invocationTargetException.printStackTrace();
      }
      catch (IOException ioException)
      {
        ioException.printStackTrace();
      }
      finally
      {
        // On success the EE reply still comes through the reader thread.
        if (!result)
          closeSocket();
      }
    return result;
  }

  /**
   * Listens for headset plug events and for discovery started, device found and discovery
   * finished, all handled by BgCommReceiver.
   */
  public void initReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.HEADSET_PLUG");
    filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
    filter.addAction("android.bluetooth.device.action.FOUND");
    filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
    this.context.registerReceiver(this.receiver, filter);
  }

  /**
   * Linear search over the keys; the argument must be a colonless MAC to match.
   */
  public boolean isInMap(String mac)
  {
    Iterator iterator = bg5ControlMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      if (((String)entry.getKey()).equals(mac)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Called through a ConnectedThread's disconnect notifier. A MAC that is not in the map is
   * ignored, so observers hear of a disconnect at most once per stored entry.
   */
  @Override
  public void msgDisconnect(String mac, String deviceType)
  {
    String str = this.tag;
    new StringBuilder(String.valueOf(mac)).append("\u8bbe\u5907\u65ad\u5f00\u4e86");
    if (isInMap(mac)) {
      bg5ControlMap.remove(mac);
      this.msgSubject.notifyDisconnect(mac, deviceType);
    }
  }

  /**
   * Stops every stored control but keeps the map entries; unRegister clears them afterwards.
   */
  public synchronized void stop()
  {
    Iterator iterator = bg5ControlMap.entrySet().iterator();
    while (iterator.hasNext()) {
      Map.Entry entry = (Map.Entry)iterator.next();
      ((BG5Control)entry.getValue()).stop();
    }
  }

  /**
   * Removes the receiver first, then stops all controls and empties the shared map, which affects
   * every other instance too. Android throws IllegalArgumentException if a receiver is
   * unregistered twice, so call this only once.
   */
  public void unRegister()
  {
    this.context.unregisterReceiver(this.receiver);
    stop();
    bg5ControlMap.clear();
  }
}
