package in.app.symphony.symphonychat;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shared steps for the tests: a clean database, signing in, idling, reading what a screen shows. */
public final class TestSupport {

    public static final String PREVIEW = "http://127.0.0.1/preview.m4a";
    public static final String ITUNES = "https://itunes.apple.com/us/album/song/123?i=456";

    private TestSupport() {
    }

    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Empties the database stand-in and signs out. The stand-in lives as long as the test process, so the
     * listeners of earlier tests' screens (which a real process would have lost) are dropped first.
     */
    public static void reset() {
        dropListeners();
        FirebaseAuth.getInstance().signOut();
        db().removeValue();
        idle();
    }

    public static void dropListeners() {
        try {
            Field registrations = FirebaseDatabase.class.getDeclaredField("registrations");
            registrations.setAccessible(true);
            synchronized (FirebaseDatabase.getInstance()) {
                ((List<?>) registrations.get(FirebaseDatabase.getInstance())).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** A Google ID token (JWT) whose claims carry the uid and the name, as the sign-in service issues it. */
    public static String token(String uid, String name) {
        try {
            JSONObject claims = new JSONObject().put("sub", uid).put("name", name)
                    .put("picture", "http://127.0.0.1/" + uid + ".jpg").put("email", uid + "@example.com");
            int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
            return Base64.encodeToString("{\"alg\":\"none\"}".getBytes("UTF-8"), flags) + "."
                    + Base64.encodeToString(claims.toString().getBytes("UTF-8"), flags) + ".sig";
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in through the auth stand-in and writes Users/<uid> as LoginActivity writes it. */
    public static void signIn(String uid, String name) {
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token(uid, name), null));
        addUser(uid, name);
    }

    public static void addUser(String uid, String name) {
        Map<String, Object> user = new HashMap<>();
        user.put("name", name);
        user.put("l_name", name.toLowerCase());
        user.put("status", "Hi! Welcome to my Symphony!");
        user.put("image", "default");
        user.put("thumb_image", "default");
        user.put("device_token", "token-" + uid);
        user.put("type", "0");
        user.put("private_boolean", false);
        db().child("Users").child(uid).setValue(user);
        idle();
    }

    /** Marks the first-run tour of the home tabs as seen (its first step switches to the trending tab). */
    public static void tourSeen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("material_showcaseview_prefs", 0).edit()
                .putBoolean("status_Welcome12345990777!", true).commit();
    }

    /** Reads a value from the database stand-in as the app reads it. */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        idle();
        return activity;
    }

    /** Lays a list out on a phone-sized screen, so that its rows are bound. */
    public static RecyclerView laidOut(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Writes a post at path/<key> as PostStep2 publishes it, plus the video id the pagers read. */
    public static String post(String path, String owner, String username, String track) {
        String key = db().child(path).push().getKey();
        Map<String, Object> p = new HashMap<>();
        p.put("uid", owner);
        p.put("username", username);
        p.put("user_thumbnail", "http://127.0.0.1/" + owner + ".jpg");
        p.put("private_boolean", false);
        p.put("time", ServerValue.TIMESTAMP);
        p.put("time_order", -System.currentTimeMillis());
        p.put("pri", key);
        p.put("post_key", key);
        p.put("post_type", 1);
        p.put("track_name", track);
        p.put("artist_name", "The Artist");
        p.put("track_image", "http://127.0.0.1/art.jpg");
        p.put("image", "http://127.0.0.1/art.jpg");
        p.put("preview_url", PREVIEW);
        p.put("itunes_music_url", ITUNES);
        p.put("album_name", "The Album");
        p.put("description", "Listen!");
        p.put("color", -16777216);
        p.put("youtube_url", "vid-" + track);
        db().child(path).child(key).setValue(p);
        idle();
        return key;
    }

    /** A question as QAPostQuestionActivity writes it (QA_Questions/<question_id>), not yet written. */
    public static Map<String, Object> question(String uid, String name, String text) {
        String id = db().child("QA_Questions").push().getKey();
        Map<String, Object> q = new HashMap<>();
        q.put("question", text);
        q.put("color_back", "#22264b");
        q.put("color_text", "#e6cf8b");
        q.put("uid", uid);
        q.put("user_thumbnail", "default");
        q.put("username", name);
        q.put("time", ServerValue.TIMESTAMP);
        q.put("post_type", 7);
        q.put("post_key", db().child("QA_Answers").child(id).push().getKey());
        q.put("question_id", id);
        return q;
    }

    /** What a list shows once its rows are bound and their own look-ups have answered. */
    public static List<String> shown(RecyclerView list) {
        laidOut(laidOut(list));
        idle();
        return texts(list);
    }

    /** Both sides of a follow, as the app's follow buttons write them. */
    public static void follow(String from, String fromName, String to, String toName) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("date", ServerValue.TIMESTAMP);
        entry.put("thumb_image", "default");
        entry.put("name", fromName);
        entry.put("name_x", toName);
        Map<String, Object> update = new HashMap<>();
        update.put("Follow/" + from + "/Following/" + to, entry);
        update.put("Follow/" + to + "/Followed_By/" + from, entry);
        db().updateChildren(update, null);
        idle();
    }

    /** The next activity this one started, skipping the platform's permission requests. */
    public static Intent nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The address of the next page this activity opened for viewing, skipping the other activities it started. */
    public static String nextViewed(Activity activity) {
        Intent intent;
        do {
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
        } while (intent != null && !Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent == null ? null : intent.getDataString();
    }

    /** The texts of the visible views, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
