/*
 * Collects embassies from a SAX parse. Each Embassy element starts a new item, and the text of
 * each known child element is trimmed and copied into the matching field when that child ends. The
 * finished item is appended to the public list when its Embassy element closes. Text is gathered
 * in one shared buffer between a start and an end tag and is cleared after every end tag. Field
 * names are matched ignoring case; the Embassy element itself is matched exactly.
 */
package syvaza.android.v1;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerEmbassies extends DefaultHandler {

	/**
	 * Text collected since the last start tag; null when none has arrived.
	 */
	String elementValue = null;
	/**
	 * True between a start tag and the next end tag; text outside that window is dropped.
	 */
	Boolean elementOn = false;

	/**
	 * The item being filled; null outside an Embassy element, so child elements found there are
	 * ignored.
	 */
	Embassy currentItem;

	/**
	 * Items in document order; the caller reads this list after parsing ends.
	 */
	public ArrayList<Embassy> embassies = new ArrayList<Embassy>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
                elementOn = true;

                if (localName.equals("Embassy")) 
                {
                        // A repeated Embassy start replaces any unfinished item, which is then not
                        // added.
                        currentItem = new Embassy();
                }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException 
        {
                elementOn = false;
                // Trimming drops surrounding whitespace and line breaks, e.g. "\n  Main St  \n"
                // becomes "Main St".
                elementValue = elementValue == null ? null : elementValue.trim();

                if (localName.equals("Embassy") && currentItem != null)
                {
                        //finished embassy is added to the embassies ArrayList
                        embassies.add(currentItem);
                        currentItem = null;
                }
                else if (localName.equalsIgnoreCase("embassyName") && currentItem != null)
                {
                	currentItem.embassyName = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyAddress") && currentItem != null)
                {
                	currentItem.embassyAddress = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyPhone") && currentItem != null)
                {
                	currentItem.embassyPhone = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyDistance") && currentItem != null)
                {
                	currentItem.embassyDistance = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyCity") && currentItem != null)
                {
                	currentItem.embassyCity = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyLat") && currentItem != null)
                {
                	currentItem.embassyLat = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyLong") && currentItem != null)
                {
                	currentItem.embassyLong = elementValue;
                }
                else if (localName.equalsIgnoreCase("cignaMember") && currentItem != null)
                {
                	currentItem.cignaMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("medsureMember") && currentItem != null)
                {
                	currentItem.medsureMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("mtiMember") && currentItem != null)
                {
                	currentItem.mtiMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("bupaMember") && currentItem != null)
                {
                	currentItem.bupaMember = elementValue;
                }

                // Cleared after every end tag so one element's text never carries into the next
                // field.
                elementValue = null;

        }

        @Override
        public void characters(char[] ch, int start, int length)throws SAXException 
        {

                if (elementOn)
                {
                        // SAX may deliver one element's text over several calls, so the pieces are
                        // joined, e.g. "Main" then " St" gives "Main St".
                        elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);
                }
        }


}
