package com.brivaza.android.sdk.bg.audio;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.houxiyang.guitar.Utils.TunnerThread;
import com.brivaza.android.sdk.auth.ApiAuthorizer;
import com.brivaza.android.sdk.bg.comm.Crc16Calculator;
import com.brivaza.android.sdk.bg.comm.JsonHelper;
import com.brivaza.android.sdk.bg.comm.QrCodeDecoder;
import com.brivaza.android.sdk.bg.data.BgResult;
import com.brivaza.android.sdk.bg.data.ResultUploader;
import com.brivaza.android.sdk.bg.db.DatabaseManager;
import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.bg.observer.Subject_BG;
import com.brivaza.android.sdk.bg.serial.SerialMessageListener;
import com.brivaza.android.sdk.tools.DataTools;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BG1Control implements SerialMessageListener
{
	boolean flagTwo;
	private boolean flagOne;
	private boolean hasIdentification;
	private TunnerThread tunerThread;
    private SerialCommandA oldDevice;
    SerialCommandB newDevice;
    private String deviceId = "";
    private String idps = "";
    Context context;
    String apiKey;
    boolean logEnabled = true;
    String tag = "BG1Control";
    private boolean notReady = false;
    private byte[] dataBuffer = null;
    boolean unused = false;
    boolean apiBusy = false;
    Handler handler = new Bg1StatusHandler(this);
	/**
	 * Fixed hex tables spliced into dataBuffer: [1] fills bytes 13-29, [2] fills 34-105, and the
	 * first byte of [3] goes to byte 116. They must stay uppercase hex, at least 17, 72 and 1
	 * bytes long.
	 */
	public String[] bloodStr = { "01", "030168003C003C01F4025814015E3200A0",
			"032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D0399039810273D464E6F", "03", "0001" };
	private int bottleId = 0;
	
	public Subject_BG bg1Subject = new Subject_BG();
	/**
	 * These report-once flags are static, so they are shared by every BG1Control instance. Each
	 * event is reported once until a different event arrives.
	 */
	private static boolean stripInReported = false;
	private static boolean bloodReported = false;
	private static boolean resultReported = false;
	private static boolean stripOutReported = false;
	private static boolean errorReported = false;
	private static boolean powerOffReported = false;
	
    /**
     * Returns -1 for anything outside uppercase 0-9 and A-F.
     */
    private static byte hexCharToByte(char c)
    {
        return (byte)"0123456789ABCDEF".indexOf(c);
    }

    /**
     * appId must have at least 8 bytes; only those 8 are sent. Returns "0" on no reply, "1" when
     * the first reply byte is 46, otherwise "2".
     */
    private String verifyAppId(String appId)
    {
        byte[] appIdRes = new byte[10];
        appIdRes[0] = -94;
        appIdRes[1] = 45;
        byte[] bytes = appId.getBytes();
        for (int i = 0; i < 8; i++)
            appIdRes[(i + 2)] = bytes[i];

        byte[] order03 = this.oldDevice.sendCommand((byte)-96, appIdRes, 2);

        if (order03 == null) {
            return "0";
        }
        return order03[0] == 46 ? "1" : "2";
    }

    /**
     * Replies of 2 bytes or fewer give "". Longer replies need at least 16 bytes. The result is
     * bytes 1..length-6 as text, followed by bytes 12-15 in hex. Example: an 18-byte reply gives
     * 12 characters plus 8 hex digits.
     */
    private String parseDeviceId(byte[] order04)
    {
        if (order04.length > 2) {
            byte[] temp = new byte[order04.length - 6];
            byte[] temp_end = new byte[4];

            int i = 0;
            while (i < order04.length - 6)
            {
                temp[i] = order04[(i + 1)];
                i++;
            }
            i = 0;
            while (i < 4)
            {
                temp_end[i] = order04[(i + 12)];
                i++;
            }
            return new String(temp) + bytesToHex(temp_end, temp_end.length);
        }

        return "";
    }

    static void startCredentialThread(BG1Control control, Context context, String clientId, String clientSecret) {
        new AuthDialogThread(control, clientId, clientSecret, context).start();
    }

    static void startApiStatusThread(BG1Control control, String message) {
        new ApiStatusThread(control, message).start();
    }

    /**
     * Challenge-response with the old-protocol device. Send a random 16-byte R1 and read back
     * three encrypted 16-byte blocks. Decrypt the session key K, then require that the decrypted
     * echo equals R1. Finally, return the decrypted device ID and accept only the reply byte -3.
     * Each reply must have at least 17 bytes.
     */
    private boolean authenticateDevice()
    {
        byte[] R1 = new byte[16];
        byte[] Y2 = new byte[16];
        byte[] EK_R1 = new byte[16];
        byte[] EK_ID = new byte[16];
        // placeholder for the device authentication key
        byte[] defalutK = new byte[16];
        byte[] K = null;

        new SecureRandom().nextBytes(R1);
        // This keeps each challenge byte in 0..127, except -128, which has no positive byte value
        // and stays -128.
        for (int i = 0; i < 16; i++)
            if (R1[i] < 0)
                R1[i] = ((byte)(0 - R1[i]));

        byte[] writeX = new byte[18];
        writeX[0] = -94;
        writeX[1] = -6;
        for (int i = 0; i < R1.length; i++)
            writeX[(i + 2)] = R1[i];

        byte[] order05 = this.oldDevice.sendCommand((byte)-96, writeX, 43);
        if (order05 == null) {
            return false;
        }
        byte[] order07 = this.oldDevice.sendCommand((byte)-94, new byte[] { -94, -5 }, 42);

        if (order07 == null) {
            return false;
        }
        byte[] order08 = this.oldDevice.sendCommand((byte)-95, new byte[] { -94, -5 }, 41);

        if (order08 == null) {
            return false;
        }

        // Each block starts at index 1 of its reply. Byte 0 is skipped.
        for (int i = 0; i < 16; i++) {
            EK_R1[i] = order05[(i + 1)];
            Y2[i] = order07[(i + 1)];
            EK_ID[i] = order08[(i + 1)];
        }
        // The device's blocks use a different byte order within each 4-byte word. Every block is
        // reversed per word before decryption and reversed again after it.
        EK_R1 = reverseBytes16(EK_R1);
        K = XxteaDecryptor.decrypt(EK_R1, defalutK);

        Y2 = reverseBytes16(Y2);
        byte[] R1_d = XxteaDecryptor.decrypt(Y2, K);
        R1_d = reverseBytes16(R1_d);

        String R1_S = bytesToHex(R1, 16);
        String R1_d_S = bytesToHex(R1_d, 16);

        if (!R1_d_S.equals(R1_S)) {
            return false;
        }
        EK_ID = reverseBytes16(EK_ID);
        byte[] ID = XxteaDecryptor.decrypt(EK_ID, K);
        ID = reverseBytes16(ID);

        byte[] writeX_ok = new byte[18];
        writeX_ok[0] = -94;
        writeX_ok[1] = -4;
        for (int i = 0; i < ID.length; i++)
            writeX_ok[(i + 2)] = ID[i];

        byte[] order09 = this.oldDevice.sendCommand((byte)-96, writeX_ok, 40);
        if (order09 == null) {
            return false;
        }
        if (order09[0] == -3) {
            return true;
        }

        return false;
    }

    /**
     * Old-protocol version of sendCode_new, with no pauses. The newer layout sends bytes 1-12 and
     * 28-30, then 31-33, 106-115 and the checksum. The older layout also sends 36-99 in four more
     * 16-byte frames after the checksum. Any missing reply returns false.
     */
    private boolean identifyBottle(String QRCodeData, boolean isNewVersion) {
        boolean scanCodeResult = false;

        prepareBuffer(QRCodeData);
        if (isNewVersion) {
            byte[] QRCodeBytes = new byte[17];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 80;
            QRCodeBytes[2] = dataBuffer[1];
            QRCodeBytes[3] = dataBuffer[2];
            QRCodeBytes[4] = dataBuffer[3];
            QRCodeBytes[5] = dataBuffer[4];
            QRCodeBytes[6] = dataBuffer[5];
            QRCodeBytes[7] = dataBuffer[6];
            QRCodeBytes[8] = dataBuffer[7];
            QRCodeBytes[9] = dataBuffer[8];
            QRCodeBytes[10] = dataBuffer[9];
            QRCodeBytes[11] = dataBuffer[10];
            QRCodeBytes[12] = dataBuffer[11];
            QRCodeBytes[13] = dataBuffer[12];
            QRCodeBytes[14] = dataBuffer[28];
            QRCodeBytes[15] = dataBuffer[29];
            QRCodeBytes[16] = dataBuffer[30];

            byte[] order11 = this.oldDevice.sendCommand((byte)17, QRCodeBytes, 51);
            if (order11 == null) {
                return false;
            }

            QRCodeBytes = new byte[17];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 80;
            QRCodeBytes[2] = dataBuffer[31];
            QRCodeBytes[3] = dataBuffer[32];
            QRCodeBytes[4] = dataBuffer[33];

            QRCodeBytes[5] = dataBuffer[106];
            QRCodeBytes[6] = dataBuffer[107];
            QRCodeBytes[7] = dataBuffer[108];
            QRCodeBytes[8] = dataBuffer[109];
            QRCodeBytes[9] = dataBuffer[110];
            QRCodeBytes[10] = dataBuffer[111];
            QRCodeBytes[11] = dataBuffer[112];
            QRCodeBytes[12] = dataBuffer[113];
            QRCodeBytes[13] = dataBuffer[114];
            QRCodeBytes[14] = dataBuffer[115];

            QRCodeBytes[15] = dataBuffer[122];
            QRCodeBytes[16] = dataBuffer[123];

            byte[] order10 = this.oldDevice.sendCommand((byte)16, QRCodeBytes, 50);
            if (order10 == null)
                return false;
            scanCodeResult = true;
        } else {
            // HTC models get a link reset before the older-layout sequence, and only there.
            if (Build.MODEL.contains("HTC")) {
                this.oldDevice.setTimeouts();
            }
            byte[] QRCodeBytes = new byte[17];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[1];
            QRCodeBytes[3] = dataBuffer[2];
            QRCodeBytes[4] = dataBuffer[3];
            QRCodeBytes[5] = dataBuffer[4];
            QRCodeBytes[6] = dataBuffer[5];
            QRCodeBytes[7] = dataBuffer[6];
            QRCodeBytes[8] = dataBuffer[7];
            QRCodeBytes[9] = dataBuffer[8];
            QRCodeBytes[10] = dataBuffer[9];
            QRCodeBytes[11] = dataBuffer[10];
            QRCodeBytes[12] = dataBuffer[11];
            QRCodeBytes[13] = dataBuffer[12];
            QRCodeBytes[14] = dataBuffer[28];
            QRCodeBytes[15] = dataBuffer[29];
            QRCodeBytes[16] = dataBuffer[30];

            byte[] order19 = this.oldDevice.sendCommand((byte)85, QRCodeBytes, 65);

            if (order19 == null) {
                return false;
            }

            QRCodeBytes = new byte[17];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[31];
            QRCodeBytes[3] = dataBuffer[32];
            QRCodeBytes[4] = dataBuffer[33];

            QRCodeBytes[5] = dataBuffer[106];
            QRCodeBytes[6] = dataBuffer[107];
            QRCodeBytes[7] = dataBuffer[108];
            QRCodeBytes[8] = dataBuffer[109];
            QRCodeBytes[9] = dataBuffer[110];
            QRCodeBytes[10] = dataBuffer[111];
            QRCodeBytes[11] = dataBuffer[112];
            QRCodeBytes[12] = dataBuffer[113];
            QRCodeBytes[13] = dataBuffer[114];
            QRCodeBytes[14] = dataBuffer[115];

            QRCodeBytes[15] = dataBuffer[122];
            QRCodeBytes[16] = dataBuffer[123];

            byte[] order18 = this.oldDevice.sendCommand((byte)84, QRCodeBytes, 64);
            if (order18 == null) {
                return false;
            }

            QRCodeBytes = new byte[18];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[36];
            QRCodeBytes[3] = dataBuffer[37];
            QRCodeBytes[4] = dataBuffer[38];
            QRCodeBytes[5] = dataBuffer[39];
            QRCodeBytes[6] = dataBuffer[40];
            QRCodeBytes[7] = dataBuffer[41];
            QRCodeBytes[8] = dataBuffer[42];
            QRCodeBytes[9] = dataBuffer[43];
            QRCodeBytes[10] = dataBuffer[44];
            QRCodeBytes[11] = dataBuffer[45];
            QRCodeBytes[12] = dataBuffer[46];
            QRCodeBytes[13] = dataBuffer[47];
            QRCodeBytes[14] = dataBuffer[48];
            QRCodeBytes[15] = dataBuffer[49];
            QRCodeBytes[16] = dataBuffer[50];
            QRCodeBytes[17] = dataBuffer[51];
            byte[] order17 = this.oldDevice.sendCommand((byte)83, QRCodeBytes, 63);
            if (order17 == null) {
                return false;
            }

            QRCodeBytes = new byte[18];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[52];
            QRCodeBytes[3] = dataBuffer[53];
            QRCodeBytes[4] = dataBuffer[54];
            QRCodeBytes[5] = dataBuffer[55];
            QRCodeBytes[6] = dataBuffer[56];
            QRCodeBytes[7] = dataBuffer[57];
            QRCodeBytes[8] = dataBuffer[58];
            QRCodeBytes[9] = dataBuffer[59];
            QRCodeBytes[10] = dataBuffer[60];
            QRCodeBytes[11] = dataBuffer[61];
            QRCodeBytes[12] = dataBuffer[62];
            QRCodeBytes[13] = dataBuffer[63];
            QRCodeBytes[14] = dataBuffer[64];
            QRCodeBytes[15] = dataBuffer[65];
            QRCodeBytes[16] = dataBuffer[66];
            QRCodeBytes[17] = dataBuffer[67];

            byte[] order16 = this.oldDevice.sendCommand((byte)82, QRCodeBytes, 62);
            if (order16 == null) {
                return false;
            }

            QRCodeBytes = new byte[18];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[68];
            QRCodeBytes[3] = dataBuffer[69];
            QRCodeBytes[4] = dataBuffer[70];
            QRCodeBytes[5] = dataBuffer[71];
            QRCodeBytes[6] = dataBuffer[72];
            QRCodeBytes[7] = dataBuffer[73];
            QRCodeBytes[8] = dataBuffer[74];
            QRCodeBytes[9] = dataBuffer[75];
            QRCodeBytes[10] = dataBuffer[76];
            QRCodeBytes[11] = dataBuffer[77];
            QRCodeBytes[12] = dataBuffer[78];
            QRCodeBytes[13] = dataBuffer[79];
            QRCodeBytes[14] = dataBuffer[80];
            QRCodeBytes[15] = dataBuffer[81];
            QRCodeBytes[16] = dataBuffer[82];
            QRCodeBytes[17] = dataBuffer[83];

            byte[] order15 = this.oldDevice.sendCommand((byte)81, QRCodeBytes, 61);
            if (order15 == null) {
                return false;
            }

            QRCodeBytes = new byte[18];
            QRCodeBytes[0] = -94;
            QRCodeBytes[1] = 37;
            QRCodeBytes[2] = dataBuffer[84];
            QRCodeBytes[3] = dataBuffer[85];
            QRCodeBytes[4] = dataBuffer[86];
            QRCodeBytes[5] = dataBuffer[87];
            QRCodeBytes[6] = dataBuffer[88];
            QRCodeBytes[7] = dataBuffer[89];
            QRCodeBytes[8] = dataBuffer[90];
            QRCodeBytes[9] = dataBuffer[91];
            QRCodeBytes[10] = dataBuffer[92];
            QRCodeBytes[11] = dataBuffer[93];
            QRCodeBytes[12] = dataBuffer[94];
            QRCodeBytes[13] = dataBuffer[95];
            QRCodeBytes[14] = dataBuffer[96];
            QRCodeBytes[15] = dataBuffer[97];
            QRCodeBytes[16] = dataBuffer[98];
            QRCodeBytes[17] = dataBuffer[99];

            byte[] order14 = this.oldDevice.sendCommand((byte)80, QRCodeBytes, 60);
            if (order14 == null) {
                return false;
            }
            scanCodeResult = true;
        }

        return scanCodeResult;
    }

    /**
     * Always converts the first 122 bytes to values 0..255, so tos must hold at least 122 bytes.
     */
    private static int[] toUnsignedArray(byte[] tos, int _length) {
        int[] temp = new int[122];
        for (int i = 0; i < 122; i++) {
            temp[i] = tos[i];
            if (temp[i] < 0)
                temp[i] += 256;
        }
        return temp;
    }

    /**
     * Drops the first and last byte and decodes the rest with the platform charset. The array
     * needs at least 2 bytes.
     */
    private static String extractAsciiString(byte[] order)
    {
        byte[] temp = new byte[order.length - 2];
        for (int i = 1; i < order.length - 1; i++)
            temp[(i - 1)] = order[i];
        return new String(temp);
    }

    /**
     * Two uppercase digits per byte for the first _length bytes. Example: {0x0A, 0xFF} gives
     * "0AFF".
     */
    private static String bytesToHex(byte[] bytes, int _length) {
        String stmp = "";
        for (int i = 0; i < _length; i++) {
            int value = bytes[i] & 0xFF;
            String tempStr = Integer.toHexString(value);
            if (tempStr.length() == 1) {
                tempStr = '0' + tempStr;
            }
            stmp = stmp + tempStr.toUpperCase();
        }

        return stmp;
    }

    /**
     * Blocks until ApiAuthorizer.authorize returns. apiBusy is set for the duration of the call.
     * The result code is posted to handler as message.what, with the context in message.obj and
     * the credentials in the bundle.
     */
    static void requestAuthorization(BG1Control control, Context context, String clientId, String clientSecret) {
        control.apiBusy = true;
        String[] apiNames = { "OpenApiBG" };
        String userId = control.apiKey;
        int resultCode = new ApiAuthorizer().authorize(control.context, apiNames, clientId, clientSecret, userId);
        Message message = new Message();
        message.what = resultCode;
        message.obj = context;
        Bundle bundle = new Bundle();
        bundle.putString("clientID", clientId);
        bundle.putString("clientSecret", clientSecret);
        bundle.putString("apiName", apiNames[0]);
        message.setData(bundle);
        control.handler.sendMessage(message);
        // the busy flag stays set only for result code 33
        if (resultCode != 33) {
            control.apiBusy = false;
        }
    }

    static void clearApiBusy(BG1Control control, boolean busy) {
        control.apiBusy = false;
    }

    /**
     * Builds the 126-byte code table from a hex-encoded bottle code. Index map: 0-5 are copied
     * from the code, 6 is fixed at 1, 7-12 hold three scaled values (big-endian pairs), 13-29 come
     * from bloodStr[1], 30-31 hold a fourth scaled value, 32-33 are copied, 34-105 come from
     * bloodStr[2], 106-115 are code bytes 12-21, and 116-121 mix fixed bytes with code byte 23.
     * 122-123 hold the checksum over 0-121, and 124-125 are fixed. The decoded code must have at
     * least 28 bytes, or this throws ArrayIndexOutOfBoundsException.
     */
    private void prepareBuffer(String QRCodeData)
    {
        this.dataBuffer = new byte[126];

        byte[] QRCode = hexToBytes(QRCodeData);
        // Bytes 26 and 27 form the high 16 bits and bytes 24 and 25 the low 16. Example: 26=0x01,
        // 27=0x02, 24=0x03, 25=0x04 gives 0x01020304 = 16909060. When byte 26 is 0x80 or more, the
        // int sum wraps and the id comes out negative.
        this.bottleId = ((QRCode[26] & 0xFF) * 65536 * 256 + (QRCode[27] & 0xFF) * 65536 + (QRCode[24] & 0xFF) * 256 + (QRCode[25] & 0xFF));

        this.dataBuffer[0] = QRCode[0];
        this.dataBuffer[1] = QRCode[1];
        this.dataBuffer[2] = QRCode[2];
        this.dataBuffer[3] = QRCode[3];
        this.dataBuffer[4] = QRCode[4];
        this.dataBuffer[5] = QRCode[5];

        this.dataBuffer[6] = 1;
        // Works out to five times the code byte, stored as two big-endian bytes. Example: code
        // byte 100 gives 100 * 0.1 * 1000 / 20 = 500, stored as 0x01, 0xF4. The largest input,
        // 255, gives 1275, which still fits in 16 bits.
        int tempValue = (int)((QRCode[6] & 0xFF) * 0.1D * 1000.0D / 20.0D);
        this.dataBuffer[7] = ((byte)((tempValue & 0xFF00) >> 8));
        this.dataBuffer[8] = ((byte)(tempValue & 0xFF));

        tempValue = (int)((QRCode[7] & 0xFF) * 0.1D * 1000.0D / 20.0D);
        this.dataBuffer[9] = ((byte)((tempValue & 0xFF00) >> 8));
        this.dataBuffer[10] = ((byte)(tempValue & 0xFF));

        tempValue = (int)((QRCode[8] & 0xFF) * 0.1D * 1000.0D / 20.0D);
        this.dataBuffer[11] = ((byte)((tempValue & 0xFF00) >> 8));
        this.dataBuffer[12] = ((byte)(tempValue & 0xFF));

        byte[] temp = hexToBytes(this.bloodStr[1]);
        for (int i = 13; i < 30; i++) {
            this.dataBuffer[i] = temp[(i - 13)];
        }
        tempValue = (int)((QRCode[9] & 0xFF) * 0.1D * 1000.0D / 20.0D);
        this.dataBuffer[30] = ((byte)((tempValue & 0xFF00) >> 8));
        this.dataBuffer[31] = ((byte)(tempValue & 0xFF));

        this.dataBuffer[32] = QRCode[10];
        this.dataBuffer[33] = QRCode[11];

        temp = hexToBytes(this.bloodStr[2]);
        for (int i = 34; i < 106; i++) {
            this.dataBuffer[i] = temp[(i - 34)];
        }
        this.dataBuffer[106] = QRCode[12];
        this.dataBuffer[107] = QRCode[13];
        this.dataBuffer[108] = QRCode[14];
        this.dataBuffer[109] = QRCode[15];
        this.dataBuffer[110] = QRCode[16];
        this.dataBuffer[111] = QRCode[17];
        this.dataBuffer[112] = QRCode[18];
        this.dataBuffer[113] = QRCode[19];
        this.dataBuffer[114] = QRCode[20];
        this.dataBuffer[115] = QRCode[21];

        temp = hexToBytes(this.bloodStr[3]);
        this.dataBuffer[116] = temp[0];
        this.dataBuffer[117] = 25;
        this.dataBuffer[118] = QRCode[23];
        this.dataBuffer[119] = 11;
        this.dataBuffer[120] = 7;
        this.dataBuffer[121] = 1;

        // The checksum must be computed after bytes 0-121 are final. Bytes 122-123 are written
        // afterwards, so they are not part of the sum.
        Crc16Calculator checksum = new Crc16Calculator(toUnsignedArray(this.dataBuffer, 122));
        int checkSum = checksum.compute();
        this.dataBuffer[122] = ((byte)((checkSum & 0xFF00) >> 8));
        this.dataBuffer[123] = ((byte)(checkSum & 0xFF));
        this.dataBuffer[124] = 0;
        this.dataBuffer[125] = 1;
    }

    static void markFlagTwo(BG1Control control, boolean flag) {
        control.flagTwo = true;
    }

    /**
     * Accepts only uppercase hex. Any other character maps to -1 and corrupts the byte. An
     * odd-length string drops its last character. Example: "0AFF" gives 0x0A, 0xFF.
     */
    private byte[] hexToBytes(String order)
    {
        int length = order.length() / 2;
        byte[] bytes = new byte[length];

        char[] orderArr = order.toCharArray();

        for (int i = 0; i < length; i++) {
            int b = (hexCharToByte(orderArr[(i * 2)]) << 4) | hexCharToByte(orderArr[(i * 2 + 1)]);

            bytes[i] = ((byte)b);
        }

        return bytes;
    }

    /**
     * Reverses the bytes inside each 4-byte word while keeping the word order. Example: 00 01 02
     * 03 04 05 06 07 ... becomes 03 02 01 00 07 06 05 04 .... The input needs at least 16 bytes,
     * and the output is always 16.
     */
    private static byte[] reverseBytes16(byte[] bytes)
    {
        byte[] temp = new byte[16];
        int i = 0;

        while (i < 4)
        {
            temp[i] = bytes[(3 - i)];
            temp[(i + 4)] = bytes[(7 - i)];
            temp[(i + 8)] = bytes[(11 - i)];
            temp[(i + 12)] = bytes[(15 - i)];
            i++;
        }

        return temp;
    }

    /**
     * 8-byte form of reverseBytes16: 00 01 02 03 04 05 06 07 becomes 03 02 01 00 07 06 05 04.
     */
    private static byte[] reverseBytes8(byte[] bytes)
    {
        byte[] temp = new byte[8];
        int i = 0;
        while (i < 4)
        {
            temp[i] = bytes[(3 - i)];
            temp[(i + 4)] = bytes[(7 - i)];
            i++;
        }

        return temp;
    }

    /**
     * Frame sizes: 3 bytes is the ready signal (-94, 1, -93), which clears notReady. 5 bytes
     * carries an error, with the event at index 3 and the code at index 4. 7 bytes carries the
     * event at index 3. Each event starts its acknowledgement thread before observers are
     * notified.
     */
    private void dispatchMessage(byte[] tos) {
    	if (tos != null) {
	        if (tos.length == 3 && tos.length == 3 && tos[0] == -94 && tos[1] == 1 && tos[2] == -93) {
	        	notReady = false;
	        	bg1Subject.notifyObserverDeviceReady();
        	}
        	if (tos.length == 5) {
        		switch ((tos[3])) {
        		case 44:
        			DataQueryService deviceStatus = new DataQueryService(this);
                	deviceStatus.start();
        			bg1Subject.notifyObserverErrorMsg(tos[4]);
        			break;
        		}
        	}
    	
        	if (tos.length == 7) {
	        	switch (tos[3])
	    		{
	    		case 51:
	    			StripInAckThread stripInService = new StripInAckThread(this);
	    			stripInService.start();
	    			
	            	bg1Subject.notifyObserverStripIn();
	            
	    			break;
	    		case 52:
	    			GetBloodAckThread getBloodService = new GetBloodAckThread(this);
	    			getBloodService.start();
	    			
	    			bg1Subject.notifyObserverGetBlood();
	            
	    			break;
	    		case 54:
	    			ResultAckThread resultService = new ResultAckThread(this);
                	resultService.start();
                
                	// Valid readings are 20..600. Example: 0x01, 0x2C gives 300. Out-of-range
                	// values are reported as error 1.
                	int bloodBGResult = (tos[4] & 0xFF) * 256 + (tos[5] & 0xFF);
                	if ((bloodBGResult >= 20) && (bloodBGResult <= 600))
                		bg1Subject.notifyObserverResult(bloodBGResult);
                 	else 
                 		bg1Subject.notifyObserverErrorMsg(1);

                 	// A bottle identification thread starts after every result, whether the
                 	// reading was valid or not.
                 	IdentifyThread getCodeId = new IdentifyThread(this);
          
                 	getCodeId.start();
                 	break;
	    		case 82:
	    			StripOutAckThread stripOutService = new StripOutAckThread(this);
	    			stripOutService.start();
	            	
	            	bg1Subject.notifyObserverStripOut();
	            	break;
	            	
	    		case 59:
	    			PowerOffAckThread powerOffService = new PowerOffAckThread(this);
	    			powerOffService.start();
	            	
	            	bg1Subject.notifyObserverPowerOff();
	            	break;
	    		case 89:
	    			ResetIdentifyThread cstatus = new ResetIdentifyThread(this);
	    			cstatus.start();
	            	break;
	    		}
        	}
    	}
	}
    
	/**
	 * Can be called when nothing was started. It closes the tuner thread and stops audio on
	 * whichever device exists.
	 */
	public void cancel() {
        if (this.tunerThread != null) {
        	this.tunerThread.close();
        	this.tunerThread = null;
        }

        if (this.newDevice != null) {
            this.newDevice.serialPort.stop();
        }

        if (this.oldDevice != null)
            this.oldDevice.serialPort.stop();
    }

    /**
     * apiKey is later stored as the user id on every measurement record. Authorization runs on a
     * separate thread, so this returns immediately.
     */
    public void connect(Context context, String apiKey, String apiSecret, String secretKey)
    {
        this.apiKey = apiKey;
        this.context = context;
        verify(this.context, apiSecret, secretKey);
    }

    /**
     * Sends the bottle id, then the code table in the layout the meter asks for. Reply 1 selects
     * the older layout, 2 the newer one, and 3 means no code is needed, which counts as success.
     * Any other reply, or flagOne set, returns false without sending a code.
     */
    public boolean connect(int bottleStripId, int lenBottleStrip, String QRCode) {
        boolean blood_G_D = false;

        boolean isNewVersion = false;
        if (!this.flagOne) {
            // Without the identification bit, the handshake is skipped and the bottle id is sent
            // directly.
            if (!this.hasIdentification)
            {
                isNewVersion = false;

                int orderResult = sendBottleIdAndVer(bottleStripId, lenBottleStrip);

               	if (orderResult == 1)
               		blood_G_D = sendCode_new(QRCode, isNewVersion);
               	else if (orderResult == 2)
               	{
               		isNewVersion = true;
               		blood_G_D = sendCode_new(QRCode, isNewVersion);
               	}
               	else if (orderResult == 3) {
               		blood_G_D = true;
               	}
            }
            else if (identification_new())
            {
                this.flagTwo = true;

                isNewVersion = false;

                int orderResult = sendBottleIdAndVer(bottleStripId, lenBottleStrip);

                // notReady is only checked on this path. When it is set, the code is not sent,
                // error 4 is reported, and the method returns false.
                if (notReady) {
                	bg1Subject.notifyObserverErrorMsg(4);
                } else {
                	if (orderResult == 1)
                		blood_G_D = sendCode_new(QRCode, isNewVersion);
                	else if (orderResult == 2)
                	{
                		isNewVersion = true;
                		blood_G_D = sendCode_new(QRCode, isNewVersion);
                	}
                	else if (orderResult == 3) {
                		blood_G_D = true;
                	}
                }
            }
        }

        return blood_G_D;
    }

    /**
     * Uses the last 8 characters of the Android ID. An ID shorter than 8 throws
     * StringIndexOutOfBoundsException.
     */
    public String getAppID() {
        String androidID = new AndroidIdHelper(this.context).getAndroidId();
        return androidID.substring(androidID.length() - 8, androidID.length());
    }

    public String getBottleInfoByErWeiMa(String msg) {
        String returnMsg = "";
        byte[] tos_msg = QrCodeDecoder.decode(msg);

        // Returns "" unless the decoded code is exactly 30 bytes. On success it also overwrites
        // bottleId, which is later stored with every measurement result.
        if ((tos_msg != null) && (tos_msg.length == 30)) {
            int bottleId = (tos_msg[26] & 0xFF) * 65536 * 256 + (tos_msg[27] & 0xFF) * 65536 + (tos_msg[24] & 0xFF) * 256 + (tos_msg[25] & 0xFF);
            // The expiry date is packed into bytes 24-25, the same bytes that form the low half of
            // the bottle id. Year is the top 7 bits of byte 24. Month is the low bit of byte 24
            // followed by the top 3 bits of byte 25. Day is the low 5 bits of byte 25. Example:
            // 0x1E, 0x2F gives year 15, month 1, day 15.
            int year = (tos_msg[24] & 0xFE) >> 1;
            int month = ((tos_msg[24] & 0x1) * 8 + ((tos_msg[25] & 0xE0) >> 5));
            int day = tos_msg[25] & 0x1F;
            int stripNum = 25;
            // a bottle dated 15-01-15 always reports 10 strips
            if ((year == 15) && (month == 1) && (day == 15)) {
                stripNum = 10;
            } else {
                stripNum = tos_msg[22] & 0xFF;
                // A strip count read from the code is capped at 25.
                if (stripNum > 25) stripNum = 25;

            }

            String overDate = "20" + year + "-" + (month >= 10 ? Integer.valueOf(month) : new StringBuilder("0").append(month).toString()) + "-" + (day >= 10 ? Integer.valueOf(day) : new StringBuilder("0").append(day).toString());

            this.bottleId = bottleId;

            returnMsg = JsonHelper.buildKeyValueJson("bottleInfo", new String[] { bottleId + "", overDate, stripNum + "" }, new String[] { "bottleId", "overDate", "stripNum" });
        }

        return returnMsg;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getIdps() {
        return this.idps;
    }

    /**
     * 8-byte challenge-response for the new-protocol device. It returns true only if the decrypted
     * echo matches R1 and the device answers the decrypted R2 with -3. Any missing reply gives
     * false. order01 needs at least 15 bytes and order02 at least 10.
     */
    public boolean identification_new()
    {
        boolean result = false;
        boolean temp = this.logEnabled;

    	byte[] R1 = new byte[8];
        byte[] ID = new byte[8];
        byte[] R1_D = new byte[8];
        byte[] R2_D = new byte[8];
        // placeholder for the device authentication key
        byte[] K_Initial = new byte[16];

        new SecureRandom().nextBytes(R1);
        for (int i = 0; i < 8; i++)
            if (R1[i] < 0)
                R1[i] = ((byte)(0 - R1[i]));

        byte[] orderContent = new byte[9];
        orderContent[0] = -6;
        for (int i = 0; i < R1.length; i++)
            orderContent[(i + 1)] = R1[i];

        byte[] order01 = this.newDevice.sendCommand((byte)0, orderContent, 42);
        if (order01 == null) {
            return result;
        }
        byte[] order02 = this.newDevice.sendCommand((byte)-95, new byte[] { -5 }, 41);

        if (order02 == null) {
            return result;
        }
        // ID is order01[1..8]. The R1 echo is order01[9..14] followed by order02[0..1]. R2 is
        // order02[2..9].
        for (int i = 0; i < 8; i++) {
            ID[i] = order01[(i + 1)];
            if (i < 6)
                R1_D[i] = order01[(i + 8 + 1)];
            else {
                R1_D[i] = order02[(i - 6)];
            }
            R2_D[i] = order02[(i + 2)];
        }

        byte[] tempResult = reverseBytes8(ID);
        byte[] K = XxteaDecryptor.decrypt(tempResult, K_Initial);

        // Only the first 8 bytes of K are copied into the 16-byte key used for both decryptions.
        byte[] K_New = new byte[16];
        for (int i = 0; i < 8; i++)
        {
            K_New[i] = K[i];

        }

        R1_D = reverseBytes8(R1_D);
        R1_D = XxteaDecryptor.decrypt(R1_D, K_New);
        R1_D = reverseBytes8(R1_D);

        String R1_S = bytesToHex(R1, 8);
        String R1_S_D = bytesToHex(R1_D, 8);
        if (!R1_S_D.equals(R1_S)) {
        	result = false;
        }
        else {
        	R2_D = reverseBytes8(R2_D);

        	R2_D = XxteaDecryptor.decrypt(R2_D, K_New);

        	R2_D = reverseBytes8(R2_D);

        	byte[] order = new byte[9];
        	order[0] = -4;

        	for (int i = 0; i < R2_D.length; i++)
        		order[(i + 1)] = R2_D[i];

        	byte[] order2 = this.newDevice.sendCommand((byte)-96, order, 40);
        	if (order2 == null) {
        		result = false;
        	} else if (order2[0] == -3) {
        		result = true;
        		temp = this.logEnabled;
        		return result;
        	} else {
        		result = false;
        	}
        }
        
        return result;
    }

    /**
     * Old-protocol flow: wake handshake, read the device id, check the app id, then send the code.
     * App check "1" sends the newer layout directly. "2" first reads the three-part idps and runs
     * authenticateDevice before the older layout. No reply at any step returns false.
     */
    public boolean identify(String msg) {
        SerialCommandA device = this.oldDevice;

        // handshake: up to three tone bursts, each followed by up to 1000 polls for a reply
        byte[] order00 = null;
        // Worst case is about 3 × 1000 ms of polling, plus play time, before giving up.
        for (int attempt = 3; attempt > 0 && order00 == null; attempt--) {
            device.serialPort.play(new int[] { 16600, 16600, 16600, 16600, 16600, 16600, 16600, 16600 });
            for (int wait = 1000; wait > 0; wait--) {
                order00 = device.receiveResponse(0);
                if (order00 != null) {
                    break;
                }
                SystemClock.sleep(1L);
            }
        }

        if (order00 != null) {
            byte[] tempID = new byte[5];
            tempID[0] = -94;
            tempID[1] = 79;
            tempID[2] = 2;

            byte[] order04 = this.oldDevice.sendCommand((byte)-96, tempID, 1);

            String readId;
            if (order04 == null) {
                readId = "";
            } else {
                readId = parseDeviceId(order04);
                this.deviceId = readId;
            }

            if (readId != "") {
                String canRead = verifyAppId(getAppID());

                if (canRead == "1") {
                    return identifyBottle(msg, true);
                }
                if (canRead == "2") {
                    byte[] tempIdps = new byte[2];
                    byte[] tempt = null;
                    tempIdps[0] = -94;
                    tempIdps[1] = 63;
                    byte[] order20 = this.oldDevice.sendCommand((byte)-96, tempIdps, 32);

                    // If any of the three idps reads gets no reply, idps is left as "" and
                    // authentication is skipped.
                    if (order20 == null) {
                        this.idps = "";
                    }
                    else {
                        this.idps = extractAsciiString(order20);

                        tempt = new byte[2];
                        tempt[0] = -94;
                        tempt[1] = 63;
                        order20 = this.oldDevice.sendCommand((byte)-95, tempt, 31);

                        if (order20 == null) {
                            this.idps = "";
                        }
                        else {
                            this.idps += extractAsciiString(order20);

                            tempt = new byte[2];
                            tempt[0] = -94;
                            tempt[1] = 63;
                            order20 = this.oldDevice.sendCommand((byte)-94, tempt, 30);

                            if (order20 == null) {
                                this.idps = "";
                            } else {
                                this.idps += extractAsciiString(order20);
                            }
                        }
                    }

                    if ((this.idps != "") && (authenticateDevice())) {
                        return identifyBottle(msg, false);
                    }
                }
            }
        }

        return false;
    }

    /**
     * bottleStripId must be a decimal int, or parseInt throws NumberFormatException. The code is
     * sent only when sendAPPId_new got a reply.
     */
    public boolean identify_new(final String msg, final String bottleStripId) {
        boolean result = false;
        
        if (sendAPPId_new(getAppID()) != "") {
        	boolean temp = connect(Integer.parseInt(bottleStripId), 1, msg);
        	result = temp;
        }
        
        return result;
    }
    
    /**
     * Frames of 3, 5 and 7 bytes go to dispatchMessage. 10-byte frames are decoded here, with
     * de-duplication and result storage.
     */
    @Override
    public void msgByte(byte[] msg) {
    	
    	if (msg.length == 3) {
            dispatchMessage(msg);
        }
    	if (msg.length == 5) {
    		dispatchMessage(msg);
    	}
        if (msg.length == 7) {
        	dispatchMessage(msg);
        }
        
        if (msg.length == 10) {
            if (msg != null) {
	            // A valid 10-byte frame starts with -96, has a length byte of 7 (so that 7 + 3
	            // equals the frame length), has -94 at index 4, and carries the event code at
	            // index 5.
	            if ((msg[0] == -96) && (msg.length == msg[1] + 3) && (msg[4] == -94)) {
	            	int errorCode = 3;
	            	switch (msg[5]) {
		        		case 44:
		        			// Error codes 0-10 pass through unchanged. Anything else is reported
		        			// as 0.
		        			switch (msg[6]) {
		                    case 0:
		                    	errorCode = 0;
		                    	break; 
		                    case 1:
		                    	errorCode = 1;
		                    	break;
		                    case 2:
		                    	errorCode = 2;
		                    	break;
		                    case 3:
		                    	errorCode = 3;
		                    	break;
		                    case 4:
		                    	errorCode = 4;
		                    	break;
		                    case 5:
		                    	errorCode = 5;
		                    	break;
		                    case 6:
		                    	errorCode = 6;
		                    	break;
		                    case 7:
		                    	errorCode = 7;
		                    	break;
		                    case 8:
		                    	errorCode = 8;
		                    	break;
		                    case 9:
		                    	errorCode = 9;
		                    	break;
		                    case 10:
		                    	errorCode = 10;
		                    	break;
		                    default:
		                    	errorCode = 0;
		                    	break;
		                }
	                    if (errorReported == false) {
	                    	bg1Subject.notifyObserverErrorMsg(errorCode);
	                    	errorReported = true;
	                    	stripInReported = false;
	                    	bloodReported = false;
	                    	resultReported = false;
	                    	stripOutReported = false;
	                    	powerOffReported = false;
	                    }
		        		break;
		        		case 51:
		        			if (stripInReported == false) {
			        			bg1Subject.notifyObserverStripIn();
			        			errorReported = false;
			        			stripInReported = true;
		                    	bloodReported = false;
		                    	resultReported = false;
		                    	stripOutReported = false;
		                    	powerOffReported = false;
		                    }
		        			break;
		        		case 52:
		        			if (bloodReported == false) {
		        				bg1Subject.notifyObserverGetBlood();
		        				errorReported = false;
			        			stripInReported = false;
		                    	bloodReported = true;
		                    	resultReported = false;
		                    	stripOutReported = false;
		                    	powerOffReported = false;
		                    }
		        			break;
		        		case 54:
		        			if (resultReported == false) {
		        				// The reading is big-endian in bytes 6-7. Example: 0x00, 0x7B
		        				// gives 123.
		        				int bloodGlucose = (msg[6] & 0xFF) * 256 + (msg[7] & 0xFF);
	                    		String userid = apiKey;
	                    		long time = DataTools.getTimestamp();
	                            String time_Hour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	                            String[] t = time_Hour.split(" ");
	                            t = t[1].split(":");
	                            int hour = Integer.parseInt(t[0]);

	                            BgResult temp_B = new BgResult();
	                            temp_B.setChangeType(1);
	                            temp_B.setLastChangeTime(time);
	                            temp_B.setDataId(DataTools.buildDataId(deviceId, time, bloodGlucose));
	                            temp_B.setMeasureTime(time);
	                            temp_B.setLatitude(0.0D);
	                            temp_B.setLongitude(0.0D);
	                            temp_B.setTimeZone(DataTools.getTimeZone());
	                            temp_B.setBgValue(bloodGlucose);
	                            temp_B.setMedication(0);
	                            // Hours 4-9 give period 1, 10-15 give 3, 16-21 give 5, and 22-3
	                            // give 7, all from the phone's local clock.
	                            if ((hour >= 4) & (hour < 7)) {
	                            	temp_B.setTimePeriod(1);
	                            } else if ((hour >= 7) & (hour < 10)){
	                            	temp_B.setTimePeriod(1);
	                            } else if ((hour >= 10) & (hour < 13)){
	                            	temp_B.setTimePeriod(3);
	                            } else if ((hour >= 13) & (hour < 16)){
	                            	temp_B.setTimePeriod(3);
	                            } else if ((hour >= 16) & (hour < 19)){
	                            	temp_B.setTimePeriod(5);
	                            } else if ((hour >= 19) & (hour < 22)){
	                            	temp_B.setTimePeriod(5);
	                            } else {
	                            	temp_B.setTimePeriod(7);
	                            }
	                            
	                            temp_B.setMeasureType(2);
	                            temp_B.setMeasureState(1);
	                            temp_B.setSourceType(1);
	                            temp_B.setCreateTime((System.currentTimeMillis() / 1000));
	                            temp_B.setNote("");
	                            temp_B.setDeviceType("BG1");
	                            temp_B.setDeviceId(deviceId);
	                            temp_B.setRecordFlag(1);

	                            temp_B.setBottleId(bottleId + "");
	                            temp_B.setUserId(userid);
	                                                  
                                // The record is stored and the upload started before observers are
                                // told. This includes readings outside 20..600, which are reported
                                // as error 1.
                                DatabaseManager database = new DatabaseManager(context);
                                database.insert("TB_BGResult", temp_B);

                                ResultUploader upload = new ResultUploader(context, apiKey);
                                upload.upload();
	                            
	                            if (bloodGlucose >= 20 && bloodGlucose <= 600)
	                         		bg1Subject.notifyObserverResult(bloodGlucose);
	                          	else
	                          		bg1Subject.notifyObserverErrorMsg(1);
		        				
			        			errorReported = false;
			        			stripInReported = false;
		                    	bloodReported = false;
		                    	resultReported = true;
		                    	stripOutReported = false;
		                    	powerOffReported = false;
		                    }
		        			break;
		        		case 82:
		        			if (stripOutReported == false) {
			        			bg1Subject.notifyObserverStripOut();
			        			errorReported = false;
			        			stripInReported = false;
		                    	bloodReported = false;
		                    	resultReported = false;
		                    	stripOutReported = true;
		                    	powerOffReported = false;
		                    }
		        			break;
		        		case 59:
		        			if (powerOffReported == false) {
		        				bg1Subject.notifyObserverPowerOff();
			        			errorReported = false;
			        			stripInReported = false;
		                    	bloodReported = false;
		                    	resultReported = false;
		                    	stripOutReported = false;
		                    	powerOffReported = true;
		                    }
		        			break;
	            	}
	            	
	            }
        	
        	}

        }
        
    }
    
	public void msgErr() {
	}

    /**
     * Sends the first two bytes of appId, so appId must have at least 2 bytes. Returns "" when
     * there is no reply, otherwise the decimal id built from reply bytes 1-5. The reply also sets
     * the three capability flags that connect(int, int, String) branches on, so this must run
     * first.
     */
    public String sendAPPId_new(String appId)
    {
        boolean temp = this.logEnabled;

        byte[] order = new byte[3];
        order[0] = -48;
        int i = 0;
        byte[] bytes = appId.getBytes();
        while (i < 2) {
            order[(i + 1)] = bytes[i];
            i++;
        }
        byte[] order2 = this.newDevice.sendCommand((byte)0, order, 2);
        if (order2 == null) {
            return "";
        }

        long bID = (order2[1] & 0xFFL) * 256 * 256 * 256 * 256 + (order2[2] & 0xFFL) * 256 * 256 * 256 + (order2[3] & 0xFF) * 256 * 256 + (order2[4] & 0xFF) * 256 + (order2[5] & 0xFF);

        String FWNumber = "V " + ((order2[6] & 0xFC) >> 2) + "." + (((order2[6] & 0x3) * 2 + (order2[7] & 0x80)) >> 7) + "." + ((order2[7] & 112) >> 4);

        String HDNumber = "V " + ((order2[7] & 0xF) * 4 + ((order2[8] & 0xC0) >> 6)) + "." + ((order2[8] & 0x38) >> 3) + "." + (order2[8] & 0x7);

        // Capability bits in the last reply byte: bit 0 is flagOne, bit 1 is flagTwo, and bit 2 is
        // hasIdentification.
        this.flagOne = ((order2[order2.length - 1] & 0x1) == 1);
        this.flagTwo = ((order2[order2.length - 1] & 0x2) == 2);
        this.hasIdentification = ((order2[order2.length - 1] & 0x4) == 4);

        return bID+"";
    }

    /**
     * The bottle id is sent as 4 big-endian bytes plus one version byte. Example: 16909060 is sent
     * as 01 02 03 04. Reply byte 84, 85 or 86 maps to 1, 2 or 3. No reply or any other byte gives
     * 0.
     */
    public int sendBottleIdAndVer(int bottleId, int verCode)
    {
        int result = 0;
        boolean temp = this.logEnabled;

        byte[] orderContent = new byte[6];
        orderContent[0] = 83;
        orderContent[1] = ((byte)(bottleId >> 24 & 0xFF));
        orderContent[2] = ((byte)(bottleId >> 16 & 0xFF));
        orderContent[3] = ((byte)(bottleId >> 8 & 0xFF));
        orderContent[4] = ((byte)(bottleId & 0xFF));
        orderContent[5] = ((byte)verCode);

        byte[] order2 = this.newDevice.sendCommand((byte)0, orderContent, 3);
        if (order2 == null) {
            return 0;
        }

        if (order2[0] == 84) {
            result = 1;
        }
        else if (order2[0] == 85) {
            result = 2;
        }
        else if (order2[0] == 86) {
            result = 3;
        }
        return result;
    }

    /**
     * Streams dataBuffer to the new-protocol device in fixed frames with 100 ms pauses before each
     * one. The first frame with no reply aborts with false, and the remaining frames are not sent.
     */
    public boolean sendCode_new(String QRCodeData, boolean isNewVersion)
    {
        boolean result = false;
        boolean temp_code = this.logEnabled;

        prepareBuffer(QRCodeData);

        // Newer layout, 3 frames: bytes 1-12 and 28-29, then 30-33, 106-115 and 122, then 123.
        // Bytes 34-105 are not sent in this layout.
        if (isNewVersion) {
            SystemClock.sleep(100L);
            byte[] orderContent = new byte[15];
            orderContent[0] = 80;
            orderContent[1] = this.dataBuffer[1];
            orderContent[2] = this.dataBuffer[2];
            orderContent[3] = this.dataBuffer[3];
            orderContent[4] = this.dataBuffer[4];
            orderContent[5] = this.dataBuffer[5];
            orderContent[6] = this.dataBuffer[6];
            orderContent[7] = this.dataBuffer[7];
            orderContent[8] = this.dataBuffer[8];
            orderContent[9] = this.dataBuffer[9];
            orderContent[10] = this.dataBuffer[10];
            orderContent[11] = this.dataBuffer[11];
            orderContent[12] = this.dataBuffer[12];
            orderContent[13] = this.dataBuffer[28];
            orderContent[14] = this.dataBuffer[29];
            byte[] order = this.newDevice.sendCommand((byte)34, orderContent, 52);

            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[15];

            orderContent[0] = this.dataBuffer[30];
            orderContent[1] = this.dataBuffer[31];
            orderContent[2] = this.dataBuffer[32];
            orderContent[3] = this.dataBuffer[33];

            orderContent[4] = this.dataBuffer[106];
            orderContent[5] = this.dataBuffer[107];
            orderContent[6] = this.dataBuffer[108];
            orderContent[7] = this.dataBuffer[109];
            orderContent[8] = this.dataBuffer[110];
            orderContent[9] = this.dataBuffer[111];
            orderContent[10] = this.dataBuffer[112];
            orderContent[11] = this.dataBuffer[113];
            orderContent[12] = this.dataBuffer[114];
            orderContent[13] = this.dataBuffer[115];
            orderContent[14] = this.dataBuffer[122];

            order = this.newDevice.sendCommand((byte)33, orderContent, 51);

            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[1];
            orderContent[0] = this.dataBuffer[123];

            order = this.newDevice.sendCommand((byte)32, orderContent, 50);

            if (order == null) {
                return false;
            }

            result = true;
        } else {
            // Older layout, 7 frames: bytes 1-12, 28-29 and 30-99 (except 34-35), then 106-115,
            // with checksum bytes 122-123 in the last frame.
            SystemClock.sleep(100L);
            byte[] orderContent = new byte[15];
            orderContent[0] = 37;
            orderContent[1] = this.dataBuffer[1];
            orderContent[2] = this.dataBuffer[2];
            orderContent[3] = this.dataBuffer[3];
            orderContent[4] = this.dataBuffer[4];
            orderContent[5] = this.dataBuffer[5];
            orderContent[6] = this.dataBuffer[6];
            orderContent[7] = this.dataBuffer[7];
            orderContent[8] = this.dataBuffer[8];
            orderContent[9] = this.dataBuffer[9];
            orderContent[10] = this.dataBuffer[10];
            orderContent[11] = this.dataBuffer[11];
            orderContent[12] = this.dataBuffer[12];
            orderContent[13] = this.dataBuffer[28];
            orderContent[14] = this.dataBuffer[29];

            byte[] order = this.newDevice.sendCommand((byte)102, orderContent, 66);
            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[15];

            orderContent[0] = this.dataBuffer[30];
            orderContent[1] = this.dataBuffer[31];
            orderContent[2] = this.dataBuffer[32];
            orderContent[3] = this.dataBuffer[33];

            orderContent[4] = this.dataBuffer[36];
            orderContent[5] = this.dataBuffer[37];
            orderContent[6] = this.dataBuffer[38];
            orderContent[7] = this.dataBuffer[39];
            orderContent[8] = this.dataBuffer[40];
            orderContent[9] = this.dataBuffer[41];
            orderContent[10] = this.dataBuffer[42];
            orderContent[11] = this.dataBuffer[43];
            orderContent[12] = this.dataBuffer[44];
            orderContent[13] = this.dataBuffer[45];
            orderContent[14] = this.dataBuffer[46];

            order = this.newDevice.sendCommand((byte)101, orderContent, 65);
            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[15];
            orderContent[0] = this.dataBuffer[47];
            orderContent[1] = this.dataBuffer[48];
            orderContent[2] = this.dataBuffer[49];
            orderContent[3] = this.dataBuffer[50];
            orderContent[4] = this.dataBuffer[51];
            orderContent[5] = this.dataBuffer[52];
            orderContent[6] = this.dataBuffer[53];
            orderContent[7] = this.dataBuffer[54];
            orderContent[8] = this.dataBuffer[55];
            orderContent[9] = this.dataBuffer[56];
            orderContent[10] = this.dataBuffer[57];
            orderContent[11] = this.dataBuffer[58];
            orderContent[12] = this.dataBuffer[59];
            orderContent[13] = this.dataBuffer[60];
            orderContent[14] = this.dataBuffer[61];

            order = this.newDevice.sendCommand((byte)100, orderContent, 64);
            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[15];
            orderContent[0] = this.dataBuffer[62];
            orderContent[1] = this.dataBuffer[63];
            orderContent[2] = this.dataBuffer[64];
            orderContent[3] = this.dataBuffer[65];
            orderContent[4] = this.dataBuffer[66];
            orderContent[5] = this.dataBuffer[67];
            orderContent[6] = this.dataBuffer[68];
            orderContent[7] = this.dataBuffer[69];
            orderContent[8] = this.dataBuffer[70];
            orderContent[9] = this.dataBuffer[71];
            orderContent[10] = this.dataBuffer[72];
            orderContent[11] = this.dataBuffer[73];
            orderContent[12] = this.dataBuffer[74];
            orderContent[13] = this.dataBuffer[75];
            orderContent[14] = this.dataBuffer[76];
            order = this.newDevice.sendCommand((byte)99, orderContent, 63);
            if (order == null) {
                return false;
            }
            SystemClock.sleep(100L);
            orderContent = new byte[15];
            orderContent[0] = this.dataBuffer[77];
            orderContent[1] = this.dataBuffer[78];
            orderContent[2] = this.dataBuffer[79];
            orderContent[3] = this.dataBuffer[80];
            orderContent[4] = this.dataBuffer[81];
            orderContent[5] = this.dataBuffer[82];
            orderContent[6] = this.dataBuffer[83];
            orderContent[7] = this.dataBuffer[84];
            orderContent[8] = this.dataBuffer[85];
            orderContent[9] = this.dataBuffer[86];
            orderContent[10] = this.dataBuffer[87];
            orderContent[11] = this.dataBuffer[88];
            orderContent[12] = this.dataBuffer[89];
            orderContent[13] = this.dataBuffer[90];
            orderContent[14] = this.dataBuffer[91];

            order = this.newDevice.sendCommand((byte)98, orderContent, 62);
            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[15];
            orderContent[0] = this.dataBuffer[92];
            orderContent[1] = this.dataBuffer[93];
            orderContent[2] = this.dataBuffer[94];
            orderContent[3] = this.dataBuffer[95];
            orderContent[4] = this.dataBuffer[96];
            orderContent[5] = this.dataBuffer[97];
            orderContent[6] = this.dataBuffer[98];
            orderContent[7] = this.dataBuffer[99];
            orderContent[8] = this.dataBuffer[106];
            orderContent[9] = this.dataBuffer[107];
            orderContent[10] = this.dataBuffer[108];
            orderContent[11] = this.dataBuffer[109];
            orderContent[12] = this.dataBuffer[110];
            orderContent[13] = this.dataBuffer[111];
            orderContent[14] = this.dataBuffer[112];

            order = this.newDevice.sendCommand((byte)97, orderContent, 61);
            if (order == null) {
                return false;
            }

            SystemClock.sleep(100L);
            orderContent = new byte[5];
            orderContent[0] = this.dataBuffer[113];
            orderContent[1] = this.dataBuffer[114];
            orderContent[2] = this.dataBuffer[115];
            orderContent[3] = this.dataBuffer[122];
            orderContent[4] = this.dataBuffer[123];

            order = this.newDevice.sendCommand((byte)96, orderContent, 60);
            if (order == null) {
                return false;
            }

            result = true;
        }

        return result;
    }

    /**
     * Must run before sendAPPId_new, connect or identify_new, since those use newDevice. It
     * replaces any previous tunerThread and registers this object as both data and error listener.
     */
    public void start_new() {
        this.tunerThread = new TunnerThread(1);
        
        this.newDevice = new SerialCommandB(this.tunerThread);
        this.tunerThread.serialLink.setDataListener(this);
        this.tunerThread.serialLink.setErrorListener(this);
    }

    /**
     * Must run before identify, which uses oldDevice. Otherwise the same as start_new.
     */
    public void start_old() {
        this.tunerThread = new TunnerThread(0);
        this.oldDevice = new SerialCommandA(this.tunerThread);
        this.tunerThread.serialLink.setDataListener(this);
        this.tunerThread.serialLink.setErrorListener(this);
    }

    public void verify(Context context, String api, String secret) {
        new Thread(new AuthRunnable(this, context, api, secret)).start();
    }
}
