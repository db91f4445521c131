/*
 * Holds the list returned for the credits request. The SoapObject constructor turns each complex
 * child into a WSCreditiVideoconferenze, and ksoap reads the list back through the KvmSerializable
 * getters, one property per element.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;
import java.util.Vector;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * Lista dei crediti videoconferenze
 */
public class VectorWSCreditiVideoconferenze extends Vector<WSCreditiVideoconferenze> implements KvmSerializable
{

    // region Constructors
    public VectorWSCreditiVideoconferenze() {
        super();
    }

    /**
     * Reads one WSCreditiVideoconferenze from each complex child. A null object gives an empty list.
     */
    public VectorWSCreditiVideoconferenze(SoapObject soapObject)
    {
        if (soapObject == null) {
            return;
        }
        for (int i0 = 0; i0 < soapObject.getPropertyCount(); i0++) {
            Object obj = soapObject.getProperty(i0);
            // This is an exact class match, so primitives, nulls and SoapObject subclasses are
            // skipped. Children [SoapObject, SoapPrimitive, SoapObject] give a list of size 2, and
            // list indexes stop matching child indexes.
            if (obj != null && obj.getClass().equals(SoapObject.class)) {
                SoapObject j = (SoapObject) obj;
                add(new WSCreditiVideoconferenze(j));
            }
        }
    }
    // endregion

    // region Inherited Methods

    public Object getProperty(int propertyIndex) {
        return this.get(propertyIndex);
    }

    public int getPropertyCount() {
        return this.size();
    }

    @SuppressWarnings("rawtypes")
    public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        // Every index gets the same name and type, so each element is written as a
        // WSCreditiVideoconferenze entry.
        info.name = "WSCreditiVideoconferenze";
        info.type = WSCreditiVideoconferenze.class;
    }

    /**
     * Writes are dropped; the list is filled only by the constructor or by add.
     */
    public void setProperty(int arg0, Object arg1)
    {
    }

    public String getInnerText() {
        return null;
    }

    public void setInnerText(String arg0) {
    }

    // endregion
}
