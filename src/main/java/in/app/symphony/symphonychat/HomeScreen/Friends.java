package in.app.symphony.symphonychat.HomeScreen;

/**
 * Database model for a conversation entry under Message_list/<uid>/<other uid>. date is the
 * server timestamp of the last message, in milliseconds.
 */
public class Friends {
    long date;

    public Friends() {
    }

    public long getDate() {
        return date;
    }
    public void setDate(long date) {
        this.date = date;
    }
}
