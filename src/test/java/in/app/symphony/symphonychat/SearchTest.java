/*
 * Robolectric tests that drive the search screen inside the main activity and check what it shows,
 * writes and launches. Each test seeds users, follows and posts through TestSupport, then opens
 * the screen with openSearch. openSearch stores the built main activity in the main field, so that
 * later nextStarted and nextViewed checks can read intents from it. The post helper copies each
 * story under the poster, trending and a genre node, and the grid and genre filter read those
 * nodes. genreStories and card build the stories pager that the genre filter opens, and read its
 * cards only after its delayed start has run.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.exblr.dropdownmenu.DropdownMenu;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.HomeScreen.SearchFragment;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search page's trending grid, genre filter, user search and follow suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        // Storage read permission is granted before any activity is built, so a permission check
        // made while the screens start finds it already held.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.tourSeen();
    }

    @Test
    public void trendingGridAndGenreFilterOpenStories() {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        // Both posts land in trending, so the unfiltered grid holds 2 cells, while only Strobe
        // sits under genrePostsMerged/Electronic.
        post("u2", "Ravi Shah", "Blinding Lights", "Pop");
        post("u2", "Ravi Shah", "Strobe", "Electronic");
        SearchFragment search = openSearch();
        View page = search.getView();
        RecyclerView grid = page.findViewById(R.id.posts_recycler_view);
        assertEquals(2, TestSupport.laidOut(grid).getAdapter().getItemCount());
        // The small store badge on the first cell must open the store link; nextViewed reads the
        // viewed link from main, which openSearch set.
        grid.getChildAt(0).findViewById(R.id.apple_music_small).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", TestSupport.nextViewed(main));

        DropdownMenu menu = page.findViewById(R.id.dropdown_menu);
        // The dropdown's first child is the genre header; clicking it shows a popup whose grid
        // lists the genres.
        menu.getChildAt(0).performClick();
        GridView genres = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ddm_custom_content_gv);
        // The later asserts expect position 3 to be Electronic and position 0 to be All: after
        // this click the grid drops from 2 cells to 1 and the header reads Electronic.
        genres.performItemClick(null, 3, 3);
        TestSupport.idle();
        TestSupport.laidOut(grid);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Electronic", ((TextView) menu.getChildAt(0)).getText().toString());

        grid.getChildAt(0).performClick();
        Intent story = TestSupport.nextStarted(main);
        assertEquals(StoriesActivity4.class.getName(), story.getComponent().getClassName());
        // The pager is pointed at the genre node rather than trending, and feed_pos 0 matches the
        // tapped first cell.
        assertEquals("genrePostsMerged/Electronic", story.getStringExtra("address"));
        assertEquals(0, story.getIntExtra("feed_pos", -1));

        // Pulling up for more posts keeps to the chosen genre.
        search.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // Three seconds of looper time let any delayed reload from the bottom refresh finish
        // before the count is checked; the count must stay at 1.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, TestSupport.laidOut(grid).getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertEquals("genrePostsMerged/Electronic", TestSupport.nextStarted(main).getStringExtra("address"));

        // "All" goes back to the whole trending list.
        menu.getChildAt(0).performClick();
        genres.performItemClick(null, 0, 0);
        // Picking position 0 restores both trending posts, 2 cells.
        assertEquals(2, TestSupport.laidOut(grid).getAdapter().getItemCount());
    }

    @Test
    public void genreStoriesOpenTheStoreLinkOnAFreshDatabase() {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        post("u2", "Ravi Shah", "Strobe", "Electronic");
        // Nothing writes itunes_end_url, so the link gets no suffix.
        StoriesActivity4 stories = genreStories().setup().get();
        card(stories, 0).findViewById(R.id.apple_music_badge).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", TestSupport.nextViewed(stories));
    }

    @Test
    public void genreStoriesCreditCommentsToTheCardsOwner() {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        TestSupport.addUser("u3", "Cara Bell");
        post("u2", "Ravi Shah", "Strobe", "Electronic");
        // The comment goes on the second card, which u3 posted, so comment points must reach u3
        // and u2 must get none.
        post("u3", "Cara Bell", "Opus", "Electronic");
        StoriesActivity4 stories = genreStories().setup().get();
        // The first story is bound last; paging on shows the second card as it was bound before.
        card(stories, 0);
        card(stories, 1).findViewById(R.id.storiescard_comment_btn).performClick();
        TestSupport.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((TextView) sheet.findViewById(R.id.commentBox)).setText("Nice");
        sheet.findViewById(R.id.comment_arrow).performClick();
        TestSupport.idle();
        // Counters come back as Long, so the expected values are written as 1L.
        assertEquals(1L, TestSupport.read("points/u3/comments_others"));
        assertNull(TestSupport.read("points/u2/comments_others"));

        // Item 0 of the row's three-dot menu deletes the only comment. The listener is called
        // directly, and u3's counter must fall back to 0 instead of disappearing.
        TestSupport.laidOut((RecyclerView) sheet.findViewById(R.id.comment_recycler_view)).getChildAt(0).findViewById(R.id.three_dots).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        TestSupport.idle();
        // Comments is read at the root, so after the delete no comment may remain under any post.
        assertNull(TestSupport.read("Comments"));
        assertEquals(0L, TestSupport.read("points/u3/comments_others"));
        assertNull(TestSupport.read("points/u2/comments_others"));
    }

    @Test
    public void genreStoriesPlayPreviewsAfterReturning() throws Exception {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        post("u2", "Ravi Shah", "Strobe", "Electronic");
        ActivityController<StoriesActivity4> stories = genreStories().setup();
        // The user opens a profile from a story and comes back.
        stories.pause().stop().restart().start().resume();
        // Four seconds cover the pager's delayed start, so the preview gets a chance to start
        // again after the lifecycle round trip.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // mMediaPlayer is private and is read by reflection; renaming that field makes the test
        // throw NoSuchFieldException.
        Field player = StoriesActivity4.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayer) player.get(stories.get())).isPlaying());
    }

    @Test
    public void findUserByNameOpensProfile() throws InterruptedException {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        TestSupport.addUser("u3", "Rahul Dev");
        View page = openSearch().getView();
        EditText box = page.findViewById(R.id.search_box);
        box.setText("Ravi");
        // The search runs after a 1 s pause in typing, on another thread.
        RecyclerView results = page.findViewById(R.id.searchResult);
        // Polls up to 200 times at 50 ms, about 10 seconds in real time, until the results adapter
        // exists and has rows. The real sleep gives the background search time to run, and idle
        // drains whatever it posted to the main thread.
        for (int i = 0; i < 200 && (results.getAdapter() == null || results.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        // Only Ravi Shah may match "Ravi"; Rahul Dev shares the leading "Ra" and must stay out.
        assertEquals(1, TestSupport.laidOut(results).getAdapter().getItemCount());
        assertTrue(TestSupport.texts(results).contains("Ravi Shah"));

        results.getChildAt(0).performClick();
        Intent profile = TestSupport.nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("user_id"));
        // The started intent is fed to a real ProfileActivity, so the user_id extra is checked by
        // loading that user's name.
        ProfileActivity other = Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
        TestSupport.idle();
        assertTrue(TestSupport.texts(other.getWindow().getDecorView()).contains("Ravi Shah"));

        // The cross clears the search and brings the trending grid back.
        page.findViewById(R.id.cross_icon).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.posts_recycler_view).getVisibility());
        // The results list is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, results.getVisibility());
    }

    @Test
    public void followSuggestionsFollowOrRequest() {
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
        TestSupport.addUser("u3", "Rahul Dev");
        TestSupport.addUser("u4", "Cara Bell");
        TestSupport.addUser("u5", "Dan Ortiz");
        // Setting u5's private_boolean makes that account private, so following it below takes the
        // request path.
        TestSupport.db().child("Users/u5/private_boolean").setValue(true);
        TestSupport.follow("me", "Mia Lane", "u2", "Ravi Shah");
        TestSupport.follow("me", "Mia Lane", "u3", "Rahul Dev");
        // One suggestion from each followed user, so both look-ups must answer before the list shows.
        TestSupport.follow("u2", "Ravi Shah", "u4", "Cara Bell");
        TestSupport.follow("u3", "Rahul Dev", "u5", "Dan Ortiz");
        View page = openSearch().getView();
        // Focusing the search box is what must bring the suggestions list up.
        page.findViewById(R.id.search_box).requestFocus();
        RecyclerView suggestions = page.findViewById(R.id.friend_sugg_rl);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        // The two rows are Cara Bell, suggested through u2, and Dan Ortiz, suggested through u3;
        // u2 and u3 are already followed.
        assertEquals(2, TestSupport.laidOut(suggestions).getAdapter().getItemCount());

        followButton(suggestions, "Cara Bell").performClick();
        TestSupport.idle();
        // A follow of a public account writes both sides, with name_x under the follower and name
        // under the followed user, plus a Message_list date entry.
        assertEquals("Cara Bell", TestSupport.read("Follow/me/Following/u4/name_x"));
        assertEquals("Mia Lane", TestSupport.read("Follow/u4/Followed_By/me/name"));
        assertNotNull(TestSupport.read("Message_list/me/u4/date"));
        assertEquals("Following", followButton(suggestions, "Cara Bell").getText().toString());

        // A private account gets a request on both sides instead.
        followButton(suggestions, "Dan Ortiz").performClick();
        TestSupport.idle();
        assertEquals("Dan Ortiz", TestSupport.read("Follow_Relations/me/Follow_Request_Sent/u5/name_x"));
        assertEquals("Mia Lane", TestSupport.read("Follow_Relations/u5/Follow_Request_Received/me/name"));
        // The private account gets no Following entry until the request is accepted.
        assertNull(TestSupport.read("Follow/me/Following/u5"));
        assertEquals("Request Sent", followButton(suggestions, "Dan Ortiz").getText().toString());
    }

    /**
     * Scans only the rows currently attached to the list, so the wanted row must be laid out on
     * screen. Rows are matched by the text shown in beat_name, so their order does not matter; a
     * missing name throws AssertionError.
     */
    private static Button followButton(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.beat_name)).getText().toString())) {
                return row.findViewById(R.id.follow_btn);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /**
     * Set by openSearch; any test that reads intents from it must call openSearch first.
     */
    private MyMainActivity main;

    /** The stories pager as the genre filter opens it, on the first story. */
    private static ActivityController<StoriesActivity4> genreStories() {
        // MediaInfo(60000, 0) gives the preview a 60 000 ms duration and no preparation delay in
        // the shadow player. The intent mirrors the one asserted in
        // trendingGridAndGenreFilterOpenStories. The controller is returned unstarted, so callers
        // pick either setup or their own lifecycle steps.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.PREVIEW), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return Robolectric.buildActivity(StoriesActivity4.class, new Intent(RuntimeEnvironment.getApplication(), StoriesActivity4.class)
                .putExtra("feed_pos", 0).putExtra("address", "genrePostsMerged/Electronic").putExtra("no_of_items", 50));
    }

    /** A story card, laid out once the pager's delayed first jump has run. */
    private static View card(StoriesActivity4 stories, int position) {
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        RecyclerView cards = stories.findViewById(R.id.stories_recycler_view);
        // scrollToPosition alone does not bind a holder; laidOut forces a layout pass so that
        // findViewHolderForAdapterPosition can return the holder.
        cards.scrollToPosition(position);
        return TestSupport.laidOut(cards).findViewHolderForAdapterPosition(position).itemView;
    }

    private SearchFragment openSearch() {
        main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        TestSupport.idle();
        // The trending item of the bottom bar shows SearchFragment. The loop then finds the
        // fragment by type among the attached fragments, and throws if none is attached.
        main.findViewById(R.id.bottombaritem_trending).performClick();
        TestSupport.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) {
                return (SearchFragment) f;
            }
        }
        throw new AssertionError("no search page");
    }

    /** A story as PostStep2 publishes it: to the poster's posts, to trending and to the track's genre. */
    private static void post(String uid, String name, String track, String genre) {
        // TestSupport.post returns the new key. The stored map is read back so that exactly the
        // same data is copied to trending and to the genre path. updateChildren writes both paths
        // in one multi-path update with no completion listener, and idle lets the writes and their
        // listeners settle.
        String key = TestSupport.post("User_Posts/" + uid, uid, name, track);
        Object post = TestSupport.read("User_Posts/" + uid + "/" + key);
        Map<String, Object> update = new HashMap<>();
        update.put("trending/" + key, post);
        update.put("genrePostsMerged/" + genre + "/" + key, post);
        TestSupport.db().updateChildren(update, null);
        TestSupport.idle();
    }
}
