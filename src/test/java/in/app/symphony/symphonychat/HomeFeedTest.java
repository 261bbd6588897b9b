/*
 * Robolectric test of the home feed. It seeds 50 posts under UserFeed/me, opens MyMainActivity,
 * finds the HomeFragment's grid and checks that card 0 is the quiz card and cards 1 to 8 show
 * posters newest first. It then fires the grid's bottom refresh listener to load one more post and
 * checks the same cards again, plus the new last one. Finally it taps card 1 and checks the intent
 * that opens StoriesActivity2 and the track that pager shows. The helpers scroll the grid and idle
 * the looper before reading a card, so each read sees a bound holder.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import in.app.symphony.symphonychat.HomeScreen.HomeFragment;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity2;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Before
    public void setUp() {
        TestSupport.reset();
        // Tells ShadowMediaPlayer that TestSupport.PREVIEW is a 60000 ms clip that prepares with 0
        // ms delay, so a player given that source has media info to load.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.PREVIEW), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Grants the three permissions on the shadow application, so permission checks pass
        // without a request.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // Signed in as uid me, which is why the posts below are written under UserFeed/me.
        TestSupport.signIn("me", "Me Myself");
        TestSupport.tourSeen();
    }

    /**
     * The grid as the home window lays it out. Not TestSupport.laidOut: each card resizes itself on its first
     * draw, and cards laid out off-window keep that listener and re-request layout on every frame.
     */
    private static View card(RecyclerView grid, int position) {
        // Scrolling binds a holder for the position and idling runs the pending layout; without
        // both, findViewHolderForAdapterPosition returns null for a card that is off screen.
        grid.scrollToPosition(position);
        TestSupport.idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(RecyclerView grid, int position) {
        TextView name = card(grid, position).findViewById(R.id.symcard5_user_name);
        // A name view that is not VISIBLE yields the word hidden, so a quiz card never equals a
        // Poster name.
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "hidden";
    }

    /** Cards 1 to 8 one scroll at a time, so that the holder that showed the quiz card comes back as a story. */
    private static void assertFirstStories(RecyclerView grid) {
        // Starts from the top so each later card call scrolls one step down.
        card(grid, 0);
        for (int i = 1; i <= 8; i++) {
            // Post i was written as Poster i, and card i shows Poster(50 - i): card 1 is Poster49,
            // the newest, and card 8 is Poster42.
            assertEquals("Poster" + (50 - i), name(grid, i));
        }
    }

    /** Taps the music badge of a card and returns the address it opens, if any. */
    private static String badge(MyMainActivity main, RecyclerView grid, int position) {
        // Clicking the badge and idling lets any view intent it starts be recorded on main, where
        // nextViewed reads it.
        card(grid, position).findViewById(R.id.apple_music_small).performClick();
        TestSupport.idle();
        return TestSupport.nextViewed(main);
    }

    @Test
    public void feedShowsQuizThenNewestLoadsMoreAndOpensThePager() throws Exception {
        // Fifty posts from friend0 to friend49, each with its own poster name and track number, so
        // each card can be matched to its post.
        for (int i = 0; i < 50; i++) {
            TestSupport.post("UserFeed/me", "friend" + i, "Poster" + i + " Surname", "Track " + i);
        }
        // setup() runs the activity through create, start, resume and visible, so the home
        // fragment has a view once the looper idles.
        ActivityController<MyMainActivity> controller = Robolectric.buildActivity(MyMainActivity.class).setup();
        MyMainActivity main = controller.get();
        TestSupport.idle();
        Fragment home = null;
        // The fragment manager may hold other fragments; the loop keeps the last HomeFragment it
        // finds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f;
            }
        }
        RecyclerView grid = home.getView().findViewById(R.id.posts_recycler_view);
        // 50 items with the quiz card at position 0 leaves room for 49 posts, Poster49 down to
        // Poster1, before more are loaded.
        assertEquals(50, grid.getAdapter().getItemCount());
        View quiz = card(grid, 0);
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.new_quiz_rl).getVisibility());
        assertEquals(View.INVISIBLE, quiz.findViewById(R.id.symcard5_user_name).getVisibility());
        // Checked again after the load below, because scrolling rebinds the holder that showed the
        // quiz card.
        assertFirstStories(grid);
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", badge(main, grid, 1));

        SwipyRefreshLayout swipy = home.getView().findViewById(R.id.swipyrefreshlayout);
        // mListener is read by reflection so the fragment's own listener can be called with
        // BOTTOM, as a pull-up at the end of the list would.
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(swipy)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        TestSupport.idle();
        // The bottom load adds one item, 50 to 51, with the oldest post, Poster0, at position 50.
        assertEquals(51, grid.getAdapter().getItemCount());
        assertFirstStories(grid);
        assertEquals("Poster0", name(grid, 50));
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", badge(main, grid, 1));

        card(grid, 1).performClick();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(StoriesActivity2.class.getName(), next.getComponent().getClassName());
        // feed_pos 49 is the index of card 1's post; the pager opened below shows Track 49 at that
        // position.
        assertEquals(49, next.getIntExtra("feed_pos", -1));
        assertEquals("UserFeed/me", next.getStringExtra("address"));
        assertEquals(100, next.getIntExtra("no_of_items", -1));
        // Pauses and stops the home activity before the pager opens, as leaving the screen would.
        controller.pause().stop();
        View card = StoryPagerTest.card(StoryPagerTest.open(StoriesActivity2.class, next), 49);
        assertEquals("Track 49", ((TextView) card.findViewById(R.id.selectedsong_track_name)).getText().toString());
    }
}
