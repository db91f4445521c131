/*
 * Plain record holding one weight string, exposed as value, on top of the fields inherited from
 * _BaseRecord.
 */
package it.torvaren.android.hkhealth.db;

public class Weight extends _BaseRecord {
	private String weight;

	public String getValue() {
		return weight;
	}

	public void setValue(String value) {
		this.weight = value;
	}

	@Override
	public String toString() {
		String ret = "Data: " + dateMis + " - " +
                "Weight: " + weight;
		// The send suffix is added only when dateSend is set.
		if (dateSend != null) {
			ret += " - " + "Inviato il: " + dateSend;
		}
		return ret;
	}

	@Override
	public String getParamNameRes() {
		return "Peso";
	}

}
