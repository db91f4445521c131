/*
 * Holds the reply to a token request: a string token plus an outcome code and description. The
 * SoapObject constructor fills the three string fields from elements of the same names, checking
 * that each is present and converting SoapPrimitive values to text, and the KvmSerializable
 * methods expose them to ksoap2 as indices 0 to 2. getProperty and getPropertyInfo must list the
 * fields in the same order for names and values to line up.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSRichiestaTokenEsito implements KvmSerializable
{

  /**
   * Null when the reply has no OTToken element, or when its value is neither an exact
   * SoapPrimitive nor a String.
   */
  public String oTToken;

  public String codiceEsito;

  public String descrizioneEsito;

  public WSRichiestaTokenEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSRichiestaTokenEsito object from the soap result.
   */
  public WSRichiestaTokenEsito(SoapObject obj)
  {
    super();
    // A null SoapObject skips all reading, leaving every field null.
    if (obj != null)
    {
      // The hasProperty check keeps getProperty from being asked for an element the reply does not
      // contain.
      if (obj.hasProperty("OTToken"))
      {
        Object propertyVal = obj.getProperty("OTToken");
        if (propertyVal != null)
        {
          // getClass().equals matches SoapPrimitive only, not a subclass; toString returns the
          // element's text, so a token element with text abc gives "abc".
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            oTToken = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            oTToken = (String) propertyVal;
          }
        }
      }

      if (obj.hasProperty("CodiceEsito"))
      {
        Object propertyVal = obj.getProperty("CodiceEsito");
        if (propertyVal != null)
        {
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            codiceEsito = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            codiceEsito = (String) propertyVal;
          }
        }
      }

      if (obj.hasProperty("DescrizioneEsito"))
      {
        Object propertyVal = obj.getProperty("DescrizioneEsito");
        if (propertyVal != null)
        {
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            descrizioneEsito = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            descrizioneEsito = (String) propertyVal;
          }
        }
      }

    }
  }

  public Object getProperty(int i)
  {
    switch (i)
    {

      case 0:
        return oTToken;

      case 1:
        return codiceEsito;

      case 2:
        return descrizioneEsito;

    }
    // Indices past 2 or below 0 give null.
    return null;
  }

  public int getPropertyCount()
  {
    // Three values, read by index 0 to 2 in getProperty.
    return 3;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    // Each case sets the element name and String type that ksoap2 pairs with the value at the same
    // index in getProperty.
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "OTToken";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "CodiceEsito";
        break;
      case 2:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "DescrizioneEsito";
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
