// Site stand-in (test classpath): the catalogue that stubsite.SiteServer renders, read from
// stubs/site/catalogue.txt (its format is described at the top of that file).
package stubsite;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Series and movies stay in file order; every list below is rebuilt from them on each call.
 */
public class Catalogue {

    // One series or movie
    public static class Item {
        public final boolean movie;
        public final String slug, title, country, status, released, genres, duration, synopsis;
        /**
         * These are counts, not numbers: episodes of a type run from 1 to the count, so 0 means
         * the item has none of that type.
         */
        public final int subEpisodes, dubEpisodes;

        Item(boolean movie, String slug, String title, String country, String status, String released,
             String genres, String duration, String synopsis, int subEpisodes, int dubEpisodes) {
            this.movie = movie;
            this.slug = slug;
            this.title = title;
            this.country = country;
            this.status = status;
            this.released = released;
            this.genres = genres;
            this.duration = duration;
            this.synopsis = synopsis;
            this.subEpisodes = subEpisodes;
            this.dubEpisodes = dubEpisodes;
        }

        public int episodes(boolean dub) {
            return dub ? dubEpisodes : subEpisodes;
        }
    }

    // One episode (a movie is one SUB episode, number 1)
    public static class Episode {
        public final Item item;
        public final boolean dub;
        public final int num;

        Episode(Item item, boolean dub, int num) {
            this.item = item;
            this.dub = dub;
            this.num = num;
        }

        // e.g. moonlit-harbor-episode-3, moonlit-harbor-dub-episode-1
        public String id() {
            return item.slug + (dub ? "-dub" : "") + "-episode-" + num;
        }

        public String type() {
            return dub ? "DUB" : "SUB";
        }
    }

    /**
     * Items per page; a pagesize record replaces it, and the last such record wins.
     */
    public int pageSize = 3;
    public final List<Item> series = new ArrayList<>();
    public final List<Item> movies = new ArrayList<>();

    public static Catalogue load(Path file) throws IOException {
        Catalogue catalogue = new Catalogue();
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            // The line is trimmed first, so indented comments and whitespace-only lines are
            // skipped too.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Fields are split on bars, dropping the spaces beside them; split also drops trailing
            // empty fields, so such a record fails the field count check.
            String[] f = line.split("\\s*\\|\\s*");
            try {
                switch (f[0]) {
                    case "pagesize":
                        catalogue.pageSize = Integer.parseInt(f[1]);
                        break;
                    case "series":
                        if (f.length != 10) throw new IllegalArgumentException("series needs 10 fields");
                        // Series field order: slug, title, country, status, released, genres, SUB
                        // count, DUB count, synopsis; a series gets an empty duration.
                        catalogue.series.add(new Item(false, f[1], f[2], f[3], f[4], f[5], f[6], "", f[9],
                                Integer.parseInt(f[7]), Integer.parseInt(f[8])));
                        break;
                    case "movie":
                        if (f.length != 8) throw new IllegalArgumentException("movie needs 8 fields");
                        // Movie field order: slug, title, country, released, genres, duration,
                        // synopsis; status is fixed to Completed and the counts to one SUB episode
                        // and no DUB.
                        catalogue.movies.add(new Item(true, f[1], f[2], f[3], "Completed", f[4], f[5], f[6], f[7], 1, 0));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown record " + f[0]);
                }
            } catch (RuntimeException e) {
                throw new IOException(file + " line " + (i + 1) + ": " + e.getMessage(), e);
            }
        }
        return catalogue;
    }

    public Item find(String slug) {
        // Series are checked before movies, so a slug used by both resolves to the series.
        for (Item item : series) if (item.slug.equals(slug)) return item;
        for (Item item : movies) if (item.slug.equals(slug)) return item;
        return null;
    }

    // The episode of an id as Episode.id() makes it, or null
    public Episode findEpisode(String id) {
        // The lazy slug group stops at the first place the rest can match:
        // moonlit-harbor-dub-episode-12 gives slug moonlit-harbor, the dub group, and number 12.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(.+?)(-dub)?-episode-(\\d+)").matcher(id);
        if (!m.matches()) return null;
        Item item = find(m.group(1));
        if (item == null) return null;
        boolean dub = m.group(2) != null;
        // A digit run too large for int makes parseInt throw NumberFormatException instead of
        // returning null.
        int num = Integer.parseInt(m.group(3));
        // Numbers outside 1 to the type's count give null, so any DUB id of an item with no DUB
        // episodes fails.
        if (num < 1 || num > item.episodes(dub)) return null;
        return new Episode(item, dub, num);
    }

    // Latest episodes of one type over all series: highest episode number first, then catalogue order
    public List<Episode> latestEpisodes(boolean dub) {
        int max = 0;
        // Only series count, so movies never appear here; with SUB counts 4 for A and 2 for B the
        // order is A4, A3, A2, B2, A1, B1.
        for (Item item : series) max = Math.max(max, item.episodes(dub));
        List<Episode> list = new ArrayList<>();
        for (int num = max; num >= 1; num--) {
            for (Item item : series) {
                if (num <= item.episodes(dub)) list.add(new Episode(item, dub, num));
            }
        }
        return list;
    }

    // Episodes of one item: SUB ones then DUB ones, each in number order
    public List<Episode> episodesOf(Item item) {
        List<Episode> list = new ArrayList<>();
        for (int num = 1; num <= item.subEpisodes; num++) list.add(new Episode(item, false, num));
        for (int num = 1; num <= item.dubEpisodes; num++) list.add(new Episode(item, true, num));
        return list;
    }

    // Series then movies whose title holds the keyword, any case
    public List<Item> search(String keyword) {
        // An empty keyword matches every title, since every string contains the empty string.
        String k = keyword.toLowerCase();
        List<Item> list = new ArrayList<>();
        for (Item item : series) if (item.title.toLowerCase().contains(k)) list.add(item);
        for (Item item : movies) if (item.title.toLowerCase().contains(k)) list.add(item);
        return list;
    }

    // Items of a 1-based page; empty past the last page
    public <T> List<T> page(List<T> all, int page) {
        // With pageSize 3, page 2 gives indices 3 to 5, cut at the list end; the check below
        // catches page 0 and lower before subList sees a negative start.
        int from = (page - 1) * pageSize;
        if (page < 1 || from >= all.size()) return new ArrayList<>();
        // subList returns a view backed by the given list, not a copy.
        return all.subList(from, Math.min(all.size(), from + pageSize));
    }
}
