/*
 * Robolectric tests for one-to-one chat and the music bot. Each test starts from
 * TestSupport.reset, with "me" signed in as Mia and a second user bob. It then drives real
 * activities by clicking views and following the intents they start, checking both what is shown
 * and what is stored in the database. Local HTTP servers for song search and the bot are started
 * on demand and their URLs are passed through system properties. tearDown stops the servers and
 * clears the properties.
 */
package in.app.symphony.symphonychat;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.apple.itunes.SearchServer;
import com.google.firebase.database.ServerValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ai.api.ChatbotServer;
import in.app.symphony.symphonychat.ChatFeature.ChatActivity;
import in.app.symphony.symphonychat.ChatFeature.ChatMusicAdd;
import in.app.symphony.symphonychat.ChatbotFeature.ChatbotActivity;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chats and the music bot. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Set only by the tests that need them, which is why tearDown checks each for null before
     * stopping it.
     */
    private SearchServer search;
    private ChatbotServer bot;

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn("me", "Mia");
        TestSupport.addUser("bob", "Bob");
    }

    @After
    public void tearDown() {
        if (search != null) {
            search.stop();
        }
        if (bot != null) {
            bot.stop();
        }
        // Cleared even when no server was started, so a property set in one test never leaks into
        // the next.
        System.clearProperty("symphony.search.url");
        System.clearProperty("symphony.chatbot.url");
    }

    @Test
    public void conversationOpensChatThatSendsTextAndSong() throws Exception {
        search = new SearchServer(SearchServer.CATALOGUE);
        // start(0) binds any free port and returns it, so the URL uses the port actually bound.
        System.setProperty("symphony.search.url", "http://127.0.0.1:" + search.start(0) + "/search");
        // The message is written before the home screen opens, so the chats list has an unseen
        // message from Bob when it first loads.
        send("bob", "me", "Hi there");
        MyMainActivity main = home();
        main.findViewById(R.id.bottombaritem_chat).performClick();
        RecyclerView chats = main.findViewById(R.id.friends_list);
        List<String> row = TestSupport.shown(chats);
        // The row must show both the sender's name and the "new" marker for an unseen message.
        assertTrue(row.toString(), row.contains("Bob") && row.contains("new"));

        chats.getChildAt(0).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("bob", started.getStringExtra("user_id"));
        assertEquals("Bob", started.getStringExtra("user_name"));
        assertEquals("default", started.getStringExtra("user_dp"));
        ChatActivity chat = TestSupport.open(ChatActivity.class, started);
        RecyclerView messages = chat.findViewById(R.id.messages_list);
        assertTrue(TestSupport.shown(messages).contains("Hi there"));
        // Opening the chat marks Bob's message to me as seen, so the chats list drops "new".
        assertEquals(true, only("messages/me/bob").get("seen"));
        assertFalse(TestSupport.shown(chats).contains("new"));

        ((EditText) chat.findViewById(R.id.chat_message_view)).setText("Hello Bob");
        chat.findViewById(R.id.chat_send_btn).performClick();
        TestSupport.idle();
        Map<String, Object> mine = find("messages/me/bob", "Hello Bob");
        Map<String, Object> theirs = find("messages/bob/me", "Hello Bob");
        // Sending writes two copies: the sender's copy is already seen and the receiver's is not.
        // Both sides' Message_list entries get a server date and a local priority.
        assertEquals(true, mine.get("seen"));
        assertEquals(false, theirs.get("seen"));
        assertEquals("me", theirs.get("from"));
        assertTrue(TestSupport.read("Message_list/bob/me/date") instanceof Long);
        assertTrue(TestSupport.read("Message_list/me/bob/priority") instanceof Long);

        chat.findViewById(R.id.chat_add_song_btn).performClick();
        Intent pick = TestSupport.nextStarted(chat);
        assertEquals(ChatMusicAdd.class.getName(), pick.getComponent().getClassName());
        final ChatMusicAdd picker = TestSupport.open(ChatMusicAdd.class, pick);
        ((EditText) picker.findViewById(R.id.search_box)).setText("adele");
        final RecyclerView songs = picker.findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picker.findViewById(R.id.spb).getVisibility() != View.VISIBLE
                        && songs.getAdapter().getItemCount() == 2;
            }
        });
        assertTrue(TestSupport.shown(songs).contains("Rolling in the Deep"));
        // No itunes_end_url is stored (nothing writes it): the badge opens the song without a suffix.
        songs.getChildAt(0).findViewById(R.id.apple_music_small).performClick();
        TestSupport.idle();
        assertEquals("https://geo.itunes.apple.com/us/album/21/2000000002?i=1000000002&uo=4",
                shadowOf(picker).getNextStartedActivity().getDataString());
        songs.getChildAt(0).performClick();
        // Tapping a song row sets result code 2 and finishes the picker. The test then hands that
        // result to the chat itself through receiveResult.
        assertEquals(2, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(pick, 2, shadowOf(picker).getResultIntent());
        TestSupport.idle();
        // The chat turns the returned song into a message, found in bob's copy of the thread by
        // its title.
        Map<String, Object> song = find("messages/bob/me", "Rolling in the Deep");
        assertEquals("song", song.get("type"));
        assertEquals("Adele", song.get("artist_name"));
        assertEquals(false, song.get("seen"));
        List<String> lines = TestSupport.shown(messages);
        assertTrue(lines.toString(), lines.contains("Hello Bob") && lines.contains("Rolling in the Deep")
                && lines.contains("Adele"));
    }

    @Test
    public void emptyTextIsNotSent() {
        // Opens the chat directly with the three extras that a chats row passes.
        ChatActivity chat = TestSupport.open(ChatActivity.class, new Intent()
                .putExtra("user_id", "bob").putExtra("user_name", "Bob").putExtra("user_dp", "default"));
        ((EditText) chat.findViewById(R.id.chat_message_view)).setText("   ");
        chat.findViewById(R.id.chat_send_btn).performClick();
        TestSupport.idle();
        // Neither node exists after the click, so whitespace-only text writes nothing at all, not
        // even a Message_list date.
        assertNull(TestSupport.read("messages"));
        assertNull(TestSupport.read("Message_list"));
    }

    @Test
    public void homeBotButtonGreetsAndAnswers() throws Exception {
        bot = new ChatbotServer(0);
        bot.start();
        System.setProperty("symphony.chatbot.url", "http://127.0.0.1:" + bot.getPort() + "/v1/");
        Map<String, Object> greeting = new HashMap<>();
        greeting.put("show", "How do you feel today?");
        greeting.put("actual", "I feel happy");
        // beat_home supplies both the line the bot shows first and the text passed on as the
        // "actual" extra.
        TestSupport.db().child("beat_home").setValue(greeting);
        MyMainActivity main = home();
        main.findViewById(R.id.circleButton).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(ChatbotActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("I feel happy", started.getStringExtra("actual"));
        TestSupport.idle();
        // Opening the bot from home also awards the user one chatbot point.
        assertEquals(1L, TestSupport.read("points/me/chatbot"));

        ListView lines = botLines(TestSupport.open(ChatbotActivity.class, started), 2);
        assertEquals("Bot: How do you feel today?", lines.getItemAtPosition(0));
        assertEquals("Bot: Feeling happy? Try Happy by Pharrell Williams.", lines.getItemAtPosition(1));
    }

    @Test
    public void chatsBotRowShowsErrorWhenBotUnreachable() throws Exception {
        // The server is started and then stopped at once, so its port is known but the bot request
        // made there fails.
        ChatbotServer stopped = new ChatbotServer(0);
        stopped.start();
        System.setProperty("symphony.chatbot.url", "http://127.0.0.1:" + stopped.getPort() + "/v1/");
        stopped.stop();
        MyMainActivity main = home();
        main.findViewById(R.id.bottombaritem_chat).performClick();
        TestSupport.idle();
        main.findViewById(R.id.talk_to_chatbot).performClick();
        Intent started = TestSupport.nextStarted(main);
        assertEquals(ChatbotActivity.class.getName(), started.getComponent().getClassName());
        ListView lines = botLines(TestSupport.open(ChatbotActivity.class, started), 1);
        // A failed request leaves exactly one line, the bot's error message.
        assertEquals("Bot: Sorry, I could not reach the music bot.", lines.getItemAtPosition(0));
    }

    /** Writes a message as ChatActivity.sendMessage does. */
    private static void send(String from, String to, String text) {
        // The one push key is reused for both copies, so the two threads hold the same message
        // under the same key.
        String key = TestSupport.db().child("messages").child(from).child(to).push().getKey();
        Map<String, Object> update = new HashMap<>();
        // Each row is {owner, other side, seen}. For example, send("bob", "me", ...) writes
        // messages/bob/me/K with seen true and messages/me/bob/K with seen false.
        for (String[] side : new String[][]{{from, to, "true"}, {to, from, "false"}}) {
            Map<String, Object> message = new HashMap<>();
            message.put("message", text);
            message.put("type", "text");
            message.put("time", ServerValue.TIMESTAMP);
            message.put("from", from);
            message.put("seen", Boolean.valueOf(side[2]));
            update.put("messages/" + side[0] + "/" + side[1] + "/" + key, message);
            update.put("Message_list/" + side[0] + "/" + side[1] + "/date", ServerValue.TIMESTAMP);
            update.put("Message_list/" + side[0] + "/" + side[1] + "/priority", System.currentTimeMillis());
        }
        // One multi-path update writes all six entries together. There is no completion listener,
        // so idle() afterwards runs the pending work.
        TestSupport.db().updateChildren(update, null);
        TestSupport.idle();
    }

    private static MyMainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyMainActivity main = TestSupport.open(MyMainActivity.class, new Intent());
        // The first-run tour has switched tabs; the user goes back to home.
        main.findViewById(R.id.bottombaritem_home).performClick();
        TestSupport.idle();
        return main;
    }

    /**
     * Polls until the bot list shows exactly count lines, and fails if it never gets there.
     */
    private static ListView botLines(ChatbotActivity chatbot, final int count) throws Exception {
        final ListView lines = chatbot.findViewById(R.id.chatbot_list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lines.getCount() == count;
            }
        });
        return lines;
    }

    private static Map<String, Object> only(String path) {
        // Asserts the thread holds exactly one message and returns it, so a duplicate write fails
        // the test.
        Map<String, Object> thread = (Map<String, Object>) TestSupport.read(path);
        assertEquals(1, thread.size());
        return (Map<String, Object>) thread.values().iterator().next();
    }

    /**
     * Looks a message up by its text across all keys of a thread, since push keys are not known in
     * advance. Exactly one match is required.
     */
    private static Map<String, Object> find(String path, String text) {
        List<Object> found = new ArrayList<>();
        for (Object message : ((Map<String, Object>) TestSupport.read(path)).values()) {
            if (text.equals(((Map<String, Object>) message).get("message"))) {
                found.add(message);
            }
        }
        assertEquals(1, found.size());
        return (Map<String, Object>) found.get(0);
    }

    /** Waits (bounded) for work on background threads, running the main looper meanwhile. */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of a 25 ms sleep, about ten seconds in all. Each round runs the main
        // looper so callbacks posted from background threads get delivered.
        for (int i = 0; i < 400 && !done.call(); i++) {
            TestSupport.idle();
            Thread.sleep(25);
        }
        // Checked once more after the loop, so a timeout fails here rather than at a later
        // assertion.
        assertTrue(done.call());
    }
}
