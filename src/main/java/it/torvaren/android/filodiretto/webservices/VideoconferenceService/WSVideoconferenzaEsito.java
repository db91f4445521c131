/*
 * Holds two strings, CodiceEsito and DescrizioneEsito, read by name from a response SoapObject.
 * The KvmSerializable methods expose them as indexes 0 and 1 in that order, and getPropertyCount
 * returns 2.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Reads the result of ChiusuraVideoconferenza from a SOAP response.
 */
public class WSVideoconferenzaEsito implements KvmSerializable
{

  public String codiceEsito;

  public String descrizioneEsito;

  public WSVideoconferenzaEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSVideoconferenzaEsito object from the soap result.
   */
  public WSVideoconferenzaEsito(SoapObject obj)
  {
    super();
    // A null obj gives an object with both fields null. A response that lacks a name or holds
    // another value type leaves that field null.
    if (obj != null)
    {
      if (obj.hasProperty("CodiceEsito"))
      {
        Object propertyVal = obj.getProperty("CodiceEsito");
        if (propertyVal != null)
        {
          // A SoapPrimitive gives its text through toString; a String is taken directly.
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

  /**
   * Index 0 gives codiceEsito and 1 gives descrizioneEsito; any other index gives null.
   */
  public Object getProperty(int i)
  {
    switch (i)
    {

      case 0:
        return codiceEsito;

      case 1:
        return descrizioneEsito;

    }
    return null;
  }

  public int getPropertyCount()
  {
    return 2;
  }

  /**
   * Uses the same property names the constructor looks up; other indexes leave info unchanged.
   */
  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "CodiceEsito";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "DescrizioneEsito";
        break;
    }
  }

  /**
   * Does nothing, so values arrive only through the constructor or the public fields.
   */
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
