/*
 * Robolectric tests for profiles: the signed-in user's own profile, other users' profiles in each
 * follow state, the follower and settings screens, and the story pagers opened from profile tabs.
 * setUp resets the database, signs in "me" and adds "u2" and "u3". Each test seeds follows, posts,
 * questions, requests or points, opens an activity and drives it. The click and selectTab helpers
 * idle after every action, so each database write and listener has run before the next assertion
 * reads text or database values. Most checks compare button labels, toasts, started intents and
 * database paths after each tap.
 */
package in.app.symphony.symphonychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import in.app.symphony.symphonychat.Badges.BadgesActivityOthers;
import in.app.symphony.symphonychat.ChatFeature.ChatActivity;
import in.app.symphony.symphonychat.ProfileFeature.AnswerFragment;
import in.app.symphony.symphonychat.ProfileFeature.BookmarkFragment;
import in.app.symphony.symphonychat.ProfileFeature.FollowersActivity2;
import in.app.symphony.symphonychat.ProfileFeature.FollowingActivity2;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.ProfileFeature.ProfileFragment;
import in.app.symphony.symphonychat.ProfileFeature.ProfileFragmentSomeoneElse;
import in.app.symphony.symphonychat.ProfileFeature.ProfilePicActivity;
import in.app.symphony.symphonychat.ProfileFeature.QuestionFragment;
import in.app.symphony.symphonychat.Settings.SettingsActivity;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivityBookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        // Registers the preview URL with a 30000 ms duration and no preparation delay so
        // ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.PREVIEW), new ShadowMediaPlayer.MediaInfo(30000, 0));
        TestSupport.signIn("me", "Mia Lee");
        TestSupport.addUser("u2", "Raj Roy");
        // Two other users; u2 and u3 take different roles per test (public, private, special,
        // follower).
        TestSupport.addUser("u3", "Sam Oak");
    }

    /** A question in the shape QAPostQuestionActivity (and QAAnswer2, for answers) writes it. */
    private static void question(String path, String uid, String username, String text) {
        // The question is stored under its own question_id, so ids from TestSupport.question must
        // be unique per call.
        Map<String, Object> q = TestSupport.question(uid, username, text);
        TestSupport.db().child(path).child((String) q.get("question_id")).setValue(q);
        // Idling flushes the write before any activity is opened to read it.
        TestSupport.idle();
    }

    /** The given user asked to follow me, as ProfileActivity's request branch writes it. */
    private static void requestFrom(String uid, String name) {
        // One map fills both sides of the request: "name" is the requester and "name_x" is the
        // signed-in user, which must match the name given to signIn.
        Map<String, Object> request = new HashMap<>();
        request.put("date", ServerValue.TIMESTAMP);
        request.put("thumb_image", "default");
        request.put("name", name);
        request.put("name_x", "Mia Lee");
        Map<String, Object> update = new HashMap<>();
        update.put("Follow_Relations/" + uid + "/Follow_Request_Sent/me", request);
        update.put("Follow_Relations/me/Follow_Request_Received/" + uid, request);
        // Both paths go in one updateChildren call, so the sent and received entries appear
        // together; the completion listener is null.
        TestSupport.db().updateChildren(update, null);
        TestSupport.idle();
    }

    private static ProfileActivity profileOf(String uid) {
        return TestSupport.open(ProfileActivity.class, new Intent().putExtra("user_id", uid));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The grid of the profile tab that shows the given fragment. */
    private static RecyclerView tab(AppCompatActivity profile, Class<? extends Fragment> type) {
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return TestSupport.laidOut((RecyclerView) f.getView().findViewById(R.id.posts_recycler_view));
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    private static void selectTab(Activity profile, int index) {
        ((TabLayout) profile.findViewById(R.id.tlUserProfileTabs)).getTabAt(index).select();
        TestSupport.idle();
    }

    /**
     * Idling after the tap lets click handlers, database callbacks and toasts run before the
     * caller asserts.
     */
    private static void click(View view) {
        view.performClick();
        TestSupport.idle();
    }

    /**
     * Takes the next intent the activity started and checks its target class before returning it
     * for extra checks.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent next = TestSupport.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void ownProfileShowsCountsTabsAndOpensThePagers() {
        TestSupport.follow("u2", "Raj Roy", "me", "Mia Lee");
        TestSupport.follow("me", "Mia Lee", "u3", "Sam Oak");
        TestSupport.post("User_Posts/me", "me", "Mia Lee", "Song One");
        TestSupport.post("User_Posts/me", "me", "Mia Lee", "Song Two");
        @SuppressWarnings("unchecked")
        Map<String, Object> saved = (Map<String, Object>) TestSupport.read("posts/" + TestSupport.post("posts", "u3", "Sam Oak", "Saved Song"));
        saved.put("uid", "me");
        saved.put("post_type", 2);
        TestSupport.db().child("Bookmarks/me/" + saved.get("post_key")).setValue(saved);
        question("QA_User_Questions/me", "me", "Mia Lee", "Best rain song?");
        // The answers list holds a question asked by u3, so that tab shows other users' questions.
        question("QA_User_Answers/me", "u3", "Sam Oak", "Road trip anthem?");
        TestSupport.db().child("quiz_points/me/point").setValue(7);
        // One badge node makes the badge count "1"; the quiz count comes from quiz_points.
        TestSupport.db().child("user_badges/me/first_post").setValue(true);

        MyOwnProfile profile = TestSupport.open(MyOwnProfile.class, new Intent());
        assertEquals("Mia Lee", text(profile, R.id.profile_displayName));
        assertEquals("1", text(profile, R.id.myprofile_followers));
        assertEquals("1", text(profile, R.id.myprofile_following));
        assertEquals("2", text(profile, R.id.myprofile_posts));
        assertEquals("7", text(profile, R.id.quizNo));
        assertEquals("1", text(profile, R.id.badgeNo));

        // Newest post first; its index in User_Posts key order is 1.
        RecyclerView posts = tab(profile, ProfileFragment.class);
        assertEquals(2, posts.getAdapter().getItemCount());
        click(posts.findViewHolderForAdapterPosition(0).itemView);
        Intent pager = started(profile, StoriesActivity4.class);
        assertEquals("User_Posts/me", pager.getStringExtra("address"));
        assertEquals(1, pager.getIntExtra("feed_pos", -1));
        // The pager is built directly from the captured intent, and four seconds of main-looper
        // time let its delayed work run before the cards are laid out.
        StoriesActivity4 stories = Robolectric.buildActivity(StoriesActivity4.class, pager).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        RecyclerView cards = TestSupport.laidOut((RecyclerView) stories.findViewById(R.id.stories_recycler_view));
        // Card 1 is "Song Two", the same index that feed_pos carried.
        assertTrue(TestSupport.texts(cards.findViewHolderForAdapterPosition(1).itemView).contains("Song Two"));

        RecyclerView bookmarks = tab(profile, BookmarkFragment.class);
        View card = bookmarks.findViewHolderForAdapterPosition(0).itemView;
        // The bookmark card shows only "Sam" for the user "Sam Oak".
        assertEquals("Sam", ((TextView) card.findViewById(R.id.symcard5_user_name)).getText().toString());
        click(card);
        Intent bookmarkPager = started(profile, StoriesActivityBookmark.class);
        assertEquals("Bookmarks/me", bookmarkPager.getStringExtra("address"));
        assertEquals(0, bookmarkPager.getIntExtra("feed_pos", -1));

        selectTab(profile, 2);
        // Questions and answers are read only after their tabs are selected.
        assertTrue(TestSupport.texts(tab(profile, QuestionFragment.class)).contains("Best rain song?"));
        selectTab(profile, 3);
        assertTrue(TestSupport.texts(tab(profile, AnswerFragment.class)).contains("Road trip anthem?"));
    }

    @Test
    public void postLinkWithoutTheStoreHostOpensNothing() {
        String key = TestSupport.post("User_Posts/me", "me", "Mia Lee", "Song One");
        // A link on a host other than the store's leaves the badge tap starting nothing.
        TestSupport.db().child("User_Posts/me/" + key + "/itunes_music_url").setValue("https://music.example/song/123");
        MyOwnProfile profile = TestSupport.open(MyOwnProfile.class, new Intent());
        click(tab(profile, ProfileFragment.class).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.apple_music_small));
        assertNull(TestSupport.nextStarted(profile));
    }

    @Test
    public void bookmarkWithoutPreviewOpensInThePager() {
        String key = TestSupport.post("Bookmarks/me", "me", "Mia Lee", "Saved Song");
        // The preview_url is removed, yet the card must still show in the pager.
        TestSupport.db().child("Bookmarks/me/" + key + "/post_type").setValue(2);
        TestSupport.db().child("Bookmarks/me/" + key + "/preview_url").removeValue();
        StoriesActivityBookmark pager = TestSupport.open(StoriesActivityBookmark.class, new Intent()
                .putExtra("feed_pos", 0).putExtra("address", "Bookmarks/me"));
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        RecyclerView cards = TestSupport.laidOut((RecyclerView) pager.findViewById(R.id.stories_recycler_view));
        assertTrue(TestSupport.texts(cards).contains("Saved Song"));
    }

    @Test
    public void bookmarkPagerOpensTheStoreWithoutASuffixNode() {
        String key = TestSupport.post("Bookmarks/me", "me", "Mia Lee", "Saved Song");
        TestSupport.db().child("Bookmarks/me/" + key + "/post_type").setValue(2);
        StoriesActivityBookmark pager = TestSupport.open(StoriesActivityBookmark.class, new Intent()
                .putExtra("feed_pos", 0).putExtra("address", "Bookmarks/me"));
        RecyclerView cards = TestSupport.laidOut((RecyclerView) pager.findViewById(R.id.stories_recycler_view));
        // The badge on a bookmark card opens the store link built from the post's stored data.
        click(cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.apple_music_badge));
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456",
                org.robolectric.Shadows.shadowOf(pager).getNextStartedActivity().getDataString());
    }

    @Test
    public void ownProfilePointsPictureBadgesFollowersAndEdit() {
        // Global points come from quiz_points_int; with no Bollywood node the dialog shows 0.
        TestSupport.db().child("quiz_points_int/me/point").setValue(5);
        TestSupport.follow("u2", "Raj Roy", "me", "Mia Lee");
        MyOwnProfile profile = TestSupport.open(MyOwnProfile.class, new Intent());

        click(profile.findViewById(R.id.quizBtn));
        Dialog points = ShadowDialog.getLatestDialog();
        assertEquals("Global: 5 pts.", ((TextView) points.findViewById(R.id.globalPts)).getText().toString());
        assertEquals("Bollywood: 0 pts.", ((TextView) points.findViewById(R.id.bollyPts)).getText().toString());
        points.dismiss();

        click(profile.findViewById(R.id.profile_image));
        assertEquals("me", started(profile, ProfilePicActivity.class).getStringExtra("uid"));
        click(profile.findViewById(R.id.badgeBtn));
        assertEquals("me", started(profile, BadgesActivityOthers.class).getStringExtra("id"));

        click(profile.findViewById(R.id.followers_ll));
        FollowersActivity2 followers = TestSupport.open(FollowersActivity2.class, started(profile, FollowersActivity2.class));
        RecyclerView rows = TestSupport.laidOut((RecyclerView) followers.findViewById(R.id.followers_list));
        assertTrue(TestSupport.texts(rows).contains("Raj Roy"));
        click(rows.getChildAt(0));
        assertEquals("u2", started(followers, ProfileActivity.class).getStringExtra("user_id"));

        click(profile.findViewById(R.id.edit_profile_btn));
        SettingsActivity edit = TestSupport.open(SettingsActivity.class, started(profile, SettingsActivity.class));
        EditText name = edit.findViewById(R.id.settings_name);
        assertEquals("Mia Lee", name.getText().toString());
        // A name of only spaces is rejected with a toast, and Users/me/name keeps its old value.
        name.setText("  ");
        click(edit.findViewById(R.id.settings_save_btn));
        assertEquals("Enter your name please!", ShadowToast.getTextOfLatestToast());
        assertEquals("Mia Lee", TestSupport.read("Users/me/name"));

        name.setText("Mia Khan");
        ((EditText) edit.findViewById(R.id.settings_status)).setText("On repeat");
        // A valid save writes the name, its lower-case copy in l_name and the status, then closes
        // settings; the open profile shows the new name.
        click(edit.findViewById(R.id.settings_save_btn));
        assertEquals("Mia Khan", TestSupport.read("Users/me/name"));
        assertEquals("mia khan", TestSupport.read("Users/me/l_name"));
        assertEquals("On repeat", TestSupport.read("Users/me/status"));
        assertTrue(edit.isFinishing());
        assertEquals("Mia Khan", text(profile, R.id.profile_displayName));
    }

    @Test
    public void followAPublicUserThenUnfollow() {
        ProfileActivity profile = profileOf("u2");
        assertEquals("Follow", text(profile, R.id.profile_send_req_btn));

        // Following a public user is immediate: it writes both Follow sides, a Message_list entry
        // and the point counters, and updates the follower count on screen.
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("You are now following Raj Roy", ShadowToast.getTextOfLatestToast());
        assertEquals("Unfollow", text(profile, R.id.profile_send_req_btn));
        assertEquals("Raj Roy", TestSupport.read("Follow/me/Following/u2/name_x"));
        assertEquals("Mia Lee", TestSupport.read("Follow/u2/Followed_By/me/name"));
        assertNotNull(TestSupport.read("Message_list/me/u2/priority"));
        assertEquals(1L, TestSupport.read("points/me/following"));
        assertEquals(1L, TestSupport.read("points/u2/followers"));
        assertEquals("1", text(profile, R.id.otherprofile_followers));

        // The second tap unfollows: the state is now "following".
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Follow", text(profile, R.id.profile_send_req_btn));
        assertNull(TestSupport.read("Follow/me/Following/u2"));
        assertNull(TestSupport.read("Follow/u2/Followed_By/me"));
        assertNull(TestSupport.read("Message_list/me/u2"));
        // Unfollowing takes both counters back to 0 rather than deleting them.
        assertEquals(0L, TestSupport.read("points/me/following"));
        assertEquals(0L, TestSupport.read("points/u2/followers"));
    }

    @Test
    public void followASpecialAccountOpensChatWithoutMessageList() {
        // Type "1" marks the special account: its badge button is hidden, following adds no
        // Message_list entry, and the labels read "UnFollow" and "Message".
        TestSupport.db().child("Users/u3/type").setValue("1");
        ProfileActivity profile = profileOf("u3");
        assertEquals(View.GONE, profile.findViewById(R.id.badgeBtn).getVisibility());

        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Sam Oak", TestSupport.read("Follow/me/Following/u3/name_x"));
        assertNull(TestSupport.read("Message_list/me/u3"));
        assertEquals("UnFollow", text(profile, R.id.profile_send_req_btn));
        assertEquals("Message", text(profile, R.id.profile_decline_btn));
        click(profile.findViewById(R.id.profile_decline_btn));
        // The message button opens a chat keyed by the profile's user id and name.
        Intent chat = started(profile, ChatActivity.class);
        assertEquals("u3", chat.getStringExtra("user_id"));
        assertEquals("Sam Oak", chat.getStringExtra("user_name"));
    }

    @Test
    public void requestAPrivateUserThenCancel() {
        // A private profile shows profile_show_tv, and non-followers get a toast instead of its
        // followers list.
        TestSupport.db().child("Users/u3/private_boolean").setValue(true);
        ProfileActivity profile = profileOf("u3");
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_show_tv).getVisibility());

        click(profile.findViewById(R.id.followers_ll));
        assertEquals("Follow this user to see their followers!", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(profile));

        // For a private user the button sends a request under Follow_Relations and writes nothing
        // under Follow; a second tap removes both request entries.
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Follow Request Sent to Sam Oak", ShadowToast.getTextOfLatestToast());
        assertEquals("Cancel Request", text(profile, R.id.profile_send_req_btn));
        assertEquals("Sam Oak", TestSupport.read("Follow_Relations/me/Follow_Request_Sent/u3/name_x"));
        assertEquals("Mia Lee", TestSupport.read("Follow_Relations/u3/Follow_Request_Received/me/name"));
        assertNull(TestSupport.read("Follow/me/Following/u3"));

        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Follow", text(profile, R.id.profile_send_req_btn));
        assertNull(TestSupport.read("Follow_Relations/me/Follow_Request_Sent/u3"));
        assertNull(TestSupport.read("Follow_Relations/u3/Follow_Request_Received/me"));
    }

    @Test
    public void acceptAReceivedRequestThenFollowBack() {
        // With a pending request from u2, the two buttons become Accept and Decline.
        requestFrom("u2", "Raj Roy");
        ProfileActivity profile = profileOf("u2");
        assertEquals("Accept", text(profile, R.id.profile_send_req_btn));
        assertEquals("Decline", text(profile, R.id.profile_decline_btn));

        // Accepting writes u2's follow of me, a Message_list entry for u2, an accepted record and
        // the point counters, and deletes both request entries.
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Raj Roy", TestSupport.read("Follow/u2/Following/me/name"));
        assertEquals("Mia Lee", TestSupport.read("Follow/me/Followed_By/u2/name_x"));
        assertNotNull(TestSupport.read("Message_list/u2/me/priority"));
        assertNotNull(TestSupport.read("Follow_Relations/me/Follow_Request_Accepted/u2/date"));
        assertNull(TestSupport.read("Follow_Relations/u2/Follow_Request_Sent/me"));
        assertNull(TestSupport.read("Follow_Relations/me/Follow_Request_Received/u2"));
        assertEquals(1L, TestSupport.read("points/u2/following"));
        assertEquals(1L, TestSupport.read("points/me/followers"));
        // I do not follow u2 yet.
        assertEquals("Follow Back", text(profile, R.id.profile_send_req_btn));

        // Follow Back then follows u2 the public way.
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Raj Roy", TestSupport.read("Follow/me/Following/u2/name_x"));
    }

    @Test
    public void privateUsersListsOpenToTheirFollowers() {
        TestSupport.db().child("Users/u3/private_boolean").setValue(true);
        TestSupport.follow("me", "Mia Lee", "u3", "Sam Oak");
        ProfileActivity profile = profileOf("u3");
        click(profile.findViewById(R.id.followers_ll));
        assertEquals("u3", started(profile, FollowersActivity2.class).getStringExtra("user_id_v"));
        click(profile.findViewById(R.id.following_ll));
        assertEquals("u3", started(profile, FollowingActivity2.class).getStringExtra("user_id_v"));
    }

    @Test
    public void declineAReceivedRequest() {
        requestFrom("u2", "Raj Roy");
        ProfileActivity profile = profileOf("u2");
        assertEquals("Decline", text(profile, R.id.profile_decline_btn));

        // Declining deletes both request entries and restores the Follow label.
        click(profile.findViewById(R.id.profile_decline_btn));
        assertNull(TestSupport.read("Follow_Relations/u2/Follow_Request_Sent/me"));
        assertNull(TestSupport.read("Follow_Relations/me/Follow_Request_Received/u2"));
        assertEquals("Follow", text(profile, R.id.profile_send_req_btn));
    }

    @Test
    public void acceptARequestFromAFollowedUserThenUnfollow() {
        TestSupport.follow("me", "Mia Lee", "u2", "Raj Roy");
        requestFrom("u2", "Raj Roy");
        ProfileActivity profile = profileOf("u2");
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertEquals("Raj Roy", TestSupport.read("Follow/u2/Following/me/name"));
        assertEquals("UnFollow", text(profile, R.id.profile_send_req_btn));

        click(profile.findViewById(R.id.profile_send_req_btn));
        assertNull(TestSupport.read("Follow/me/Following/u2"));
        assertNull(TestSupport.read("Follow/u2/Followed_By/me"));
        assertEquals("Follow", text(profile, R.id.profile_send_req_btn));
    }

    @Test
    public void followedUserShowsMessageListsPointsBadgesAndTabs() {
        TestSupport.follow("me", "Mia Lee", "u2", "Raj Roy");
        TestSupport.post("User_Posts/u2", "u2", "Raj Roy", "Raj Song");
        question("QA_User_Questions/u2", "u2", "Raj Roy", "Song for Mondays?");
        TestSupport.db().child("quiz_points_bol/u2/point").setValue(3);
        ProfileActivity profile = profileOf("u2");
        assertEquals("UnFollow", text(profile, R.id.profile_send_req_btn));

        // With u2 followed, the second button opens chat with the default picture passed as
        // user_dp.
        click(profile.findViewById(R.id.profile_decline_btn));
        assertEquals("default", started(profile, ChatActivity.class).getStringExtra("user_dp"));

        click(profile.findViewById(R.id.followers_ll));
        assertEquals("u2", started(profile, FollowersActivity2.class).getStringExtra("user_id_v"));
        click(profile.findViewById(R.id.following_ll));
        assertEquals("u2", started(profile, FollowingActivity2.class).getStringExtra("user_id_v"));

        // Tapping the quiz count opens the points dialog; Bollywood points come from
        // quiz_points_bol.
        click(profile.findViewById(R.id.quizNo));
        assertEquals("Bollywood: 3 pts.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bollyPts)).getText().toString());
        click(profile.findViewById(R.id.badgeNo));
        assertEquals("u2", started(profile, BadgesActivityOthers.class).getStringExtra("id"));

        // Other users' posts use ProfileFragmentSomeoneElse, and its pager receives that user's
        // post path.
        RecyclerView posts = tab(profile, ProfileFragmentSomeoneElse.class);
        click(posts.findViewHolderForAdapterPosition(0).itemView);
        assertEquals("User_Posts/u2", started(profile, StoriesActivity4.class).getStringExtra("address"));
        assertTrue(TestSupport.texts(tab(profile, QuestionFragment.class)).contains("Song for Mondays?"));
    }

    @Test
    public void declineARequestFromAFollowedUser() {
        TestSupport.follow("me", "Mia Lee", "u2", "Raj Roy");
        requestFrom("u2", "Raj Roy");
        ProfileActivity profile = profileOf("u2");
        click(profile.findViewById(R.id.profile_decline_btn));
        assertEquals("UnFollow", text(profile, R.id.profile_send_req_btn));
        click(profile.findViewById(R.id.profile_send_req_btn));
        assertNull(TestSupport.read("Follow/me/Following/u2"));
    }

    @Test
    public void recreatingAProfileKeepsItsTabs() {
        question("QA_User_Questions/u2", "u2", "Raj Roy", "Song for Mondays?");
        question("QA_User_Answers/u2", "u3", "Sam Oak", "Road trip anthem?");
        ActivityController<ProfileActivity> controller =
                Robolectric.buildActivity(ProfileActivity.class, new Intent().putExtra("user_id", "u2")).setup();
        TestSupport.idle();
        // A tab is selected before recreate; both question and answer tabs must still show their
        // data afterwards.
        selectTab(controller.get(), 1);
        controller.recreate();
        TestSupport.idle();
        assertTrue(TestSupport.texts(tab(controller.get(), QuestionFragment.class)).contains("Song for Mondays?"));
        assertTrue(TestSupport.texts(tab(controller.get(), AnswerFragment.class)).contains("Road trip anthem?"));
    }
}
