/*
 * Holds one badge's name, description, image URI and progress as a bean; the empty constructor and
 * the getter and setter pairs are what a reflective mapper needs to build and fill it.
 */
package in.app.symphony.symphonychat.Badges;

/**
 * Database model for a badge under badges/<key>.
 */
public class Badges {
    String name;
    String desc;
    String imageUri;
    /**
     * Boxed Long, so a badge with no progress value stays null rather than 0.
     */
    Long progress;

    public Badges() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUri() {
        return imageUri;
    }
    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public Long getProgress() {
        return progress;
    }
    public void setProgress(Long progress) {
        this.progress = progress;
    }
}
