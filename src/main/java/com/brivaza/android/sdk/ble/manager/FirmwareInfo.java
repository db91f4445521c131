package com.brivaza.android.sdk.ble.manager;

/**
 * Marks the firmware image handed to a control with setData; the blocks themselves travel in
 * the list beside it.
 */
public class FirmwareInfo {
}
