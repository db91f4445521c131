package com.brivaza.android.sdk.abi.observer_comm;

import com.brivaza.android.sdk.bp.observer_comm.BpMsgSubject;

/**
 * Tells every attached observer when an ABI cuff connects or disconnects.
 */
public class AbiMsgSubject extends BpMsgSubject {
}
