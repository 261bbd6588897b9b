/*
 * Robolectric tests for the music quiz: the choice menu, the international and Bollywood quiz
 * screens and the six leaderboards. Each quiz test stores a one-question quiz with putQuiz, builds
 * a quiz screen and waits through its loading delay with card. It then taps options and checks the
 * points, the votes written to the database and the percentage bars. Leaderboard tests store rows
 * with putPoints and check their order, their text and where a click leads.
 */
package in.app.symphony.symphonychat;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.Quiz_Feature.LeaderBoardBol;
import in.app.symphony.symphonychat.Quiz_Feature.LeaderBoardBolWeekly;
import in.app.symphony.symphonychat.Quiz_Feature.LeaderBoardInt;
import in.app.symphony.symphonychat.Quiz_Feature.LeaderBoardIntWeekly;
import in.app.symphony.symphonychat.Quiz_Feature.MyPoll1;
import in.app.symphony.symphonychat.Quiz_Feature.MyPoll2;
import in.app.symphony.symphonychat.Quiz_Feature.QuizChoiceActivity;
import in.app.symphony.symphonychat.Quiz_Feature.leaderboard;
import in.app.symphony.symphonychat.Quiz_Feature.leaderboard_weekly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn("me", "Asha");
        // A quiz without a preview plays "AAA", which the platform player rejects with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource("AAA"), new IOException("no such file"));
    }

    @Test
    public void menuOpensBothQuizzesTheBoardAndTheChallenge() {
        QuizChoiceActivity menu = Robolectric.buildActivity(QuizChoiceActivity.class).setup().get();
        menu.findViewById(R.id.international).performClick();
        assertEquals(MyPoll1.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.bollywood).performClick();
        assertEquals(MyPoll2.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.leaderboard).performClick();
        assertEquals(leaderboard_weekly.class.getName(), TestSupport.nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.challenge_friends).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share action sends a chooser intent, and the real ACTION_SEND intent is carried
        // inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Play Music Quizzes with me!"));
    }

    @Test
    public void internationalRightAnswerScoresAndShowsTheVotesOnce() {
        putQuiz("Quiz_int");
        // Earlier points and other players' votes, as MyPoll1 writes them.
        TestSupport.db().child("quiz_points").child("me").child("point").setValue(20);
        // point_string is stored as the negative of point, and both are checked to move together.
        TestSupport.db().child("quiz_points").child("me").child("point_string").setValue(-20);
        // Three earlier votes: two for option2 and one for option3. With this user's vote for
        // option1 the total is 4, giving 1/4=25, 2/4=50, 1/4=25 and 0 percent.
        TestSupport.db().child("user_answers_int").child("q1").child("option2").child("u2").setValue("Abba");
        TestSupport.db().child("user_answers_int").child("q1").child("option2").child("u3").setValue("Abba");
        TestSupport.db().child("user_answers_int").child("q1").child("option3").child("u4").setValue("Queen");
        MyPoll1 poll = Robolectric.buildActivity(MyPoll1.class).setup().get();
        RecyclerView list = poll.findViewById(R.id.Quiz_recyclerview);
        View card = card(list);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Who sang Yesterday?", ((TextView) card.findViewById(R.id.textView2)).getText().toString());
        // textView3 is option1's percentage text; it stays hidden until the card is answered.
        assertEquals(View.INVISIBLE, card.findViewById(R.id.textView3).getVisibility());

        // button7 is the option stored as option1, "Beatles", the right answer, as the vote
        // written under option1 confirms.
        tap(card.findViewById(R.id.button7));
        card = card(list);

        assertEquals("+10", ShadowToast.getTextOfLatestToast().toString());
        // 20 earlier points plus 10 for the right answer gives 30, and point_string goes from -20
        // to -30. The three other nodes held nothing, so each has 10.
        assertEquals(30L, TestSupport.read("quiz_points/me/point"));
        assertEquals(-30L, TestSupport.read("quiz_points/me/point_string"));
        for (String node : Arrays.asList("quiz_points_int", "quiz_points_week", "quiz_points_int_week")) {
            assertEquals(10L, TestSupport.read(node + "/me/point"));
            assertEquals(-10L, TestSupport.read(node + "/me/point_string"));
            assertEquals("Asha", TestSupport.read(node + "/me/name"));
        }
        assertEquals("Beatles", TestSupport.read("user_answers_int/q1/option1/me"));
        assertVotes(card, new int[]{25, 50, 25, 0});
        // your_1 marks the option this user chose and tick_1 marks the right one; here both are
        // option1.
        assertEquals(View.VISIBLE, card.findViewById(R.id.your_1).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.tick_1).getVisibility());

        // A second tap on the answered card is not counted.
        tap(card.findViewById(R.id.button6));
        // button6 is option2; its voters are still the two earlier ones, and the points and
        // percentages are unchanged.
        assertEquals(2, ((Map) TestSupport.read("user_answers_int/q1/option2")).size());
        assertEquals(30L, TestSupport.read("quiz_points/me/point"));
        assertVotes(card(list), new int[]{25, 50, 25, 0});

        card(list).findViewById(R.id.leaderboard_btn).performClick();
        assertEquals(LeaderBoardIntWeekly.class.getName(), TestSupport.nextStarted(poll).getComponent().getClassName());
    }

    @Test
    public void bollywoodWrongAnswerIsCountedWithoutPoints() {
        putQuiz("Quiz_bol");
        MyPoll2 poll = Robolectric.buildActivity(MyPoll2.class).setup().get();
        RecyclerView list = poll.findViewById(R.id.Quiz_recyclerview);
        // button5 is option3, "Queen", a wrong answer. The vote is recorded, but no points node is
        // created at all.
        tap(card(list).findViewById(R.id.button5));
        View card = card(list);
        assertEquals("Queen", TestSupport.read("user_answers_bol/q1/option3/me"));
        assertNull(TestSupport.read("quiz_points"));
        assertNull(TestSupport.read("quiz_points_bol"));
        assertVotes(card, new int[]{0, 0, 100, 0});
        assertEquals(View.VISIBLE, card.findViewById(R.id.your_3).getVisibility());
        // tick_1 still marks option1 as the right answer, while your_3 marks the wrong choice the
        // user made.
        assertEquals(View.VISIBLE, card.findViewById(R.id.tick_1).getVisibility());
        card.findViewById(R.id.leaderboard_btn).performClick();
        assertEquals(LeaderBoardBolWeekly.class.getName(), TestSupport.nextStarted(poll).getComponent().getClassName());
    }

    @Test
    public void tapsBeforeTheAnswerIsSavedCountOnce() {
        // Each row holds the screen class, its quiz node and its answers node, and the two rounds
        // run in order within one test.
        Object[][] polls = {{MyPoll1.class, "Quiz_int", "user_answers_int"}, {MyPoll2.class, "Quiz_bol", "user_answers_bol"}};
        int round = 0;
        for (Object[] p : polls) {
            round++;
            putQuiz((String) p[1]);
            // Unchecked cast: both screen classes in the table are activities.
            android.app.Activity poll = Robolectric.buildActivity((Class<android.app.Activity>) p[0]).setup().get();
            View card = card((RecyclerView) poll.findViewById(R.id.Quiz_recyclerview));
            // The right option twice and then a wrong one, all before the first answer comes back.
            press(card.findViewById(R.id.button7));
            press(card.findViewById(R.id.button7));
            press(card.findViewById(R.id.button6));
            TestSupport.idle();
            // quiz_points is shared by both quizzes, so the expected total grows by 10 each round:
            // 10 after round 1, 20 after round 2. The toast count grows likewise, so each round
            // shows exactly one "+10".
            assertEquals(p[0].toString(), 10L * round, TestSupport.read("quiz_points/me/point"));
            assertEquals(-10L * round, TestSupport.read("quiz_points/me/point_string"));
            assertEquals(round, ShadowToast.shownToastCount());
            // The wrong option pressed last is never recorded.
            assertNull(TestSupport.read(p[2] + "/q1/option2"));
        }
    }

    @Test
    public void musicQuizBadgeOpensTheSongWithoutAStoredSuffix() {
        // Nothing writes itunes_end_url, so it is missing on a fresh run.
        Object[][] polls = {{MyPoll1.class, "Quiz_int"}, {MyPoll2.class, "Quiz_bol"}};
        for (Object[] p : polls) {
            putQuiz((String) p[1]);
            // A type of "1" makes the quiz a music quiz, whose card shows the Apple Music badge
            // for itunes_music_url.
            TestSupport.db().child(p[1] + "/q1/type").setValue("1");
            TestSupport.db().child(p[1] + "/q1/itunes_music_url").setValue(TestSupport.ITUNES);
            android.app.Activity poll = Robolectric.buildActivity((Class<android.app.Activity>) p[0]).setup().get();
            card((RecyclerView) poll.findViewById(R.id.Quiz_recyclerview)).findViewById(R.id.apple_music_badge).performClick();
            TestSupport.idle();
            assertEquals(p[0].toString(), "https://geo.itunes.apple.com/us/album/song/123?i=456",
                    shadowOf(poll).getNextStartedActivity().getDataString());
        }
    }

    @Test
    public void boardListsHighestScoreFirstAndOpensProfiles() {
        putPoints("quiz_points", "me", "Asha", 40);
        putPoints("quiz_points", "u2", "Bina", 70);
        putPoints("quiz_points", "u3", "Chen", 10);
        leaderboard board = Robolectric.buildActivity(leaderboard.class).setup().get();
        RecyclerView list = board.findViewById(R.id.points_recyclerview);
        TestSupport.laidOut(list);
        assertEquals(3, list.getChildCount());
        // Rows run from highest points to lowest: 70, 40, then 10, numbered from 1.
        assertEquals(Arrays.asList("1", "Bina", "70 pts."), row(list, 0));
        assertEquals(Arrays.asList("2", "Asha", "40 pts."), row(list, 1));
        assertEquals(Arrays.asList("3", "Chen", "10 pts."), row(list, 2));

        // Row 1 is the signed-in user, so it opens the user's own profile; any other row opens
        // ProfileActivity with that player's uid.
        list.getChildAt(1).performClick();
        assertEquals(MyOwnProfile.class.getName(), TestSupport.nextStarted(board).getComponent().getClassName());
        list.getChildAt(0).performClick();
        Intent profile = TestSupport.nextStarted(board);
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("u2", profile.getStringExtra("user_id"));
    }

    @Test
    public void eachBoardListsItsOwnNodeAndOpensItsPartner() {
        Object[][] boards = {
                {leaderboard.class, "quiz_points", leaderboard_weekly.class},
                {leaderboard_weekly.class, "quiz_points_week", leaderboard.class},
                {LeaderBoardInt.class, "quiz_points_int", LeaderBoardIntWeekly.class},
                {LeaderBoardIntWeekly.class, "quiz_points_int_week", LeaderBoardInt.class},
                {LeaderBoardBol.class, "quiz_points_bol", LeaderBoardBolWeekly.class},
                {LeaderBoardBolWeekly.class, "quiz_points_bol_week", LeaderBoardBol.class}};
        // All six nodes are filled before any board is built. Each board then shows exactly one
        // row, which proves it reads only its own node.
        for (Object[] b : boards) {
            putPoints((String) b[1], "u_" + b[1], "Player " + b[1], 10);
        }
        for (Object[] b : boards) {
            android.app.Activity board = Robolectric.buildActivity((Class<android.app.Activity>) b[0]).setup().get();
            RecyclerView list = board.findViewById(R.id.points_recyclerview);
            TestSupport.laidOut(list);
            assertEquals(b[0].toString(), 1, list.getChildCount());
            assertEquals(Arrays.asList("1", "Player " + b[1], "10 pts."), row(list, 0));
            // textView3 switches each board to its partner, between all-time and weekly for the
            // same quiz.
            board.findViewById(R.id.textView3).performClick();
            assertEquals(((Class) b[2]).getName(), TestSupport.nextStarted(board).getComponent().getClassName());
        }
    }

    /** A quiz node as the quiz screens read it (model quiz): "Beatles" is the right answer. */
    private static void putQuiz(String node) {
        Map<String, Object> options = new HashMap<>();
        options.put("option1", "Beatles");
        options.put("option2", "Abba");
        options.put("option3", "Queen");
        options.put("option4", "Oasis");
        Map<String, Object> quiz = new HashMap<>();
        quiz.put("quiz_question", "Who sang Yesterday?");
        quiz.put("option_list", options);
        quiz.put("answer", "Beatles");
        // Type "0" leaves the card without a music badge, unlike the "1" set in the badge test.
        quiz.put("type", "0");
        quiz.put("time_for_order", 1);
        TestSupport.db().child(node).child("q1").setValue(quiz);
        TestSupport.idle();
    }

    /** A points row as the quiz screens write it. */
    private static void putPoints(String node, String uid, String name, int point) {
        Map<String, Object> row = new HashMap<>();
        row.put("point", point);
        // point_string is stored as minus point, as the quiz screens write it; for 70 it is -70.
        row.put("point_string", -point);
        row.put("uid", uid);
        row.put("name", name);
        row.put("thumb_image", "default");
        TestSupport.db().child(node).child(uid).setValue(row);
        TestSupport.idle();
    }

    /** Lets the quiz screen's 2 s loading delay pass and returns the first card, laid out. */
    private static View card(RecyclerView list) {
        // Three seconds of main-looper time are let pass, more than the screen's 2 s delay, so the
        // list is filled before it is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.laidOut(list);
        return list.getChildAt(0);
    }

    private static List<String> row(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        // Serial number, name and points text of row i, in that order.
        return Arrays.asList(((TextView) row.findViewById(R.id.serial_no)).getText().toString(),
                ((TextView) row.findViewById(R.id.leaderboard_user_name)).getText().toString(),
                ((TextView) row.findViewById(R.id.leaderboard_points)).getText().toString());
    }

    /** The bars and the percentage texts of the four options, all shown. */
    private static void assertVotes(View card, int[] percent) {
        // Index i pairs each option's bar with its percentage text; entries for option3 and
        // option4 are at index 2 and 3.
        int[] bars = {R.id.progressBar, R.id.progressBar2, R.id.progressBar3, R.id.progressBar4};
        int[] texts = {R.id.textView3, R.id.textView4, R.id.courtesy, R.id.textView7};
        for (int i = 0; i < 4; i++) {
            RoundCornerProgressBar bar = card.findViewById(bars[i]);
            TextView text = card.findViewById(texts[i]);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // The bar's progress is truncated to an int and compared with the expected percent,
            // such as 25 or 50.
            assertEquals(percent[i], (int) bar.getProgress());
            assertEquals(View.VISIBLE, text.getVisibility());
            assertEquals(String.valueOf(percent[i]), text.getText().toString());
        }
    }

    /** A finger tap: the platform delivers it only to a clickable view. */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // A down and an up event at (5, 5), 10 ms apart, with the main looper idled afterward so
        // the click and the replies it triggers all run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        TestSupport.idle();
    }

    /** A tap whose click runs at once, before any reply from the database; only a clickable view takes it. */
    private static void press(View view) {
        // Unlike tap, this does not idle, so any replies from the database wait until the caller
        // idles.
        if (view.isClickable()) {
            view.performClick();
        }
    }
}
