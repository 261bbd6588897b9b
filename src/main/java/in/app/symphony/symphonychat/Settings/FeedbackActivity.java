/*
 * Collects free-text feedback and stores it under the "Feedback" node along with the sender's
 * display name, email and user id. A button click reads the text field and rejects empty input
 * with a toast. Otherwise it writes one new record under a generated key and reports the outcome
 * in the write's completion callback.
 */
package in.app.symphony.symphonychat.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends AppCompatActivity {

    Button feedback_btn;
    EditText feedback_et;
    TextInputLayout tel;
    String feedback;
    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a screen-view hit on each resume whenever the application supplied a tracker.
        if(mTracker!=null) {
            mTracker.setScreenName("FeedbackActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        SymphonyChat application = (SymphonyChat)getApplication();
        mTracker = application.getDefaultTracker();

        feedback_btn = findViewById(R.id.btn_feedback);
        tel = findViewById(R.id.feedback_box);

        feedback_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads through the TextInputLayout's own EditText. Only an empty string is
                // rejected, so text made only of spaces is still sent.
                feedback = tel.getEditText().getText().toString();

                if(feedback.isEmpty()) {

                    Toast t =  Toast.makeText(FeedbackActivity.this, "Enter the Feedback Please!", Toast.LENGTH_LONG);
                    t.show();
                } else {

                    DatabaseReference feedbackRef = FirebaseDatabase.getInstance().getReference().child("Feedback");
                    // All three values come from the current Firebase user, so a signed-in user is
                    // required; getCurrentUser() returns null otherwise.
                    String reported_by_name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                    String reported_by_email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                    String reported_by_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // push().getKey() creates a new unique, time-ordered key on the client without
                    // writing anything. The record itself is written by updateChildren below.
                    String key = feedbackRef.push().getKey().toString();
                    Map post_data = new HashMap();
                    post_data.put("feedback", feedback);
                    post_data.put("reported_by_name", reported_by_name);
                    post_data.put("reported_by_email", reported_by_email);
                    post_data.put("reported_by_id", reported_by_id);
                    Map post_map = new HashMap();
                    // Wrapping the record in a map keyed by the new key makes updateChildren write
                    // it at Feedback/<key> and leave other feedback children untouched.
                    post_map.put(key,post_data);

                    // The listener runs once, after the server accepts or rejects the write.
                    feedbackRef.updateChildren(post_map, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            // On failure a message is shown and the text is kept. On success the
                            // field is cleared and settings is opened without finishing this
                            // screen.
                            if(databaseError==null) {
                                Toast t = Toast.makeText(FeedbackActivity.this, "Thank you for your feedback!", Toast.LENGTH_LONG);
                                t.show();
                                tel.getEditText().setText("");
                                Intent feedback_intent = new Intent(FeedbackActivity.this, SettingsMenuActivity.class);
                                startActivity(feedback_intent);
                            } else {
                                Toast t = Toast.makeText(FeedbackActivity.this, "Could not send your feedback. Please try again.", Toast.LENGTH_LONG);
                                t.show();
                            }
                        }
                    });
                }
            }
        });
    }
}
