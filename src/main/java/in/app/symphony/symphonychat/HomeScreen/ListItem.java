package in.app.symphony.symphonychat.HomeScreen;

/**
 * One search suggestion: head is the user's key under Users, name the display name.
 */
public class ListItem {
    private String head;
    private String name;

    public ListItem(String head, String name) {
        this.head = head;
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public String getName() {
        return name;
    }
}
