/*
 * Plain data holder for one comment, with a no-argument constructor and a getter and setter per
 * field, which Firebase uses to map a database child to and from the object.
 */
package in.app.symphony.symphonychat.StoriesFeature;

/**
 * Database model for one comment under Comments/<post_key>/<key>. user_id is the commenter's uid.
 */
public class Comments {
    /**
     * Field names must match the database keys, because the getter and setter names derive from
     * them.
     */
    String name;
    String comment;
    String thumb_image;
    String user_id;

    /**
     * Needed for deserialization, so keep it if other constructors are added.
     */
    public Comments() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getThumb_image() {
        return thumb_image;
    }
    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
}
