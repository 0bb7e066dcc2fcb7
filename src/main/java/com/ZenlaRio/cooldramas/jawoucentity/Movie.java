/*
 * Mutable bean for one movie, made with the no-argument constructor and filled through setters, so
 * unset strings stay null. repeatableFields, downloadLinks and movie_list_data hold raw strings
 * whose layout is left to the code that fills and reads them.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// One movie: from the site lists and search, or the movie page
public class Movie {

    private String title;
    private String poster;
    private String url;
    private String desc;
    /**
     * epType is a free-form string; no value is checked here.
     */
    private String epType;
    private String repeatableFields;
    private String downloadLinks;
    private String movie_list_data;
    /**
     * Unlike Episode, Movie has no setter for this, so every Movie reports view type 1.
     */
    private int viewType = 1;

    public Movie() {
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

    public String getEpType() {
        return epType;
    }

    public void setEpType(String epType) {
        this.epType = epType;
    }

    public String getRepeatableFields() {
        return repeatableFields;
    }

    public void setRepeatableFields(String repeatableFields) {
        this.repeatableFields = repeatableFields;
    }

    public String getDownloadLinks() {
        return downloadLinks;
    }

    public void setDownloadLinks(String downloadLinks) {
        this.downloadLinks = downloadLinks;
    }

    public String getMovie_list_data() {
        return movie_list_data;
    }

    public void setMovie_list_data(String movie_list_data) {
        this.movie_list_data = movie_list_data;
    }

    public int getViewType() {
        return viewType;
    }
}
