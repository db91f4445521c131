/*
 * Fans ABI cuff events out to observers. attach appends an Interface_Observer_ABI to a Vector, and
 * each notify method calls the matching callback on every entry, in attach order and on the
 * caller's thread. Every event except the user status carries the cuff's deviceType.
 */
package brivaza.android.sdk.BP.observer.bluetooth;

import java.util.Vector;

/**
 * Passes the events of the two cuffs of an ABI measurement to every attached observer.
 */
public class AbiControlObserver {

    /**
     * Only attach adds to this list and nothing removes from it, so an observer attached twice is
     * called twice for each event.
     */
    private Vector observers = new Vector();

    public void attach(Interface_Observer_ABI observer) {
        observers.add(observer);
    }

    /**
     * The cast cannot fail because attach accepts only Interface_Observer_ABI.
     */
    private Interface_Observer_ABI get(int i) {
        return (Interface_Observer_ABI) observers.get(i);
    }

    public void notifyObserverUserStatus(int status) {
        // size() is read again on every pass. If a callback throws, the observers after it miss
        // that event.
        for (int i = 0; i < observers.size(); i++) get(i).msgUserStatus(status);
    }

    public void notifyObserverMeasure(int deviceType, int pressure, int[] wave, boolean isWave) {
        for (int i = 0; i < observers.size(); i++) get(i).msgMeasure(deviceType, pressure, wave, isWave);
    }

    public void notifyObserverMeasureFinish(int deviceType) {
        for (int i = 0; i < observers.size(); i++) get(i).msgMeasureFinish(deviceType);
    }

    public void notifyObserverPressure(int deviceType, int pressure) {
        for (int i = 0; i < observers.size(); i++) get(i).msgPressure(deviceType, pressure);
    }

    public void notifyObserverZoreIng(int deviceType) {
        for (int i = 0; i < observers.size(); i++) get(i).msgZeroIng(deviceType);
    }

    public void notifyObserverZoreOver(int deviceType) {
        for (int i = 0; i < observers.size(); i++) get(i).msgZeroOver(deviceType);
    }

    public void notifyObserverResult(int deviceType, int[] result) {
        for (int i = 0; i < observers.size(); i++) get(i).msgResult(deviceType, result);
    }

    public void notifyObserverAngle(int deviceType, int angle) {
        for (int i = 0; i < observers.size(); i++) get(i).msgAngle(deviceType, angle);
    }

    public void notifyObserverErrorMsg(int deviceType, int errorCode) {
        for (int i = 0; i < observers.size(); i++) get(i).msgError(deviceType, errorCode);
    }

    public void notifyObserverPowerOff(int deviceType) {
        for (int i = 0; i < observers.size(); i++) get(i).msgPowerOff(deviceType);
    }
}
