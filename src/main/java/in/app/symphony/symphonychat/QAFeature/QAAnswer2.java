/*
 * Posts a chosen track as an answer to a question. onCreate copies the track details and the whole
 * question (text, colours, author, time, keys) from the Intent into fields, then paints the
 * question with its colours. The Answer button reads the user's Users entry once and passes it to
 * publish. publish writes the answer and the user's answered-question record in one updateChildren
 * call. On success it reopens StoriesActivityQA for the same question with the extras this screen
 * received; on failure it shows a toast.
 */
package in.app.symphony.symphonychat.QAFeature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the question and the chosen track, and publishes the track as an answer: an entry under
 * QA_Answers/<question_id> and the question under the user's QA_User_Answers.
 */
public class QAAnswer2 extends AppCompatActivity {
    ProgressDialog mProgressDialog;
    DatabaseReference mRootRef;
    String mCurrent_user_id, image, track_name, artist_name, preview_url, itunes_music_url, album_name;
    /**
     * The question's fields are used twice: to rebuild the answered-question record and to pass
     * the same question back to StoriesActivityQA.
     */
    String question_id, color_text, color_back, question, post_key, uid, user_thumbnail, username;
    long time;
    int post_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qaanswer2);

        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();

        image = getIntent().getStringExtra("image");
        track_name = getIntent().getStringExtra("track_name");
        artist_name = getIntent().getStringExtra("artist_name");
        preview_url = getIntent().getStringExtra("preview_url");
        itunes_music_url = getIntent().getStringExtra("itunes_music_url");
        album_name = getIntent().getStringExtra("album_name");
        question_id = getIntent().getStringExtra("question_id");
        color_text = getIntent().getStringExtra("color_text");
        color_back = getIntent().getStringExtra("color_back");
        question = getIntent().getStringExtra("question");
        post_key = getIntent().getStringExtra("post_key");
        uid = getIntent().getStringExtra("uid");
        user_thumbnail = getIntent().getStringExtra("user_thumbnail");
        username = getIntent().getStringExtra("username");
        // Defaults to 0 when the extra is missing, and that 0 is then stored in questionMap.
        time = getIntent().getLongExtra("time", 0);
        // Defaults to 7, the question type, when the extra is missing. The value is copied into
        // questionMap and into the return Intent.
        post_type = getIntent().getIntExtra("post_type", 7);

        TextView question_tv = findViewById(R.id.question_tv);
        question_tv.setText(question);
        // Parsed only when present. Color.parseColor accepts forms such as #RRGGBB and throws
        // IllegalArgumentException on anything it cannot parse.
        if (color_text != null) {
            question_tv.setTextColor(Color.parseColor(color_text));
        }
        if (color_back != null) {
            findViewById(R.id.qa_back).setBackgroundColor(Color.parseColor(color_back));
        }
        ((TextView) findViewById(R.id.answer_track_name_tv)).setText(track_name);
        ((TextView) findViewById(R.id.answer_artist_name_tv)).setText(artist_name);
        Picasso.with(this).load(image).into((ImageView) findViewById(R.id.answer_track_iv));

        mProgressDialog = new ProgressDialog(QAAnswer2.this);
        mProgressDialog.setMessage("Posting your answer!");

        Button answer_btn = findViewById(R.id.answer_btn);
        answer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgressDialog.show();
                // A single read of the profile, used only for the answer's name and thumbnail.
                mRootRef.child("Users").child(mCurrent_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        publish(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    private void publish(DataSnapshot userSnapshot) {
        // The key is created on the device before any write, so answerMap can hold its own
        // post_key.
        String answer_key = mRootRef.child("QA_Answers").child(question_id).push().getKey();

        // The answer, in the shape StoriesActivityQA binds; any post_type but 7 is an answer.
        Map answerMap = new HashMap();
        answerMap.put("post_type", 1);
        answerMap.put("post_key", answer_key);
        answerMap.put("question_id", question_id);
        answerMap.put("uid", mCurrent_user_id);
        answerMap.put("username", userSnapshot.child("name").getValue());
        answerMap.put("user_thumbnail", userSnapshot.child("thumb_image").getValue());
        // Filled in by the server, unlike the question's time, which is copied from the Intent.
        answerMap.put("time", ServerValue.TIMESTAMP);
        answerMap.put("track_name", track_name);
        answerMap.put("artist_name", artist_name);
        answerMap.put("track_image", image);
        answerMap.put("image", image);
        answerMap.put("preview_url", preview_url);
        answerMap.put("itunes_music_url", itunes_music_url);
        answerMap.put("album_name", album_name);

        // The answered question, in the shape the profile's answers tab reads.
        Map questionMap = new HashMap();
        questionMap.put("question", question);
        questionMap.put("color_back", color_back);
        questionMap.put("color_text", color_text);
        questionMap.put("uid", uid);
        questionMap.put("user_thumbnail", user_thumbnail);
        questionMap.put("username", username);
        questionMap.put("time", time);
        questionMap.put("post_type", post_type);
        questionMap.put("post_key", post_key);
        questionMap.put("question_id", question_id);

        // Both paths go in one updateChildren call, so the answer and the record are written
        // together or not at all.
        Map updateMap = new HashMap();
        updateMap.put("QA_Answers/" + question_id + "/" + answer_key, answerMap);
        // Keyed by question_id, not a push key. Answering the same question again overwrites this
        // record, while QA_Answers gets a new entry each time.
        updateMap.put("QA_User_Answers/" + mCurrent_user_id + "/" + question_id, questionMap);

        mRootRef.updateChildren(updateMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                mProgressDialog.dismiss();
                if (databaseError == null) {
                    // Back to the question. CLEAR_TOP replaces the question screen this answer
                    // started from, so Back does not return to the song search.
                    Intent intent = new Intent(QAAnswer2.this, StoriesActivityQA.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("question_id", question_id);
                    intent.putExtra("color_text", color_text);
                    intent.putExtra("color_back", color_back);
                    intent.putExtra("question", question);
                    intent.putExtra("post_key", post_key);
                    intent.putExtra("uid", uid);
                    intent.putExtra("user_thumbnail", user_thumbnail);
                    intent.putExtra("username", username);
                    intent.putExtra("time", time);
                    // Passes back the same extras this screen received, so the question screen can
                    // rebuild itself without another read.
                    intent.putExtra("post_type", post_type);
                    startActivity(intent);
                    finish();
                } else {
                    // The dialog is already dismissed, so the user can tap Answer again.
                    Toast.makeText(getApplicationContext(), "Oops, there was an error!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
