package com.brivaza.android.sdk.bg.comm;

/**
 * The strip-bottle QR code is 30 bytes written as 60 uppercase hex digits.
 */
public final class QrCodeDecoder {
	/**
	 * Returns the 30 bytes, or null when the text is not 60 uppercase hex digits.
	 */
	public static byte[] decode(String qr) {
		if (qr == null || qr.length() != 60)
			return null;
		for (int i = 0; i < qr.length(); i++)
			if ("0123456789ABCDEF".indexOf(qr.charAt(i)) < 0)
				return null;
		return hexToBytes(qr);
	}

	/**
	 * Two uppercase hex digits per byte: "0AFF" gives 0x0A, 0xFF.
	 */
	public static byte[] hexToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) ("0123456789ABCDEF".indexOf(hex.charAt(i * 2)) << 4 | "0123456789ABCDEF".indexOf(hex.charAt(i * 2 + 1)));
		return bytes;
	}
}
