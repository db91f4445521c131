package com.brivaza.android.sdk.bg.audio;

/**
 * The last reply of the new-protocol link; SerialCommandB clears it before each command.
 */
final class ResponseCache {
	static byte[] data;
}
