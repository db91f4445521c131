package com.brivaza.android.sdk.bp.log;

import android.util.Log;

/**
 * Debug log of the blood pressure SDK.
 */
public final class BPLog {

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }
}
