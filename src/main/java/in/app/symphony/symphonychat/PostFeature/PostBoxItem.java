/*
 * Holds one song result built by PostStep1's search task from an iTunes search record: track and
 * artist name, artwork URL, preview URL, store link, album name, genre and the streamable flag.
 * Values are set through the eight-argument constructor and read back through the getters. The
 * no-argument constructor leaves every field null.
 */
package in.app.symphony.symphonychat.PostFeature;

public class PostBoxItem {
    /**
     * Fields are package-private, so classes in this package can read them without the getters.
     */
    String track_name, artist_name, track_image, previewUrl ,itunes_music_url, album_name, primaryGenreName;
    /**
     * This is a boxed Boolean, so it is null after the no-argument constructor and getStreamable
     * then returns null.
     */
    Boolean isStreamable;

    public PostBoxItem() {}
    /**
     * Argument order differs from field order: isStreamable comes fifth, between previewUrl and
     * itunes_music_url.
     */
    public PostBoxItem(String track_name, String artist_name, String track_image, String previewUrl , Boolean isStreamable, String itunes_music_url, String album_name,String primaryGenreName) {
        this.track_name = track_name;
        this.artist_name = artist_name;
        this.track_image = track_image;
        this.previewUrl = previewUrl;
        this.isStreamable = isStreamable;
        this.itunes_music_url = itunes_music_url;
        this.album_name = album_name;
        this.primaryGenreName = primaryGenreName;
    }

    public String getTrack_name() {
        return track_name;
    }
    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }

    public String getArtist_name() {
        return artist_name;
    }
    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public String getTrack_image() {
        return track_image;
    }
    public void setTrack_image(String track_image) {
        this.track_image = track_image;
    }

    public Boolean getStreamable() {
        return isStreamable;
    }
    public void setStreamable(Boolean streamable) {
        isStreamable = streamable;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }
    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getItunes_music_url() {
        return itunes_music_url;
    }

    public void setItunes_music_url(String itunes_music_url) {
        this.itunes_music_url = itunes_music_url;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getPrimaryGenreName() {
        return primaryGenreName;
    }

    public void setPrimaryGenreName(String primaryGenreName) {
        this.primaryGenreName = primaryGenreName;
    }
}
