/*
 * Drives a glucose meter over an open Bluetooth link. It sends framed commands through a
 * CommProtocol built around this object and reads each reply from the connection's receivedData,
 * turning replies into JSON strings, ints or booleans for callers. The connected thread's
 * dispatcher calls back into the msg* methods for frames the meter sends on its own. Each of those
 * acknowledges the frame and forwards strip, blood, result and error events to bg5subject
 * observers. connect must run before the query methods: it stores the context and key, starts a
 * 5-second PollTask timer and launches verification, and most queries return empty or 0 unless
 * connected is true.
 */
package com.brivaza.android.sdk.bg.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.brivaza.android.sdk.auth.AuthClient;
import com.brivaza.android.sdk.bg.callback.BGMessageCallback;
import com.brivaza.android.sdk.bg.comm.JsonHelper;
import com.brivaza.android.sdk.bg.data.BgResult;
import com.brivaza.android.sdk.bg.data.ResultUploader;
import com.brivaza.android.sdk.bg.db.DatabaseManager;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.device.DeviceManager;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class BG5Control
implements BGMessageCallback
{
  private static String TAG = "BGBluetoothControl";
  /**
   * These six flags are static, so every instance shares them and each constructor resets them.
   * Each msg handler sets its own flag and clears the other five, so a repeated event is reported
   * only once until the meter reports a different one.
   */
  private static boolean errorNotified = false;
  private static boolean getBloodNotified = false;
  private static boolean linkHoldNotified = false;
  private static boolean resultNotified = false;
  private static boolean stripInNotified = false;
  private static boolean stripOutNotified = false;
  /**
   * Set by Identification to the uppercase hex of the 16 identity bytes in the first reply, giving
   * 32 characters.
   */
  public String BGID;
  String appKey;
  /**
   * Result of the last readBottleId; it is reset to 0 before each read, so 0 also means the read
   * failed.
   */
  int bottleId;
  public Subject_BG bg5subject;
  private BluetoothDevice device = null;
  private boolean debugEnabled = false;
  /**
   * Holds the array from the latest complieQR or generateCode call; sendCode writes the end date
   * and checksum into this same array.
   */
  byte[] lastCode;
  /**
   * Payload of the last code-info reply; it is kept across calls, so getCode parses the previous
   * payload again when a new reply is empty.
   */
  byte[] lastRecords = null;
  Context context;
  private ConnectedThread connectedThread;
  private CommProtocol commProtocol = null;
  boolean connected = false;
  /**
   * Set only by getBottleInfoByErWeiMa; sendCode refuses to send while it is 0, and msg36 stamps
   * it on each stored result.
   */
  private int currentBottleId = 0;

  /**
   * Receives the authorization result that requestAuthorization posts.
   */
  Handler handler = new ControlHandler(this);
  /**
   * Mode saved by setParams and sent by msg3A once the meter reports state 2; values other than 1
   * or 2 send nothing.
   */
  private int pendingMode = 0;

  private Timer timer;
  private TimerTask timerTask;
  public boolean timerIsStart;
  /**
   * True while requestAuthorization runs; it stays true afterwards only when the result code is
   * 33, until clearVerifying resets it.
   */
  boolean verifying = false;

  public BG5Control(BluetoothDevice paramBluetoothDevice, ConnectedThread paramConnectedThread)
  {
    this.device = paramBluetoothDevice;
    this.connectedThread = paramConnectedThread;
    // The callback is registered before CommProtocol exists, so frames decoded by the thread reach
    // the msg* methods of this object.
    this.connectedThread.dispatcher.setCallback(this);
    this.commProtocol = new CommProtocol(this);
    this.timerIsStart = false;
    this.bg5subject = new Subject_BG();

    errorNotified = false;
    stripInNotified = false;
    getBloodNotified = false;
    resultNotified = false;
    stripOutNotified = false;
    linkHoldNotified = false;
  }

  private static byte hexCharToByte(char paramChar)
  {
    // Returns the digit's position in the uppercase table, so 'C' gives 12; a lowercase or non-hex
    // character gives -1, which becomes 0xFF once cast.
    return (byte)"0123456789ABCDEF".indexOf(paramChar);
  }

  private static String bytesToHex(byte[] paramArrayOfByte)
  {
    String str = "";

    for (int i = 0; i < paramArrayOfByte.length; i++)
    {
      // Masking to 0–255 and padding to two digits gives fixed-width output, so {0x0A, -1} becomes
      // "0AFF".
      String s = Integer.toHexString(0xFF & paramArrayOfByte[i]);
      if (s.length() == 1)
        s = '0' + s;

      str = str + s.toUpperCase();
    }

    return str;
  }

  static void startRefreshThread(BG5Control control, Context context, String clientId, String clientSecret)
  {
    // Hands the credentials and context to a separate AuthRefreshThread and returns at once.
    new AuthRefreshThread(control, clientId, clientSecret, context).start();
  }

  static void requestAuthorization(BG5Control control, Context obj, String clientId, String clientSecret)
  {
    control.verifying = true;
    String[] apiNames = { "OpenApiBG" };
    String key = control.appKey;
    // The API check runs on the calling thread and blocks until it returns, which is why verify
    // calls this from a worker thread.
    int resultCode = new AuthClient().verifyApi(control.context, apiNames, clientId, clientSecret, key);
    // The result code travels as message.what, with obj and the credentials attached, so the
    // handler on its own thread can act on the outcome.
    Message message = new Message();
    message.what = resultCode;
    message.obj = obj;
    Bundle bundle = new Bundle();
    bundle.putString("clientID", clientId);
    bundle.putString("clientSecret", clientSecret);
    bundle.putString("apiName", apiNames[0]);
    message.setData(bundle);
    control.handler.sendMessage(message);
    // A code of 33 leaves verifying set, and clearVerifying clears it later; every other code
    // clears it at once.
    if (resultCode != 33)
      control.verifying = false;
  }

  static void clearVerifying(BG5Control control, boolean success)
  {
    // The success argument is ignored, and the flag is cleared in every case.
    control.verifying = false;
  }

  public static int[] hexByteToInt(byte[] paramArrayOfByte, int paramInt)
  {
    int[] arrayOfInt = new int[paramInt];
    // Widens each of the first paramInt bytes to an unsigned value, so -128 becomes 128 and -1
    // becomes 255; paramInt must not exceed the array length.
    for (int i = 0; i < paramInt; i++)
    {
      arrayOfInt[i] = paramArrayOfByte[i];

      if (arrayOfInt[i] < 0)
      {
        arrayOfInt[i] += 256;
      }
    }
    return arrayOfInt;
  }

  // Challenge-response handshake with the meter
  public boolean Identification()
  {
    if (this.debugEnabled)
    {
      String str = TAG;
    }

    byte[] random = new byte[16];
    byte[] bgid_EN = new byte[16];
    byte[] verifyRed_BG_EN = new byte[16];
    byte[] BGID = new byte[16];

    // Shared device key (placeholder)
    byte[] key_RAM = new byte[16];
    //Random
    new SecureRandom().nextBytes(random);

    // Negating a negative byte keeps the challenge byte in 0–127. -128 stays -128, because its
    // negation overflows back to the same byte.
    for (int i = 0; i < 16; i++)
      if (random[i] < 0)
        random[i] = (byte)(0 - random[i]);

    // Only the transformed challenge is sent; the plain random bytes are kept so the meter's
    // answer can be checked against them.
    byte[] random_en = this.commProtocol.transformBlock(random);

    // The frame is two leading bytes followed by the 16 transformed challenge bytes.
    byte[] command = new byte[18];
    command[0] = -94;
    command[1] = -6;
    for (int i = 0; i < 16; i++)
      command[(i + 2)] = random_en[i];

    this.commProtocol.sendCommand(command);
    // The reply is read from identifyResponse as soon as sendCommand returns.
    byte[] result = this.commProtocol.identifyResponse;
    if ((result == null) || (result.equals("")))
      return false;

    // A valid reply is 50 bytes: two leading bytes, then three 16-byte blocks at offsets 2, 18 and
    // 34.
    if (result.length != 50)
      return false;

    for (int i = 0; i < 16; i++)
    {
      BGID[i] = result[(i + 2)];
      bgid_EN[i] = result[(i + 18)];
      verifyRed_BG_EN[i] = result[(i + 34)];
    }

    this.BGID = new String();
    this.BGID = bytesToHex(BGID);

    // A per-meter key is decrypted from the transformed identity block. That key then decrypts the
    // second block, which must equal the original challenge before the handshake goes on.
    byte[] key_SR = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(this.commProtocol.transformBlock(BGID), key_RAM);
    byte[] verifyRed_BG = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(this.commProtocol.transformBlock(bgid_EN), key_SR);

    if (!this.commProtocol.compareBytes(random, verifyRed_BG, 16))
      return false;

    // The third block is decrypted with the per-meter key and transformed again; the result is
    // sent back as the answer in the second command.
    byte[] verifyRed_BG_EN_Before = com.brivaza.android.sdk.bg.comm.XxteaDecryptor.decrypt(this.commProtocol.transformBlock(verifyRed_BG_EN), key_SR);

    byte[] verifyRed_BG_EN_After = this.commProtocol.transformBlock(verifyRed_BG_EN_Before);

    byte[] command2 = new byte[18];
    command2[0] = -94;
    command2[1] = -4;
    for (int i = 0; i < 16; i++)
      command2[(i + 2)] = verifyRed_BG_EN_After[i];

    this.commProtocol.sendCommand(command2);
    byte[] result2 = this.commProtocol.identifyResponse;

    if ((result2 == null) || (result2.equals("")))
      return false;

    byte[] verify = new byte[2];
    verify[0] = result2[1];

    // Success requires the second byte of the second reply to be -3; -2 and every other value
    // return false.
    if (verify[0] == -3)
      return true;

    if (verify[0] == -2)
      return false;

    return false;
  }

  public byte[] complieQR(String paramString)
  {
    // The parsed array is stored in lastCode and that same reference is returned.
    this.lastCode = this.commProtocol.parseQRCode(paramString);

    return this.lastCode;
  }

  public void connect(Context paramContext,String paramString1, String clientId, String secret)
  {
    this.appKey = paramString1;
    this.context = paramContext;
    String str = TAG;
    StringBuilder localStringBuilder = new StringBuilder().append(this.timer);
    // Cancelling any earlier timer means repeated connect calls leave only one PollTask running.
    if (this.timer != null)
      this.timer.cancel();
    this.timer = new Timer();
    this.timerTask = new PollTask(this);
    // PollTask first runs 5000 ms after connect and then every 5000 ms, until setParams or stop
    // cancels the timer.
    this.timer.schedule(this.timerTask, 5000, 5000);

    // Verification runs on its own thread, so connect returns before authorization finishes.
    verify(paramContext,clientId,secret);
  }


  /**
   * Sends a 6-byte command with an all-zero payload; it does not check connected, and true only
   * means some reply bytes were present.
   */
  public boolean deleteBottleId()
  {
    byte[] arrayOfByte1 = new byte[6];
    arrayOfByte1[0] = -94;
    arrayOfByte1[1] = 47;
    arrayOfByte1[2] = 0;
    arrayOfByte1[3] = 0;
    arrayOfByte1[4] = 0;
    arrayOfByte1[4] = 0;

    this.commProtocol.sendCommand(arrayOfByte1);
    // The reply is read right after sendCommand returns, with no delay.
    byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;

    if ((arrayOfByte2.length == 0) || (arrayOfByte2 == null)) {
      return false;
    }

    if (this.debugEnabled)
    {
      String str = TAG;
      bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
    }
    return true;
  }

  public boolean deleteOfflineData()
  {
    // Does nothing and returns false unless connected; true reflects only that a reply arrived,
    // not its content.
    if (this.connected == true)
    {
      byte[] arrayOfByte1 = new byte[5];
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 67;
      arrayOfByte1[2] = 0;
      arrayOfByte1[3] = 0;
      arrayOfByte1[4] = 0;

      this.commProtocol.sendCommand(arrayOfByte1);
      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;

      if ((arrayOfByte2.length == 0) || (arrayOfByte2 == null)) {
        return false;
      }

      if (this.debugEnabled)
      {
        String str = TAG;
        bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
      }
      return true;
    }

    return false;
  }

  public int generateBottleID(String paramString)
  {
    // Each pair of hex characters becomes one byte. The string needs at least 56 hex characters,
    // because bytes 24–27 are read.
    int i = paramString.length() / 2;
    byte[] arrayOfByte = new byte[i];
    char[] arrayOfChar = paramString.toCharArray();
    for (int j = 0; j < i; j++)
    {
      int k = j * 2;
      arrayOfByte[j] = (byte)(hexCharToByte(arrayOfChar[k]) << 4 | hexCharToByte(arrayOfChar[(k + 1)]));
    }

    // The id takes bytes 26, 27, 24 and 25 as its high-to-low bytes. For example 0x01, 0x02, 0x03
    // and 0x04 give 16909060, and a byte 26 of 0x80 or more overflows into a negative int.
    return (0xFF & arrayOfByte[26]) * 65536 * 256 + (0xFF & arrayOfByte[27]) * 65536 + (0xFF & arrayOfByte[24]) * 256 + (0xFF & arrayOfByte[25]);
  }

  public byte[] generateCode(String paramString)
  {
    // Same parse as complieQR; the hex conversion on the next line has no effect on the result.
    this.lastCode = this.commProtocol.parseQRCode(paramString);
    bytesToHex(this.lastCode);

    return this.lastCode;
  }

  public String getBottleInfoByErWeiMa(String paramString)
  {
    byte[] arrayOfByte = com.brivaza.android.sdk.bg.comm.QrCodeDecoder.decode(paramString);
    String str = "";

    // Only a 30-byte decode is used; anything else, including null, returns an empty string.
    if ((arrayOfByte != null) && (arrayOfByte.length == 30))
    {
      int i = (0xFF & arrayOfByte[26]) * 65536 * 256 + (0xFF & arrayOfByte[27]) * 65536 + (0xFF & arrayOfByte[24]) * 256 + (0xFF & arrayOfByte[25]);
      // The expiry date is packed into bytes 24–25. The year is the top 7 bits of byte 24, the
      // month is the low bit of byte 24 as its 8s bit plus the top 3 bits of byte 25, and the day
      // is the low 5 bits of byte 25.
      int j = (0xFE & arrayOfByte[24]) >> 1;
      int k = (0xE0 & arrayOfByte[25]) >> 5;
      int m = 8 * (arrayOfByte[24] & 0x1) + k;
      int n = arrayOfByte[25] & 0x1F;
      int i1;
      // For example bytes 0x1E and 0x2F give year 15, month 1 and day 15, and that exact date
      // forces the strip count to 10. Any other date takes byte 22, capped at 25.
      if ((j == 15) && (m == 1) && (n == 15))
        i1 = 10;
      else {
        i1 = 0xFF & arrayOfByte[22];
        if (i1 > 25)
          i1 = 25;
      }

      // The year is "20" followed by the decoded value, so 15 gives "2015"; the month and day are
      // padded to two digits, so the example above reads "2015-01-15".
      String str1 = "20" + j;
      String str2;
      if (m >= 10)
        str2 = String.valueOf(m);
      else
        str2 = "0" + m;
      str1 = str1 + "-" + str2;

      String str3;
      if (n >= 10)
        str3 = String.valueOf(n);
      else
        str3 = "0" + n;
      str1 = str1 + "-" + str3;
      // This side effect is what sendCode and msg36 rely on for the bottle id.
      this.currentBottleId = i;
      str = JsonHelper.buildKeyValueJson("bottleInfo", new String[] { new StringBuilder().append(i).toString(), str1, new StringBuilder().append(i1).toString() }, new String[] { "bottleId", "overDate", "stripNum" });

      if (this.debugEnabled)
      {
        String tag = TAG;
      }
    }

    return str;
  }

  public String getCode()
  {
    // Without a connection this returns "" and the stored lastRecords is ignored.
    if (this.connected)
    {
      byte[] arrayOfByte1 = new byte[5];
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 70;
      arrayOfByte1[2] = 0;
      arrayOfByte1[3] = 0;
      arrayOfByte1[4] = 0;

      this.commProtocol.sendCommand(arrayOfByte1);
      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;
      if ((arrayOfByte2.length != 0) && (arrayOfByte2 != null))
      {
        bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
        this.lastRecords = this.commProtocol.extractPayload(arrayOfByte2);
      }

      // An empty reply on this call leaves the old payload in place, so only a session that has
      // never had a reply returns "" here.
      if (this.lastRecords == null)
        return "";
      bytesToHex(this.lastRecords);
      // Only a 126-byte payload is parsed. Bytes 121–123 hold year-2000, month and day, so 15, 3
      // and 9 give "2015-03-09 00:00:00"; byte 119 is appended as a signed number.
      if (this.lastRecords.length == 126) {
        String[] arrayOfString = new String[2];

        int i = 0xFF & this.lastRecords[121];
        int j = 0xFF & this.lastRecords[122];
        String str3;
        if (j < 10)
          str3 = "0" + String.valueOf(j);
        else
          str3 = String.valueOf(j);
        int k = 0xFF & this.lastRecords[123];
        int m = i + 2000;
        String str1 = String.valueOf(m);
        String str2 = (k < 10) ? "0" + String.valueOf(k) : String.valueOf(k);
        arrayOfString[0] = (str1 + "-" + str3 + "-" + str2 + " 00:00:00");
        arrayOfString[1] = new StringBuilder().append(this.lastRecords[119]).toString();
        String result = JsonHelper.buildDateValueJson("codeInfo", arrayOfString);

        if (this.debugEnabled)
        {
          String tag = TAG;
        }
        return result;
      }

    }

    return "";
  }

  public ConnectedThread getmConnectedThread()
  {
    return this.connectedThread;
  }

  /**
   * Sends the command whether or not connected is set; the reply is only logged in debug mode, and
   * nothing is returned.
   */
  public void linkHold()
  {
    byte[] arrayOfByte1 = new byte[5];
    arrayOfByte1[0] = -94;
    arrayOfByte1[1] = 69;
    arrayOfByte1[2] = 0;
    arrayOfByte1[3] = 0;
    arrayOfByte1[4] = 0;

    this.commProtocol.sendCommand(arrayOfByte1);
    byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;

    if ((arrayOfByte2.length == 0) || (arrayOfByte2 == null)) {
      return;
    }
    if (this.debugEnabled)
    {
      String str = TAG;
      bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
    }
  }

  @Override
  public void msg2C(byte[] paramArrayOfByte)
  {
    // Every handler acknowledges the frame's byte 3 first, even when its notification is
    // suppressed as a repeat.
    sendACK(paramArrayOfByte[3]);

    if (!errorNotified)
    {
      // The error code is byte 6 read as unsigned, 0–255.
      int errorCode = paramArrayOfByte[6] & 0xFF;

      this.bg5subject.notifyObserverErrorMsg(errorCode);

      errorNotified = true;
      stripInNotified = false;
      getBloodNotified = false;
      resultNotified = false;
      stripOutNotified = false;
      linkHoldNotified = false;
    }
  }

  @Override
  public void msg33(byte[] paramArrayOfByte)
  {
    sendACK(paramArrayOfByte[3]);

    // This and the following handlers share the once-per-event rule; reporting a strip insert
    // re-arms error, blood, result and strip-out events.
    if (!stripInNotified)
    {
      this.bg5subject.notifyObserverStripIn();

      errorNotified = false;
      stripInNotified = true;
      getBloodNotified = false;
      resultNotified = false;
      stripOutNotified = false;
      linkHoldNotified = false;
    }
  }

  @Override
  public void msg34(byte[] paramArrayOfByte)
  {
    sendACK(paramArrayOfByte[3]);

    if (!getBloodNotified)
    {
      this.bg5subject.notifyObserverGetBlood();

      errorNotified = false;
      stripInNotified = false;
      getBloodNotified = true;
      resultNotified = false;
      stripOutNotified = false;
      linkHoldNotified = false;
    }
  }

  @Override
  public void msg35(byte[] paramArrayOfByte)
  {
    sendACK(paramArrayOfByte[3]);

    if (!stripOutNotified)
    {
      this.bg5subject.notifyObserverStripOut();

      errorNotified = false;
      stripInNotified = false;
      getBloodNotified = false;
      resultNotified = false;
      stripOutNotified = true;
      linkHoldNotified = false;
    }
  }

  @Override
  public void msg36(byte[] paramArrayOfByte)
  {
    sendACK(paramArrayOfByte[3]);

    if (!resultNotified)
    {
      // The glucose value is bytes 6–7 big-endian, so 0x00 then 0x78 gives 120.
      int i = (0xFF & paramArrayOfByte[6]) * 256 + (0xFF & paramArrayOfByte[7]);
      String str1 = this.appKey;
      long timeStamp = com.brivaza.android.sdk.tools.DataTools.getTimestamp();
      Date currentTime = new Date(System.currentTimeMillis());
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String dateString = sdf.format(currentTime);
      // The hour comes from local time in the default time zone and chooses the period below.
      int hour = Integer.parseInt(dateString.split(" ")[1].split(":")[0]);

      BgResult record = new BgResult();

      record.setChangeType(1);

      record.setLastChangeTime(timeStamp);
      // The meter's MAC without colons becomes both the device id and part of the data id.
      String MS = connectedThread.socket.getRemoteDevice().getAddress().replace(":", "");
      record.setDataId(com.brivaza.android.sdk.tools.DataTools.buildDataId(MS, timeStamp, i));
      record.setMeasureTime(timeStamp);

      record.setLatitude(0.0D);
      record.setLongitude(0.0D);

      record.setTimeZone(com.brivaza.android.sdk.tools.DataTools.getTimeZone());
      record.setBgValue(i);
      record.setMedication(0);

      // Meal period from the hour of measurement
      if ((hour >= 4) & (hour < 7))
        record.setTimePeriod(1);
      else if ((hour >= 7) & (hour < 10))
        record.setTimePeriod(1);
      else if ((hour >= 10) & (hour < 13))
        record.setTimePeriod(3);
      else if ((hour >= 13) & (hour < 16))
        record.setTimePeriod(3);
      else if ((hour >= 16) & (hour < 19))
        record.setTimePeriod(5);
      else if ((hour >= 19) & (hour < 22))
        record.setTimePeriod(5);
      else {
        // Hours 22 through 3 land here; the branches above map hours 4–9 to 1, 10–15 to 3 and
        // 16–21 to 5, so a 14:30 reading gets 3.
        record.setTimePeriod(7);
      }
      record.setMeasureType(2);
      record.setMeasureState(1);
      record.setRecordFlag(1);

      record.setCreateTime(System.currentTimeMillis() / 1000L);
      record.setNote("");
      record.setDeviceType("BG5");

      record.setDeviceId(MS);

      record.setSourceType(1);

      record.setBottleId(new StringBuilder().append(this.currentBottleId).toString());

      record.setUserId(str1);

      // The record is written to the local table before the upload starts, and the insert result
      // does not affect what follows.
      boolean bg5 = new DatabaseManager(this.context).insert("TB_BGResult", record);
      if (bg5 == true)
      {
        boolean debug = this.debugEnabled;
      }

      ResultUploader uploadTask = new ResultUploader(this.context, this.appKey);
      uploadTask.upload();

      // Values below 20 or above 600 are still stored and uploaded, but observers get error 1
      // instead of a result.
      if ((i < 20) || (i > 600))
        this.bg5subject.notifyObserverErrorMsg(1);
      else {
        this.bg5subject.notifyObserverResult(i);
      }

      errorNotified = false;
      stripInNotified = false;
      getBloodNotified = false;
      resultNotified = true;
      stripOutNotified = false;
      linkHoldNotified = false;
    }
  }

  @Override
  public void msg39(byte[] paramArrayOfByte)
  {
    // Only acknowledges the frame; its content is not used.
    sendACK(paramArrayOfByte[3]);
  }

  @Override
  public void msg3A(byte[] paramArrayOfByte)
  {
    sendACK(paramArrayOfByte[3]);

    // Byte 8 is the meter state. State 2 with a pending mode of 1 or 2 sends the mode command, and
    // its last byte carries that mode.
    byte i = (byte)(paramArrayOfByte[8] & 0xFF);

    if ((i == 2) && ((this.pendingMode == 1) || (this.pendingMode == 2)))
    {
      int j = this.pendingMode;

      byte[] arrayOfByte = new byte[5];
      arrayOfByte[0] = -94;
      arrayOfByte[1] = 49;
      arrayOfByte[2] = 0;
      arrayOfByte[3] = 0;
      if (j == 1)
        arrayOfByte[4] = 1;
      else if (j == 2)
        arrayOfByte[4] = 2;
      else
        return;

      this.commProtocol.sendCommand(arrayOfByte);
      byte[] arrayOfByte1 = this.commProtocol.connection.receivedData;

      // The reply is only logged; no result is stored or returned.
      if ((arrayOfByte1.length == 0) || (arrayOfByte1 == null)) {
        return;
      }

      if (this.debugEnabled)
      {
        String str = TAG;
        bytesToHex(this.commProtocol.extractPayload(arrayOfByte1));
      }
    }
  }

  @Override
  public void msgEE(byte[] paramArrayOfByte)
  {
    // Bytes 13–18 are each read as one character, and the six are joined into a string stored
    // under the device address.
    byte temp1_0 = paramArrayOfByte[13];

    if (this.debugEnabled) {
      new StringBuilder().append("temp1_0:").append(temp1_0);
    }
    byte temp1_1 = paramArrayOfByte[14];

    if (this.debugEnabled) {
      new StringBuilder().append("temp1_1:").append(temp1_1);
    }
    byte temp2_0 = paramArrayOfByte[15];

    if (this.debugEnabled) {
      new StringBuilder().append("temp2_0:").append(temp2_0);
    }
    byte temp2_1 = paramArrayOfByte[16];

    if (this.debugEnabled) {
      new StringBuilder().append("temp2_1:").append(temp2_1);
    }
    byte temp3_0 = paramArrayOfByte[17];

    if (this.debugEnabled) {
      new StringBuilder().append("temp3_0:").append(temp3_0);
    }
    byte temp3_1 = paramArrayOfByte[18];

    if (this.debugEnabled) {
      new StringBuilder().append("temp3_1:").append(temp3_1);
    }
    String str1 = "" + (char)temp1_0;
    String str2 = str1 + (char)temp1_1;
    String str3 = str2 + (char)temp2_0;
    String str4 = str3 + (char)temp2_1;
    String str5 = str4 + (char)temp3_0;
    String str6 = str5 + (char)temp3_1;

    boolean debug = this.debugEnabled;
    // readOfflineData compares this stored string to decide whether to merge records.
    DeviceManager.getInstance().setEE(this.device.getAddress(), str6);
  }

  public int readBottleId()
  {
    if (this.connected)
    {
      this.bottleId = 0;
      byte[] arrayOfByte1 = new byte[6];
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 46;
      arrayOfByte1[2] = 0;
      arrayOfByte1[3] = 0;
      arrayOfByte1[4] = 0;
      arrayOfByte1[5] = 0;

      // Unlike the commands above, this one waits 200 ms so the reply can arrive before
      // receivedData is read.
      this.commProtocol.sendCommand(arrayOfByte1);

      SystemClock.sleep(200L);

      byte[] arrayOfByte = null;
      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;
      if ((arrayOfByte2.length != 0) && (arrayOfByte2 != null))
      {
        if (this.debugEnabled)
        {
          String str = TAG;
          bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
        }
        arrayOfByte = this.commProtocol.extractPayload(arrayOfByte2);
      }

      // A 6-byte payload holds the id big-endian in bytes 2–5, so 00 00 01 02 gives 258; any other
      // length leaves 0.
      if ((arrayOfByte != null) && (arrayOfByte.length == 6)) {
        this.bottleId = ((0xFF & arrayOfByte[2]) * 65536 * 256 + (0xFF & arrayOfByte[3]) * 65536 + (0xFF & arrayOfByte[4]) * 256 + (0xFF & arrayOfByte[5]));
      }

      return this.bottleId;
    }

    return 0;
  }

  public boolean readEE()
  {
    // The value arrives later through msgEE, so the false returned here carries no result.
    this.commProtocol.requestEE();
    return false;
  }

  public String readOfflineData()
  {
    if (this.connected)
    {
      byte[] arrayOfByte1 = new byte[5];
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 64;
      arrayOfByte1[2] = 0;
      arrayOfByte1[3] = 0;
      arrayOfByte1[4] = 0;

      this.commProtocol.sendCommand(arrayOfByte1);

      // Waits 300 ms, longer than the other reads, before taking the reply.
      SystemClock.sleep(300L);

      byte[] arrayOfByte = null;
      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;
      if ((arrayOfByte2.length != 0) && (arrayOfByte2 != null)) {
        arrayOfByte = this.commProtocol.extractPayload(arrayOfByte2);
      }

      String str1 = this.device.getAddress().replace(":", "");

      Context paramContext = this.context;

      // Fewer than 3 payload bytes means there is no count byte or data, so the result is an empty
      // string.
      if ((arrayOfByte == null) || (arrayOfByte.length < 3)) {
        return "";
      }

      // Byte 2 is the record count the meter claims, and bytes from 3 on hold the records.
      int i = 0xFF & arrayOfByte[2];

      byte[] arrayOfByte3 = new byte[arrayOfByte.length - 3];

      for (int j = 3; j < arrayOfByte.length; j++)
      {
        int k = j - 3;
        arrayOfByte3[k] = arrayOfByte[j];
      }

      // The count is capped to what the data can hold. Each record reads 7 of its 8 bytes, so 23
      // data bytes give (23 + 1) / 8 = 3 records.
      i = Math.min(i, (arrayOfByte3.length + 1) / 8);

      // Two slots per record, time then value; slots the merged list does not reach stay null.
      String[] arrayOfString = new String[i * 2];

      String str2 = null;
      String str3 = null;
      String str4 = null;
      String str5 = null;
      String str7 = "";

      int m = 0;
      int n = 0;

      ArrayList<OfflineRecord> arrayOfOfflineRecord = new ArrayList<OfflineRecord>();

      // Each record is 8 bytes: year, month, day, hour, minute, value (2 bytes), padding
      while (n < i)
      {
        String str8 = String.valueOf((0xFF & arrayOfByte3[(m + 0)]) + 2000);

        if ((0xFF & arrayOfByte3[(m + 1)]) < 10)
          str2 = "0" + String.valueOf(0xFF & arrayOfByte3[(m + 1)]);
        else {
          str2 = String.valueOf(0xFF & arrayOfByte3[(m + 1)]);
        }

        if ((0xFF & arrayOfByte3[(m + 2)]) < 10)
          str3 = "0" + String.valueOf(0xFF & arrayOfByte3[(m + 2)]);
        else {
          str3 = String.valueOf(0xFF & arrayOfByte3[(m + 2)]);
        }

        if ((0xFF & arrayOfByte3[(m + 3)]) < 10)
          str4 = "0" + String.valueOf(0xFF & arrayOfByte3[(m + 3)]);
        else {
          str4 = String.valueOf(0xFF & arrayOfByte3[(m + 3)]);
        }

        if ((0xFF & arrayOfByte3[(m + 4)]) < 10)
          str5 = "0" + String.valueOf(0xFF & arrayOfByte3[(m + 4)]);
        else {
          str5 = String.valueOf(0xFF & arrayOfByte3[(m + 4)]);
        }

        // The seconds field is the record's index, not a stored second, so the third record (n =
        // 2) ends in ":02".
        if (n < 10)
          str7 = "0" + n;
        else {
          str7 = "" + n;
        }
        String time = str8 + "-" + str2 + "-" + str3 + " " + str4 + ":" + str5 + ":" + str7;

        // The value is bytes 5–6 of the record, big-endian.
        int value = (0xFF & arrayOfByte3[(m + 5)]) * 256 + (0xFF & arrayOfByte3[(m + 6)]);

        OfflineRecord offlineRecord = new OfflineRecord(time, value);
        arrayOfOfflineRecord.add(offlineRecord);
        m += 8;
        n++;
      }

      // Only when the string msgEE stored for this device equals "030000" are the records merged
      // against stored data before output; otherwise every parsed record is output.
      if (DeviceManager.getInstance().getEE(str1).equals("030000"))
      {
        ArrayList<OfflineRecord> sameDataArray = OfflineRecordMerger.merge(paramContext, str1, arrayOfOfflineRecord);
        for (int i3 = 0; i3 < sameDataArray.size(); i3++) {
          arrayOfString[(i3 * 2)] = sameDataArray.get(i3).time;
          arrayOfString[(i3 * 2 + 1)] = new StringBuilder().append(sameDataArray.get(i3).value).toString();
        }
      }
      else
      {
        for (int i3 = 0; i3 < arrayOfOfflineRecord.size(); i3++) {
          arrayOfString[(i3 * 2)] = arrayOfOfflineRecord.get(i3).time;
          arrayOfString[(i3 * 2 + 1)] = new StringBuilder().append(arrayOfOfflineRecord.get(i3).value).toString();
        }
      }

      // The JSON holds the time/value pairs under the key "bgdata".
      String result = JsonHelper.buildDateValueJson("bgdata", arrayOfString);

      if (this.debugEnabled)
      {
        String tag = TAG;
      }

      return result;
    }
    return "";
  }

  public void sendACK(byte paramByte)
  {
    byte[] arrayOfByte = new byte[6];
    // The ack is fixed except byte 3, which is the received sequence plus 1. Byte 5 is the sum of
    // bytes 2–4 cut to a byte, so sequence 0x05 gives 0x06 and a checksum of -184 + 256 = 72.
    arrayOfByte[0] = -80;
    arrayOfByte[1] = 3;
    arrayOfByte[2] = -96;
    arrayOfByte[3] = (byte)(paramByte + 1);
    arrayOfByte[4] = -94;
    arrayOfByte[5] = (byte)(arrayOfByte[2] + arrayOfByte[3] + arrayOfByte[4]);

    if (this.debugEnabled)
    {
      String str = TAG;
      bytesToHex(arrayOfByte);
    }
    this.commProtocol.connection.write(arrayOfByte);
    // The shared static sequence counter advances by 2 after every ack, so all instances share one
    // count.
    CommProtocol.sequenceNumber += 2;
  }

  public void sendCode(String code, String endDate, int yearLimit)
  {
    if (this.connected)
    {
      // Decoding the QR here both checks it and sets currentBottleId; a bad code or a zero id
      // stops before anything is sent.
      if ("".equals(getBottleInfoByErWeiMa(code)) || this.currentBottleId == 0) {
        return;
      }

      int id = this.currentBottleId;

      byte[] byteID = new byte[4];
      // The id is split into four big-endian bytes for the command.
      byteID[0] = (byte)((id & 0xFF000000) >> 24);
      byteID[1] = (byte)((id & 0xFF0000) >> 16);
      byteID[2] = (byte)((id & 0xFF00) >> 8);
      byteID[3] = (byte)(id & 0xFF);

      bytesToHex(byteID);

      byte[] arrayOfByte1 = new byte[6];
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 45;
      arrayOfByte1[2] = byteID[0];
      arrayOfByte1[3] = byteID[1];
      arrayOfByte1[4] = byteID[2];
      arrayOfByte1[5] = byteID[3];

      this.commProtocol.sendCommand(arrayOfByte1);
      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;

      if ((arrayOfByte2.length != 0) && (arrayOfByte2 != null) && this.debugEnabled)
      {
        String str1 = TAG;
        bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
      }

      if (!"".equals(code))
      {
        byte[] arrayOfByte6 = generateCode(code);

        // Byte 117 takes the year limit, and bytes 119–121 take the end date as year-2000, month
        // and day. endDate must be three dash-separated numbers, so "2016-07-31" gives 16, 7 and
        // 31, and any other form makes parseInt throw.
        arrayOfByte6[117] = Integer.valueOf(yearLimit).byteValue();
        Integer dateYear = Integer.parseInt(endDate.split("-")[0]) - 2000;
        Integer dateMonth = Integer.parseInt(endDate.split("-")[1]);
        Integer dateDay = Integer.parseInt(endDate.split("-")[2]);
        arrayOfByte6[119] = dateYear.byteValue();
        arrayOfByte6[120] = dateMonth.byteValue();
        arrayOfByte6[121] = dateDay.byteValue();

        // A CRC over the first 122 bytes is stored big-endian in bytes 122–123, so the parsed code
        // must be at least 124 bytes.
        int[] arrayOfInt = hexByteToInt(arrayOfByte6, 122);
        com.brivaza.android.sdk.bg.comm.Crc16Calculator checksumCalculator = new com.brivaza.android.sdk.bg.comm.Crc16Calculator(arrayOfInt);
        int checkSum = checksumCalculator.compute();

        arrayOfByte6[122] = (byte)((checkSum & 0xFF00) >> 8);
        arrayOfByte6[123] = (byte)(checkSum & 0xFF);

        this.commProtocol.sendCodeData(arrayOfByte6);
      }
    }
  }

  public boolean setParams(int paramInt1, int paramInt2)
  {
    if (this.connected)
    {
      // Setting parameters stops the polling timer for good; PollTask runs again only after
      // another connect.
      if (this.timerTask != null)
      {
        this.timerTask.cancel();
        this.timerTask = null;
      }
      if (this.timer != null)
      {
        this.timer.cancel();
        this.timer.purge();
        this.timer = null;
      }

      // Saved before any sending so msg3A can use it once the meter reports state 2, even if this
      // method later returns false.
      this.pendingMode = paramInt2;

      byte[] arrayOfByte1 = new byte[8];

      Date dat = new Date(System.currentTimeMillis());
      SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      localSimpleDateFormat.setTimeZone(TimeZone.getDefault());
      String strDate = localSimpleDateFormat.format(dat);
      // The clock is sent as year-2000, month, day, hour, minute and second in the default zone,
      // so 2016-07-31 14:05:09 gives 16, 7, 31, 14, 5 and 9.
      Integer year = Integer.parseInt(strDate.split(" ")[0].split("-")[0]) - 2000;
      Integer month = Integer.parseInt(strDate.split(" ")[0].split("-")[1]);
      Integer day = Integer.parseInt(strDate.split(" ")[0].split("-")[2]);
      Integer hour = Integer.parseInt(strDate.split(" ")[1].split(":")[0]);
      Integer minute = Integer.parseInt(strDate.split(" ")[1].split(":")[1]);
      Integer second = Integer.parseInt(strDate.split(" ")[1].split(":")[2]);
      arrayOfByte1[0] = -94;
      arrayOfByte1[1] = 33;
      arrayOfByte1[2] = year.byteValue();
      arrayOfByte1[3] = month.byteValue();
      arrayOfByte1[4] = day.byteValue();
      arrayOfByte1[5] = hour.byteValue();
      arrayOfByte1[6] = minute.byteValue();
      arrayOfByte1[7] = second.byteValue();
      this.commProtocol.sendCommand(arrayOfByte1);
      SystemClock.sleep(200L);

      byte[] arrayOfByte2 = this.commProtocol.connection.receivedData;
      boolean flag = false;
      if ((arrayOfByte2.length != 0) && (arrayOfByte2 != null))
      {
        if (this.debugEnabled)
        {
          String str2 = TAG;
          bytesToHex(this.commProtocol.extractPayload(arrayOfByte2));
        }
        flag = true;
      }

      // The second command is sent only when the time command got a reply and paramInt1 is 1 or 2;
      // true means both replies were non-empty.
      if ((!flag) || ((paramInt1 != 2) && (paramInt1 != 1)))
        return false;

      byte[] arrayOfByte3 = new byte[5];
      arrayOfByte3[0] = -94;
      arrayOfByte3[1] = 35;
      arrayOfByte3[2] = Integer.valueOf(paramInt1).byteValue();
      arrayOfByte3[3] = 0;
      arrayOfByte3[4] = 0;

      this.commProtocol.sendCommand(arrayOfByte3);
      SystemClock.sleep(200L);

      byte[] arrayOfByte4 = this.commProtocol.connection.receivedData;

      if ((arrayOfByte4.length == 0) || (arrayOfByte4 == null)) {
        return false;
      }

      if (this.debugEnabled)
      {
        String str1 = TAG;
        bytesToHex(this.commProtocol.extractPayload(arrayOfByte4));
      }

      return true;
    }
    return false;
  }

  /**
   * Synchronized so concurrent stops do not cancel the same objects twice; fields are nulled, so a
   * second call does nothing.
   */
  public synchronized void stop()
  {
    if (this.timer != null)
    {
      this.timer.cancel();
      this.timer = null;
    }
    if (this.connectedThread != null)
    {
      this.connectedThread.cancel();

      this.connectedThread = null;
    }
  }

  public void verify(Context paramContext,String clientId,String clientSecret)
  {
    // Each call starts a new thread, so calling it repeatedly runs several verifications at the
    // same time.
    new Thread(new VerifyRunnable(this,paramContext,clientId,clientSecret)).start();
  }
}
