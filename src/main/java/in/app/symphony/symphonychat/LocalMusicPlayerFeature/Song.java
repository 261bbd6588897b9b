/*
 * Holds one audio track, with fields set only in the constructor; MusicPlayService builds the
 * playback URI from id, and its getArtId returns albumId for album art.
 */
package in.app.symphony.symphonychat.LocalMusicPlayerFeature;

public class Song {

    private long id;
    private String title;
    private String artist;
    private String albumName;
    private long albumId;

    public Song(long id, String title, String artist, String albumName, long albumId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumName = albumName;
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumName() {
        return albumName;
    }

    public long getAlbumId() {
        return albumId;
    }
}
