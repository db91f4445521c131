package it.torvaren.android.hkhealth.instrlib.ihealth;

/**
 * Callback through which an iHealth driver sends its messages to the client code.
 */
public interface HandlerInterface_iHealth {

    /**
     * @param id  Identificativo del messaggio
     * @param obj Oggetto del messaggio
     */
    void handleMsg_iHealth(int id, Object obj);

}
