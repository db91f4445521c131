/*
 * Plain record holding Freq, Sat and PI as strings on top of the fields inherited from
 * _BaseRecord, with a text form and a fixed label.
 */
package it.torvaren.android.hkhealth.db;

public class Pulsox extends _BaseRecord {
	private String valueFreq;
	private String	valueSat;
	private String valuePi;
	
	public String getValueFreq() {
		return valueFreq;
	}
	public void setValueFreq(String value) {
		valueFreq = value;
	}
	public String getValueSat() {
		return valueSat;
	}
	public void setValueSat(String value) {
		valueSat = value;
	}
	public String getValuePi() {
		return valuePi;
	}
	public void setValuePi(String value) {
		valuePi = value;
	}

	@Override
	public String toString() {
		// Sat is printed before Freq, the reverse of the field order. A null value prints as null,
		// and the send suffix appears only when dateSend is set.
		String ret = "Data: " + dateMis + " - " + 
				"Sat: " + valueSat + " - " + 
				"Freq: " + valueFreq + " - " + 
				"PI: " + valuePi;
		if(dateSend != null) {
			ret += " - " + "Inviato il: " + dateSend;
		}
		return ret;
	}
	@Override
	public String getParamNameRes() {
		return "Pulsossimetria";
	}

}
