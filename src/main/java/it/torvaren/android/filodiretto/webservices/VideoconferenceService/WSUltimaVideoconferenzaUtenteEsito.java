/*
 * Holds the reply that describes a user's last videoconference: type, date and duration, each kept
 * as a string, plus the outcome code and description. The SoapObject constructor reads each of the
 * five elements only when it is present, turning a SoapPrimitive into its text or taking a String
 * directly, and otherwise leaves the field null. The KvmSerializable methods expose the five
 * fields to ksoap2 as indices 0 to 4, in the same order in getProperty and getPropertyInfo, with
 * getPropertyCount returning 5.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSUltimaVideoconferenzaUtenteEsito implements KvmSerializable
{

  public String tipoVideoconferenza;

  /**
   * Kept as the raw element text; nothing here parses it into a date.
   */
  public String dataVideoconferenza;

  /**
   * Also the raw text of the Durata element, with no conversion to a number or a time span.
   */
  public String durata;

  public String codiceEsito;

  public String descrizioneEsito;

  public WSUltimaVideoconferenzaUtenteEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSUltimaVideoconferenzaUtenteEsito object from the soap result.
   */
  public WSUltimaVideoconferenzaUtenteEsito(SoapObject obj)
  {
    super();
    // A null SoapObject skips every read, so all five fields stay null.
    if (obj != null)
    {
      // Reading only elements that hasProperty reports keeps a partial reply from failing; for
      // example, a reply with only CodiceEsito and DescrizioneEsito leaves type, date and duration
      // null.
      if (obj.hasProperty("TipoVideoconferenza"))
      {
        Object propertyVal = obj.getProperty("TipoVideoconferenza");
        if (propertyVal != null)
        {
          // The class must equal SoapPrimitive exactly; a subclass or other non-String object sets
          // nothing.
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

      if (obj.hasProperty("DataVideoconferenza"))
      {
        Object propertyVal = obj.getProperty("DataVideoconferenza");
        if (propertyVal != null)
        {
          // A date element with text abc becomes the string "abc" through SoapPrimitive.toString,
          // with no format check.
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            dataVideoconferenza = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            dataVideoconferenza = (String) propertyVal;
          }
        }
      }

      if (obj.hasProperty("Durata"))
      {
        Object propertyVal = obj.getProperty("Durata");
        if (propertyVal != null)
        {
          // Duration text is stored as it arrives; an empty element gives whatever string toString
          // returns for it.
          if (propertyVal.getClass().equals(SoapPrimitive.class))
          {
            SoapPrimitive primitive = (SoapPrimitive) propertyVal;
            durata = primitive.toString();
          }
          else if (propertyVal instanceof String)
          {
            durata = (String) propertyVal;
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
    // Index 0 type, 1 date, 2 duration, 3 code and 4 description; getPropertyInfo must keep this
    // order so values and names stay paired.
    switch (i)
    {

      case 0:
        return tipoVideoconferenza;

      case 1:
        return dataVideoconferenza;

      case 2:
        return durata;

      case 3:
        return codiceEsito;

      case 4:
        return descrizioneEsito;

    }
    // Any index outside 0 to 4, for instance 5, returns null.
    return null;
  }

  public int getPropertyCount()
  {
    // Matches the five cases; ksoap2 walks indices 0 to 4 from this count.
    return 5;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    // All five properties are declared as String; an index with no case leaves info untouched.
    switch (i)
    {

      case 0:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "TipoVideoconferenza";
        break;
      case 1:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "DataVideoconferenza";
        break;
      case 2:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "Durata";
        break;
      // Index 3 is where the outcome code sits in this reply, while the other replies in this
      // package place it at index 1, so callers reading by index must use 3 here.
      case 3:
        info.type = PropertyInfo.STRING_CLASS;
        info.name = "CodiceEsito";
        break;
      case 4:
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
