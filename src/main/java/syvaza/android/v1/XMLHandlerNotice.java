/*
 * Reads a notice response with SAX and passes the trimmed text of the noticeName, noticeURL and
 * noticeActive elements to the matching setters on the shared Globals instance; all other elements
 * are ignored.
 */
package syvaza.android.v1;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerNotice extends DefaultHandler {

	String elementValue = null;
	Boolean elementOn = false;
			
	final Globals g = Globals.getInstance();
	
	@Override
	public void startElement (String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		elementOn = true;
		
		if (localName.equals("channel")) 
		{
		}
		
		if (localName.equals("item")) 
		{
		}
	}
	
	@Override
	public void endElement (String uri, String localName, String qName) throws SAXException {
		
		elementOn = false;
		elementValue = elementValue == null ? null : elementValue.trim();
		
		if (localName.equalsIgnoreCase("noticeName"))
		{
			g.setNoticeName(elementValue);
		}
		else if (localName.equalsIgnoreCase("noticeURL"))
		{
			g.setNoticeURL(elementValue);
		}
		else if (localName.equalsIgnoreCase("noticeActive"))
		{
			g.setNoticeActive(elementValue);
		}
		
		// Reset so the next element starts with no text.
		elementValue = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (elementOn)
		{
			// Appends rather than assigns because a SAX parser may split one element's text across
			// several characters calls.
			elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);
		}
	}
	
	
}
