package it.torvaren.android.hkhealth.db;

/**
 * A glycaemia reading with the medicine and meal it was taken with; both may be null.
 */
public class Glycemia extends _BaseRecord {
	private String value;
	private String med;
	private String meal;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMed() {
		return med;
	}

	public void setMed(String med) {
		this.med = med;
	}

	public String getMeal() {
		return meal;
	}

	public void setMeal(String meal) {
		this.meal = meal;
	}

	@Override
	public String toString() {
		String ret = "Data: " + dateMis + " - " +
                "Glycemia: " + value;
		if (dateSend != null) {
			ret += " - " + "Inviato il: " + dateSend;
		}
		return ret;
	}

	@Override
	public String getParamNameRes() {
		return "Glicemia";
	}

}
