/*
 * Owns one Bluetooth socket to a BP device. run reads from it in a loop and hands each read to the
 * data observer, the command observer or both, chosen by the byte at index 5; send writes outgoing
 * bytes on the same socket. The loop runs while running is true. A read error or end of stream
 * closes the socket, drops the device from BPCommManager's connected map, tells the data observer
 * it disconnected and broadcasts a disconnect intent.
 */
package com.brivaza.android.sdk.bp.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.brivaza.android.sdk.bp.observer_bp.BPCommandObserver;
import com.brivaza.android.sdk.bp.observer_bp.BPDataObserver;
import com.brivaza.android.sdk.device.DeviceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ReceiveThread extends Thread
{
    public BluetoothDevice device = null;
    public BluetoothSocket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    public boolean running = true;
    private int readLength = 0;
    private byte[] buffer = new byte[256];
    private byte value = 0;
    private Intent disconnectIntent;
    private Context context;
    private static boolean bp_sdk_trace_switch = true;
    public BPDataObserver dataObserver;
    public BPCommandObserver commandObserver;

    public ReceiveThread(Context paramContext, BluetoothDevice paramBluetoothDevice, BluetoothSocket paramBluetoothSocket) throws IOException
    {
        this.context = paramContext;
        this.device = paramBluetoothDevice;
        this.socket = paramBluetoothSocket;
        this.inputStream = this.socket.getInputStream();
        this.outputStream = this.socket.getOutputStream();
        this.dataObserver = new BPDataObserver();
        this.commandObserver = new BPCommandObserver();
    }

    /**
     * Writes each of the first len bytes as two uppercase hex digits; e.g. bytes 0x0A and -5 give
     * "0AFB", because the mask turns -5 into 251 before conversion.
     */
    private static String toHex(byte[] bytes , int len) {
        String str1 = "";
        for (int j=0; j<len; j++){
            String str = Integer.toHexString(bytes[j] & 0xff);
            if (str.length() == 1) {
                str = '0' + str;
            }
            str1 += str.toUpperCase();
        }
        return str1;
    }

    // Copies the first len bytes and returns them only if they form a complete frame
    private static byte[] extractFrame(byte[] frame,int len){
        byte[] bs = null;
        if (len < 6 || len > frame.length)
            return bs;
        byte[] newframe = new byte[len];
        for (int i = 0; i<len; ++i)
            newframe[i] = frame[i];
        int frameLen = newframe.length;
        // A frame counts as complete when its length equals the byte at index 1 plus 3; e.g. a
        // 10-byte read with 7 at index 1 passes. Anything else, including reads under 6 bytes,
        // yields null, and the observers receive that null as is.
        if (frameLen >= 6 && newframe.length == newframe[1] + 3)
            bs = newframe;
        return bs;
    }
    public final void close()
    {
        try
        {
            // Closing a BluetoothSocket makes a read blocked on it in another thread throw, so the
            // loop in run then ends through its error path.
            this.socket.close();
        }
        catch (IOException localIOException)
        {
            return;
        }
    }

    public final void send(byte[] paramArrayOfByte)
    {
        try
        {
            this.outputStream.write(paramArrayOfByte, 0, paramArrayOfByte.length);
            this.outputStream.flush();
            if (bp_sdk_trace_switch){
                String str = toHex(paramArrayOfByte, paramArrayOfByte.length);
            }
            return;
        }
        catch (IOException localIOException)
        {
            // Write failures are only printed. The caller gets no signal, and detecting a dead
            // connection is left to the receive loop.
            localIOException.printStackTrace();
        }
    }

    @Override
    public final void run()
    {
        String str;
        while (this.running){
            try
            {
                // Each read is treated as one whole frame. A frame split across reads, or two
                // frames in one read, fails the length check in extractFrame and is passed on as
                // null.
                this.readLength = this.inputStream.read(this.buffer);
                if (this.readLength < 0) {
                    throw new IOException("end of stream");
                }
                if (bp_sdk_trace_switch){
                    str = "receive:" + toHex(this.buffer, this.readLength);
                }
                this.value = this.buffer[5];
                // Values in this list go straight to the command observer, as do values that match
                // neither set below.
                if (this.value != -5 && this.value != -3 && 
                        this.value != 33 && this.value != 32 && this.value !=36 && this.value != 64 && this.value != 65)
                {
                    // Codes 48 and 58 reach both observers, and each observer gets its own copy of
                    // the frame.
                    if ((this.value == 48) || (this.value == 58))
                    {
                        this.dataObserver.onFrame(extractFrame(this.buffer, this.readLength));
                        this.commandObserver.onFrame(extractFrame(this.buffer, this.readLength));
                        continue;
                    }
                    if ((this.value == 50) || (this.value == 62) || (this.value == 60) || (this.value == 61) || (this.value == 54) || (this.value == 56) )
                    {
                        dataObserver.onFrame(extractFrame(buffer, readLength));
                        continue;
                    }
                    commandObserver.onFrame(extractFrame(this.buffer, this.readLength));
                    continue;
                }
                commandObserver.onFrame(extractFrame(this.buffer, this.readLength));
                continue;
            }
            catch (IOException localIOException2f)
            {
                // Clearing running ends the loop after this pass. The map key and the intent's mac
                // are the device address with its colons removed.
                this.running = false;
                close();
                BPCommManager.mapBPDeviceConnected.remove(this.device.getAddress().replace(":", ""));
                dataObserver.onDisconnect();
                disconnectIntent = new Intent(DeviceManager.MSG_DISCONNECT_DEVICE);
                disconnectIntent.putExtra("mac", this.device.getAddress().replace(":", ""));
                String name = this.device.getName();
                // The type extra is set only for names containing BP5 or BP7; other names, or a
                // null name, send the intent without it.
                if (name != null && name.contains("BP5"))
                    this.disconnectIntent.putExtra("type", "BP5");
                else if (name != null && name.contains("BP7")){
                    this.disconnectIntent.putExtra("type", "BP7");
                }
                this.context.sendBroadcast(disconnectIntent);
            }
        }
    }
}
