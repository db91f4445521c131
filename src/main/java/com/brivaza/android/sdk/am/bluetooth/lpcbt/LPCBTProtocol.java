/*
 * Turns app requests into command frames for a device and routes the device's replies to an
 * AM3SControl listener. Send methods build a byte array that starts with frameHeader and a command
 * byte, then pass it to connection.send. The overrides let LcbtCommand build the bytes and only
 * add the send. Every incoming frame enters through b. It unpacks the frame through the same
 * CommandChannel, acknowledges most frames, and either calls the listener at once or gathers a
 * multi-frame transfer into a per-transfer buffer. Helper threads started from b get this instance
 * so they can send follow-up frames or clear stageSyncing.
 */
package com.brivaza.android.sdk.am.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.ble.manager.CommandChannel;
import com.brivaza.android.sdk.ble.manager.FirmwareInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds command frames for the device and parses its replies. Every outgoing frame starts with
 * frameHeader, then a one-byte command and its arguments. The flags below hold which multi-frame
 * transfer b is in.
 */
public final class LPCBTProtocol extends LcbtCommand
{
  private static String TAG;
  private static boolean debugMode;
  /**
   * Static, so all instances share it. It keys the first identification block in b.
   */
  private static byte[] sessionKey;
  /**
   * Collects the payload bytes of the identification frames (seq 51 down to 48) and of the info
   * transfer (seq 34 down to 32). resetPending sets it to an empty array at the first frame of
   * each, and appendPending replaces it with a longer copy at every later frame.
   */
  byte[] pendingBuffer;
  /**
   * Sleep transfer bytes. They are set from the start frame minus its last four bytes and extended
   * by each chunk. When the next start frame or the -78 end frame arrives, they are handed to
   * listener.getSleepDatas and then set to null.
   */
  private byte[] sleepData;
  /**
   * Activity transfer bytes, kept the same way as sleepData but flushed to
   * listener.getActivityDatas on a new -85 start frame or on the -82 end frame.
   */
  private byte[] activityData;
  /**
   * Stage report bytes, extended by each stage chunk and passed whole to
   * listener.getAM3SStageReportDatas when a command 13 frame arrives.
   */
  private byte[] stageData;
  /**
   * Sequence number the next chunk must carry. A start chunk sets it to its own seq, and every
   * accepted chunk decrements it, so chunks count down: 51 is followed by 50, 49 and 48. It is
   * reset to 0 when an activity or sleep transfer ends.
   */
  private int chunkIndex;
  /**
   * Set by a command -5 frame and cleared by a two-byte -3 or -2 frame. While it is true, b
   * ignores most single-reply commands and routes frames with seq 51 to 48 into identification.
   */
  private boolean inSession;
  /**
   * While true, b drops the single-reply commands, and frames that are not activity chunks go
   * further only if their seq is at or below chunkIndex.
   */
  private boolean activitySyncing;
  /**
   * While true, an activity start frame is refused, and frames that are not sleep chunks go
   * further only if their seq is at or below chunkIndex.
   */
  private boolean sleepSyncing;
  /**
   * Package-visible because StageWatchdog and StageTimeoutWorker clear it from their own threads.
   * The first command 12 chunk sets it, which stops another command 12 frame from starting a new
   * transfer until it is cleared.
   */
  boolean stageSyncing;
  /**
   * Set by the first info frame (command -48, 15 bytes, seq 34) and cleared by the seq 32 frame.
   * Frames with seq 33 and 32 are taken as info chunks only while it is set.
   */
  private boolean infoSyncing;
  /**
   * Sequence numbers of the identification frames received so far, stored as Byte objects;
   * resetPending clears it when seq 51 arrives.
   */
  private List packetLog;
  private CommandChannel connection;
  AM3SControl listener;
  /**
   * The frame b is working on, as unpacked by the channel; each call to b replaces it before doing
   * anything else.
   */
  byte[] response;
  private static byte frameHeader;
  
  static
  {
    TAG = "LPCBTCommandAM3S";
    debugMode = false;
    // 16-byte shared device key; supply the real value here
    sessionKey = new byte[16];
    // -86 is 0xAA as an unsigned byte; sendSwitch also uses the same value as its command byte.
    frameHeader = (byte)-86;
  }
  
  /**
   * Only this constructor sets connection and listener. With the other one, any send or
   * b dereferences a null field.
   */
  public LPCBTProtocol(LPCBTService localLPBTAppService, BluetoothDevice localBluetoothDevice, AM3SControl paramAM3SControl)
  {
	  packetLog = new ArrayList();
	  inSession = false;
	  activitySyncing = false;
	  sleepSyncing = false;
	  stageSyncing = false;
	  infoSyncing = false;
      connection = new CommandChannel(localLPBTAppService, localBluetoothDevice, this);
      listener = paramAM3SControl;
  }
  
  public LPCBTProtocol()
  {
	  packetLog = new ArrayList();
	  inSession = false;
	  activitySyncing = false;
	  sleepSyncing = false;
	  stageSyncing = false;
	  infoSyncing = false;
  }
  
  // lets the package's worker threads reach the inherited payload parser
  static byte[] payloadOf(LPCBTProtocol command, byte[] data)
  {
    return command.payload(data);
  }
  
  /**
   * All acknowledgements carry frameHeader. b passes -96 for single replies, and for chunks 160
   * plus the low four bits of seq. For example, seq 51 (0x33) gives 163, which as a byte is -93.
   */
  private void sendAck(byte paramByte)
  {
	  connection.sendAck(paramByte,frameHeader);
  }
  
  /**
   * Builds a new array holding pendingBuffer followed by data, so 16 pending bytes plus 16 new
   * bytes give 32. pendingBuffer must not be null; resetPending provides an empty array when a
   * transfer's first frame arrives.
   */
  private byte[] appendPending(byte[] data)
  {
    byte[] result = new byte[this.pendingBuffer.length + data.length];
    for (int i = 0; i < this.pendingBuffer.length; i++) {
      result[i] = this.pendingBuffer[i];
    }
    for (int i = 0; i < data.length; i++) {
      result[(i + this.pendingBuffer.length)] = data[i];
    }
    return result;
  }
  
  /**
   * Copies all but the last four bytes, so 20 bytes in give bytes 0 to 15 out. Math.max clamps the
   * length, so an input of four bytes or fewer gives an empty array instead of a negative array
   * size.
   */
  private static byte[] stripChecksum(byte[] data)
  {
    byte[] result = new byte[Math.max(data.length - 4, 0)];
    for (int i = 0; i < result.length; i++) {
      result[i] = data[i];
    }
    return result;
  }
  
  /**
   * The argument is not read. Both the sequence log and the byte buffer start over, so a new
   * identification or info transfer begins from nothing.
   */
  private void resetPending(int paramInt)
  {
    this.packetLog.clear();
    this.pendingBuffer = new byte[0];
  }
  
  /**
   * Combines the stored activity bytes with data through the inherited appendBytes. b writes the
   * result back into activityData, so each chunk builds on the ones before it.
   */
  private byte[] encryptActivity(byte[] data)
  {
    byte[] encrypted = appendBytes(this.activityData, data);
    return encrypted;
  }
  
  /**
   * Works like encryptActivity, but on stageData; the caller stores the result back.
   */
  private byte[] encryptStage(byte[] data)
  {
    byte[] encrypted = appendBytes(this.stageData, data);
    return encrypted;
  }
  
  /**
   * Works like encryptActivity, but on sleepData; the caller stores the result back.
   */
  private byte[] encryptSleep(byte[] data)
  {
    byte[] encrypted = appendBytes(this.sleepData, data);
    return encrypted;
  }
  
  public final void sendExtendedInfo()
  {
    // The body comes from the inherited buildStartPayload. The loop copies it after the header and
    // command -6, so the frame is two bytes longer than the body.
    byte[] encrypted = super.buildStartPayload();
    byte[] packet = new byte[2 + encrypted.length];
    packet[0] = frameHeader;
    packet[1] = (byte)-6;
    for (int i = 2; i < packet.length; i++) {
      packet[i] = encrypted[(i - 2)];
    }
    this.connection.send(packet);
  }
  
  public final void sendOpcode(byte command)
  {
    // Holds only the header and the command. StageWatchdog and StageTimeoutWorker call it with 12.
    byte[] packet = new byte[2];
    packet[0] = frameHeader;
    packet[1] = command;
    this.connection.send(packet);
  }
  
  public final void sendDataRequest(int paramInt)
  {
    byte[] arrayOfByte = intToBytes(paramInt);
    byte[] packet = new byte[6];
    packet[0] = frameHeader;
    packet[1] = (byte)-95;
    for (int j = 0; j < arrayOfByte.length; j++) {
      packet[(j + 2)] = -1;
    }
    this.connection.send(packet);
  }
  
  public final void sendDeviceSettings(int paramInt1, int paramInt2, float paramFloat1, int paramInt3, float paramFloat2, int paramInt4, int paramInt5, int paramInt6, int paramInt7)
  {
    // Passing the float through String.valueOf and parseFloat yields the same float. mTemp is
    // therefore the integer part of paramFloat2 and fSubTemp its first decimal digit: 72.5 gives
    // 72, and (int)725.0 % 10 gives 5.
    int mTemp = (int)Float.parseFloat(new StringBuilder(String.valueOf(paramFloat2)).toString());
    int fSubTemp = (int)(10.0F * Float.parseFloat(new StringBuilder(String.valueOf(paramFloat2)).toString())) % 10;
    // The cast drops the fraction of paramFloat1, so 175.8 becomes 175.
    int mHeight = (int)Float.parseFloat(new StringBuilder(String.valueOf(paramFloat1)).toString());
    // Only indexes 0 and 1 of each shortToBytes result are read, so each of the last three values
    // takes two bytes, in the order shortToBytes returns them.
    byte[] arrOfByte1 = shortToBytes(paramInt5);
    byte[] arrOfByte2 = shortToBytes(paramInt6);
    byte[] arrOfByte3 = shortToBytes(paramInt7);
    byte[] packet = new byte[15];
    packet[0] = frameHeader;
    packet[1] = (byte)-91;
    // The (byte) casts keep only the low 8 bits, so 300 is sent as 44 (300 - 256). Byte 6 holds
    // the decimal digit and byte 7 the integer part, in that order.
    packet[2] = (byte)paramInt1;
    packet[3] = (byte)paramInt2;
    packet[4] = (byte)mHeight;
    packet[5] = (byte)paramInt3;
    packet[6] = (byte)fSubTemp;
    packet[7] = (byte)mTemp;
    packet[8] = (byte)paramInt4;
    packet[9] = arrOfByte1[0];
    packet[10] = arrOfByte1[1];
    packet[11] = arrOfByte2[0];
    packet[12] = arrOfByte2[1];
    packet[13] = arrOfByte3[0];
    packet[14] = arrOfByte3[1];
    this.connection.send(packet);
  }
  
  public final void sendScheduleSettings(int sugar, int condition, int paint, int dress, int walk, int run, int swim)
  {
    byte[] packet = new byte[13];
    packet[0] = frameHeader;
    packet[1] = (byte)-92;
    // Masking with 0xFF and then casting keeps the low 8 bits, so a value of 256 is sent as 0.
    packet[2] = (byte)(sugar & 0xFF);
    packet[3] = (byte)(condition & 0xFF);
    packet[4] = (byte)(paint & 0xFF);
    packet[5] = (byte)(dress & 0xFF);
    packet[6] = (byte)(walk & 0xFF);
    packet[7] = (byte)(run & 0xFF);
    packet[8] = (byte)(swim & 0xFF);
    // A new byte array is all zeros, so bytes 9 to 12 are always 0.
    byte[] null_fill = new byte[4];
    for (int i = 0; i < null_fill.length; i++) {
      packet[(i + 9)] = null_fill[i];
    }
    this.connection.send(packet);
  }
  
  public final void sendWeekAlarm(int paramAlarmInt, int paramhour, int paramminute, boolean paramboolean, int[] paramArrayOfInt, boolean param)
  {
    byte alarm = (byte)(paramAlarmInt & 0xFF);
    
    byte hour = (byte)(paramhour & 0xFF);
    byte minute = (byte)(paramminute & 0xFF);
    byte valid = 1;
    if (!paramboolean) {
      valid = 0;
    }
    // An array of any other length sends nothing and reports nothing. With entries of 0 or 1,
    // entry 0 sets the top bit and entry 6 the second lowest, and bit 0 stays 0. For example,
    // {1,0,0,0,0,0,1} gives 128 + 2 = 130, stored as -126. Entries larger than 1 carry into higher
    // bits before the byte cast.
    if (paramArrayOfInt.length == 7)
    {
      // one bit per weekday, highest bit first
      byte weekBits = (byte)(paramArrayOfInt[0] * 128 + paramArrayOfInt[1] * 64 + 
        paramArrayOfInt[2] * 32 + paramArrayOfInt[3] * 16 + paramArrayOfInt[4] * 8 + 
        paramArrayOfInt[5] * 4 + paramArrayOfInt[6] * 2);
      // Byte 7 is 1 when param is true, otherwise 0.
      byte paramboolean1 = 0;
      if (param) {
    	  paramboolean1 = 1;
      }
      byte[] arrayOfByte = new byte[8];
      arrayOfByte[0] = frameHeader;
      arrayOfByte[1] = (byte)-88;
      arrayOfByte[2] = alarm;
      arrayOfByte[3] = hour;
      arrayOfByte[4] = minute;
      arrayOfByte[5] = valid;
      arrayOfByte[6] = weekBits;
      arrayOfByte[7] = paramboolean1;
      this.connection.send(arrayOfByte);
    }
  }
  
  public final void sendSwitch(int paramInt1, int paramInt2, boolean isOpen)
  {
    // The frame has five bytes: the header, command -86, the two ints cut to 8 bits, and isOpen as
    // 1 or 0.
    byte[] arrayOfByte = new byte[5];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-86;
    arrayOfByte[2] = (byte)paramInt1;
    arrayOfByte[3] = (byte)paramInt2;
    if (isOpen) {
      arrayOfByte[4] = 1;
    } else {
      arrayOfByte[4] = 0;
    }
    this.connection.send(arrayOfByte);
  }
  
  public final void sendFramedData(byte[] data)
  {
    // data is copied after the header and command -4; a null array throws at data.length.
    byte[] arrayOfByte = new byte[2 + data.length];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-4;
    for (int j = 2; j < arrayOfByte.length; j++) {
      arrayOfByte[j] = data[(j - 2)];
    }
    this.connection.send(arrayOfByte);
  }
  
  public final void sendSixValues(int[] paramArrayOfInt)
  {
    byte[] arrayOfByte = new byte[8];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = 9;
    // Exactly six entries are read, so a shorter array throws ArrayIndexOutOfBoundsException and
    // entries after the sixth are ignored. Each entry is cut to its low 8 bits.
    for (int j = 0; j < 6; j++) {
      arrayOfByte[(j + 2)] = (byte)paramArrayOfInt[j];
    }
    this.connection.send(arrayOfByte);
  }
  
  @Override
  public final byte[] buildPacket(FirmwareInfo paramFirmwareInfo, List paramList, int paramInt)
  {
    // LcbtCommand builds the firmware packet. It is sent through sendFirmwarePacket instead of
    // send, and the same bytes are returned to the caller.
    byte[] arrayOfByte = super.buildPacket(paramFirmwareInfo, paramList, paramInt);
    this.connection.sendFirmwarePacket(arrayOfByte);
    return arrayOfByte;
  }
  
  public final void requestVersion()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // Command -94; b parses a six-byte -94 reply as a four-byte number for getUserId_AM3S.
    arrayOfByte[1] = (byte)-94;
    this.connection.send(arrayOfByte);
  }
  
  public final void sendUserQuery(int paramInt)
  {
    // The intToBytes result fills indexes 2 to 5 of the six-byte frame, so it must be no longer
    // than four bytes.
    byte[] arrayOfByte1 = intToBytes(paramInt);
    byte[] arrayOfByte2 = new byte[6];
    arrayOfByte2[0] = frameHeader;
    arrayOfByte2[1] = (byte)-93;
    for (int j = 0; j < arrayOfByte1.length; j++) {
      arrayOfByte2[(j + 2)] = arrayOfByte1[j];
    }
    this.connection.send(arrayOfByte2);
  }
  
  /**
   * Dispatches a frame received from the device: byte 0 is the sequence
   * number, byte 1 the command.
   */
  @Override
  public final void b(byte[] data)
  {
	    // Cleared first, so if unpack throws, response holds null instead of the previous frame.
	    this.response = null;
	    this.response = this.connection.unpack(data);
	    // A null or empty result is dropped, and no acknowledgement is sent.
	    if ((this.response == null) || (this.response.length == 0)) {
	      return;
	    }
	    byte seq = this.response[0];
	    byte command = 0;
	    // A one-byte frame keeps command 0, which no command test below matches, so only branches
	    // that test seq alone can take it.
	    if (this.response.length != 1) {
	      command = this.response[1];
	    }
	    // The first three tests are separate ifs, so a frame that matches one of them still goes
	    // on through the else-if chain below. The non-short-circuit & evaluates every operand, and
	    // none of the operands has side effects.
	    if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == 1) & (this.response.length > 2))
	    {
	      sendAck((byte)-96);
	      
	      // Byte 2 is passed as an unsigned value from 0 to 255.
	      this.listener.gethour(this.response[2] & 0xFF);
	    }
	    if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == 2))
	    {
	      sendAck((byte)-96);
	      this.listener.setHourOK();
	    }
	    if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == 9))
	    {
	      sendAck((byte)-96);
	      this.listener.sendRandomOK();
	    }
	    if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -95) & (this.response.length == 3))
	    {
	      sendAck((byte)-96);
	      // Only the value 1 reports true; any other value in byte 2 reports false.
	      if (this.response[2] == 1) {
	        this.listener.factoryOK(true);
	      } else {
	        this.listener.factoryOK(false);
	      }
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -94) & (this.response.length == 6))
	    {
	      sendAck((byte)-96);
	      // Bytes 2 to 5 form a big-endian number, so 00 00 01 02 gives 256 + 2 = 258. If byte 2
	      // is 0x80 or more, the int overflows and the id comes out negative.
	      int i = 0;
	      i += 16777216 * (this.response[2] & 255);
	      i += 65536 * (this.response[3] & 255);
	      i += 256 * (this.response[4] & 255);
	      i += (this.response[5] & 255);
	      this.listener.getUserId_AM3S(i);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -93) & (this.response.length == 2))
	    {
	      sendAck((byte)-96);
	      this.listener.setUserOK();
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -92) & (this.response.length == 8))
	    {
	      // -92 and -91 replies are only acknowledged; the listener is not told.
	      sendAck((byte)-96);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -91) & (this.response.length == 2))
	    {
	      sendAck((byte)-96);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -90))
	    {
	      sendAck((byte)-96);
	      // The whole frame, seq and command included, goes to the listener.
	      this.listener.getAlarmNumber(this.response);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -89))
	    {
	      sendAck((byte)-96);
	      this.listener.getAlarmInfo(this.response);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -88))
	    {
	      sendAck((byte)-96);
	      this.listener.setAlarmOK();
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -87))
	    {
	      sendAck((byte)-96);
	      this.listener.deleteAlarmOK();
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -77))
	    {
	      sendAck((byte)-96);
	      this.listener.getRemindInfo(this.response);
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -86))
	    {
	      sendAck((byte)-96);
	      this.listener.setRemindOK();
	    }
	    else if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -75))
	    {
	      sendAck((byte)-96);
	      this.listener.setFlyModeOK();
	    }
	    else if ((!this.sleepSyncing) & (seq == 0) & (command == -85))
	    {
	      // An activity start frame is taken even during identification or a running activity
	      // transfer; only a sleep transfer blocks it. Data left from an earlier start is flushed
	      // to the listener before this frame's payload, minus its last four bytes, replaces it.
	      sendAck((byte)-96);
	      this.activitySyncing = true;
	      new ActivitySyncStarter(this).start();
	      if ((this.activityData != null) && (this.activityData.length != 0))
	      {
	        this.listener.getActivityDatas(this.activityData);
	        this.activityData = null;
	      }
	      this.activityData = stripChecksum(payload(this.response));
	      this.listener.isSyncActivityDatas = true;
	    }
	    else if ((seq== 0) & (command == -82))
	    {
	      // No flag is checked for the end frame. It flushes activityData, starts
	      // ActivitySyncEnder and resets activitySyncing and chunkIndex.
	      sendAck((byte)-96);
	      if ((this.activityData != null) && (this.activityData.length != 0))
	      {
	        this.listener.getActivityDatas(this.activityData);
	        this.activityData = null;
	      }
	      new ActivitySyncEnder(this).start();
	      this.activitySyncing = false;
	      this.chunkIndex = 0;
	    }
	    else if ((this.activitySyncing & !this.sleepSyncing) && (command == -83) && ((seq & 0xF) == seq >> 4) && ((seq >> 4 == (seq & 0xF))))
	    {
	      // The test above accepts only a seq whose two hex digits match, such as 0x33 (51), 0x22
	      // (34) or 0. A negative byte always fails, since seq >> 4 is then negative. For 51 the
	      // ack is 163, sent as -93, and chunkIndex ends at 50.
	      this.chunkIndex = seq;
	      sendAck((byte)((this.chunkIndex & 0xF) + 160));
	      this.activityData = encryptActivity(payload(this.response));
	      if (seq == 0) {
	        // For seq 0, ActivityChunkReceiver starts here and chunkIndex drops to -1.
	        new ActivityChunkReceiver(this).start();
	      }
	      this.chunkIndex -= 1;
	    }
	    else if ((this.activitySyncing) && (seq == this.chunkIndex))
	    {
	      // Any frame whose seq equals chunkIndex counts as the next activity chunk, whatever its
	      // command byte, and its data comes from continuedPayload. When the low four bits reach
	      // 0, as with seq 48, ActivityChunkFinisher starts.
	      int k = this.chunkIndex & 0xF;
	      sendAck((byte)(k + 160));
	      this.activityData = encryptActivity(continuedPayload(this.response));
	      if (k == 0) {
	        new ActivityChunkFinisher(this).start();
	      }
	      this.chunkIndex -= 1;
	    }
	    else if ((!this.activitySyncing) || (seq <= this.chunkIndex))
	    {
	      // Reached when no activity branch took the frame. During an activity transfer, only
	      // frames with seq at or below chunkIndex get this far, and the rest are dropped without
	      // an ack.
	      if ((!this.activitySyncing) & (command == -81) & (seq == 0))
	      {
	        sendAck((byte)-96);
	        this.sleepSyncing = true;
	        new SleepSyncStarter(this).start();
	        if ((this.sleepData != null) && (this.sleepData.length != 0))
	        {
	          this.listener.getSleepDatas(this.sleepData);
	          this.sleepData = null;
	        }
	        this.sleepData = stripChecksum(payload(this.response));
	      }
	      else if ((this.sleepSyncing) && (command == -78) && (seq == 0))
	      {
	        // The sleep end frame works like the activity end frame but needs sleepSyncing. It
	        // flushes sleepData and resets chunkIndex.
	        sendAck((byte)-96);
	        if ((this.sleepData != null) && (this.sleepData.length != 0))
	        {
	          this.listener.getSleepDatas(this.sleepData);
	          this.sleepData = null;
	        }
	        new SleepSyncEnder(this).start();
	        this.sleepSyncing = false;
	        this.chunkIndex = 0;
	      }
	      else if ((this.sleepSyncing & !this.activitySyncing) && (command == -79))
	      {
	        // Unlike the activity start chunk, any seq is accepted here, and chunkIndex then
	        // counts down from it in the same way.
	        this.chunkIndex = seq;
	        sendAck((byte)((this.chunkIndex & 0xF) + 160));
	        this.sleepData = encryptSleep(payload(this.response));
	        if (seq == 0) {
	          new SleepChunkReceiver(this).start();
	        }
	        this.chunkIndex -= 1;
	      }
	      else if ((this.sleepSyncing) && (seq == this.chunkIndex))
	      {
	        // Uses the same countdown and ack rule as the activity continuation, with
	        // SleepChunkFinisher started when the low four bits reach 0.
	        int k = this.chunkIndex & 0xF;
	        sendAck((byte)(k + 160));
	        this.sleepData = encryptSleep(continuedPayload(this.response));
	        if (k == 0) {
	          new SleepChunkFinisher(this).start();
	        }
	        this.chunkIndex -= 1;
	      }
	      else if ((!this.sleepSyncing) || (seq <= this.chunkIndex))
	      {
	        // This test and the command 11 test below are separate ifs, so these frames also reach
	        // the later tests.
	        if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -76) & (this.response.length == 4))
	        {
	          sendAck((byte)-96);
	          new StateInfoThread(this).start();
	        }
	        if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -74))
	        {
	          sendAck((byte)-96);
	          this.listener.getUserInfo(this.response);
	        }
	        else
	        {
	          // Command 11 is accepted even during identification, unlike the replies above.
	          if ((!this.activitySyncing) & (!this.sleepSyncing) & (command == 11))
	          {
	            sendAck((byte)-96);
	            new UserInfoRequester(this).start();
	          }
	          if ((command == 12) & (!this.stageSyncing))
	          {
	            // A command 12 frame starts a stage transfer only when none is running. While one
	            // runs, a stage frame is taken as a chunk only if its seq matches chunkIndex.
	            this.chunkIndex = seq;
	            sendAck((byte)((this.chunkIndex & 0xF) + 160));
	            this.stageData = encryptStage(payload(this.response));
	            this.stageSyncing = true;
	            if (seq == 0) {
	              // StageWatchdog sends opcode 12 and clears stageSyncing on its own thread.
	              new StageWatchdog(this).start();
	            }
	            this.chunkIndex -= 1;
	          }
	          else if ((seq == this.chunkIndex) & this.stageSyncing)
	          {
	            // Any frame whose seq equals chunkIndex while stageSyncing is set is taken here,
	            // whatever its command. When the low four bits reach 0, StageTimeoutWorker sends
	            // opcode 12 and clears stageSyncing.
	            int k = this.chunkIndex & 0xF;
	            sendAck((byte)(k + 160));
	            this.stageData = encryptStage(continuedPayload(this.response));
	            if (k == 0) {
	              new StageTimeoutWorker(this).start();
	            }
	            this.chunkIndex -= 1;
	          }
	          else
	          {
	            if (command == 13)
	            {
	              sendAck((byte)-96);
	              new StageReportEnder(this).start();
	              this.stageSyncing = false;
	              // The listener gets the whole accumulated stageData, and stageSyncing is cleared
	              // before that call.
	              this.listener.getAM3SStageReportDatas(this.stageData);
	            }
	            if ((!this.activitySyncing) & (!this.sleepSyncing) & (command == -66) & (this.response.length == 5)) {
	              // -66, -68 and -33 replies of the given lengths are only acknowledged.
	              this.sendAck((byte)-96);
	            }
	            if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -65) & (this.response.length == 6))
	            {
	              sendAck((byte)-96);
	              // The listener gets payload(response), not the raw frame.
	              this.listener.getRealTimeDatas(payload(this.response));
	            }
	            if ((!this.activitySyncing) & (!this.sleepSyncing) & (command == -68) & (this.response.length == 7)) {
	              sendAck((byte)-96);
	            }
	            if ((!this.activitySyncing) & (!this.sleepSyncing) & (command == -33) & (this.response.length == 7)) {
	              sendAck((byte)-96);
	            }
	            if ((!this.activitySyncing) & (!this.sleepSyncing) & (!this.inSession) & (command == -73) & (this.response.length == 2))
	            {
	              sendAck((byte)-96);
	              this.listener.setUserInfoOK();
	            }
	            if (command == -5) {
	              // No ack is sent for -5, and the frame still reaches the seq tests below.
	              this.inSession = true;
	            }
	            // identification: three frames (51, 50, 49) followed by the last one (48)
	            if ((this.inSession) && (seq == 51))
	            {
	              // Each identification frame is acked with 160 plus its low hex digit, which
	              // gives -93 down to -96. Seq 51 resets the buffers; the other three frames
	              // append continuedPayload.
	              sendAck((byte)-93);
	              resetPending(0);
	              this.packetLog.add(Byte.valueOf(seq));
	              this.pendingBuffer = appendPending(payload(this.response));
	            }
	            else if ((this.inSession) && (seq == 50))
	            {
	              sendAck((byte)-94);
	              this.packetLog.add(Byte.valueOf(seq));
	              this.pendingBuffer = appendPending(continuedPayload(this.response));
	            }
	            else if ((this.inSession) && (seq == 49))
	            {
	              sendAck((byte)-95);
	              this.packetLog.add(Byte.valueOf(seq));
	              this.pendingBuffer = appendPending(continuedPayload(this.response));
	            }
	            else if ((this.inSession) && (seq == 48))
	            {
	              sendAck((byte)-96);
	              this.packetLog.add(Byte.valueOf(seq));
	              this.pendingBuffer = appendPending(continuedPayload(this.response));
	              // The three 16-byte blocks are refreshed only when the collected bytes total
	              // exactly 48; otherwise the decryption below runs on whatever the blocks already
	              // hold.
	              if (this.pendingBuffer.length == 48) {
	                for (int i = 0; i < 16; i++)
	                {
	                  this.firstBlock[i] = this.pendingBuffer[i];
	                  this.secondBlock[i] = this.pendingBuffer[(i + 16)];
	                  this.thirdBlock[i] = this.pendingBuffer[(i + 32)];
	                }
	              }
	              // Block one is decrypted with the XXTEA decryptor and sessionKey to give
	              // derivedKey, which then decrypts blocks two and three. Each input first goes
	              // through the inherited prepareBlock.
	              this.derivedKey = XxteaDecryptor.decrypt(prepareBlock(this.firstBlock), sessionKey);
	              this.secondCipher = XxteaDecryptor.decrypt(prepareBlock(this.secondBlock), this.derivedKey);
	              this.thirdCipher = XxteaDecryptor.decrypt(prepareBlock(this.thirdBlock), this.derivedKey);
	              // Only the third result, passed through prepareBlock again, goes to
	              // IdentityResponder, which runs on its own thread.
	              byte[] key = prepareBlock(this.thirdCipher);
	              
	              new IdentityResponder(this, key).start();
	            }
	            else if ((command == -3) & (this.response.length == 2))
	            {
	              // A two-byte -3 frame reports success to the listener and ends identification; a
	              // two-byte -2 frame below ends it without telling the listener.
	              sendAck((byte)-96);
	              this.listener.idenOk();
	              this.inSession = false;
	            }
	            else
	            {
	              if ((command == -2) & (this.response.length == 2))
	              {
	                sendAck((byte)-96);
	                this.inSession = false;
	              }
	              // A 15-byte -48 frame with seq 34 starts the info transfer and empties
	              // pendingBuffer. A 15-byte frame with seq 33 follows, and a seq 32 frame of any
	              // length ends the transfer and starts RemindSyncEnder.
	              if ((command == -48) && (this.response.length == 15) && (seq == 34))
	              {
	                sendAck((byte)-94);
	                this.infoSyncing = true;
	                resetPending(0);
	                this.pendingBuffer = appendPending(payload(this.response));
	              }
	              else if ((this.infoSyncing) && (this.response.length == 15) && (seq == 33))
	              {
	                sendAck((byte)-95);
	                this.pendingBuffer = appendPending(continuedPayload(this.response));
	              }
	              else if ((this.infoSyncing & seq == 32))
	              {
	                // == binds tighter than &, so the test above reads infoSyncing & (seq == 32).
	                sendAck((byte)-96);
	                this.infoSyncing = false;
	                this.pendingBuffer = appendPending(continuedPayload(this.response));
	                new RemindSyncEnder(this).start();
	              }
	              else if ((command == -47) & (this.response.length == 3))
	              {
	                // -47 is only acknowledged; -46, -45 and -43 each start a worker thread after
	                // the ack.
	                sendAck((byte)-96);
	              }
	              else if ((command == -46) & (this.response.length == 2))
	              {
	                sendAck((byte)-96);
	                new StateRequester(this).start();
	              }
	              else if ((command == -45) & (this.response.length == 4))
	              {
	                sendAck((byte)-96);
	                new QueryDataThread(this).start();
	              }
	              else if (command == -43)
	              {
	                sendAck((byte)-96);
	                new ActivityStatusRequester(this).start();
	              }
	            }
	          }
	        }
	      }
	    }
	  }
  
  public final void requestUserInfo()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // Command -74, the same byte that b routes to listener.getUserInfo.
    arrayOfByte[1] = (byte)-74;
    this.connection.send(arrayOfByte);
  }
  
  public final void sendAlarmQuery(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-89;
    // The alarm number is cut to its low 8 bits.
    arrayOfByte[2] = (byte)(paramInt & 0xFF);
    this.connection.send(arrayOfByte);
  }
  
  @Override
  public final byte[] buildReport(byte[] data)
  {
    // LcbtCommand builds the report; this class sends it and returns the same bytes.
    byte[] packet = super.buildReport(data);
    this.connection.send(packet);
    return packet;
  }
  
  public final void requestAlarmList()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-90;
    this.connection.send(arrayOfByte);
  }
  
  public final void deleteAlarm(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-87;
    arrayOfByte[2] = (byte)(paramInt & 0xFF);
    this.connection.send(arrayOfByte);
  }
  
  public final void requestRemindInfo()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-77;
    this.connection.send(arrayOfByte);
  }
  
  public final void setMode(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = 2;
    // Command 2 carries the low 8 bits of paramInt; b routes a command 2 reply to
    // listener.setHourOK.
    arrayOfByte[2] = ((byte)paramInt);
    this.connection.send(arrayOfByte);
  }
  
  public final void requestFactory()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = 1;
    this.connection.send(arrayOfByte);
  }
  
  public final void setFlyMode(int paramInt)
  {
    byte[] arrayOfByte = new byte[3];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-75;
    arrayOfByte[2] = 2;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestActivity()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-84;
    this.connection.send(arrayOfByte);
  }
  
  public final void setUserInfoTag(int paramInt)
  {
    // Bytes 2 and 3 are indexes 0 and 1 of shortToBytes(paramInt).
    byte[] arrayOfByte = shortToBytes(paramInt);
    byte[] packet = new byte[4];
    packet[0] = frameHeader;
    packet[1] = (byte)-73;
    packet[2] = arrayOfByte[0];
    packet[3] = arrayOfByte[1];
    this.connection.send(packet);
  }
  
  public final void requestSyncStart()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // -85 is the byte that b treats, with seq 0, as the start of an activity transfer.
    arrayOfByte[1] = (byte)-85;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSyncEnd()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-85;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSleepData()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-82;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestStageData()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-80;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSleepStart()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // -81 matches the command of the sleep start frame in b.
    arrayOfByte[1] = (byte)-81;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSleepStop()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = (byte)-81;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSleepInfo()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // -78 matches the command of the sleep end frame in b.
    arrayOfByte[1] = (byte)-78;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestSleepStatus()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // -76 matches the four-byte reply that b answers by starting StateInfoThread.
    arrayOfByte[1] = (byte)-76;
    this.connection.send(arrayOfByte);
  }
  
  @Override
  public final byte[] requestSyncSettings()
  {
    // This override and the next three follow one pattern: LcbtCommand builds the bytes, and this
    // class sends them and returns them unchanged.
    byte[] arrayOfByte = super.requestSyncSettings();
    this.connection.send(arrayOfByte);
    return arrayOfByte;
  }
  
  @Override
  public final byte[] requestProfile()
  {
    byte[] arrayOfByte = super.requestProfile();
    this.connection.send(arrayOfByte);
    return arrayOfByte;
  }
  
  @Override
  public final byte[] requestTimeInfo()
  {
    byte[] arrayOfByte = super.requestTimeInfo();
    this.connection.send(arrayOfByte);
    return arrayOfByte;
  }
  
  @Override
  public final byte[] requestStatus()
  {
    byte[] arrayOfByte = super.requestStatus();
    this.connection.send(arrayOfByte);
    return arrayOfByte;
  }
  
  public final void requestRealTime()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    // b passes the payload of a six-byte -65 reply to getRealTimeDatas, but only when no transfer
    // or identification is running.
    arrayOfByte[1] = (byte)-65;
    this.connection.send(arrayOfByte);
  }
  
  public final void requestBattery()
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = frameHeader;
    arrayOfByte[1] = 10;
    this.connection.send(arrayOfByte);
  }
}
