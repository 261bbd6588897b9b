/*
 * Plain model that the Firebase database maps to and from a question node. The public no-argument
 * constructor and the getter and setter pairs let DataSnapshot.getValue build it and let setValue
 * write it, with each property named after its database key.
 */
package in.app.symphony.symphonychat.QAFeature;

/**
 * Database model for a question, as written to QA_Questions/<question_id> and
 * QA_User_Questions/<uid>/<question_id>. time is the server timestamp in milliseconds.
 */
public class Questions {
    String question;
    String user_thumbnail;
    String username;
    /**
     * Colour strings; QAAnswer2 passes them to Color.parseColor, so they must be in a form it
     * accepts.
     */
    String color_back;
    String color_text;
    String uid;
    String question_id;
    String post_key;
    /**
     * A boxed Long, so a node without time reads as null rather than 0, unlike NotifData's
     * primitive time.
     */
    Long time;

    /**
     * Database mapping creates the object through this constructor and then fills it with the
     * setters.
     */
    public Questions() {
    }

    public String getQuestion() {
        return question;
    }
    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUser_thumbnail() {
        return user_thumbnail;
    }
    public void setUser_thumbnail(String user_thumbnail) {
        this.user_thumbnail = user_thumbnail;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getColor_back() {
        return color_back;
    }
    public void setColor_back(String color_back) {
        this.color_back = color_back;
    }

    public String getColor_text() {
        return color_text;
    }
    public void setColor_text(String color_text) {
        this.color_text = color_text;
    }

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getQuestion_id() {
        return question_id;
    }
    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getPost_key() {
        return post_key;
    }
    public void setPost_key(String post_key) {
        this.post_key = post_key;
    }

    public Long getTime() {
        return time;
    }
    public void setTime(Long time) {
        this.time = time;
    }
}
