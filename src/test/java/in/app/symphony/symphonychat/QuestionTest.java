/*
 * Robolectric tests for the question-and-answer feature, run against the database and helpers that
 * TestSupport provides. They post a question, list it in the home screen's grid, open its story
 * pager, search for a song and publish it as an answer. They then follow that answer into the
 * user's own profile. The helpers at the bottom write questions and answers in the same shape the
 * screens write them, so a test can start from stored data instead of driving every screen. Only
 * the tests that call startSearch run a local SearchServer, and tearDown stops it.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.apple.itunes.SearchServer;
import com.google.firebase.database.DatabaseReference;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.HomeScreen.QAFragment;
import in.app.symphony.symphonychat.ProfileFeature.AnswerFragment;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.QAFeature.QAAnswer1;
import in.app.symphony.symphonychat.QAFeature.QAAnswer2;
import in.app.symphony.symphonychat.QAFeature.QAPostQuestionActivity;
import in.app.symphony.symphonychat.QAFeature.QuestionGuidelinesActivity;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The questions grid, asking a question, answering one with a song. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {
    /**
     * Set only by startSearch and left null in the tests that never search; tearDown uses that
     * null to tell whether there is a server to stop.
     */
    private SearchServer search;

    @Before
    public void setUp() {
        TestSupport.reset();
        // The permission is granted before any activity is built, so a screen that checks
        // READ_EXTERNAL_STORAGE at start finds it granted.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.tourSeen();
        TestSupport.signIn("me", "Mia Lane");
        TestSupport.addUser("u2", "Ravi Shah");
    }

    @After
    public void tearDown() {
        // The server is stopped and the property cleared together, so a later test never finds
        // symphony.search.url pointing at a port that is no longer open.
        if (search != null) {
            search.stop();
            System.clearProperty("symphony.search.url");
        }
    }

    @Test
    public void questionsGridOpensAnswers() {
        // The question is stored directly, as the posting screen would store it, and the answer is
        // added under it, so the grid and the pager have one question with one answer to show.
        Map<String, Object> q = question("u2", "Ravi Shah", "Songs for a rainy day?");
        answer(q, "u2", "Ravi Shah", "Purple Rain");
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.findViewById(R.id.bottombaritem_question).performClick();
        QAFragment qa = page(main, QAFragment.class);
        RecyclerView grid = TestSupport.laidOut((RecyclerView) qa.getView().findViewById(R.id.posts_recycler_view));
        assertEquals(1, grid.getAdapter().getItemCount());
        List<String> card = TestSupport.texts(grid.getChildAt(0));
        assertTrue(card.contains("Songs for a rainy day?") && card.contains("Ravi"));

        grid.getChildAt(0).performClick();
        Intent open = TestSupport.nextStarted(main);
        assertEquals(StoriesActivityQA.class.getName(), open.getComponent().getClassName());
        // The card passes the question's id and text on to the pager; post_type 7 is the value
        // that marks a question post, and answerWithSong relies on the same value to tell the
        // question entry from answers.
        assertEquals(q.get("question_id"), open.getStringExtra("question_id"));
        assertEquals("Songs for a rainy day?", open.getStringExtra("question"));
        assertEquals(7, open.getIntExtra("post_type", 0));
        StoriesActivityQA stories = Robolectric.buildActivity(StoriesActivityQA.class, open).setup().get();
        List<String> shown = storyTexts(stories);
        // The first card shows the question with the answer count "1" and an "Answer" label, and
        // paging on reaches the answer card with the track name.
        assertTrue(shown.contains("Songs for a rainy day?") && shown.contains("1") && shown.contains("Answer"));
        assertTrue(shown.contains("Purple Rain"));
        // No itunes_end_url is stored (nothing writes it): the answer's badge opens the song without a suffix.
        RecyclerView pager = stories.findViewById(R.id.stories_recycler_view);
        // Position 1 is the first answer card, because position 0 holds the question itself.
        pager.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.apple_music_badge).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/song/123?i=456", Shadows.shadowOf(stories).getNextStartedActivity().getDataString());

        // After a pull to refresh the rebuilt grid still opens the question with its text.
        qa.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        // The same grid reference is laid out again after the refresh, which checks that its rows
        // were rebuilt in place and still carry the question's extras.
        TestSupport.laidOut(grid).getChildAt(0).performClick();
        open = TestSupport.nextStarted(main);
        assertEquals(q.get("question_id"), open.getStringExtra("question_id"));
        assertEquals("Songs for a rainy day?", open.getStringExtra("question"));
    }

    @Test
    public void askQuestion() {
        MyMainActivity main = Robolectric.buildActivity(MyMainActivity.class).setup().get();
        main.findViewById(R.id.bottombaritem_question).performClick();
        page(main, QAFragment.class).getView().findViewById(R.id.question_post).performClick();
        Intent ask = TestSupport.nextStarted(main);
        QAPostQuestionActivity form = Robolectric.buildActivity(QAPostQuestionActivity.class, ask).setup().get();

        // Pressing post with the question field still empty must show the toast and write nothing,
        // so QA_Questions stays null.
        form.findViewById(R.id.post_btn).performClick();
        TestSupport.idle();
        assertEquals("Please enter a valid question!", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.read("QA_Questions"));

        form.findViewById(R.id.guidelines_tv).performClick();
        Intent guide = TestSupport.nextStarted(form);
        assertEquals(QuestionGuidelinesActivity.class.getName(), guide.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(QuestionGuidelinesActivity.class, guide).setup().get().findViewById(R.id.webview);
        // Only checks that the guidelines page loads a URL containing "guidelines", not the page's
        // full address.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("guidelines"));

        ((EditText) form.findViewById(R.id.question_tv)).setText("Best song to wake up to?");
        form.findViewById(R.id.post_btn).performClick();
        TestSupport.idle();
        Map<?, ?> all = (Map<?, ?>) TestSupport.read("QA_Questions");
        assertEquals(1, all.size());
        // The new question's id is the only key under QA_Questions, and the stored map repeats
        // that id in its own question_id field.
        String id = (String) all.keySet().iterator().next();
        Map<?, ?> stored = (Map<?, ?>) all.get(id);
        assertEquals("Best song to wake up to?", stored.get("question"));
        assertEquals("me", stored.get("uid"));
        assertEquals("Mia Lane", stored.get("username"));
        assertEquals(id, stored.get("question_id"));
        assertEquals("Best song to wake up to?", TestSupport.read("QA_User_Questions/me/" + id + "/question"));
        // Posting also creates the question's first entry under QA_Answers, keyed by its post_key,
        // and that entry points back to the question.
        assertEquals(id, TestSupport.read("QA_Answers/" + id + "/" + stored.get("post_key") + "/question_id"));

        // After a valid post the form finishes and starts the home screen with
        // fragment="question"; that extra turns the home pager to item 1, where the new question
        // shows in the grid.
        Intent back = TestSupport.nextStarted(form);
        assertTrue(form.isFinishing());
        assertEquals("question", back.getStringExtra("fragment"));
        MyMainActivity home = Robolectric.buildActivity(MyMainActivity.class, back).setup().get();
        TestSupport.idle();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.home_screen_viewpager)).getCurrentItem());
        RecyclerView grid = TestSupport.laidOut((RecyclerView) page(home, QAFragment.class).getView().findViewById(R.id.posts_recycler_view));
        assertTrue(TestSupport.texts(grid).contains("Best song to wake up to?"));
    }

    @Test
    public void answerWithSong() throws Exception {
        // Must run before QAAnswer1 is built, so the song search is pointed at the local server.
        startSearch();
        Map<String, Object> q = question("u2", "Ravi Shah", "Songs for a rainy day?");
        String qid = (String) q.get("question_id");
        StoriesActivityQA stories = Robolectric.buildActivity(StoriesActivityQA.class, questionIntent(q)).setup().get();
        // Called only to lay out the pager; the texts it returns are not used here.
        storyTexts(stories);
        ((RecyclerView) stories.findViewById(R.id.stories_recycler_view)).getChildAt(0).findViewById(R.id.answer_btn).performClick();
        Intent pick = TestSupport.nextStarted(stories);
        assertEquals(QAAnswer1.class.getName(), pick.getComponent().getClassName());
        assertEquals(qid, pick.getStringExtra("question_id"));

        QAAnswer1 songs = Robolectric.buildActivity(QAAnswer1.class, pick).setup().get();
        ((EditText) songs.findViewById(R.id.search_box)).setText("zzqx");
        // "zzqx" is expected to match nothing in the catalogue, so the list stays empty and the
        // "Song not found" toast appears.
        awaitSongs(songs, 0);
        assertEquals("Song not found", ShadowToast.getTextOfLatestToast());
        ((EditText) songs.findViewById(R.id.search_box)).setText("adele");
        // "adele" is expected to return two results, the first being "Rolling in the Deep".
        RecyclerView grid = awaitSongs(songs, 2);
        assertTrue(TestSupport.texts(grid).contains("Rolling in the Deep"));
        // No itunes_end_url is stored (nothing writes it): the badge opens the song without a suffix.
        grid.getChildAt(0).findViewById(R.id.apple_music_small).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/21/2000000002?i=1000000002&uo=4",
                Shadows.shadowOf(songs).getNextStartedActivity().getDataString());
        grid.getChildAt(0).performClick();
        Intent chosen = TestSupport.nextStarted(songs);
        assertEquals(QAAnswer2.class.getName(), chosen.getComponent().getClassName());
        assertEquals(qid, chosen.getStringExtra("question_id"));

        QAAnswer2 confirm = Robolectric.buildActivity(QAAnswer2.class, chosen).setup().get();
        confirm.findViewById(R.id.answer_btn).performClick();
        TestSupport.idle();
        Map<?, ?> entries = (Map<?, ?>) TestSupport.read("QA_Answers/" + qid);
        // Two entries sit under the question: the question's own post and the new answer.
        assertEquals(2, entries.size());
        Map<?, ?> answer = null;
        for (Object e : entries.values()) {
            // The database returns numbers as Long, so the question entry is found by comparing
            // against Long.valueOf(7); any other entry is the answer.
            if (!Long.valueOf(7).equals(((Map<?, ?>) e).get("post_type"))) {
                answer = (Map<?, ?>) e;
            }
        }
        assertEquals("Rolling in the Deep", answer.get("track_name"));
        assertEquals("me", answer.get("uid"));
        assertEquals("Mia Lane", answer.get("username"));
        assertEquals("Songs for a rainy day?", TestSupport.read("QA_User_Answers/me/" + qid + "/question"));

        // Confirming the answer reopens the pager for the same question, which now counts one
        // answer.
        Intent back = TestSupport.nextStarted(confirm);
        assertEquals(qid, back.getStringExtra("question_id"));
        List<String> shown = storyTexts(Robolectric.buildActivity(StoriesActivityQA.class, back).setup().get());
        assertTrue(shown.contains("1") && shown.contains("Answer") && shown.contains("Rolling in the Deep"));

        MyOwnProfile profile = Robolectric.buildActivity(MyOwnProfile.class).setup().get();
        ((ViewPager) profile.findViewById(R.id.viewpager)).setCurrentItem(3);
        TestSupport.idle();
        RecyclerView answers = TestSupport.laidOut((RecyclerView) page(profile, AnswerFragment.class).getView().findViewById(R.id.posts_recycler_view));
        assertTrue(TestSupport.texts(answers).contains("Songs for a rainy day?"));
    }

    @Test
    public void sharedWynkLinkFillsSongSearch() throws Exception {
        startSearch();
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Listen to Tum Hi Ho at http://wynk.in/u/8dK2bT4x on Wynk Music!");
        // The shared text is parsed for the song's title, which fills the search box; the search
        // then finds one result by its artist.
        QAAnswer1 songs = Robolectric.buildActivity(QAAnswer1.class, share).setup().get();
        assertEquals("Tum Hi Ho", ((EditText) songs.findViewById(R.id.search_box)).getText().toString());
        assertTrue(TestSupport.texts(awaitSongs(songs, 1)).contains("Arijit Singh"));
    }

    @Test
    public void sharedItunesAndBareSaavnLinksOpenSongSearch() throws Exception {
        startSearch();
        // The shared pages are not fetched: the stores' sites are not reachable here.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
        Robolectric.buildActivity(QAAnswer1.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://itunes.apple.com/us/album/the-album/123")).setup();
        QAAnswer1 songs = Robolectric.buildActivity(QAAnswer1.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://www.saavn.com/s/song/hindi/tum-hi-ho/abc")).setup().get();
        // Resets the executor override made above, so the later song search runs.
        ShadowPausedAsyncTask.reset();
        ((EditText) songs.findViewById(R.id.search_box)).setText("adele");
        assertTrue(TestSupport.texts(awaitSongs(songs, 2)).contains("Rolling in the Deep"));
    }

    private void startSearch() throws Exception {
        // start(0) binds to any free port and returns the one chosen, which is built into the
        // search address set as a system property.
        search = new SearchServer(SearchServer.CATALOGUE);
        int port = search.start(0);
        System.setProperty("symphony.search.url", "http://127.0.0.1:" + port + "/search");
    }

    /** The song search runs 1 s after typing stops, on other threads: waits up to 10 s for its results. */
    private static RecyclerView awaitSongs(QAAnswer1 songs, int count) throws InterruptedException {
        View spinner = songs.findViewById(R.id.spb);
        // Polls at most 200 times at 50 ms apiece, 10 s in all. It stops only when the item count
        // matches and the spinner is hidden; with count 0 the empty list would match before the
        // search had even run, so the spinner check is also needed.
        for (int i = 0; i < 200 && (songs.adapter.getItemCount() != count || spinner.getVisibility() == View.VISIBLE); i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        // Fails here if the wait ran out before the expected count appeared.
        assertEquals(count, songs.adapter.getItemCount());
        return TestSupport.laidOut((RecyclerView) songs.findViewById(R.id.recycler_view));
    }

    /** The texts of the question card and then of each answer card, paging through the story pager. */
    private static List<String> storyTexts(Activity stories) {
        RecyclerView pager = TestSupport.laidOut((RecyclerView) stories.findViewById(R.id.stories_recycler_view));
        List<String> texts = TestSupport.texts(pager);
        // Each later position is scrolled to and laid out in turn, so texts of cards not yet on
        // screen are added. The same text may be listed more than once, which the callers'
        // contains checks allow.
        for (int i = 1; i < pager.getAdapter().getItemCount(); i++) {
            pager.scrollToPosition(i);
            texts.addAll(TestSupport.texts(TestSupport.laidOut(pager)));
        }
        return texts;
    }

    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        // Idled first so that fragments added by a click or a pager change are attached before the
        // manager is searched; if none of the type is found, it throws AssertionError.
        TestSupport.idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A question as QAPostQuestionActivity posts it. */
    private static Map<String, Object> question(String uid, String name, String text) {
        DatabaseReference root = TestSupport.db();
        Map<String, Object> q = TestSupport.question(uid, name, text);
        String id = (String) q.get("question_id");
        String postKey = (String) q.get("post_key");
        // The same map goes to three places: the question list, the question's own first entry
        // under QA_Answers and the author's list of questions.
        root.child("QA_Questions").child(id).setValue(q);
        root.child("QA_Answers").child(id).child(postKey).setValue(q);
        root.child("QA_User_Questions").child(uid).child(id).setValue(q);
        TestSupport.idle();
        return q;
    }

    /** An answer as QAAnswer2 publishes it: a post under the question, and the question under the user. */
    private static void answer(Map<String, Object> q, String uid, String name, String track) {
        String qid = (String) q.get("question_id");
        // TestSupport.post returns the new entry's key, which is used to add the question_id link
        // to that entry.
        String key = TestSupport.post("QA_Answers/" + qid, uid, name, track);
        TestSupport.db().child("QA_Answers/" + qid + "/" + key + "/question_id").setValue(qid);
        TestSupport.db().child("QA_User_Answers/" + uid + "/" + qid).setValue(q);
        TestSupport.idle();
    }

    /** The intent QAFragment's card sends. */
    private static Intent questionIntent(Map<String, Object> q) {
        Map<?, ?> stored = (Map<?, ?>) TestSupport.read("QA_Questions/" + q.get("question_id"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriesActivityQA.class);
        for (String key : new String[]{"question_id", "color_text", "color_back", "question", "post_key", "uid", "user_thumbnail", "username"}) {
            // Every listed field is read back from the stored question and must be a String there,
            // or the cast fails.
            intent.putExtra(key, (String) stored.get(key));
        }
        // time is read back as a Long, the type the database uses for numbers, and post_type 7
        // marks the pager's post as a question.
        intent.putExtra("time", (Long) stored.get("time"));
        intent.putExtra("post_type", 7);
        return intent;
    }
}
