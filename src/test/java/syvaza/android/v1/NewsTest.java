/*
 * Feeds hand-built RSS 2.0 documents to XMLHandlerNews through the factory that
 * SAXParserFactory.newInstance resolves, and checks the static newsItems list the handler fills.
 * item builds one item element from four values, and parse wraps the items in a channel that has
 * its own title and link. The test shows that entities are decoded, item order is kept, and a
 * second parse leaves only the second channel's items.
 */
package syvaza.android.v1;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The channel's own title and link come before the items, so the handler must not take them
     * for an item's fields.
     */
    private static void parse(String items) throws Exception {
        String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Syvaza news</title><link>https://news.example/</link>"
                + items + "</channel></rss>";
        // newInstance uses the factory named by the test JVM's system property when that is set,
        // so the handler sees local names as it would on Android.
        SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(rss)), new XMLHandlerNews());
    }

    private static String item(String title, String date, String link, String localLink) {
        return "<item>\n  <title>" + title + "</title>\n  <pubDate>" + date + "</pubDate>\n  <link>" + link
                + "</link>\n  <localLink>" + localLink + "</localLink>\n</item>\n";
    }

    @Test
    public void itemsAreReadAndEachChannelReplacesTheOldOnes() throws Exception {
        // &amp; in the first title must come back as a single & (checked below).
        parse(item("Winter storms &amp; ice", "Mon, 01 Dec 2025", "https://news.example/storms", "storms.html")
                + item("VoIP calling", "Tue, 02 Dec 2025", "https://news.example/voip", "voip.html"));

        assertEquals(2, XMLHandlerNews.newsItems.size());
        NewsSpotlight second = XMLHandlerNews.newsItems.get(1);
        assertEquals("VoIP calling", second.newsTitle);
        assertEquals("Tue, 02 Dec 2025", second.newsDate);
        assertEquals("https://news.example/voip", second.newsLink);
        assertEquals("voip.html", second.localLink);
        assertEquals("Winter storms & ice", XMLHandlerNews.newsItems.get(0).newsTitle);

        // newsItems is static, so a count of 1 after this parse shows that the old items were
        // dropped, not appended to.
        parse(item("Travel advisory", "Wed, 03 Dec 2025", "https://news.example/advisory", "advisory.html"));

        assertEquals(1, XMLHandlerNews.newsItems.size());
        assertEquals("Travel advisory", XMLHandlerNews.newsItems.get(0).newsTitle);
    }
}
