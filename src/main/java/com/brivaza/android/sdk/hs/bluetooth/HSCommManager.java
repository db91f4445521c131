/*
 * Connects to scales whose Bluetooth names contain HS3, HS4S or HS5 through one lazily created
 * shared instance. startBlueToothConnect skips devices already in a connected map; otherwise
 * connectSocket opens an RFCOMM socket and hands it to the matching Get...Control method, which
 * starts a reader thread and builds the family's control object. HS3 and HS5 connections are kept
 * in static maps keyed by the colon-free address and announced through msgSubject, and msgErr
 * removes them and announces the disconnect. stop and unRegister disconnect whatever the maps
 * hold.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brivaza.android.sdk.device.DeviceManager;
import com.brivaza.android.sdk.hs.handler.DeviceErrorListener;
import com.brivaza.android.sdk.hs.observer_comm.HsMsgSubject;

import java.io.IOException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HSCommManager implements DeviceErrorListener {
	boolean debugEnabled = true;
	private String tag = "BTCommManager";
	
	private Context context;
	/**
	 * Serial Port Profile UUID, used for every RFCOMM socket opened here.
	 */
	private UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	
	private static HSCommManager instance = null;
	
	/**
	 * Static and one per family: each new connection of a family overwrites the reference, while
	 * the thread and control built for an earlier device keep their own references.
	 */
	private static BluetoothSocket hs3Socket;
	private static BluetoothSocket hs4sSocket;
	private static BluetoothSocket hs5Socket;
	private BluetoothSocketThread hs3Thread;
	private BluetoothReader hs4sThread;
	private BluetoothSocketThread hs5Thread;
	
	private HS3Control hs3Control ;
	private Hs4sControl hs4sControl ;
	private HS5Control hs5Control; 
	//构建消息中心，注跟心连接状态
	public HsMsgSubject msgSubject;
	
	/**
	 * Control objects of connected devices, keyed by the address with colons removed, so a
	 * six-pair address becomes 12 characters.
	 */
	public static Map mapHS3DeviceConnected = new ConcurrentHashMap() ; 
	public static Map mapHS4SDeviceConnected= new ConcurrentHashMap() ; 
	public static Map mapHS5DeviceConnected = new ConcurrentHashMap() ;
	
	private BluetoothAdapter adapter;
	public static BluetoothDevice onlineHS4SDevice;
	public static String onlineHS4SDeviceType ;
	
	Queue queue = new LinkedList();
	
	private BroadcastReceiver receiver = new DiscoveryReceiver(this);
	
	private HSCommManager() {
	}
	
	/**
	 * Chooses the family by the first of HS3, HS4S, HS5 found in the name, so a name containing
	 * both HS3 and HS5 counts as HS3. connect blocks until the link is up or fails; a failed
	 * connect closes the socket and returns false, and any other exception, such as one from a
	 * null name, is caught below and also yields false.
	 */
	private boolean connectSocket(BluetoothDevice bluetoothDevice) {
		boolean ret = false;
		try {
			if (debugEnabled) {
				new StringBuilder("device name = ").append(bluetoothDevice.getName());
			}
			
			if (bluetoothDevice.getName().contains("HS3")) {
				try {
					hs3Socket = bluetoothDevice.createRfcommSocketToServiceRecord(sppUuid);
					hs3Socket.connect();
				} catch (ConcurrentModificationException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					return false;
				} catch (IOException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					if (hs3Socket != null && !hs3Socket.isConnected()) {
						try {
							hs3Socket.close();
						} catch (IOException closeException) {
							if (debugEnabled) {
								closeException.printStackTrace();
							}
						}
					}
					return false;
				}

				if (null == hs3Socket) {
					if (debugEnabled) {
					}
				} else {
					if (debugEnabled) {
					}
					ret = GetHS3Control(bluetoothDevice,hs3Socket);
				}
			} else if (bluetoothDevice.getName().contains("HS4S")) {
				try {
					hs4sSocket = bluetoothDevice.createRfcommSocketToServiceRecord(sppUuid);
					hs4sSocket.connect();
				} catch (ConcurrentModificationException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					return false;
				} catch (IOException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					if (hs4sSocket != null && !hs4sSocket.isConnected()) {
						try {
							hs4sSocket.close();
						} catch (IOException closeException) {
							if (debugEnabled) {
								closeException.printStackTrace();
							}
						}
					}
					return false;
				}

				if (null == hs4sSocket) {
					if (debugEnabled) {
					}
				} else {
					if (debugEnabled) {
					}
					ret = GetHS4SControl(bluetoothDevice,hs4sSocket);
				}
			} else if (bluetoothDevice.getName().contains("HS5")) {
				try {
					hs5Socket = bluetoothDevice.createRfcommSocketToServiceRecord(sppUuid);
					hs5Socket.connect();
				} catch (ConcurrentModificationException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					return false;
				} catch (IOException e) {
					if (debugEnabled) {
						e.printStackTrace();
					}
					if (hs5Socket != null && !hs5Socket.isConnected()) {
						try {
							hs5Socket.close();
						} catch (IOException closeException) {
							if (debugEnabled) {
								closeException.printStackTrace();
							}
						}
					}
					return false;
				}

				if (null == hs5Socket) {
					if (debugEnabled) {
					}
				} else {
					if (debugEnabled) {
					}
					ret = GetHS5Control(bluetoothDevice,hs5Socket);
				}
			}
		} catch (Exception e) {
			if (debugEnabled) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	

	/**
	 * Created on the first call; init must then run before any connect, as it sets the context and
	 * msgSubject used there.
	 */
	public static HSCommManager getInstance() {
		if (null == instance) {
			instance = new HSCommManager();
		}
		return instance;
	}
	
	/**
	 * Builds the reading thread over an already-connected socket, starts it, stores the HS3Control
	 * under the colon-free address and announces the connection; returns false only for a null
	 * socket or a stream failure.
	 */
	public boolean GetHS3Control(BluetoothDevice bluetoothDevice,BluetoothSocket  bluetoothSocket ) {		
		boolean ret = false;
		hs3Socket=bluetoothSocket;
		if (null == hs3Socket) {
			if (debugEnabled) {
			}
		} else {
			try {
				hs3Thread = new BluetoothSocketThread(bluetoothDevice,hs3Socket);
				// Registered before start so that a read failure right after start still reaches
				// this manager.
				hs3Thread.errorHandler.setListener(this);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			hs3Thread.start();
			if (debugEnabled) {
			}
			hs3Control = new HS3Control(context,hs3Thread);
			mapHS3DeviceConnected.put(bluetoothDevice.getAddress().replace(":", ""), hs3Control) ; 
			if (debugEnabled) {
			}
			//消息中心发送订阅信息
			msgSubject.notifyConnected(bluetoothDevice.getAddress().replaceAll(":", ""),"HS3");
			ret = true;
		}
		return ret;
	}
	/**
	 * Uses BluetoothReader, which also needs the context from init, and passes it to a new
	 * Hs4sControl as that control's connection.
	 */
	public boolean GetHS4SControl(BluetoothDevice bluetoothDevice ,BluetoothSocket  bluetoothSocket ) {		
		boolean ret = false;
		hs4sSocket = bluetoothSocket;
		if (null == hs4sSocket) {
			if (debugEnabled) {
			}
		} else {
			try {
				hs4sThread = new BluetoothReader(context,bluetoothDevice,hs4sSocket);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			hs4sThread.start();
			if (debugEnabled) {
			}
			hs4sControl = new Hs4sControl(hs4sThread, context,bluetoothDevice);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Same steps as GetHS3Control, except HS5Control is built from the thread alone.
	 */
	public boolean GetHS5Control(BluetoothDevice bluetoothDevice ,BluetoothSocket  bluetoothSocket ) {		
		boolean ret = false;
		hs5Socket = bluetoothSocket;
		if (null == hs5Socket) {
			if (debugEnabled) {
			}
		} else {
			try {
				hs5Thread = new BluetoothSocketThread(bluetoothDevice,hs5Socket);
				hs5Thread.errorHandler.setListener(this);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			hs5Thread.start();
			if (debugEnabled) {
			}
			hs5Control = new HS5Control(hs5Thread);
			
			mapHS5DeviceConnected.put(bluetoothDevice.getAddress().replace(":", ""), hs5Control) ; 
			if (debugEnabled) {
			}
			//消息中心发送订阅信息
			msgSubject.notifyConnected(bluetoothDevice.getAddress().replaceAll(":", ""),"HS5");
			ret = true;
		}
		return ret;
	}

	/**
	 * Must run before connecting, since the connect and notify paths use the context and
	 * msgSubject set here; the receiver gets discovery started, device found and discovery
	 * finished broadcasts.
	 */
	public void init(Context context) {
		this.context = context;
		msgSubject = new HsMsgSubject();
		adapter = BluetoothAdapter.getDefaultAdapter();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		this.context.registerReceiver(receiver, intentFilter);
	}

	/**
	 * Removes the entry of an HS3 or HS5 device; any other name, null included, leaves the maps as
	 * they are and reports the disconnect with an empty device type.
	 */
	@Override
	public void msgErr(BluetoothDevice bluetoothDevice) {
		if (debugEnabled) {
			new StringBuilder("-------------断开了：").append(bluetoothDevice.getName());
		}
		String deviceType = "";
		String name = bluetoothDevice.getName();
		if(name != null && name.contains("HS3")) {
			deviceType = "HS3";
			mapHS3DeviceConnected.remove(bluetoothDevice.getAddress().replace(":", "")) ; 
		}else if(name != null && name.contains("HS5")) {
			deviceType = "HS5";
			mapHS5DeviceConnected.remove(bluetoothDevice.getAddress().replace(":", "")) ; 
		}
		//消息中心发送消息给订阅者接口
		msgSubject.notifyDisconnected(bluetoothDevice.getAddress().replaceAll(":", ""),deviceType);
	}
	
	//连接蓝牙地址
	public boolean startBlueToothConnect(BluetoothDevice bluetoothDevice) {
		// Returns true only when a new connection succeeds; a device already in any map, checked
		// HS3 then HS4S then HS5, or a name matching no family, returns false without connecting.
		boolean ret = false;
		if(bluetoothDevice.getName().contains("HS3")||bluetoothDevice.getName().contains("HS4S")||bluetoothDevice.getName().contains("HS5")) {
				String mac = bluetoothDevice.getAddress().replace(":", "");
				Object controlObject = mapHS3DeviceConnected.get(mac)==null?(mapHS4SDeviceConnected.get(mac)==null?mapHS5DeviceConnected.get(mac):mapHS4SDeviceConnected.get(mac)):mapHS3DeviceConnected.get(mac) ;

			if (null == controlObject) {
				if (connectSocket(bluetoothDevice)) {
					ret = true;
					if (debugEnabled) {
					}
				} else {
					if (debugEnabled) {
					}
				}
			} else {
				if (debugEnabled) {
				}
				ret = false;
			}
		}
		
		// Sent on every path that gets here, whatever the result.
		this.context.sendBroadcast(new Intent(DeviceManager.MSG_BT_IDLE));
		
		return ret;
	}

	/**
	 * Disconnects every stored control but removes no entries; ConcurrentHashMap iterators are
	 * weakly consistent, so entries removed during the loop do not throw
	 * ConcurrentModificationException.
	 */
	public void stop() {
		Iterator iter = mapHS3DeviceConnected.entrySet().iterator();	
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			((HS3Control)entry.getValue()).disconnect();
		}
		 iter = mapHS4SDeviceConnected.entrySet().iterator();	
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			 ((Hs4sControl)entry.getValue()).disconnect();
		}
		 iter = mapHS5DeviceConnected.entrySet().iterator();	
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			((HS5Control)entry.getValue()).disconnect();
		}
	}

	/**
	 * Disconnects before clearing, so the controls are still reachable when disconnect is called.
	 */
	public void unRegister() {
		context.unregisterReceiver(receiver);
		stop();
		mapHS3DeviceConnected.clear();
		mapHS5DeviceConnected.clear();
		mapHS4SDeviceConnected.clear();
	}
	
}
