/*
 * Abstract base for the low-power Bluetooth device controllers. It stores the firmware-upgrade
 * data and information lists handed in by callers and offers a hex formatter. Subclasses must
 * supply disconnect, service discovery, device info and command access, while the identification,
 * query and update hooks default to doing nothing.
 */
package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBTDevice;

import java.util.List;

public abstract class BaseLpcbtDevice implements LPCBTDevice{
	
	/**
	 * Holds the list reference given to setData; it is replaced on each call.
	 */
	public List upGradeDatas;
	public List informations;
	public FirmwareInfo firmWare;
	
	public static boolean debug = false;
	public static String TAG = LPCBTDevice.class.getSimpleName();
	
	/**
	 * Masks each byte with 0xFF so negative bytes do not sign-extend, then pads to two uppercase
	 * digits; {0x0A, (byte) 0xFF} gives "0AFF", and an empty array gives "".
	 */
	public String Bytes2HexString(byte[] b) {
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
	
	public abstract void disconnect();
	public abstract void discoverService();
	public abstract BluetoothDevice getDevice();
	public abstract DeviceInfo getIDPS();
	public void identification(){
		
	}
	public abstract LcbtCommand getLcbtCommand();
	public void queryData(int clean){
		
	}
	public void queryInformation(){
		
	}
	public void queryInformation(byte[] data){
		
	}
	public void readyUpdate(){
		
	}
	public void setData(FirmwareInfo firmWare, List upGradeDatas) {
		this.upGradeDatas = upGradeDatas;
		this.firmWare = firmWare;
	}

	public void setInformation(List informations){
		this.informations = informations;
	}
	
	public void startUpdate(){
		
	}
	public void stopUpdate(){
		
	}
	public void upDateReturn(){
		
	}
	
	
	
	
}
