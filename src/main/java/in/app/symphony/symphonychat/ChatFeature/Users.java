package in.app.symphony.symphonychat.ChatFeature;

/**
 * Database model for a user row, as stored under Users/<uid> and Likes/<post>/<uid>. Firebase maps
 * each getter and setter pair to the child key of the same name.
 */
public class Users {
    String name;
    String status;
    String thumb_image;

    public Users() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumb_image() {
        return thumb_image;
    }
    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }
}
