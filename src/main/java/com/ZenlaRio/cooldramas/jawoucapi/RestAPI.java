/*
 * Scrapes listing, detail and search pages with jsoup and turns them into Episode, Tvshow and
 * Movie objects. Each public method first reads the "StreamType" preference to pick a branch. It
 * then reads a JSON object of CSS selectors stored in PrefManager under a key for that page kind
 * ("episodeslist", "serieslist", "movieslist", "getEpisode", "getSerie", "getMovie") and applies
 * it to the fetched Document. Detail methods mostly join the stored "BASE_URL" to the
 * site-relative hrefs that the list and search methods return, so list results feed detail calls.
 * Server, info and episode lists are handed on as hand-built JSON object strings keyed "0", "1",
 * and so on, and network or selector-config failures surface as IOException or JSONException to
 * the caller.
 */
package com.ZenlaRio.cooldramas.jawoucapi;

import android.util.Log;

import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Holds only static methods and a log tag. Nothing is cached between calls, so each call fetches
 * its page again and rereads its selector JSON from preferences.
 */
public class RestAPI {
    /**
     * Tag used by every Log.d call in this class.
     */
    private static final String TAG = "REST_API";
    //Get Latest Episodes
    public static List<Episode> getLatestEpisodes(String URL, int page, PrefManager prefManager) throws IOException, JSONException {
        // Builds one page of recent episodes. Each branch fetches the page, reads the
        // "episodeslist" selectors and maps every element matched by the "episode" selector to an
        // Episode. A null or empty URL skips the fetch and returns the empty list. A per-field
        // selector that matches nothing inside an item makes get(0) throw, which aborts the whole
        // page.
        List<Episode> episodeList = new ArrayList<>();
        // Compared with equals, so the stored value must be exactly "Anime", including case, to
        // take this branch.
        if (prefManager.getString("StreamType").equals("Anime")){
            if (URL != null && !URL.isEmpty()) {
                // The page number is appended directly, so URL must already end in its page
                // parameter or path: URL "/list?page=" with page 3 fetches "/list?page=3".
                Document doc = Jsoup.connect(URL + page).get();
                // The stored value is a JSON object of CSS selectors. A key missing from it makes
                // getString throw JSONException.
                JSONObject Eplist = new JSONObject(prefManager.getString("episodeslist"));
                Elements episodes_list = doc.select(Eplist.getString("episode"));
                for (Element e : episodes_list) {
                    String episodeTitle = e.select(Eplist.getString("title")).get(0).text().trim();
                    // Strips the "EP" marker, so text "EP 12" gives "12". This value is also used
                    // by the series-name cleanup on the next line, so it must be computed first.
                    String episodeNumber = e.select(Eplist.getString("number")).get(0).text().replace("EP", "").trim();
                    // Removes the "Episode N" suffix using the number just parsed: text "Show Name
                    // Episode 12" with number "12" becomes "Show Name".
                    String serieName = e.select(Eplist.getString("serie_name")).get(0).text().replace("Episode "+episodeNumber, "").trim();
                    String episodeURL = e.select(Eplist.getString("url")).get(0).attr("href");
                    // Pulls the image out of an inline CSS background, so style "background:
                    // url('p.jpg');" becomes "p.jpg". When the element has no style attribute,
                    // attr returns an empty string and the src attribute is used instead.
                    String episodePoster = e.select(Eplist.getString("poster")).get(0).attr("style").replace("background: url('", "").replace("');", "").trim();
                    if (episodePoster.isEmpty()) {
                        episodePoster = e.select(Eplist.getString("poster")).get(0).attr("src").trim();
                    }
                    Episode episode = new Episode();
                    episode.setTitle(episodeTitle);
                    episode.setUrl(episodeURL);
                    episode.setNum(episodeNumber);
                    episode.setPoster(episodePoster);
                    // This stream type has no episode type, so an empty string is stored
                    // explicitly.
                    episode.setEpType("");
                    episode.setSerie(serieName);
                    episodeList.add(episode);
                }
            }
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            if (URL != null && !URL.isEmpty()) {
                Document doc = Jsoup.connect(URL + page).get();
                JSONObject Eplist = new JSONObject(prefManager.getString("episodeslist"));
                Elements episodes_list = doc.select(Eplist.getString("episode"));
                for (Element e : episodes_list) {
                    String episodeTitle = e.select(Eplist.getString("title")).get(0).text().trim();
                    String episodeNumber = e.select(Eplist.getString("number")).get(0).text().replace("EP", "").trim();
                    String serieName = e.select(Eplist.getString("serie_name")).get(0).text().trim();
                    String episodeURL = e.select(Eplist.getString("url")).get(0).attr("href");
                    // The poster comes only from data-original. An element without that attribute
                    // yields an empty poster.
                    String episodePoster = e.select(Eplist.getString("poster")).get(0).attr("data-original").trim();
                    // Derives the episode type from the matched element's class list: class "ep
                    // SUB" gives "SUB". Any further class names on that element stay in the
                    // result.
                    String episodeType = e.select(Eplist.getString("type")).get(0).attr("class").replace("ep ", "").trim();

                    Episode episode = new Episode();
                    episode.setTitle(episodeTitle);
                    episode.setUrl(episodeURL);
                    episode.setNum(episodeNumber);
                    episode.setPoster(episodePoster);
                    episode.setEpType(episodeType);
                    episode.setSerie(serieName);
                    episodeList.add(episode);
                }
            }
        }
        else if (prefManager.getString("StreamType").equals("peliplayhd")){
            if (URL != null && !URL.isEmpty()) {
                // Parsed exactly like the Drama branch. Only the stream type differs, and with it
                // the stored selectors.
                Document doc = Jsoup.connect(URL + page).get();
                JSONObject Eplist = new JSONObject(prefManager.getString("episodeslist"));
                Elements episodes_list = doc.select(Eplist.getString("episode"));
                for (Element e : episodes_list) {
                    String episodeTitle = e.select(Eplist.getString("title")).get(0).text().trim();
                    String episodeNumber = e.select(Eplist.getString("number")).get(0).text().replace("EP", "").trim();
                    String serieName = e.select(Eplist.getString("serie_name")).get(0).text().trim();
                    String episodeURL = e.select(Eplist.getString("url")).get(0).attr("href");
                    String episodePoster = e.select(Eplist.getString("poster")).get(0).attr("data-original").trim();
                    String episodeType = e.select(Eplist.getString("type")).get(0).attr("class").replace("ep ", "").trim();

                    Episode episode = new Episode();
                    episode.setTitle(episodeTitle);
                    episode.setUrl(episodeURL);
                    episode.setNum(episodeNumber);
                    episode.setPoster(episodePoster);
                    episode.setEpType(episodeType);
                    episode.setSerie(serieName);
                    episodeList.add(episode);
                }
            }
        }
        else {
            if (URL != null && !URL.isEmpty()) {
                // Fallback for every StreamType other than the three named ones. The page number
                // goes into a "?page=" query, so URL here is a bare listing address.
                Document doc = Jsoup.connect(URL + "?page=" + page).get();
                JSONObject Eplist = new JSONObject(prefManager.getString("episodeslist"));
                Elements episodes_list = doc.select(Eplist.getString("episode"));
                for (Element e : episodes_list) {
                    String episodeTitle = e.select(Eplist.getString("title")).get(0).text().trim();
                    String serieName = e.select(Eplist.getString("serie_name")).get(0).text().trim();
                    // Keeps only digits and dots: "Episode 12.5" gives "12.5" and "Ep 7 END" gives
                    // "7".
                    String episodeNumber = e.select(Eplist.getString("number")).get(0).text().replaceAll("[^\\d.]", "").trim();
                    String episodeURL = e.select(Eplist.getString("url")).get(0).attr("href");
                    // Turns the series link into an episode watch link. "/movie/show-a.html"
                    // becomes "/watch-movie/show-a", and the next line appends "/episode-12.html"
                    // for number 12.
                    episodeURL = episodeURL.replace(".html", "").replace("/movie/", "/watch-movie/");
                    episodeURL = episodeURL.concat("/episode-" + episodeNumber + ".html");
                    // Tries src first and falls back to data-src when src is empty.
                    String episodePoster = e.select(Eplist.getString("poster")).get(0).attr("src").trim();
                    if (episodePoster.isEmpty()) {
                        episodePoster = e.select(Eplist.getString("poster")).get(0).attr("data-src").trim();
                    }
                    // Removes a fixed image-proxy prefix so the poster keeps the address that
                    // followed "url=//". Posters without that prefix are unchanged.
                    episodePoster = episodePoster.replace("images1-focus-opensocial.googleusercontent.com/gadgets/proxy?container=focus&resize_w=300&url=//", "");

                    Episode episode = new Episode();
                    episode.setTitle(episodeTitle);
                    episode.setUrl(episodeURL );
                    episode.setNum(episodeNumber);
                    episode.setPoster(episodePoster);
                    episode.setEpType("");
                    episode.setSerie(serieName );
                    // Read again from the unmodified href, so the series URL still points at the
                    // series page while the episode URL above was rewritten.
                    episode.setSerieURL(e.select(Eplist.getString("url")).get(0).attr("href"));
                    episodeList.add(episode);
                }
            }
        }
        // The last branch catches every other stream type, so the list is empty only when URL was
        // null or empty or nothing matched.
        return episodeList;
    }

    //Get One Episode
    public static Episode getEpisode(String Epurl, String EpisodeNum, String Title, String serieName, String movie_list_data, PrefManager prefManager) throws IOException, JSONException {
        // Loads one episode page and fills an Episode with its previous and next neighbours, its
        // server list as a JSON string and a download page. Title, serieName and EpisodeNum are
        // copied from the arguments rather than scraped. A StreamType matching none of the three
        // branches returns the new Episode without any setter called.
        Episode episode = new Episode();
        if (prefManager.getString("StreamType").equals("Anime")){
            // Epurl is a site-relative path here, as returned by the list methods, and is joined
            // to the stored BASE_URL.
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + Epurl).get();
            JSONObject epObj = new JSONObject(prefManager.getString("getEpisode"));
            // The series link is required: get(0) throws when the page has none.
            String serieURL = doc.select(epObj.getString("serieURL")).get(0).attr("href");
            String nextEpisodeURL = "";
            String nextEpisodeNumber = "";
            String PrevEpisodeNumber = "";
            String PrevEpisodeURL = "";

            // Navigation links are told apart by their first span's text. A missing "Previous" or
            // "Next" link leaves its URL and number as empty strings. Every control must contain a
            // span, or get(0) throws.
            Elements controls = doc.select(epObj.getString("controls"));
            for (Element ep : controls) {
                if (ep.select("span").get(0).text().trim().equals("Previous")){
                    PrevEpisodeURL = ep.attr("href").trim();
                    // The number is whatever follows the last "episode-" with ".html" removed, so
                    // ".../show-episode-12.html" gives "12".
                    int numStart = PrevEpisodeURL.lastIndexOf("episode-") + "episode-".length();
                    PrevEpisodeNumber = PrevEpisodeURL.substring(numStart).replace(".html", "").trim();
                }
                else if (ep.select("span").get(0).text().trim().equals("Next"))  {
                    nextEpisodeURL = ep.attr("href").trim();
                    int numStart = nextEpisodeURL.lastIndexOf("episode-") + "episode-".length();
                    nextEpisodeNumber = nextEpisodeURL.substring(numStart).replace(".html", "").trim();
                }
            }

            // Server entries are written as one JSON object keyed "0", "1", and so on. Each entry
            // is prefixed with a comma, giving "{,"0":{...},"1":{...}}", and that first comma is
            // removed when the value is stored.
            StringBuilder servers = new StringBuilder("{");
            int num = 0;
            Elements repeatable_fields_list = doc.select(epObj.getString("servers"));
            for (Element e : repeatable_fields_list) {
                String dt_name = e.select("label").text();
                // Elements.attr returns the value from the first matched element that has the
                // attribute, and an empty string when none does.
                String dt_url = e.select("a").attr("data-video");
                if (!dt_url.contains("https")) {
                    dt_url = "https:" + dt_url;
                }
                // Each entry fixes dt_type to "1", an empty dt_vidURL, useInplayer "false" and
                // useDirectDownload "true". Only the name and URL come from the page.
                servers.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("dt_name").append("\"")
                        .append(":").append("\"").append(dt_name).append("\"").append(",").append("\"").append("dt_url").append("\"")
                        .append(":").append("\"").append(dt_url).append("\"").append(",")
                        .append("\"").append("dt_type").append("\"").append(":").append("\"").append("1").append("\"")
                        .append(",").append("\"").append("dt_vidURL").append("\"").append(":").append("\"").append("").append("\"")
                        .append(",").append("\"").append("useInplayer").append("\"").append(":").append("\"").append("false").append("\"")
                        .append(",").append("\"").append("useDirectDownload").append("\"").append(":").append("\"").append("true").append("\"")
                        .append("}");
                num++;
            }
            servers.append("}");

            // The download link is required too: if the selector matches nothing, get(0) throws
            // and no Episode is returned.
            String downloadURL = doc.select(epObj.getString("downloadpage")).get(0).attr("href");
            if (!downloadURL.contains("https")) {
                downloadURL = "https:" + downloadURL;
            }

            episode.setTitle(Title);
            episode.setSerie(serieName);
            episode.setUrl(Epurl);
            episode.setSerieURL(serieURL );
            episode.setNum(EpisodeNum);
            episode.setEpNextNum(nextEpisodeNumber);
            episode.setEpNextURL(nextEpisodeURL);
            episode.setEpPrevNum(PrevEpisodeNumber);
            episode.setEpPrevURL(PrevEpisodeURL);
            // replaceFirst drops the comma written before entry "0". With no servers the string is
            // "{}", which has no comma and stays unchanged.
            episode.setRepeatableFields(servers.toString().replaceFirst(",", ""));
            episode.setDownloadLinks(downloadURL);
            episode.setEpType("");

            // Debug output only; these logged values are not read back.
            Log.d(TAG, "title: "+Title);
            Log.d(TAG, "serieName: "+serieName);
            Log.d(TAG, "EpURL: "+Epurl);
            Log.d(TAG, "serieURL: "+serieURL);
            Log.d(TAG, "episodeNumber: "+EpisodeNum);
            Log.d(TAG, "nextEpisodeNumber: "+nextEpisodeNumber);
            Log.d(TAG, "nextEpisodeURL: "+nextEpisodeURL);
            Log.d(TAG, "prevEpisodeNumber: "+PrevEpisodeNumber);
            Log.d(TAG, "prevEpisodeURL: "+PrevEpisodeURL);
            Log.d(TAG, "repeatable_fieldsString: "+servers);
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + Epurl).get();
            JSONObject epObj = new JSONObject(prefManager.getString("getEpisode"));
            String serieURL = doc.select(epObj.getString("serieURL")).get(0).attr("href");
            String nextEpisodeURL = "";
            String nextEpisodeNumber = "";
            String PrevEpisodeNumber = "";
            String PrevEpisodeURL = "";

            // Same navigation scan as the Anime branch, except that here the back link is labelled
            // "Prev" rather than "Previous".
            Elements controls = doc.select(epObj.getString("controls"));
            for (Element ep : controls) {
                if (ep.select("span").get(0).text().trim().equals("Prev")){
                    PrevEpisodeURL = ep.attr("href").trim();
                    int numStart = PrevEpisodeURL.lastIndexOf("episode-") + "episode-".length();
                    PrevEpisodeNumber = PrevEpisodeURL.substring(numStart).replace(".html", "").trim();
                }
                else if (ep.select("span").get(0).text().trim().equals("Next"))  {
                    nextEpisodeURL = ep.attr("href").trim();
                    int numStart = nextEpisodeURL.lastIndexOf("episode-") + "episode-".length();
                    nextEpisodeNumber = nextEpisodeURL.substring(numStart).replace(".html", "").trim();
                }
            }

            StringBuilder servers = new StringBuilder("{");
            // Numbering starts at 1 here, so keys and names run "1" with "STREAM 1", "2" with
            // "STREAM 2", and so on, instead of starting at 0.
            int num = 1;
            Elements repeatable_fields_list = doc.select(epObj.getString("servers"));
            for (Element e : repeatable_fields_list) {
                String dt_name = "STREAM " + num;
                // The matched server elements carry data-video themselves, unlike the Anime
                // branch, where it sits on a nested link.
                String dt_url = e.attr("data-video");
                if (!dt_url.contains("https")) {
                    dt_url = "https:" + dt_url;
                }
                // Same entry shape as the Anime branch, except that useDirectDownload is "false".
                servers.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("dt_name").append("\"")
                        .append(":").append("\"").append(dt_name).append("\"").append(",").append("\"").append("dt_url").append("\"")
                        .append(":").append("\"").append(dt_url).append("\"").append(",")
                        .append("\"").append("dt_type").append("\"").append(":").append("\"").append("1").append("\"")
                        .append(",").append("\"").append("dt_vidURL").append("\"").append(":").append("\"").append("").append("\"")
                        .append(",").append("\"").append("useInplayer").append("\"").append(":").append("\"").append("false").append("\"")
                        .append(",").append("\"").append("useDirectDownload").append("\"").append(":").append("\"").append("false").append("\"")
                        .append("}");
                num++;
            }
            servers.append("}");

            String downloadURL = doc.select(epObj.getString("downloadpage")).get(0).attr("href");
            if (!downloadURL.contains("https")) {
                downloadURL = "https:" + downloadURL;
            }

            episode.setTitle(Title);
            episode.setSerie(serieName);
            episode.setUrl(Epurl);
            episode.setSerieURL(serieURL );
            episode.setNum(EpisodeNum);
            episode.setEpNextNum(nextEpisodeNumber);
            episode.setEpNextURL(nextEpisodeURL);
            episode.setEpPrevNum(PrevEpisodeNumber);
            episode.setEpPrevURL(PrevEpisodeURL);
            episode.setRepeatableFields(servers.toString().replaceFirst(",", ""));
            episode.setDownloadLinks(downloadURL);
            episode.setEpType("");
        }
        else if (prefManager.getString("StreamType").equals("peliplayhd")){
            Document doc;
            // Accepts both forms: a path is joined to BASE_URL, while any value containing "http"
            // is fetched as given.
            if (!Epurl.contains("http")) {
                doc = Jsoup.connect(prefManager.getString("BASE_URL") + Epurl).get();
            } else{
                doc = Jsoup.connect(Epurl).get();
            }
            JSONObject epObj = new JSONObject(prefManager.getString("getEpisode"));
            // Navigation is read by position: element 0 is taken as previous and element 2 as
            // next. The selector must therefore match at least three elements, or get throws.
            Elements navegacionElement = doc.select(epObj.getString("controls"));
            String PrevEpisodeURL = navegacionElement.get(0).attr("href").trim();
            // The number is the link's title with the series name removed: title "Show 4" with
            // serieName "Show" gives "4".
            String PrevEpisodeNumber = navegacionElement.get(0).attr("title").replace(serieName,"").trim();
            String nextEpisodeURL = navegacionElement.get(2).attr("href").trim();
            String nextEpisodeNumber = navegacionElement.get(2).attr("title").replace(serieName,"").trim();

            Elements postData = doc.select(epObj.getString("servers"));
            String repeatable_fields_list = postData.attr("data-post");

            episode.setTitle(Title);
            episode.setSerie(serieName);
            episode.setUrl(Epurl);
            // No series link is scraped for this type, so an empty string is stored.
            episode.setSerieURL("");
            episode.setNum(EpisodeNum);
            episode.setEpNextNum(nextEpisodeNumber);
            episode.setEpNextURL(nextEpisodeURL);
            episode.setEpPrevNum(PrevEpisodeNumber);
            episode.setEpPrevURL(PrevEpisodeURL);
            // The server list is a fixed single "Player" entry written as a literal. Its leading
            // comma is stripped the same way as in the built lists, so the stored string has the
            // same shape.
            episode.setRepeatableFields("{,\"0\":{\"dt_name\":\"Player\",\"dt_url\":\"https://player.repelis24.yt/embeds/103540/1/1\",\"dt_type\":\"1\",\"dt_vidURL\":\"\",\"useInplayer\":\"false\",\"useDirectDownload\":\"false\"}}".replaceFirst(",", ""));
            episode.setDownloadLinks("");
            episode.setEpType("");

            Log.d(TAG, "title: "+Title);
            Log.d(TAG, "serieName: "+serieName);
            Log.d(TAG, "EpURL: "+Epurl);
            Log.d(TAG, "serieURL: ");
            Log.d(TAG, "episodeNumber: "+EpisodeNum);
            Log.d(TAG, "nextEpisodeNumber: "+nextEpisodeNumber);
            Log.d(TAG, "nextEpisodeURL: "+nextEpisodeURL);
            Log.d(TAG, "prevEpisodeNumber: "+PrevEpisodeNumber);
            Log.d(TAG, "prevEpisodeURL: "+PrevEpisodeURL);
            Log.d(TAG, "repeatable_fieldsString: {,\"0\":{\"dt_name\":\"Player\",\"dt_url\":\"https://player.repelis24.yt/embeds/103540/1/1\",\"dt_type\":\"1\",\"dt_vidURL\":\"\",\"useInplayer\":\"false\",\"useDirectDownload\":\"false\"}}");
        }
        return episode;
    }

    //Get Video Link
    public static String getVideoLink(String link) throws IOException {
        // Fetches an embed page and returns the stream address held as the inner HTML of the
        // element with id "ideoooolink".
        Document doc = Jsoup.connect(link).get();
        Log.d(TAG, "getVideoLink: link " + link);
        // html() returns entity-encoded text, so ampersands in a query appear as "&amp;". They are
        // turned back into "&" below.
        String videoLink = doc.select("#ideoooolink").html().trim();
        if (!videoLink.contains("https")) {
            videoLink = "https:/" + videoLink.replace("amp;", "") + "&stream=1";
        }
        Log.d(TAG, "getVideoLink: " + videoLink);
        return videoLink;
    }

    //Get latest series
    public static List<Tvshow> getLatestSeries(String BASE_URL, int Page, PrefManager prefManager) throws IOException, JSONException {
        // Returns one page of series using the "serieslist" selectors ("serie", "title", "url",
        // "poster"). Page is appended directly for the named stream types and sent as "?page=" in
        // the fallback, as in getLatestEpisodes. A null or empty BASE_URL returns an empty list.
        List<Tvshow> seriesList = new ArrayList<>();
        if (prefManager.getString("StreamType").equals("Anime")){
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Document doc = Jsoup.connect(BASE_URL + Page).get();
                JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
                Elements seriesEl = doc.select(serieslist.getString("serie"));
                for (Element e : seriesEl) {
                    String seriesTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                    String seriesUrl  = e.select(serieslist.getString("url")).get(0).attr("href");
                    // Same background-style parsing as the episode posters, with src as the
                    // fallback when no style is set.
                    String seriesPosters = e.select(serieslist.getString("poster")).get(0).attr("style").replace("background: url('", "").replace("');", "").trim();
                    if (seriesPosters.isEmpty()) {
                        seriesPosters = e.select(serieslist.getString("poster")).get(0).attr("src").trim();
                    }
                    Tvshow serie = new Tvshow();
                    serie.setTitle(seriesTitle);
                    serie.setUrl(seriesUrl);
                    serie.setPoster(seriesPosters);
                    seriesList.add(serie);
                }
            }
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Document doc = Jsoup.connect(BASE_URL + Page).get();
                JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
                Elements seriesEl = doc.select(serieslist.getString("serie"));
                for (Element e : seriesEl) {
                    String seriesTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                    String seriesUrl  = e.select(serieslist.getString("url")).get(0).attr("href");
                    String seriesPosters = e.select(serieslist.getString("poster")).get(0).attr("data-original").trim();
                    Tvshow serie = new Tvshow();
                    serie.setTitle(seriesTitle);
                    serie.setUrl(seriesUrl);
                    serie.setPoster(seriesPosters);
                    seriesList.add(serie);
                }
            }
        }
        else if (prefManager.getString("StreamType").equals("peliplayhd")){
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Log.d(TAG, "getLatestSeries: URL "+BASE_URL + Page);
                // The request ignores HTTP error statuses, so an error page is parsed like any
                // other and yields only what the selectors happen to match. It also follows
                // redirects and allows 30000 ms before timing out.
                Connection connection = Jsoup.connect(BASE_URL + Page)
                        .ignoreHttpErrors(true)
                        .followRedirects(true)
                        .method(Connection.Method.GET)
                        .timeout(30000);

                connection.execute();
                Document doc = connection.get();
                JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
                Elements seriesEl = doc.select(serieslist.getString("serie"));
                for (Element e : seriesEl) {
                    String seriesTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                    String seriesUrl  = e.select(serieslist.getString("url")).get(0).attr("href");
                    String seriesPosters = e.select(serieslist.getString("poster")).get(0).attr("src").trim();
                    if (!seriesPosters.contains("http")) {
                        seriesPosters = "https:" + seriesPosters;
                    }
                    Tvshow serie = new Tvshow();
                    serie.setTitle(seriesTitle);
                    serie.setUrl(seriesUrl);
                    serie.setPoster(seriesPosters);
                    seriesList.add(serie);
                }
            }
        }
        else {
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                // Every StreamType other than the three named ones lands here and pages with a
                // query parameter.
                Document doc = Jsoup.connect(BASE_URL + "?page=" + Page).get();
                JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
                Elements seriesEl = doc.select(serieslist.getString("serie"));
                for (Element e : seriesEl) {
                    String seriesTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                    String seriesUrl  = e.select(serieslist.getString("url")).get(0).attr("href");
                    String seriesPosters = e.select(serieslist.getString("poster")).get(0).attr("src").trim();
                    Tvshow serie = new Tvshow();
                    serie.setTitle(seriesTitle);
                    serie.setUrl(seriesUrl);
                    serie.setPoster(seriesPosters);
                    seriesList.add(serie);
                    Log.d(TAG, "TITLE :  " + seriesTitle + " URL: " + seriesUrl + " Poster: " + seriesPosters);
                }
            }
        }
        return seriesList;
    }

    //Get One Serie
    public static Tvshow getSerie(String URL, String SERIE_TITLE, PrefManager prefManager) throws IOException, JSONException {
        // Loads a series page and returns a Tvshow whose description, info table and episode list
        // come from the "getSerie" selectors. The info table and the episodes are stored as JSON
        // object strings, while the title and URL are the arguments as passed. The last branch
        // catches every other StreamType, so a Tvshow is always filled.
        Tvshow serie = new Tvshow();
        if (prefManager.getString("StreamType").equals("Anime")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject seriesobj = new JSONObject(prefManager.getString("getSerie"));
            // The Anime and fallback branches keep the description as the plain text of the first
            // match, and throw if there is none. The Drama and third branches store HTML instead.
            String serieDesc = doc.select(seriesobj.getString("desc")).get(0).text().trim();

            // Info rows become a flat JSON object of label to value, such as
            // {"Status:":"Ongoing"}, with JSONObject.quote escaping both sides. The leading comma
            // is stripped as in the server lists.
            StringBuilder serieDataList = new StringBuilder("{");
            Elements serie_data_list = doc.select(seriesobj.getString("data"));
            for (Element e : serie_data_list) {
                String dataText = e.select(seriesobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(seriesobj.getString("dataVal")).text().trim();
                // When the row has no separate value element, the value is the row text minus its
                // label: row "Status: Ongoing" with label "Status:" gives "Ongoing".
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                serieDataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            serieDataList = new StringBuilder(serieDataList.toString().replaceFirst(",", ""));
            serieDataList.append("}");

            StringBuilder serieEpisodesList = new StringBuilder("{");
            Elements episodes_list = doc.select(seriesobj.getString("episodes_list"));
            // With no episodes the builder stays "{" and, after the append below, becomes "{}".
            if (!episodes_list.isEmpty()) {
                int num = 0;
                for (Element e : episodes_list) {
                    String episodeURL = e.select("a").attr("href");
                    // Double quotes are removed from the name before it is quoted into the JSON.
                    String episodeTitle = e.select(".name").text().replace("\"", "").trim();
                    // The number is the text after the last "Episode": the name "Show Episode 5"
                    // gives "5".
                    int numStart = episodeTitle.lastIndexOf("Episode") + "Episode".length();
                    String episodeNumber = episodeTitle.substring(numStart).trim();
                    // ep_type is the text of the .sub element, and an empty string when the row
                    // has none.
                    String episodeType = e.select(".sub").text().trim();
                    serieEpisodesList.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("ep_name").append("\"")
                            .append(":").append(JSONObject.quote(episodeTitle)).append(",").append("\"").append("ep_url").append("\"")
                            .append(":").append("\"").append(episodeURL).append("\"").append(",")
                            .append("\"").append("ep_type").append("\"").append(":").append("\"").append(episodeType).append("\"")
                            .append(",").append("\"").append("ep_num").append("\"").append(":").append("\"").append(episodeNumber).append("\"")
                            .append("}");
                    num++;
                }
            }
            serieEpisodesList = new StringBuilder(serieEpisodesList.toString().replaceFirst(",", ""));
            serieEpisodesList.append("}");

            serie.setTitle(SERIE_TITLE);
            serie.setUrl(URL);
            serie.setDesc(serieDesc);
            serie.setInfoList(serieDataList.toString());
            serie.setEpisodes(serieEpisodesList.toString());
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject seriesobj = new JSONObject(prefManager.getString("getSerie"));
            // Here the description is the outer HTML of every match (Elements.toString), so markup
            // reaches the Tvshow. No match gives an empty string rather than an exception.
            String serieDesc = doc.select(seriesobj.getString("desc")).toString().trim();

            StringBuilder serieDataList = new StringBuilder("{");
            Log.d(TAG, "title: "+SERIE_TITLE);
            Elements serie_data_list = doc.select(seriesobj.getString("data"));
            for (Element e : serie_data_list) {
                String dataText = e.select(seriesobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(seriesobj.getString("dataVal")).text().trim();
                // Rows labelled "Description:" are left out of the info table, because the
                // description field above already holds that text.
                if (dataText.equals("Description:")){
                    continue;
                }
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                serieDataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            serieDataList = new StringBuilder(serieDataList.toString().replaceFirst(",", ""));
            serieDataList.append("}");

            StringBuilder serieEpisodesList = new StringBuilder("{");
            Elements episodes_list = doc.select(seriesobj.getString("episodes_list"));
            if (!episodes_list.isEmpty()) {
                int num = 0;
                for (Element e : episodes_list) {
                    String episodeURL = e.select("a").attr("href");
                    Log.d(TAG, "getSerie: Title "+e.select(".title").text());
                    // This page uses the .title and .type classes where the Anime page uses .name
                    // and .sub.
                    String episodeTitle = e.select(".title").text().trim();
                    int numStart = episodeTitle.lastIndexOf("Episode") + "Episode".length();
                    String episodeNumber = episodeTitle.substring(numStart).trim();
                    String episodeType = e.select(".type").text().trim();
                    serieEpisodesList.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("ep_name").append("\"")
                            .append(":").append(JSONObject.quote(episodeTitle)).append(",").append("\"").append("ep_url").append("\"")
                            .append(":").append("\"").append(episodeURL).append("\"").append(",")
                            .append("\"").append("ep_type").append("\"").append(":").append("\"").append(episodeType).append("\"")
                            .append(",").append("\"").append("ep_num").append("\"").append(":").append("\"").append(episodeNumber).append("\"")
                            .append("}");
                    num++;
                }
            }
            serieEpisodesList = new StringBuilder(serieEpisodesList.toString().replaceFirst(",", ""));
            serieEpisodesList.append("}");

            serie.setTitle(SERIE_TITLE);
            serie.setUrl(URL);
            serie.setDesc(serieDesc);
            serie.setInfoList(serieDataList.toString());
            serie.setEpisodes(serieEpisodesList.toString());
        }
        else if (prefManager.getString("StreamType").equals("peliplayhd")){
            Document doc;
            // Same path-or-absolute handling as in getEpisode's third branch.
            if (!URL.contains("http")) {
                doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            } else{
                doc = Jsoup.connect(URL).get();
            }
            JSONObject seriesobj = new JSONObject(prefManager.getString("getSerie"));
            String serieDesc = doc.select(seriesobj.getString("desc")).toString().trim();

            StringBuilder serieDataList = new StringBuilder("{");
            Log.d(TAG, "title: "+SERIE_TITLE);
            Log.d(TAG, "serieDesc: "+serieDesc);
            Elements serie_data_list = doc.select(seriesobj.getString("data"));
            for (Element e : serie_data_list) {
                // Unlike the other branches, an empty value is stored as it is, with no fallback
                // to the row text.
                String dataText = e.select(seriesobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(seriesobj.getString("dataVal")).text().trim();
                serieDataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            serieDataList = new StringBuilder(serieDataList.toString().replaceFirst(",", ""));
            serieDataList.append("}");
            Log.d(TAG, "serieDataList: "+serieDataList);

            StringBuilder serieEpisodesList = new StringBuilder("{");
            Elements episodes_list = doc.select(seriesobj.getString("episodes_list"));
            if (!episodes_list.isEmpty()) {
                int num = 0;
                for (Element e : episodes_list) {
                    // Episode fields here use fixed selectors rather than the stored
                    // configuration: the link and name come from ".episodiotitle a" and the number
                    // from ".numerando". ep_type is written empty.
                    String episodeURL = e.select(".episodiotitle a").attr("href");
                    String episodeTitle = e.select(".episodiotitle a").text().trim();
                    String episodeNumber = e.select(".numerando").text().trim();
                    serieEpisodesList.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("ep_name").append("\"")
                            .append(":").append(JSONObject.quote(episodeTitle)).append(",").append("\"").append("ep_url").append("\"")
                            .append(":").append("\"").append(episodeURL).append("\"").append(",")
                            .append("\"").append("ep_type").append("\"").append(":").append("\"").append("").append("\"")
                            .append(",").append("\"").append("ep_num").append("\"").append(":").append("\"").append(episodeNumber).append("\"")
                            .append("}");
                    num++;
                }
            }
            serieEpisodesList = new StringBuilder(serieEpisodesList.toString().replaceFirst(",", ""));
            serieEpisodesList.append("}");
            Log.d(TAG, "episodesList: "+serieEpisodesList);

            serie.setTitle(SERIE_TITLE);
            serie.setUrl(URL);
            serie.setDesc(serieDesc);
            serie.setInfoList(serieDataList.toString());
            serie.setEpisodes(serieEpisodesList.toString());
        }
        else {
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject seriesobj = new JSONObject(prefManager.getString("getSerie"));
            String serieDesc = doc.select(seriesobj.getString("desc")).get(0).text().trim();

            StringBuilder serieDataList = new StringBuilder("{");
            Log.d(TAG, "title: "+SERIE_TITLE);
            Log.d(TAG, "serieDesc: "+serieDesc);
            Elements serie_data_list = doc.select(seriesobj.getString("data"));
            for (Element e : serie_data_list) {
                String dataText = e.select(seriesobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(seriesobj.getString("dataVal")).text().trim();
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                // Rows labelled "Tags:" are skipped. Their value is computed first and then
                // discarded.
                if (dataText.equals("Tags:")){
                    continue;
                }
                serieDataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            serieDataList = new StringBuilder(serieDataList.toString().replaceFirst(",", ""));
            serieDataList.append("}");
            Log.d(TAG, "serieDataList: "+serieDataList);

            StringBuilder serieEpisodesList = new StringBuilder("{");
            // This branch reads the "episodes" key instead of "episodes_list". Each name is the
            // series title plus the link's title attribute, so "Show" and "Episode 3" give "Show
            // Episode 3" with ep_num "3".
            Elements episodes_list = doc.select(seriesobj.getString("episodes"));
            int num = 0;
            for (Element e : episodes_list) {
                String EpisodeNumberText = e.select("a").attr("title");
                String episodeNumber = EpisodeNumberText.replace( "Episode ", "");
                // the row's key: its place in the list ("Episode 2.5" or "Episode 3 END" hold no whole number)
                int episodeKey = num++;
                // A fixed absolute host prefix is removed so ep_url holds a site path that can be
                // joined to BASE_URL. Links on any other host stay absolute.
                String episodeURL = e.select("a").attr("href").replace("https://123series.megashare7.com", "");

                serieEpisodesList.append(",").append("\"").append(episodeKey).append("\"").append(":{").append("\"").append("ep_name").append("\"")
                        .append(":").append(JSONObject.quote(SERIE_TITLE +" "+EpisodeNumberText)).append(",").append("\"").append("ep_url").append("\"")
                        .append(":").append("\"").append(episodeURL).append("\"").append(",")
                        .append("\"").append("ep_type").append("\"").append(":").append("\"").append("").append("\"")
                        .append(",").append("\"").append("ep_num").append("\"").append(":").append("\"").append(episodeNumber).append("\"")
                        .append("}");
            }
            serieEpisodesList = new StringBuilder(serieEpisodesList.toString().replaceFirst(",", ""));
            serieEpisodesList.append("}");
            Log.d(TAG, "episodesList: "+serieEpisodesList);

            serie.setTitle(SERIE_TITLE);
            serie.setUrl(URL);
            serie.setDesc(serieDesc);
            serie.setInfoList(serieDataList.toString());
            serie.setEpisodes(serieEpisodesList.toString());
        }
        return serie;
    }

    //Get Latest Movies
    public static List<Movie> getLatestMovies(String BASE_URL, int Page, PrefManager prefManager) throws IOException, JSONException {
        // Returns one page of movies using the "movieslist" selectors ("movie", "title", "url",
        // "poster"). Only Anime and Drama have their own branches. Every other StreamType,
        // including the third type handled elsewhere, takes the fallback with a "?page=" query.
        List<Movie> movieList = new ArrayList<>();
        if (prefManager.getString("StreamType").equals("Anime")){
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Document doc = Jsoup.connect(BASE_URL + Page).get();
                JSONObject movieslist = new JSONObject(prefManager.getString("movieslist"));
                Elements movielistEl = doc.select(movieslist.getString("movie"));
                for (Element e : movielistEl) {
                    String movieTitle = e.select(movieslist.getString("title")).get(0).text().trim();
                    String movieUrl  = e.select(movieslist.getString("url")).get(0).attr("href");
                    // Same background-style parsing as the series posters, falling back to src.
                    String moviePosters = e.select(movieslist.getString("poster")).get(0).attr("style").replace("background: url('", "").replace("');", "").trim();
                    if (moviePosters.isEmpty()) {
                        moviePosters = e.select(movieslist.getString("poster")).get(0).attr("src").trim();
                    }
                    Movie movie = new Movie();
                    movie.setTitle(movieTitle);
                    movie.setUrl(movieUrl);
                    movie.setPoster(moviePosters);
                    movieList.add(movie);
                }
            }
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Document doc = Jsoup.connect(BASE_URL + Page).get();
                JSONObject movieslist = new JSONObject(prefManager.getString("movieslist"));
                Elements movieslistEl = doc.select(movieslist.getString("movie"));
                for (Element e : movieslistEl) {
                    String movieTitle = e.select(movieslist.getString("title")).get(0).text().trim();
                    String movieUrl  = e.select(movieslist.getString("url")).get(0).attr("href");
                    // Drama posters come only from data-original.
                    String moviePosters = e.select(movieslist.getString("poster")).get(0).attr("data-original").trim();
                    String movieType = e.select(movieslist.getString("type")).get(0).attr("class").replace("ep ", "").trim();
                    Movie movie = new Movie();
                    movie.setTitle(movieTitle);
                    movie.setUrl(movieUrl);
                    movie.setPoster(moviePosters);
                    movieList.add(movie);
                }
            }
        }
        else {
            if (BASE_URL != null && !BASE_URL.isEmpty()) {
                Document doc = Jsoup.connect(BASE_URL + "?page=" + Page).get();
                JSONObject movieslist = new JSONObject(prefManager.getString("movieslist"));
                Elements movieslistEl = doc.select(movieslist.getString("movie"));
                for (Element e : movieslistEl) {
                    String movietitle = e.select(movieslist.getString("title")).get(0).text().trim();
                    String movieURL = e.select(movieslist.getString("url")).get(0).attr("href");
                    // Builds the watch URL of the movie's single part: "/movie/film-a.html"
                    // becomes "/watch-movie/film-a/episode-0.html", the same layout the episode
                    // list builds, here with number 0.
                    movieURL = movieURL.replace(".html", "").replace("/movie/", "/watch-movie/");
                    movieURL = movieURL.concat("/episode-0.html");
                    String moviePosters = e.select(movieslist.getString("poster")).get(0).attr("src").trim();
                    // Same src-then-data-src fallback and proxy-prefix removal as the fallback
                    // episode list.
                    if (moviePosters.isEmpty()) {
                        moviePosters = e.select(movieslist.getString("poster")).get(0).attr("data-src").trim();
                    }
                    moviePosters = moviePosters.replace("images1-focus-opensocial.googleusercontent.com/gadgets/proxy?container=focus&resize_w=300&url=//", "");

                    Movie movie = new Movie();
                    movie.setTitle(movietitle);
                    movie.setUrl(movieURL);
                    movie.setPoster(moviePosters);
                    movieList.add(movie);
                }
            }
        }
        return movieList;
    }

    //Get One Movie
    public static Movie getMovie(String URL, String MOVIE_TITLE, PrefManager prefManager) throws IOException, JSONException {
        // Loads a movie page and returns a Movie with its description, info table, server list and
        // download link, using the "getMovie" selectors. The Anime and Drama branches each fetch a
        // second page, while the fallback reads everything from the first one. The last branch
        // catches every other StreamType.
        Movie movie = new Movie();
        if (prefManager.getString("StreamType").equals("Anime")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject movieobj = new JSONObject(prefManager.getString("getMovie"));
            String movieDesc = doc.select(movieobj.getString("desc")).get(0).text().trim();

            StringBuilder dataList = new StringBuilder("{");
            Elements movie_data_list = doc.select(movieobj.getString("data"));
            for (Element e : movie_data_list) {
                String dataText = e.select(movieobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(movieobj.getString("dataVal")).text().trim();
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                dataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            dataList = new StringBuilder(dataList.toString().replaceFirst(",", ""));
            dataList.append("}");

            // The playable page is the first entry of the episode list, found by a fixed selector.
            // doc is then replaced by that page, so the servers and download link below come from
            // it, not from the detail page.
            String movieLink = doc.select(".list_episode ul li a").get(0).attr("href");
            doc = Jsoup.connect(prefManager.getString("BASE_URL") + movieLink).get();

            StringBuilder repeatable_fields = new StringBuilder("{");
            int num = 0;
            // Server entries use the same JSON layout as getEpisode's Anime branch, keyed from
            // "0".
            Elements repeatable_fields_list = doc.select(movieobj.getString("servers"));
            for (Element e : repeatable_fields_list) {
                String dt_name = e.select("label").text();
                String dt_url = e.select("a").attr("data-video");
                if (!dt_url.contains("https")) {
                    dt_url = "https:" + dt_url;
                }
                repeatable_fields.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("dt_name").append("\"")
                        .append(":").append("\"").append(dt_name).append("\"").append(",").append("\"").append("dt_url").append("\"")
                        .append(":").append("\"").append(dt_url).append("\"").append(",")
                        .append("\"").append("dt_type").append("\"").append(":").append("\"").append("1").append("\"")
                        .append(",").append("\"").append("dt_vidURL").append("\"").append(":").append("\"").append("").append("\"")
                        .append(",").append("\"").append("useInplayer").append("\"").append(":").append("\"").append("false").append("\"")
                        .append(",").append("\"").append("useDirectDownload").append("\"").append(":").append("\"").append("true").append("\"")
                        .append("}");
                num++;
            }
            repeatable_fields.append("}");

            //Download Link
            String downloadURL = doc.select(movieobj.getString("downloadpage")).get(0).attr("href");
            if (!downloadURL.contains("https")) {
                downloadURL = "https:" + downloadURL;
            }

            movie.setTitle(MOVIE_TITLE);
            movie.setUrl(URL);
            movie.setDesc(movieDesc);
            movie.setRepeatableFields(repeatable_fields.toString().replaceFirst(",", ""));
            movie.setDownloadLinks(downloadURL);
            movie.setMovie_list_data(dataList.toString());
            movie.setEpType("");
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject movieobj = new JSONObject(prefManager.getString("getMovie"));
            // The page at URL only supplies the link to a second page. The description and info
            // come from that second page (movieDoc), while the servers and download link are read
            // from the first page (doc).
            String movieLink = doc.select(movieobj.getString("movieURL")).attr("href");

            Document movieDoc = Jsoup.connect(prefManager.getString("BASE_URL") + movieLink).get();
            // Stored as the outer HTML of the matches, as in getSerie's Drama branch.
            String movieDesc = movieDoc.select(movieobj.getString("desc")).toString().trim();

            StringBuilder dataList = new StringBuilder("{");
            Elements movie_data_list = movieDoc.select(movieobj.getString("data"));
            for (Element e : movie_data_list) {
                String dataText = e.select(movieobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(movieobj.getString("dataVal")).text().trim();
                if (dataText.equals("Description:")){
                    continue;
                }
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                dataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            dataList = new StringBuilder(dataList.toString().replaceFirst(",", ""));
            dataList.append("}");

            StringBuilder repeatable_fields = new StringBuilder("{");
            int num = 0;
            Elements repeatable_fields_list = doc.select(movieobj.getString("servers"));
            for (Element e : repeatable_fields_list) {
                // Names run "Server 0", "Server 1", and so on, with matching keys starting at "0".
                String dt_name = "Server " + num;
                String dt_url = e.attr("data-video");
                if (!dt_url.contains("https")) {
                    dt_url = "https:" + dt_url;
                }
                repeatable_fields.append(",").append("\"").append(num).append("\"").append(":{").append("\"").append("dt_name").append("\"")
                        .append(":").append("\"").append(dt_name).append("\"").append(",").append("\"").append("dt_url").append("\"")
                        .append(":").append("\"").append(dt_url).append("\"").append(",")
                        .append("\"").append("dt_type").append("\"").append(":").append("\"").append("1").append("\"")
                        .append(",").append("\"").append("dt_vidURL").append("\"").append(":").append("\"").append("").append("\"")
                        .append(",").append("\"").append("useInplayer").append("\"").append(":").append("\"").append("false").append("\"")
                        .append(",").append("\"").append("useDirectDownload").append("\"").append(":").append("\"").append("true").append("\"")
                        .append("}");
                num++;
            }
            repeatable_fields.append("}");

            //Download Link
            String downloadURL = doc.select(movieobj.getString("downloadpage")).get(0).attr("href");
            if (!downloadURL.contains("https")) {
                downloadURL = "https:" + downloadURL;
            }

            movie.setTitle(MOVIE_TITLE);
            movie.setUrl(URL);
            movie.setDesc(movieDesc);
            movie.setRepeatableFields(repeatable_fields.toString().replaceFirst(",", ""));
            movie.setDownloadLinks(downloadURL);
            movie.setMovie_list_data(dataList.toString());
            movie.setEpType("");
        }
        else {
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + URL).get();
            JSONObject movieobj = new JSONObject(prefManager.getString("getMovie"));
            String movieDesc = doc.select(movieobj.getString("desc")).get(0).text().trim();

            StringBuilder dataList = new StringBuilder("{");
            Elements movie_data_list = doc.select(movieobj.getString("data"));
            for (Element e : movie_data_list) {
                String dataText = e.select(movieobj.getString("dataKey")).get(0).text().trim();
                String dataVal = e.select(movieobj.getString("dataVal")).text().trim();
                if (dataVal.isEmpty()) {
                    dataVal = e.text().replace(dataText, "").trim();
                }
                if (dataText.equals("Tags:")){
                    continue;
                }
                dataList.append(",").append(JSONObject.quote(dataText)).append(":").append(JSONObject.quote(dataVal));
            }
            dataList = new StringBuilder(dataList.toString().replaceFirst(",", ""));
            dataList.append("}");

            String movieLink = "";

            String repeatable_fields = "";
            // A player frame is optional. When the "serverAX" selector matches, its src becomes
            // the single "Player 1" entry. Otherwise the repeatable fields stay an empty string
            // rather than "{}".
            if (doc.select(movieobj.getString("serverAX")).size() > 0) {
                movieLink = doc.select(movieobj.getString("serverAX")).get(0).attr("src");

                repeatable_fields = "{" +
                        "\"0\":" +
                        "{" +
                        "\"dt_name\":" +
                        "\"Player 1\"," +
                        "\"dt_url\":" +
                        "\"" + movieLink + "\"," +
                        "\"dt_type\":" +
                        "\"1\"," +
                        "\"dt_vidURL\":" +
                        "\"\"," +
                        "\"useInplayer\":" +
                        "\"false\"," +
                        "\"useDirectDownload\":" +
                        "\"true\"" +
                        "}" +
                        "}";

            }

            Log.d(TAG, "title: "+MOVIE_TITLE);
            Log.d(TAG, "Desc: "+movieDesc);
            Log.d(TAG, "dataList: "+dataList);
            Log.d(TAG, "repeatable_fieldsString: "+repeatable_fields);

            movie.setTitle(MOVIE_TITLE);
            movie.setUrl(URL);
            movie.setDesc(movieDesc);
            movie.setRepeatableFields(repeatable_fields);
            // No download link is scraped for this stream type, so an empty string is stored.
            movie.setDownloadLinks("");
            movie.setMovie_list_data(dataList.toString());
        }
        return movie;
    }

    //Search in series
    public static List<Tvshow> searchSeries(String term, int page, PrefManager prefManager) throws IOException, JSONException {
        // Searches the site for series. The term is first URL-encoded as UTF-8, so "my show" is
        // sent as "my+show". Results are parsed with the "serieslist" selectors. A StreamType
        // other than the three named ones runs no branch and returns an empty list.
        term = URLEncoder.encode(term, "UTF-8");
        List<Tvshow> series = new ArrayList<>();
        if (prefManager.getString("StreamType").equals("Anime")){
            // Anime and Drama search through "/search?keyword=" with a page parameter appended.
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + "/search?keyword=" + term + "&page=" + page).get();

            JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
            Elements seriesEl = doc.select(serieslist.getString("serie"));
            for (Element e : seriesEl) {
                String serieTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                // Series and movies share one result list here, so any title containing "movie",
                // in any case, is skipped. searchMovies keeps the opposite set.
                if (serieTitle.toLowerCase().contains("movie")){
                    continue;
                }
                String serieUrl = e.select(serieslist.getString("url")).get(0).attr("href");
                String seriePoster = e.select(serieslist.getString("poster")).get(0).attr("style").replace("background: url('", "").replace("');", "").trim();
                if (seriePoster.isEmpty()) {
                    seriePoster = e.select(serieslist.getString("poster")).get(0).attr("src").trim();
                }

                Tvshow serie = new Tvshow();
                serie.setTitle(serieTitle);
                serie.setUrl(serieUrl);
                serie.setPoster(seriePoster);
                series.add(serie);
            }
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + "/search?keyword=" + term + "&page=" + page).get();

            JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
            Elements seriesEl = doc.select(serieslist.getString("serie"));
            for (Element e : seriesEl) {
                String serieTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                String serieUrl = e.select(serieslist.getString("url")).get(0).attr("href");
                String seriePoster = e.select(serieslist.getString("poster")).get(0).attr("data-original").trim();

                Tvshow serie = new Tvshow();
                serie.setTitle(serieTitle);
                serie.setUrl(serieUrl);
                serie.setPoster(seriePoster);
                series.add(serie);
                Log.d(TAG, "TITLE :  " + serieTitle + " URL: " + serieUrl + " Poster: " + seriePoster);
            }
        }
        else if (prefManager.getString("StreamType").equals("peliplayhd")){
            // The third type pages its search by path: page 2 and term "x" fetch BASE_URL plus
            // "/page/2/?s=x".
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + "/page/" + page + "/?s=" + term).get();

            JSONObject serieslist = new JSONObject(prefManager.getString("serieslist"));
            Elements seriesEl = doc.select(serieslist.getString("serie"));
            for (Element e : seriesEl) {
                // Keeps only results that contain a .serie-c element. Others are skipped before
                // any field is read, so they cannot make get(0) throw.
                if (e.select(".serie-c").isEmpty()){
                    continue;
                }
                String serieTitle = e.select(serieslist.getString("title")).get(0).text().trim();
                String serieUrl = e.select(serieslist.getString("url")).get(0).attr("href");
                String seriePoster = e.select(serieslist.getString("poster")).get(0).attr("src").trim();
                if (!seriePoster.contains("http")) {
                    seriePoster = "https:" + seriePoster;
                }

                Tvshow serie = new Tvshow();
                serie.setTitle(serieTitle);
                serie.setUrl(serieUrl);
                serie.setPoster(seriePoster);
                series.add(serie);
                Log.d(TAG, "TITLE :  " + serieTitle + " URL: " + serieUrl + " Poster: " + seriePoster);
            }
        }
        return series;
    }

    //Search in movies
    public static List<Movie> searchMovies(String term, int page, PrefManager prefManager) throws IOException, JSONException {
        // Searches for movies with the same URL-encoded term and search paths as searchSeries.
        // Only Anime and Drama have branches, so any other StreamType returns an empty list.
        term = URLEncoder.encode(term, "UTF-8");
        List<Movie> movies = new ArrayList<>();
        if (prefManager.getString("StreamType").equals("Anime")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + "/search?keyword=" + term + "&page=" + page).get();

            Log.d(TAG, "URL : " + prefManager.getString("BASE_URL") + "/search?keyword=" + term + "&page=" + page);

            JSONObject movieslist = new JSONObject(prefManager.getString("movieslist"));
            Elements moviesEl = doc.select(movieslist.getString("movie"));
            for (Element e : moviesEl) {
                String movieTitle = e.select(movieslist.getString("title")).get(0).text().trim();
                // Keeps a title only if it contains "movie" or "film", case-insensitively: "Some
                // Film" is kept and "Some Show" is dropped.
                if (!movieTitle.toLowerCase().contains("movie") && !movieTitle.toLowerCase().contains("film")){
                    continue;
                }
                String movieUrl = e.select(movieslist.getString("url")).get(0).attr("href");
                String moviePoster = e.select(movieslist.getString("poster")).get(0).attr("style").replace("background: url('", "").replace("');", "").trim();
                if (moviePoster.isEmpty()) {
                    moviePoster = e.select(movieslist.getString("poster")).get(0).attr("src").trim();
                }

                Movie movie = new Movie();
                movie.setTitle(movieTitle);
                movie.setUrl(movieUrl);
                movie.setPoster(moviePoster);
                movies.add(movie);
                Log.d(TAG, "TITLE :  " + movieTitle + " URL: " + movieUrl + " Poster: " + moviePoster);
            }
        }
        else if (prefManager.getString("StreamType").equals("Drama")){
            Document doc = Jsoup.connect(prefManager.getString("BASE_URL") + "/search?keyword=" + term + "&page=" + page).get();

            // The Drama branch reads the series selector set ("serieslist" and its "serie" key)
            // and wraps each hit in a Movie.
            JSONObject movieslist = new JSONObject(prefManager.getString("serieslist"));
            Elements seriesEl = doc.select(movieslist.getString("serie"));
            for (Element e : seriesEl) {
                String serieTitle = e.select(movieslist.getString("title")).get(0).text().trim();
                String serieUrl = e.select(movieslist.getString("url")).get(0).attr("href");
                String seriePoster = e.select(movieslist.getString("poster")).get(0).attr("data-original").trim();

                Movie movie = new Movie();
                movie.setTitle(serieTitle);
                movie.setUrl(serieUrl);
                movie.setPoster(seriePoster);
                movies.add(movie);
                Log.d(TAG, "TITLE :  " + serieTitle + " URL: " + serieUrl + " Poster: " + seriePoster);
            }
        }
        return movies;
    }
}
