/*
 * Public facade that a client builds only through getDriver. The factory makes the inner
 * _Driver_Pressure_BP5, which registers its Bluetooth receiver, and then copies the credentials
 * into that driver's public fields. Every other method passes straight through to the inner
 * driver. Calls should come in this order: connect with a bonded device, then the measuring calls,
 * then onDestroy.
 */
package it.torvaren.android.hkdrivers.ihealth.pressure.bp5;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;

import it.torvaren.android.hkhealth.InstrumentDriver;

/**
 * Driver for IHealth BP5 Pressure manager on Android
 */
public class Driver_Pressure_BP5 extends InstrumentDriver {

    
    private _Driver_Pressure_BP5 driver;
    
    public BluetoothDevice getDevice() {
        return driver.getDevice();
    }
    
    public String getDeviceMAC() {
        // Throws NullPointerException if connect has not yet stored a device.
        return driver.getDevice().getAddress();
    }
    
    /**
     * The credentials are written after the inner constructor has run, so that constructor never
     * sees them. userID is read later by connect, and clientID and clientSecret by startMeasure.
     */
    public static Driver_Pressure_BP5 getDriver(HandlerInterface_Pressure_BP5 h, Activity a, String userID, String clientID, String clientSecret) {
        Driver_Pressure_BP5 me = new Driver_Pressure_BP5(h,a);
        me.driver.userID = userID;
        me.driver.clientID = clientID;
        me.driver.clientSecret = clientSecret;
        return me;
    }
    
    /**
     * Creates a new Driver for the IHealth Pressure device.
     */
    private Driver_Pressure_BP5(HandlerInterface_Pressure_BP5 h, Activity a) {
        driver = new _Driver_Pressure_BP5(h,a);
        this.name = "IHealth BP5";
        this.description = "Wireless Blood Pressure Monitor";
        // The version string is taken from the inner driver, not defined here.
        this.version = driver.getVersion();
    }


    @Override
    public boolean isConnected() {
        return driver.isConnected();
    }


    @Override
    public void startDiscovery() {
        driver.startDiscovery();
    }


    public void cancelDiscovery() {
        driver.cancelDiscovery();
    }


    
    @Override
    public void connect(BluetoothDevice d) {
        // The device must be stored first, because the inner connect reads it from its field
        // instead of taking it as a parameter.
        driver.setDevice(d);
        driver.connect();
    }

    @Override
    public void disconnect() {
        driver.disconnect();
    }

    public int getBatteryLevel() {
        // Returns 0 when no control exists or the level could not be read.
        return driver.getBatteryLevel();
    }
    
    public void startMeasure() {
        // Passes the credentials that getDriver stored in the inner driver.
        driver.startMeasure(driver.clientID,driver.clientSecret);
    }
    
    public void stopMeasure() {
        driver.stopMeasure();
    }
    
    public String getOfflineData() {
        return driver.getOfflineData();
    }


    @Override
    public void onResume() {
        driver.onResume();        
    }


    @Override
    public void onPause() {
        driver.onPause();        
    }


    @Override
    public void onDestroy() {
        driver.onDestroy();        
    }

}
