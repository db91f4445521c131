package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StateInfoThread2 extends Thread
{
  final AM3LCBTCommand command;

  StateInfoThread2(AM3LCBTCommand paramLCBTCommand)
  {
    super();
    this.command = paramLCBTCommand;
  }
  @Override
  public final  void run()
  {
    // Hands the decoded state reply to the command's listener on this thread.
    this.command.listener.getStateInfo(AM3LCBTCommand.getRawData11(this.command, this.command.response));
  }
}
