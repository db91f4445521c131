/*
 * Carries the three strings of a videoconference request: DHEKeyUtente, TipoVideoconferenza and
 * AppUtilizzata. When ksoap2 writes the object it takes the element names and String types from
 * getPropertyInfo and the values from getProperty, for as many indices as getPropertyCount
 * reports. The SoapObject constructor fills the same fields from a SoapObject with matching
 * element names, leaving any field null whose element is missing or of another type.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSRichiestaVideoconferenzaInput implements KvmSerializable
{

  /**
   * Sent as the DHEKeyUtente element at index 0; null if never set.
   */
  public String dHEKeyUtente;

  public String tipoVideoconferenza;

  public String appUtilizzata;

  public WSRichiestaVideoconferenzaInput()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSRichiestaVideoconferenzaInput object from the soap result.
   */
  public WSRichiestaVideoconferenzaInput(SoapObject obj)
  {
    super();
    // A null SoapObject leaves every field null.
    if (obj != null)
    {
      // hasProperty guards each read so that only elements present in the SoapObject are passed to
      // getProperty.
      if (obj.hasProperty("DHEKeyUtente"))
      {
        Object propertyVal = obj.getProperty("DHEKeyUtente");
        if (propertyVal != null)
        {
          // An exact SoapPrimitive is read through toString, which returns its text; a String is
          // assigned directly; a value of any other class, a SoapPrimitive subclass included, is
          // ignored.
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

      if (obj.hasProperty("TipoVideoconferenza"))
      {
        Object propertyVal = obj.getProperty("TipoVideoconferenza");
        if (propertyVal != null)
        {
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            tipoVideoconferenza = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            tipoVideoconferenza = (String) propertyVal;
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
   * The order here, 0 key, 1 type, 2 app, must match getPropertyInfo so each value is written
   * under its own element name.
   */
  public Object getProperty(int i)
  {
    switch (i)
    {

      case 0:
        return dHEKeyUtente;

      case 1:
        return tipoVideoconferenza;

      case 2:
        return appUtilizzata;

    }
    // Indices outside 0 to 2 return null.
    return null;
  }

  public int getPropertyCount()
  {
    // Three indices, 0 to 2, are serialized; a fourth field would need this count raised along
    // with both switches.
    return 3;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    // Every case declares a String type; an unknown index leaves info as passed in.
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "DHEKeyUtente";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "TipoVideoconferenza";
        break;
      case 2:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "AppUtilizzata";
        break;
    }
  }

  public void setProperty(int i, Object obj)
  {

  }

  public String getInnerText()
  {
    return null;
  }

  public void setInnerText(String s)
  {
  }
}
