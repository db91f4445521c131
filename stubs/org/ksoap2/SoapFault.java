// Stand-in for ksoap2-android's SoapFault (not served): a SOAP 1.1 Fault read from the answer.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;
    public String faultactor;

    public String getMessage() {
        return faultstring;
    }
}
