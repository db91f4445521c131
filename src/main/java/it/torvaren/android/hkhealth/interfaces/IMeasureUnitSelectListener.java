package it.torvaren.android.hkhealth.interfaces;

import it.torvaren.android.hkhealth.parameters.ParameterID;

/**
 * Interfaccia utile per l'aggiornamento delle unità di misura
 *
 */
public interface IMeasureUnitSelectListener {
	/**
	 * Reports the chosen unit by label, id and its position in the selection list.
	 */
	void onMeasureUnitSelected(ParameterID parameterId, String unitLabel, int unitId, int selectedIndex);
}
