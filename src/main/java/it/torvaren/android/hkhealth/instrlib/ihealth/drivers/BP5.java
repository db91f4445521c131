package it.torvaren.android.hkhealth.instrlib.ihealth.drivers;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;

import it.torvaren.android.hkdrivers.ihealth.pressure.bp5.Codes_Pressure_BP5;
import it.torvaren.android.hkdrivers.ihealth.pressure.bp5.Driver_Pressure_BP5;
import it.torvaren.android.hkdrivers.ihealth.pressure.bp5.HandlerInterface_Pressure_BP5;
import it.torvaren.android.hkhealth.MainActivity;
import it.torvaren.android.hkhealth._InstrumentDriver;
import it.torvaren.android.hkhealth.instrlib.ihealth.HandlerInterface_iHealth;
import it.torvaren.android.hkhealth.model.HC.Userinfo;
import it.torvaren.android.hkhealth.pressure.PressureCodes;

/**
 * iHealth BP5 for the measure pages: the device is given by its MAC address, and the SDK's licence
 * check gets the logged-in user's name and client id (the app holds no client secret). All the
 * work is done by Driver_Pressure_BP5, whose messages are passed on unchanged, except that an
 * error code also gets its text under "ERROR_STRING".
 */
public class BP5 extends _InstrumentDriver implements HandlerInterface_Pressure_BP5 {

    private Driver_Pressure_BP5 driver;

    private HandlerInterface_iHealth handler;

    private String mac;

    public BP5(MainActivity activity, HandlerInterface_iHealth handler, String mac) {
        Userinfo userinfo = activity.getUser_2().getUserinfo();
        this.handler = handler;
        this.mac = mac;
        driver = Driver_Pressure_BP5.getDriver(this, activity, userinfo.getUsername(), userinfo.getClientID(), null);
    }

    @Override
    public String getName() {
        return PressureCodes.TAG_BP5;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public boolean connect() {
        driver.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
        return driver.isConnected();
    }

    @Override
    public void disconnect() {
        driver.disconnect();
    }

    @Override
    public boolean isConnected() {
        return driver.isConnected();
    }

    public int getBatteryLevel() {
        return driver.getBatteryLevel();
    }

    public void startMeasure() {
        driver.startMeasure();
    }

    public void stopMeasure() {
        driver.stopMeasure();
    }

    @Override
    public void handleMsg_Pressure_BP5(int id, Object obj) {
        if (id == Codes_Pressure_BP5.MSG_ERROR) {
            Bundle b = (Bundle) obj;
            int code = b.getInt("ERROR");
            b.putString("ERROR_STRING", code >= 0 && code < Codes_Pressure_BP5.errorMsg.length
                    ? Codes_Pressure_BP5.errorMsg[code] : String.valueOf(code));
        }
        handler.handleMsg_iHealth(id, obj);
    }
}
