package it.torvaren.android.filodiretto.homecare;

/**
 * Classe che gestisce i dati degli strumenti
 */
public class MeasureResult {

	private String measure;
	private float value;
	private float rangeMin;
	private float rangeMax;

	private int decNum;

	/**
	 * Costruttore della classe
	 * 
	 * @param measure
	 *            misura letta dallo strumento
	 * @param value
	 *            valore misura letta
	 * @param rangeMin
	 *            min range nominale
	 * @param rangeMax
	 *            max range nominale
	 * @param decNum
	 *            numero decimali da visualizzare
	 */
	public MeasureResult(String measure, float value, float rangeMin,
			float rangeMax, int decNum) {
		this.measure = measure;
		this.value = value;
		this.rangeMin = rangeMin;
		this.rangeMax = rangeMax;
		this.decNum = decNum;
	}

	public String getMeasure() {
		return this.measure;
	}

	/**
	 * Plain float text with decNum not applied. For example, 36.6f gives "36.6".
	 */
	public String getValue() {
		return String.valueOf(this.value);
	}

	/**
	 * Both bounds use decNum. For example, 35 and 37.5 with one decimal would read "35.0 - 37.5".
	 */
	public String getRange() {
		return Functions.formatNumber(this.rangeMin, this.decNum) + " - "
				+ Functions.formatNumber(this.rangeMax, this.decNum);
	}

	public boolean isInRange() {
		boolean inRange = false;
		// Both bounds are inclusive. A NaN value is never in range.
		if (this.rangeMin <= this.value && this.value <= this.rangeMax) {
			inRange = true;
		}
		return inRange;
	}

}
