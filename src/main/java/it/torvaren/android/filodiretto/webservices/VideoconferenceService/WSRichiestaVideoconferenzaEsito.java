/*
 * Holds the reply to a videoconference request: a session key string plus an outcome code and
 * description. The SoapObject constructor copies each element it finds into the matching field,
 * turning a SoapPrimitive into its text and taking a String as is, while the KvmSerializable
 * methods expose the three fields by index. Index 0 is OTKeySession, 1 CodiceEsito and 2
 * DescrizioneEsito in both getProperty and getPropertyInfo, and getPropertyCount returns 3 to
 * match.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSRichiestaVideoconferenzaEsito implements KvmSerializable
{

  /**
   * Null unless the reply carries an OTKeySession element holding a SoapPrimitive or a String.
   */
  public String oTKeySession;

  public String codiceEsito;

  public String descrizioneEsito;

  public WSRichiestaVideoconferenzaEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSRichiestaVideoconferenzaEsito object from the soap result.
   */
  public WSRichiestaVideoconferenzaEsito(SoapObject obj)
  {
    super();
    // A null SoapObject leaves all three fields null rather than throwing.
    if (obj != null)
    {
      // Elements absent from the reply are skipped, so their fields keep the null default.
      if (obj.hasProperty("OTKeySession"))
      {
        Object propertyVal = obj.getProperty("OTKeySession");
        if (propertyVal != null)
        {
          // Only an object whose class is exactly SoapPrimitive takes this branch; its toString
          // gives the element text, such as "abc" for an element holding abc.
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
        return oTKeySession;

      case 1:
        return codiceEsito;

      case 2:
        return descrizioneEsito;

    }
    // Index 3 or higher, or a negative index, returns null.
    return null;
  }

  public int getPropertyCount()
  {
    // Must stay equal to the number of cases, or ksoap2 would ask for an index with no value or
    // never reach one.
    return 3;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    // An index with no case leaves info unchanged.
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "OTKeySession";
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
