package in.app.symphony.symphonychat.LoginandRegister;

/**
 * Database model for a genre or language tile under genre/<key>. type is "language" for a language
 * and anything else for a genre; uid is the Users uid the tile stands for.
 */
public class Genre {
    String name;
    String url;
    String type;
    String uid;

    public Genre() {
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
}
