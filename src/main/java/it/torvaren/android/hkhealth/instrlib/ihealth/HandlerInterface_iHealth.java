package it.torvaren.android.hkhealth.instrlib.ihealth;

/**
 * Callback of the iHealth instrument drivers: the client receives each event as an id and its
 * object (a Bundle), on the thread that created the driver.
 */
public interface HandlerInterface_iHealth {

    void handleMsg_iHealth(int id, Object obj);

}
