// Stand-in for the crash-report service's log level (not served).
package com.splunk.mint;

public enum MintLogLevel {
	Debug, Error, Info, Verbose, Warning
}
