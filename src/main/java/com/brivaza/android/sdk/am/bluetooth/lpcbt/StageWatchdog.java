/*
 * Started by b when the first stage chunk has seq 0. It sends opcode 12 through its owner, then
 * clears stageSyncing.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

final class StageWatchdog extends Thread
{
  StageWatchdog(LPCBTProtocol paramLPCBTCommandAM3S) {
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
