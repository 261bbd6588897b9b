package in.app.symphony.symphonychat.ProfileFeature;

/**
 * Lists Follow/<user_id_v>/Following, with the same rows as FollowersActivity2.
 */
public class FollowingActivity2 extends FollowersActivity2 {

    public FollowingActivity2() {
        list_name = "Following";
        title = "Following";
    }
}
