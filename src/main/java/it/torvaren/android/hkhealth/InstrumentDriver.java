/*
 * Base driver with name, description and version fields and an isConnected that always reports
 * false. Its lifecycle, discovery and connection hooks do nothing unless overridden.
 */
package it.torvaren.android.hkhealth;

import android.bluetooth.BluetoothDevice;

public class InstrumentDriver {
	
	protected String name;
	protected String description;
	protected String version;
	
	public String getName(){
		return name;
	}
	
	public String getDescription(){
		return description;
	}
	
	public String getVersion(){
		return version;
	}

	public boolean isConnected(){
		return false;
	}
	
	public void startDiscovery(){
		
	}
	public void onPause(){
		
	}

	public void onStop(){
		
	}

    public void onResume(){
    	
    }
    
	public void onDestroy(){
		
	}
	
	public void connect(BluetoothDevice device){
		
	}
	
	public void disconnect(){
		
	}
	
}
