/*
 * Serializable root pairing one Userinfo with a list of Misurazione entries. Both start null and
 * change only through the setters, so callers must null-check before iterating.
 */
package it.torvaren.android.hkhealth.model.HC;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    private Userinfo userinfo;
    private List<Misurazione> misurazioni;
    /**
     * Changing this value breaks deserialization of previously serialized User objects.
     */
    private final static long serialVersionUID = -2434913444463640382L;

    public List<Misurazione> getMisurazioni() {
        return misurazioni;
    }

    public Userinfo getUserinfo() {
        return userinfo;
    }
    public void setMisurazioni(List<Misurazione> misurazioni) {
        this.misurazioni = misurazioni;
    }

    public void setUserinfo(Userinfo userinfo) {
        this.userinfo = userinfo;
    }

}
