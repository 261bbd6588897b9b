/*
 * Lets the signed-in user write a question over a background and text color pair, and post it. A
 * button steps through five fixed pairs. When Post is tapped, the user's profile record is read
 * once to get the name and thumbnail. The question, the current colors and two new push keys go
 * into one map, and that map is written to three paths in sequence: the question node, an entry
 * under the answers node for that question, and the user's own question list. Each write starts
 * only after the previous one succeeds; full success opens the main screen. The color fields that
 * changeColors sets are read at post time, so the stored colors are the ones shown on screen.
 */
package in.app.symphony.symphonychat.QAFeature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.autofit.et.lib.AutoFitEditText;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class QAPostQuestionActivity extends AppCompatActivity {
    Button post_btn;
    AutoFitEditText question_tv;
    RelativeLayout qa_back;
    ProgressDialog mProgressDialog;
    DatabaseReference mRootRef,mDatabaseUser,mQA_questions,mQA_answers,mUser_Questions;
    String mCurrent_user_name,mCurrent_user_id,mUser_thumbnail;
    ImageButton color_btn;
    TextView guidelines_tv;
    /**
     * Current pair as #RRGGBB strings, stored unchanged in the posted question; onCreate replaces
     * these defaults through changeColors before the screen is shown.
     */
    String back_color_public="#000000";
    String text_color_public="#ffffff";
    // Index of the next color pair applied by changeColors()
    public static int i = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qapost_question);

        mRootRef = FirebaseDatabase.getInstance().getReference();
        // A signed-in user is required; this uid keys both the profile node and the per-user
        // question list below.
        mCurrent_user_id = FirebaseAuth.getInstance().getUid().toString();
        mDatabaseUser = mRootRef.child("Users").child(mCurrent_user_id);
        qa_back = findViewById(R.id.qa_back);
        question_tv = findViewById(R.id.question_tv);
        guidelines_tv = findViewById(R.id.guidelines_tv);
        // Parsed as HTML so that the word Guidelines is underlined; tapping the text opens the
        // guidelines page.
        guidelines_tv.setText(Html.fromHtml("Ask a song recommendation or any music-related question.\nRemember, users can answer only with Music Stories! <u>Guidelines</u>"));
        guidelines_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent guideLinesPageIntent = new Intent(QAPostQuestionActivity.this,QuestionGuidelinesActivity.class);
                startActivity(guideLinesPageIntent);
            }
        });


        // A random start in 0..4 means each opening shows a random pair. For example, 3 applies
        // the pink pair and leaves i at 4, so the next tap gives the purple pair and the one after
        // wraps to case 0. changeColors must run after qa_back, question_tv and guidelines_tv are
        // found, because it styles all three.
        i = new Random().nextInt(5);
        changeColors();
        color_btn = findViewById(R.id.no_of_answers_btn);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");
        question_tv.setTypeface(typeface);

        // Each tap applies the pair at the current i and advances i by one.
        color_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColors();
            }
        });

        mRootRef = FirebaseDatabase.getInstance().getReference();
        mQA_questions = mRootRef.child("QA_Questions");
        mQA_answers = mRootRef.child("QA_Answers");
        // Per-user index of questions under QA_User_Questions, keyed by the same question_id as
        // the main node.
        mUser_Questions = mRootRef.child("QA_User_Questions").child(mCurrent_user_id);


        mProgressDialog = new ProgressDialog(QAPostQuestionActivity.this);
        mProgressDialog.setMessage("Posting your question!");


        post_btn = findViewById(R.id.post_btn);
        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty rejects null and zero-length text, but whitespace-only text
                // passes.
                if (!TextUtils.isEmpty(question_tv.getText())) {

                    mProgressDialog.show();
                    // A single-value read fetches the profile once and then stops listening, so
                    // later profile edits don't trigger a second post.
                    mDatabaseUser.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(final DataSnapshot dataSnapshot) {
                            // The profile must hold thumb_image and name; copying them into the
                            // question lets readers show the author without a separate user
                            // lookup.
                            mUser_thumbnail = dataSnapshot.child("thumb_image").getValue().toString();
                            mCurrent_user_name = dataSnapshot.child("name").getValue().toString();
                            mProgressDialog.show();


                            final Map myMap = new HashMap();
                            // push() generates a unique, time-ordered key on the client without
                            // writing anything. post_key is a second key under this question's
                            // answers node, so the question itself is stored as an entry in its
                            // own answers list.
                            final String question_id = mQA_questions.push().getKey().toString();
                            final String post_key = mQA_answers.child(question_id).push().getKey().toString();

                                    if (question_tv.getText() != null) {

                                        final String questionText = question_tv.getText().toString();
                                        int colorIndex1 = i % 5;

                                        myMap.put("question", questionText);
                                        myMap.put("color_back", back_color_public);
                                        myMap.put("color_text", text_color_public);
                                        myMap.put("uid", mCurrent_user_id);
                                        myMap.put("user_thumbnail", mUser_thumbnail);
                                        myMap.put("username", mCurrent_user_name);
                                        // Placeholder that the server replaces with its own
                                        // epoch-milliseconds time at write time.
                                        myMap.put("time", ServerValue.TIMESTAMP);
                                        myMap.put("post_type", 7);
                                        myMap.put("post_key", post_key);
                                        myMap.put("question_id", question_id);

                                        // Write the question, its first answer entry and the user's copy in sequence
                                        mQA_questions.child(question_id).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // Each later write runs only inside the success
                                                // branch of the one before, so a failure stops the
                                                // chain. Writes already done stay: if the answers
                                                // write fails, the question node already exists.
                                                if (task.isSuccessful()) {

                                                    mQA_answers.child(question_id).child(post_key).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if (task.isSuccessful()) {
                                                                mUser_Questions.child(question_id).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()) {

                                                                            mProgressDialog.dismiss();
                                                                            Intent settingsIntent = new Intent(QAPostQuestionActivity.this, MyMainActivity.class);
                                                                            // CLEAR_TASK together with NEW_TASK empties the back
                                                                            // stack, so Back does not return to this composer;
                                                                            // the extra names the question fragment for the main
                                                                            // screen.
                                                                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                                                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                            settingsIntent.putExtra("fragment", "question");
                                                                            startActivity(settingsIntent);
                                                                            finish();
                                                                        }else{

                                                                            mProgressDialog.dismiss();
                                                                            Toast.makeText(getApplicationContext(),"Oops, there was an error!",Toast.LENGTH_SHORT).show();

                                                                        }

                                                                    }
                                                                });
                                                            }else{

                                                                mProgressDialog.dismiss();
                                                                Toast.makeText(getApplicationContext(),"Oops, there was an error!",Toast.LENGTH_SHORT).show();

                                                            }

                                                        }
                                                    });

                                                } else {

                                                    mProgressDialog.dismiss();
                                                    Toast.makeText(getApplicationContext(),"Oops, there was an error!",Toast.LENGTH_SHORT).show();

                                                }
                                            }
                                        });
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please enter a valid question!",Toast.LENGTH_SHORT).show();

                                    }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                            mProgressDialog.dismiss();
                            Toast.makeText(getApplicationContext(),"Oops, there was an error!",Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), "Please enter a valid question!",Toast.LENGTH_SHORT).show();

                }
            }
        });

    }

    /**
     * Sets the pair chosen by i % 5, advances i, then applies the colors to the background, the
     * question text and hint, and the guidelines text. Because i is static, it is shared by every
     * instance of this activity. i only grows from a non-negative start, so exactly one case
     * matches. For example, i = 7 gives 7 % 5 = 2, the navy and gold pair, and leaves i at 8.
     */
    public void changeColors(){
        switch (i %5) {
            case 0:
                back_color_public = "#5aa382";
                text_color_public = "#704307";
                i++;
                break;
            case 1:
                back_color_public = "#F19953";
                text_color_public = "#2660A4";
                i++;
                break;
            case 2:
                back_color_public = "#22264b";
                text_color_public = "#e6cf8b";
                i++;
                break;
            case 3:
                back_color_public = "#EDAFB8";
                text_color_public = "#2B061E";
                i++;
                break;
            case 4:
                back_color_public = "#6534ff";
                text_color_public = "#fccdd3";
                i++;
                break;
        }

        // Color.parseColor accepts these #RRGGBB strings. The hint uses the text color so the
        // placeholder matches the chosen pair.
        qa_back.setBackgroundColor(Color.parseColor(back_color_public));
        question_tv.setTextColor(Color.parseColor(text_color_public));
        guidelines_tv.setTextColor(Color.parseColor(text_color_public));
        question_tv.setHintTextColor(Color.parseColor(text_color_public));
    }
}
