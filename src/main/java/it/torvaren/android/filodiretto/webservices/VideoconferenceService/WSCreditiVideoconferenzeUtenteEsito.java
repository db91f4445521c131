/*
 * Holds one credits reply from the videoconference SOAP service: the SoapObject constructor copies
 * the Crediti child and the two outcome strings into public fields, and the KvmSerializable
 * methods hand the same three values to ksoap2 by index. Index 0, 1 and 2 mean crediti,
 * codiceEsito and descrizioneEsito in both getProperty and getPropertyInfo, so those two switches
 * and the count of 3 must change together.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class WSCreditiVideoconferenzeUtenteEsito implements KvmSerializable
{

  /**
   * Stays null unless the constructor finds a Crediti element, and is then built from that child
   * SoapObject.
   */
  public VectorWSCreditiVideoconferenze crediti;

  public String codiceEsito;

  public String descrizioneEsito;

  public WSCreditiVideoconferenzeUtenteEsito()
  {
    super();

  }

  /**
   * This constructor is used for reading a WSCreditiVideoconferenzeUtenteEsito object from the soap result.
   */
  public WSCreditiVideoconferenzeUtenteEsito(SoapObject obj)
  {
    super();
    // A null SoapObject gives an object whose three fields are all null, the same as the
    // no-argument constructor.
    if (obj != null)
    {
      if (obj.hasProperty("Crediti"))
      {
        // The cast throws ClassCastException if Crediti arrives as something other than a
        // SoapObject, such as a SoapPrimitive.
        SoapObject creditiObj = (SoapObject) obj.getProperty("Crediti");
        crediti = new VectorWSCreditiVideoconferenze(creditiObj);
      }

      if (obj.hasProperty("CodiceEsito"))
      {
        Object propertyVal = obj.getProperty("CodiceEsito");
        if (propertyVal != null)
        {
          // The class must match exactly: a SoapPrimitive is read through toString, which gives
          // its text, a plain String is taken as it is, and any other value, a SoapPrimitive
          // subclass included, leaves the field null.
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
        return crediti;

      case 1:
        return codiceEsito;

      case 2:
        return descrizioneEsito;

    }
    // Any index outside 0 to 2, such as 3 or -1, falls through to null.
    return null;
  }

  public int getPropertyCount()
  {
    return 3;
  }

  public void getPropertyInfo(int i, Hashtable hashtable, PropertyInfo info)
  {
    switch (i)
    {

      case 0:
        // Crediti is declared with the Vector class type, unlike the two outcome fields, which are
        // strings.
        info.type = PropertyInfo.VECTOR_CLASS;
        info.name = "Crediti";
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
