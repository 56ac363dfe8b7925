/*
 * Collects the text of login response elements during SAX parsing and hands each known field to
 * the shared Globals instance. Text arrives through characters, possibly in several chunks, and is
 * joined into elementValue while elementOn is true. endElement trims it, routes it by tag name to
 * one setter, then clears it. Callers read the parsed values back from Globals after parsing.
 */
package syvaza.android.v1;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerLogin extends DefaultHandler {

	/**
	 * Text gathered for the element being read; null means no character data has arrived since the
	 * last end tag.
	 */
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
		// An element with no text reaches its setter as null rather than an empty string, because
		// trimming is skipped when nothing was gathered.
		elementValue = elementValue == null ? null : elementValue.trim();
		
		// Tag names match case-insensitively, so result and RESULT reach the same setter; a tag
		// matching none of these is dropped.
		if (localName.equalsIgnoreCase("result"))
		{
			g.setLoginResult(elementValue);
		}
		else if (localName.equalsIgnoreCase("accountNumber"))
		{
			g.setLoginAccountNumber(elementValue);
		}
		else if (localName.equalsIgnoreCase("clientName"))
		{
			g.setLoginClientName(elementValue);
		}
		else if (localName.equalsIgnoreCase("phoneDomestic"))
		{
			g.setLoginPhoneDomestic(elementValue);
		}
		else if (localName.equalsIgnoreCase("distance"))
		{
			g.setLoginDistance(elementValue);
		}
		else if (localName.equalsIgnoreCase("units"))
		{
			g.setLoginUnits(elementValue);
		}
		else if (localName.equalsIgnoreCase("medsureMember"))
		{
			g.setMedsureMember(elementValue);
		}
		else if (localName.equalsIgnoreCase("cignaMember"))
		{
			g.setCignaMember(elementValue);
		}
		else if (localName.equalsIgnoreCase("mtiMember"))
		{
			g.setMtiMember(elementValue);
		}
		else if (localName.equalsIgnoreCase("bupaMember"))
		{
			g.setBupaMember(elementValue);
		}
		else if (localName.equalsIgnoreCase("smoOnly"))
		{
			g.setSmoOnly(elementValue);
		}
		else if (localName.equalsIgnoreCase("customBranding"))
		{
			g.setCustomBranding(elementValue);
		}
		else if (localName.equalsIgnoreCase("customBrandingImage"))
		{
			g.setCustomBrandingImage(elementValue);
		}
		else if (localName.equalsIgnoreCase("voipEnabled"))
		{
			g.setVoipEnabled(elementValue);
		}
		else if (localName.equalsIgnoreCase("outOfCountryOnly"))
		{
			g.setOutOfCountryOnly(elementValue);
		}
		else if (localName.equalsIgnoreCase("customServices"))
		{
			g.setCustomServices(elementValue);
		}
		else if (localName.equalsIgnoreCase("customConditions"))
		{
			g.setCustomConditions(elementValue);
		}
		else if (localName.equalsIgnoreCase("hideStudents"))
		{
			g.setHideStudents(elementValue);
		}
		else if (localName.equalsIgnoreCase("contactEmail"))
		{
			g.setCustomEmail(elementValue);
		}
		
		else if (localName.equalsIgnoreCase("phoneInternational"))
		{
			g.setLoginPhoneInternational(elementValue);
		}
		// Clearing here keeps a parent's end tag from reusing its last child's text.
		elementValue = null;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {

		if (elementOn)
		{
			elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);
		}
	}
	
	
}
