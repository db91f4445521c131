/*
 * Bridges the SDK's upper layer and a Bluetooth blood pressure monitor. Commands go out through a
 * BluetoothComm built on the shared BluetoothHolder, and this object registers on the holder's
 * responseSubject so device frames arrive in msgByte. Incoming frames are parsed in one of two
 * layouts chosen by zeroMode, which only handleFrame sets, after a status request of type 3.
 * zeroMode frames are reported to the AbiControlObserver callback; the others go to every observer
 * held in Subject_Bluetooth. Measurement results are written through DatabaseHelper and then
 * uploaded, while authentication, status, battery, cuff, mode and stop requests each send one
 * command frame and report on the reply or the responseReady flag.
 */
package com.brivaza.android.sdk.abi.bluetooth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;

import brivaza.android.sdk.BP.observer.bluetooth.Interface_Observer_Bluetooth;

/**
 * SDK与血压仪之间交互的中介</p>
 * 提供给上层调用的接口
 */
public final class BloodPressureDevice implements brivaza.android.sdk.BP.observer.bluetooth.BluetoothMsgListener {
    /**
     * Copied into every stored BpRecord, passed to ResultUploader, and sent with the credentials
     * in verifyOpenApi.
     */
    String userId;//用户ID
    /**
     * Its responseReady flag is cleared before a command and read right after sendCommand returns,
     * so the flag reflects only replies seen during that call.
     */
    public brivaza.android.sdk.BP.bluetooth.BluetoothComm sender; //发送器
    private brivaza.android.sdk.BP.bluetooth.BluetoothHolder deviceContext; //蓝牙模块
    public brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth observers;//被观察者
    /**
     * Set by queryBattery: -1 when no reply arrives, 0 when the reply is malformed or outside
     * 0..100, otherwise the value the device reported.
     */
    private int battery = 0;//电池电量
    /**
     * True after a 0x3d measurement frame and false after a 0x3c one; passed with readings so
     * observers can tell the two frame kinds apart.
     */
    private boolean extended = false;//扩展测量

    /**
     * Holds the two payload bytes of the latest 0x32 frame; each new 0x32 frame overwrites them
     * before the acknowledgement thread is started.
     */
    private byte[] ackBytes = new byte[2];
    /**
     * Reallocated as eight zeroed ints for every 0x3c or 0x3d frame, so a short frame leaves
     * trailing zeros; startMeasure and stopMeasure set it to null.
     */
    int[] readings;
    /**
     * Four unsigned bytes from the latest 0x36 result frame; the first three feed buildRecord.
     */
    int[] results;
    /**
     * Derived as (300 * raw + 150) / 4096 from a 16-bit big-endian raw value, which rounds
     * raw/4096*300 to the nearest integer; e.g. raw 2048 gives 614550 / 4096 = 150, and raw 4095
     * gives 299.
     */
    private int pressure;

    /**
     * Collects raw sample bytes once dataStarted is on; writes stop silently when dataLength
     * reaches 2048.
     */
    private byte[] dataBuffer = new byte[2048];
    private int dataLength = 0;
    /**
     * Latch turned on by the first reading above 20 and cleared only by startMeasure and
     * stopMeasure, so leading low readings are kept out of dataBuffer.
     */
    boolean dataStarted = false;

    /**
     * 是否处于心率不齐状态
     */
    public boolean arrhythmiaFlag = false;

    /**
     * Set from bit 3 of reply byte 6 when handleFrame runs with type 1.
     */
    public boolean measuring = false;

    /**
     * 是否超出测量范围
     */
    public boolean overRange = false;

    /**
     * 是否产生不规则脉搏测量结果
     */
    public boolean irregular = false;

    /**
     * 检测是否为默认的档位
     */
    public boolean zeroMode = false;

    /**
     * 0 or 1, taken from bit 1 of reply byte 7 by a type 3 status request; passed as the first
     * argument of every callback notification.
     */
    public int measureMode = 0;

    /**
     * 配对成功与否
     */
    public boolean paired = false;

    /**
     * 认证成功与否
     */
    public boolean ready = false;

    /**
     * 开放接口认证状态
     */
    boolean connecting = false;

    /**
     * Used to open DatabaseHelper and ResultUploader and to run OpenApiVerifier.
     */
    Context context;

    /**
     * Assigned only by the four-argument constructor; the zeroMode branches of msgByte and msgErr
     * call it directly.
     */
    public brivaza.android.sdk.BP.observer.bluetooth.AbiControlObserver callback;

    /**
     * verifyOpenApi posts each verification result code to this handler.
     */
    Handler handler = new StatusHandler(this);

    /**
     * 构造函数
     *
     * @param userId        用户ID
     * @param context       Context
     * @param deviceContext 设备连接对象
     */

    public BloodPressureDevice(String userId, Context context, brivaza.android.sdk.BP.bluetooth.BluetoothHolder deviceContext) {
        // Registering on responseSubject lets the holder deliver device frames to msgByte; the
        // sender wraps the same holder, so commands and replies share one connection.
        this.userId = userId;
        this.context = context;
        this.deviceContext = deviceContext;
        this.sender = new brivaza.android.sdk.BP.bluetooth.BluetoothComm(this.deviceContext);
        this.deviceContext.responseSubject.addListener(this);
        this.observers = new brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth();
    }

    /**
     * 构造函数
     *
     * @param userId        用户ID
     * @param context       Context
     * @param deviceContext 设备连接对象
     * @param _callback     回调接口
     */

    public BloodPressureDevice(String userId, Context context, brivaza.android.sdk.BP.bluetooth.BluetoothHolder deviceContext, brivaza.android.sdk.BP.observer.bluetooth.AbiControlObserver _callback) {
        // Same setup as the three-argument constructor, plus the callback that the zeroMode paths
        // of msgByte and msgErr notify.
        this.userId = userId;
        this.context = context;
        this.deviceContext = deviceContext;
        this.sender = new brivaza.android.sdk.BP.bluetooth.BluetoothComm(this.deviceContext);
        this.deviceContext.responseSubject.addListener(this);
        this.observers = new brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth();
        this.callback = _callback;

    }

    /**
     * Builds a record stamped with the current time in whole seconds; the remote device address
     * with colons removed serves as device id and as the start of the upload id.
     */
    private com.brivaza.android.sdk.abi.data.BpRecord buildRecord(String userId,
                                                                int systolic, int pulse, int diastolic) {
        long timestamp = System.currentTimeMillis() / 1000;
        String deviceAddress = deviceContext.socket.getRemoteDevice().getAddress()
                .replace(":", "");

        String deviceName = deviceContext.socket.getRemoteDevice().getName();

        com.brivaza.android.sdk.abi.data.BpRecord record = new com.brivaza.android.sdk.abi.data.BpRecord();

        // Time zone is expressed in hours as a float: raw offset plus DST savings while daylight
        // time is in effect; e.g. a raw offset of 19800000 ms gives 5.5, and 3600000 ms of active
        // DST raises it to 6.5.
        float timezone = 0;
        float timezoneOffset = ((float) TimeZone.getDefault().getDSTSavings())
                / 3600000;
        if (TimeZone.getDefault().inDaylightTime(new Date())) {
            timezone += timezoneOffset;
        }
        timezone += TimeZone.getDefault().getRawOffset() / 3600000f;

        record.setMeasuringCategory(1); // measuringCategory
        record.setMeasuringTime(timestamp); // measuringTime
        record.setMeasuringTimeAdjusted(timestamp); // measuringTimeAdjusted
        // Upload id is a string concatenation of address, diastolic value and timestamp, so two
        // results with the same diastolic value in the same second get the same id.
        record.setUploadId(deviceAddress + diastolic + timestamp); // uploadID
        record.setLng(0d); //lng
        record.setLat(0d);//lat
        record.setTimeZone(timezone); //timeZone
        record.setBodyPosition(1); // bodyPosition
        record.setSystolic(systolic);
        record.setDiastolic(diastolic);
        record.setHeartRate(pulse);   // heartRate
        record.setArrhythmia(0); // arrhythmia 1
        record.setArrhythmiaHL(0); // arrhythmia HL
        record.setAccurateTime(timestamp); // accurateTime
        record.setAccurateTimeLocation(""); //accurateTimeLocation
        record.setRadialTime(timestamp); // radialTime Long
        record.setDeviceName(deviceName); // deviceName

        record.setDeviceId(deviceAddress);// deviceId String
        record.setDataFromSource(""); //dataFromSource
        record.setUserId(userId); // userId
        record.setPosition(1); // position Int
        record.setLeftOrRight(1); // leftOrRight
        record.setLocationLastSystolic(""); // locationLastSystolic
        record.setLocationDiastolic(""); // locationDiastolic
        record.setHandLeads(""); // handLeads
        record.setStdLeads(""); // stdLeads
        record.setFlag(0);
        return record;
    }

    /**
     * Renders a byte as eight 0/1 digits, most significant first, separated by ';'; after split,
     * index 0 is bit 7 and index 7 is bit 0, e.g. 0x09 gives "0;0;0;0;1;0;0;1".
     */
    private static String formatBits(byte b) {
        StringBuffer sb = new StringBuffer();
        sb.append((byte) ((b >> 7) & 1)).append(";");
        sb.append((byte) ((b >> 6) & 1)).append(";");
        sb.append((byte) ((b >> 5) & 1)).append(";");
        sb.append((byte) ((b >> 4) & 1)).append(";");
        sb.append((byte) ((b >> 3) & 1)).append(";");
        sb.append((byte) ((b >> 2) & 1)).append(";");
        sb.append((byte) ((b >> 1) & 1)).append(";");
        sb.append((byte) ((b >> 0) & 1));
        return sb.toString();
    }

    /**
     * Hands the credentials to an AuthDialogThread and returns at once without waiting for it.
     */
    static void startOpenApiThread(BloodPressureDevice device, Context context, String clientId, String clientSecret) {
        new AuthDialogThread(device, clientId, clientSecret, context).start();
    }

    static void startMessageThread(BloodPressureDevice device, String message) {
        new MessageThread(device, message).start();
    }

    /**
     * Decodes a status reply; all four state flags are cleared first, so a type 2 call, or a type
     * 3 call, leaves them false.
     */
    private void handleFrame(byte[] data, int cmd) {

        arrhythmiaFlag = false;
        measuring = false;
        overRange = false;
        irregular = false;

        switch (cmd) {
            case 1:
                // Index 4 to 7 of the split string are bits 3 to 0 of reply byte 6: measuring,
                // arrhythmia, irregular pulse and over range, in that order.
                String binString = BloodPressureDevice.formatBits(data[6]);
                String[] bits = binString.split(";");
                if (bits[4].equals("0")) {
                    measuring = false;
                } else {
                    measuring = true;
                }
                if (bits[5].equals("0")) {
                    arrhythmiaFlag = false;
                } else {
                    arrhythmiaFlag = true;
                }
                if (bits[6].equals("0")) {
                    irregular = false;
                } else {
                    irregular = true;
                }
                if (bits[7].equals("0")) {
                    overRange = false;
                } else {
                    overRange = true;
                }
                break;
            case 3:
                // Bit 0 of reply byte 7 selects zeroMode, which switches msgByte to the
                // checksummed layout; bit 1 picks measureMode.
                String binString2 = BloodPressureDevice.formatBits(data[7]);
                String[] bits2 = binString2.split(";");
                if (bits2[7].equals("0")) {
                    zeroMode = false;
                } else {
                    zeroMode = true;
                }
                if (bits2[6].equals("0")) {
                    measureMode = 0;
                } else {
                    measureMode = 1;
                }
                break;
        }
    }

    // 发送测量参数命令，参数未被使用
    static boolean startMeasure(BloodPressureDevice device, byte setting1, boolean enabled, byte setting2, byte setting3,
                                byte setting4, byte setting5, byte setting6, byte setting7) {
        // Clears results, readings and the dataStarted latch before sending, so samples from an
        // earlier measurement do not leak into the new one; returns whether a reply was flagged
        // during the send.
        byte[] requestData = {-95, 49, 0, 0, 75, 2, 9, 1, 11, 79};
        device.sender.responseReady = false; // 重置等待标志
        device.results = null;
        device.readings = null;
        device.dataStarted = false;
        device.sender.sendCommand(requestData);
        boolean result = device.sender.responseReady; // 检查是否收到反馈
        return device.sender.responseReady;
    }

    /**
     * Runs OpenApiVerifier on the calling thread, then posts the code as message.what with the
     * caller's obj and a Bundle carrying client id, secret and api name; connecting stays true
     * only when the code is 33.
     */
    static void verifyOpenApi(BloodPressureDevice device, Context obj, String clientId, String clientSecret) {
        device.connecting = true;
        String userId = device.userId;
        int code = new com.brivaza.android.sdk.abi.api.OpenApiVerifier().verify(device.context, "OpenApiBP", clientId, clientSecret, userId);
        Message message = new Message();
        message.what = code;
        message.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putString("clientID", clientId);
        bundle.putString("clientSecret", clientSecret);
        bundle.putString("apiName", "OpenApiBP");
        message.setData(bundle);
        device.handler.sendMessage(message);
        if (code != 33) {
            device.connecting = false;
        }
    }

    /**
     * 血压仪返回数据通知处理
     *
     * @param indata
     */
    @Override
    public void msgByte(byte[] indata) {

        // A null frame is ignored; any other frame is parsed by the layout chosen by zeroMode.
        Enumeration enu = null;
        if (null != indata) {

            // Checksummed layout: byte 0 is -96, byte 1 plus 3 equals the frame length, byte 2 is
            // a type, byte 3 a target, the payload follows, and the last byte is the low byte of
            // type + target + payload sum. Example: -96,5,0,1,0x10,0x30,0x01,0x42 passes, with
            // payload 0x10,0x30,0x01.
            if (zeroMode) {

                if (indata.length > 4) {
                    byte type = indata[2];
                    byte target = indata[3];
                    int len = indata.length;
                    byte data[] = null;
                    byte checksum;

                    if (indata[0] == -96) {
                        if (indata[1] + 3 == len) {
                            data = new byte[len - 5];
                            // The byte accumulator wraps modulo 256 on each addition, matching a
                            // one-byte checksum.
                            checksum = (byte) (indata[2] + indata[3]);
                            for (int i = 0; i < len - 5; i++) {
                                data[i] = indata[i + 4];
                                checksum += (data[i] & 0xff);
                            }
                            if (checksum != indata[len - 1]) data = null;
                        } else data = null;
                    } else data = null;

                    // Frames failing header, length or checksum checks end up null and are
                    // dropped; at least three payload bytes are needed because the switch reads
                    // data[1] and most cases read data[2].
                    if (data == null || data.length < 3) return;

                    switch (data[1]) {

                        case 0x30:

                            // The reply thread is started only when the frame's type byte is 0;
                            // the observer is notified either way.
                            if (type == 0x00) {
                                (new ZeroCommandThread(this, target)).start();
                            }

                            // Bit 0 of data[2] tells a finished zeroing step from one in progress;
                            // in the example frame data[2] is 0x01, so the finished notification
                            // fires.
                            if ((data[2] & 0x0001) == 0x0001) {
                                callback.notifyObserverZoreOver(measureMode);
                            } else {
                                callback.notifyObserverZoreIng(measureMode);
                            }
                            break;
                        case 0x32:

                            if (data.length < 4) break;
                            ackBytes[0] = data[2];
                            ackBytes[1] = data[3];
                            (new AckThread(this, target)).start();
                            callback.notifyObserverZoreOver(measureMode);
                            break;
                        case 0x36:

                            // Systolic is stored as results[0] + results[1], with results[1] as
                            // diastolic and results[2] as heart rate; e.g. 40, 80, 72 gives 120,
                            // 80 and 72. The record is written before the upload is started.
                            if (data.length < 6) break;
                            (new MeasureResultThread(this, target)).start();
                            results = new int[4];
                            results[0] = data[2] & 0x00ff;
                            results[1] = data[3] & 0x00ff;
                            results[2] = data[4] & 0x00ff;
                            results[3] = data[5] & 0x00ff;
                            callback.notifyObserverResult(measureMode, results);
                            // 记录测量结果
                            new brivaza.android.sdk.BP.sync.DatabaseHelper(context).insert("TB_BPMeasureResult", (buildRecord(userId, results[0] + results[1], results[2], results[1]))).booleanValue();
                            // 通知上传数据
                            new brivaza.android.sdk.BP.sync.ResultUploader(context, userId).upload(userId);
                            break;

                        case 0x38: {

                            (new ErrorReportThread(this, target)).start();
                            // The error code is the unsigned value of data[2], so it ranges
                            // 0..255.
                            int i = data[2] & 0x00ff;
                            callback.notifyObserverErrorMsg(measureMode, i);
                            break;
                        }
                        case 0x3a:

                            if (data.length < 4) break;
                            if (type == 0x00) {
                                (new AngleThread(this, target)).start();
                            }

                            // data[3] below 90 marks the angle as in range and reports data[2];
                            // above 90 reports 0; exactly 90 changes nothing and sends no
                            // notification.
                            if ((data[3] & 0x00ff) < 90) {
                                angleInRange = true;
                                angleValue = (data[2] & 0x00ff);
                                callback.notifyObserverAngle(measureMode, angleValue);
                            } else if ((data[3] & 0x00ff) > 90) {
                                angleInRange = false;
                                callback.notifyObserverAngle(measureMode, 0);
                            }
                            break;
                        case 0x3c:
                            if (data.length < 4) break;
                            // 发送命令
                            if (type == 0x00)
                                (new MeasureThread(this, target)).start();
                            this.extended = false;
                            this.readings = new int[8];
                            // Readings start at data[4] and stop four bytes before the payload
                            // end, at most eight; e.g. a 16-byte payload yields eight readings, a
                            // 10-byte payload only two.
                            this.pressure = (300 * ((data[2] & 0x00ff) * 256 + (data[3] & 0x00ff)) + 150) / 4096;
                            for (int i = 4; i < data.length - 4 && i - 4 < this.readings.length; i++) {

                                this.readings[i - 4] = data[i] & 0x00ff;
                                if (this.readings[i - 4] > 20 && !dataStarted) dataStarted = true;
                                if (dataStarted && dataLength < dataBuffer.length) dataBuffer[dataLength++] = data[i];
                            }
                            // 向各观察者推送数据
                            callback.notifyObserverMeasure(measureMode, pressure, readings, extended);
                            // Bit 0 of the last payload byte marks the end of the measurement;
                            // dataLength is reset so the next run fills dataBuffer from the start,
                            // while dataStarted stays on.
                            if ((data[data.length - 1] & 0x0001) == 0x0001) {
                                // 测量结束
                                dataLength = 0;
                                callback.notifyObserverMeasureFinish(measureMode);
                            }
                            break;

                        case 0x3d:

                            if (data.length < 4) break;
                            if (type == 0x00) {
                                (new MeasureExtThread(this, target)).start();
                            }
                            this.extended = true;
                            this.readings = new int[8];
                            // Same parsing as the 0x3c case, differing only in setting extended to
                            // true and starting a different reply thread.
                            this.pressure = (300 * ((data[2] & 0x00ff) * 256 + (data[3] & 0x00ff)) + 150) / 4096;
                            for (int i = 4; i < data.length - 4 && i - 4 < this.readings.length; i++) {

                                this.readings[i - 4] = data[i] & 0x00ff;
                                if (this.readings[i - 4] > 20 && !dataStarted) dataStarted = true;
                                if (dataStarted && dataLength < dataBuffer.length) dataBuffer[dataLength++] = data[i];
                            }
                            callback.notifyObserverMeasure(measureMode, pressure, readings, extended);

                            if ((data[data.length - 1] & 0x0001) == 0x0001) {
                                // 测量结束
                                dataLength = 0;
                                callback.notifyObserverMeasureFinish(measureMode);
                            }
                            break;

                        case 0x3e:

                            if (data.length < 4) break;
                            // Pressure-only frame: the same scaling as the measurement frames,
                            // with no readings.
                            int whole = (data[2] & 0x00ff) * 256 + (data[3] & 0x00ff);
                            this.pressure = (300 * whole + 150) / 4096;
                            // 更新气压状态
                            if (type == 0x00) {
                                (new PressureThread(this, target)).start();
                            }
                            callback.notifyObserverPressure(measureMode, pressure);
                            break;
                    }
                }

            } else {

                // Unchecked layout: no header, length or checksum test; byte 2 is a flag, byte 3 a
                // target, byte 5 the opcode and the payload starts at byte 6. Reply threads for
                // zeroing, angle, measurement and pressure frames start only when the flag is 0.
                if (indata.length > 5) {

                    byte type = indata[5]; // type
                    byte flag = indata[2];
                    byte target = indata[3]; // target
                    switch (type) {

                        case 0x30: // 0x30

                            if (flag == 0x00) {
                                (new ZeroReplyThread(this, target)).start();
                            }

                            enu = observers.getObservers();
                            while (enu.hasMoreElements()) {

                                Interface_Observer_Bluetooth observer = (Interface_Observer_Bluetooth) enu.nextElement();
                                // When byte 6 is missing the frame counts as zeroing in progress.
                                if (indata.length > 6 && (indata[6] & 0x0001) == 0x0001) observer.msgZeroOver();
                                else observer.msgZeroIng();
                            }
                            break;

                        case 0x32:

                            if (indata.length < 8) break;
                            ackBytes[0] = indata[6];
                            ackBytes[1] = indata[7];
                            (new AckReplyThread(this, target)).start();
                            enu = observers.getObservers();
                            while (enu.hasMoreElements()) {

                                ((Interface_Observer_Bluetooth) enu.nextElement()).msgZeroOver();
                            }
                            break;

                        case 0x36: // 0x36

                            // Ten bytes are needed to reach indata[9]; the record is built with
                            // the same mapping as the checksummed 0x36 case.
                            if (indata.length < 10) break;
                            (new ResultReplyThread(this, target)).start();
                            results = new int[4];
                            results[0] = indata[6] & 0x00ff;
                            results[1] = indata[7] & 0x00ff;
                            results[2] = indata[8] & 0x00ff;
                            results[3] = indata[9] & 0x00ff;
                            enu = observers.getObservers();
                            while (enu.hasMoreElements()) {

                                ((Interface_Observer_Bluetooth) enu.nextElement()).msgResult(results);
                            }
                            // 记录测量结果
                            new brivaza.android.sdk.BP.sync.DatabaseHelper(context).insert("TB_BPMeasureResult", (buildRecord(userId, results[0] + results[1], results[2], results[1]))).booleanValue();
                            // 通知上传数据
                            new brivaza.android.sdk.BP.sync.ResultUploader(context, userId).upload(userId);
                            break;

                        case 0x38: { // 0x38

                            if (indata.length < 7) break;
                            (new ErrorReplyThread(this, target)).start();
                            int i = indata[6] & 0x00ff;
                            enu = observers.getObservers();
                            while (enu.hasMoreElements()) {

                                ((Interface_Observer_Bluetooth) enu.nextElement()).msgError(i);
                            }
                            break;
                        }

                        case 0x3a: // 0x3a

                            if (indata.length < 8) break;
                            // 发送命令
                            if (flag == 0x00) {
                                (new AngleReplyThread(this, target)).start();
                            }

                            // Same threshold rule as the checksummed angle frame, but the result
                            // goes through observers instead of the callback.
                            if ((indata[7] & 0x00ff) < 90) {
                                angleInRange = true;
                                angleValue = (indata[6] & 0x00ff);
                                observers.notifyObserverAngle(angleValue);
                            } else if ((indata[7] & 0x00ff) > 90) {
                                angleInRange = false;
                                observers.notifyObserverAngle(0);
                            }
                            break;

                        case 0x3c:

                            if (indata.length < 8) break;
                            // 发送命令
                            if (flag == 0x00)
                                (new MeasureReplyThread(this, target)).start();
                            this.extended = false;
                            this.readings = new int[8];
                            this.pressure = (300 * ((indata[6] & 0x00ff) * 256 + (indata[7] & 0x00ff)) + 150) / 4096;

                            // Readings run from indata[8] up to five bytes before the end, at most
                            // eight; e.g. a 21-byte frame yields indices 8..15. This layout has no
                            // end-bit check, so dataLength is not reset and no finish notification
                            // is sent here.
                            for (int i = 8; i < indata.length - 5 && i - 8 < this.readings.length; i++) {

                                this.readings[i - 8] = indata[i] & 0x00ff;
                                if (this.readings[i - 8] > 20 && !dataStarted) dataStarted = true;
                                if (dataStarted && dataLength < dataBuffer.length) dataBuffer[dataLength++] = indata[i];
                            }
                            observers.notifyObserverMeasure(pressure, readings, extended);
                            break;

                        case 0x3d: // 0x3d
                            if (indata.length < 8) break;
                            if (flag == 0x00) {
                                (new MeasureExtReplyThread(this, target)).start();
                            }

                            this.extended = true;
                            this.readings = new int[8];
                            // Same as the 0x3c case except extended is true and a different reply
                            // thread is used.
                            this.pressure = (300 * ((indata[6] & 0x00ff) * 256 + (indata[7] & 0x00ff)) + 150) / 4096;
                            for (int i = 8; i < indata.length - 5 && i - 8 < this.readings.length; i++) {

                                this.readings[i - 8] = indata[i] & 0x00ff;
                                if (this.readings[i - 8] > 20 && !dataStarted) dataStarted = true;
                                if (dataStarted && dataLength < dataBuffer.length) dataBuffer[dataLength++] = indata[i];
                            }
                            observers.notifyObserverMeasure(pressure, readings, extended);
                            break;

                        case 0x3e:
                            if (indata.length < 8) break;
                            // compute pressure

                            this.pressure = (300 * ((indata[6] & 0x00ff) * 256 + (indata[7] & 0x00ff)) + 150) / 4096;
                            // 更新气压状态
                            if (flag == 0x00) {
                                (new PressureReplyThread(this, target)).start();
                            }
                            enu = observers.getObservers();
                            while (enu.hasMoreElements()) {

                                ((Interface_Observer_Bluetooth) enu.nextElement()).msgPressure(pressure);
                            }
                            break;

                    }
                }
            }
        }
    }

    /**
     * 认证
     *
     * @return boolean
     */
    public final boolean authenticate() {

        // Challenge exchange: 16 random bytes, with negative ones negated, are transposed and sent
        // after 0xA1 0xFA. A reply of at least 50 bytes is split into three 16-byte blocks at
        // offsets 2, 18 and 34. The first block, through xxteaTransform with key, yields a
        // temporary key; the second, through that key, must equal the original random bytes or the
        // method returns false. The third gives a session key, sent back transposed after 0xA1
        // 0xFC. Only a final reply whose byte 1 is 0xFD returns true.
        boolean result = false;

        byte[] random = new byte[16];
        byte[] part2 = new byte[16];
        byte[] part3 = new byte[16];
        byte[] part4 = new byte[16];
        byte[] key = new byte[16]; // 密钥占位符

        // step 1
        SecureRandom r = new SecureRandom();
        r.nextBytes(random);
        for (int i = 0; i < 16; i++)
            if (random[i] < 0) random[i] = (byte) (0 - random[i]);
        // \step 1

        byte[] randomEnc = sender.transposeBlock(random);

        // step 2
        byte[] request = new byte[18];
        request[0] = (byte) 0xA1; // type
        request[1] = (byte) 0xFA; // cmd
        for (int i = 0; i < 16; i++) request[i + 2] = randomEnc[i];
        byte[] reply = sender.sendCommand(request);
        // \step 2

        // step 3
        if (null != reply) {
            if (reply.length >= 50) {
                for (int i = 0; i < 16; i++) {
                    part4[i] = reply[i + 2]; // reply
                    part2[i] = reply[i + 18]; // enc randomseed
                    part3[i] = reply[i + 34]; // enc random
                }
            }
            byte[] tempKey = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part4), key);
            byte[] result2 = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part2), tempKey);
            // decrypt to get random seed
            // compare if they are equal
            if (sender.isSameBlock(random, result2, 16) == false) return false;
            byte[] sessionKey = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part3), tempKey);
            // reencrypt
            byte[] sessionReEnc = sender.transposeBlock(sessionKey);
            request = new byte[18];
            request[0] = (byte) 0xA1; // type
            request[1] = (byte) 0xFC; // cmd
            for (int i = 0; i < 16; i++) request[i + 2] = sessionReEnc[i];
            reply = sender.sendCommand(request);
            if (reply != null && !reply.equals("")) {
                if (reply[1] == (byte) 0xFD) result = true;
                else if (reply[1] == (byte) 0xFE) result = false;
            }
        }
        // \step 3
        return result;
    }

    /**
     * 请求时间模式
     *
     * @param type
     * @return
     */
    public final boolean requestStatus(int type) {

        // Sends the local time as year minus 2000, a 1-based month (Calendar.MONTH counts from 0),
        // day, hour, minute and second, one byte each after 0xA1 0x21.
        boolean result = true;
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getDefault());
        int year = cal.get(Calendar.YEAR);

        year = year - 2000;

        int month = cal.get(Calendar.MONTH);
        int date = cal.get(Calendar.DATE);

        month = month + 1;

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        byte header = -95, cmd = 0x21;
        byte[] request = {header, cmd, (byte) year, (byte) month, (byte) date, (byte) hour, (byte) minute, (byte) second};
        byte[] reply = sender.sendCommand(request);
        // 发送命令
        StringBuffer strBuffer = new StringBuffer();
        if (reply != null) {
            for (byte b : reply) {

                strBuffer.append(b + ";");
            }
        }

        if (reply != null) {
            // Only types 1 to 3 parse the reply through handleFrame; any other type still sends
            // the time and returns true when a reply arrives. A missing reply returns false with
            // the flags untouched.
            switch (type) {
                case 1:
                    this.handleFrame(reply, 1);
                    break;
                case 2:
                    this.handleFrame(reply, 2);
                    break;
                case 3:
                    this.handleFrame(reply, 3);
                    break;
            }
        } else {
            return false;
        }

        return result;
    }

    /**
     * Runs AuthRunnable on a new thread and returns true at once, whatever the outcome of
     * authentication.
     */
    public final boolean startOpenApi(Context context, String optId, String optPass) {
        new Thread((new AuthRunnable(this, context, optId, optPass))).start();
        return true;
    }

    /**
     * 第二种认证方式
     *
     * @return
     */
    public final boolean authenticateAlt() {

        // Runs the same exchange as authenticate, step for step: random challenge after 0xA1 0xFA,
        // three reply blocks, comparison of the second block with the challenge, and the session
        // key sent after 0xA1 0xFC, with 0xFD in byte 1 of the final reply meaning success.
        boolean result = false;

        byte[] random = new byte[16];
        byte[] part2 = new byte[16];
        byte[] part3 = new byte[16];
        byte[] part4 = new byte[16];
        byte[] key = new byte[16]; // 密钥占位符
        SecureRandom r = new SecureRandom();

        r.nextBytes(random);
        for (int i = 0; i < 16; i++)
            if (random[i] < 0) random[i] = (byte) (0 - random[i]);

        byte[] randomEnc = sender.transposeBlock(random);
        byte[] request = new byte[18];
        byte[] reply = null;

        request[0] = (byte) 0xA1; // type
        request[1] = (byte) 0xFA; // cmd

        for (int i = 0; i < 16; i++) request[i + 2] = randomEnc[i];
        reply = sender.sendCommand(request);

        if (reply != null) {
            if (reply.length >= 50) {
                for (int i = 0; i < 16; i++) {

                    part4[i] = reply[i + 2]; // reply
                    part2[i] = reply[i + 18]; // enc randomseed
                    part3[i] = reply[i + 34]; // enc random
                }
            }
            byte[] tempKey = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part4), key);
            byte[] result2 = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part2), tempKey);
            // decrypt to get random seed
            // compare if they are equal
            if (sender.isSameBlock(random, result2, 16) == false) return false;
            byte[] sessionKey = brivaza.android.sdk.BP.bluetooth.CryptoUtil.xxteaTransform(sender.transposeBlock(part3), tempKey);

            // reencrypt
            byte[] sessionReEnc = sender.transposeBlock(sessionKey);

            request = new byte[18];
            request[0] = (byte) 0xA1; // type
            request[1] = (byte) 0xFC; // cmd

            for (int i = 0; i < 16; i++) request[i + 2] = sessionReEnc[i];
            reply = sender.sendCommand(request);

            if (reply != null && !reply.equals("")) {
                if (reply[1] == (byte) 0xFD) result = true;
                else if (reply[1] == (byte) 0xFE) result = false;
            }
        }
        return result;
    }

    public final boolean queryBattery() {
        boolean result = false;
        // Five-byte request with 0xA1 0x20 in front and the rest left as zero.
        byte[] requestData = new byte[5];

        requestData[0] = (byte) 0xA1;
        requestData[1] = (byte) 0x20;
        // 发送命令
        byte[] replyData = sender.sendCommand(requestData); // 收到血压监护仪发回的反馈信息

        if (replyData == null) {
            battery = -1;
        } else if (replyData.length > 2 && replyData[1] == (byte) 0x20 && replyData[2] >= 0 && replyData[2] <= 100) {
            battery = replyData[2];
            result = true;
        } else battery = 0;

        return result;
    }

    public final int getBattery() {
        return battery;
    }

    /**
     * Returns whether any reply was flagged while the 0xA1 0x3F command was sent; the reply
     * content itself is not examined here.
     */
    public final boolean checkCuff() {
        byte[] requestData = new byte[5];
        boolean result = false;

        requestData[0] = (byte) 0xA1;
        requestData[1] = (byte) 0x3F;
        sender.responseReady = false; // 重置等待标志
        sender.sendCommand(requestData);
        result = sender.responseReady; // 检查是否收到反馈
        return result;
    }

    /**
     * Clears results, readings and dataStarted like startMeasure does, so a stopped run leaves no
     * partial data for the next one.
     */
    public final boolean stopMeasure() {
        byte[] requestData = new byte[5];
        boolean result = false;

        requestData[0] = (byte) 0xA1;
        requestData[1] = (byte) 0x50;
        sender.responseReady = false; // 重置等待标志
        results = null;
        readings = null;
        dataStarted = false;
        sender.sendCommand(requestData);
        result = sender.responseReady; // 检查是否收到反馈
        result = sender.responseReady; // 检查是否收到反馈
        return result;
    }

    /**
     * Like checkCuff, reports only whether a reply was flagged during the send of 0xA1 0x37.
     */
    public final boolean requestMode() {
        boolean result = false;
        byte[] requestData = new byte[5];
        requestData[0] = (byte) 0xA1;
        requestData[1] = (byte) 0x37;
        sender.responseReady = false; // 重置等待标志
        sender.sendCommand(requestData); // 发送命令
        result = sender.responseReady; // 检查是否收到反馈
        return result;
    }

    /**
     * Static, so angle state written by msgByte is shared by every BloodPressureDevice in the
     * process.
     */
    public static boolean angleInRange = false;
    public static int angleValue = 0;

    /**
     * Differs from angleQuery only in its third byte.
     */
    public static byte[] angleRequest = {-95, 58, 85, 0, 0};

    public static byte[] angleQuery = {-95, 58, 0, 0, 0};

    /**
     * 处理设备断开通知
     */
    @Override
    public void msgErr() {

        // Disconnection is routed like frames: the callback in zeroMode, otherwise each registered
        // observer's msgPowerOff.
        Enumeration enu = null;

        if (zeroMode) {
            callback.notifyObserverPowerOff(measureMode);
        } else {

            enu = observers.getObservers();
            while (enu.hasMoreElements()) {

                ((Interface_Observer_Bluetooth) enu.nextElement()).msgPowerOff();
            }
        }
    }

}
