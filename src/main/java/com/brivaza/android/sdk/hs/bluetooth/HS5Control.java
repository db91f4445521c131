/*
 * Drives a second Bluetooth device type over the same socket thread. The constructor registers
 * this object on the thread's data handler, and msgInitiative checks each frame's header,
 * acknowledges it with its sequence byte and reports a true or false result through hs5Subject.
 * set first checks the connection with a query command. When a reply comes back, it sends a
 * 66-byte block holding the slot, id and label, waits half a second, then sends the closing
 * acknowledgement.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import android.os.SystemClock;

import com.brivaza.android.sdk.hs.control.DeviceControl;
import com.brivaza.android.sdk.hs.observer_hs5.Subject_HS5BT;

public class HS5Control implements DeviceControl{
	public BluetoothSocketThread myBtSocketThread;
	public CommBluetoothHS5 commBluetoothForHS5;
	public Subject_HS5BT hs5Subject;
	private boolean debugEnabled = false;
	private String logTag = HS5Control.class.getSimpleName();

	public HS5Control(BluetoothSocketThread btSocketThread) {
		this.myBtSocketThread = btSocketThread;
		this.myBtSocketThread.dataHandler.addListener(this);
		this.commBluetoothForHS5 = new CommBluetoothHS5(myBtSocketThread);
		this.hs5Subject = new Subject_HS5BT();
	}
	
	final void sendAck() {
		byte[] receiveAck = new byte[]{(byte)0xA9,(byte)0xE9};
		commBluetoothForHS5.sendAckCommand(receiveAck);
	}
	
	/**
	 * The end index is inclusive: start 1 and end 3 copy three bytes, buf[1] to buf[3].
	 */
	public static byte[] bytesCutt(int start, int end,byte buf[]){
		int byteLen = end-start+1;
		byte[] bytes = new byte[byteLen];
		for(int i = 0; i < bytes.length; i++){
			bytes[i] = buf[start+i];
		}
		return bytes;
	}
	
	public String Bytes2HexString(byte[] b, int len) {  
	      String ret = "";  
	      for (int i = 0; i < len; i++) {  
	        String hex = Integer.toHexString(b[i] & 0xFF);  
	        if (hex.length() == 1) {  
	          hex = '0' + hex;  
	        }  
	        ret += hex.toUpperCase();  
	      }  
	      return ret;  
	   }
	
	public void disconnect(){
		this.myBtSocketThread.close();
	}

	@Override
	public void msgInitiative(byte[] data) {
		if(debugEnabled) new StringBuilder("接收到：").append(Bytes2HexString(data, data.length));
		
		if(debugEnabled) new StringBuilder("分析：").append(Bytes2HexString(data, data.length));
		
		// Frames need at least 6 bytes and must have 0xA0 at bytes 0 and 2 and 0xA9 at byte 4; any
		// other frame is ignored without a confirm.
		if((data.length >= 6) && (data[0] == (byte)0xA0) && (data[2] == (byte)0xA0) && (data[4] == (byte)0xA9)){
			if(data[5] == (byte)0xe0){
			    if(data.length < 7) return;
			    // Sub-code 1 starts the probe thread without a confirm; 2 and 3 confirm with
			    // sequence byte 3 and report true or false; other values do nothing.
			    switch(data[6]){
				    case 1:if(debugEnabled);
				    	HS5ProbeThread badge4HS5ProbeThread = new HS5ProbeThread(this);
				    	badge4HS5ProbeThread.start();
				    	break;
				    case 2:
				    	if(debugEnabled);
				    	this.commBluetoothForHS5.sendConfirm(data[3] & 0xFF);
						this.hs5Subject.notifyObserverResult(true);
				    	break;
				    case 3:
				    	if(debugEnabled);
				    	this.commBluetoothForHS5.sendConfirm(data[3] & 0xFF);
						this.hs5Subject.notifyObserverResult(false);
				    	break;
			    }
			}else{
				if(debugEnabled);
				this.commBluetoothForHS5.sendConfirm(data[3] & 0xFF);
				this.hs5Subject.notifyObserverResult(false);
			}

		}
	}

	public void set(String id, int slot,final String label) {
		boolean connected = false;

		//查询连接
		this.commBluetoothForHS5.sendCommand(new byte[]{(byte)0xA9,(byte)0xF1});
		// Connection is judged only by whether the sender's response field is non-null after the
		// query.
		connected = this.commBluetoothForHS5.response != null;
		//设置id
		if(connected){
			byte[] bytes_label_need_set = new byte[32];
			// The label's default-charset bytes go into a zero-filled 32-byte field, so the label
			// must encode to at most 32 bytes.
			byte[] bytes_label_bc = label.getBytes();
			System.arraycopy(bytes_label_bc, 0, bytes_label_need_set, 0,bytes_label_bc.length);
			
            byte[] bytes_label_bc2 = id.getBytes();
			// Drops the first and last byte of the id, so "xabcx" sends "abc"; the rest must fit
			// the 32-byte id field.
			byte[] bytes_label_need_set2 = bytesCutt(1, bytes_label_bc2.length-2, bytes_label_bc2);
			byte CommandName = (byte) (0);
			// Layout is 66 bytes: byte 0 command 0, byte 1 slot, bytes 2 to 33 the zero-padded id,
			// and bytes 34 to 65 the label.
			byte[] deviceSetPar = new byte[2 + 32 + bytes_label_need_set.length];
			deviceSetPar[0] = CommandName;//CommandName
			deviceSetPar[1] = (byte) (slot);//slot
			for(int i = 0; i < bytes_label_need_set2.length; i++){
				deviceSetPar[i+2] = bytes_label_need_set2[i];
			}
			for(int i = 2+bytes_label_need_set2.length; i < 2+32; i++){
				deviceSetPar[i] = 0;
			}
			for(int i = 2+32; i < deviceSetPar.length; i++){
				deviceSetPar[i] = bytes_label_need_set[i - 2 - 32];
			}

			if(debugEnabled) 
				CommBluetoothHS5.printHex(deviceSetPar, deviceSetPar.length);
			
			this.commBluetoothForHS5.sendData(deviceSetPar);
			// Waits 500 ms after the data before sending the closing acknowledgement.
			SystemClock.sleep(500);
			//最后确认
			sendAck();
		}
	}
}
