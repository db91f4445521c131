/*
 * Reassembles frames from a byte stream. feed queues raw bytes; parse drops bytes until it meets
 * A0, waits until the whole frame given by the length byte has arrived, rebuilds it with A0
 * restored, copies it into lastPacket and passes it to the callback. setCallback must be called
 * before feeding, since the callback is used without a null check. The queue and syncFound carry
 * over between feeds.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.LinkedList;
import java.util.Queue;

public final class PacketParser {
	private boolean syncFound = false;
	private Queue<Byte> queue = new LinkedList<Byte>();
	private int lastSequence;
	private byte[] lastPacket;
	private PacketCallback callback;
	
	public void setCallback(PacketCallback callback) {
		this.callback = callback;
	}
	
	private void parse() {
		// Nothing is consumed while fewer than six bytes are queued, even after a sync byte.
		if (this.queue.size() < 6) {
			return;
		}
			
		if (0xA0 == ((Byte) this.queue.peek() & 0xFF)) {
			this.syncFound = true;
			this.queue.poll();
		}
		
		if (!this.syncFound) {
			this.queue.poll();
		} else {
			int lenField = (Byte) this.queue.peek() & 0xFF;
			int totalLen = 3 + lenField;
			// After A0 is polled, the length byte heads the queue. A frame needs lenField + 2
			// queued bytes: for example, length 5 needs 7 bytes and yields an 8-byte frame.
			if (this.queue.size() < lenField + 2) {
				return;
			}
			
			byte[] packet = new byte[totalLen];
			packet[0] = (byte) 0xA0;
			for (int i = 1; i < totalLen; i++) {
				Byte p = ((Byte) this.queue.poll()).byteValue();
				if (p != null) {
					packet[i] = p;
				}
				
			}
			
			this.syncFound = false;
			if (packet.length > 3) {
				int packetSequence = packet[3] & 0xFF;
				if (this.lastSequence != packetSequence) {
					this.lastSequence = packetSequence;
				}
			
				this.lastPacket = new byte[packet.length];
				for (int i = 0; i < packet.length; i++) {
					this.lastPacket[i] = packet[i];
				}
				@SuppressWarnings("unused")
				String tips = "收到了数据:" + ByteUtils.toHex(this.lastPacket, this.lastPacket.length);
				this.syncFound = false;
				this.callback.onPacket(this.lastPacket);
			}
		}
	}

	public void feed(byte[] buf, int count) {
		for (int i = 0; i < count; i++) {
			this.queue.offer(buf[i]);
		}
		// Parses until a step makes no progress. Any bytes left over stay queued until the next feed.
		int before;
		// Stops once a pass leaves the queue size unchanged, which happens while waiting for more
		// bytes.
		do {
			before = this.queue.size();
			this.parse();
		} while (this.queue.size() != before);
	}
}
