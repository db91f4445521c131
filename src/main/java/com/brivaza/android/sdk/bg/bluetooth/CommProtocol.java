package com.brivaza.android.sdk.bg.bluetooth;

import com.brivaza.android.sdk.bg.comm.Crc16Calculator;
import com.brivaza.android.sdk.bg.comm.QrCodeDecoder;

/**
 * BG5 framing over the link: a command goes out as B0, payload length + 2, 0, sequence, payload,
 * 8-bit sum of bytes 2 onward; the payload starts with A2 and the command byte. The reply is an
 * A0 frame read by the ConnectedThread.
 */
public class CommProtocol {
	static int sequenceNumber = 1;
	ConnectedThread connection;
	// payload of the last reply (from A2 on), null when none came
	byte[] identifyResponse;

	/**
	 * Fixed parts of the code table, the same as BG1Control.bloodStr[1], [2] and [3].
	 */
	private static final String[] TABLE_PARTS = { "030168003C003C01F4025814015E3200A0",
			"032000320046005A006E0082009600AA00B400E60104011801400168017C0190019A04C604A8048B04700456043E0428041D03E803E803E803B303A3039D0399039810273D464E6F",
			"03" };

	CommProtocol(BG5Control control) {
		this.connection = control.getmConnectedThread();
	}

	/**
	 * Reverses the bytes of each 4-byte word of a 16-byte block.
	 */
	byte[] transformBlock(byte[] block) {
		byte[] result = new byte[16];
		for (int i = 0; i < 4; i++) {
			result[i] = block[3 - i];
			result[i + 4] = block[7 - i];
			result[i + 8] = block[11 - i];
			result[i + 12] = block[15 - i];
		}
		return result;
	}

	boolean compareBytes(byte[] a, byte[] b, int length) {
		for (int i = 0; i < length; i++)
			if (a[i] != b[i])
				return false;
		return true;
	}

	private byte[] frame(byte[] payload) {
		byte[] frame = new byte[payload.length + 5];
		frame[0] = (byte) 0xB0;
		frame[1] = (byte) (payload.length + 2);
		frame[2] = 0;
		frame[3] = (byte) sequenceNumber;
		byte sum = (byte) (frame[2] + frame[3]);
		for (int i = 0; i < payload.length; i++) {
			frame[i + 4] = payload[i];
			sum += payload[i];
		}
		frame[payload.length + 4] = sum;
		return frame;
	}

	/**
	 * Sends the command up to 3 times, waiting up to 500 ms each time for a reply. The reply stays
	 * in connection.receivedData (empty when none came) and its payload in identifyResponse.
	 */
	synchronized void sendCommand(byte[] payload) {
		byte[] frame = frame(payload);
		this.identifyResponse = null;
		synchronized (this.connection) {
			this.connection.receivedData = new byte[0];
			for (int retry = 3; retry > 0 && this.connection.receivedData.length == 0; retry--) {
				this.connection.write(frame);
				try {
					this.connection.wait(500);
				} catch (InterruptedException e) {
					break;
				}
			}
			if (this.connection.receivedData.length != 0)
				this.identifyResponse = extractPayload(this.connection.receivedData);
		}
		sequenceNumber += 2;
	}

	/**
	 * The payload of an A0 frame: from the A2 at index 4 up to the checksum.
	 */
	byte[] extractPayload(byte[] frame) {
		byte[] payload = new byte[frame.length - 5];
		System.arraycopy(frame, 4, payload, 0, payload.length);
		return payload;
	}

	/**
	 * Asks for the EE version; the meter answers with an EE event, not a reply.
	 */
	void requestEE() {
		this.connection.write(frame(new byte[] { -94, -18, 0, 0, 0 }));
		sequenceNumber += 2;
	}

	/**
	 * Sends the 124-byte code table in A2 25 frames of up to 16 bytes, as BG1's code frames.
	 */
	void sendCodeData(byte[] table) {
		for (int offset = 0; offset < 124; offset += 16) {
			int length = Math.min(16, 124 - offset);
			byte[] payload = new byte[length + 2];
			payload[0] = -94;
			payload[1] = 37;
			System.arraycopy(table, offset, payload, 2, length);
			sendCommand(payload);
		}
	}

	/**
	 * Builds the 124-byte code table from the 30-byte bottle code, in the layout of BG1Control's
	 * prepareBuffer: 0-5 copied, 6 fixed, 7-12 and 30-31 scaled code values, 13-29 and 34-105
	 * fixed, 32-33 and 106-115 copied, 116-121 fixed and code byte 23, 122-123 the checksum.
	 * Returns null for a code that does not decode.
	 */
	byte[] parseQRCode(String qr) {
		byte[] code = QrCodeDecoder.decode(qr);
		if (code == null)
			return null;
		byte[] table = new byte[124];
		System.arraycopy(code, 0, table, 0, 6);
		table[6] = 1;
		int[] scaled = { 7, 9, 11, 30 };
		int[] source = { 6, 7, 8, 9 };
		for (int i = 0; i < 4; i++) {
			int value = (int) ((code[source[i]] & 0xFF) * 0.1D * 1000.0D / 20.0D);
			table[scaled[i]] = (byte) ((value & 0xFF00) >> 8);
			table[scaled[i] + 1] = (byte) (value & 0xFF);
		}
		System.arraycopy(QrCodeDecoder.hexToBytes(TABLE_PARTS[0]), 0, table, 13, 17);
		table[32] = code[10];
		table[33] = code[11];
		System.arraycopy(QrCodeDecoder.hexToBytes(TABLE_PARTS[1]), 0, table, 34, 72);
		System.arraycopy(code, 12, table, 106, 10);
		table[116] = QrCodeDecoder.hexToBytes(TABLE_PARTS[2])[0];
		table[117] = 25;
		table[118] = code[23];
		table[119] = 11;
		table[120] = 7;
		table[121] = 1;
		int checkSum = new Crc16Calculator(BG5Control.hexByteToInt(table, 122)).compute();
		table[122] = (byte) ((checkSum & 0xFF00) >> 8);
		table[123] = (byte) (checkSum & 0xFF);
		return table;
	}
}
