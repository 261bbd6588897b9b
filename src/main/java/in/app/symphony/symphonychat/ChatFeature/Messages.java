/*
 * Holds one chat message as a bean whose field names match the keys ChatActivity writes, so the
 * database client can build it through the empty constructor and fill it through the getter and
 * setter pairs.
 */
package in.app.symphony.symphonychat.ChatFeature;

/**
 * Database model for one message under messages/<uid>/<other uid>/<key>. type is "text" or
 * "song"; a song message also carries the chosen track's fields.
 */
public class Messages {
    String message;
    String type;
    String from;
    /**
     * Primitive, so a message stored without a time child reads as 0.
     */
    long time;
    /**
     * A missing seen child reads as false, so ChatActivity treats such a message from the other
     * user as unseen and writes seen=true for it.
     */
    boolean seen;
    /**
     * The underscore names match the keys ChatActivity puts in a song message; renaming a getter
     * or setter changes the key it maps to.
     */
    String track_name;
    String artist_name;
    String image;
    String preview_url;
    String itunes_music_url;

    public Messages() {
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }
    public void setFrom(String from) {
        this.from = from;
    }

    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSeen() {
        return seen;
    }
    public void setSeen(boolean seen) {
        this.seen = seen;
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

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public String getPreview_url() {
        return preview_url;
    }
    public void setPreview_url(String preview_url) {
        this.preview_url = preview_url;
    }

    public String getItunes_music_url() {
        return itunes_music_url;
    }
    public void setItunes_music_url(String itunes_music_url) {
        this.itunes_music_url = itunes_music_url;
    }
}
