/*
 * Callbacks for one blood pressure device, without the deviceType of the ABI variant.
 * Subject_Bluetooth forwards every one of them except msgBattery and msgInden.
 */
package brivaza.android.sdk.BP.observer.bluetooth;

/**
 * Callbacks of one blood pressure device.
 */
public interface Interface_Observer_Bluetooth {

    void msgUserStatus(int status);

    void msgAngle(int angle);

    void msgBattery(int battery);

    void msgError(int errorCode);

    void msgInden();

    void msgMeasure(int pressure, int[] wave, boolean isWave);

    void msgPowerOff();

    void msgPressure(int pressure);

    void msgResult(int[] result);

    void msgZeroIng();

    void msgZeroOver();
}
