/*
 * Robolectric tests of the sign-up and first-run screens: Google and Facebook sign-in through
 * LoginActivity, the privacy and terms pages, the genre tile grid in Register3 with its
 * five-choice rule and referral dialog, and FollowfbFriends. Tests seed and read the database
 * through TestSupport, sign in through it or through a faked provider answer, and then check the
 * paths written and the next started intent. Facebook's background work never reaches the network:
 * setUp swaps the SDK executor for a list, and answerGraph later finds a held Graph request by
 * path and calls its callback with a built response. tearDown puts the SDK's own executor back so
 * other tests are not affected.
 */
package in.app.symphony.symphonychat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.LoginandRegister.FollowfbFriends;
import in.app.symphony.symphonychat.LoginandRegister.LoginActivity;
import in.app.symphony.symphonychat.LoginandRegister.Register3;
import in.app.symphony.symphonychat.Settings.PrivacyPolicyActivity;
import in.app.symphony.symphonychat.Settings.TandCActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Google and Facebook sign-in, privacy and terms, genre choice, referral code, Facebook friends. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Uids of the two accounts, named Symphony and Discover, that a new Google user ends up
     * following; the Facebook test checks the first.
     */
    private static final String SYMPHONY = "Nyl7CgvQXQd9MJAx7IP68cIsC5W2";
    private static final String DISCOVER = "i3QZgP4FI6hW3CE9sflVc4MN2NK2";

    // The Facebook SDK's background work (Graph requests included) is held here instead of going to Facebook.
    private final List<Runnable> held = new ArrayList<>();
    /**
     * The SDK's executor as it was before setUp, kept so tearDown can restore it.
     */
    private Executor facebookExecutor;

    @Before
    public void setUp() {
        TestSupport.reset();
        // Clears any Facebook token left from an earlier test, so LoginActivity starts signed out
        // of Facebook.
        AccessToken.setCurrentAccessToken(null);
        facebookExecutor = FacebookSdk.getExecutor();
        // held::add queues each task instead of running it; nothing in held runs unless
        // answerGraph picks it.
        FacebookSdk.setExecutor(held::add);
    }

    @After
    public void tearDown() {
        FacebookSdk.setExecutor(facebookExecutor);
    }

    @Test
    public void googleSignInCreatesNewUserOrOpensHomeForKnownUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // g1 has no user yet, so sign-in creates one and sends it to Register3.
        googleSignIn(login, "g1", "Gita Rao");
        assertEquals(Register3.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        // l_name holds the name in lower case: Gita Rao becomes gita rao.
        assertEquals("gita rao", TestSupport.read("Users/g1/l_name"));
        assertEquals("http://127.0.0.1/g1.jpg", TestSupport.read("Users/g1/thumb_image"));
        assertEquals("Hi! Welcome to my Symphony!", TestSupport.read("Users/g1/status"));
        // For each house account, the new user's Following entry carries the house name, and the
        // house's Followed_By entry carries the user's name, photo and a Long date.
        for (String[] house : new String[][]{{SYMPHONY, "Symphony"}, {DISCOVER, "Discover"}}) {
            assertEquals(house[1], TestSupport.read("Follow/g1/Following/" + house[0] + "/name_x"));
            Map<?, ?> followedBy = (Map<?, ?>) TestSupport.read("Follow/" + house[0] + "/Followed_By/g1");
            assertEquals("Gita Rao", followedBy.get("name"));
            assertEquals(house[1], followedBy.get("name_x"));
            assertEquals("http://127.0.0.1/g1.jpg", followedBy.get("thumb_image"));
            assertTrue(followedBy.get("date") instanceof Long);
        }

        // A second sign-in of the same g1 finds the existing user and goes straight to
        // MyMainActivity.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        googleSignIn(again, "g1", "Gita Rao");
        assertEquals(MyMainActivity.class.getName(), TestSupport.nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void facebookSignInWritesFbIdAndOpensRegister3() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The Facebook button starts FacebookActivity for a result rather than signing in inline.
        login.findViewById(R.id.button_facebook_login).performClick();
        Intent dialog = TestSupport.nextStarted(login);
        assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
        // Answer as FacebookActivity does: the login request it was given, with the access token.
        Parcelable request = dialog.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Token for f1 with Facebook user id fb-f1 and three permissions; the nulls leave declined
        // permissions and the three dates unset.
        AccessToken token = new AccessToken(TestSupport.token("f1", "Farah Ali"), FacebookSdk.getApplicationId(), "fb-f1",
                Arrays.asList("email", "public_profile", "user_friends"), null, AccessTokenSource.WEB_VIEW, null, null, null);
        // The token result is built by LoginClient.Result's own factory, reached by reflection,
        // from the same request object the activity was started with.
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Delivers RESULT_OK with that data to LoginActivity, as if FacebookActivity had finished.
        Shadows.shadowOf(login).receiveResult(dialog, Activity.RESULT_OK, data);
        TestSupport.idle();

        assertEquals(View.VISIBLE, login.findViewById(R.id.textView4).getVisibility());
        // Fb_Id stores the Facebook user id, the value FollowfbFriends compares with the ids in
        // the friends answer.
        assertEquals("fb-f1", TestSupport.read("Users/f1/Fb_Id"));
        assertEquals("Farah Ali", TestSupport.read("Users/f1/name"));
        assertEquals("Symphony", TestSupport.read("Follow/" + SYMPHONY + "/Followed_By/f1/name_x"));
        assertEquals(Register3.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void privacyPolicyAndTermsShowTheirText() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.privacy_btn).performClick();
        // shownHtml checks which screen was started, opens it with that intent and returns the
        // HTML its WebView loaded.
        assertTrue(shownHtml(TestSupport.nextStarted(login), PrivacyPolicyActivity.class).contains("<h3>Privacy Policy</h3>"));
        login.findViewById(R.id.terms_of_use_btn).performClick();
        assertTrue(shownHtml(TestSupport.nextStarted(login), TandCActivity.class).contains("<h3>Terms and Conditions</h3>"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void fiveChoicesFollowTheGenresAndGoHome() {
        TestSupport.signIn("me", "Mia Park");
        Register3 register = openRegister3();
        RecyclerView grid = register.findViewById(R.id.card_recycler_view);
        // Before any tap, tile 0's image is lightened with colorAccent.
        ImageView image = (ImageView) card(grid, 0).findViewById(R.id.genre_image);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(register, R.color.colorAccent), PorterDuff.Mode.LIGHTEN),
                image.getColorFilter());
        // Taps tiles 0 to 4 in priority order: hindi, rock, tamil, jazz, pop, five choices.
        for (int i = 0; i < 5; i++) {
            card(grid, i).performClick();
        }
        // Tapping pop again takes it back out, leaving 4, and folk brings the count back to 5; the
        // writes below show pop missing.
        card(grid, 4).performClick();
        card(grid, 5).performClick();
        register.findViewById(R.id.next_btn).performClick();
        TestSupport.idle();

        Intent home = TestSupport.nextStarted(register);
        assertEquals(MyMainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("yes", home.getStringExtra("from"));
        // Language tiles go to Users/me/lang and genre tiles to Users/me/genres; only genre tiles
        // are followed, so hindi has no Following entry.
        assertEquals(new HashSet<>(Arrays.asList("hindi", "tamil")), new HashSet<>(((Map<?, ?>) TestSupport.read("Users/me/lang")).values()));
        assertEquals(3, ((Map<?, ?>) TestSupport.read("Users/me/genres")).size());
        for (String genre : new String[]{"rock", "jazz", "folk"}) {
            Map<?, ?> following = (Map<?, ?>) TestSupport.read("Follow/me/Following/" + genre);
            // name is the follower's own name; name_x is the followed account's, which is rock
            // music as written by addUser.
            assertEquals("Mia Park", following.get("name"));
            assertEquals(genre + " music", following.get("name_x"));
            assertEquals("Mia Park", TestSupport.read("Follow/" + genre + "/Followed_By/me/name"));
        }
        assertNull(TestSupport.read("Follow/me/Following/pop"));
        assertNull(TestSupport.read("Follow/me/Following/hindi"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void fewerThanFiveChoicesAsksForMore() {
        TestSupport.signIn("me", "Mia Park");
        Register3 register = openRegister3();
        RecyclerView grid = register.findViewById(R.id.card_recycler_view);
        // Four taps is one short of the five Next needs.
        for (int i = 0; i < 4; i++) {
            card(grid, i).performClick();
        }
        register.findViewById(R.id.next_btn).performClick();
        TestSupport.idle();
        assertEquals("Please select at least 5 items!", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.nextStarted(register));
        // When the rule fails nothing is written, not even the languages.
        assertNull(TestSupport.read("Users/me/lang"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aTileAfterTheThirtiethCanBeChosen() {
        TestSupport.signIn("me", "Mia Park");
        // Tiles t7 to t31 with priorities 7 to 31 join the six from openRegister3, giving 31 tiles
        // at positions 0 to 30.
        for (int i = 7; i <= 31; i++) {
            addTile("t" + i, "tile " + i, "genre", i);
        }
        RecyclerView grid = openRegister3().findViewById(R.id.card_recycler_view);
        // Bound as scrolling down the grid binds it.
        RecyclerView.Adapter adapter = grid.getAdapter();
        // Position 30 is the 31st tile; its holder is created and bound by hand, since it lies
        // outside the laid-out grid. createViewHolder's second argument is a view type, and the 30
        // here is passed as that type.
        RecyclerView.ViewHolder last = adapter.createViewHolder(grid, 30);
        adapter.bindViewHolder(last, 30);
        last.itemView.performClick();
        // check_image turning VISIBLE shows the tap chose the tile.
        assertEquals(View.VISIBLE, last.itemView.findViewById(R.id.check_image).getVisibility());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void facebookUserWithFriendsOnTheAppGoesToFollowThem() throws Exception {
        Register3 register = fiveChoicesAsFacebookUser();
        // A friends answer with one friend sends the user on to FollowfbFriends.
        answerGraph("/me/friends", "{\"data\":[{\"name\":\"Pablo Ruiz\",\"id\":\"fb-pub\"}]}");
        assertEquals(FollowfbFriends.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void facebookFriendsErrorGoesHome() throws Exception {
        Register3 register = fiveChoicesAsFacebookUser();
        // A null body is the error answer, and Register3 then goes home.
        answerGraph("/me/friends", null);
        assertEquals(MyMainActivity.class.getName(), TestSupport.nextStarted(register).getComponent().getClassName());
    }

    @Test
    public void referralCodeGivesBothTwoMoreMatches() {
        TestSupport.signIn("me", "Mia Park");
        TestSupport.addUser("friend", "Femi Obi");
        // Codes are stored both ways: code_for_match/uid gives the code, and
        // code_for_match_opp/code gives the uid back.
        TestSupport.db().child("code_for_match").child("me").setValue("ME42");
        TestSupport.db().child("code_for_match_opp").child("ME42").setValue("me");
        TestSupport.db().child("code_for_match").child("friend").setValue("K7Q2");
        TestSupport.db().child("code_for_match_opp").child("K7Q2").setValue("friend");
        // friend starts with 1 match left, so the reward below can be traced from 1 to 3.
        TestSupport.db().child("music_match_left").child("friend").child("no").setValue(1);
        Register3 register = Robolectric.buildActivity(Register3.class).setup().get();
        TestSupport.idle();
        // Opening Register3 gives me 2 matches before any code is used.
        assertEquals(2L, TestSupport.read("music_match_left/me/no"));

        register.findViewById(R.id.refer_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.editText);
        // Entering one's own code is refused with its own message.
        code.setText("ME42");
        dialog.findViewById(R.id.done_btn).performClick();
        TestSupport.idle();
        assertEquals("Please enter your friend's referral code!", ShadowToast.getTextOfLatestToast());
        // A code with no code_for_match_opp entry is refused, and the count stays at 2.
        code.setText("ZZZZ");
        dialog.findViewById(R.id.done_btn).performClick();
        TestSupport.idle();
        assertEquals("Please enter correct referral code!", ShadowToast.getTextOfLatestToast());
        assertEquals(2L, TestSupport.read("music_match_left/me/no"));

        // The spaces around the code are dropped before lookup, and each side gains 2 matches: me
        // goes from 2 to 4 and friend from 1 to 3.
        code.setText(" K7Q2 ");
        dialog.findViewById(R.id.done_btn).performClick();
        TestSupport.idle();
        assertEquals("You and your friend just got 2 extra Music Matches!", ShadowToast.getTextOfLatestToast());
        assertEquals(4L, TestSupport.read("music_match_left/me/no"));
        assertEquals(3L, TestSupport.read("music_match_left/friend/no"));
        assertFalse(dialog.isShowing());
        // Once a code is accepted, the refer button is disabled.
        assertFalse(register.findViewById(R.id.refer_btn).isEnabled());
    }

    @Test
    public void referralButtonOpensWhenMatchesAreLeft() {
        TestSupport.signIn("me", "Mia Park");
        // With one match left the refer dialog still opens.
        TestSupport.db().child("music_match_left").child("me").child("no").setValue(1);
        Register3 register = Robolectric.buildActivity(Register3.class).setup().get();
        TestSupport.idle();
        register.findViewById(R.id.refer_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }

    @Test
    public void followFacebookFriendsWhoUseTheApp() throws Exception {
        TestSupport.signIn("me", "Mia Park");
        // Three users with Facebook ids. priv is private, and stranger is not in the friends
        // answer given below.
        TestSupport.addUser("pub", "Pablo Ruiz");
        TestSupport.db().child("Users").child("pub").child("Fb_Id").setValue("fb-pub");
        TestSupport.addUser("priv", "Priya Das");
        TestSupport.db().child("Users").child("priv").child("Fb_Id").setValue("fb-priv");
        TestSupport.db().child("Users").child("priv").child("private_boolean").setValue(true);
        TestSupport.addUser("stranger", "Sam Lee");
        TestSupport.db().child("Users").child("stranger").child("Fb_Id").setValue("fb-stranger");
        FollowfbFriends screen = Robolectric.buildActivity(FollowfbFriends.class).setup().get();
        // Next stays hidden until the friends request is answered.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.next_activity).getVisibility());
        answerGraph("/me/friends", "{\"data\":[{\"name\":\"Pablo Ruiz\",\"id\":\"fb-pub\"},{\"name\":\"Priya Das\",\"id\":\"fb-priv\"}]}");
        TestSupport.idle();

        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_activity).getVisibility());
        // FbFriends gets one entry for each friend found among the users, 2 here, and the list
        // shows both.
        assertEquals(2, ((Map<?, ?>) TestSupport.read("FbFriends")).size());
        RecyclerView list = screen.findViewById(R.id.fb_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View pub = row(list, "Pablo Ruiz");
        pub.findViewById(R.id.follow_btn).performClick();
        TestSupport.idle();
        assertEquals("Following", ((Button) pub.findViewById(R.id.follow_btn)).getText().toString());
        assertEquals("Pablo Ruiz", TestSupport.read("Follow/me/Following/pub/name_x"));
        assertEquals("Mia Park", TestSupport.read("Follow/pub/Followed_By/me/name"));
        // Following a public user also adds a Message_list entry with a Long priority.
        assertTrue(TestSupport.read("Message_list/me/pub/priority") instanceof Long);
        // A second tap on the same friend follows nobody again and adds no points.
        pub.findViewById(R.id.follow_btn).performClick();
        TestSupport.idle();
        assertEquals(1L, TestSupport.read("points/pub/followers"));
        assertEquals(1L, TestSupport.read("points/me/following"));

        View priv = row(list, "Priya Das");
        priv.findViewById(R.id.follow_btn).performClick();
        TestSupport.idle();
        // A private user gets a request instead: Requested on the button, a Sent and Received pair
        // under Follow_Relations, and no Following entry.
        assertEquals("Requested", ((Button) priv.findViewById(R.id.follow_btn)).getText().toString());
        assertEquals("Priya Das", TestSupport.read("Follow_Relations/me/Follow_Request_Sent/priv/name_x"));
        assertEquals("Mia Park", TestSupport.read("Follow_Relations/priv/Follow_Request_Received/me/name"));
        assertNull(TestSupport.read("Follow/me/Following/priv"));

        // Next goes home once it is shown.
        screen.findViewById(R.id.next_activity).performClick();
        assertEquals(MyMainActivity.class.getName(), TestSupport.nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void followFacebookFriendsErrorStillOffersNext() throws Exception {
        TestSupport.signIn("me", "Mia Park");
        FollowfbFriends screen = Robolectric.buildActivity(FollowfbFriends.class).setup().get();
        answerGraph("/me/friends", null);
        // After an error answer, Next is shown anyway so the user is not stuck.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.next_activity).getVisibility());
    }

    /** Clicks google_btn and returns the account picker's answer: the signed-in account with its ID token. */
    private void googleSignIn(LoginActivity login, String uid, String name) throws Exception {
        // google_btn starts the account picker for a result; that intent is answered below.
        login.findViewById(R.id.google_btn).performClick();
        Intent picker = TestSupport.nextStarted(login);
        // Account JSON with id and tokenId from TestSupport.token, an expiry one hour ahead in
        // seconds, and the email and profile scopes.
        JSONObject account = new JSONObject().put("id", uid).put("tokenId", TestSupport.token(uid, name))
                .put("email", uid + "@example.com").put("displayName", name).put("obfuscatedIdentifier", uid)
                .put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray().put("email").put("profile"));
        // GoogleSignInAccount.zaa builds the account from that JSON, and the success status goes
        // with it, as the picker returns them.
        Intent data = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zaa(account.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        Shadows.shadowOf(login).receiveResult(picker, Activity.RESULT_OK, data);
        TestSupport.idle();
    }

    private String shownHtml(Intent intent, Class<? extends Activity> screen) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built with the started intent so it sees the same extras.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The shadow WebView records the last loadDataWithBaseURL call; its data field is the
        // HTML.
        return Shadows.shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Six genre/<key> tiles as the admin writes them, with their accounts, and Register3 showing them. The tests
     * using it run on a tall screen: a tile made below the fold after the first resize keeps re-laying the grid.
     */
    private Register3 openRegister3() {
        // Keys g9 down to g4 get priorities 1 to 6, and the grid shows hindi first and folk last,
        // so tiles are ordered by priority, not by key.
        String[][] tiles = {{"hindi", "language"}, {"rock", "genre"}, {"tamil", "language"}, {"jazz", "genre"},
                {"pop", "genre"}, {"folk", "genre"}};
        for (int i = 0; i < tiles.length; i++) {
            addTile("g" + (9 - i), tiles[i][0], tiles[i][1], i + 1);
            // Each tile also gets a user of the same uid, giving the follow entries a name_x such
            // as rock music.
            TestSupport.addUser(tiles[i][0], tiles[i][0] + " music");
        }
        Register3 register = Robolectric.buildActivity(Register3.class).setup().get();
        TestSupport.idle();
        return register;
    }

    private static void addTile(String key, String name, String type, int priority) {
        Map<String, Object> tile = new HashMap<>();
        tile.put("name", name);
        // Each tile points its image at a drawable in the app.
        tile.put("url", "android.resource://in.app.symphony.symphonychat/drawable/pop");
        tile.put("type", type);
        // uid is the tile name; chosen genre tiles are followed under that key, as
        // Follow/me/Following/rock shows.
        tile.put("uid", name);
        tile.put("priority", priority);
        TestSupport.db().child("genre").child(key).setValue(tile);
    }

    /** A Facebook user on Register3 who chose five tiles and pressed Next; the friends request is held. */
    private Register3 fiveChoicesAsFacebookUser() {
        // A FirebaseAuth sign-in with a Facebook credential makes Register3 ask Graph for friends
        // after Next; that request stays in held.
        FirebaseAuth.getInstance().signInWithCredential(FacebookAuthProvider.getCredential(TestSupport.token("me", "Mia Park")));
        TestSupport.addUser("me", "Mia Park");
        Register3 register = openRegister3();
        RecyclerView grid = register.findViewById(R.id.card_recycler_view);
        for (int i = 0; i < 5; i++) {
            card(grid, i).performClick();
        }
        register.findViewById(R.id.next_btn).performClick();
        TestSupport.idle();
        return register;
    }

    private static View card(RecyclerView grid, int position) {
        // No scrolling here: the tall h2000dp screen keeps every tile the tests tap laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String name) {
        // Measuring and laying out at 1080 by 1920 creates the rows as children before they are
        // searched by their text.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row whose texts include the name is returned.
            if (TestSupport.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + name);
    }

    /** Answers the held Graph request for this path with this body (null: an error, with no JSON), as Facebook's server would. */
    private void answerGraph(String path, String body) throws Exception {
        for (Runnable task : held) {
            // The SDK's tasks reach the executor as AsyncTask's inner runnables; other held tasks
            // are skipped.
            if (task.getClass().getEnclosingClass() != AsyncTask.class) {
                continue;
            }
            // this$0 is the inner runnable's field for its enclosing AsyncTask instance.
            Field outer = task.getClass().getDeclaredField("this$0");
            outer.setAccessible(true);
            Object asyncTask = outer.get(task);
            if (!(asyncTask instanceof GraphRequestAsyncTask)) {
                continue;
            }
            // getRequests is reached by reflection to read the requests this task carries.
            Method requests = GraphRequestAsyncTask.class.getDeclaredMethod("getRequests");
            requests.setAccessible(true);
            for (GraphRequest request : (List<GraphRequest>) requests.invoke(asyncTask)) {
                if (path.equals(request.getGraphPath())) {
                    // The response is built with no connection, the raw body, and its JSON or, for
                    // an error, null JSON.
                    Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(
                            GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
                    response.setAccessible(true);
                    // The task leaves held before its callback runs; the return right after keeps
                    // the loop from going on over the changed list.
                    held.remove(task);
                    request.getCallback().onCompleted(response.newInstance(request, null, body, body == null ? null : new JSONObject(body)));
                    TestSupport.idle();
                    return;
                }
            }
        }
        // Fails when no held request has this path.
        fail("no Graph request for " + path);
    }
}
