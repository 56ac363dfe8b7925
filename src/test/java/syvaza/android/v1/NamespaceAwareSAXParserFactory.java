/*
 * Wraps the JDK's default SAX parser factory with namespace awareness switched on, so parsers
 * report local element names. newDefaultInstance is used instead of newInstance because
 * newInstance honours the javax.xml.parsers.SAXParserFactory property, which would name this class
 * again and recurse. Parsers and features pass straight to the wrapped factory; settings such as
 * setNamespaceAware made on the wrapper itself are not passed on.
 */
package syvaza.android.v1;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Makes the JVM's SAX parser report element local names, as Android's parser does; selected with
 * -Djavax.xml.parsers.SAXParserFactory in the test JVM.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    /**
     * A public no-argument constructor is required for the factory lookup to create this class
     * from the system property.
     */
    public NamespaceAwareSAXParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
