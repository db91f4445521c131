package com.brivaza.android.sdk.ble.manager;

/**
 * The device information read from the IDPS service, set in the read order: protocol, name,
 * firmware, hardware, manufacturer, model, serial.
 */
public class DeviceInfo {
	private String protocol = "";
	private String name = "";
	private String firmware = "";
	private String hardware = "";
	private String manufacturer = "";
	private String model = "";
	private String serial = "";

	public void a(String protocol) {
		this.protocol = protocol;
	}

	public void b(String name) {
		this.name = name;
	}

	public void c(String firmware) {
		this.firmware = firmware;
	}

	public void d(String hardware) {
		this.hardware = hardware;
	}

	public void e(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void f(String model) {
		this.model = model;
	}

	public void g(String serial) {
		this.serial = serial;
	}

	public String getSerial() {
		return serial;
	}
}
