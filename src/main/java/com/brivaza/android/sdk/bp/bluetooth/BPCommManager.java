/*
 * Opens an RFCOMM socket to a Bluetooth device whose name contains BP5 or BP7, runs a
 * ReceiveThread on it, and lets a BPControl authenticate through IdentifyDevice. startConnect is
 * the entry point: it filters by name, refuses a MAC already in mapBPDeviceConnected, and
 * broadcasts MSG_BT_IDLE whenever no new session results. A successful session stores its
 * BPControl in the static map under the colon-free MAC, sets the static online fields, notifies
 * msgSubject and broadcasts MSG_CONNECTED_DEVICE. A failed one broadcasts MSG_DISCONNECT_DEVICE
 * and closes the socket. unReceiver stops every stored control and then empties the map.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.observer_comm.BpMsgSubject;
import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.log.FileLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BPCommManager {
	private String authKey;
	private Context context;
	private BPControl bp5Control;
	private BPControl bp7Control;
	private ReceiveThread bp5Thread;
	private ReceiveThread bp7Thread;
	/**
	 * Service-record UUID used for the RFCOMM socket of both device kinds.
	 */
	private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	public static BluetoothDevice onlineBP5Device; // 当前已连接bp5设备
	public static BluetoothDevice onlineBP7Device;
	/**
	 * Holds "BP5" or "BP7" for whichever session authenticated last, since both session methods
	 * write it.
	 */
	public static String onlineBPDeviceType;

	public static BluetoothDevice testDevice;
	private BluetoothDevice connectingDevice;

	/**
	 * Raw map from the MAC with colons removed (six pairs become twelve characters) to its
	 * BPControl; it is static, so every manager instance shares it.
	 */
	public static ConcurrentHashMap mapBPDeviceConnected = new ConcurrentHashMap();
	private static BluetoothSocket bp5Socket;
	private static BluetoothSocket bp7Socket;

	public BpMsgSubject msgSubject;

	public static ArrayList listOnlineDevice = new ArrayList();



	/**
	 * The authKey goes to every BPControl built here, and the single msgSubject receives all
	 * connect notifications.
	 */
	public BPCommManager(Context context, String authKey) {
		this.context = context;
		this.authKey = authKey;
		msgSubject = new BpMsgSubject();
	}

	/**
	 * Name checks run in the order BP5, BP7, HS3, HS5, so a name containing both BP5 and BP7 is
	 * handled as BP5. Only types 0 and 1 have a case: an HS3 or HS5 name gets type 2 or 3, skips
	 * the switch and returns false. Exceptions not caught inside a case end in the outer catch,
	 * which also yields false.
	 */
	private boolean connectDevice(BluetoothDevice device) {
		boolean isConnected = false;
		try {
			String deviceName = device.getName();
			new StringBuilder("device name = " + device.getName());
			FileLogger.info("","device name = " + device.getName());
			int deviceType;
			if (deviceName.contains("BP5"))
				deviceType = 0;
			else if (deviceName.contains("BP7"))
				deviceType = 1;
			else if (deviceName.contains("HS3"))
				deviceType = 2;
			else if (deviceName.contains("HS5"))
				deviceType = 3;
			else
				deviceType = -1;

			switch (deviceType) {
			case 0:
				FileLogger.info("","device type = 0");
				try {
					// Cleared first so that, if socket creation throws, the IOException handler
					// sees null and does not close the socket of an earlier session.
					bp5Socket = null;
					bp5Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					bp5Socket.connect();
				} catch (ConcurrentModificationException e) {
					new StringBuilder("BP5 socket ConcurrentModificationException:" + e.getMessage());
					FileLogger.info("","BP5 socket ConcurrentModificationException:" + e.getMessage());
					break;
				} catch (IOException e) {
					new StringBuilder("BP5 socket IOException:" + e.getMessage());
					FileLogger.info("","BP5 socket IOException:" + e.getMessage());
					// If close itself throws, that IOException reaches the outer catch and the
					// result is still false.
					if (bp5Socket != null) bp5Socket.close();
					break;
				}
				if(bp5Socket == null){
					FileLogger.info("","bp5 socket connect"+":socket is null");
					break;
				}else{
					FileLogger.info("","bp5 socket connected");
					isConnected = startBp5Session(device, bp5Socket);
					break;
				}
			case 1:
				try {
					bp7Socket = null;
					bp7Socket = device.createRfcommSocketToServiceRecord(sppUuid);
					bp7Socket.connect();
				} catch (ConcurrentModificationException e) {
					new StringBuilder("BP7 socket ConcurrentModificationException:" + e.getMessage());
					break;
				} catch (IOException e) {
					new StringBuilder("BP7 socket IOException:" + e.getMessage());
					if (bp7Socket != null) bp7Socket.close();
					break;
				}
				if(bp7Socket == null){
					break;
				}else{
					isConnected = startBp7Session(device, bp7Socket);
					break;
				}
			}
		}catch(Exception e){
			new StringBuilder(" socket.connect() :" + e.getMessage() + " - " + e.getCause());
		}
		return isConnected;
	}

	/**
	 * The ReceiveThread is started before the BPControl wrapping it is built and IdentifyDevice
	 * runs. If the thread cannot be created, the socket is closed and false is returned with no
	 * broadcast. On success msgSubject is notified before the broadcast goes out.
	 */
	private boolean startBp5Session(BluetoothDevice device, BluetoothSocket socket) {

		boolean authOK=false;
		this.bp5Socket = socket;

		if (bp5Socket != null) {
			try {
				bp5Thread = new ReceiveThread(context, device, bp5Socket);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					bp5Socket.close();
				} catch (IOException e1) {
				}
				bp5Socket = null;
				return authOK;
			}
			bp5Thread.start();
			FileLogger.info("","bp5BTSocketRWThread start");

			bp5Control = new BPControl(this.authKey, context, bp5Thread);

			if (bp5Control.IdentifyDevice()) {
				onlineBP5Device = this.bp5Socket.getRemoteDevice();
				onlineBPDeviceType = "BP5";
				String macAddress = device.getAddress().replace(":", "");
				mapBPDeviceConnected.put(macAddress, bp5Control);
				authOK = true;
				FileLogger.info("","bp5认证成功");

				msgSubject.notifyConnected(bp5Socket.getRemoteDevice().getAddress().replace(":", ""),
						onlineBPDeviceType);
				Intent intentConnectedDevices = new Intent(DeviceManager.MSG_CONNECTED_DEVICE);
				intentConnectedDevices.putExtra("mac", macAddress);
				context.sendBroadcast(intentConnectedDevices);

			} else {
				Intent intentConnectedDevices = new Intent(DeviceManager.MSG_DISCONNECT_DEVICE);
				String macAddress = device.getAddress().replace(":", "");
				intentConnectedDevices.putExtra("mac", macAddress);
				context.sendBroadcast(intentConnectedDevices);

				try {
					bp5Socket.close();
					bp5Socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return authOK;
	}

	/**
	 * Mirrors startBp5Session on the BP7 fields, except that the connected broadcast is sent
	 * before notifyConnected and nothing is written to FileLogger.
	 */
	private boolean startBp7Session(BluetoothDevice device, BluetoothSocket socket) {

		boolean authOK=false;
		this.bp7Socket = socket;

		if (bp7Socket != null) {
			try {
				bp7Thread = new ReceiveThread(context, device, bp7Socket);
			} catch (IOException e) {
				e.printStackTrace();
				try {
					bp7Socket.close();
				} catch (IOException e1) {
				}
				bp7Socket = null;
				return authOK;
			}
			bp7Thread.start();

			bp7Control = new BPControl(this.authKey, context, bp7Thread);
			if (bp7Control.IdentifyDevice()) {
				onlineBP7Device = bp7Socket.getRemoteDevice();
				onlineBPDeviceType = "BP7";
				String macAddress = device.getAddress().replace(":", "");
				mapBPDeviceConnected.put(macAddress, bp7Control);
				authOK = true;

				Intent intentConnectedDevices = new Intent(DeviceManager.MSG_CONNECTED_DEVICE);
				intentConnectedDevices.putExtra("mac", macAddress);
				context.sendBroadcast(intentConnectedDevices);

				msgSubject.notifyConnected(bp7Socket.getRemoteDevice().getAddress().replace(":", ""),
						onlineBPDeviceType);

			} else {
				Intent intentConnectedDevices = new Intent(DeviceManager.MSG_DISCONNECT_DEVICE);
				String macAddress = device.getAddress().replace(":", "");
				intentConnectedDevices.putExtra("mac", macAddress);
				context.sendBroadcast(intentConnectedDevices);

				try {
					bp7Socket.close();
					bp7Socket = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return authOK;
	}




	/**
	 * 清空已连接设备的链表
	 */
	public void clearBpMap() {
		// Drops the entries without stopping their controls; unReceiver calls disconnectAll first
		// for that.
		mapBPDeviceConnected.clear();
	}

	/**
	 * 断开所有连接
	 */
	public void disconnectAll() {
		// The cast is unchecked because the map is raw; this class only puts BPControl values into
		// it. Stopped entries stay in the map.
		for (Map.Entry<String, BPControl> entry : (Set<Map.Entry<String, BPControl>>) mapBPDeviceConnected.entrySet()) {
			entry.getValue().stop();
		}
	}



	/**
	 * Runs connectDevice on the calling thread, so it blocks while the socket connects. A null or
	 * unmatched name returns with no broadcast, whereas a duplicate MAC or a failed connect
	 * broadcasts MSG_BT_IDLE.
	 */
	public void startConnect(BluetoothDevice device) {
		connectingDevice = device;
		// && binds tighter than ||, so this reads: the name is null, or it contains none of the
		// four substrings; matching is case-sensitive.
		if (connectingDevice.getName() == null || !connectingDevice.getName().contains("BP5") && !connectingDevice.getName().contains("BP7") && !connectingDevice.getName().contains("HS3") && !connectingDevice.getName().contains("HS5") ) {
			return;
		}

		String macAddress = connectingDevice.getAddress().replace(":", "");

		if (mapBPDeviceConnected.get(macAddress) != null) {
			context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			FileLogger.error("","该设备已经被连接");
			return;
		}

		if (connectDevice(connectingDevice)) {
			FileLogger.info("","添加在线设备成功");

		} else {
			context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
			FileLogger.error("","添加在线设备失败");

		}
	}
	/**
	 * Stops each control before clearing, since clearing first would leave nothing for
	 * disconnectAll to iterate.
	 */
	public void unReceiver() {
		disconnectAll();
		clearBpMap();
	}

}
