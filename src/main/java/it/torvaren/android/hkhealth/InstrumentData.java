package it.torvaren.android.hkhealth;

/**
 * A device's result, handed to a data page under "RESULTDATA": the record the instrument measured.
 */
public class InstrumentData {

	private Object resultData;

	public InstrumentData(Object resultData) {
		this.resultData = resultData;
	}

	public Object getResultData() {
		return resultData;
	}
}
