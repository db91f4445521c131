/*
 * Exercises BPDeviceManager's USB path, played on the host's UsbManager. With no device attached,
 * initUsbCommHost starts no connect. Once a UART adapter is registered with permission, the
 * manager opens the connection. The test then reads each command frame the manager writes and
 * answers it as the meter would. After the third answer, the manager must leave the connecting
 * state with the meter identified, the adapter's manufacturer string recorded and the app key
 * carried into the USB control.
 */
package com.brivaza.android.sdk.bp.bluetooth.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import brivaza.android.sdk.BP.bluetooth.FakeMeter;

/**
 * The USB path: the meter on a USB-UART adapter, played on the host's UsbManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BPDeviceManagerTest {

	private static UsbDevice uartAdapter() {
		// Class, subclass and protocol 255 mark a vendor-specific interface in USB descriptors.
		UsbInterface usbInterface = new UsbInterface(0, 0, "UART", 255, 255, 255);
		// Endpoint 0x81 is bulk IN and 0x02 bulk OUT (type 2 is bulk); both carry 64-byte packets.
		usbInterface.setEndpoints(new Parcelable[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x02, 2, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "UART", 0x80, 50);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6015, 0, 0, 0, "FTDI", "BP3", "1.0",
				new UsbConfiguration[] { configuration }, null, false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "000001";
					}
				});
	}

	@Test
	public void theUsbMeterIsFoundAskedAndRecordedAsBp3() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		BPDeviceManager manager = BPDeviceManager.getInstance();
		manager.initDeviceManager("app-key", context);

		manager.initUsbCommHost();
		assertFalse("no UART, no connect", manager.connecting);

		// The true argument grants the app permission for the device, so the second
		// initUsbCommHost can open it.
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(uartAdapter(), true);
		manager.initUsbCommHost();

		ShadowUsbDeviceConnection meter = shadowOf(
				(UsbDeviceConnection) ReflectionHelpers.getField(BPDeviceManager.uartInterface, "connection"));
		DataInputStream host = new DataInputStream(meter.getOutgoingDataStream());
		// Battery while detecting, battery again, then the clock.
		for (int cmd : new int[] { 0x20, 0x20, 0x21 }) {
			byte[] head = new byte[2];
			host.readFully(head);
			// The second header byte gives the length: the rest of the frame is head[1] + 1 bytes,
			// so 6 when head[1] is 5. Byte 3 of the rest holds the command.
			byte[] rest = new byte[head[1] + 1];
			host.readFully(rest);
			assertEquals(cmd, rest[3]);
			// Each reply echoes rest[1] from the request it answers.
			meter.writeIncomingData(cmd == 0x20 ? FakeMeter.frame(0, rest[1], 0xA1, 0x20, 90)
					: FakeMeter.frame(0, rest[1], 0xA1, 0x21, 0, 0, 0, 0, 0, 0));
		}
		// Answering does not end the connect at once; connecting is cleared asynchronously, so up
		// to 300 rounds of 10 ms wait for it.
		for (int i = 0; i < 300 && manager.connecting; i++)
			Thread.sleep(10);

		assertFalse(manager.connecting);
		assertTrue(manager.usbConnected);
		assertTrue(manager.isInden);
		assertEquals("FTDI", manager.usbControl.manufacture_str);
		assertEquals(1, manager.pairedDevices.size());
		assertEquals("app-key", manager.usbControl.token);
	}
}
