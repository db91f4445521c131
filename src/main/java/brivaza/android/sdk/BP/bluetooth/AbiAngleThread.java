package brivaza.android.sdk.BP.bluetooth;

/**
 * 
 * <p>
 * Description: 异步发送状态请求
 * </p>
 */
final class AbiAngleThread extends Thread {
    
    private BPControl control;
    
    private final byte command;
    
    /**
     * <p>
     * Description: 构造函数
     * </p>
     * 
     * @param control BPControl
     * @param command (byte)指令
     */
    AbiAngleThread(BPControl control, byte command) {
        
        super();
        this.control = control;
        this.command = command;
    }
    
    /**
     * 
     * <p>
     * Description: 通信指令
     * </p>
     * 
     */
    @Override
    public final void run() {
        
        // Runs on its own thread so the caller does not wait on the socket write. For example,
        // command 2 is sent with byte 3 equal to 3.
        control.commBlueTooth.sendStatusRequest(command);
    }
    
}
