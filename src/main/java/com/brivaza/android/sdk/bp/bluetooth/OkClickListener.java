/*
 * Handles the OK button of the authorization dialog. It requests a token, authorizes the client
 * id, secret and session key under the name "OpenApiBP", and posts the returned int as the message
 * code to the control's handler. Any exception from either call posts code 8 instead, the same
 * code AuthInfoThread sends when fetching the details fails.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.DialogInterface;
import android.os.Message;

import com.brivaza.android.sdk.api.ApiClient;
import com.brivaza.android.sdk.api.AuthService;

final class OkClickListener
  implements DialogInterface.OnClickListener
{
	final AuthInfoThread thread;
  private final String clientId;
  private final String clientSecret;
  private final String sessionKey;
  
  OkClickListener(AuthInfoThread paramAuthInfoThread,String paramString1, String paramString2, String paramString3)
  {
	  thread=paramAuthInfoThread;
    this.clientId = paramString1;
    this.clientSecret = paramString2;
    this.sessionKey = paramString3;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ApiClient localApiClient = new ApiClient(thread.control.context);
    try
    {
      String str = localApiClient.requestToken();
      int i = AuthService.authorize(thread.control.context, this.clientId, this.clientSecret, this.sessionKey, "OpenApiBP", str);
      Message localMessage = new Message();
      localMessage.what = i;
      thread.control.handler.sendMessage(localMessage);
      return;
    }
    catch (Exception localException){
      Message localMessage = new Message();
      localMessage.what = 8;
      thread.control.handler.sendMessage(localMessage);
    }
  }
}
