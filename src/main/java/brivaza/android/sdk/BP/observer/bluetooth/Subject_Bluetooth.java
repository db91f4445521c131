/*
 * Fans single-device events out to observers. attach appends an Interface_Observer_Bluetooth to a
 * Vector, and each notify method calls its matching callback on every entry, in attach order and
 * synchronously on the caller's thread.
 */
package brivaza.android.sdk.BP.observer.bluetooth;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Passes the events of one blood pressure device to every attached observer.
 */
public class Subject_Bluetooth {

    /**
     * Nothing removes entries, so an observer attached twice is called once per attach.
     */
    private Vector observers = new Vector();

    public void attach(Interface_Observer_Bluetooth observer) {
        observers.add(observer);
    }

    public Enumeration getObservers() {
        return observers.elements();
    }

    private Interface_Observer_Bluetooth get(int i) {
        return (Interface_Observer_Bluetooth) observers.get(i);
    }

    public void notifyObserverUserStatus(int status) {
        // The size is re-read on each pass, so an observer attached during delivery is also
        // called. A throwing observer stops delivery to the rest.
        for (int i = 0; i < observers.size(); i++) get(i).msgUserStatus(status);
    }

    public void notifyObserverMeasure(int pressure, int[] wave, boolean isWave) {
        for (int i = 0; i < observers.size(); i++) get(i).msgMeasure(pressure, wave, isWave);
    }

    public void notifyObserverPressure(int pressure) {
        for (int i = 0; i < observers.size(); i++) get(i).msgPressure(pressure);
    }

    public void notifyObserverZoreIng() {
        for (int i = 0; i < observers.size(); i++) get(i).msgZeroIng();
    }

    public void notifyObserverZoreOver() {
        for (int i = 0; i < observers.size(); i++) get(i).msgZeroOver();
    }

    /**
     * The same result array goes to every observer, so a change made by one is seen by the later
     * ones.
     */
    public void notifyObserverResult(int[] result) {
        for (int i = 0; i < observers.size(); i++) get(i).msgResult(result);
    }

    public void notifyObserverAngle(int angle) {
        for (int i = 0; i < observers.size(); i++) get(i).msgAngle(angle);
    }

    public void notifyObserverErrorMsg(int errorCode) {
        for (int i = 0; i < observers.size(); i++) get(i).msgError(errorCode);
    }

    public void notifyObserverPowerOff() {
        for (int i = 0; i < observers.size(); i++) get(i).msgPowerOff();
    }
}
