/*
 * Gives each SOAP protocol version an integer code from 0 to 2, and finds a version by its
 * constant name.
 */
package it.torvaren.android.filodiretto.webservices.VideoconferenceService;

public class WS_Enums {

    public enum SoapProtocolVersion
    {
        Default(0),
        Soap11(1),
        Soap12(2);

        private int code;

        SoapProtocolVersion(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Uses a case-sensitive exact match; an unknown name returns null, and a null str throws
         * NullPointerException.
         */
        public static SoapProtocolVersion fromString(String str)
        {
            if (str.equals("Default"))
                return Default;
            if (str.equals("Soap11"))
                return Soap11;
            if (str.equals("Soap12"))
                return Soap12;
            return null;
        }
    }
}
