/*
 * Runs on its own thread, taking the payload of the command's stored response and passing it to
 * the listener's `getStateInfo`.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StateInfoThread2 extends Thread
{
  final LpcbtCommand command;

  StateInfoThread2(LpcbtCommand paramLCBTCommand)
  {
    super();
    this.command = paramLCBTCommand;
  }
  @Override
  public final  void run()
  {
    this.command.listener.getStateInfo(LpcbtCommand.payloadOf(this.command, this.command.response));
  }
}
