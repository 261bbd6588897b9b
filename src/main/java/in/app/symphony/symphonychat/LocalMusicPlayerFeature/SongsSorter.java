/*
 * Sorts songs in place for the local player. sortBy chooses a comparator from the SongSortingOrder
 * value and passes it to Collections.sort, and text turns a null title or artist into an empty
 * string so the comparison never sees null.
 */
package in.app.symphony.symphonychat.LocalMusicPlayerFeature;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SongsSorter {

    public enum SongSortingOrder {
        TITLE_FIRST_ASC
    }

    // Sorts the list in place: by title, then by artist, ignoring case.
    public static void sortBy(List<Song> songs, SongSortingOrder order) {
        switch (order) {
            case TITLE_FIRST_ASC:
                Collections.sort(songs, new Comparator<Song>() {
                    @Override
                    public int compare(Song a, Song b) {
                        int result = text(a.getTitle()).compareToIgnoreCase(text(b.getTitle()));
                        if (result != 0) {
                            return result;
                        }
                        // Songs with the same title are ordered by artist. Songs equal in both
                        // compare as 0, and Collections.sort is stable, so they keep their input
                        // order.
                        return text(a.getArtist()).compareToIgnoreCase(text(b.getArtist()));
                    }
                });
                break;
        }
    }

    /**
     * A missing title or artist is compared as an empty string, so it sorts ahead of any non-empty
     * one instead of throwing.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
