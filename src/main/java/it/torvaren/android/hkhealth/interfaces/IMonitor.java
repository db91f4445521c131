/*
 * Read-only contract of five accessors: the boolean cryptRequired plus body, patient email,
 * receiver and subject strings.
 */
package it.torvaren.android.hkhealth.interfaces;

public interface IMonitor {
	public boolean cryptRequired();

	public String getBody();

	public String getPatientEmail();

	public String getReceiver();

	public String getSubject();
}
