/*
 * Holds the fields of one post as plain values, with a get and set method for each field. It has
 * two constructors: an empty one and one that sets all thirty-three fields at once. There is no
 * logic: each getter returns exactly what was last stored, including null for any reference field
 * never set.
 */
package in.app.symphony.symphonychat.HomeScreen;

/**
 * Fields have package access, so other classes in this package can read or change them without the
 * accessors.
 */
public class Posts {
    String track_name;
    String artist_name;
    String track_image;
    String description;
    String uid;
    String username;
    /**
     * Boxed Long, so a post can have no time at all. Code that unboxes it to long throws
     * NullPointerException when it is null.
     */
    Long time;
    /**
     * post_type and color are boxed Integers with the same null rule.
     */
    Integer post_type;

    String pri;

    Integer color;

    String button_text;
    String full_image;
    /**
     * frag_style is the only primitive field. It can't be null and is 0 until set.
     */
    int frag_style;
    String user_thumbnail;
    String image;
    String album_name;
    String itunes;
    String saavn;
    String gaana;
    String wynk;
    String preview_url;
    String youtube_url;
    String youtube_thumb;
    String itunes_music_url;
    String post_key;
    /**
     * A null private_boolean is distinct from false. Boolean.TRUE.equals(x) treats null as false,
     * while unboxing it throws.
     */
    Boolean private_boolean;

    String sticker_image;
    String color_text;
    String color_back;

    String question;
    String question_id;
    String uid_question;
    /**
     * time_order is a separate Long from time, and nothing here keeps the two in step.
     */
    Long time_order;
    /**
     * Parameters are positional, mostly Strings, and ordered differently from the fields. color
     * comes before pri, image before album_name, user_thumbnail after private_boolean,
     * youtube_thumb after sticker_image, and color_back before color_text. Swapping two String
     * arguments compiles and silently stores values in the wrong fields.
     */
    public Posts(String track_name, String artist_name, String track_image, String description, String uid, String username, Long time, Integer post_type, Integer color, String pri, String button_text, String full_image, int frag_style, String image, String album_name, String itunes, String saavn, String gaana, String wynk, String preview_url, String youtube_url, String itunes_music_url, String post_key, Boolean private_boolean, String user_thumbnail, String sticker_image, String youtube_thumb, String color_back, String color_text, String question, String question_id, String uid_question, Long time_order) {
        this.track_name = track_name;
        this.artist_name = artist_name;
        this.track_image = track_image;
        this.description = description;
        this.uid = uid;
        this.username = username;
        this.time = time;
        this.post_type = post_type;
        this.color = color;
        this.pri = pri;
        this.button_text = button_text;
        this.full_image = full_image;
        this.frag_style = frag_style;
        this.image = image;
        this.album_name = album_name;
        this.itunes = itunes;
        this.saavn = saavn;
        this.gaana = gaana;
        this.wynk = wynk;
        this.preview_url = preview_url;
        this.youtube_url = youtube_url;
        this.itunes_music_url = itunes_music_url;
        this.post_key = post_key;
        this.private_boolean = private_boolean;
        this.user_thumbnail = user_thumbnail;
        this.sticker_image = sticker_image;
        this.youtube_thumb = youtube_thumb;
        this.color_back = color_back;
        this.color_text = color_text;
        this.question = question;
        this.question_id = question_id;
        this.uid_question = uid_question;
        this.time_order = time_order;
    }

    /**
     * Accessor names keep the field's underscore, so the bean-style property name taken from
     * getButton_text is button_text, the same as the field.
     */
    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public String getFull_image() {
        return full_image;
    }

    public void setFull_image(String full_image) {
        this.full_image = full_image;
    }

    public String getYoutube_thumb() {
        return youtube_thumb;
    }

    public void setYoutube_thumb(String youtube_thumb) {
        this.youtube_thumb = youtube_thumb;
    }

    /**
     * Returns the Boolean object itself, null included.
     */
    public Boolean getPrivate_boolean() {
        return private_boolean;
    }

    public void setPrivate_boolean(Boolean private_boolean) {
        this.private_boolean = private_boolean;
    }

    public String getItunes_music_url() {
        return itunes_music_url;
    }

    public void setItunes_music_url(String itunes_music_url) {
        this.itunes_music_url = itunes_music_url;
    }

    public String getYoutube_url() {
        return youtube_url;
    }

    public void setYoutube_url(String youtube_url) {
        this.youtube_url = youtube_url;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getItunes() {
        return itunes;
    }

    public void setItunes(String itunes) {
        this.itunes = itunes;
    }

    public String getSaavn() {
        return saavn;
    }

    public void setSaavn(String saavn) {
        this.saavn = saavn;
    }

    public String getGaana() {
        return gaana;
    }

    public void setGaana(String gaana) {
        this.gaana = gaana;
    }

    public String getWynk() {
        return wynk;
    }

    public void setWynk(String wynk) {
        this.wynk = wynk;
    }

    public String getUser_thumbnail() {
        return user_thumbnail;
    }

    public void setUser_thumbnail(String user_thumbnail) {
        this.user_thumbnail = user_thumbnail;
    }
    /**
     * Leaves every reference field null and frag_style at 0, and the values are then filled in
     * through the setters.
     */
    public Posts() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * May return null, for instance after the no-argument constructor.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    /**
     * Returns 0 for a post built with the empty constructor and never given a style.
     */
    public int getFrag_style() {
        return frag_style;
    }

    public void setFrag_style(int frag_style) {
        this.frag_style = frag_style;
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

    public String getPost_key() {
        return post_key;
    }

    public void setPost_key(String post_key) {
        this.post_key = post_key;
    }

    /**
     * Returns the boxed value. Comparing it to another Integer with == compares identities, so
     * equals or intValue is needed.
     */
    public Integer getPost_type() {
        return post_type;
    }

    public void setPost_type(Integer post_type) {
        this.post_type = post_type;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(Integer color) {
        this.color = color;
    }

    public String getPri() {
        return pri;
    }

    public void setPri(String pri) {
        this.pri = pri;
    }

    public String getSticker_image() {
        return sticker_image;
    }

    public void setSticker_image(String sticker_image) {
        this.sticker_image = sticker_image;
    }

    public String getColor_text() {
        return color_text;
    }

    public void setColor_text(String color_text) {
        this.color_text = color_text;
    }

    public String getColor_back() {
        return color_back;
    }

    public void setColor_back(String color_back) {
        this.color_back = color_back;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getUid_question() {
        return uid_question;
    }

    public void setUid_question(String uid_question) {
        this.uid_question = uid_question;
    }

    /**
     * Returns null until set, like time, so a sort key built from it has to handle that case.
     */
    public Long getTime_order() {
        return time_order;
    }

    /**
     * Accepts null, which clears the value.
     */
    public void setTime_order(Long time_order) {
        this.time_order = time_order;
    }
}
