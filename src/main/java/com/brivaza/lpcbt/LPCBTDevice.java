package com.brivaza.lpcbt;

/**
 * UUIDs of one BLE device model: the IDPS service and its characteristics, the client
 * configuration descriptor and the comm service with its transmit and receive characteristics.
 * The comm arrays hold the usual UUID at index 0 and an alternate at index 1.
 */
public interface LPCBTDevice {
	String get_PROTOCOL_STRING();
	String get_ACCESSORY_NAME();
	String get_FIRMWARE_VERSION();
	String get_HARDWARE_VERSION();
	String get_ACCESSORY_MANUFA();
	String get_ACCESSORY_MODEL();
	String get_ACCESSORY_SERIAL();
	String get_BLE_IDPS();
	String get_CLIENT_CHARACTERISTIC_CONFIG();
	String[] get_COMM_SERVICE();
	String[] get_COMM_TRANSMIT();
	String[] get_COMM_RECEIVE();
}
