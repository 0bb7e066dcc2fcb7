/*
 * Carries a downloaded episode's title, file location, type, poster and quality, set only by the
 * constructor and read through getters.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// A downloaded episode: url is the path of the saved file
public class DownEpisode {

    private String title;
    private String url;
    private String type;
    private String poster;
    private String quality;
    /**
     * No setter exists, so every DownEpisode reports view type 1.
     */
    private int viewType = 1;

    public DownEpisode(String title, String url, String type, String poster, String quality) {
        this.title = title;
        this.url = url;
        this.type = type;
        this.poster = poster;
        this.quality = quality;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getPoster() {
        return poster;
    }

    public String getQuality() {
        return quality;
    }

    public int getViewType() {
        return viewType;
    }
}
