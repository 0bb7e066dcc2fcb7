/*
 * Mutable bean for one series, created empty and filled through setters; every string field stays
 * null until set. infoList and episodes hold whole blocks as single strings rather than as lists
 * or objects.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// One series: from the site lists and search, the series page, or the series watch later list
public class Tvshow {

    private String title;
    private String poster;
    private String url;
    private String desc;
    private String infoList;
    private String episodes;
    /**
     * With no setter, viewType is always 1 for a Tvshow.
     */
    private int viewType = 1;

    public Tvshow() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getInfoList() {
        return infoList;
    }

    public void setInfoList(String infoList) {
        this.infoList = infoList;
    }

    public String getEpisodes() {
        return episodes;
    }

    public void setEpisodes(String episodes) {
        this.episodes = episodes;
    }

    public int getViewType() {
        return viewType;
    }
}
