package com.brivaza.android.sdk.ble.manager;

import android.os.Handler;

/**
 * DeviceManager's handler slot for BLE state; nothing posts to it.
 */
public class BleStateHandler extends Handler {
}
