/*
 * Receives status codes posted by the authorization classes and turns them into observer
 * notifications and follow-up actions on the device. message.what picks the case: codes 1 to 4
 * also start a measurement, code 2 also starts the message thread with the device's userId, codes
 * 5 to 8 only notify, and code 33 starts the open-API thread. When the device's zeroMode flag is
 * set, the first switch notifies through owner.callback and records identification in shared
 * preferences; otherwise the second switch notifies through owner.observers and writes nothing.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class StatusHandler extends Handler
{
    final BloodPressureDevice owner;

    StatusHandler(BloodPressureDevice bloodpressuredevice)
    {
        super();
        owner = bloodpressuredevice;
    }

    @Override
    public final void handleMessage(Message message)
    {
// Both labeled blocks end just before super.handleMessage, so a break to either one skips the
// second switch but still reaches the superclass call.
done:
        {
handled:
            {
                // In zeroMode no code falls through to the second switch, not even an unknown
                // code, which leaves through default.
                if (owner.zeroMode)
                {
                    switch (message.what)
                    {
                    default:
                        break done;

                    case 1: // '\001'
                        Bundle bundle3 = message.getData();
                        // For codes 1 to 3 the key is "IsIdentifed" followed by the bundle's
                        // apiName, stored as true in the private "noNetWorkTime" preferences; a
                        // missing apiName gives the key "IsIdentifednull". commit() writes
                        // synchronously before the notification.
                        android.content.SharedPreferences.Editor editor2 = owner.context.getSharedPreferences("noNetWorkTime", 0).edit();
                        editor2.putBoolean((new StringBuilder("IsIdentifed")).append(bundle3.getString("apiName")).toString(), true);
                        editor2.commit();
                        owner.callback.notifyObserverUserStatus(1);
                        // Every case that starts a measurement passes this same fixed argument
                        // list.
                        BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                        break done;

                    case 2: // '\002'
                        Bundle bundle2 = message.getData();
                        android.content.SharedPreferences.Editor editor1 = owner.context.getSharedPreferences("noNetWorkTime", 0).edit();
                        editor1.putBoolean((new StringBuilder("IsIdentifed")).append(bundle2.getString("apiName")).toString(), true);
                        editor1.commit();
                        owner.callback.notifyObserverUserStatus(2);
                        // Code 2 starts the message thread before the measurement, in the same
                        // order as the non-zeroMode branch.
                        BloodPressureDevice.startMessageThread(owner, owner.userId);
                        BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                        break done;

                    case 3: // '\003'
                        Bundle bundle1 = message.getData();
                        android.content.SharedPreferences.Editor editor = owner.context.getSharedPreferences("noNetWorkTime", 0).edit();
                        editor.putBoolean((new StringBuilder("IsIdentifed")).append(bundle1.getString("apiName")).toString(), true);
                        editor.commit();
                        owner.callback.notifyObserverUserStatus(3);
                        BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                        break done;

                    // Code 4 starts measuring like codes 1 to 3 but writes no identification flag.
                    case 4: // '\004'
                        owner.callback.notifyObserverUserStatus(4);
                        BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                        break done;

                    case 5: // '\005'
                        owner.callback.notifyObserverUserStatus(5);
                        break handled;

                    case 6: // '\006'
                        owner.callback.notifyObserverUserStatus(6);
                        break handled;

                    case 7: // '\007'
                        owner.callback.notifyObserverUserStatus(7);
                        break handled;

                    // Code 8 is also what AuthDialogThread and ConfirmClickListener post when
                    // their calls throw.
                    case 8: // '\b'
                        owner.callback.notifyObserverUserStatus(8);
                        break handled;

                    case 33: // '!'
                        // message.obj must hold a Context for this cast, and the bundle supplies
                        // clientID and clientSecret for the open-API thread.
                        Bundle bundle = message.getData();
                        String s = bundle.getString("clientID");
                        String s1 = bundle.getString("clientSecret");
                        BloodPressureDevice.startOpenApiThread(owner, (Context)message.obj, s, s1);
                        break handled;
                    }
                }
                // Reached only when zeroMode is false; the same codes map to the same actions but
                // notify owner.observers and write no preferences.
                switch (message.what)
                {
                default:
                    break;

                case 1: // '\001'
                    owner.observers.notifyObserverUserStatus(1);
                    BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                    break;

                case 2: // '\002'
                    owner.observers.notifyObserverUserStatus(2);
                    BloodPressureDevice.startMessageThread(owner, owner.userId);
                    BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                    break;

                case 3: // '\003'
                    owner.observers.notifyObserverUserStatus(3);
                    BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                    break;

                case 4: // '\004'
                    owner.observers.notifyObserverUserStatus(4);
                    BloodPressureDevice.startMeasure(owner, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
                    break;

                case 5: // '\005'
                    owner.observers.notifyObserverUserStatus(5);
                    break;

                case 6: // '\006'
                    owner.observers.notifyObserverUserStatus(6);
                    break;

                case 7: // '\007'
                    owner.observers.notifyObserverUserStatus(7);
                    break;

                case 8: // '\b'
                    owner.observers.notifyObserverUserStatus(8);
                    break;

                case 33: // '!'
                    Bundle bundle4 = message.getData();
                    String s2 = bundle4.getString("clientID");
                    String s3 = bundle4.getString("clientSecret");
                    BloodPressureDevice.startOpenApiThread(owner, (Context)message.obj, s2, s3);
                    break;
                }
            }
        }
        // Reached on every path, after whichever case ran.
        super.handleMessage(message);
    }
}
