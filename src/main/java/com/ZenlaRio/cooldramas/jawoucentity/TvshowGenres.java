package com.ZenlaRio.cooldramas.jawoucentity;

// Series genres, shown as a row of names above the series list
public class TvshowGenres {

    public static class TvshowGenre {

        private final String title;

        public TvshowGenre(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }
}
