/*
 * Serializable bean of five String fields and two lists, filled and read only through plain
 * setters and getters, with no validation or copying. Every field starts null. The list getters
 * return the same list instance the setter received, so a caller who edits that list changes this
 * object too.
 */
package it.torvaren.android.hkhealth.model.HC;

import java.io.Serializable;
import java.util.List;

public class Misurazione implements Serializable {

    private String tipomis;
    private List<App_abi> app_abi;
    private String code;
    /**
     * Range entries stay raw strings; nothing here parses them as numbers or checks their order.
     */
    private List<String> range;
    private String strumento;
    /**
     * Kept as an unparsed String, so any text format is accepted.
     */
    private String datascadenza;
    /**
     * A String rather than a boolean, so any text value passes through unchanged.
     */
    private String solo_man;
    /**
     * A fixed serialVersionUID keeps Java-serialized instances readable after compatible edits;
     * changing it makes old streams fail with InvalidClassException.
     */
    private final static long serialVersionUID = 2407065842039600191L;

    public String getTipomis() {
        return tipomis;
    }

    public List<App_abi> getApp_abi() {
        return app_abi;
    }

    public String getCode() {
        return code;
    }

    public List<String> getRange() {
        return range;
    }

    public String getStrumento() {
        return strumento;
    }

    public String getDatascadenza() {
        return datascadenza;
    }

    public String getSolo_man() {
        return solo_man;
    }

    public void setTipomis(String tipomis) {
        this.tipomis = tipomis;
    }

    public void setApp_abi(List<App_abi> app_abi) {
        this.app_abi = app_abi;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setRange(List<String> range) {
        this.range = range;
    }

    public void setStrumento(String strumento) {
        this.strumento = strumento;
    }

    public void setDatascadenza(String datascadenza) {
        this.datascadenza = datascadenza;
    }

    public void setSolo_man(String solo_man) {
        this.solo_man = solo_man;
    }

}
