/*
 * Builds a list of NewsSpotlight items from a news feed parsed with SAX. A channel start tag
 * empties the static newsItems list, and each item start tag creates a fresh entry. The end tags
 * of title, pubDate, link and localLink fill that entry from the text gathered in characters. The
 * item end tag appends the entry, so after parsing newsItems holds one object per item in document
 * order.
 */
package syvaza.android.v1;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerNews extends DefaultHandler {

	String elementValue = null;
	Boolean elementOn = false;
	
	NewsSpotlight currentItem;
	
	/**
	 * Static, so every handler instance and any reader share one list; it is emptied only when a
	 * channel start tag is seen.
	 */
	public static ArrayList<NewsSpotlight> newsItems = new ArrayList<NewsSpotlight>();
	
	final Globals g = Globals.getInstance();

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException 
        {
                elementOn = true;

                if (localName.equals("channel")) 
                {                        
                	//clear existing news from ArrayList
                	newsItems.clear();
                }

                if (localName.equals("item")) 
                {
                        // Fields start as empty strings; a matching child with no text later
                        // replaces one with null.
                        currentItem = new NewsSpotlight("", "","","");
                }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException 
        {
                elementOn = false;
                elementValue = elementValue == null ? null : elementValue.trim();
                
                // The null check skips feed-level title and link elements that come before the
                // first item.
                if (localName.equalsIgnoreCase("title") && currentItem != null)
                {
                		currentItem.newsTitle   = elementValue;
                }
                else if (localName.equalsIgnoreCase("pubDate") && currentItem != null)
                {
                	currentItem.newsDate = elementValue;
                	
                }
                else if (localName.equalsIgnoreCase("link") && currentItem != null)
                {
                	currentItem.newsLink = elementValue;
                }
                else if (localName.equalsIgnoreCase("localLink") && currentItem != null)
                {
                	currentItem.localLink = elementValue;
                }
                else if (localName.equalsIgnoreCase("item"))
                {
                        //finished item is added to the news ArrayList
                        
                        newsItems.add(currentItem);
                        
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
