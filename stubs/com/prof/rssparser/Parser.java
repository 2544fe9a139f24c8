// Stand-in for the RSS-Parser library (not served here): only the members this project calls.
package com.prof.rssparser;

import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Fetches an RSS 2.0 feed with okhttp, reads its items in the encoding the feed declares and reports on the main thread. */
public class Parser {

    private static final OkHttpClient client = new OkHttpClient();
    private static final Pattern IMG = Pattern.compile("<img[^>]+src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnTaskCompleted listener;

    public static class Builder {
        /**
         * The library's Builder also takes settings, such as a charset, before build(); this
         * stub's Builder takes none, so every parser it builds decodes the feed as parse does
         * below.
         */
        public Parser build() {
            return new Parser();
        }
    }

    public void onFinish(OnTaskCompleted listener) {
        this.listener = listener;
    }

    public void execute(String url) {
        try {
            client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    fail(e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response r = response) {
                        if (!r.isSuccessful()) throw new IOException("HTTP " + r.code());
                        Channel channel = parse(r.body().byteStream());
                        main.post(() -> listener.onTaskCompleted(channel));
                    } catch (Exception e) {
                        fail(e);
                    }
                }
            });
        } catch (IllegalArgumentException e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        main.post(() -> listener.onError(e));
    }

    private static Channel parse(InputStream in) throws Exception {
        XmlPullParser p = Xml.newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // No encoding given: the parser takes it from the XML declaration, UTF-8 without one.
        p.setInput(in, null);
        List<Article> articles = new ArrayList<>();
        Article a = null;
        String description = null;
        boolean channel = false;
        for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
            String name = p.getName();
            if (event == XmlPullParser.START_TAG && name.equals("channel")) {
                channel = true;
            } else if (event == XmlPullParser.START_TAG && name.equals("item")) {
                a = new Article();
                description = null;
            } else if (event == XmlPullParser.START_TAG && a != null) {
                switch (name) {
                    case "title": a.title = p.nextText().trim(); break;
                    case "link": a.link = p.nextText().trim(); break;
                    case "pubDate": a.pubDate = p.nextText().trim(); break;
                    case "description": description = p.nextText(); break;
                    case "source":
                        a.sourceUrl = p.getAttributeValue(null, "url");
                        a.sourceName = p.nextText().trim();
                        break;
                    case "media:content":
                    case "enclosure":
                        String type = p.getAttributeValue(null, "type"), medium = p.getAttributeValue(null, "medium");
                        if (a.image == null && (type == null || type.startsWith("image")) && (medium == null || medium.equals("image"))) {
                            a.image = p.getAttributeValue(null, "url");
                        }
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && name.equals("item") && a != null) {
                if (a.image == null && description != null) {
                    Matcher m = IMG.matcher(description);
                    if (m.find()) a.image = m.group(1);
                }
                articles.add(a);
                a = null;
            }
        }
        if (!channel) throw new IOException("not an RSS feed");
        return new Channel(articles);
    }
}
