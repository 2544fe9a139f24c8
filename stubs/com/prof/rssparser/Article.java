// Stand-in for the RSS-Parser library (not served here): only the members this project calls.
package com.prof.rssparser;

/** One RSS item; Parser fills the fields. */
public class Article {

    String title, link, pubDate, sourceName, sourceUrl, image;

    public String getTitle() { return title; }
    public String getLink() { return link; }
    public String getPubDate() { return pubDate; }
    public String getSourceName() { return sourceName; }
    public String getSourceUrl() { return sourceUrl; }
    public String getImage() { return image; }
}
