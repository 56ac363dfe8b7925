// Stand-in for the ksoap2 HTTP transport: POSTs a SOAP 1.1 envelope with HttpURLConnection.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {

    private static final int TIMEOUT_MILLIS = 20000;

    private final String url;

    /** When true, call() keeps the raw response text in responseDump. */
    public boolean debug;
    public String responseDump;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException {
        responseDump = null;
        byte[] request = envelope.toString().getBytes(StandardCharsets.UTF_8);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }

            int status = connection.getResponseCode();
            InputStream in = status >= 400
                    ? connection.getErrorStream() : connection.getInputStream();
            String response = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The answer is kept only as text; unlike ksoap2, nothing is parsed into the
            // envelope's bodyIn.
            if (debug) {
                responseDump = response;
            }
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
