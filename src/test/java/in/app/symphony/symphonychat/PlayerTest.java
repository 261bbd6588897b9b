/*
 * Robolectric tests for the local music player: listing, playing, pausing, skipping, shuffling,
 * searching, releasing resources on close, and a notification tap that names a screen to open.
 * openPlayer builds the whole setup: a content provider answering MediaStore audio queries from
 * SONGS, a media info entry for each song's URI, and one MusicPlayService instance that is handed
 * to the activity when it binds. The service and controller fields are set there and read by the
 * tests afterwards. Rows are sized and laid out by songList, and tapped with real touch events by
 * tapRow.
 */
package in.app.symphony.symphonychat;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

import in.app.symphony.symphonychat.HomeScreen.MusicPlayerActivity;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.LocalMusicPlayerFeature.MusicPlayService;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The device's music library: _id, title, artist, album, album_id (stored unsorted). */
    static final Object[][] SONGS = {
            {12L, "Cherry Love", "Cara", "Red", 2L},
            {11L, "Apple Song", "Ann", "Green", 1L},
            {13L, "Banana Tune", "Lovejoy", "Yellow", 3L}};

    /** Answers the player's MediaStore query, as the platform's media provider does. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns match the order of values in each SONGS row.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID});
            // Only the external audio URI returns songs; any other URI gets an empty cursor, and
            // the sort argument is ignored.
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] song : SONGS) {
                    cursor.addRow(song);
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // These tests need no writes: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The same instance the activity binds to, so the tests can read its media player and shuffle
     * state directly.
     */
    private MusicPlayService service;
    private ActivityController<MusicPlayerActivity> controller;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private MusicPlayerActivity openPlayer() {
        // The player refreshes its seek bar every 100 ms, and each refresh draws a frame. Frames
        // that do not move the clock keep idle() from running those refreshes for ever.
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
        // "media" is the MediaStore authority, so MediaStore queries resolve to this provider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        for (Object[] song : SONGS) {
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, (Long) song[0]);
            // Gives each song URI a 180000 ms (three-minute) duration and a preparation delay of
            // 0, so playback can start at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                    new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        service = Robolectric.buildService(MusicPlayService.class).create().get();
        // Binding to MusicPlayService now returns this instance's binder, so the activity and the
        // test share one service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicPlayService.class), service.onBind(null));
        controller = Robolectric.buildActivity(MusicPlayerActivity.class).setup();
        TestSupport.idle();
        return controller.get();
    }

    private static RecyclerView songList(MusicPlayerActivity player) {
        RecyclerView list = player.findViewById(R.id.songList);
        // Measures and lays the list out at exactly 1080x1600 so its rows exist as children for
        // getChildAt and for touch positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    /** A finger tap on a row, as the RecyclerItemClickListener sees it. */
    private static void tapRow(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // Aims at the centre of the row.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a short tap; idling afterwards
        // runs the playback work it starts.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle();
    }

    private static String nowPlaying(MusicPlayerActivity player) {
        return ((TextView) player.findViewById(R.id.collapse_song_name)).getText().toString();
    }

    private static int icon(MusicPlayerActivity player, int id) {
        // The resource id the view's drawable was inflated from.
        return shadowOf(((ImageView) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playerListsPlaysPausesSkipsAndShuffles() {
        MusicPlayerActivity player = openPlayer();
        RecyclerView list = songList(player);
        // Title and artist for each row, sorted by title: Apple, Banana, Cherry.
        assertEquals(Arrays.asList("Apple Song", "Ann", "Banana Tune", "Lovejoy", "Cherry Love", "Cara"),
                TestSupport.texts(list));
        // First open: nothing saved yet counts as "was playing", so song 0 starts.
        assertEquals("Apple Song", nowPlaying(player));
        assertTrue(service.mediaPlayer.isPlaying());

        // Row 2 in title order is "Cherry Love".
        tapRow(list, 2);
        assertEquals("Cherry Love", nowPlaying(player));
        assertTrue(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.new_pause, icon(player, R.id.play));

        // The play button toggles to pause, and the collapsed control then shows the play icon.
        player.findViewById(R.id.play).performClick();
        TestSupport.idle();
        assertFalse(service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.new_play, icon(player, R.id.collapse_player_control));

        // Next from the last song wraps to the first; prev goes back.
        player.findViewById(R.id.next).performClick();
        TestSupport.idle();
        assertEquals("Apple Song", nowPlaying(player));
        assertTrue(service.mediaPlayer.isPlaying());
        player.findViewById(R.id.prev).performClick();
        TestSupport.idle();
        assertEquals("Cherry Love", nowPlaying(player));

        // Each tap flips the service's shuffle flag and swaps the button's icon.
        player.findViewById(R.id.shuffleButton).performClick();
        assertTrue(service.isShufflePlay());
        assertEquals(R.drawable.shuffle_, icon(player, R.id.shuffleButton));
        player.findViewById(R.id.shuffleButton).performClick();
        assertFalse(service.isShufflePlay());
        assertEquals(R.drawable.unshuffle_, icon(player, R.id.shuffleButton));

        // Closing the player lets go of the service, its broadcasts and the seek bar refresh.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        // sendBroadcast returns false when no receiver is registered for the action.
        assertFalse(LocalBroadcastManager.getInstance(player).sendBroadcast(new Intent("SongStartedIntent")));
        SeekBar seekBar = player.findViewById(R.id.musicSeek);
        // If the 100 ms refresh were still running, a second of idling would overwrite the 77.
        seekBar.setProgress(77);
        shadowMainLooper().idleFor(Duration.ofSeconds(1));
        assertEquals(77, seekBar.getProgress());
    }

    @Test
    public void searchFiltersByTitleOrArtistAndPlaysTheHit() {
        MusicPlayerActivity player = openPlayer();
        EditText search = player.findViewById(R.id.search_box);
        // Typed one character at a time, so each change runs the filter.
        for (char c : "lov".toCharArray()) {
            search.append(String.valueOf(c));
        }
        TestSupport.idle();
        RecyclerView list = songList(player);
        // After three changes there is still only one item decoration on the list.
        assertEquals(1, list.getItemDecorationCount());
        // "Banana Tune" matches by its artist, "Cherry Love" by its title.
        assertEquals(Arrays.asList("Banana Tune", "Lovejoy", "Cherry Love", "Cara"), TestSupport.texts(list));

        // Filtered row 1 is "Cherry Love".
        tapRow(list, 1);
        assertEquals("Cherry Love", nowPlaying(player));
        // The position reported is the index in the full list (Apple 0, Banana 1, Cherry 2), not
        // the filtered row 1.
        assertEquals(2, service.getPosofSongPlayed());

        // Clearing the search brings all three songs back.
        search.setText("");
        TestSupport.idle();
        assertEquals(3, songList(player).getChildCount());
    }

    /** A notification tap carries the screen to open in "click_action_console". */
    @Test
    public void notificationClickActionOpensTheNamedScreen() {
        TestSupport.signIn("me", "Mia Lee");
        TestSupport.addUser("u2", "Raj Roy");
        // The extra names a class relative to the app's package; user_id is passed on to the
        // screen it opens.
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class)
                .putExtra("click_action_console", "ProfileFeature.ProfileActivity").putExtra("user_id", "u2");
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class, tap).setup().get();
        TestSupport.idle();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra("user_id"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, next).setup().get();
        TestSupport.idle();
        assertEquals("Raj Roy", ((TextView) profile.findViewById(R.id.profile_displayName)).getText().toString());

        // A name that matches no class must start nothing, and setting up the home screen must
        // still succeed.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), MyMainActivity.class)
                .putExtra("click_action_console", "NoSuchFeature.NoSuchActivity").putExtra("user_id", "u2");
        MyMainActivity main2 = Robolectric.buildActivity(MyMainActivity.class, unknown).setup().get();
        TestSupport.idle();
        assertNull(TestSupport.nextStarted(main2));
    }
}
