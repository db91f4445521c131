/*
 * Runnable that, when run, asks BPControl.verifyClient to check the stored context and client
 * credentials, and skips the check if the control has been cancelled by then.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.content.Context;

final class AuthTask
  implements Runnable
{
	final BPControl control;
	private final Context context;
  private final String clientId;
  private final String clientSecret;
  
  AuthTask(BPControl paramBPControl, Context paramContext, String paramString1, String paramString2)
  {
	  control=paramBPControl;	  
	   this.context = paramContext;
	    this.clientId = paramString1;
	    this.clientSecret = paramString2;
  }
  
  @Override
  public final void run()
  {
    if (!control.cancelled)
    {
    	BPControl.verifyClient(control,this.context, this.clientId, this.clientSecret);
    }
  }
}
