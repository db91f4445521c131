/*
 * Receives the results that the authorization code posts. OkClickListener sends the int returned
 * by AuthService.authorize, and both it and AuthInfoThread send 8 on failure. Codes 1 to 3 also
 * record in the "noNetWorkTime" preferences that the API named in the message data has been
 * identified. Code 33 starts the client verification thread with credentials taken from the
 * message. Any other code does nothing beyond the base class call.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brivaza.android.sdk.session.ApiSession;

/**
 * Turns status codes from the authorization flow into observer notifications. Codes 1 to 4 also
 * call BPControl.startMeasure with the same fixed arguments. Codes 5 to 8 only notify.
 */
final class StatusHandler
  extends Handler
{
  final BPControl control;

  StatusHandler(BPControl paramBPControl)
  {
	  this.control=paramBPControl;
  }
  
  @Override
  public final void handleMessage(Message paramMessage)
  {
    switch (paramMessage.what)
    {
    default:
      break;
    case 1: 
      Bundle localBundle3 = paramMessage.getData();
      SharedPreferences.Editor localEditor3 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      // The key joins "IsIdentifed" with the apiName string from the message data. commit writes
      // synchronously, so the flag is stored before observers are notified.
      localEditor3.putBoolean("IsIdentifed" + localBundle3.getString("apiName"), true);
      localEditor3.commit();
      control.controlSubject.notifyObserverUserStatus(1);
      BPControl.startMeasure(this.control, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
     
      break;
    case 2: 
      Bundle localBundle2 = paramMessage.getData();
      SharedPreferences.Editor localEditor2 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      localEditor2.putBoolean("IsIdentifed" + localBundle2.getString("apiName"), true);
      localEditor2.commit();
      // Only code 2 refreshes the API session with the control's current session key before
      // notifying.
      new ApiSession(control.context, control.sessionKey).refresh();
      control.controlSubject.notifyObserverUserStatus(2);
      BPControl.startMeasure(this.control, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
      break;
    case 3: 
      Bundle localBundle1 = paramMessage.getData();
      SharedPreferences.Editor localEditor1 = control.context.getSharedPreferences("noNetWorkTime", 0).edit();
      localEditor1.putBoolean("IsIdentifed" + localBundle1.getString("apiName"), true);
      localEditor1.commit();
      control.controlSubject.notifyObserverUserStatus(3);
      BPControl.startMeasure(this.control, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
      break;
    // Code 4 notifies and calls startMeasure, but it does not store the identified flag.
    case 4: 
      control.controlSubject.notifyObserverUserStatus(4);
      BPControl.startMeasure(this.control, (byte)0, false, (byte)75, (byte)2, (byte)9, (byte)1, (byte)11, (byte)79);
      break;
    case 5: 
      control.controlSubject.notifyObserverUserStatus(5);
      break;
    case 6: 
      control.controlSubject.notifyObserverUserStatus(6);
      break;
    case 7: 
      control.controlSubject.notifyObserverUserStatus(7);
      break;
    case 8: 
      control.controlSubject.notifyObserverUserStatus(8);
      break;
    case 33: 
      Bundle localBundle = paramMessage.getData();
      // Code 33 expects the Context in obj and the credentials under "clientID" and
      // "clientSecret"; an obj that is not a Context fails the cast.
      String str1 = localBundle.getString("clientID");
      String str2 = localBundle.getString("clientSecret");
      BPControl.startClientThread(control, (Context)paramMessage.obj, str1, str2);
    }
    super.handleMessage(paramMessage);
  }
}
