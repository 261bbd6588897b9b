/*
 * Robolectric tests for the notification bell on the home screen, the notification list, the story
 * screen opened from a notification, and the badge pop-up with its badges screen. Each test first
 * writes records straight into the test database through helper methods, then opens activities and
 * checks views, started intents, dialogs, toasts and what was written back. Notifications are
 * stored under notifs/me with their read flag as the string "true" or "false". The bell helper
 * gets the unread count by drawing the bell's badge layer onto a canvas and reading the first text
 * drawn. The row helper finds a list child by the text it shows, so the list must be laid out
 * before it is called.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.app.symphony.symphonychat.Badges.BadgesActivityOthers;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.Notifications.NotifStory;
import in.app.symphony.symphonychat.Notifications.Notifications;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notifications and the bell, the badge pop-up and the badges screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Before
    public void setUp() {
        // Clears the state left by earlier tests, then signs in "me" and adds "bob", whose name
        // every notification below carries.
        TestSupport.reset();
        TestSupport.signIn("me", "Mia");
        TestSupport.addUser("bob", "Bob");
    }

    @Test
    public void bellCountsUnreadAndOpensListThatMarksThemRead() {
        // Two unread rows and one read one, so the bell should show 2: only the comment has read
        // set to "true".
        notif("Like", "liked your story", "p1", "bob", null, "false");
        notif("Following", "started following you", null, "bob", null, "false");
        notif("Comment", "commented on your story", "p1", "bob", null, "true");
        MyMainActivity main = home();
        assertEquals("2", bell(main));

        // Tapping the bell should start the notification list; the intent it fires is opened as
        // is, so any extras the home screen adds reach the list.
        main.findViewById(R.id.toolbar_notif_icon).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(Notifications.class.getName(), started.getComponent().getClassName());
        Notifications notifications = TestSupport.open(Notifications.class, started);
        List<String> rows = TestSupport.shown((RecyclerView) notifications.findViewById(R.id.notif_recycler));
        assertTrue(rows.toString(), rows.contains("Bob liked your story") && rows.contains("Bob started following you")
                && rows.contains("Bob commented on your story"));
        // The loading dialog has to be dismissed once the rows have arrived.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Opening the list writes read = "true" back into each stored notification, which is what
        // clears the bell.
        for (Object notif : ((Map<String, Object>) TestSupport.read("notifs/me")).values()) {
            assertEquals("true", ((Map<String, Object>) notif).get("read"));
        }
        // With nothing unread, the badge layer draws no text, so bell returns "".
        assertEquals("", bell(main));
        // A new unread notification raises the count to 1 again, so the bell follows the database
        // rather than keeping a count it read once.
        notif("FriendPost", "posted a story", "p2", "bob", null, "false");
        assertEquals("1", bell(main));
    }

    @Test
    public void eachKindShowsItsIconAndOpensItsScreen() {
        // Gives post p1 (mine) and post p2 (Bob's) a stored track name, for the story screens that
        // the post rows open.
        TestSupport.db().child("User_Posts/me/p1/track_name").setValue("Hello");
        TestSupport.db().child("User_Posts/bob/p2/track_name").setValue("Halo");
        // Columns: type, post id, user id, question id, expected icon resource, expected screen,
        // extra key, extra value. For example, FriendPost expects the story screen to get user_id
        // "bob", not a post_key.
        Object[][] kinds = {
                {"Like", "p1", "me", null, R.drawable.ic_heart_red, NotifStory.class, "post_key", "p1"},
                {"Comment", "p1", "me", null, R.drawable.ic_comment_outline_grey, NotifStory.class, "post_key", "p1"},
                {"Following", null, "bob", null, R.drawable.following, ProfileActivity.class, "user_id", "bob"},
                {"Follow Request Sent", null, "bob", null, R.drawable.follow_req_sent, ProfileActivity.class, "user_id", "bob"},
                {"Follow Request Accepted", null, "bob", null, R.drawable.follow_req_accepted, ProfileActivity.class, "user_id", "bob"},
                {"FBFriend", null, "me", null, R.drawable.party, MyOwnProfile.class, "user_id", "me"},
                {"Music_Match", null, "bob", null, R.drawable.musical_notes_couple, ProfileActivity.class, "user_id", "bob"},
                {"FriendPost", "p2", "bob", null, R.drawable.friend_post_icon, NotifStory.class, "user_id", "bob"},
                {"TaggedPost", "p2", "bob", null, R.drawable.tag_black, NotifStory.class, "post_key", "p2"},
                {"TaggedComment", "p2", "bob", null, R.drawable.tag_black, NotifStory.class, "post_key", "p2"},
                {"Like_QA", null, "bob", "q1", R.drawable.ic_heart_red, StoriesActivityQA.class, "question_id", "q1"},
                {"Comment_QA", null, "bob", "q1", R.drawable.ic_comment_outline_grey, StoriesActivityQA.class, "question_id", "q1"},
                {"QA_Answered", null, "bob", "q1", R.drawable.font_a, StoriesActivityQA.class, "question_id", "q1"},
                {"Shared", "p2", "bob", null, R.drawable.friend_post_icon, NotifStory.class, "post_key", "p2"},
        };
        // Each text is "did " plus the type and each name is Bob, so a Like row reads "Bob did
        // Like", which is how row finds it below.
        for (Object[] kind : kinds) {
            notif((String) kind[0], "did " + kind[0], (String) kind[1], (String) kind[2], (String) kind[3], "false");
        }
        // A follow notification without its user cannot open a profile.
        notif("Following", "did nothing", null, null, null, "false");
        Notifications notifications = TestSupport.open(Notifications.class, new Intent());
        RecyclerView list = notifications.findViewById(R.id.notif_recycler);
        // Called so the rows are bound and attached before row searches the list's children; the
        // returned texts are not needed here.
        TestSupport.shown(list);
        for (Object[] kind : kinds) {
            View row = row(list, "Bob did " + kind[0]);
            ImageView icon = row.findViewById(R.id.notif_type_image);
            // Compares the resource the row's icon was inflated from with the expected one; the
            // type is the message, so a failure names the notification kind.
            assertEquals(kind[0].toString(), kind[4], shadowOf(icon.getDrawable()).getCreatedFromResId());
            row.performClick();
            // Lets queued work from the click run before the started intent is read.
            TestSupport.idle();
            Intent started = TestSupport.nextStarted(notifications);
            assertEquals(kind[0].toString(), ((Class<?>) kind[5]).getName(), started.getComponent().getClassName());
            assertEquals(kind[0].toString(), kind[7], started.getStringExtra((String) kind[6]));
        }
        // The follow row with a null user id must start nothing and show a toast instead.
        row(list, "Bob did nothing").performClick();
        TestSupport.idle();
        assertNull(TestSupport.nextStarted(notifications));
        assertEquals("Oops, unable to view this profile!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullLoadsMoreUntilThereAreNoMore() {
        // 55 read notifications: the first page should hold 50, and a pull from the bottom should
        // add the other 5.
        for (int i = 0; i < 55; i++) {
            notif("Following", "followed you " + i, null, "bob", null, "true");
        }
        Notifications notifications = TestSupport.open(Notifications.class, new Intent());
        RecyclerView list = notifications.findViewById(R.id.notif_recycler);
        TestSupport.shown(list);
        assertEquals(50, list.getAdapter().getItemCount());

        // A bottom pull asks for the next page after the rows already shown.
        notifications.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.shown(list);
        assertEquals(55, list.getAdapter().getItemCount());
        // Advances the clock 2 seconds so any delayed toast would have appeared; none is expected,
        // because this pull still found rows.
        shadowOf(notifications.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowToast.getTextOfLatestToast());

        // A second pull finds nothing past 55, so the count stays put and the "no more" toast
        // appears.
        notifications.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.shown(list);
        shadowOf(notifications.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(55, list.getAdapter().getItemCount());
        assertEquals("No More Notifications To Show", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterLoadingMoreQuestionAndMatchRowsStillOpen() {
        // With only two notifications, the pull below brings nothing new, yet the rows already
        // shown must still open the question screen and the profile with the right ids.
        notif("Like_QA", "liked your answer", null, "bob", "q1", "true");
        notif("Music_Match", "matched with you", null, "bob", null, "true");
        Notifications notifications = TestSupport.open(Notifications.class, new Intent());
        notifications.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        RecyclerView list = notifications.findViewById(R.id.notif_recycler);
        TestSupport.shown(list);
        row(list, "Bob liked your answer").performClick();
        Intent started = TestSupport.nextStarted(notifications);
        assertEquals(StoriesActivityQA.class.getName(), started.getComponent().getClassName());
        assertEquals("q1", started.getStringExtra("question_id"));
        row(list, "Bob matched with you").performClick();
        started = TestSupport.nextStarted(notifications);
        assertEquals(ProfileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bob", started.getStringExtra("user_id"));
    }

    @Test
    public void storyWithoutArtistStoreLinkOrPreviewOpens() {
        // TestSupport.post returns the key of a new post under User_Posts/bob with track name
        // "Halo".
        String key = TestSupport.post("User_Posts/bob", "bob", "Bob", "Halo");
        // Removes the three fields one at a time; the story screen must still open and show the
        // track name without them.
        for (String field : new String[]{"artist_name", "itunes_music_url", "preview_url"}) {
            TestSupport.db().child("User_Posts/bob/" + key + "/" + field).removeValue();
        }
        NotifStory story = TestSupport.open(NotifStory.class, new Intent().putExtra("post_key", key).putExtra("user_id", "bob"));
        assertEquals("Halo", ((TextView) story.findViewById(R.id.selectedsong_track_name)).getText().toString());
    }

    @Test
    public void storyBadgeOpensTheSongWithoutAStoredSuffix() {
        // Nothing writes itunes_end_url, so it is missing on a fresh run.
        String key = TestSupport.post("User_Posts/bob", "bob", "Bob", "Halo");
        TestSupport.db().child("User_Posts/bob/" + key + "/preview_url").removeValue(); // no media for the player here
        NotifStory story = TestSupport.open(NotifStory.class, new Intent().putExtra("post_key", key).putExtra("user_id", "bob"));
        // The badge click fires a view intent whose data is the song link built from the stored
        // post fields, with nothing appended for the missing suffix.
        story.findViewById(R.id.apple_music_badge).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", shadowOf(story).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyListStillEndsLoading() {
        // Opens the list with no notifications stored at all.
        Notifications notifications = TestSupport.open(Notifications.class, new Intent());
        TestSupport.idle();
        assertEquals(0, ((RecyclerView) notifications.findViewById(R.id.notif_recycler)).getAdapter().getItemCount());
        // Even with no rows, loading must end and the dialog must be dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void badgePopUpShowsOnceAndOpensMyBadges() {
        // Two badges are defined, but only b1 is earned and queued for the pop-up; b2 stays
        // unearned.
        badge("b1", "Rookie", "Posted a first story", "You posted your first story!");
        badge("b2", "Critic", "Commented 50 times", "You commented 50 times!");
        TestSupport.db().child("user_badges/me/b1").setValue(true);
        // An entry under pop_badges/me marks b1 as waiting to be announced.
        TestSupport.db().child("pop_badges/me/b1").setValue(true);
        // Keeps the controller so the activity can be paused and resumed below.
        ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = controller.get();
        TestSupport.idle();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertEquals("You posted your first story!", ((TextView) popUp.findViewById(R.id.dialogDesc)).getText().toString());
        // Showing the pop-up removes its queue entry, so the whole pop_badges/me node is gone.
        assertNull(TestSupport.read("pop_badges/me"));
        // Pausing and resuming runs the lifecycle code again; with the queue empty, still just one
        // dialog should have been shown.
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The pop-up's points view opens the badges screen for the signed-in user, whose id is
        // passed as "id".
        popUp.findViewById(R.id.globalPts).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(BadgesActivityOthers.class.getName(), started.getComponent().getClassName());
        assertEquals("me", started.getStringExtra("id"));
        BadgesActivityOthers badges = TestSupport.open(BadgesActivityOthers.class, started);
        RecyclerView list = badges.findViewById(R.id.badges_recycler_view);
        List<String> shown = TestSupport.shown(list);
        assertTrue(shown.toString(), shown.contains("Rookie") && shown.contains("Posted a first story")
                && shown.contains("Critic") && shown.contains("Commented 50 times"));
        // Earned badges are in colour, the others grey.
        assertNull(((ImageView) row(list, "Rookie").findViewById(R.id.badgeImage)).getColorFilter());
        assertNotNull(((ImageView) row(list, "Critic").findViewById(R.id.badgeImage)).getColorFilter());
    }

    /** A notification as the server writes it under notifs/<me>. */
    private static void notif(String type, String text, String postId, String userId, String questionId, String read) {
        // Keys match the fields the list and its click handler read; ids that a kind lacks are put
        // as null entries.
        Map<String, Object> notif = new HashMap<>();
        notif.put("name", "Bob");
        // The current time stamps each record, so notifications written later have larger times.
        notif.put("time", System.currentTimeMillis());
        notif.put("thumb_image", "default");
        notif.put("text", text);
        notif.put("type", type);
        notif.put("post_id", postId);
        notif.put("user_id", userId);
        notif.put("question_id", questionId);
        notif.put("read", read);
        // push adds each record under a new child key of notifs/me, so repeated calls never
        // overwrite one another.
        TestSupport.db().child("notifs").child("me").push().setValue(notif);
        // Idles so listeners on the screens already open see the write before the test goes on.
        TestSupport.idle();
    }

    private static void badge(String key, String name, String desc, String achieved) {
        Map<String, Object> badge = new HashMap<>();
        badge.put("name", name);
        badge.put("desc", desc);
        // achieve_desc is the text the pop-up shows, as the dialog check in the badge test
        // expects.
        badge.put("achieve_desc", achieved);
        // The image URI points at the loopback address, so no outside host is named.
        badge.put("imageUri", "http://127.0.0.1/badges/" + key + ".png");
        badge.put("progress", 1);
        TestSupport.db().child("badges").child(key).setValue(badge);
    }

    private static MyMainActivity home() {
        // Grants the storage read permission before the home screen opens, so it does not stop to
        // ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMainActivity main = TestSupport.open(MyMainActivity.class, new Intent());
        TestSupport.idle();
        return main;
    }

    /** The count the bell's badge layer draws ("" when it draws none). */
    private static String bell(MyMainActivity main) {
        // Idles first so pending database events have reached the bell before it is drawn.
        TestSupport.idle();
        LayerDrawable icon = (LayerDrawable) ((ImageView) main.findViewById(R.id.toolbar_notif_icon)).getDrawable();
        Drawable badge = icon.findDrawableByLayerId(R.id.ic_badge);
        // ShadowCanvas records text drawn on it; the badge is drawn into a 64x64 bitmap, and the
        // first text drawn is returned, for example "2" with two unread.
        Canvas canvas = new Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        badge.setBounds(0, 0, 64, 64);
        badge.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getTextHistoryCount() == 0 ? "" : drawn.getDrawnTextEvent(0).text;
    }

    /**
     * Searches only the attached children, so the list must be bound first; a missing text fails
     * the test with an AssertionError naming it.
     */
    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestSupport.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }
}
