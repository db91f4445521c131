package com.brivaza.android.sdk.abi.observer_comm;

import com.brivaza.android.sdk.bp.observer_comm.Interface_Observer_CommMsg_BP;

/**
 * Connection state of the ABI cuffs; mac is the address without colons.
 */
public interface Interface_Observer_CommMsg_ABI extends Interface_Observer_CommMsg_BP {
}
