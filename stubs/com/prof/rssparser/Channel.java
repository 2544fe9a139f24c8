// Stand-in for the RSS-Parser library (not served here): only the members this project calls.
package com.prof.rssparser;

import java.util.List;

public class Channel {

    private final List<Article> articles;

    Channel(List<Article> articles) {
        this.articles = articles;
    }

    public List<Article> getArticles() {
        return articles;
    }
}
