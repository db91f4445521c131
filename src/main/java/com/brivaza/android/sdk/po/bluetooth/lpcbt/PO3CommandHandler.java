package com.brivaza.android.sdk.po.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.android.sdk.bg.comm.XxteaDecryptor;
import com.brivaza.android.sdk.ble.manager.CommandChannel;
import com.brivaza.android.sdk.ble.manager.FirmwareInfo;
import com.brivaza.android.sdk.ble.manager.LPCBTService;
import com.brivaza.android.sdk.ble.manager.LcbtCommand;

import java.util.List;

/**
 * The PO3's commands and replies. Each command is the frame header, a command byte and its
 * arguments; each reply is unpacked to sequence, command and data, acknowledged with 0xA0 plus
 * the low nibble of its sequence, and passed to PO3Control.
 * Commands: 0xFA/0xFC identification, 0xA4 time, 0x0A battery, 0xBF/0xBE real time start/end,
 * 0xAB history count, 0xAC/0xAD/0xAE history first/next/end, 0xA1 reset, 0xD0-0xD5 update.
 * The device answers with the same byte; 0xFB carries its identification challenge, 0xFD/0xFE
 * accept or refuse the answer, 0xBF carries a sample and 0xBE ends the measurement.
 */
public class PO3CommandHandler extends LcbtCommand {

	// 16-byte shared device key; supply the real value here
	private static byte[] key = new byte[16];

	private CommandChannel connection;
	PO3Control control;
	byte[] response;
	/**
	 * Set by 0xFB and cleared by 0xFD/0xFE: while set, frames numbered 0x32 to 0x30 are the rest of
	 * the 48-byte challenge.
	 */
	private boolean inIden = false;
	private boolean inInfo = false;
	private byte[] buffer;

	public PO3CommandHandler(LPCBTService service, BluetoothDevice device, PO3Control control) {
		connection = new CommandChannel(service, device, this);
		this.control = control;
	}

	private void send(byte command, byte[] args) {
		connection.send(appendBytes(new byte[] { FRAME_HEADER, command }, args));
	}

	private void sendAck(byte seq) {
		connection.sendAck((byte) (0xA0 + (seq & 0xF)), FRAME_HEADER);
	}

	@Override
	public void b(byte[] data) {
		response = connection.unpack(data);
		if (response == null || response.length == 0) {
			return;
		}
		byte seq = response[0];
		byte cmd = response.length > 1 ? response[1] : 0;
		if (inIden && (seq == 0x32 || seq == 0x31 || seq == 0x30)) {
			sendAck(seq);
			buffer = appendBytes(buffer, continuedPayload(response));
			if (seq == 0x30) {
				// Only an exact 48-byte total refills the three blocks.
				if (buffer.length == 48) {
					System.arraycopy(buffer, 0, firstBlock, 0, 16);
					System.arraycopy(buffer, 16, secondBlock, 0, 16);
					System.arraycopy(buffer, 32, thirdBlock, 0, 16);
				}
				// The first block decrypted with the shared key is the key of the other two; the
				// third one, decrypted, is the answer.
				derivedKey = XxteaDecryptor.decrypt(prepareBlock(firstBlock), key);
				secondCipher = XxteaDecryptor.decrypt(prepareBlock(secondBlock), derivedKey);
				thirdCipher = XxteaDecryptor.decrypt(prepareBlock(thirdBlock), derivedKey);
				control.deciphering(prepareBlock(thirdCipher));
			}
		} else if (inInfo && (seq == 0x21 || seq == 0x20)) {
			sendAck(seq);
			buffer = appendBytes(buffer, continuedPayload(response));
			if (seq == 0x20) {
				inInfo = false;
				control.queryInformation(buffer);
			}
		} else if (cmd == (byte) 0xFB && seq == 0x33) {
			sendAck(seq);
			inIden = true;
			buffer = payload(response);
		} else if (cmd == (byte) 0xFD) {
			sendAck(seq);
			inIden = false;
			control.inden();
		} else if (cmd == (byte) 0xFE) {
			// The device refused the answer: it stays unidentified.
			sendAck(seq);
			inIden = false;
		} else if (cmd == (byte) 0x0A) {
			sendAck(seq);
			control.getBattery(payload(response));
		} else if (cmd == (byte) 0xBF) {
			sendAck(seq);
			control.realTimeData(payload(response));
		} else if (cmd == (byte) 0xBE) {
			sendAck(seq);
			control.endRealTimeDatasEx();
		} else if (cmd == (byte) 0xAB && response.length > 2) {
			sendAck(seq);
			control.startHistoryDatas(response);
		} else if (cmd == (byte) 0xAC || cmd == (byte) 0xAD) {
			sendAck(seq);
			control.getHistoryDatas(payload(response));
			control.lastHistoryDatas();
		} else if (cmd == (byte) 0xAE) {
			sendAck(seq);
			control.endHistoryDatas();
		} else if (cmd == (byte) 0xD0 && seq == 0x22) {
			sendAck(seq);
			inInfo = true;
			buffer = payload(response);
		} else if (cmd == (byte) 0xD2) {
			sendAck(seq);
			control.readyUpdate();
		} else if (cmd == (byte) 0xD3 && response.length == 4) {
			sendAck(seq);
			control.queryData(payload(response));
		} else if (cmd == (byte) 0xD5) {
			sendAck(seq);
			control.upDateReturn();
		} else if (cmd == (byte) 0xA1 || cmd == (byte) 0xA4 || cmd == (byte) 0xD1) {
			sendAck(seq);
		}
	}

	public void identify() {
		send((byte) 0xFA, buildStartPayload());
	}

	public void decipher(byte[] answer) {
		send((byte) 0xFC, answer);
	}

	public void setTime(int year, int month, int day, int hour, int minute, int second) {
		send((byte) 0xA4, new byte[] { (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second });
	}

	public void requestBattery() {
		send((byte) 0x0A, new byte[0]);
	}

	public void startRealTime() {
		send((byte) 0xBF, new byte[0]);
	}

	public void endRealTime() {
		send((byte) 0xBE, new byte[0]);
	}

	public void syncHistory() {
		send((byte) 0xAB, new byte[0]);
	}

	public void requestHistory() {
		send((byte) 0xAC, new byte[0]);
	}

	public void lastHistory() {
		send((byte) 0xAD, new byte[0]);
	}

	public void endHistory() {
		send((byte) 0xAE, new byte[0]);
	}

	public void reset() {
		send((byte) 0xA1, new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
	}

	public void queryInformation() {
		connection.send(requestSyncSettings());
	}

	/**
	 * Tells the device the app is ready for its next frame.
	 */
	public void readyDataReceive() {
		connection.sendAck((byte) 0xA0, FRAME_HEADER);
	}

	public void prepareUpdate(byte[] information) {
		connection.send(buildReport(information));
	}

	public void startUpdate() {
		connection.send(requestProfile());
	}

	public void stopUpdate() {
		connection.send(requestStatus());
	}

	public void returnUpdate() {
		connection.send(requestTimeInfo());
	}

	/**
	 * Builds the block frame and sends it in pieces, as a block is longer than one write.
	 */
	@Override
	public byte[] buildPacket(FirmwareInfo firmware, List blocks, int index) {
		byte[] packet = super.buildPacket(firmware, blocks, index);
		connection.sendFirmwarePacket(packet);
		return packet;
	}
}
