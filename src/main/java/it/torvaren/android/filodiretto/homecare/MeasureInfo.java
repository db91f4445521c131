/*
 * Pairs a label with a ready-made value string; ResultsDialog's info list shows each pair as one
 * row, unchanged.
 */
package it.torvaren.android.filodiretto.homecare;

public class MeasureInfo {

	private String info;
	private String valueString;

	public MeasureInfo(String info, String valueString) {
		this.info = info;
		this.valueString = valueString;
	}

	public String getInfo() {
		return this.info;
	}

	public String getString() {
		return this.valueString;
	}

}
