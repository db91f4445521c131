/*
 * Holds flags for whether a device supports offline data and reconnection and whether each is in
 * use; the constructor and Java defaults leave every flag false.
 */
package brivaza.android.sdk.BP.bluetooth;

/**
 * 
 * <p>
 * Description: 设备功能支持情况
 * </p>
 */
public class DeviceFunction {
    
    /**
     * 是否支持离线数据
     */
    public boolean isoffLinedata;
    /**
     * 是否离线数据
     */
    public boolean offLinedata;
    /**
     * 是否支持返回连接
     */
    public boolean isbacktoConnect;
    /**
     * 是否返回连接
     */
    public boolean backtoConnect;
    
    public DeviceFunction() {
        offLinedata = false;
        isbacktoConnect = false;
        backtoConnect = false;
    }
}
