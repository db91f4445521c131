/*
 * Plain record holding Step, Dist and Kcal as strings on top of the fields inherited from
 * _BaseRecord, with a text form and a fixed label.
 */
package it.torvaren.android.hkhealth.db;

public class Tracker extends _BaseRecord {
	private String valueStep;
	private String	valueDist;
	private String valueKcal;
	
	public String getValueStep() {
		return valueStep;
	}
	public void setValueStep(String value) {
		valueStep = value;
	}
	public String getValueDist() {
		return valueDist;
	}
	public void setValueDist(String value) {
		valueDist = value;
	}
	public String getValueKcal() {
		return valueKcal;
	}
	public void setValueKcal(String value) {
		valueKcal = value;
	}
	@Override
	public String toString() {
		// With Step 5000, Dist 3.5, Kcal 200 and no dateSend, this gives "Data: <dateMis> - Step:
		// 5000 - Dist: 3.5 - Kcal: 200". A null value prints as null.
		String ret = "Data: " + dateMis + " - " + 
				"Step: " + valueStep + " - " + 
				"Dist: " + valueDist + " - " + 
				"Kcal: " + valueKcal;
		if(dateSend != null) {
			ret += " - " + "Inviato il: " + dateSend;
		}
		return ret;
	}

	@Override
	public String getParamNameRes() {
		return "Attività";
	}
}
