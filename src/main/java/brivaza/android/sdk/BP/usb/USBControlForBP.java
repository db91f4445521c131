package brivaza.android.sdk.BP.usb;

import android.content.Context;

import java.util.Calendar;

import brivaza.android.sdk.BP.observer.bluetooth.Subject_Bluetooth;

/**
 * The meter on the USB UART (registered as BP3): the same frames as the Bluetooth BPControl,
 * written and read on the UART.
 */
public class USBControlForBP {
    public String protocolString_str, accessoryname_str, fwVer_str, hwVer_str, manufacture_str, modeNumber_str;
    public String token;
    public Subject_Bluetooth controlSubject = new Subject_Bluetooth();
    private UartInterface uart;
    private Context context;
    private int battery = 0;
    private static int sequenceNumber = 1;

    public USBControlForBP(UartInterface uart) {
        this.uart = uart;
        this.manufacture_str = uart.device.getManufacturerName();
        this.modeNumber_str = uart.device.getProductName();
        this.hwVer_str = uart.device.getVersion();
    }

    public void setUserContext(String appKey, Context context) {
        this.token = appKey;
        this.context = context;
    }

    /**
     * Frame B0 len 00 seq cmd sum; the reply A0 len err sn data sum gives data, or null when it
     * is missing or its checksum is wrong.
     */
    private byte[] sendCommand(byte[] cmd) {
        byte[] buffer = new byte[cmd.length + 5];
        buffer[0] = (byte) 0xB0;
        buffer[1] = (byte) (cmd.length + 2);
        buffer[3] = (byte) sequenceNumber;
        byte sum = buffer[3];
        for (int i = 0; i < cmd.length; i++) {
            buffer[i + 4] = cmd[i];
            sum += cmd[i];
        }
        buffer[cmd.length + 4] = sum;
        sequenceNumber += 2;
        uart.write(buffer);

        byte[] reply = new byte[256];
        if (uart.read(reply, 2) != 2 || reply[0] != (byte) 0xA0 || reply[1] < 3) {
            return null;
        }
        byte[] rest = new byte[reply[1] + 1];
        if (uart.read(rest, rest.length) != rest.length) {
            return null;
        }
        byte[] data = new byte[rest.length - 3];
        byte checkSum = (byte) (rest[0] + rest[1]);
        for (int i = 0; i < data.length; i++) {
            data[i] = rest[i + 2];
            checkSum += data[i];
        }
        return checkSum == rest[rest.length - 1] ? data : null;
    }

    public boolean getBatteryLevel() {
        byte[] returnMsg = sendCommand(new byte[] {(byte) 0xA1, 0x20});
        if (returnMsg == null) {
            this.battery = -1;
        } else if (returnMsg.length > 2 && returnMsg[1] == 0x20 && returnMsg[2] >= 0 && returnMsg[2] <= 100) {
            this.battery = returnMsg[2];
            return true;
        } else {
            this.battery = 0;
        }
        return false;
    }

    /**
     * Sets the meter's clock (A1 21); true when the meter answers.
     */
    public boolean FunctionInfo(int firmware) {
        Calendar c = Calendar.getInstance();
        return sendCommand(new byte[] {(byte) 0xA1, 0x21, (byte) (c.get(Calendar.YEAR) - 2000),
                (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)}) != null;
    }

    /**
     * After the licence check passes: the start command, as BPControl sends it.
     */
    void onAuthorized() {
        sendCommand(new byte[] {(byte) 0xA1, 0x31, 0x00, 0x00, 0x4B, 0x02, 0x09, 0x01, 0x0B, 0x4F});
    }
}
