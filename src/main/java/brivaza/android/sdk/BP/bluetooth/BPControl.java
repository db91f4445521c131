/*
 * Drives a Bluetooth blood-pressure cuff. It builds command frames starting with 0xA1, sends them
 * through BluetoothComm and decodes the replies. Frames the device pushes on its own arrive
 * through msgByte and are decoded by Analysis, or by AnalysisAbi when the device is flagged as
 * ABI. Decoded pressure, waveform, zeroing, angle, error and result values go to controlSubject or
 * controlSubjectAbi, and each final result is also saved to the local database and handed to
 * ResultUploader. The status query FunctionInfo(3) sets isabiDevice and deviceType, so it must run
 * before pushed frames are routed to the ABI path.
 */
package brivaza.android.sdk.BP.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import brivaza.android.sdk.BP.auth.ClientVerifier;
import brivaza.android.sdk.BP.observer.bluetooth.AbiControlObserver;
import brivaza.android.sdk.BP.observer.bluetooth.BluetoothMsgListener;
import brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth;
import brivaza.android.sdk.BP.sync.BloodPressureRecord;
import brivaza.android.sdk.BP.sync.DatabaseHelper;
import brivaza.android.sdk.BP.sync.ResultUploader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both constructors register this object on the holder's response subject, so incoming frames
 * reach msgByte and link errors reach msgErr.
 */
public class BPControl implements BluetoothMsgListener {
    public Subject_Bluetooth controlSubject = null;
    /**
     * Assigned only by the four-argument constructor; the ABI decoding path and msgErr report
     * through it when isabiDevice is set.
     */
    public AbiControlObserver controlSubjectAbi;
    /**
     * Last cuff pressure decoded from a measuring, wave or pressure frame; see Analysis for the
     * scaling.
     */
    private int pressure;
    /**
     * -1 when the battery query got no reply, 0 when the reply failed the checks, otherwise the
     * device's value in the range 0–100.
     */
    private int battery = 0;
    private boolean isWave = false;
    private BluetoothHolder holder;
    public BluetoothComm commBlueTooth;

    /**
     * Holds the two raw data bytes from the last 0x32 frame.
     */
    private byte[] zeroData = new byte[2];
    /**
     * Collects waveform samples once a pulse has been seen; writes stop when offlineLength reaches
     * 2048, and offlineLength is reset only when an ABI frame marks the end of a measurement.
     */
    private byte[] offlineBuffer = new byte[2048];
    private int offlineLength = 0;
    boolean hasPulse = false;
    /**
     * These four flags are cleared by every parseStatus call and set again only from the status
     * bits of command set 1.
     */
    public boolean isoffLinedata = false;
    public boolean offLinedata = false;
    public boolean isbacktoConnect = false;
    public boolean backtoConnect = false;
    /**
     * Set from bit 0 of reply byte 7 when parseStatus runs with command set 3; msgByte and msgErr
     * choose the ABI or standard path from it.
     */
    public boolean isabiDevice = false;
    /**
     * 0 or 1, taken from bit 1 of the same status byte, and passed along with every ABI
     * notification.
     */
    public int deviceType = 0;
    public boolean isBothHands = false;
    public boolean isRightHandDevice = false;

    /**
     * Raised while verifyClient runs and left raised only when the verifier returns 33.
     */
    boolean measuring = false;
    int[] waveData;
    /**
     * Four unsigned bytes from the last result frame; index 0 plus index 1 is stored as systolic,
     * index 1 as diastolic and index 2 as pulse.
     */
    int[] results;

    /**
     * verifyClient posts its verification outcome to this handler.
     */
    Handler handler = new MessageHandler(this);

    /**
     * The two angle frames differ only in the third byte, 0x55 versus 0x00, and angleIsOk sends
     * ANGLE_YES. These arrays and the two fields below are static, so every BPControl instance
     * shares them.
     */
    public static byte[] ANGLE_NO = {(byte) 0xA1, 0x3A, 0x55, 0x00, 0x00};
    public static byte[] ANGLE_YES = {(byte) 0xA1, 0x3A, 0x00, 0x00, 0x00};
    public static boolean isLeft = false;
    public static int angle_Value = 0x00;
    String clientId;
    Context context;

    /**
     * Builds its own BluetoothComm on the given holder, so every command from this object goes
     * over that holder's connection.
     */
    public BPControl(String clientId, Context context, BluetoothHolder blueholder) {
        this.clientId = clientId;
        this.context = context;
        this.holder = blueholder;
        this.commBlueTooth = new BluetoothComm(this.holder);
        this.holder.responseSubject.addListener(this);
        this.controlSubject = new Subject_Bluetooth();
    }

    public BPControl(String clientId, Context context, BluetoothHolder blueholder, AbiControlObserver controlSubjectAbi) {
        this.clientId = clientId;
        this.context = context;
        this.holder = blueholder;
        this.commBlueTooth = new BluetoothComm(this.holder);
        this.holder.responseSubject.addListener(this);
        this.controlSubject = new Subject_Bluetooth();
        this.controlSubjectAbi = controlSubjectAbi;
    }

    static void startClientThread(BPControl control, Context context, String clientId, String clientSecret) {
        new AuthResultThread(control, clientId, clientSecret, context).start();
    }

    static void startNotifyThread(BPControl control, String message) {
        new NotifyThread(control, message).start();
    }

    /**
     * Clears responseReady, the previous results, waveform and pulse flag before sending, so the
     * frame decoders start from empty state for the new measurement; the frame sent is the fixed
     * ten-byte array below.
     */
    public static boolean startMeasure(BPControl control, byte cmdType, boolean enabled, byte data0, byte data1,
            byte data2, byte data3, byte data4, byte data5) {
        byte[] data = {(byte) 0xA1, 0x31, 0x00, 0x00, 0x4B, 0x02, 0x09, 0x01, 0x0B, 0x4F};
        control.commBlueTooth.responseReady = false;
        control.results = null;
        control.waveData = null;
        control.hasPulse = false;
        control.commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * Runs ClientVerifier on the calling thread with the object's own clientId, then posts a
     * Message whose what is the verifier result, whose obj is the given context and whose data
     * bundle carries the client id and secret.
     */
    static void verifyClient(BPControl control, Context context, String clientId, String clientSecret) {
        control.measuring = true;
        String id = control.clientId;
        int result = new ClientVerifier().verify(control.context, "OpenApiBP", clientId, clientSecret, id);
        Message message = new Message();
        message.what = result;
        message.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("clientID", clientId);
        bundle.putString("clientSecret", clientSecret);
        message.setData(bundle);
        control.handler.sendMessage(message);
        if (result != 33) {
            control.measuring = false;
        }
    }

    /**
     * The connection work runs on a new thread with ConnectRunnable, so true is returned at once
     * and says nothing about whether the connection succeeds.
     */
    public boolean start(final Context context, final String mac, String pwd) {
        new Thread(new ConnectRunnable(this, context, mac, pwd)).start();
        return true;
    }

    /**
     * Sends command 0x21 with the current local date and time, one byte per field. When a reply
     * arrives it is decoded by parseStatus for command sets 1–3, and any other firware value still
     * returns true without decoding. Returns false only when no reply arrives.
     */
    public boolean FunctionInfo(int firware) {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        // Years are sent as an offset from 2000, and months are made one-based because
        // Calendar.MONTH counts from 0; the sixth month reads as 5 and is sent as 6.
        byte year = (byte) (c.get(Calendar.YEAR) - 2000);
        byte month = (byte) (c.get(Calendar.MONTH) + 1);
        byte day = (byte) c.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) c.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) c.get(Calendar.MINUTE);
        byte second = (byte) c.get(Calendar.SECOND);

        byte[] data = new byte[8];
        data[0] = (byte) 0xA1;
        data[1] = 0x21;
        data[2] = year;
        data[3] = month;
        data[4] = day;
        data[5] = hour;
        data[6] = minute;
        data[7] = second;

        byte[] returnMsg = commBlueTooth.sendCommand(data);
        StringBuffer testData = new StringBuffer();
        if (returnMsg != null) {
            for (byte b : returnMsg) {
                byte temp = b;
                testData.append(temp + ";");
            }
        }
        if (returnMsg != null) {
            switch (firware) {
                case 1:
                    parseStatus(returnMsg, 1);
                    break;
                case 2:
                    parseStatus(returnMsg, 2);
                    break;
                case 3:
                    parseStatus(returnMsg, 3);
                    break;
                default:
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * All four offline and reconnect flags are reset first, so command set 2 leaves them false.
     * bitsToString lists bits most-significant first, so for set 1 index 4 is bit 3 and index 7 is
     * bit 0 of reply byte 6. Byte 0x0A gives "0;0;0;0;1;0;1;0", which sets offLinedata and
     * backtoConnect and clears the other two.
     */
    private void parseStatus(byte[] returnMsg, int cmdSet) {
        isoffLinedata = false;
        offLinedata = false;
        isbacktoConnect = false;
        backtoConnect = false;

        switch (cmdSet) {
            case 1:
                String[] str = bitsToString(returnMsg[6]).split(";");
                if (str[4].equals("0")) {
                    offLinedata = false;
                } else {
                    offLinedata = true;
                }
                if (str[5].equals("0")) {
                    isoffLinedata = false;
                } else {
                    isoffLinedata = true;
                }
                if (str[6].equals("0")) {
                    backtoConnect = false;
                } else {
                    backtoConnect = true;
                }
                if (str[7].equals("0")) {
                    isbacktoConnect = false;
                } else {
                    isbacktoConnect = true;
                }
                break;

            // Set 3 reads reply byte 7, where bit 0 gives isabiDevice and bit 1 gives deviceType.
            // These two fields are not reset beforehand, so calls with sets 1 and 2 keep their
            // earlier values.
            case 3:
                String[] str2 = bitsToString(returnMsg[7]).split(";");
                if (str2[7].equals("0")) {
                    isabiDevice = false;
                } else {
                    isabiDevice = true;
                }

                if (str2[6].equals("0")) {
                    this.deviceType = 0;
                } else {
                    this.deviceType = 1;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Formats the first length bytes as two upper-case hex digits each, padding single digits with
     * a leading zero; {0x0A, 0xFF} gives "0AFF". length must not exceed bytes.length.
     */
    public String Bytes2HexString(byte[] bytes, int length) {
        String ret = "";
        for (int i = 0; i < length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            ret = ret + hex.toUpperCase();
        }
        return ret;
    }

    /**
     * Sends the two-byte 0xF1 query and formats any reply as hex.
     */
    public void getIDPSInfo() {
        byte[] bSend = new byte[2];
        bSend[0] = (byte) 0xA1;
        bSend[1] = (byte) 0xF1;
        byte[] returnMsg = commBlueTooth.sendCommand(bSend);
        if (returnMsg != null) {
            Bytes2HexString(returnMsg, returnMsg.length);
        }
    }

    /**
     * A reply counts only when byte 1 echoes 0x20 and byte 2 lies in 0–100. Byte 2 is read signed,
     * so raw values above 127 come out negative and are rejected. Returns true only for an
     * accepted value.
     */
    public boolean getBatteryLevel() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = (byte) 0x20;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        if (returnMsg == null) {
            this.battery = -1;
        } else {
            if ((returnMsg[1] == 0x20) && (returnMsg[2] >= 0) && (returnMsg[2] <= 100)) {
                this.battery = returnMsg[2];
                return true;
            } else {
                this.battery = 0;
            }
        }
        return false;
    }

    /**
     * Version 1 puts 0x55 in the third byte and version 2 leaves it zero. Any other version sends
     * nothing, so returnMsg stays null and the result is false. True means only that a reply
     * arrived, not what it said.
     */
    public boolean isOffLineData(int version) {
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = (byte) 0x24;
        data[2] = (byte) 0x55;

        byte[] data2 = new byte[5];
        data2[0] = (byte) 0xA1;
        data2[1] = (byte) 0x24;
        byte[] returnMsg = null;
        switch (version) {
            case 1:
                returnMsg = commBlueTooth.sendCommand(data);
                break;
            case 2:
                returnMsg = commBlueTooth.sendCommand(data2);
                break;
        }

        if (returnMsg != null) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Uses the same 0x24 command as isOffLineData, with 0x55 in the third byte to switch on and 0
     * to switch off; responseReady is cleared before sending.
     */
    public boolean OfflineMeasureSetting(boolean isopen) {
        int rev = 0;
        if (isopen) {
            rev = 0x55;
        }

        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x24;
        data[2] = (byte) rev;
        commBlueTooth.responseReady = false;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * Sends the same 0x40 query as getOffLineDataNum without reading the reply.
     */
    public boolean IsUploadOfflineData() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x40;
        data[2] = 0x01;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * The count is reply byte 3 read unsigned, so 0–255; -1 means no reply.
     */
    public int getOffLineDataNum() {

        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = (byte) 0x40;
        data[2] = (byte) 0x01;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        if (returnMsg != null) {
            return returnMsg[3] & 0xff;
        } else {
            return -1;
        }
    }

    /**
     * Skips the first four reply bytes and hands the rest, as 8-byte records, to
     * changeBpofflineByteArray2Json under the JSON key "bplinedata".
     */
    public String getOffLineData() {

        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = (byte) 0x41;
        data[2] = 0x01;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        if (returnMsg == null) {
            return null;
        }
        byte[] data2 = new byte[returnMsg.length - 4];
        for (int i = 4; i < returnMsg.length; i++) {
            data2[i - 4] = returnMsg[i];
        }
        return changeBpofflineByteArray2Json("bplinedata", data2);
    }

    /**
     * Sends the same 0x41 request as getOffLineData but does not decode the reply.
     */
    public boolean TransRequire() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x41;
        data[2] = 0x01;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * Clears responseReady and the previous measurement state, as startMeasure does, before
     * sending 0x50.
     */
    public boolean startInflating() {
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x50;
        commBlueTooth.responseReady = false;
        results = null;
        waveData = null;
        hasPulse = false;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    public boolean finish() {

        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x3F;

        commBlueTooth.responseReady = false;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    public boolean InterruptMeasure() {

        byte[] data = new byte[5];

        data[0] = (byte) 0xA1;
        data[1] = 0x37;
        commBlueTooth.responseReady = false;
        byte[] returnMsg = commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * 0x55 in the third byte switches automatic reconnection on and 0 switches it off.
     */
    public boolean BluetoothAutoReconnectSetting(boolean start) {
        int rev = 0;
        if (start) {
            rev = 0x55;
        }
        byte[] data = new byte[5];
        data[0] = (byte) 0xA1;
        data[1] = 0x25;
        data[2] = (byte) rev;
        commBlueTooth.sendCommand(data);
        return false;
    }

    /**
     * Decodes a standard-device frame by fixed offsets: byte 2 is the error, byte 3 the sequence
     * number and byte 5 the command code, with data from byte 6. Unlike AnalysisAbi, it checks no
     * header, length or checksum. Each known code starts its own thread with the sequence number,
     * for some codes only when the error byte is zero, and then notifies controlSubject. Unknown
     * codes are ignored.
     */
    public void Analysis(byte[] bytData) {
        if (bytData.length > 0) {
            byte ccode = bytData[5]; // command
            byte error = bytData[2]; // err
            byte sn = bytData[3]; // sn
            switch (ccode) {
                case (byte) 0x3C: // measuring
                    if (error == (byte) 0x00) {
                        new MeasureThread(this, sn).start();
                    }
                    isWave = false;
                    waveData = new int[8];
                    // Pressure is the big-endian 16-bit value in bytes 6–7, times 300, plus 150,
                    // divided by 4096 with truncation; raw 0x0800 = 2048 gives (614400 + 150) /
                    // 4096 = 150.
                    int p = (((bytData[6] & 0xff) << 8) + (bytData[7] & 0xff)) * 300;
                    pressure = (p + 150) / 4096;
                    // Reads up to eight samples from byte 8, stopping five bytes before the frame
                    // end. hasPulse latches the first time a sample exceeds 20 and is cleared only
                    // by startMeasure and startInflating. From then on every sample, including the
                    // one that set the flag, is appended to offlineBuffer until it is full.
                    for (int i = 8; i < bytData.length - 5 && i - 8 < waveData.length; i++) {
                        waveData[i - 8] = (bytData[i] & 0xff);
                        if ((waveData[i - 8] > 20) && (hasPulse == false)) {
                            hasPulse = true;
                        }
                        if (hasPulse && offlineLength < offlineBuffer.length) // save
                        {
                            offlineBuffer[offlineLength++] = bytData[i];
                        }
                    }
                    controlSubject.notifyObserverMeasure(pressure, waveData, isWave);
                    break;
                // Decoded exactly like the measuring frame, but reported with isWave true.
                case (byte) 0x3D: // Wave measuring
                    if (error == (byte) 0x00) {
                        new WaveMeasureThread(this, sn).start();
                    }
                    isWave = true;
                    waveData = new int[8];
                    int p2 = (((bytData[6] & 0xff) << 8) + (bytData[7] & 0xff)) * 300;
                    pressure = (p2 + 150) / 4096;
                    for (int i = 8; i < bytData.length - 5 && i - 8 < waveData.length; i++) {
                        waveData[i - 8] = (bytData[i] & 0xff);
                        if ((waveData[i - 8] > 20) && (hasPulse == false)) {
                            hasPulse = true;
                        }
                        if (hasPulse && offlineLength < offlineBuffer.length) // save
                        {
                            offlineBuffer[offlineLength++] = bytData[i];
                        }
                    }
                    controlSubject.notifyObserverMeasure(pressure, waveData, isWave);
                    break;
                // Uses the same pressure scaling but reports only the pressure value.
                case (byte) 0x3E: // pressure
                    int p3 = (((bytData[6] & 0xff) << 8) + (bytData[7] & 0xff)) * 300;
                    pressure = (p3 + 150) / 4096;
                    if (error == (byte) 0x00) {
                        new PressureThread(this, sn).start();
                    }
                    controlSubject.notifyObserverPressure(pressure);
                    break;

                // ZeroingThread starts only for a zero error byte, but observers are notified
                // either way.
                case (byte) 0x30: // zeroing
                    if (error == (byte) 0x00) {
                        new ZeroingThread(this, sn).start();
                    }
                    controlSubject.notifyObserverZoreIng();
                    break;

                // The zero-over frame starts ZeroOverThread without checking the error byte.
                case (byte) 0x32:
                    zeroData[0] = bytData[6];
                    zeroData[1] = bytData[7];
                    new ZeroOverThread(this, sn).start();
                    controlSubject.notifyObserverZoreOver();
                    break;

                // Systolic is stored as byte 6 plus byte 7, diastolic as byte 7 and pulse as byte
                // 8, so bytes 40, 80, 72 give 120/80 with pulse 72. The record is inserted into
                // TB_BPMeasureResult and the upload is started on whatever thread delivered the
                // frame.
                case (byte) 0x36: // result
                    new ResultThread(this, sn).start();
                    results = new int[4];
                    results[0] = bytData[6] & 0xff;
                    results[1] = bytData[7] & 0xff;
                    results[2] = bytData[8] & 0xff;
                    results[3] = bytData[9] & 0xff;
                    controlSubject.notifyObserverResult(results);
                    int ss = results[0] + results[1];
                    int dd = results[1];
                    int hh = results[2];
                    DatabaseHelper dbHelper = new DatabaseHelper(this.context);
                    BloodPressureRecord recorda = buildRecord(clientId, ss, dd, hh);
                    dbHelper.insert("TB_BPMeasureResult", recorda).booleanValue();
                    ResultUploader up = new ResultUploader(this.context, clientId);
                    up.upload(clientId);
                    break;

                // Byte 7 below 90 sets isLeft and reports byte 6 as the angle, and above 90 clears
                // isLeft and reports 0. Exactly 90 changes nothing and notifies no observer.
                case (byte) 0x3A: // angle
                    if (error == (byte) 0x00) {
                        new AngleThread(this, sn).start();
                    }
                    if ((bytData[7] & 0xff) < 90) {
                        isLeft = true;
                        angle_Value = bytData[6] & 0xff;
                        controlSubject.notifyObserverAngle(angle_Value);
                    } else if ((bytData[7] & 0xff) > 90) {
                        isLeft = false;
                        controlSubject.notifyObserverAngle(0);
                    }
                    break;
                // The error code is byte 6 read unsigned, and ErrorThread starts whatever the
                // error byte holds.
                case (byte) 0x38: // error_code
                    new ErrorThread(this, sn).start();
                    int errorCode = bytData[6] & 0xff;
                    controlSubject.notifyObserverErrorMsg(errorCode);
                    break;
            }
        }
    }

    public void angleIsOk() {
        commBlueTooth.sendCommand(ANGLE_YES);
    }

    /**
     * Closes the holder's socket; the listener added in the constructor stays registered on
     * responseSubject.
     */
    public void stop() {
        this.holder.closeSocket();
    }

    /**
     * Validates an ABI frame: byte 0 must be 0xA0 and byte 1 must equal the frame length minus 3.
     * The payload is bytes 4 through length−2, and the last byte must equal the low 8 bits of the
     * sum of bytes 2 through length−2. For A0 05 00 01 11 22 33 67, the sum
     * 0x00+0x01+0x11+0x22+0x33 is 0x67, so payload 11 22 33 is returned; any mismatch returns
     * null.
     */
    public byte[] unpackageCommand(byte[] bytData, int length) {
        byte[] message = null;
        if ((bytData[0] == (byte) 0xA0) && (bytData[1] + 3 == length)) { // header and length match
            message = new byte[length - 5]; // payload without header, length, err, sn and checksum
            // The sum starts with the error and sequence bytes, which the checksum covers although
            // they are left out of the payload; byte arithmetic wraps, keeping only the low 8
            // bits.
            byte checkSumLow = (byte) (bytData[2] + bytData[3]); // low 8 bits of the checksum
            for (int i = 0; i < length - 5; i++) {
                message[i] = bytData[4 + i];
                checkSumLow += message[i] & 0xff;
            }
            if (checkSumLow != bytData[length - 1]) { // checksum mismatch
                message = null;
            }
        }
        return message;
    }

    @Override
    public void msgByte(byte[] bytData) {
        if (bytData != null) {
            if (isabiDevice) {
                AnalysisAbi(bytData);
            } else {
                Analysis(bytData);
            }
        }
    }

    @Override
    public void msgErr() {
        if (isabiDevice) {
            controlSubjectAbi.notifyObserverPowerOff(this.deviceType);
        } else {
            controlSubject.notifyObserverPowerOff();
        }
    }

    /**
     * The 16 random bytes, with negative values negated, go out transposed in command 0xFA. A
     * reply of at least 50 bytes is split into 16-byte blocks at offsets 2, 18 and 34, and a
     * shorter reply leaves the blocks zero. The first block, transposed, is transformed with
     * userKey to get a key, and that key transforms the second block. Only if the result equals
     * the challenge is the third block transformed with the same key, transposed and sent in 0xFC.
     * Returns true only when reply byte 1 is 0xFD.
     */
    public boolean IdentifyDevice() {
        byte[] data = new byte[18]; // data, 2 + 16
        byte[] authData = new byte[16];
        byte[] returnData1 = new byte[16]; // cipherRandNumber
        byte[] returnData2 = new byte[16]; // cipherKey
        byte[] returnData3 = new byte[16]; // cipherData
        byte[] userKey = {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };
        SecureRandom ran = new SecureRandom();
        ran.nextBytes(authData);
        // Negation maps each negative byte to its positive counterpart, except -128, which stays
        // -128 because (byte) 128 wraps back to -128.
        for (int i = 0; i < 16; i++) { // 对测试随机数进行一下处理，将里面负数处理成正数
            if (authData[i] < 0) {
                authData[i] = (byte) (0 - authData[i]);
            }
        }
        byte[] tempData = this.commBlueTooth.transposeBlock(authData);

        data[0] = (byte) 0xA1;
        data[1] = (byte) 0xFA;
        for (int i = 0; i < 16; i++) {
            data[i + 2] = tempData[i];
        }

        byte[] returnData = this.commBlueTooth.sendCommand(data); // 密钥认证
        if (returnData != null) {
            if (returnData.length >= 50) {
                for (int i = 0; i < 16; i++) {
                    returnData2[i] = returnData[i + 2];
                    returnData1[i] = returnData[i + 18];
                    returnData3[i] = returnData[i + 34];
                }
            }
            byte[] data1Ower = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData2), userKey);
            byte[] randNumber = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData1), data1Ower);

            if (commBlueTooth.isSameBlock(authData, randNumber, 16)) {
                byte[] data2Ower = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData3), data1Ower);
                byte[] data3 = commBlueTooth.transposeBlock(data2Ower);
                data = new byte[18];
                data[0] = (byte) 0xA1;
                data[1] = (byte) 0xFC;
                for (int i = 0; i < 16; i++) {
                    data[i + 2] = data3[i];
                }

                // 0xFD: accepted, 0xFE: rejected
                returnData = commBlueTooth.sendCommand(data);
                if (returnData != null && !returnData.equals("")) {
                    if (returnData[1] == (byte) 0xFD) {
                        return true;
                    } else if ((returnData[1] == (byte) 0xFE)) {
                        return false;
                    }
                }
                return false;
            }
        }

        return false;
    }

    /**
     * Performs the same 0xFA/0xFC exchange as IdentifyDevice, step for step.
     */
    public boolean IdentifyabiDevice() {
        byte[] data = new byte[18]; // data, 2 + 16
        byte[] authData = new byte[16];
        byte[] returnData1 = new byte[16]; // cipherRandNumber
        byte[] returnData2 = new byte[16]; // cipherKey
        byte[] returnData3 = new byte[16]; // cipherData
        byte[] userKey = {
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
        };

        SecureRandom ran = new SecureRandom();
        ran.nextBytes(authData);
        for (int i = 0; i < 16; i++) { // 对测试随机数进行一下处理，将里面负数处理成正数
            if (authData[i] < 0) {
                authData[i] = (byte) (0 - authData[i]);
            }
        }
        byte[] tempData = this.commBlueTooth.transposeBlock(authData);

        data[0] = (byte) 0xA1;
        data[1] = (byte) 0xFA;
        for (int i = 0; i < 16; i++) {
            data[i + 2] = tempData[i];
        }

        byte[] returnData = this.commBlueTooth.sendCommand(data); // 密钥认证
        if (returnData != null) {
            if (returnData.length >= 50) {
                for (int i = 0; i < 16; i++) {
                    returnData2[i] = returnData[i + 2];
                    returnData1[i] = returnData[i + 18];
                    returnData3[i] = returnData[i + 34];
                }
            }
            byte[] data1Ower = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData2), userKey);
            byte[] randNumber = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData1), data1Ower);

            if (commBlueTooth.isSameBlock(authData, randNumber, 16)) {
                byte[] data2Ower = CryptoUtil.xxteaTransform(commBlueTooth.transposeBlock(returnData3), data1Ower);
                byte[] data3 = commBlueTooth.transposeBlock(data2Ower);
                data = new byte[18];
                data[0] = (byte) 0xA1;
                data[1] = (byte) 0xFC;
                for (int i = 0; i < 16; i++) {
                    data[i + 2] = data3[i];
                }

                // 0xFD: accepted, 0xFE: rejected
                returnData = commBlueTooth.sendCommand(data);
                if (returnData != null && !returnData.equals("")) {
                    if (returnData[1] == (byte) 0xFD) {
                        return true;
                    } else if ((returnData[1] == (byte) 0xFE)) {
                        return false;
                    }
                }
                return false;
            }
        }

        return false;
    }

    public int getBattery() {
        return this.battery;
    }

    /**
     * Parses in the default time zone and returns epoch seconds, or -1 when the text cannot be
     * parsed. SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
     * failing; month 0 becomes the last month of the previous year.
     */
    private static long parseDateTime(String dateTime) {

        long timeTemp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            timeTemp = (sdf.parse(dateTime).getTime()) / 1000;
        } catch (ParseException e) {
            timeTemp = -1;
            e.printStackTrace();
        }

        return timeTemp;
    }

    /**
     * Lists the eight bits most-significant first, separated by semicolons, so index k of the
     * split result holds bit 7−k; 0x0A gives "0;0;0;0;1;0;1;0". Shifting and masking keeps each
     * value 0 or 1 for negative bytes too.
     */
    private static String bitsToString(byte data) {
        byte b1 = (byte) ((data >> 7) & 1);
        byte b2 = (byte) ((data >> 6) & 1);
        byte b3 = (byte) ((data >> 5) & 1);
        byte b4 = (byte) ((data >> 4) & 1);
        byte b5 = (byte) ((data >> 3) & 1);
        byte b6 = (byte) ((data >> 2) & 1);
        byte b7 = (byte) ((data >> 1) & 1);
        byte b8 = (byte) (data & 1);
        return "" + b1 + ";" + b2 + ";" + b3 + ";" + b4 + ";" + b5 + ";" + b6 + ";" + b7 + ";" + b8;
    }

    /**
     * Walks the array in 8-byte records, building one JSON object per record inside an array
     * stored under userId. The top bit of the year byte is masked off the year and stored as AHR,
     * 0 or 128. Systolic is byte 5 plus byte 6, diastolic is byte 6 and pulse is byte 7, so 0x28,
     * 0x50, 0x48 give 120, 80 and 72. A trailing partial record throws inside the try, and any
     * exception makes the method return null.
     */
    public String changeBpofflineByteArray2Json(String userId, byte[] bytArr) {

        try {
            JSONArray jsArr = new JSONArray();
            JSONObject jso = new JSONObject();

            for (int i = 0; i < bytArr.length; i = i + 8) {
                int year = 2000 + (0x7f & (int) bytArr[i]); // 因为年首位是1的时候表示异常结果
                int month = 0x0f & ((int) bytArr[i + 1]);
                int day = 0x1f & ((int) bytArr[i + 2]);
                int hour = 0x3f & ((int) bytArr[i + 3]);
                int minute = 0x3f & ((int) bytArr[i + 4]);
                int systolicPressure = ((0xff & ((int) bytArr[i + 5])) + (0xff & ((int) bytArr[i + 6])));
                int diastolicPressure = 0xff & ((int) bytArr[i + 6]);
                int pulseRate = 0xff & ((int) bytArr[i + 7]);
                int crm = 0x80 & ((int) bytArr[i]);
                long timeTemp = 0;
                // Records carry no seconds, so 59 is used; fields are not zero-padded, which the
                // parse pattern accepts.
                timeTemp = BPControl.parseDateTime(year + "-" + month + "-" + day + " " + hour + ":" + minute
                        + ":59");
                JSONObject jOrderList = new JSONObject();
                jOrderList.put("offlineDate", timeTemp);
                jOrderList.put("sys", systolicPressure);
                jOrderList.put("dia", diastolicPressure);
                jOrderList.put("pulse", pulseRate);
                jOrderList.put("AHR", crm);

                jsArr.put(jOrderList);

            }
            jso.putOpt(userId, jsArr);
            return jso.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the record from the given values and the connected device, so holder.socket must be
     * non-null. The data id joins the colon-free device address, the pulse and the current time in
     * seconds. Location is stored as zero and the text fields as empty strings.
     */
    private BloodPressureRecord buildRecord(String id, int ss, int dd, int hh) {
        long time = CryptoUtil.currentTimeSeconds();

        String macAddr = this.holder.socket.getRemoteDevice().getAddress();
        macAddr = macAddr.replace(":", "");
        String deviceName = this.holder.socket.getRemoteDevice().getName();
        BloodPressureRecord record = new BloodPressureRecord();

        record.setChangeType(1);
        record.setLastChangeTime(time);

        record.setCreateTime(time);

        record.setDataId(macAddr + hh + time);

        record.setLatitude(0.0D);

        record.setLongitude(0.0D);

        record.setTimeZone(CryptoUtil.getZoneOffsetHours());

        record.setMeasureType(1);

        record.setSystolic(ss);

        record.setPulse(hh);
        record.setDiastolic(dd);
        record.setIrregular(0);

        record.setBpMode(0);

        record.setMeasureTime(time);

        record.setNote("");

        record.setNoteTime(time);

        record.setDeviceName(deviceName);
        record.setDeviceMac(macAddr);

        record.setDescription("");

        record.setClientId(id);
        record.setState(1);
        record.setSourceType(1);

        record.setComment("");
        record.setLabel("");
        record.setCategory("");
        record.setAttachment("");
        record.setDeleteFlag(0);

        return record;
    }

    /**
     * 对 ABI 设备返回的数据进行内部处理。
     */
    public void AnalysisAbi(byte[] bytData) {
        // The error and sequence bytes come from the raw frame, while the command code and data
        // come from the validated payload. Payload index n is frame index n+4, so mess[1] is frame
        // byte 5, as in Analysis. Frames that fail unpackageCommand are dropped without notifying
        // anyone.
        if (bytData.length > 0) {
            byte error = bytData[2]; // err
            byte sn = bytData[3]; // sn
            byte[] mess = unpackageCommand(bytData, bytData.length);
            if (mess == null) {
                return;
            }
            byte cmdCode = mess[1]; // get cmdCode
            switch (cmdCode) {
                case (byte) 0x3C: // measuring
                    if (error == (byte) 0x00) {
                        new AbiMeasureThread(this, sn).start();
                    }
                    isWave = false;
                    waveData = new int[8];
                    int p = (((mess[2] & 0xff) << 8) + (mess[3] & 0xff)) * 300;
                    pressure = (p + 150) / 4096;
                    // Stopping four payload bytes before the end reaches the same frame position
                    // as the loop in Analysis, since the payload drops four leading frame bytes.
                    for (int i = 4; i < mess.length - 4 && i - 4 < waveData.length; i++) {
                        waveData[i - 4] = (mess[i] & 0xff);
                        if ((waveData[i - 4] > 20) && (hasPulse == false)) {
                            hasPulse = true;
                        }
                        if (hasPulse && offlineLength < offlineBuffer.length) // save
                        {
                            offlineBuffer[offlineLength++] = mess[i];
                        }
                    }
                    controlSubjectAbi.notifyObserverMeasure(this.deviceType, pressure, waveData, isWave);
                    // Bit 0 of the last payload byte, just before the checksum, marks the end of a
                    // measurement. Resetting offlineLength lets the next measurement fill the
                    // buffer from the start, while hasPulse stays set.
                    if ((mess[mess.length - 1] & 0x01) == 1) {
                        offlineLength = 0;
                        controlSubjectAbi.notifyObserverMeasureFinish(this.deviceType);// finish
                    }
                    break;
                case (byte) 0x3D: // Wave measuring
                    if (error == (byte) 0x00) {
                        new AbiWaveMeasureThread(this, sn).start();
                    }
                    isWave = true;
                    waveData = new int[8];
                    int p2 = (((mess[2] & 0xff) << 8) + (mess[3] & 0xff)) * 300;
                    pressure = (p2 + 150) / 4096;
                    for (int i = 4; i < mess.length - 4 && i - 4 < waveData.length; i++) {
                        waveData[i - 4] = (mess[i] & 0xff);
                        if ((waveData[i - 4] > 20) && (hasPulse == false)) {
                            hasPulse = true;
                        }
                        if (hasPulse && offlineLength < offlineBuffer.length) {
                            offlineBuffer[offlineLength++] = mess[i];
                        }
                    }
                    controlSubjectAbi.notifyObserverMeasure(this.deviceType, pressure, waveData, isWave);
                    if ((mess[mess.length - 1] & 0x01) == 1) {
                        offlineLength = 0;
                        controlSubjectAbi.notifyObserverMeasureFinish(this.deviceType);
                    }
                    break;
                case (byte) 0x3E: // pressure
                    int p3 = (((mess[2] & 0xff) << 8) + (mess[3] & 0xff)) * 300;
                    pressure = (p3 + 150) / 4096;
                    if (error == (byte) 0x00) {
                        new AbiPressureThread(this, sn).start();
                    }
                    controlSubjectAbi.notifyObserverPressure(this.deviceType, pressure);
                    break;

                case (byte) 0x30: // zeroing
                    if (error == (byte) 0x00) {
                        new AbiZeroingThread(this, sn).start();
                    }
                    // Bit 0 of payload byte 2 chooses between the zeroing-over and the
                    // zeroing-in-progress notification, whereas Analysis always reports zeroing in
                    // progress for this code.
                    if (((mess[2] & (byte) 0x01) == 1)) {
                        controlSubjectAbi.notifyObserverZoreOver(deviceType);
                    } else {
                        controlSubjectAbi.notifyObserverZoreIng(deviceType);
                    }
                    break;

                case (byte) 0x32:
                    zeroData[0] = mess[2];
                    zeroData[1] = mess[3];
                    new AbiZeroOverThread(this, sn).start();
                    controlSubjectAbi.notifyObserverZoreOver(deviceType);
                    break;

                // Same result layout, storage and upload as in Analysis, read from payload bytes
                // 2–5.
                case (byte) 0x36: // result
                    new AbiResultThread(this, sn).start();
                    results = new int[4];
                    results[0] = mess[2] & 0xff;
                    results[1] = mess[3] & 0xff;
                    results[2] = mess[4] & 0xff;
                    results[3] = mess[5] & 0xff;
                    controlSubjectAbi.notifyObserverResult(deviceType, results);
                    int ss = results[0] + results[1];
                    int dd = results[1];
                    int hh = results[2];
                    DatabaseHelper dbHelper = new DatabaseHelper(this.context);
                    BloodPressureRecord recorda = buildRecord(clientId, ss, dd, hh);
                    dbHelper.insert("TB_BPMeasureResult", recorda).booleanValue();
                    ResultUploader up = new ResultUploader(this.context, clientId);
                    up.upload(clientId);
                    break;

                case (byte) 0x3A: // angle
                    if (error == (byte) 0x00) {
                        new AbiAngleThread(this, sn).start();
                    }
                    // Same angle rule as in Analysis, using payload byte 3 for the side test and
                    // payload byte 2 for the angle.
                    if ((mess[3] & 0xff) < 90) {
                        isLeft = true;
                        angle_Value = mess[2] & 0xff;
                        controlSubjectAbi.notifyObserverAngle(deviceType, angle_Value);
                    } else if ((mess[3] & 0xff) > 90) {
                        isLeft = false;
                        controlSubjectAbi.notifyObserverAngle(deviceType, 0);
                    }
                    break;
                case (byte) 0x38: // error_code
                    new AbiErrorThread(this, sn).start();
                    int errorCode = (mess[2] & 0xff);
                    controlSubjectAbi.notifyObserverErrorMsg(deviceType, errorCode);
                    break;
            }

        }
    }

}
