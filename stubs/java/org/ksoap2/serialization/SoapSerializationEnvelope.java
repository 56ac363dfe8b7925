// Stand-in for the ksoap2 serialization envelope: wraps one SoapObject as the SOAP 1.1 request body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** When true the method element uses a default namespace, as .NET services expect. */
    public boolean dotNet;

    private SoapObject body;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        // Anything but a SoapObject throws here; ksoap2 also takes other body objects.
        body = (SoapObject) soapObject;
    }

    /** Returns the SOAP request document for the current body. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        out.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">")
                .append("<v:Header /><v:Body>");
        if (body != null) {
            body.writeTo(out, dotNet);
        }
        return out.append("</v:Body></v:Envelope>").toString();
    }
}
