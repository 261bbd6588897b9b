/*
 * Robolectric tests for the song-story posting flow: the floating button on the main screen opens
 * PostStep1, a search there lists songs, a tapped result opens PostStep2, and the post button
 * there writes the story. Each test starts a local SearchServer on a free port and publishes its
 * URL in the "symphony.search.url" system property before any activity is opened. tearDown stops
 * the server and clears the property. The results helper polls until the background search has
 * settled, then lays out the result grid so its rows can be read and tapped.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.apple.itunes.SearchServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.PostFeature.PostStep1;
import in.app.symphony.symphonychat.PostFeature.PostStep2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting a song story. */
@RunWith(RobolectricTestRunner.class)
public class PostTest {
    /**
     * Local HTTP search server, created and started per test from the CATALOGUE data set and
     * stopped in tearDown.
     */
    private SearchServer search;

    @Before
    public void setUp() throws Exception {
        // Resetting before signing in means every test starts from an empty database with only
        // "me" signed in.
        TestSupport.reset();
        TestSupport.signIn("me", "Mia");
        search = new SearchServer(SearchServer.CATALOGUE);
        // start(0) lets the system choose a free port and returns it, so tests never clash over a
        // fixed port.
        System.setProperty("symphony.search.url", "http://127.0.0.1:" + search.start(0) + "/search");
    }

    @After
    public void tearDown() {
        search.stop();
        // Clearing the property keeps the server URL from leaking into later tests in the same
        // JVM.
        System.clearProperty("symphony.search.url");
    }

    @Test
    public void fabSearchesSongAndPostsStoryEverywhere() throws Exception {
        // Bob is put under Followed_By so the post is expected to also land in his feed at
        // UserFeed/bob.
        TestSupport.addUser("bob", "Bob");
        Map<String, Object> follower = new HashMap<>();
        follower.put("date", 1L);
        follower.put("name", "Bob");
        follower.put("name_x", "Bob");
        follower.put("thumb_image", "default");
        TestSupport.db().child("Follow/me/Followed_By/bob").setValue(follower);
        // The permission is granted before MyMainActivity is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMainActivity main = TestSupport.open(MyMainActivity.class, new Intent());
        main.findViewById(R.id.fab).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(PostStep1.class.getName(), started.getComponent().getClassName());

        PostStep1 step1 = TestSupport.open(PostStep1.class, started);
        ((EditText) step1.findViewById(R.id.search_box)).setText("zzqx");
        // A query with no match must leave zero rows and raise the "Song not found" toast.
        results(step1, 0);
        assertEquals("Song not found", ShadowToast.getTextOfLatestToast());
        ((EditText) step1.findViewById(R.id.search_box)).setText("adele");
        List<String> found = results(step1, 2);
        assertTrue(found.toString(), found.contains("Rolling in the Deep") && found.contains("Someone Like You"));
        ((RecyclerView) step1.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        started = TestSupport.nextStarted(step1);
        assertEquals(PostStep2.class.getName(), started.getComponent().getClassName());
        assertEquals("Rolling in the Deep", started.getStringExtra("track_name"));
        assertEquals("Adele", started.getStringExtra("artist_name"));
        assertEquals("Pop", started.getStringExtra("primaryGenreName"));

        PostStep2 step2 = TestSupport.open(PostStep2.class, started);
        GridView stickers = step2.findViewById(R.id.post_sticker_grid);
        // The click uses the adapter's own view for position 2, passing 2 as both position and id.
        stickers.performItemClick(stickers.getAdapter().getView(2, null, stickers), 2, 2);
        EditText description = step2.findViewById(R.id.post_description_et);
        // The colour row follows the description.
        ViewGroup colours = (ViewGroup) ((ViewGroup) description.getParent()).getChildAt(4);
        // The third swatch's value is the one asserted below as the stored "color".
        colours.getChildAt(2).performClick();
        description.setText("My comfort song");
        step2.findViewById(R.id.post_btn).performClick();
        // Idling lets the database writes and the next activity start finish before anything is
        // read back.
        TestSupport.idle();

        Map<String, Object> posts = (Map<String, Object>) TestSupport.read("User_Posts/me");
        assertEquals(1, posts.size());
        String key = posts.keySet().iterator().next();
        // Copying into a new HashMap lets "time" be removed without touching the map returned by
        // read.
        Map<String, Object> post = new HashMap<>((Map<String, Object>) posts.get(key));
        assertEquals("Rolling in the Deep", post.get("track_name"));
        assertEquals("My comfort song", post.get("description"));
        assertEquals("Mia", post.get("username"));
        assertEquals(0xFFF19953, ((Number) post.get("color")).intValue());
        assertTrue(String.valueOf(post.get("sticker_image")).startsWith("android.resource://"));
        // The stand-in stamps each copy's server time on its own, so copies are compared without it.
        post.remove("time");
        // Every copy sits under the same push key; the genre path uses the "Pop" genre passed from
        // step 1.
        for (String copy : new String[]{"UserFeed/me/", "UserFeed/bob/", "trending/", "genrePostsMerged/Pop/"}) {
            Map<String, Object> same = new HashMap<>((Map<String, Object>) TestSupport.read(copy + key));
            same.remove("time");
            assertEquals(copy, post, same);
        }
        assertEquals(1L, TestSupport.read("points/me/posts"));
        // After a post, step 2 returns to the main screen and finishes itself.
        started = TestSupport.nextStarted(step2);
        assertEquals(MyMainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(step2.isFinishing());
    }

    @Test
    public void sharedWynkLinkSearchesItsSong() throws Exception {
        // A plain-text share whose message embeds a song title and a link; PostStep1 must fill the
        // search box with only the title and find exactly one song.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Listen to Tum Hi Ho at http://wynk.in/u/8dK2bT4x on Wynk Music!");
        PostStep1 step1 = TestSupport.open(PostStep1.class, share);
        assertEquals("Tum Hi Ho", ((EditText) step1.findViewById(R.id.search_box)).getText().toString());
        assertTrue(results(step1, 1).contains("Arijit Singh"));
    }

    /** Waits (bounded) for the debounced background search, then lays out the grid. */
    private static List<String> results(PostStep1 step1, int count) throws Exception {
        RecyclerView grid = step1.findViewById(R.id.recycler_view);
        View spinner = step1.findViewById(R.id.spb);
        for (int i = 0; i < 400 && (spinner.getVisibility() == View.VISIBLE || grid.getAdapter().getItemCount() != count); i++) {
            TestSupport.idle();
            Thread.sleep(25);
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return TestSupport.texts(grid);
    }
}
