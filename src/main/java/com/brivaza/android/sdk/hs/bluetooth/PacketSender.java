/*
 * Frames outgoing command bodies for a Connection and checks incoming frames, sharing one sequence
 * number between both directions. send wraps bytes as B0, length, 0, sequence, body, checksum,
 * writes them, keeps the frame as the single pending entry and advances the sequence twice. unpack
 * checks an A0 frame, removes the pending entry for the previous sequence, adopts the frame's
 * sequence, and on a matching checksum returns the bytes from index 6 onward.
 */
package com.brivaza.android.sdk.hs.bluetooth;

import java.util.concurrent.ConcurrentHashMap;

public final class PacketSender {
	private Connection transport;
	private byte header = (byte) 0xB0;
	private int sequence = 1;
	private ConcurrentHashMap<Integer, byte[]> sentPackets = new ConcurrentHashMap<Integer, byte[]>();
	
	public PacketSender(Connection transport) {
		this.transport = transport;
	}
	
	private void nextSequence() {
		// Wraps 255 to 0 so the sequence stays within one byte.
		if (this.sequence == 255) {
			this.sequence = 0;
		} else {
			this.sequence++;
		}
	}
	
	public void send(byte[] bytes) {
		// Clear sentPackets, to keep just one pending send.
		this.sentPackets.clear();
		
		int length = 3 + bytes.length + 2;
		byte[] p = new byte[length];
		p[0] = this.header;
		p[1] = (byte) (bytes.length + 2);
		p[2] = 0;
		p[3] = (byte) this.sequence;
		for (int i = 0; i < bytes.length; i++) {
			p[i+4] = bytes[i];
		}
		
		int check = 0;
		// The checksum covers byte 2 through the last body byte. For example, body A6 F1 with
		// sequence 1 sums 0 + 1 - 90 - 15 = -104, stored as 0x98.
		for (int i = 2; i < p.length - 1; i++) {
			check += p[i];
		}
		p[p.length - 1] = (byte) check;
		transport.write(p);
		sentPackets.put(this.sequence & 0xFF, p);
		this.nextSequence();
		this.nextSequence();
	}
	
	public byte[] unpack(byte[] packet) {
		if (packet == null || packet.length <= 6) {
			return null;
		}
		if ((byte) 0xA0 != packet[0]) {
			return null;
		}
		
		byte len = (byte) packet[1];
		int packetLength = packet.length;
		if (6 == packetLength) {
			return null;
		}
		
		byte sequence = packet[3];
		int sentSequence;
		if (0 == sequence) {
			sentSequence = 255;
		} else {
			sentSequence = (sequence & 0xFF) - 1;
		}
		sentPackets.remove(sentSequence);
		// The sequence is adopted before the length and checksum checks, so a rejected frame still
		// moves it.
		this.sequence = sequence;
		if (len != packetLength - 3) {
			return null;
		}
		
		int datalen = packetLength - 2;
		int check = packet[packetLength - 2 + 1] & 0xFF;
		int sum = 0x00;
		for (int i = 2; i < datalen + 1; i++) {
			// The sum is masked to 0-255 at each step to match the unsigned check byte.
			sum = packet[i] + sum & 0xFF;
		}
		if (sum != check) {
			return null;
		}
		
		int bodylen = datalen - 6 + 1;
		byte[] body = new byte[bodylen];
		for (int i = 0; i < bodylen; i++) {
			body[i] = packet[6 + i];
		}
		this.nextSequence();
		return body;
	}
}
