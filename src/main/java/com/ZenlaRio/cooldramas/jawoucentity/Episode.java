/*
 * Mutable bean for one episode, made with the no-argument constructor and filled field by field
 * through setters, so any field not set stays null. It links the episode to its series through
 * serie and serieURL, and to the neighbouring episodes by URL and number. repeatableFields and
 * downloadLinks are plain strings whose format is up to the code that fills them. viewType is the
 * only field with a default, 1.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// One episode: from the site lists, the episode page, a series' episode list or the watch later list
public class Episode {

    private String title;
    private String serie;
    private String poster;
    private String url;
    private String serieURL;
    /**
     * num and the next and previous numbers are strings; nothing here parses or validates them.
     */
    private String num;
    private String epType;
    /**
     * These stay null unless their setters are called, so a null here means no neighbour was
     * recorded.
     */
    private String epNextURL;
    private String epPrevURL;
    private String epNextNum;
    private String epPrevNum;
    private String repeatableFields;
    private String downloadLinks;
    // 1 = grid item, 2 = episode row of a series
    private int viewType = 1;

    public Episode() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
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

    public String getSerieURL() {
        return serieURL;
    }

    public void setSerieURL(String serieURL) {
        this.serieURL = serieURL;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getEpType() {
        return epType;
    }

    public void setEpType(String epType) {
        this.epType = epType;
    }

    public String getEpNextURL() {
        return epNextURL;
    }

    public void setEpNextURL(String epNextURL) {
        this.epNextURL = epNextURL;
    }

    public String getEpPrevURL() {
        return epPrevURL;
    }

    public void setEpPrevURL(String epPrevURL) {
        this.epPrevURL = epPrevURL;
    }

    public String getEpNextNum() {
        return epNextNum;
    }

    public void setEpNextNum(String epNextNum) {
        this.epNextNum = epNextNum;
    }

    public String getEpPrevNum() {
        return epPrevNum;
    }

    public void setEpPrevNum(String epPrevNum) {
        this.epPrevNum = epPrevNum;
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

    public int getViewType() {
        return viewType;
    }

    /**
     * Nothing limits the value, although the field comment lists only 1 and 2.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
