/*
 * Base for instrument drivers: subclasses connect, disconnect and report link state, and may
 * override the generic display name.
 */
package it.torvaren.android.hkhealth;

public abstract class _InstrumentDriver {
	
	public String getName() {
		return "<Generic Instrument>";
	}

	public abstract boolean connect();
	public abstract void disconnect();
	public abstract boolean isConnected();
}
