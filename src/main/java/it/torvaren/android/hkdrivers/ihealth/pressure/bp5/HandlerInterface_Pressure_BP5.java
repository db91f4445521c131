package it.torvaren.android.hkdrivers.ihealth.pressure.bp5;

/**
 * 
 * Defines the callback method for receiving custom IHealth BP5 events. 
 * Must be passed into the driver class constructor, and implemented 
 * by the client code for receiving events from the device.
 * 
 */
public interface HandlerInterface_Pressure_BP5 {

    /**
     * Metodo chiamato per ricevere i messaggi dal Driver
     * 
     * @param id Identificativo del messaggio
     * @param obj Oggetto del messaggio
     */
    void handleMsg_Pressure_BP5(int id, Object obj);

}
