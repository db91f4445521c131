/*
 * Holds the reply to a status request. The SoapObject constructor copies the Stato, CodiceEsito
 * and DescrizioneEsito elements into three string fields, and the KvmSerializable methods give
 * those same fields back to ksoap2 by index. ksoap2 asks getPropertyCount how many indices exist
 * and then calls getPropertyInfo and getProperty for each one, so index 0 must be Stato, 1
 * CodiceEsito and 2 DescrizioneEsito in both switches.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSRichiestaStatoEsito implements KvmSerializable
{

  public String stato;

  public String codiceEsito;

  public String descrizioneEsito;

  public WSRichiestaStatoEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSRichiestaStatoEsito object from the soap result.
   */
  public WSRichiestaStatoEsito(SoapObject obj)
  {
    super();
    // With a null SoapObject nothing is read and all three fields stay null.
    if (obj != null)
    {
      // Each element is read only when hasProperty finds it, so a missing element leaves its field
      // null instead of reaching getProperty.
      if (obj.hasProperty("Stato"))
      {
        Object propertyVal = obj.getProperty("Stato");
        if (propertyVal != null)
        {
          // For example, an element whose text is abc arrives as a SoapPrimitive and toString
          // yields "abc"; a value that is neither an exact SoapPrimitive nor a String matches no
          // branch and stato stays null.
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            stato = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            stato = (String) propertyVal;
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
        return stato;

      case 1:
        return codiceEsito;

      case 2:
        return descrizioneEsito;

    }
    // An index of 3 or any negative number returns null.
    return null;
  }

  public int getPropertyCount()
  {
    // Must equal the number of cases in getProperty and getPropertyInfo, which read indices 0 to
    // 2.
    return 3;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    // An index outside 0 to 2 leaves info exactly as the caller passed it.
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "Stato";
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
