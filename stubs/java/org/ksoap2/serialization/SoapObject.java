// Stand-in for the ksoap2 SoapObject: a SOAP method call with named properties kept in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace == null ? "" : namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** Writes this object as the method element of a SOAP body. */
    void writeTo(StringBuilder out, boolean dotNet) {
        String tag = dotNet ? name : "n0:" + name;
        out.append('<').append(tag)
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(namespace)).append("\">");
        // Properties carry no xsi type attribute, whereas ksoap2 by default writes one per
        // property unless implicit types are set.
        for (int i = 0; i < propertyNames.size(); i++) {
            String property = propertyNames.get(i);
            Object value = propertyValues.get(i);
            if (value == null) {
                out.append('<').append(property).append(" />");
            } else {
                out.append('<').append(property).append('>')
                        .append(escape(String.valueOf(value)))
                        .append("</").append(property).append('>');
            }
        }
        out.append("</").append(tag).append('>');
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                case '\r': out.append("&#xD;"); break;
                default:
                    // Other control characters are not allowed in XML 1.0 and are dropped.
                    if (c >= 0x20 || c == '\t' || c == '\n') {
                        out.append(c);
                    }
            }
        }
        return out.toString();
    }
}
