package in.app.symphony.symphonychat.Quiz_Feature;

/**
 * Database model for a leaderboard row, one per user under the quiz_points nodes (all-time and
 * weekly). point is the score; the user id is the node key.
 */
public class quiz_points {
    int point;
    String name;
    String thumb_image;

    public quiz_points() {
    }

    public int getPoint() {
        return point;
    }
    public void setPoint(int point) {
        this.point = point;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getThumb_image() {
        return thumb_image;
    }
    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }
}
