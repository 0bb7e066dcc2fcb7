/*
 * Holds one direct download link's name, URL, type and quality, set once in the constructor and
 * only read afterwards through getters; no field is checked for null.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// A direct link from the download page (type "1": saved through DownloadManager)
public class DirectServer {

    private final String name;
    private final String url;
    private final String type;
    private final String quality;

    public DirectServer(String name, String url, String type, String quality) {
        this.name = name;
        this.url = url;
        this.type = type;
        this.quality = quality;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getQuality() {
        return quality;
    }
}
