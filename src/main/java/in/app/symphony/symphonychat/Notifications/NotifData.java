package in.app.symphony.symphonychat.Notifications;

/**
 * Database model for one notification under notifs/<uid>/<key>. type says what happened, and
 * post_id, user_id and question_id point at the post, user or question it is about.
 */
public class NotifData {
    String name;
    /**
     * Milliseconds. A primitive, so a notification without a time reads as 0.
     */
    long time;
    String thumb_image;
    String text;
    String type;
    String post_id;
    String user_id;
    String question_id;

    public NotifData() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }
    public void setTime(long time) {
        this.time = time;
    }

    public String getThumb_image() {
        return thumb_image;
    }
    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getPost_id() {
        return post_id;
    }
    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQuestion_id() {
        return question_id;
    }
    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }
}
