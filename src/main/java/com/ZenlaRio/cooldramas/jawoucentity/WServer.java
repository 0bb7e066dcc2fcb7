/*
 * Holds one watch server. Its name, display name, type and the in-player and direct-download flags
 * are fixed in the constructor, while url and vidURL also have setters and can be replaced after
 * construction.
 */
package com.ZenlaRio.cooldramas.jawoucentity;

// A watch server of the player (type "0": JZ video player, "1" / "2": WebView)
public class WServer {

    private final String name;
    private final String displayName;
    private String url;
    private final String type;
    private String vidURL;
    /**
     * useInplayer and usedirectDownload are flags kept as strings, not booleans, so any comparison
     * against them must match the exact text.
     */
    private final String useInplayer;
    private final String usedirectDownload;

    public WServer(String name, String displayName, String url, String type, String vidURL, String useInplayer, String usedirectDownload) {
        this.name = name;
        this.displayName = displayName;
        this.url = url;
        this.type = type;
        this.vidURL = vidURL;
        this.useInplayer = useInplayer;
        this.usedirectDownload = usedirectDownload;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public String getVidURL() {
        return vidURL;
    }

    public void setVidURL(String vidURL) {
        this.vidURL = vidURL;
    }

    public String getUseInplayer() {
        return useInplayer;
    }

    public String getUsedirectDownload() {
        return usedirectDownload;
    }
}
