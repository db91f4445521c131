/*
 * Builds both outgoing packets of a challenge–response exchange: buildChallenge makes a random
 * 16-byte value and wraps it in an 18-byte packet, and processResponse decrypts the device's
 * three-part reply with XxteaDecryptor and returns a packet carrying the decrypted third part.
 * buildChallenge must run first, since it picks the key that processResponse uses. Values cross
 * the wire with each 4-byte word byte-reversed.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;

import java.security.SecureRandom;

/** 
 * 设备基础通讯协议
 * 
 */
public class DeviceBase {
	private static byte[] fixedKeyA = new byte[16];
	private static byte[] fixedKeyB = new byte[16];
	private static byte[] fixedKeyC = new byte[16];

	protected byte[] nonce = new byte[16];
	protected byte[] peerR1 = new byte[16];
	protected byte[] r1Back = new byte[16];
	protected byte[] peerR2 = new byte[16];
	protected byte[] r2 = new byte[16];
	protected byte[] peerR0 = new byte[16];
	protected byte[] sessionKey = new byte[16];
	private byte[] fixedKeyD = new byte[16];
	/** 内部定义的密钥 **/
	private byte[] altKey = new byte[16];
	private boolean useAltKey = false;

	// 转置字节顺序
	private static byte[] transpose(byte[] data) {
		// Reverses each 4-byte group, so 01 02 03 04 at positions 0–3 become 04 03 02 01; only the
		// first 16 input bytes are read.
		byte[] result = new byte[16];
		for (int i = 0; i < 4; ++i) {
			result[i] = data[3 - i];
			result[i + 4] = data[7 - i];
			result[i + 8] = data[11 - i];
			result[i + 12] = data[15 - i];
		}
		return result;
	}

	/**
	 * BP is checked first, so a name with both BP and HS4 gives 0xA1; a name with neither gives 0.
	 */
	protected static byte modelCode(String model) {
		byte m = 0;
		// 依据设备型号设置不同设备编号

		if (model.contains("BP"))
			m = (byte) 0xA1;
		else if (model.contains("HS4"))
			m = (byte) 0xA6;
		return m;
	}

	// 在数据包前加包头，用于传送/接收过程
	private static byte[] withHeader(byte[] data, byte deviceModel) {
		byte[] header = new byte[data.length + 2];
		header[0] = deviceModel;
		header[1] = (byte) 0xFC;
		for (int i = 2; i < header.length; ++i) {
			header[i] = data[i - 2];
		}
		return header;
	}

	protected final byte[] buildChallenge(boolean useAltKey, byte deviceModel) {
		this.useAltKey = useAltKey;

		// make a random R1
		SecureRandom r = new SecureRandom();
		r.nextBytes(nonce);
		for (int i = 0; i < 16; ++i) {
			// Negative bytes are negated, for example -5 becomes 5.
			if (nonce[i] < 0) {
				nonce[i] = (byte) (0 - nonce[i]);
			}
		}
		new StringBuilder("R1: ").append(ByteUtils.toHex(nonce));
		byte[] _R1 = transpose(nonce);
		// send challenge
		byte[] result = new byte[_R1.length + 2];
		// 设置数据包包头
		result[0] = deviceModel;
		// 0xFA marks the challenge and 0xFC, from withHeader, the response; both carry 16 bytes
		// after the two-byte header.
		result[1] = (byte) 0xFA;
		for (int i = 2; i < result.length; ++i) {
			result[i] = _R1[i - 2];
		}
		return result;
	}

	protected final byte[] processResponse(byte[] data, byte deviceModel) {
		// read response
		if (data.length == 48) {
			new StringBuilder("returnData : ").append(ByteUtils.toHex(data));
			// A 48-byte reply splits into R0, R1 and R2 at offsets 0, 16 and 32; any other length
			// keeps the values from the previous call.
			for (int i = 0; i < 16; i++) {
				peerR0[i] = data[i];
				peerR1[i] = data[i + 16];
				peerR2[i] = data[i + 32];
			}
		}

		// 解密问题
		if (useAltKey) {
			// R0 decrypted with the key chosen by buildChallenge gives the session key that then
			// decrypts R1 and R2.
			sessionKey = XxteaDecryptor.decrypt(transpose(peerR0), altKey);
		} else {
			sessionKey = XxteaDecryptor.decrypt(transpose(peerR0), fixedKeyA);
		}

		new StringBuilder("      k:").append(ByteUtils.toHex(sessionKey));
		byte[] _R1_back;
		_R1_back = XxteaDecryptor.decrypt(transpose(peerR1), sessionKey);
		r1Back = _R1_back;

		new StringBuilder("R1_back:").append(ByteUtils.toHex(r1Back));
		r2 = XxteaDecryptor.decrypt(transpose(peerR2), sessionKey);

		new StringBuilder("     R2:").append(ByteUtils.toHex(r2));

		byte[] R2 = transpose(r2);
		new StringBuilder("    _R2:").append(ByteUtils.toHex(R2));

		// /////////////
		// /// resp_C ///
		// /////////////
		return withHeader(R2, deviceModel);
	}
}
