/*
 * Checks how RestAPI parses listing, search and series pages under StreamType values other than
 * "Drama", using HTML pages served from an in-process HTTP server. Before each test the server
 * starts on a free loopback port and the BASE_URL preference points at it. Each test stores
 * StreamType and CSS-selector JSON in the preferences, puts pages in the map under the exact path
 * and query RestAPI will request, and calls RestAPI directly. Results are flattened to pipe-joined
 * rows so a whole list compares in one assertion, and the server stops after each test.
 */
package com.ZenlaRio.cooldramas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.ZenlaRio.cooldramas.jawoucapi.RestAPI;
import com.ZenlaRio.cooldramas.jawoucentity.Episode;
import com.ZenlaRio.cooldramas.jawoucentity.Movie;
import com.ZenlaRio.cooldramas.jawoucentity.Tvshow;
import com.ZenlaRio.cooldramas.jawouctools.PrefManager;
import com.ZenlaRio.cooldramas.jawoucuserinter.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// RestAPI's StreamType branches other than "Drama" (the site stand-in's), on small pages served on loopback
@RunWith(RobolectricTestRunner.class)
public class RestApiBranchesTest extends AppTestBase {

    // path and query -> page; anything else is a 404
    private final Map<String, String> pages = new HashMap<>();
    private HttpServer fixtures;
    private String base;
    private PrefManager prf;

    @Before
    public void serveFixtures() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below; a backlog of 0 uses
        // the system default.
        fixtures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixtures.createContext("/", ex -> {
            // The key includes the query string, so a page answers only the exact path and query
            // asked for.
            String html = pages.get(ex.getRequestURI().toString());
            byte[] body = (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8);
            // The body length must be sent before the body is written; a missing page answers 404,
            // so an unexpected URL shows up as a failed fetch.
            ex.sendResponseHeaders(html == null ? 404 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fixtures.start();
        // base has no trailing slash, and tests append paths such as "/eps/" to it.
        base = "http://127.0.0.1:" + fixtures.getAddress().getPort();
        prf = new PrefManager(RuntimeEnvironment.getApplication());
        // The search calls take no URL, so their requests are built from this preference, as the
        // expected "/search?keyword=moon&page=1" key shows.
        prf.setString("BASE_URL", base);
    }

    @After
    public void stopFixtures() {
        // Zero delay frees the port at once for the next test's server.
        fixtures.stop(0);
    }

    private static List<String> episodes(List<Episode> list) {
        List<String> rows = new ArrayList<>();
        for (Episode e : list) {
            rows.add(String.join("|", e.getSerie(), e.getNum(), e.getUrl(), e.getPoster(), e.getEpType(), e.getSerieURL()));
        }
        return rows;
    }

    /**
     * Anything that is not a Tvshow is cast to Movie, so a list holding another type fails here
     * with a ClassCastException.
     */
    private static List<String> items(List<?> list) {
        List<String> rows = new ArrayList<>();
        for (Object o : list) {
            rows.add(o instanceof Tvshow
                    ? String.join("|", ((Tvshow) o).getTitle(), ((Tvshow) o).getUrl(), ((Tvshow) o).getPoster())
                    : String.join("|", ((Movie) o).getTitle(), ((Movie) o).getUrl(), ((Movie) o).getPoster()));
        }
        return rows;
    }

    // Anime: the page number ends the URL, posters in a style or a src; search parts titles holding "movie" from
    // the others, and SearchActivity searches movies from the Movies tab
    @Test
    public void animeListsAndSearch() throws Exception {
        prf.setString("StreamType", "Anime");
        prf.setString("episodeslist", "{episode:'li',title:'p.name',number:'p.ep',serie_name:'p.name',url:'a',poster:'.img'}");
        prf.setString("serieslist", "{serie:'li',title:'p.name',url:'a',poster:'.img'}");
        prf.setString("movieslist", "{movie:'li',title:'p.name',url:'a',poster:'.img'}");
        // This entry's poster sits in a style attribute's url(...), the second entry's in an img
        // src; both must come out as plain URLs.
        String moon = "<li><a href='/moon'><div class='img' style=\"background: url('http://p/moon.png');\"></div></a>";
        // The episode page reuses the entry with its link changed to the episode's, and gives the
        // number as "EP 3".
        pages.put("/eps/1", "<ul>" + moon.replace("/moon'", "/moon-episode-3'")
                + "<p class='name'>Moon Episode 3</p><p class='ep'>EP 3</p></li></ul>");
        String list = moon + "<p class='name'>Moon</p></li>"
                + "<li><a href='/moon-movie'><img class='img' src='http://p/mm.png'></a><p class='name'>Moon Movie</p></li>";
        // One listing answers the series, movies and search requests alike, so any difference in
        // what comes back is made by RestAPI.
        for (String path : new String[]{"/series/1", "/movies/1", "/search?keyword=moon&page=1"}) {
            pages.put(path, "<ul>" + list + "</ul>");
        }
        List<String> both = List.of("Moon|/moon|http://p/moon.png", "Moon Movie|/moon-movie|http://p/mm.png");

        // "EP 3" comes back as "3" and the poster is taken from the style attribute; the episode
        // type stays empty and the series URL null.
        assertEquals(List.of("Moon|3|/moon-episode-3|http://p/moon.png||null"),
                episodes(RestAPI.getLatestEpisodes(base + "/eps/", 1, prf)));
        assertEquals(both, items(RestAPI.getLatestSeries(base + "/series/", 1, prf)));
        assertEquals(both, items(RestAPI.getLatestMovies(base + "/movies/", 1, prf)));
        // Search receives both entries, but searchSeries keeps only "Moon" and searchMovies only
        // "Moon Movie", the title holding "movie".
        assertEquals(both.subList(0, 1), items(RestAPI.searchSeries("moon", 1, prf)));
        assertEquals(both.subList(1, 2), items(RestAPI.searchMovies("moon", 1, prf)));

        MainActivity main = start(MainActivity.class, null);
        // Tab 3 is the Movies tab, and searching from it must list only the movie entry on the
        // search screen.
        TabsAndSearchTest.tab(main, 3);
        Activity found = TabsAndSearchTest.search(main, "moon");
        RecyclerView shown = found.findViewById(R.id.recycle_view_search_activity);
        waitFor(() -> shown.getAdapter().getItemCount() > 0);
        assertEquals(List.of("Moon Movie"), titles(shown, R.id.text_view_movie_item_title));
    }

    // peliplayhd: the page number ends the URL, "//" posters get "https:", search pages by path and keeps series
    @Test
    public void peliplayhdListsAndSearch() throws Exception {
        prf.setString("StreamType", "peliplayhd");
        prf.setString("episodeslist", "{episode:'li',title:'h3',number:'span.num',serie_name:'span.serie',url:'a',"
                + "poster:'img',type:'span.ep'}");
        prf.setString("serieslist", "{serie:'article',title:'h3',url:'a',poster:'img'}");
        // Here the poster is in data-original, the number is "EP 2", and the episode type "SUB"
        // comes from the span's class list.
        pages.put("/episodios/page/1", "<ul><li><a href='/ep/moon-1x2'><img data-original='https://p/moon.jpg'></a>"
                + "<h3>Moon 1x2</h3><span class='serie'>Moon</span><span class='num'>EP 2</span><span class='ep SUB'></span></li></ul>");
        String moon = "<article><a href='/serie/moon'><img src='//p/moon.jpg'></a><h3>Moon</h3><span class='serie-c'></span></article>";
        pages.put("/series/page/1", moon);
        // Search is requested by path, "/page/1/?s=moon"; the film article, which lacks the
        // span.serie-c the series article has, is not among the results.
        pages.put("/page/1/?s=moon", moon + "<article><a href='/film/moon'><img src='//p/mm.jpg'></a><h3>Moon Movie</h3></article>");

        assertEquals(List.of("Moon|2|/ep/moon-1x2|https://p/moon.jpg|SUB|null"),
                episodes(RestAPI.getLatestEpisodes(base + "/episodios/page/", 1, prf)));
        assertEquals(List.of("Moon|/serie/moon|https://p/moon.jpg"), items(RestAPI.getLatestSeries(base + "/series/page/", 1, prf)));
        assertEquals(List.of("Moon|/serie/moon|https://p/moon.jpg"), items(RestAPI.searchSeries("moon", 1, prf)));
    }

    // any other StreamType: "?page=N", episode and movie links turned into their watch pages, proxied posters unwrapped
    @Test
    public void defaultLists() throws Exception {
        prf.setString("StreamType", "123series");
        prf.setString("episodeslist", "{episode:'div',title:'a',serie_name:'a',number:'span',url:'a',poster:'img'}");
        prf.setString("serieslist", "{serie:'div',title:'a',url:'a',poster:'img'}");
        prf.setString("movieslist", "{movie:'div',title:'a',url:'a',poster:'img'}");
        pages.put("/latest?page=1", "<div><img data-src='https://images1-focus-opensocial.googleusercontent.com/gadgets/proxy?"
                + "container=focus&amp;resize_w=300&amp;url=//p/moon.jpg'><a href='/movie/moon.html'>Moon</a><span>Episode 12</span></div>");
        pages.put("/series?page=1", "<div><img src='https://p/moon.jpg'><a href='/series/moon.html'>Moon</a></div>");
        pages.put("/movies?page=1", "<div><img src='https://p/sun.jpg'><a href='/movie/sun.html'>Sun</a></div>");

        // Link "/movie/moon.html" with "Episode 12" becomes "/watch-movie/moon/episode-12.html",
        // while the series URL keeps the original link.
        assertEquals(List.of("Moon|12|/watch-movie/moon/episode-12.html|https://p/moon.jpg||/movie/moon.html"),
                episodes(RestAPI.getLatestEpisodes(base + "/latest", 1, prf)));
        assertEquals(List.of("Moon|/series/moon.html|https://p/moon.jpg"), items(RestAPI.getLatestSeries(base + "/series", 1, prf)));
        // A movie has no number, so its link "/movie/sun.html" becomes
        // "/watch-movie/sun/episode-0.html".
        assertEquals(List.of("Sun|/watch-movie/sun/episode-0.html|https://p/sun.jpg"),
                items(RestAPI.getLatestMovies(base + "/movies", 1, prf)));

        // a series whose episode links are not all "Episode <whole number>" still gives every episode, in order
        prf.setString("getSerie", "{desc:'p',data:'dl',dataKey:'dt',dataVal:'dd',episodes:'li'}");
        pages.put("/series/moon.html", "<p>Moon</p><ul><li><a title='Episode 3 END' href='/e3'></a></li>"
                + "<li><a title='Episode 2.5' href='/e25'></a></li><li><a title='Episode 2' href='/e2'></a></li></ul>");
        // getEpisodes returns JSON text, whose keys are walked in order to collect each row's
        // ep_num.
        JSONObject rows = new JSONObject(RestAPI.getSerie("/series/moon.html", "Moon", prf).getEpisodes());
        List<String> numbers = new ArrayList<>();
        for (Iterator<String> keys = rows.keys(); keys.hasNext(); ) {
            numbers.add(rows.getJSONObject(keys.next()).getString("ep_num"));
        }
        // Numbers stay as the text of the link titles and keep page order, so "3 END" and "2.5"
        // are neither dropped nor re-sorted.
        assertEquals(List.of("3 END", "2.5", "2"), numbers);
    }
}
