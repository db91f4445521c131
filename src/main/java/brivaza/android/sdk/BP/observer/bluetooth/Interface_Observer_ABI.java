package brivaza.android.sdk.BP.observer.bluetooth;

/**
 * Callbacks of a two-cuff (ABI) measurement; deviceType tells which cuff (0 or 1) sent the event.
 */
public interface Interface_Observer_ABI {

    void msgUserStatus(int status);

    void msgMeasure(int deviceType, int pressure, int[] wave, boolean isWave);

    void msgMeasureFinish(int deviceType);

    void msgPressure(int deviceType, int pressure);

    void msgZeroIng(int deviceType);

    void msgZeroOver(int deviceType);

    void msgResult(int deviceType, int[] result);

    void msgAngle(int deviceType, int angle);

    void msgError(int deviceType, int errorCode);

    void msgPowerOff(int deviceType);
}
