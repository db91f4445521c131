/*
 * Frames outgoing commands and parses replies that a SocketReadThread leaves in its public buffer
 * and readLength. sendCommand sends a frame and polls for a reply over up to three attempts;
 * receiveLoop waits for incoming data and pollOnce checks for it once. Bytes that pass
 * isValidHeader only set done, while anything else goes to parseFrame, which sets response and
 * status or nulls response. The static sequence is reset to 1 by each new handler and advances by
 * 2 after each sendCommand or sendAck.
 */
package com.brivaza.android.sdk.bp.protocol;

import android.os.SystemClock;

import brivaza.android.sdk.BP.usb.UartInterface;

// 应答处理
public class ProtocolHandler {
	public byte[] response;
	public boolean done;
	public byte status;
	public int received;
	public int idleCount;
	public boolean timedOut;
	private UartInterface uart;
	public String label;

	public SocketReadThread reader;
	private static int sequence;

	public ProtocolHandler(SocketReadThread reader) {
		this.response = null;
		this.done = false;
		this.status = 0;
		this.received = 0;
		this.idleCount = 0;
		this.timedOut = false;
		this.reader = reader;
		sequence = 1;
	}

	/**
	 * Sleeps 50 ms per empty check; every 50 checks (about 2.5 s) set timedOut and restart the
	 * count, but the loop keeps waiting and returns only after data arrives.
	 */
	public void receiveLoop() {
		while((reader.readLength == 0)){
			this.idleCount++;
			if (this.idleCount == 50) {
				this.timedOut = true;
				this.idleCount = 0;
			}
			SystemClock.sleep(50);
		}

		// 清零前保存读取长度
		int tempReadLength = reader.readLength;
		this.idleCount = 0;
		// Zeroed so the same bytes are not handled again on the next poll.
		reader.readLength = 0;

		if(!isValidHeader(reader.buffer)){
			parseFrame(reader.buffer,tempReadLength);
		}else{
			if (isValidHeader(reader.buffer))
			{
				this.done = true;
			}
		}
	}

	/**
	 * 判断帧头是否正确
	 */
	public boolean isValidHeader(byte[] msg){
		if(msg[0] == (byte)0xA0 && msg[2] == (byte)0xA0 && msg[4]==(byte)0xA1)
			return true;
		else
			return false;
	}

	/**
	 * 发送收到指令的确认
	 */
	public void sendAck(int aa) {
		// Example: aa = 5 gives 0xB0, 3, 0xA0, 6, 0xA1, and the byte sum 0xA0 + 6 + 0xA1 = 327 is
		// stored as 0x47.
		byte[] ack = new byte[6];
		ack[0] =(byte) 0xB0;
		ack[1] = 3;
		ack[2] = (byte)0xA0;
		ack[3] = (byte) (aa + 1);
		ack[4] = (byte) 0xA1;
		ack[5] = (byte) (ack[2] + ack[3] + ack[4]);
		reader.send(ack);
		sequence += 2;
	}
	public void setUart(UartInterface aUart) {
		this.uart = aUart;
	}

	/**
	 * 串口发送一条指令
	 */
	public void sendCommand(byte[] commandData) {
		if (commandData.length == 0) {
			return;
		}

		boolean fRetry = true;
		// retryCount runs 3, 2, 1, so there are at most three sends, each waiting at least 500 ms
		// in 1 ms sleeps; any received bytes end the retries.
		for (int retryCount = 3; (retryCount-- != 0) && fRetry;) {
			reader.readLength = 0;
			send(commandData);
			this.received = 0;

			for (int i = 500; (i-- > 0);) {
				this.received = reader.readLength;

				if (this.received == 0) {
					SystemClock.sleep(1);
				} else {
					if (!isValidHeader(reader.buffer))
					{
						parseFrame(reader.buffer, received);
						fRetry = false;
					}else{
						this.done = true;
						this.received = 0;
						fRetry = false;
					}
					break;
				}
			}
			if(this.response != null){
				String msgReturn = toHex(this.response,this.response.length);
			}
		}
		sequence += 2;
	}

	/**
	 * Layout: 0xB0, payload length + 2, 0, sequence, payload, then the low byte of the sum from
	 * index 2 onward. Payload {0x01} at sequence 1 gives B0 03 00 01 01 02. A payload over 253
	 * bytes wraps the length byte.
	 */
	private void send(byte[] commandData) {
		byte[] s = commandData;
		byte[] buffer = new byte[s.length + 5];
		buffer[0] =(byte) 0xB0;
		buffer[1] = (byte) (s.length + 2);
		buffer[2] = 0;
		buffer[3] = (byte) sequence;
		int sum = buffer[2] + buffer[3];
		for (int i = 0; i < s.length; i++) {
			buffer[i + 4] = s[i];
			sum += buffer[i + 4];
		}
		buffer[s.length + 4] = (byte) sum;
		reader.send(buffer);
	}

	/**
	 * Accepts only a frame starting with 0xA0 whose aMsg[1] + 3 equals length, with length between
	 * 5 and the buffer size; aMsg[1] is signed, so values from 0x80 never match. The payload is
	 * bytes 4 to length - 2. Its byte sum plus aMsg[2] and aMsg[3] must equal the last byte, and
	 * then status takes aMsg[3].
	 */
	public void parseFrame(byte[] aMsg, int length){
		String msg = toHex(aMsg,length);
		if (aMsg[0] != (byte)0xA0) {
			response = null;
		} else if (length >= 5 && length <= aMsg.length && (aMsg[1] + 3) == length) {
			byte check;
			int i;
			this.response = new byte[length - 5];
			check = (byte) (aMsg[2] + aMsg[3]);
			for (i = 0; i < length - 5; i++) {
				this.response[i] = aMsg[i + 4];
				check += this.response[i] & 0xFF;
			}
			if (check != aMsg[length - 1]) {
				response = null;
			} else {
				this.status = aMsg[3];
			}
		} else {
			String msgStr = " Package length error"+reader.readLength+"   "+aMsg[1];
			response = null;
			return;
		}
	}

	// 比较两组数据是否完全一样，假定数据都是16字节..
	public boolean sameBlock(byte[] aBuff1, byte[] aBuff2, int aStart) {
		for (int I = 0; I < 16; ++I)
			if (aBuff1[I] != aBuff2[I])
				return false;
		return true;
	}

	// 分块反序。
	public byte[] reverseBlocks(byte[] aBuff) {
		byte[] retval = new byte[16];
		for (int I = 0; I < 4; ++I) {
			retval[I] = aBuff[3 - I];
			retval[I + 4] = aBuff[7 - I];
			retval[I + 8] = aBuff[11 - I];
			retval[I + 12] = aBuff[15 - I];
		}
		return retval;
	}

	/**
	 * Two uppercase digits per byte, so 0x05 becomes "05" and (byte)0xA0 becomes "A0".
	 */
	public String toHex(byte[] msg,int length){
		String dataHex= "";
		for (int i = 0; i <length; ++i) {
			byte dataI = msg[i];
			String dataHexI = Integer.toHexString(dataI & 0xFF);
			if (dataHexI.length() == 1) {
				dataHexI = '0' + dataHexI;
			}
			dataHex = dataHex + dataHexI.toUpperCase();
		}
		return dataHex;
	}

	/**
	 * One step of receiveLoop: a single 50 ms sleep when idle, otherwise the same dispatch.
	 */
	public void pollOnce() {
		int tempReadLength = reader.readLength;
		if (tempReadLength == 0) {
			this.idleCount++;
			if (this.idleCount == 50) {
				this.timedOut = true;
				this.idleCount = 0;
			}
			SystemClock.sleep(50);
		} else {
			this.idleCount = 0;
			reader.readLength = 0;

			if(!isValidHeader(reader.buffer)){
				parseFrame(reader.buffer,tempReadLength);
			}else{
				if (isValidHeader(reader.buffer))
				{
					this.done = true;
				}
			}
		}
	}
}
