/*
 * Runs on its own thread when the last stage chunk arrives. It sends opcode 12 through its owner,
 * then clears stageSyncing so a new stage transfer can start.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StageTimeoutWorker extends Thread
{
  StageTimeoutWorker(LPCBTProtocol paramLPCBTCommandAM3S)
  {
    owner = paramLPCBTCommandAM3S;
  }
  
  final LPCBTProtocol owner;
  @Override
  public final void run()
  {
    owner.sendOpcode((byte) 12);
    owner.stageSyncing = false;
  }
}
