package com.brivaza.android.sdk.ble.manager;

import java.security.SecureRandom;
import java.util.List;

/**
 * Base of the per-model command sets. b receives every frame the device sends; the helpers below
 * cut replies, turn numbers into bytes and build the identification and firmware-update frames.
 * A reply, as unpacked by CommandChannel, is the sequence byte, the command byte and the data.
 */
public abstract class LcbtCommand {

	/**
	 * First byte of every frame the app sends.
	 */
	protected static final byte FRAME_HEADER = (byte) 0xAA;

	/**
	 * The three 16-byte blocks of the device's identification reply and what is derived from
	 * them: the key from the first block and the second and third blocks decrypted with it.
	 */
	protected byte[] firstBlock = new byte[16];
	protected byte[] secondBlock = new byte[16];
	protected byte[] thirdBlock = new byte[16];
	protected byte[] derivedKey;
	protected byte[] secondCipher;
	protected byte[] thirdCipher;

	public abstract void b(byte[] data);

	/**
	 * The data of a first frame: everything after the sequence and command bytes.
	 */
	protected byte[] payload(byte[] response) {
		byte[] data = new byte[Math.max(response.length - 2, 0)];
		System.arraycopy(response, response.length - data.length, data, 0, data.length);
		return data;
	}

	/**
	 * The data of a continuation frame, which has no command byte: everything after the sequence
	 * byte.
	 */
	protected byte[] continuedPayload(byte[] response) {
		byte[] data = new byte[Math.max(response.length - 1, 0)];
		System.arraycopy(response, response.length - data.length, data, 0, data.length);
		return data;
	}

	/**
	 * Four bytes, most significant first.
	 */
	protected byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	/**
	 * The low two bytes, most significant first.
	 */
	protected byte[] shortToBytes(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}

	/**
	 * first followed by second; a null first counts as empty.
	 */
	protected byte[] appendBytes(byte[] first, byte[] second) {
		if (first == null) {
			first = new byte[0];
		}
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	/**
	 * Reverses the byte order inside each of the four 4-byte words of a 16-byte block, the word
	 * layout the cipher works on.
	 */
	protected byte[] prepareBlock(byte[] block) {
		byte[] result = new byte[16];
		for (int i = 0; i < 4; i++) {
			result[i] = block[3 - i];
			result[i + 4] = block[7 - i];
			result[i + 8] = block[11 - i];
			result[i + 12] = block[15 - i];
		}
		return result;
	}

	/**
	 * The 16 bytes sent with 0xFA to open identification: a fresh random block in word layout.
	 */
	protected byte[] buildStartPayload() {
		byte[] nonce = new byte[16];
		new SecureRandom().nextBytes(nonce);
		return prepareBlock(nonce);
	}

	/**
	 * 0xD0: asks the device for its update information.
	 */
	public byte[] requestSyncSettings() {
		return new byte[] { FRAME_HEADER, (byte) 0xD0 };
	}

	/**
	 * 0xD1 with the update information.
	 */
	public byte[] buildReport(byte[] data) {
		return appendBytes(new byte[] { FRAME_HEADER, (byte) 0xD1 }, data);
	}

	/**
	 * 0xD2: starts the update.
	 */
	public byte[] requestProfile() {
		return new byte[] { FRAME_HEADER, (byte) 0xD2 };
	}

	/**
	 * 0xD3 with block number index of the image, answering the device's 0xD3 request for it. Each entry
	 * of the list is one block.
	 */
	public byte[] buildPacket(FirmwareInfo firmware, List blocks, int index) {
		return appendBytes(new byte[] { FRAME_HEADER, (byte) 0xD3 }, (byte[]) blocks.get(index));
	}

	/**
	 * 0xD4: stops the update.
	 */
	public byte[] requestStatus() {
		return new byte[] { FRAME_HEADER, (byte) 0xD4 };
	}

	/**
	 * 0xD5: answers the device's 0xD5 end of update.
	 */
	public byte[] requestTimeInfo() {
		return new byte[] { FRAME_HEADER, (byte) 0xD5 };
	}
}
