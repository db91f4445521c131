package com.brivaza.android.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;

/**
 * Frames the commands of one device, as the classic-Bluetooth PacketSender does: 0xB0, length,
 * 0, sequence, the command bytes, then the low byte of the sum of every byte after the length.
 * The device answers in the same layout behind 0xA0.
 */
public class CommandChannel {
	/**
	 * Most bytes one BLE write carries.
	 */
	private static final int WRITE_SIZE = 20;

	private LPCBTService service;
	private BluetoothDevice device;
	private LcbtCommand owner;
	private int sequence = 0;

	public CommandChannel(LPCBTService service, BluetoothDevice device, LcbtCommand owner) {
		this.service = service;
		this.device = device;
		this.owner = owner;
	}

	private byte[] frame(byte[] command) {
		byte[] p = new byte[command.length + 5];
		p[0] = (byte) 0xB0;
		p[1] = (byte) (command.length + 2);
		p[2] = 0;
		p[3] = (byte) sequence;
		System.arraycopy(command, 0, p, 4, command.length);
		int check = 0;
		for (int i = 2; i < p.length - 1; i++) {
			check += p[i];
		}
		p[p.length - 1] = (byte) check;
		sequence = (sequence + 1) & 0xFF;
		return p;
	}

	public void send(byte[] command) {
		service.sendData(device, frame(command), owner);
	}

	/**
	 * Acknowledges a reply with the two-byte command header, ack.
	 */
	public void sendAck(byte ack, byte header) {
		send(new byte[] { header, ack });
	}

	/**
	 * A firmware block makes a frame longer than one write, so the frame goes out in 20-byte
	 * pieces.
	 */
	public void sendFirmwarePacket(byte[] command) {
		byte[] p = frame(command);
		for (int start = 0; start < p.length; start += WRITE_SIZE) {
			byte[] piece = new byte[Math.min(WRITE_SIZE, p.length - start)];
			System.arraycopy(p, start, piece, 0, piece.length);
			service.sendData(device, piece, owner);
		}
	}

	/**
	 * Returns the sequence byte followed by the frame's bytes after the command header, or null
	 * when the frame is not a well-formed reply.
	 */
	public byte[] unpack(byte[] raw) {
		if (raw == null || raw.length < 6 || raw[0] != (byte) 0xA0 || (raw[1] & 0xFF) != raw.length - 3) {
			return null;
		}
		int sum = 0;
		for (int i = 2; i < raw.length - 1; i++) {
			sum += raw[i];
		}
		if ((byte) sum != raw[raw.length - 1]) {
			return null;
		}
		byte[] response = new byte[raw.length - 5];
		response[0] = raw[3];
		System.arraycopy(raw, 5, response, 1, response.length - 1);
		return response;
	}
}
