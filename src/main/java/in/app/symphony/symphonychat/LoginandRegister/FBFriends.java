package in.app.symphony.symphonychat.LoginandRegister;

/**
 * A Facebook friend who also uses the app. id is the friend's Firebase uid, fb_id the Facebook id;
 * owner_id, my_name and my_thumb_image describe the signed-in user who found the friend. The
 * object is stored as is under FbFriends/<push id>, so every getter becomes a child key.
 */
public class FBFriends {
    String name;
    String image;
    String status;
    String thumb_image;
    String id;
    String fb_id;
    String owner_id;
    Long timeStamp;
    String my_name;
    String my_thumb_image;

    public FBFriends(String name, String image, String status, String thumb_image, String id, String fb_id, String owner_id, Long timeStamp, String my_name, String my_thumb_image) {
        this.name = name;
        this.image = image;
        this.status = status;
        this.thumb_image = thumb_image;
        this.id = id;
        this.fb_id = fb_id;
        this.owner_id = owner_id;
        this.timeStamp = timeStamp;
        this.my_name = my_name;
        this.my_thumb_image = my_thumb_image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getStatus() {
        return status;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getId() {
        return id;
    }

    public String getFb_id() {
        return fb_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public Long getTimeStamp() {
        return timeStamp;
    }

    public String getMy_name() {
        return my_name;
    }

    public String getMy_thumb_image() {
        return my_thumb_image;
    }
}
