/*
 * Holds one news item as four public strings, all set together by the constructor: title, date,
 * link and local link.
 */
package syvaza.android.v1;

public class NewsSpotlight {

    public String newsTitle;
    public String newsDate;
    public String newsLink;
    public String localLink;

    public NewsSpotlight(String newsTitle, String newsDate, String newsLink, String localLink) {
        this.newsTitle = newsTitle;
        this.newsDate = newsDate;
        this.newsLink = newsLink;
        this.localLink = localLink;
    }

}
