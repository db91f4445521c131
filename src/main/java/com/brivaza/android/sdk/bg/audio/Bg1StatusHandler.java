/*
 * Turns status codes posted by the authorization threads into controller state and observer
 * notifications. Codes 1 to 3 also record in the "noNetWorkTime" preferences that the message's
 * API name is identified. Codes 1 to 4 set the controller's unused flag to true, and codes 5 to 8
 * set it to false. Each of codes 1 to 8 passes its own code to
 * bg1Subject.notifyObserverUserStatus. Code 33 instead starts a credential thread from data
 * carried in the message.
 */
package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class Bg1StatusHandler extends Handler {
    final BG1Control control;

    Bg1StatusHandler(BG1Control bg1Control)
    {
        this.control = bg1Control;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Codes arrive from AuthCancelListener (7), from AuthDialogThread and OpenApiThread (8 on
        // failure), and from the int that AuthService.authorize returns; any other code falls to
        // default and changes nothing here.
        switch(message.what) {
            case 1:
            {
                // apiName comes from the message bundle; if it is absent, string concatenation
                // makes the key "IsIdentifednull".
                String appName = message.getData().getString("apiName");
                SharedPreferences noNetWorkTime = this.control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = noNetWorkTime.edit();
                edit.putBoolean(("IsIdentifed" + appName), true);
                // commit writes synchronously, so the flag is stored before observers are notified
                // below.
                edit.commit();
                if (this.control.logEnabled) {
                    String logTag = this.control.tag;
                }
                this.control.unused = true;
                this.control.bg1Subject.notifyObserverUserStatus(1);
                break;
            }
            case 2:
            {
                String s2 = message.getData().getString("apiName");
                SharedPreferences noNetWorkTime2 = this.control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit2 = noNetWorkTime2.edit();
                edit2.putBoolean(("IsIdentifed" + s2), true);
                edit2.commit();
                if (this.control.logEnabled) {
                    String logTag = this.control.tag;
                }
                this.control.unused = true;
                // Unlike codes 1 and 3, code 2 also starts the API status thread with the
                // controller's apiKey before observers are told.
                BG1Control.startApiStatusThread(this.control, this.control.apiKey);
                this.control.bg1Subject.notifyObserverUserStatus(2);
                break;
            }
            case 3:
            {
                String s3 = message.getData().getString("apiName");
                SharedPreferences sharedpreferences3 = this.control.context.getSharedPreferences("noNetWorkTime", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor3 = sharedpreferences3.edit();
                editor3.putBoolean(("IsIdentifed" + s3), true);
                editor3.commit();
                if (this.control.logEnabled) {
                    String logTag3 = this.control.tag;
                }
                this.control.unused = true;
                this.control.bg1Subject.notifyObserverUserStatus(3);
                break;
            }
            case 4:
            {
                // Code 4 marks the controller the same way as codes 1 to 3 but writes no
                // preference.
                if (this.control.logEnabled) {
                    String logTag4 = this.control.tag;
                }
                this.control.unused = true;
                this.control.bg1Subject.notifyObserverUserStatus(4);
                break;
            }
            case 5:
            {
                if (this.control.logEnabled) {
                    String logTag5 = this.control.tag;
                }
                this.control.unused = false;
                this.control.bg1Subject.notifyObserverUserStatus(5);
                break;
            }
            case 6:
            {
                if (this.control.logEnabled) {
                    String s6 = this.control.tag;
                }
                this.control.unused = false;
                this.control.bg1Subject.notifyObserverUserStatus(6);
                break;
            }
            case 7:
            {
                // Code 7 comes from a cancelled authorization dialog.
                this.control.unused = false;
                this.control.bg1Subject.notifyObserverUserStatus(7);
                break;
            }
            case 8:
            {
                if (this.control.logEnabled) {
                    String logTag8 = this.control.tag;
                }
                this.control.unused = false;
                this.control.bg1Subject.notifyObserverUserStatus(8);
                break;
            }
            case 33:
            {
                if (this.control.logEnabled) {
                    String s9 = this.control.tag;
                }
                Bundle bundle9 = message.getData();
                // Code 33 expects "clientID" and "clientSecret" in the bundle and a Context in
                // message.obj; any other obj type throws ClassCastException at the cast below.
                String appKey4 = bundle9.getString("clientID");
                String appSerial = bundle9.getString("clientSecret");
                BG1Control.startCredentialThread(this.control, (Context)message.obj, appKey4, appSerial);
                break;
            }
            default:
                break;
        }
        super.handleMessage(message);
    }
}
