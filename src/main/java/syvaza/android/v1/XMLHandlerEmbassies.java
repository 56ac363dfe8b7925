package syvaza.android.v1;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerEmbassies extends DefaultHandler {

	String elementValue = null;
	Boolean elementOn = false;

	Embassy itemRAM;

	public ArrayList<Embassy> embassies = new ArrayList<Embassy>();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
                elementOn = true;

                if (localName.equals("Embassy")) 
                {
                        itemRAM = new Embassy();
                }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException 
        {
                elementOn = false;
                elementValue = elementValue == null ? null : elementValue.trim();

                if (localName.equals("Embassy") && itemRAM != null)
                {
                        //finished embassy is added to the embassies ArrayList
                        embassies.add(itemRAM);
                        itemRAM = null;
                }
                else if (localName.equalsIgnoreCase("embassyName") && itemRAM != null)
                {
                	itemRAM.embassyName = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyAddress") && itemRAM != null)
                {
                	itemRAM.embassyAddress = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyPhone") && itemRAM != null)
                {
                	itemRAM.embassyPhone = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyDistance") && itemRAM != null)
                {
                	itemRAM.embassyDistance = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyCity") && itemRAM != null)
                {
                	itemRAM.embassyCity = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyLat") && itemRAM != null)
                {
                	itemRAM.embassyLat = elementValue;
                }
                else if (localName.equalsIgnoreCase("embassyLong") && itemRAM != null)
                {
                	itemRAM.embassyLong = elementValue;
                }
                else if (localName.equalsIgnoreCase("cignaMember") && itemRAM != null)
                {
                	itemRAM.cignaMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("medsureMember") && itemRAM != null)
                {
                	itemRAM.medsureMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("mtiMember") && itemRAM != null)
                {
                	itemRAM.mtiMember = elementValue;
                }
                else if (localName.equalsIgnoreCase("bupaMember") && itemRAM != null)
                {
                	itemRAM.bupaMember = elementValue;
                }

                elementValue = null;

        }

        @Override
        public void characters(char[] ch, int start, int length)throws SAXException 
        {

                if (elementOn)
                {
                        elementValue = (elementValue == null ? "" : elementValue) + new String(ch, start, length);
                }
        }


}
