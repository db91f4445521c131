/*
 * Sends command frames as audio through a WavePlayer and reads replies delivered by the
 * TunnerThread receiver. The first byte of each frame packs a 4-bit checksum in its high nibble
 * and the payload length in its low nibble. sendCommand and sendShortCommand build and play
 * frames. msgByte stores each incoming frame in a field that sendCommand takes under this object's
 * lock and passes to parseResponse. The sequence counter grows by 2 on each sendCommand and is
 * reset from each accepted reply.
 */
package com.brivaza.android.sdk.bg.audio;

import android.os.SystemClock;

import com.houxiyang.guitar.Utils.TunnerThread;
import com.houxiyang.guitar.Utils.WavePlayer;
import com.brivaza.android.sdk.bg.callback.MsgByteListener;

public final class SerialCommandB implements MsgByteListener {
    boolean logEnabled;
    WavePlayer serialPort;
    private byte[] received;
    /**
     * Next sequence for sendCommand; parseResponse sets it to the reply's sequence byte plus 1
     * when a reply passes.
     */
    private int sequence;

    public SerialCommandB(TunnerThread thread)
    {
        this.logEnabled = true;
        this.serialPort = new WavePlayer();
        this.serialPort.init();
        this.sequence = 0;
        thread.receiver.removeListener(this);
        thread.receiver.addListener(this);
    }

    /**
     * Returns the bytes after the 3-byte header, or null when the frame is too short, its length
     * nibble is wrong, the key's shape check fails or the nibble checksum differs.
     */
    private byte[] parseResponse(byte[] responseData, int key)
    {
        if(responseData == null) {
            return null;
        }
        byte responseData1[] = responseData;
        if(logEnabled) {
            String s1 = (new StringBuilder("开始解析=")).append(bytesToHex(responseData1, responseData1.length)).toString();
        }

        int i = responseData1.length;
        if(i < 3) {
            return null;
        }

        // The low nibble of byte 0 is the payload length, so a frame whose nibble is 1 must be 4
        // bytes long.
        if((responseData1[0] & 0xf) + 3 != i) {
            return null;
        }

        // keys without a dedicated check accept any well-formed frame
        boolean flag = true;
        // Per-key shape rules; key 40 accepts a 4-byte frame whose payload byte is -3 or -2, and
        // keys 60 to 66 share one rule.
        if(key == 0) {
        	flag = i == 7 && responseData1[5] == 1;
        } else if(key == 1) {
        	flag = i == 22 && responseData1[5] == 32;
        } else if(key == 2) {
        	flag = i == 13 && responseData1[3] == -48;
        } else if(key == 3) {
        	flag = i == 4;
        } else if(key == 31) {
        	flag = i == 17 && responseData1[3] == -31;
        } else if(key == 32) {
        	flag = i == 13 && responseData1[3] == -30;
        } else if(key == 33) {
        	flag = i == 7 && responseData1[3] == -29;
        } else if(key == 34) {
        	flag = i == 7 && responseData1[3] == -28;
        } else if(key == 35) {
        	flag = i == 11 && responseData1[3] == -27;
        } else if(key == 36) {
        	flag = i == 12 && responseData1[3] == -26;
        } else if(key == 42) {
        	flag = i == 18 && responseData1[3] == -5;
        } else if(key == 41) {
        	flag = i == 13;
        } else if(key == 40) {
        	flag = i == 4 && (responseData1[3] == -3 || responseData1[3] == -2);
        } else if(key == 52 || key == 51 || key == 50) {
        	flag = i == 4 && responseData1[3] == 80;
        } else if(key == 66 || key == 65 || key == 64 || key == 63 || key == 62 || key == 61 || key == 60) {
        	flag = i == 4 && responseData1[3] == 37;
        }

	    if(!flag) {
	    	return null;
	    }
	    if(logEnabled) {
	        String s5 = (new StringBuilder("指令=")).append(bytesToHex(responseData1, responseData1.length)).toString();
	    }
	    // The high nibble of byte 0 is the checksum sent by the device.
	    int j = (byte)(responseData1[0] >> 4 & 0xf);
	    // The sum covers bytes 1 and 2 plus every payload byte, wrapping at 256.
	    byte b1 = (byte)(responseData1[1] + responseData1[2]);
	    byte responseData2[] = new byte[responseData1.length - 3];

	    for(int s = 0; s < responseData1.length - 3; s++) {
	    	responseData2[s] = responseData1[s + 3];
	        b1 += responseData2[s];
	    }

	    if(logEnabled) {
	        String s6 = (new StringBuilder("total=")).append(bytesToHex(new byte[] {
	    		b1
	        }, 1)).toString();
	    }

	    // Folds the sum into 4 bits by adding its two nibbles and keeping the low nibble: 0x5A
	    // gives 5 + 10 = 15, and 0x9A gives 9 + 10 = 19, kept as 3.
	    b1 = (byte)((byte)((byte)((b1 & 0xf0) >> 4) + (byte)(b1 & 0xf)) & 0xf);
	    if(logEnabled) {
	        String s7 = (new StringBuilder("sum=")).append(bytesToHex(new byte[] {
	    		b1
	        }, 1)).toString();
	    }

	    if(b1 != j) {
	        return null;
	    }
	    // The next sendCommand continues from the reply's sequence byte plus 1.
	    sequence = 1 + responseData1[2];
	    return responseData2;
    }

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

    public final void sendShortCommand(byte byte0, byte byte1)
    {
        // The frame is [header, 0, sequence + 1, byte1] with length nibble 1. With sequence 0 and
        // byte1 89, the sum is 90 (0x5A), its nibbles fold to 15, and the header becomes 1 + (15
        // << 4), i.e. 0xF1.
        byte bs0[] = new byte[4];
        bs0[1] = 0;
        bs0[2] = (byte)(1 + sequence);
        bs0[3] = byte1;
        byte byte2 = (byte)(bs0[1] + bs0[2] + bs0[3]);
        // The fold is not masked here, but shifting left by 4 and casting to byte drops the carry,
        // which matches the 0xf mask in parseResponse.
        byte2 = (byte)((byte)(byte2 & 0xf) + (byte)((byte2 & 0xf0) >> 4));
        bs0[0] = (byte)(1 + (byte)(byte2 << 4));
        if(logEnabled) {
            bytesToHex(bs0, bs0.length);
        }
        int bsss[] = WaveCodec.toSamples(WaveCodec.toBits(bs0));
        // No reply is awaited and sequence is left unchanged.
        serialPort.playFrame(bsss);
    }

    public final byte[] sendCommand(byte byte0, byte bs1[], int i)
    {
        byte response[] = null;
        ResponseCache.data = null;
        byte bs2[] = null;
        int j = 0;
        if(bs1 != null) {
            bs2 = new byte[bs1.length + 3];
            bs2[1] = byte0;
            // The current sequence goes into the frame, and then the counter moves on by 2.
            bs2[2] = (byte)sequence;
            sequence = 2 + sequence;
            byte byte1 = (byte)(bs2[1] + bs2[2]);
            j = 0;
            while(j < bs1.length) {
            	bs2[j + 3] = bs1[j];
                byte1 += bs2[j + 3];
                j++;
            }

            // The high nibble is the folded checksum of bytes 1 onward, and the low nibble is
            // payload length & 0xf. Command 16, sequence 0 and payload {1} sum to 0x11, fold to 2,
            // and give header 0x21.
            byte1 = (byte)((byte)((byte)((byte1 & 0xf0) >> 4) + (byte)(byte1 & 0xf)) << 4);
            byte1 = (byte)((byte)(bs1.length & 0xf) + byte1);
            bs2[0] = byte1;
        }
        int ai[] = WaveCodec.toSamples(WaveCodec.toBits(bs2));
        // The poll count per send grows with frame length: a 5-byte frame gives ((5 + 1) * 11.6 +
        // 440.8) * 1.5 = 765.6, truncated to 765.
        double timeout = ((bs2.length + 1) * 11.6D + 440.8D) * 1.5D;
        j = (int)timeout;
        if(bs2.length != 0) {
            // At most five sends, each followed by up to j polls about 1 ms apart.
            int k = 5;
            do {
            	int l;
                if(k-- == 0)
                    break;
                if(logEnabled) {
                	String s2 = (new StringBuilder("sendCommand=")).append(bytesToHex(bs2, bs2.length)).toString();
                }
                serialPort.playFrame(ai);
                l = j;
                if(j == 0)
                    l = 1000;
                do {
                	if(l-- <= 0)
                		break;
                	byte frame[];
                	// The frame is taken under the lock that msgByte uses; frames of 3 bytes or
                	// fewer are left in place and not parsed.
                	synchronized(this) {
                		frame = received;
                		if(frame != null && frame.length > 3)
                			received = null;
                	}
                	if(frame != null && frame.length > 3) {
                		// When parseResponse accepts the frame, it also moves sequence to follow
                		// the reply.
                		response = parseResponse(frame, i);
                	} else {
                		response = null;
                	}
                	if(response != null)
                		break;
                	SystemClock.sleep(1L);
                } while(true);

                if(response != null)
                    break;
            } while(true);
        }

        return response;
    }

    @Override
    public final void msgByte(byte msg[])
    {
        synchronized(this) {
            // Overwrites any frame not yet taken, so only the latest reply is seen.
            this.received = msg;
        }
    }
}
