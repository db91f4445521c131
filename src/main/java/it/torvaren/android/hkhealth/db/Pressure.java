/*
 * Plain record for one pressure reading, holding Sist, Diast and Freq as strings on top of the
 * fields inherited from _BaseRecord.
 */
package it.torvaren.android.hkhealth.db;

public class Pressure extends _BaseRecord {
	private String valueSist;
	private String valueDiast;
	private String valueFreq;

	public String getValueSist() {
		return valueSist;
	}

	public void setValueSist(String value) {
		this.valueSist = value;
	}

	public String getValueDiast() {
		return valueDiast;
	}

	public void setValueDiast(String value) {
		this.valueDiast = value;
	}

	public String getValueFreq() {
		return valueFreq;
	}

	public void setValueFreq(String value) {
		this.valueFreq = value;
	}

	@Override
	public String toString() {
		// With Sist 120, Diast 80, Freq 70 and no dateSend, this yields "Data: <dateMis> - Sist:
		// 120 - Diast: 80 - Freq: 70". A null field prints as null.
		String ret = "Data: " + dateMis + " - " +
				"Sist: " + valueSist + " - " +
				"Diast: " + valueDiast + " - " +
				"Freq: " + valueFreq;
		if (dateSend != null) {
			ret += " - " + "Inviato il: " + dateSend;
		}
		return ret;
	}

	@Override
	public String getParamNameRes() {
		return "Pressione";
	}

}
