/*
 * Sends command frames as audio through a WavePlayer and waits for the matching reply delivered by
 * the TunnerThread receiver. sendCommand builds a frame of header, length, command, sequence,
 * payload and checksum, plays it up to three times, and polls receiveResponse after each play.
 * msgByte stores each incoming frame in a field that receiveResponse consumes, and both methods
 * synchronize on this object. receiveResponse checks the frame structure, the length and marker
 * bytes for the given key, and the additive checksum before it returns the payload.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.Build;
import android.os.SystemClock;

import com.houxiyang.guitar.Utils.TunnerThread;
import com.houxiyang.guitar.Utils.WavePlayer;
import com.brivaza.android.sdk.bg.callback.MsgByteListener;

public final class SerialCommandA implements MsgByteListener {
    boolean logEnabled;
    WavePlayer serialPort;
    /**
     * Written into every outgoing frame; nothing in this class changes it after the constructor,
     * so it stays 0.
     */
    private int sequence;
    /**
     * Latest frame from the receiver; set by msgByte and cleared by receiveResponse, both under
     * this object's lock.
     */
    private byte[] received;

    public SerialCommandA(TunnerThread thread)
    {
        this.logEnabled = true;
        this.serialPort = new WavePlayer();
        this.serialPort.init();
        this.sequence = 0;
        thread.receiver.removeListener(this);
        thread.receiver.addListener(this);
    }

    /**
     * Formats the first count bytes as upper-case two-digit hex with no separators, so {10, -1}
     * gives "0AFF".
     */
    private static String bytesToHex(byte[] bs, int count)
    {
        String hexStr = "";
        int i = 0;
        String str;
        for(; i < count; i++) {
            str = Integer.toHexString(bs[i] & 0xff);
            if(str.length() == 1)
                str = (new StringBuilder(String.valueOf('0'))).append(str).toString();
            hexStr = (new StringBuilder(String.valueOf(hexStr))).append(str.toUpperCase()).toString();
        }
        return hexStr;
    }

    public final void setTimeouts()
    {
    	WavePlayer serialHandler = this.serialPort;
        // Plays five values of 1000; sendCommand calls this on HTC models for keys 30 and 43.
        serialHandler.play(new int[] {1000, 1000, 1000, 1000, 1000});
    }

    public final byte[] sendCommand(byte byte0, byte bs1[], int i)
    {
    	byte frameData[] = null;
    	byte sendData[] = null;
        int j = 0;
        if(bs1 != null) {
        	// Frame layout is fixed header, payload length plus 2, command, sequence, payload,
        	// checksum, so the frame is 5 bytes longer than the payload.
        	sendData = new byte[bs1.length + 5];
        	sendData[0] = -80;
            sendData[1] = (byte)(bs1.length + 2);
            sendData[2] = byte0;
            sendData[3] = (byte)sequence;
            // The checksum is the byte sum of command, sequence and payload, wrapping at 256;
            // command 1, sequence 0 and payload {2, 3} give 6.
            byte byte1 = (byte)(sendData[2] + sendData[3]);
            j = 0;
            while(j < bs1.length) {
            	sendData[j + 4] = bs1[j];
                byte1 += sendData[j + 4];
                j++;
            }
            sendData[bs1.length + 4] = byte1;
        }
        // WaveCodec turns the frame into bits and then into the int samples that WavePlayer plays.
        int intData[] = WaveCodec.toSamples(WaveCodec.toBits(sendData));
        if(sendData.length != 0) {
            // The post-decrement check lets the body run for k = 3, 2 and 1 and stops at 0, so the
            // frame is sent at most three times.
            int k = 3;
            do {
            	int l;
                if(k-- == 0)
                    break;
                if(logEnabled) {
                    bytesToHex(sendData, sendData.length);
                }
                serialPort.play(intData);
                // Each send polls up to 1000 times about 1 ms apart, or 500 times when Build.MODEL
                // contains "HTC".
                l = 1000;
                if(Build.MODEL.contains("HTC"))
                    l = 500;
                do {
                	if(l-- <= 0)
                        break;
                	// After the first decrement l is 499 only when it started at 500, so on HTC
                	// models setTimeouts runs once per send, and only for keys 30 and 43.
                	if(Build.MODEL.contains("HTC") && l == 499 && (i == 30 || i == 43)) {
                		setTimeouts();
                    }
                	// The key selects the expected reply shape in receiveResponse; null means no
                	// valid reply has arrived yet.
                	frameData = receiveResponse(i);
                    if(frameData != null)
                        break;
                    SystemClock.sleep(1L);
                } while(true);
                if(frameData != null)
                    break;
            } while(true);
        }
        return frameData;
    }

    public final synchronized byte[] receiveResponse(int key)
    {
        byte bData[];
    	// A stored frame is consumed by this call whether or not it passes, so a rejected frame is
    	// never checked again.
    	if(this.received != null) {
    		byte framedData[] = this.received;
            int i = framedData.length;
            if(i < 5) {
                bData = null;
            } else {
                if(logEnabled) {
                	bytesToHex(framedData, i);
                }
                // Structure checks: fixed first byte, second byte equal to frame length minus 3,
                // and a fixed fifth byte.
                if(framedData[0] != -96) {
                    bData = null;
                } else if(framedData[1] + 3 != i) {
                    bData = null;
                } else if(framedData[4] != -94) {
                    bData = null;
                } else {
                	// The checksum starts from bytes 2 to 4 and then adds each copied payload
                	// byte; for a 7-byte frame, bytes 2 to 5 are summed and compared with byte 6.
                	byte byte2 = (byte)(framedData[2] + framedData[3] + framedData[4]);
                	// keys without a dedicated check accept any well-formed frame
                	boolean flag = true;
                    // Each listed key fixes the total length and marker bytes; key 0 needs a
                    // 7-byte frame with byte 5 equal to 1, and keys 60 to 65 differ only in the
                    // expected byte 2.
                    if(key == 0) {
                        flag = i == 7 && framedData[5] == 1;
                    } else if(key == 1) {
                        flag = i == 22 && framedData[5] == 32;
                    } else if(key == 2) {
                        flag = i == 7 && (framedData[5] == 45 || framedData[5] == 46);
                    } else if(key == 32) {
                        flag = i == 22 && framedData[2] == 50 && framedData[5] == 63;
                    } else if(key == 31) {
                        flag = i == 16 && framedData[2] == 49 && framedData[5] == 63;
                    } else if(key == 30) {
                        flag = i == 28 && framedData[2] == 48 && framedData[5] == 63;
                    } else if(key == 43) {
                        flag = i == 23 && framedData[2] == 34 && framedData[5] == -5;
                    } else if(key == 42) {
                        flag = i == 23 && framedData[2] == 33 && framedData[5] == -5;
                    } else if(key == 41) {
                        flag = i == 23 && framedData[2] == 32 && framedData[5] == -5;
                    } else if(key == 40) {
                        flag = i == 7 && (framedData[5] == -3 || framedData[5] == -2);
                    } else if(key == 51) {
                        flag = i == 7 && framedData[5] == 80;
                    } else if(key == 50) {
                        flag = i == 7 && framedData[5] == 80;
                    } else if(key == 65) {
                        flag = i == 7 && framedData[2] == -91 && framedData[5] == 37;
                    } else if(key == 64) {
                        flag = i == 7 && framedData[2] == -92 && framedData[5] == 37;
                    } else if(key == 63) {
                        flag = i == 7 && framedData[2] == -93 && framedData[5] == 37;
                    } else if(key == 62) {
                        flag = i == 7 && framedData[2] == -94 && framedData[5] == 37;
                    } else if(key == 61) {
                        flag = i == 7 && framedData[2] == -95 && framedData[5] == 37;
                    } else if(key == 60) {
                        flag = i == 7 && framedData[2] == -96 && framedData[5] == 37;
                    }
                    if(flag) {
                        if(logEnabled) {
                            bytesToHex(framedData, framedData.length);
                        }
                        // The payload copy starts at byte 5 and stops before the last byte, which
                        // holds the checksum.
                        bData = new byte[framedData.length - 5];
                        for(int k = 0; k < framedData.length - 6; k++) {
                        	bData[k] = framedData[k + 5];
                            byte2 += bData[k];
                        }
                        if(logEnabled) {
                        	byte sum[] = new byte[1];
                            sum[0] = byte2;
                            bytesToHex(sum, 1);
                        }
                        // On a mismatch the payload is dropped, and the frame itself is gone once
                        // received is cleared below.
                        if(byte2 != framedData[framedData.length - 1]) {
                            bData = null;
                        }
                    } else {
                    	bData = null;
                    }
                }
            }
            this.received = null;
        } else {
            bData = null;
        }
        return bData;
    }

    @Override
    public final synchronized void msgByte(byte msg[])
    {
        // Overwrites any frame not yet consumed, so only the latest reply is examined.
        this.received = msg;
    }
}
