/*
 * Collects a free-text report and writes it under a new push key in Reports, together with the
 * signed-in user's name, email and uid. An empty text only shows a toast and writes nothing. The
 * write goes through updateChildren with a one-entry map keyed by the push key. Its completion
 * listener decides whether the screen finishes or stays open for another try.
 */
package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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

/**
 * Lets the user report a post to "Reports", in the same shape as FeedbackActivity. The entry also
 * stores the user's display name, email and uid.
 */
public class ReportPostActivity extends AppCompatActivity {

    Button report_btn;
    TextInputLayout tel;
    /**
     * Holds the text from the most recent click and is overwritten on every press.
     */
    String report;
    Tracker mTracker;

    @Override
    protected void onResume() {
        super.onResume();

        if(mTracker!=null) {
            mTracker.setScreenName("ReportPostActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_post);

        SymphonyChat application = (SymphonyChat)getApplication();
        mTracker = application.getDefaultTracker();

        report_btn = findViewById(R.id.btn_report);
        tel = findViewById(R.id.report_box);

        report_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is used exactly as typed, untrimmed, so only a zero-length string
                // counts as empty.
                report = tel.getEditText().getText().toString();

                if(report.isEmpty()) {

                    Toast.makeText(ReportPostActivity.this, "Describe the post please!", Toast.LENGTH_LONG).show();
                } else {

                    DatabaseReference reportRef = FirebaseDatabase.getInstance().getReference().child("Reports");
                    // A user must be signed in here, because each of the three lookups reads
                    // getCurrentUser again.
                    String reported_by_name = FirebaseAuth.getInstance().getCurrentUser().getDisplayName();
                    String reported_by_email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                    String reported_by_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                    // push().getKey() makes a unique, time-ordered key on the client without
                    // writing anything, so the entry only appears once updateChildren runs.
                    String key = reportRef.push().getKey();
                    Map post_data = new HashMap();
                    post_data.put("report", report);
                    post_data.put("reported_by_name", reported_by_name);
                    post_data.put("reported_by_email", reported_by_email);
                    post_data.put("reported_by_id", reported_by_id);
                    Map post_map = new HashMap();
                    // Example: with key K the update writes Reports/K/report,
                    // Reports/K/reported_by_name and the other two fields in one call, leaving
                    // every other report untouched.
                    post_map.put(key,post_data);

                    reportRef.updateChildren(post_map, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            // On success this screen closes, back to settings.
                            if(databaseError==null) {
                                Toast.makeText(ReportPostActivity.this, "Thank you, we will look into it!", Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                // On failure the text field keeps its content, so the user can
                                // simply press the button again.
                                Toast.makeText(ReportPostActivity.this, "Could not send the report, please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
