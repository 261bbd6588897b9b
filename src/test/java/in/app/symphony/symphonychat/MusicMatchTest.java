/*
 * Robolectric tests of Music Match: registering from the home screen, the first step's count of
 * matches left, the settings screen that moves or removes an entry, the matching screen after its
 * animation, and sharing a referral code. Each registered user is stored as four copies: in the
 * whole pool, by gender, by genre, and by gender then genre. COPIES holds those paths as format
 * strings, and register writes all four when seeding. Each test signs in as me, named Asha, seeds
 * data through TestSupport, opens a screen, idles the looper, and checks the database, the toasts
 * and the next started intent.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.exblr.dropdownmenu.DropdownMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.MusicMatch.GetMusicMatches;
import in.app.symphony.symphonychat.MusicMatch.MatchingActivity;
import in.app.symphony.symphonychat.MusicMatch.MusicMatchFirstStep;
import in.app.symphony.symphonychat.MusicMatch.MusicMatchSettings;
import in.app.symphony.symphonychat.MusicMatch.RegisterMusicMatch;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicMatchTest {

    /**
     * Format strings for me's four copies. String.format(copy, gender, genre) fills %s with the
     * gender and %2$s with the genre, so female and Jazz give music_match_entire/me,
     * music_match_gender_wise/female/me, music_match_genre_wise/Jazz/me and
     * music_match_genre_gender/female/Jazz/me.
     */
    private static final String[] COPIES = {"music_match_entire/me", "music_match_gender_wise/%s/me",
            "music_match_genre_wise/%2$s/me", "music_match_genre_gender/%s/%s/me"};

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn("me", "Asha");
    }

    @Test
    public void registerFromHomeWritesTheFourCopiesThenMatches() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        // The first-run tour moves to the trending tab; the user goes back home.
        main.findViewById(R.id.bottombaritem_home).performClick();
        // Lays out the whole window at 1080 by 1920 so the home views, match_button included, are
        // measured before they are clicked.
        View page = main.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        TestSupport.idle();
        main.findViewById(R.id.match_button).performClick();
        TestSupport.idle();
        Intent next = TestSupport.nextStarted(main);
        assertEquals(RegisterMusicMatch.class.getName(), next.getComponent().getClassName());

        // RegisterMusicMatch is built with the intent home started.
        RegisterMusicMatch register = Robolectric.buildActivity(RegisterMusicMatch.class, next).setup().get();
        TestSupport.idle();
        // A new user starts with 2 matches, both shown on screen and stored.
        assertEquals("You have 2 Music Matches", text(register, R.id.no_of_music_matches));
        assertEquals(2L, TestSupport.read("music_match_left/me/no"));

        // Next with neither gender nor genre chosen shows both warnings and writes no copy.
        register.findViewById(R.id.next_step).performClick();
        TestSupport.idle();
        assertTrue(ShadowToast.showedToast("Please select Gender"));
        assertTrue(ShadowToast.showedToast("Please select your favorite genre"));
        assertNull(TestSupport.read("music_match_entire"));

        ((ViewGroup) register.findViewById(R.id.radioRealButtonGroup)).getChildAt(1).performClick();
        // The second radio button and grid position 7 give female and Jazz, as the asserts below
        // confirm.
        pickGenre(register, 7);
        assertEquals("Jazz", ((TextView) ((DropdownMenu) register.findViewById(R.id.dropdown_menu)).getChildAt(0)).getText().toString());
        register.findViewById(R.id.next_step).performClick();
        TestSupport.idle();

        // Each of the four copies holds the same entry, with a Double random value.
        for (String copy : COPIES) {
            Map entry = (Map) TestSupport.read(String.format(copy, "female", "Jazz"));
            assertEquals("Asha", entry.get("name"));
            assertEquals("female", entry.get("gender"));
            assertEquals("Jazz", entry.get("fav_genre"));
            assertTrue(entry.get("random") instanceof Double);
        }
        assertEquals(MatchingActivity.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
    }

    @Test
    public void firstStepShowsMatchesLeftAndNeedsOne() {
        // me is seeded as male, Pop, random 0.3.
        register("me", "Asha", "male", "Pop", 0.3);
        TestSupport.db().child("music_match_left").child("me").child("no").setValue(1);
        MusicMatchFirstStep first = Robolectric.buildActivity(MusicMatchFirstStep.class).setup().get();
        TestSupport.idle();
        // A count of 1 reads Match; 0 below reads Matches.
        assertEquals("You have 1 Music Match", text(first, R.id.number_of_matches_tv));
        first.findViewById(R.id.refer_friend).performClick();
        assertEquals(GetMusicMatches.class.getName(), TestSupport.nextStarted(first).getComponent().getClassName());
        first.findViewById(R.id.next_step).performClick();
        assertEquals(MatchingActivity.class.getName(), TestSupport.nextStarted(first).getComponent().getClassName());

        // With no matches left, next_step only shows the toast and starts nothing.
        TestSupport.db().child("music_match_left").child("me").child("no").setValue(0);
        first = Robolectric.buildActivity(MusicMatchFirstStep.class).setup().get();
        TestSupport.idle();
        assertEquals("You have 0 Music Matches", text(first, R.id.number_of_matches_tv));
        first.findViewById(R.id.next_step).performClick();
        assertEquals(" You have 0 Music Matches. Earn More Matches!", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(first));
    }

    @Test
    public void settingsSaveMovesTheCopiesAndOptOutRemovesThem() {
        register("me", "Asha", "male", "Pop", 0.3);
        MusicMatchSettings settings = Robolectric.buildActivity(MusicMatchSettings.class).setup().get();
        TestSupport.idle();
        // Settings preselect the stored gender: child 0 for male.
        assertTrue(((ViewGroup) settings.findViewById(R.id.radioRealButtonGroup)).getChildAt(0).isSelected());
        ((ViewGroup) settings.findViewById(R.id.radioRealButtonGroup)).getChildAt(1).performClick();
        pickGenre(settings, 7);
        settings.findViewById(R.id.save_settings).performClick();
        TestSupport.idle();
        assertEquals("Your New Settings have been saved", ShadowToast.getTextOfLatestToast());
        assertEquals(MusicMatchFirstStep.class.getName(), TestSupport.nextStarted(settings).getComponent().getClassName());
        // The old male/Pop copies under the three split paths are gone. music_match_entire/me has
        // no specifiers, so it is checked only for the new genre.
        for (String copy : COPIES) {
            if (copy.contains("%")) {
                assertNull(TestSupport.read(String.format(copy, "male", "Pop")));
            }
            assertEquals("Jazz", ((Map) TestSupport.read(String.format(copy, "female", "Jazz"))).get("fav_genre"));
        }

        settings = Robolectric.buildActivity(MusicMatchSettings.class).setup().get();
        TestSupport.idle();
        // Opting out deletes all four copies and goes home.
        settings.findViewById(R.id.opt_out).performClick();
        TestSupport.idle();
        for (String copy : COPIES) {
            assertNull(TestSupport.read(String.format(copy, "female", "Jazz")));
        }
        assertEquals(MyMainActivity.class.getName(), TestSupport.nextStarted(settings).getComponent().getClassName());
        assertEquals("You have been opted out of Music Match", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void matchShowsAfterTheAnimationAndCanBeFollowed() {
        register("me", "Asha", "male", "Pop", 0.3);
        // Only me's image changes; its thumb_image stays default.
        TestSupport.db().child("music_match_entire/me/image").setValue("https://img.example/asha.jpg");
        TestSupport.addUser("her", "Priya");
        // her is female, Pop, random 0.6, while me is male, Pop, random 0.3.
        register("her", "Priya", "female", "Pop", 0.6);
        TestSupport.db().child("music_match_left").child("me").child("no").setValue(2);
        MatchingActivity matching = matching();
        assertEquals(View.VISIBLE, matching.findViewById(R.id.matched_layout).getVisibility());
        assertEquals(View.INVISIBLE, matching.findViewById(R.id.animation_rl).getVisibility());
        assertEquals("Priya", text(matching, R.id.match_name));
        assertEquals(View.VISIBLE, matching.findViewById(R.id.match_found_message_tv).getVisibility());
        // A found match uses one of me's matches: 2 becomes 1.
        assertEquals(1L, TestSupport.read("music_match_left/me/no"));
        // The match is recorded both ways: matched_to under me and matched_from under her.
        assertEquals("Priya", TestSupport.read("already_matched/me/matched_to/her/name"));
        assertEquals("Asha", TestSupport.read("already_matched/her/matched_from/me/name"));
        assertEquals("default", TestSupport.read("already_matched/her/matched_from/me/thumb_image"));

        // Follow writes both follow entries and a Message_list entry, then relabels the button.
        matching.findViewById(R.id.follow_btn).performClick();
        TestSupport.idle();
        assertEquals("Priya", TestSupport.read("Follow/me/Following/her/name_x"));
        assertEquals("Asha", TestSupport.read("Follow/her/Followed_By/me/name"));
        assertNotNull(TestSupport.read("Message_list/me/her/date"));
        assertEquals("Following", text(matching, R.id.follow_btn));
        assertEquals("You are now following Priya", ShadowToast.getTextOfLatestToast());

        // Tapping the match image opens her profile.
        matching.findViewById(R.id.match_image).performClick();
        Intent profile = TestSupport.nextStarted(matching);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("her", profile.getStringExtra("user_id"));
    }

    @Test
    public void noCandidateShowsNotFound() {
        register("me", "Asha", "male", "Pop", 0.3);
        // The only other entry is another male, and the screen reports no match; the count stays
        // at 2, so a failed search uses none.
        register("him", "Ravi", "male", "Pop", 0.6);
        TestSupport.db().child("music_match_left").child("me").child("no").setValue(2);
        MatchingActivity matching = matching();
        assertEquals(View.VISIBLE, matching.findViewById(R.id.match_not_found_message_tv).getVisibility());
        assertEquals(View.INVISIBLE, matching.findViewById(R.id.match_found_message_tv).getVisibility());
        assertEquals(View.INVISIBLE, matching.findViewById(R.id.follow_btn).getVisibility());
        assertEquals("Please try again later", text(matching, R.id.notif_info_tv));
        assertEquals(2L, TestSupport.read("music_match_left/me/no"));
    }

    @Test
    public void referralWritesOneCodeAndSharesIt() {
        GetMusicMatches refer = Robolectric.buildActivity(GetMusicMatches.class).setup().get();
        refer.findViewById(R.id.refer_friend).performClick();
        TestSupport.idle();
        String code = (String) TestSupport.read("code_for_match/me");
        // The code is four digits or capital letters.
        assertTrue(code, code.matches("[0-9A-Z]{4}"));
        // code_for_match_opp maps the code back to the uid, the lookup Register3's referral dialog
        // uses.
        assertEquals("me", TestSupport.read("code_for_match_opp/" + code));
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code " + code + " "));

        // A second tap reuses the stored code instead of writing a new one.
        refer.findViewById(R.id.refer_friend).performClick();
        TestSupport.idle();
        assertEquals(code, TestSupport.read("code_for_match/me"));
        Intent again = shadowOf(refer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(again.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    /** The matching screen after its 5 s search animation. */
    private static MatchingActivity matching() {
        MatchingActivity matching = Robolectric.buildActivity(MatchingActivity.class).setup().get();
        // idleFor runs main-looper tasks due within 6 s of fake time, past the 5 s animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        return matching;
    }

    /** The four copies of an entry, as RegisterMusicMatch writes them. */
    private static void register(String uid, String name, String gender, String genre, double random) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("device_token", "token-" + uid);
        entry.put("image", "default");
        entry.put("thumb_image", "default");
        entry.put("name", name);
        entry.put("status", "Hi! Welcome to my Symphony!");
        entry.put("type", "0");
        entry.put("fav_genre", genre);
        entry.put("gender", gender);
        entry.put("random", random);
        // Writes the four copies under the same paths that COPIES names, so a seeded user looks
        // like one who registered.
        TestSupport.db().child("music_match_entire").child(uid).setValue(entry);
        TestSupport.db().child("music_match_gender_wise").child(gender).child(uid).setValue(entry);
        TestSupport.db().child("music_match_genre_wise").child(genre).child(uid).setValue(entry);
        TestSupport.db().child("music_match_genre_gender").child(gender).child(genre).child(uid).setValue(entry);
        TestSupport.idle();
    }

    /** Opens the genre dropdown and taps the genre at that grid position. */
    private static void pickGenre(Activity activity, int position) {
        ((DropdownMenu) activity.findViewById(R.id.dropdown_menu)).getChildAt(0).performClick();
        // The dropdown shows its genre grid in a popup window, found as the app's latest popup.
        GridView genres = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.ddm_custom_content_gv);
        // performItemClick with a view made by the adapter acts as a tap on that grid item.
        genres.performItemClick(genres.getAdapter().getView(position, null, genres), position, 0);
        // Choosing a genre closes the popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
