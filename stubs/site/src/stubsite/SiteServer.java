// Site stand-in (test classpath): a small working replacement of the drama site the app scrapes.
// An HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that renders the catalogue in
// stubs/site/catalogue.txt as HTML pages in the shape the selectors of src/main/assets/settings.json
// read for StreamType "Drama" (jawoucapi.RestAPI, jawoucstreamengine.WebEngine). Every page is computed
// from the catalogue and the request. Pages (N = page number, K = keyword, ID = <slug>[-dub]-episode-<n>):
//   /recently-added?page=N       latest SUB episodes        /recently-added-dub?page=N   latest DUB episodes
//   /drama-list?page=N           series                     /movies?page=N               movies
//   /search?keyword=K&page=N     series and movies whose title holds K (any case)
//   /drama-detail/<slug>         synopsis, info rows, episodes of a series or a movie
//   /ID.html                     episode (or movie) page: series link, Prev / Next, servers, download page link
//   /streaming.php?id=ID&server=S&https=no    a server (video in a page)
//   /download?id=ID&https=no     download page: direct links under .mirror_link:first-child .dowload a
//   /dl?v=<base64 of a video URL>   redirects to that video
//   /videos/ID-<quality>.mp4     a short video file        /posters/<name>.png   a blank placeholder poster
//   /privacy                     privacy page
// RestAPI prefixes "https:" to every server and download page URL that does not contain "https"; this
// server speaks plain http, so those URLs carry "https=no" in their query to be left as they are.
package stubsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Each request runs handle on a pool thread; handle routes by raw path and query, builds pages
 * from the catalogue, which this class only reads, and writes absolute links from base, so pages
 * and links agree on the bound port.
 */
public class SiteServer {
    // the port the shipped settings point at
    public static final int DEFAULT_PORT = 8765;
    // relative to the project folder (the working directory of the tests)
    public static final String DEFAULT_CATALOGUE = "stubs/site/catalogue.txt";

    /**
     * Names are limited to lowercase letters, digits and dashes; any other path skips the episode
     * branch and falls through, usually to 404.
     */
    private static final Pattern EPISODE_PAGE = Pattern.compile("/([a-z0-9-]+)\\.html");
    /**
     * Only the two qualities the pages link to match; any other suffix falls through to 404.
     */
    private static final Pattern VIDEO_FILE = Pattern.compile("/videos/([a-z0-9-]+)-(360p|720p)\\.mp4");
    /**
     * Any name matches, not just catalogue slugs, so every such path gets a poster.
     */
    private static final Pattern POSTER_FILE = Pattern.compile("/posters/([a-z0-9-]+)\\.png");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Catalogue catalogue;
    /**
     * Built from the bound port, so with port 0 the links carry the port the system chose.
     */
    private final String base;

    private SiteServer(HttpServer server, ExecutorService executor, Catalogue catalogue) {
        this.server = server;
        this.executor = executor;
        this.catalogue = catalogue;
        this.base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // Starts the site on 127.0.0.1:port (0 = any free port) with the default catalogue
    public static SiteServer start(int port) throws IOException {
        return start(port, Paths.get(DEFAULT_CATALOGUE));
    }

    /**
     * The catalogue loads before the socket binds, so a bad file throws IOException without
     * leaving a server running.
     */
    public static SiteServer start(int port, Path catalogueFile) throws IOException {
        Catalogue catalogue = Catalogue.load(catalogueFile);
        // Bound to the loopback address only; a backlog of 0 leaves the queue length to the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Pool threads are daemons, so they alone do not keep the JVM running; the cached pool
        // lets several requests run at once.
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubsite");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        SiteServer site = new SiteServer(server, executor, catalogue);
        // A single context on the root catches every path, so all routing and every 404 happen in
        // handle.
        server.createContext("/", site::handle);
        server.start();
        return site;
    }

    /**
     * Delay 0 closes at once without waiting for open exchanges; shutdownNow then interrupts the
     * pool threads.
     */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // e.g. http://127.0.0.1:8765
    public String getBaseUrl() {
        return base;
    }

    // Runs the site by hand: java stubsite.SiteServer [port]
    public static void main(String[] args) throws IOException {
        SiteServer site = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stubsite on " + site.getBaseUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The raw path is matched undecoded, so a percent-escaped slug matches no pattern and
            // ends at 404.
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Matcher m;
            // Branches are tried in order and the first match wins; the catalogue branches test
            // their lookup in the condition, so a miss falls on to later branches and finally to
            // 404.
            if (path.equals("/")) {
                html(ex, 200, home());
            } else if (path.equals("/recently-added") || path.equals("/recently-added-dub")) {
                boolean dub = path.endsWith("-dub");
                html(ex, 200, episodeList(dub, page(q)));
            } else if (path.equals("/drama-list")) {
                html(ex, 200, itemList("Drama list", catalogue.page(catalogue.series, page(q))));
            } else if (path.equals("/movies")) {
                html(ex, 200, movieList(page(q)));
            } else if (path.equals("/search")) {
                // A missing keyword searches for the empty string, which lists every series and
                // movie.
                String keyword = q.getOrDefault("keyword", "");
                html(ex, 200, itemList("Search: " + keyword, catalogue.page(catalogue.search(keyword), page(q))));
            } else if (path.startsWith("/drama-detail/") && catalogue.find(path.substring(14)) != null) {
                html(ex, 200, detail(catalogue.find(path.substring(14))));
            } else if ((m = EPISODE_PAGE.matcher(path)).matches() && catalogue.findEpisode(m.group(1)) != null) {
                html(ex, 200, episodePage(catalogue.findEpisode(m.group(1))));
            } else if (path.equals("/streaming.php") && catalogue.findEpisode(q.getOrDefault("id", "")) != null) {
                // The id is present here, since findEpisode of the empty default gives null; a
                // missing server is treated as 1.
                html(ex, 200, streaming(catalogue.findEpisode(q.get("id")), q.getOrDefault("server", "1")));
            } else if (path.equals("/download") && catalogue.findEpisode(q.getOrDefault("id", "")) != null) {
                html(ex, 200, downloadPage(catalogue.findEpisode(q.get("id"))));
            } else if (path.equals("/dl") && q.containsKey("v")) {
                // base64 has no spaces: a "+" read as a space is put back
                String target = new String(Base64.getDecoder().decode(q.get("v").replace(' ', '+')), StandardCharsets.UTF_8);
                // Bad base64 makes decode throw IllegalArgumentException, which the catch below
                // turns into a 500.
                ex.getResponseHeaders().set("Location", target);
                // An empty byte array goes out as length -1, so the redirect carries no body.
                send(ex, 302, "text/plain", new byte[0]);
            } else if ((m = VIDEO_FILE.matcher(path)).matches() && catalogue.findEpisode(m.group(1)) != null) {
                send(ex, 200, "video/mp4", video(m.group(1) + "-" + m.group(2)));
            } else if ((m = POSTER_FILE.matcher(path)).matches()) {
                send(ex, 200, "image/png", poster(m.group(1)));
            } else if (path.equals("/privacy")) {
                html(ex, 200, page("Privacy policy", "<h1>Privacy policy</h1>\n<p>This site stand-in keeps no data about you. "
                        + "It serves " + catalogue.series.size() + " series and " + catalogue.movies.size() + " movies.</p>\n"));
            } else {
                html(ex, 404, page("Not found", "<h1>404</h1>\n<p>" + esc(path) + " not found</p>\n"));
            }
        } catch (RuntimeException e) {
            // Runtime errors such as a malformed percent escape or bad base64 become a 500 page
            // with the escaped exception text; an IOException while writing is not caught here.
            html(ex, 500, page("Error", "<h1>500</h1>\n<p>" + esc(String.valueOf(e)) + "</p>\n"));
        }
    }

    // ---- pages ----

    private String home() {
        return page("CoolDramas site", "<h1>CoolDramas site stand-in</h1>\n<ul>\n"
                + "<li><a href=\"/recently-added?page=1\">Recently added</a></li>\n"
                + "<li><a href=\"/recently-added-dub?page=1\">Recently added DUB</a></li>\n"
                + "<li><a href=\"/drama-list?page=1\">Drama list</a></li>\n"
                + "<li><a href=\"/movies?page=1\">Movies</a></li>\n</ul>\n");
    }

    // episodeslist: li / h3.title / span.number / span.serie-name / a.img / img.lazy[data-original] / span.ep[class]
    private String episodeList(boolean dub, int page) {
        // The type appears both as a class and as text in span.ep, e.g. class ep DUB, and the
        // title reads Title Episode N.
        StringBuilder b = new StringBuilder("<h1>Recently added " + (dub ? "DUB" : "SUB") + "</h1>\n");
        b.append("<ul class=\"switch-block list-episode-item\">\n");
        // The full latest list is rebuilt on every request before page cuts one page from it.
        for (Catalogue.Episode ep : catalogue.page(catalogue.latestEpisodes(dub), page)) {
            b.append("<li>\n<a href=\"/").append(ep.id()).append(".html\" class=\"img\">\n")
                    .append("<img class=\"lazy\" data-original=\"").append(posterUrl(ep.item)).append("\" alt=\"\">\n")
                    .append("<h3 class=\"title\">").append(esc(ep.item.title)).append(" Episode ").append(ep.num).append("</h3>\n</a>\n")
                    .append("<span class=\"serie-name\">").append(esc(ep.item.title)).append("</span>\n")
                    .append("<span class=\"ep ").append(ep.type()).append("\">").append(ep.type()).append("</span>\n")
                    .append("<span class=\"number\">EP ").append(ep.num).append("</span>\n</li>\n");
        }
        b.append("</ul>\n");
        return page("Recently added", b.toString());
    }

    // movieslist: li / h3.title / a.img / img.lazy[data-original] / span.ep[class]; a movie links to its episode page
    private String movieList(int page) {
        StringBuilder b = new StringBuilder("<h1>Movies</h1>\n<ul class=\"switch-block list-episode-item\">\n");
        for (Catalogue.Item item : catalogue.page(catalogue.movies, page)) {
            // A movie links to its episode-1 page, the one SUB episode the catalogue gives it, so
            // it resolves through findEpisode like a series episode.
            b.append("<li>\n<a href=\"/").append(item.slug).append("-episode-1.html\" class=\"img\">\n")
                    .append("<img class=\"lazy\" data-original=\"").append(posterUrl(item)).append("\" alt=\"\">\n")
                    .append("<h3 class=\"title\">").append(esc(item.title)).append("</h3>\n</a>\n")
                    .append("<span class=\"ep SUB\">SUB</span>\n</li>\n");
        }
        b.append("</ul>\n");
        return page("Movies", b.toString());
    }

    // serieslist: li / h3.title / a.img / img.lazy[data-original]; used by the drama list and the search
    private String itemList(String heading, List<Catalogue.Item> items) {
        // Heading and titles are escaped, so a search keyword with markup shows as text.
        StringBuilder b = new StringBuilder("<h1>" + esc(heading) + "</h1>\n<ul class=\"switch-block list-drama\">\n");
        for (Catalogue.Item item : items) {
            b.append("<li>\n<a href=\"/drama-detail/").append(item.slug).append("\" class=\"img\">\n")
                    .append("<img class=\"lazy\" data-original=\"").append(posterUrl(item)).append("\" alt=\"\">\n")
                    .append("<h3 class=\"title\">").append(esc(item.title)).append("</h3>\n</a>\n")
                    .append("<span class=\"year\">").append(esc(item.released)).append("</span>\n</li>\n");
        }
        b.append("</ul>\n");
        return page(heading, b.toString());
    }

    // getSerie / getMovie (second page): div.info div.synopsis, div.info p:has(span) (span key, a value), ul.all-episode li
    private String detail(Catalogue.Item item) {
        StringBuilder b = new StringBuilder("<div class=\"details\">\n");
        b.append("<div class=\"img\"><img src=\"").append(posterUrl(item)).append("\" alt=\"\"></div>\n");
        b.append("<div class=\"info\">\n<h1>").append(esc(item.title)).append("</h1>\n");
        b.append("<p><span>Description:</span></p>\n");
        b.append("<div class=\"synopsis\"><p>").append(esc(item.synopsis)).append("</p></div>\n");
        b.append("<p><span>Country:</span> ").append(esc(item.country)).append("</p>\n");
        b.append("<p><span>Status:</span> <a href=\"#\">").append(esc(item.status)).append("</a></p>\n");
        b.append("<p><span>Released:</span> <a href=\"#\">").append(esc(item.released)).append("</a></p>\n");
        b.append("<p><span>Genre:</span> ").append(esc(item.genres)).append("</p>\n");
        // Movies show their duration, series their SUB and DUB counts instead.
        if (item.movie) {
            b.append("<p><span>Duration:</span> ").append(esc(item.duration)).append("</p>\n");
        } else {
            b.append("<p><span>Episodes:</span> ").append(item.subEpisodes).append(" SUB, ")
                    .append(item.dubEpisodes).append(" DUB</p>\n");
        }
        b.append("</div>\n</div>\n<ul class=\"list-episode-item-2 all-episode\">\n");
        // SUB episodes come before DUB ones, so 2 SUB and 1 DUB list SUB 1, SUB 2, DUB 1, all
        // titled with the item title.
        for (Catalogue.Episode ep : catalogue.episodesOf(item)) {
            b.append("<li><a href=\"/").append(ep.id()).append(".html\" class=\"img\">")
                    .append("<h3 class=\"title\">").append(esc(item.title)).append(" Episode ").append(ep.num).append("</h3>")
                    .append("<span class=\"type ").append(ep.type()).append("\">").append(ep.type()).append("</span>")
                    .append("</a></li>\n");
        }
        b.append("</ul>\n");
        return page(item.title, b.toString());
    }

    // getEpisode / getMovie (first page): div.category a, div.episode-nav a (span Prev / Next),
    // div.anime_muti_link ul li[data-video], li.download a
    private String episodePage(Catalogue.Episode ep) {
        Catalogue.Item item = ep.item;
        StringBuilder b = new StringBuilder("<div class=\"watch-drama\">\n");
        b.append("<h1>").append(esc(item.title)).append(" Episode ").append(ep.num).append(" (").append(ep.type()).append(")</h1>\n");
        b.append("<div class=\"category\"><a href=\"/drama-detail/").append(item.slug).append("\">")
                .append(esc(item.title)).append("</a></div>\n");
        b.append("<div class=\"episode-nav\">\n");
        // The prefix keeps -dub, so Prev and Next stay within the same type.
        String prefix = "/" + item.slug + (ep.dub ? "-dub" : "") + "-episode-";
        // With 4 SUB episodes, episode 1 gets only Next and episode 4 only Prev; a movie, with one
        // episode, gets neither.
        if (ep.num > 1) {
            b.append("<a class=\"prev\" href=\"").append(prefix).append(ep.num - 1).append(".html\"><span>Prev</span></a>\n");
        }
        if (ep.num < item.episodes(ep.dub)) {
            b.append("<a class=\"next\" href=\"").append(prefix).append(ep.num + 1).append(".html\"><span>Next</span></a>\n");
        }
        b.append("</div>\n<div class=\"anime_muti_link\"><ul>\n");
        // Servers 1 and 2; streaming serves 720p for server 1 and 360p for server 2.
        for (int s = 1; s <= 2; s++) {
            // The URL is escaped because its & separators sit inside an attribute; an HTML parser
            // reads &amp; back as &.
            b.append("<li class=\"server\" data-video=\"").append(esc(streamingUrl(ep, s))).append("\">Server ").append(s).append("</li>\n");
        }
        b.append("</ul></div>\n<div class=\"plugins\"><ul>\n");
        b.append("<li class=\"download\"><a href=\"").append(esc(downloadPageUrl(ep))).append("\" target=\"_blank\">Download</a></li>\n");
        b.append("</ul></div>\n</div>\n");
        return page(item.title + " Episode " + ep.num, b.toString());
    }

    private String streaming(Catalogue.Episode ep, String server) {
        // Any value but 2, including a missing or unknown server, gives 720p.
        String quality = server.equals("2") ? "360p" : "720p";
        return page(ep.item.title + " Episode " + ep.num, "<div class=\"plyr-container\">\n"
                + "<video id=\"myVideo\" class=\"jw-video\" controls src=\"" + videoUrl(ep, quality) + "\"></video>\n</div>\n");
    }

    // The links WebEngine reads: text and href of .mirror_link:first-child .dowload a (href: a base64 video URL
    // that WebEngine decodes with decode_links / predecode_add / decode_substring_index)
    private String downloadPage(Catalogue.Episode ep) {
        StringBuilder b = new StringBuilder("<h1>Download ").append(esc(ep.item.title)).append(" Episode ").append(ep.num).append("</h1>\n");
        // The direct links go in the first mirror_link, the one :first-child selects; the server
        // links follow in a second block.
        b.append("<div class=\"content-download\" id=\"content-download\">\n<div class=\"mirror_link\">\n");
        for (String quality : new String[]{"360p", "720p"}) {
            // Standard base64 may hold + and /, and the token is not URL-encoded, so a + reaches
            // the query parser as a space, which the /dl branch restores.
            String token = Base64.getEncoder().encodeToString(videoUrl(ep, quality).getBytes(StandardCharsets.UTF_8));
            // The href is absolute from base and not escaped; base and the base64 alphabet hold
            // nothing HTML needs escaped.
            b.append("<div class=\"dowload\"><a href=\"").append(base).append("/dl?v=").append(token).append("\" download>")
                    .append("DOWNLOAD (").append(quality.toUpperCase()).append(" - MP4)</a></div>\n");
        }
        b.append("</div>\n<div class=\"mirror_link\">\n");
        for (int s = 1; s <= 2; s++) {
            b.append("<div class=\"dowload\"><a href=\"").append(esc(streamingUrl(ep, s))).append("\">Server ").append(s).append("</a></div>\n");
        }
        b.append("</div>\n</div>\n");
        return page("Download", b.toString());
    }

    private static String page(String title, String body) {
        // Only the title is escaped here; callers escape the text they put into body.
        return "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n<title>" + esc(title) + "</title>\n</head>\n<body>\n"
                + body + "</body>\n</html>\n";
    }

    // ---- URLs ----

    private String posterUrl(Catalogue.Item item) {
        return base + "/posters/" + item.slug + ".png";
    }

    private String streamingUrl(Catalogue.Episode ep, int server) {
        // handle never reads the https parameter; only its text in the URL matters.
        return base + "/streaming.php?id=" + ep.id() + "&server=" + server + "&https=no";
    }

    private String downloadPageUrl(Catalogue.Episode ep) {
        return base + "/download?id=" + ep.id() + "&https=no";
    }

    private String videoUrl(Catalogue.Episode ep, String quality) {
        return base + "/videos/" + ep.id() + "-" + quality + ".mp4";
    }

    // ---- files ----

    // A short MP4 shaped file (ftyp box, then a free box naming it); not a playable video
    private static byte[] video(String name) {
        byte[] text = ("CoolDramas site stand-in video " + name).getBytes(StandardCharsets.UTF_8);
        // The free box is its 8-byte header plus 4096 bytes, so every file is 24 + 4104 = 4128
        // bytes; the text must fit in the 4096 bytes, and the rest stays zero.
        int freeSize = 8 + 4096;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Box sizes are big-endian and count their own header: size, type, major brand, minor
        // version 0x200 and two compatible brands make 4 + 4 + 4 + 4 + 8 = 24.
        writeInt(out, 24);
        out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, 0x200);
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        writeInt(out, freeSize);
        out.writeBytes("free".getBytes(StandardCharsets.US_ASCII));
        byte[] fill = new byte[freeSize - 8];
        System.arraycopy(text, 0, fill, 0, text.length);
        out.writeBytes(fill);
        return out.toByteArray();
    }

    // A blank 120x180 PNG of one colour taken from the name
    private static byte[] poster(String name) {
        // Masking with 0x7f per channel and then setting 0x30 keeps each of the three channels
        // between 0x30 and 0x7f.
        int w = 120, h = 180, rgb = (name.hashCode() & 0x7f7f7f) | 0x303030;
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Each scanline starts with filter byte 0, meaning none, then 3 bytes a pixel: 1 + 120
            // * 3 = 361 bytes a row, 64980 for 180 rows before compression.
            rows.write(0);
            for (int x = 0; x < w; x++) {
                // write keeps only the low 8 bits, so the shifts pick red, green and blue in turn.
                rows.write(rgb >> 16);
                rows.write(rgb >> 8);
                rows.write(rgb);
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        // DeflaterOutputStream writes zlib data, the form IDAT needs; closing it at the end of the
        // try finishes the stream before idat is read.
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            rows.writeTo(z);
        } catch (IOException e) {
            // Writing to memory does not fail in practice; the catch only meets the checked
            // exception.
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, w);
        writeInt(ihdr, h);
        // Compression, filter and interlace methods, all 0, complete the 13-byte header.
        ihdr.writeBytes(new byte[]{8, 2, 0, 0, 0}); // 8 bits, RGB
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Every PNG starts with this fixed 8-byte signature before its first chunk.
        png.writeBytes(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    /**
     * A chunk is data length, type, data, then a CRC32 over type and data but not the length, so
     * an empty IEND is 12 bytes.
     */
    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(t);
        out.writeBytes(data);
        // The cast keeps the low 32 bits of the unsigned CRC, which writeInt puts out unchanged.
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        // Big-endian, highest byte first; write keeps only the low 8 bits of each shifted value.
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---- HTTP helpers ----

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        // A request with no query gives an empty map, so every lookup takes its default.
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // A key without = maps to the empty string; a repeated key keeps its last value.
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            // URLDecoder turns + into a space and throws IllegalArgumentException on a malformed
            // percent escape, which handle answers with 500.
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    // page=N, 1 when missing or not a number
    private static int page(Map<String, String> q) {
        try {
            // Zero and negative numbers pass through here; Catalogue.page answers them with an
            // empty list.
            return Integer.parseInt(q.getOrDefault("page", "1").trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static void html(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // HEAD answers with the length the body would have, and -1 tells the server no body
        // follows.
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            // For this server -1 means no body and 0 would mean a chunked body of any length, so
            // an empty body must use -1.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    private static String esc(String s) {
        // & is replaced first so the ampersands of the later entities are not escaped again;
        // single quotes stay as they are, so attribute values here must be in double quotes.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
