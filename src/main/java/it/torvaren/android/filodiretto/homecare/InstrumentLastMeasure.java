package it.torvaren.android.filodiretto.homecare;

import it.torvaren.android.hkhealth.db._BaseDataSource;
import it.torvaren.android.hkhealth.db._BaseRecord;

import java.util.Date;

/**
 * Holds the latest record one data source has for one patient. Subclasses turn that record into
 * display text.
 */
public abstract class InstrumentLastMeasure implements
		Comparable<InstrumentLastMeasure> {

	private _BaseDataSource ds;
	private _BaseRecord record;
	private String patientEmail;

	public InstrumentLastMeasure(_BaseDataSource ds, String patientEmail) {
		this.ds = ds;
		// The record is read once, here. getText and empty keep reporting this snapshot even if
		// newer measures arrive later.
		this.record = ds.getLastMeasure(patientEmail);
		this.patientEmail = patientEmail;
	}

	private java.util.Date getDate() {
		java.util.Date date = null;
		// Unlike the constructor, this queries the data source again on every call, so ordering
		// follows the current last measure.
		_BaseRecord record = this.ds.getLastMeasure(patientEmail);
		if (record != null) {
			String lastMeasureDate = record.getDateMis();
			date = new Date(lastMeasureDate);
		}
		return date;
	}

	/**
	 * Restituisce un testo definito dalla classe con la descrizione della
	 * misura. <br/>
	 * Se non esistono misure restituisce "ULTIMA MISURA:\nnon disponibile".
	 * 
	 * @return testo
	 */
	public String getText() {
		String text = "ULTIMA MISURA:\nnon disponibile";
		if (this.record != null) {
			text = getCustomText(record);
		}
		return text;
	}

	/**
	 * Restituisce un testo che descrive l'ultima misura. Il testo deve essere
	 * implementato dalla sottoclasse.
	 * 
	 * @param record
	 *            ultimo record letto
	 * @return testo
	 */
	public abstract String getCustomText(_BaseRecord record);

	/**
	 * Se non ci sono misure restituisce true.
	 * 
	 * @return true se non ci sono misure
	 */
	public boolean empty() {
		boolean empty = true;
		if (record != null) {
			empty = false;
		}
		return empty;
	}

	@Override
	public int compareTo(InstrumentLastMeasure o) {
		java.util.Date date1 = getDate();
		java.util.Date date2 = o.getDate();
		// A null date on this side sorts first, or equal if the other is null too. Otherwise a
		// null on the other side sorts this one after it.
		return date1 == null ? (date2 == null ? 0 : -1) : date2 == null ? 1 : date1.compareTo(date2);
	}

}
