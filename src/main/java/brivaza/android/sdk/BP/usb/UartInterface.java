package brivaza.android.sdk.BP.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeoutException;

/**
 * Serial link to a meter on a USB-UART adapter: the first attached USB device, its bulk
 * endpoints, and the line settings sent as FTDI vendor requests.
 */
public class UartInterface {
    public boolean connected = false;
    UsbDevice device;
    private UsbManager usbManager;
    private UsbDeviceConnection connection;
    private UsbEndpoint endpointIn, endpointOut;
    private UsbRequest request;

    public UartInterface(Context context) {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public int getUartDeviceCount() {
        return usbManager.getDeviceList().size();
    }

    public void open() {
        device = usbManager.getDeviceList().values().iterator().next();
        connection = usbManager.openDevice(device);
        UsbInterface usbInterface = device.getInterface(0);
        connection.claimInterface(usbInterface, true);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    endpointIn = endpoint;
                } else {
                    endpointOut = endpoint;
                }
            }
        }
        request = new UsbRequest();
        request.initialize(connection, endpointIn);
    }

    public void close() {
        if (request != null) {
            request.close();
            request = null;
        }
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    /**
     * FTDI requests 3 (baud rate divisor of the 3 MHz clock) and 4 (data bits, parity, stop
     * bits), then request 2 (flow control).
     */
    public void setConfig(int baudRate, byte dataBits, byte stopBits, byte parity, byte flowControl) {
        connection.controlTransfer(0x40, 3, 3000000 / baudRate, 0, null, 0, 500);
        connection.controlTransfer(0x40, 4, dataBits | (parity << 8) | ((stopBits - 1) << 11), 0, null, 0, 500);
        connection.controlTransfer(0x40, 2, 0, flowControl << 8, null, 0, 500);
    }

    public void write(byte[] data) {
        connection.bulkTransfer(endpointOut, data, data.length, 500);
    }

    /**
     * Waits up to 500 ms for length bytes into buffer and returns how many came.
     */
    public int read(byte[] buffer, int length) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        try {
            if (!request.queue(byteBuffer, length) || connection.requestWait(500) == null) {
                return 0;
            }
        } catch (TimeoutException e) {
            request.cancel();
            return 0;
        }
        return byteBuffer.position();
    }
}
