package zennotec.launcher.jarvis.news;

/**
 * One news source from the "News" database node; the no-argument constructor and setters let the
 * database fill it.
 */
public class News {
    private String content_from;
    private String url;
    private String language;
    private String country;

    public News() {
    }

    public String getContent_from() {
        return content_from;
    }

    public void setContent_from(String content_from) {
        this.content_from = content_from;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
