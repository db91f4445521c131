package it.torvaren.android.hkhealth;

/**
 * A measurement made with an instrument, handed to a data page under "RESULTDATA": its record.
 */
public interface InstrumentData {

	Object getResultData();
}
