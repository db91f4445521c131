/*
 * Fetches authorization details for a client id and secret on a worker thread, formats them into
 * one message and shows it in a dialog. The thread runs its own Looper so it can build the dialog,
 * and the loop ends when the dialog is dismissed. Pressing OK passes the credentials and the
 * session key to OkClickListener. A failed fetch posts code 8 to the control's handler.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthItem;
import com.brivaza.android.sdk.api.AuthResult;

import java.util.ArrayList;

final class AuthInfoThread
  extends Thread
{
	final BPControl control;
  private final String clientId;
  private final String clientSecret;
  private final Context context;
  
  AuthInfoThread(BPControl paramBPControl, String paramString1, String paramString2, Context paramContext)
  {
	  control=paramBPControl;
	  this.clientId = paramString1;
	    this.clientSecret = paramString2;
	    this.context = paramContext;
  }
  
  @Override
  public final void run()
  {
	  // The session key is read once here, so the OK handler uses this value even if the control's
	  // key changes while the dialog is open.
	  String str1 = this.control.sessionKey;
    ApiClient localApiClient = new ApiClient(this.control.context);
    AuthResult localAuthResult = null;
    String str2 = "";
    try
    {
      localAuthResult = localApiClient.getAuthInfo(this.clientId, this.clientSecret);
      ArrayList localArrayList = localAuthResult.getItems();
      if ((localArrayList != null) && (localArrayList.size() > 0)) {
        for (int i = 0; i < localArrayList.size(); i++)
        {
          AuthItem localAuthItem = (AuthItem)localArrayList.get(i);
          str2 = str2 + localAuthItem.getName() + ":\n" + localAuthItem.getDescription() + "\n";
        }
      }
      // The summary is prepended with no separator; e.g. summary "S" and one item named "A" with
      // description "d" give "SAuthorization : \nA:\nd\n".
      str2 = localAuthResult.getSummary() + "Authorization : \n" + str2;
    }
    catch (Exception localException)
    {
      Message localMessage = new Message();
      localMessage.what = 8;
      control.handler.sendMessage(localMessage);
    }
    // Nothing to show when the authorization info could not be loaded
    if (localAuthResult == null) {
      return;
    }
    Looper.prepare();
    final Looper looper = Looper.myLooper();
    AlertDialog dialog = new AlertDialog.Builder(this.context).setTitle(localAuthResult.getTitle()).setMessage(str2).setPositiveButton("OK", new OkClickListener(this, clientId, clientSecret, str1)).setOnCancelListener(new DialogCancelListener(this)).show();
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialogInterface)
      {
        looper.quit();
      }
    });
    // Blocks here until the dismiss listener quits the looper, after which run returns and the
    // thread ends.
    Looper.loop();
  }
}
