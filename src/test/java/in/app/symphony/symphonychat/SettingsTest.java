/*
 * Robolectric tests for the settings screen: the privacy switch, sharing, the library list, post
 * reports, feedback and logging out. Each test starts after a reset with me signed in and reaches
 * settings through its own profile's menu with openSettings. It taps preference rows by key with
 * tap and moves into each started screen with follow. It then checks the database values, toasts
 * and intents those screens leave behind.
 */
package in.app.symphony.symphonychat;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.design.widget.TextInputLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

import in.app.symphony.symphonychat.LoginandRegister.LoginActivity;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.Settings.FeedbackActivity;
import in.app.symphony.symphonychat.Settings.OpenSourceLibActivity;
import in.app.symphony.symphonychat.Settings.ReportPostActivity;
import in.app.symphony.symphonychat.Settings.SettingsMenuActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        TestSupport.reset();
        TestSupport.signIn("me", "Mia Lee");
    }

    /** Settings as the user reaches it: the settings item of their own profile's menu. */
    private static SettingsMenuActivity openSettings() {
        // The profile is built from an explicit intent. The menu click must start
        // SettingsMenuActivity, and that activity is then built from the very intent the profile
        // started.
        MyOwnProfile profile = TestSupport.open(MyOwnProfile.class, new Intent(RuntimeEnvironment.getApplication(), MyOwnProfile.class));
        shadowOf(profile).clickMenuItem(R.id.btn_settings_menu);
        Intent next = TestSupport.nextStarted(profile);
        assertEquals(SettingsMenuActivity.class.getName(), next.getComponent().getClassName());
        return TestSupport.open(SettingsMenuActivity.class, next);
    }

    private static PreferenceFragment preferences(SettingsMenuActivity settings) {
        // The settings list is a framework PreferenceFragment, not a support one, so it is found
        // through getFragmentManager in settings_container.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    /** Taps the preference's row in the settings list. */
    private static void tap(SettingsMenuActivity settings, String key) {
        ListView list = (ListView) preferences(settings).getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Rows are matched by Preference key rather than by title, and items that are not
        // Preferences are skipped. performItemClick with a freshly built row view acts like a tap,
        // and idle lets the writes that follow finish.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                TestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /**
     * Asserts that the next started intent targets type, then builds that activity from it; the
     * test fails if the screen launched anything else.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = TestSupport.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return TestSupport.open(type, next);
    }

    /**
     * The boxes are TextInputLayouts, so the text goes into their inner EditText.
     */
    private static void type(Activity activity, int box, String text) {
        ((TextInputLayout) activity.findViewById(box)).getEditText().setText(text);
    }

    @Test
    public void privateSwitchShareAndOpenSourceLibraries() {
        SettingsMenuActivity settings = openSettings();
        SwitchPreference privacy = (SwitchPreference) preferences(settings).findPreference("profile_switch");
        // The switch starts off. Each tap flips the switch and Users/me/private_boolean together,
        // first to true and then back to false.
        assertFalse(privacy.isChecked());
        tap(settings, "profile_switch");
        assertEquals(true, TestSupport.read("Users/me/private_boolean"));
        assertTrue(privacy.isChecked());
        tap(settings, "profile_switch");
        assertEquals(false, TestSupport.read("Users/me/private_boolean"));

        tap(settings, "key_share_app");
        // Sharing goes through a chooser whose EXTRA_INTENT is a text/plain ACTION_SEND carrying
        // the app's store link.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=in.app.symphony.symphonychat"));

        tap(settings, "key_open_source_libraries");
        OpenSourceLibActivity libraries = follow(settings, OpenSourceLibActivity.class);
        // The collected texts are turned into one string, so the library name may sit inside a
        // longer text.
        assertTrue(TestSupport.texts(libraries.getWindow().getDecorView()).toString().contains("Picasso"));
    }

    @Test
    public void reportAPostAndSendFeedback() {
        SettingsMenuActivity settings = openSettings();
        tap(settings, "key_report_post");
        ReportPostActivity report = follow(settings, ReportPostActivity.class);
        // An empty report shows a toast and must leave Reports unwritten.
        report.findViewById(R.id.btn_report).performClick();
        TestSupport.idle();
        assertEquals("Describe the post please!", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.read("Reports"));
        type(report, R.id.report_box, "Spam link in a story");
        report.findViewById(R.id.btn_report).performClick();
        TestSupport.idle();
        // The single report sits under a generated key, so it is taken as the first value. It
        // carries the text and the reporter's name, email and id, and the report screen finishes
        // after sending.
        Map<?, ?> reports = (Map<?, ?>) TestSupport.read("Reports");
        assertEquals(1, reports.size());
        Map<?, ?> entry = (Map<?, ?>) reports.values().iterator().next();
        assertEquals("Spam link in a story", entry.get("report"));
        assertEquals("Mia Lee", entry.get("reported_by_name"));
        assertEquals("me@example.com", entry.get("reported_by_email"));
        assertEquals("me", entry.get("reported_by_id"));
        assertTrue(report.isFinishing());

        tap(settings, "key_feedback");
        FeedbackActivity feedback = follow(settings, FeedbackActivity.class);
        feedback.findViewById(R.id.btn_feedback).performClick();
        TestSupport.idle();
        assertEquals("Enter the Feedback Please!", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.feedback_box, "Love the quizzes");
        feedback.findViewById(R.id.btn_feedback).performClick();
        TestSupport.idle();
        // Feedback also sits under a generated key, so the first value is taken.
        Map<?, ?> sent = (Map<?, ?>) ((Map<?, ?>) TestSupport.read("Feedback")).values().iterator().next();
        assertEquals("Love the quizzes", sent.get("feedback"));
        assertEquals("Mia Lee", sent.get("reported_by_name"));
        assertEquals("me", sent.get("reported_by_id"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // After a send, the box is cleared and the screen starts SettingsMenuActivity again.
        assertEquals("", ((TextInputLayout) feedback.findViewById(R.id.feedback_box)).getEditText().getText().toString());
        assertEquals(SettingsMenuActivity.class.getName(), TestSupport.nextStarted(feedback).getComponent().getClassName());
    }

    @Test
    public void logOutSignsOutOfBothAndOpensLogin() {
        // A current Facebook access token is installed first, so the test can check that logout
        // clears it along with the Firebase user.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token", "app-id", "fb-user", Collections.<String>emptyList(),
                Collections.<String>emptyList(), AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
        SettingsMenuActivity settings = openSettings();
        tap(settings, "key_logout");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(AccessToken.getCurrentAccessToken());
        // Logout removes device_token but leaves a value under online.
        assertNull(TestSupport.read("Users/me/device_token"));
        assertNotNull(TestSupport.read("Users/me/online"));
        Intent login = TestSupport.nextStarted(settings);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Only these two flag bits are compared, so other flags on the intent do not matter;
        // together they make login the root of a fresh task.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, login.getFlags() & flags);
        assertTrue(settings.isFinishing());
    }
}
