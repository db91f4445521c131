/*
 * Reacts to system Bluetooth broadcasts and to the SDK's own connection-state broadcasts, and
 * drives the scan and connect cycle of the shared DeviceManager. A bonded, named device found
 * during classic discovery stops the scan and is handed to the matching comm manager, chosen by a
 * name substring. The connecting, connected, disconnect and idle messages keep the manager's two
 * connecting-MAC maps up to date and restart a classic or BLE scan. A home-key dialog-close
 * broadcast sets the static home-key flag and shuts down scanning and Wi-Fi UDP work.
 */
package com.brivaza.android.sdk.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.brivaza.android.sdk.bp.bluetooth.BPCommManager;
import com.brivaza.android.sdk.hs.bluetooth.HSCommManager;
import com.brivaza.android.sdk.hs.bluetooth.Hs4sControl;
import com.brivaza.android.sdk.log.FileLogger;

final class DeviceBroadcastReceiver extends BroadcastReceiver {

    /**
     * The owning manager; this receiver reads and changes its package-private fields (adapter,
     * scan timer and task, comm managers, connecting-MAC maps, observers) directly.
     */
    final DeviceManager gis;
    /**
     * The "reason" extra and its "homekey" value, compared against ACTION_CLOSE_SYSTEM_DIALOGS
     * intents to detect the home key.
     */
    final String homeKeyValue ;
    final String reasonKey ;
    DeviceBroadcastReceiver(DeviceManager deviceManager) {
        super();
        this.gis = deviceManager;
        reasonKey = "reason";
        homeKeyValue="homekey";
    }
    
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Exactly one branch of the if/else chain runs for a given action; the
        // close-system-dialogs check below is a separate if and is tested for every action.
        String action = intent.getAction();

		if(BluetoothDevice.ACTION_FOUND.equals(action)) {

			// 发现设备
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			
			FileLogger.info("DeviceManager", "found device: name:"+device.getName()+" --- mac: "+device.getAddress());
			new StringBuilder("found device: name:").append(device.getName()).append(" --- mac: ").append(device.getAddress());
			
			// 若已绑定，且名称为约定的列表 则开始连接
			if(device.getBondState()==BluetoothDevice.BOND_BONDED && device.getName() != null){
				// 若为 蓝牙 3.0 设备， 则connect 3.0 设备

                if (gis.bluetoothAdapter.isDiscovering())
                    gis.bluetoothAdapter.cancelDiscovery();

			    // Both the timer and its task are cancelled and cleared before connecting, so
			    // ScanTimerTask cannot fire and disturb the connection that starts here.
			    if(gis.scanTask != null){
			     	  gis.scanTask.cancel();
			     	  gis.scanTask = null;
			       }
			    if(gis.scanTimer != null){
			     	  gis.scanTimer.cancel();
			     	  gis.scanTimer=null;
			       }

                // Branches go by substring, in order, so a name containing both "BP5" and "BP7"
                // takes the BP5 branch; BP5 devices are passed to both the ABI and the BP comm
                // managers.
                if(device.getName().contains("BP5"))
                {
                    gis.abiComm.startConnect(device);
                    gis.bpComm.startConnect(device);
                }
                else if(device.getName().contains("BP7")){
                    gis.bpComm.startConnect(device);
                }
                else if(device.getName().contains("BG5")){

                    // getEE returns "0" when nothing is stored for this address, so "0" or an
                    // empty value means no local EE value is known yet.
                    String eeVersion = gis.getEE(device.getAddress()) ;

                    // 本地无EE信息时先获取EE
                    if(eeVersion != null && (eeVersion.equals("0") |eeVersion.equals("")))
                    {
                        // Without a stored value, the EE value is requested first and the thread
                        // waits 3000 ms before the normal Bluetooth connect.
                        gis.bgComm.getBg5EE(device);
                        SystemClock.sleep(3*1000);
                        gis.bgComm.ConnectBluetoothDevice(device);
                    }
                    else{

                        new StringBuilder("本地EE信息：").append(eeVersion);
                        gis.bgComm.ConnectBluetoothDevice(device);
                    }


                }else if(device.getName().contains("iHealth HS3")){
                    gis.hsComm.startBlueToothConnect(device);
                }
                else if(device.getName().contains("iHealth HS5")){
                    gis.hsComm.startBlueToothConnect(device);
                }
				else if(device.getName().contains("HS4S"))
                {
                	gis.hsComm.startBlueToothConnect(device);
                }
				
			}
		} else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {


		}
		else if(DeviceManager.MSG_BLE_CONNECTING_DEVICE.equals(action)) {
			// The MAC is stored as both key and value; only key presence matters when the
			// disconnect branch later removes it.
			String connectingMac = intent.getStringExtra("mac");
			new StringBuilder("蓝牙4.0设备连接中 mac:").append(connectingMac);
			gis.bleConnectingMacs.put(connectingMac, connectingMac);  //存放连接中设备的mac
		}
		else if(DeviceManager.MSG_BT_CONNECTING_DEVICE.equals(action)) {  //蓝牙3.0连接中

			String connectingMac = intent.getStringExtra("mac");
			new StringBuilder("蓝牙3.0设备连接中 mac:").append(connectingMac);
			gis.btConnectingMacs.put(connectingMac, connectingMac);  //存放连接中设备的mac


		} else if (DeviceManager.MSG_CONNECTED_DEVICE.equals(action)){
			// 当连接成功时开始 扫描设备
			String connectingMac = intent.getStringExtra("mac");
			// A finished connection is no longer pending in either map, and classic discovery
			// restarts to find further devices.
			gis.btConnectingMacs.remove(connectingMac);
			gis.bleConnectingMacs.remove(connectingMac);
			gis.scanDevice(); //继续扫描


		} else if (DeviceManager.MSG_DISCONNECT_DEVICE.equals(action)){


			// BP5 and BP7 disconnects also drop the device from the connected-BP map and notify
			// the BP observer, so initBpStateCallback must have run first. Then a pending classic
			// connection that failed starts a BLE scan unless the manager is destroyed; any other
			// case restarts classic discovery.
			String connectingMac = intent.getStringExtra("mac");
			String productName = intent.getStringExtra("type");
			if(connectingMac!=null&&productName!=null&&productName.equals("BP5")){
				BPCommManager.mapBPDeviceConnected.remove(connectingMac);
				gis.bpStateObserver.notifyDisconnect(connectingMac, "BP5");

			}else if(connectingMac!=null&&productName!=null&&productName.equals("BP7"))
			{
				BPCommManager.mapBPDeviceConnected.remove(connectingMac);
				gis.bpStateObserver.notifyDisconnect(connectingMac, "BP7");
			}
			//移除未连接成功的记录


			if(gis.btConnectingMacs.remove(connectingMac) != null){
				new StringBuilder("destroy:").append(DeviceManager.destroy);
				if(!DeviceManager.destroy )
					gis.lpcbtService.scanLpcbtDevice();

			} else if(gis.bleConnectingMacs.remove(connectingMac) != null){
				gis.scanDevice();

			}
			else{
				gis.scanDevice();
			}






		}else if (DeviceManager.MSG_BLE_IDLE.equals(action)){

			gis.scanDevice();


		}else if(DeviceManager.MSG_BT_IDLE.equals(action))
		{
			// A classic idle message starts a BLE scan when BLE counts as supported, and a BLE
			// idle message above restarts classic discovery, so each idle message hands scanning
			// to the other kind.
			if(gis.isBleSupported()){

				new StringBuilder("destroy:").append(DeviceManager.destroy);
				if(!DeviceManager.destroy)
					gis.lpcbtService.scanLpcbtDevice();

			}else{
				//不支持低功耗4.0时，直接扫描3.0设备

				gis.scanDevice();
			}
		} else if ("android.bluetooth.adapter.action.STATE_CHANGED".equals(action)){

			// The new state is read from the adapter rather than from the intent extras; when
			// Bluetooth turns on, scanning resumes only if the home-key flag is not set.
			if(gis.bluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF){  //蓝牙被关闭，取消扫描
				gis.cancelScanDevice();

			}else if(gis.bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON){  //重新打开扫描
				if(!DeviceManager.isHomeKey()){
					gis.scanDevice();
				}
			}
		}else if  (Hs4sControl.MSG_HS4S_DISCONNECT.equals(action))
		{
			// Only the connected-HS4S map is updated; no rescan is started for this message.
			String mac = intent.getStringExtra(Hs4sControl.MSG_HS4S_MAC);
			HSCommManager.mapHS4SDeviceConnected.remove(mac);

		}

      
        if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(this.reasonKey);
                if (reason != null && reason.equals(this.homeKeyValue)) {
                	// Setting the flag stops the STATE_ON branch above from restarting scans
                	// afterwards.
                	DeviceManager.setHomeKey(true);
                	gis.cancelScanDevice();
                	gis.wifiComm.cancelWifi_timer();
                	gis.wifiComm.closeUdpSoket();
            
                    
                }
            }
    
    
    }

}
