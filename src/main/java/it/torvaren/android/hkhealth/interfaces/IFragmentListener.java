/*
 * A single no-argument callback, refreshList, which returns nothing; each implementer decides what
 * it does.
 */
package it.torvaren.android.hkhealth.interfaces;

public interface IFragmentListener {
	public void refreshList();
}
