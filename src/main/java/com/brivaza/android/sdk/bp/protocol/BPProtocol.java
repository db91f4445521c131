package com.brivaza.android.sdk.bp.protocol;

import java.util.ArrayList;

/**
 * Model of the device on the polled socket ("BP5" or "BP7") and the devices still connected.
 */
public class BPProtocol {

    public static String mode;

    public static ArrayList connectedDevices = new ArrayList();
}
