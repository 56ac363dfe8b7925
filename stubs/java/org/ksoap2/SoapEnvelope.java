// Stand-in for the ksoap2 SOAP envelope: the base envelope, whose string form is the SOAP 1.1
// request document (with an empty body here; SoapSerializationEnvelope fills the body in).
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    /**
     * The version is ignored here; ksoap2 picks the envelope namespace from it.
     */
    public SoapEnvelope(int version) {
    }

    @Override
    public String toString() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<v:Header /><v:Body></v:Body></v:Envelope>";
    }
}
