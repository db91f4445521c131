/*
 * Carries three strings, DHEKeyUtente, OTKeySession and AppUtilizzata, as SOAP properties. ksoap
 * writes the object by asking getPropertyCount for 3, then getPropertyInfo and getProperty for
 * indexes 0 to 2, and those two methods must name and return the fields in the same order. The
 * SoapObject constructor fills the same fields by name.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Request input of ChiusuraVideoconferenza: the session to close.
 */
public class WSChiusuraVideoconferenzaInput implements KvmSerializable
{

  public String dHEKeyUtente;

  public String oTKeySession;

  public String appUtilizzata;

  public WSChiusuraVideoconferenzaInput()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSChiusuraVideoconferenzaInput object from the soap result.
   */
  public WSChiusuraVideoconferenzaInput(SoapObject obj)
  {
    super();
    // A null object, a missing property, or a value that is neither a SoapPrimitive nor a String
    // leaves the field null.
    if (obj != null)
    {
      if (obj.hasProperty("DHEKeyUtente"))
      {
        Object propertyVal = obj.getProperty("DHEKeyUtente");
        if (propertyVal != null)
        {
          // The exact-class check takes the primitive's text via toString; a subclass would fall
          // through to the String test and be skipped.
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            dHEKeyUtente = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            dHEKeyUtente = (String) propertyVal;
          }
        }
      }

      if (obj.hasProperty("OTKeySession"))
      {
        Object propertyVal = obj.getProperty("OTKeySession");
        if (propertyVal != null)
        {
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            oTKeySession = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            oTKeySession = (String) propertyVal;
          }
        }
      }

      if (obj.hasProperty("AppUtilizzata"))
      {
        Object propertyVal = obj.getProperty("AppUtilizzata");
        if (propertyVal != null)
        {
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            appUtilizzata = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            appUtilizzata = (String) propertyVal;
          }
        }
      }

    }
  }

  /**
   * Indexes outside 0 to 2 return null.
   */
  public Object getProperty(int i)
  {
    switch (i)
    {

      case 0:
        return dHEKeyUtente;

      case 1:
        return oTKeySession;

      case 2:
        return appUtilizzata;

    }
    return null;
  }

  public int getPropertyCount()
  {
    return 3;
  }

  /**
   * Indexes outside 0 to 2 leave info as passed; these names must stay in step with the order in
   * getProperty.
   */
  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "DHEKeyUtente";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "OTKeySession";
        break;
      case 2:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "AppUtilizzata";
        break;
    }
  }

  /**
   * Values set through this method are dropped; only the SoapObject constructor or direct field
   * writes fill the object.
   */
  public void setProperty(int i, Object obj)
  {

  }

  /**
   * Returns null: the object has no text content of its own, only the three properties.
   */
  public String getInnerText()
  {
    return null;
  }

  public void setInnerText(String s)
  {
  }
}
