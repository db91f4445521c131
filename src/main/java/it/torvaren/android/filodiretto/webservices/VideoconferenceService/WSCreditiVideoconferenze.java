/*
 * Holds three values, the text TipoVideoconferenza, the int NumeroCrediti and the boolean
 * IsIllimitato, and maps them to and from ksoap2 objects. The SoapObject constructor reads each
 * property by name, accepting a SoapPrimitive parsed from its text or an already typed value;
 * absent properties keep the defaults null, 0 and false. getPropertyCount, getProperty and
 * getPropertyInfo describe the same fields by index 0 to 2, while setProperty ignores its input,
 * so fields are filled only by the constructor or direct assignment.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Crediti videoconferenze
 * 
 * 
 */

public class WSCreditiVideoconferenze implements KvmSerializable
{

    // region Constructors
    public WSCreditiVideoconferenze() {
        super();
    }

    public WSCreditiVideoconferenze(SoapObject soapObject)
    {
        // A null source leaves all three fields at their defaults instead of failing.
        if (soapObject == null) {
            return;
        }
        // region TipoVideoconferenza	
        if (soapObject.hasProperty("TipoVideoconferenza"))
        {
            Object obj = soapObject.getProperty("TipoVideoconferenza");
            // getClass().equals matches SoapPrimitive exactly, not its subclasses; toString gives
            // the element text.
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                this.tipoVideoconferenza = j.toString();
            }
            else if(obj!= null && obj instanceof String) {
                this.tipoVideoconferenza = (String) obj;
            }
        }
        // endregion
        // region NumeroCrediti	
        if (soapObject.hasProperty("NumeroCrediti"))
        {
            Object obj = soapObject.getProperty("NumeroCrediti");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // Text such as "12" becomes 12; empty or non-numeric text throws
                // NumberFormatException out of the constructor.
                this.numeroCrediti = Integer.parseInt(j.toString());
            }
            else if(obj!= null && obj instanceof Number) {
                this.numeroCrediti = (Integer) obj;
            }
        }
        // endregion
        // region IsIllimitato	
        if (soapObject.hasProperty("IsIllimitato"))
        {
            Object obj = soapObject.getProperty("IsIllimitato");
            if (obj != null && obj.getClass().equals(SoapPrimitive.class)){
                SoapPrimitive j =(SoapPrimitive) obj;
                // parseBoolean gives true only for "true" in any letter case, so "1" gives false.
                this.isIllimitato = Boolean.parseBoolean(j.toString());
            }
            else if(obj!= null && obj instanceof Boolean) {
                this.isIllimitato = (Boolean) obj;
            }
        }
        // endregion

    }
    // endregion
    // region Attributes
    public String tipoVideoconferenza;
    public int numeroCrediti;
    public boolean isIllimitato;
    // endregion


    // region Inherited Methods	
    
    public Object getProperty(int propertyIndex) {
        Object res = null;
        // Indexes have to match getPropertyInfo; the int and boolean come back boxed, and an index
        // outside 0 to 2 yields null.
        switch (propertyIndex)
        {
			case 0:
				res = this.tipoVideoconferenza;
				break;
			case 1:
				res = this.numeroCrediti;
				break;
			case 2:
				res = this.isIllimitato;
				break;
            default:
                break;
        }
        return res;
    }



    public int getPropertyCount() {
        // Has to equal the number of indexes handled in getProperty and getPropertyInfo.
        return 3;
    }

    /**
     * Sets name and type for the given index; an unknown index leaves info unchanged.
     */
    @SuppressWarnings("rawtypes")
	public void getPropertyInfo(int propertyIndex, Hashtable arg1, PropertyInfo info) {
        switch (propertyIndex)
        {
            case 0:
				info.type = PropertyInfo.STRING_CLASS;
				info.name = "TipoVideoconferenza";
				break;
			case 1:
				info.type = PropertyInfo.INTEGER_CLASS;
				info.name = "NumeroCrediti";
				break;
			case 2:
				info.type = PropertyInfo.BOOLEAN_CLASS;
				info.name = "IsIllimitato";
				break;
			default:break;
        }
    }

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
