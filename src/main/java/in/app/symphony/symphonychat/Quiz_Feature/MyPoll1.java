/*
 * Shows up to 50 quiz cards from the Quiz_int node in a horizontally paged list, plays each card's
 * audio preview, and records the user's answers and score in Firebase. A FirebaseRecyclerAdapter
 * binds each quiz to a QuizViewholder. The holder keeps a live listener on user_answers_int/<key>
 * and switches the card between an open state with four answer buttons and an answered state with
 * vote percentages, the user's pick and the correct option. Tapping an option writes the choice
 * under that node, and a correct pick adds points under four leaderboard nodes. One MediaPlayer,
 * gated by audio focus, plays the preview of the card that settles on screen and moves on to the
 * next card when a preview ends.
 */
package in.app.symphony.symphonychat.Quiz_Feature;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.github.florent37.tutoshowcase.TutoShowcase;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import es.dmoral.toasty.Toasty;

import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The activity is its own audio focus listener, so every requestAudioFocus call in this class
 * passes the activity, and focus changes for all of them arrive at onAudioFocusChange.
 */
public class MyPoll1 extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {


    /**
     * One-element static array written by every holder's answers listener: true when the signed-in
     * user has answered the quiz that listener watches, false otherwise. Because it is static, all
     * holders and activity instances share it, so it holds whatever the most recently fired
     * listener wrote.
     */
    static final Boolean[] quiz_answered = new Boolean[1];
    private SnapHelper snapHelper;
    /**
     * Upper bound for auto-advance in the completion listener. It starts at 50, the same limit as
     * quizDataQuery, and is replaced by the real child count when the one-shot read in onCreate
     * returns. For example, 12 quizzes give size 12, so advancing stops after index 11.
     */
    int size = 50;
    /**
     * Built in onCreate. Its snapshot list backs getItem, which the scroll and completion
     * listeners use to look up a position's preview URL.
     */
    FirebaseRecyclerAdapter<quiz, QuizViewholder> QuizRecyclerViewAdapter;
    /**
     * Created and shown in onCreate. It is dismissed only by the delayed read at the end of
     * onCreate, on either its success or its cancel path.
     */
    ProgressDialog progressDialog;
    List<Long> percentage_list;
    /**
     * Source node for the quiz cards. Each child's key is also the name of that quiz's vote node
     * under user_answers_int.
     */
    private DatabaseReference QuizData = FirebaseDatabase.getInstance().getReference().child("Quiz_int");
    /**
     * Database root, used for the one-shot Users/<uid> profile reads and for the answer writes
     * under user_answers_int.
     */
    private DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    /**
     * The four leaderboard nodes below each get the same +10 update, uid, name and thumbnail on a
     * correct answer. They are written by separate calls, not as one combined update.
     */
    private DatabaseReference Quizpoints = FirebaseDatabase.getInstance().getReference().child("quiz_points");
    private DatabaseReference Quizpoints_int = FirebaseDatabase.getInstance().getReference().child("quiz_points_int");
    private DatabaseReference Quizpoints_week = FirebaseDatabase.getInstance().getReference().child("quiz_points_week");
    private DatabaseReference Quizpoints_int_week = FirebaseDatabase.getInstance().getReference().child("quiz_points_int_week");
    FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Set in onCreate from the application object. onResume reports through it only when it is
     * non-null.
     */
    Tracker mTracker;


    /**
     * Read once, when the activity object is constructed, so a user must already be signed in. If
     * getCurrentUser() returns null here, the dereference throws before onCreate runs.
     */
    private String uid = mAuth.getCurrentUser().getUid();
    /**
     * Ascending order on time_for_order, limited to the first 50 children, which are the 50
     * smallest values. The same query feeds the adapter, the delayed reveal read and the size
     * read.
     */
    Query quizDataQuery = QuizData.orderByChild("time_for_order").limitToFirst(50);
    /**
     * Assigned in onCreate. Every focus request in the class goes through it with this activity as
     * listener, and onDestroy abandons that focus.
     */
    AudioManager audioManager = null;
    /**
     * The only player for the screen: created in onCreate, released and nulled in onDestroy.
     * music_player reuses it for every card, so loading a new preview replaces the one before it.
     */
    private MediaPlayer mMediaPlayer;
    ImageView apple_music_badge;

    /**
     * Card area used as the target of the first-run tutorial, tinted when audio focus is lost and
     * cleared again when togglePlayPause pauses or starts.
     */
    private RelativeLayout quiz_view;
    private RecyclerView mQuizList;

    /**
     * Sends a screen-view hit named MyPoll1 each time the activity comes back to the foreground,
     * not only on first creation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("MyPoll1");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Builds the screen in a fixed order: views, the global toast style, audio objects, the paging
     * list, the adapter, then the delayed reveal, the size read, the scroll listener and the
     * completion listener. The llm created here is captured by the bind, scroll and completion
     * code, and all three treat its first visible position as the current card.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poll1);
        // The cast requires the application class to be SymphonyChat. Otherwise it throws a
        // ClassCastException during onCreate.
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        quiz_view = findViewById(R.id.quiz_view);
        apple_music_badge = findViewById(R.id.apple_music_badge);
        // Toasty's config is a process-wide singleton. These colours and the text size of 20 apply
        // to every Toasty toast shown after this point, including toasts on other screens.
        Toasty.Config.getInstance()
                .setSuccessColor(Color.parseColor("#000000"))
                .setTextColor(Color.parseColor("#ffffff"))
                .setTextSize(20)
                .apply();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // A fresh player in the Idle state. music_player resets it before each new data source,
        // because a source can only be set from Idle.
        mMediaPlayer = new MediaPlayer();
        progressDialog = new ProgressDialog(MyPoll1.this);
        mQuizList = findViewById(R.id.Quiz_recyclerview);
        // A PagerSnapHelper with a horizontal LinearLayoutManager makes a swipe settle on a single
        // card, like a page. That is why findFirstVisibleItemPosition can stand for the card whose
        // audio should play.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mQuizList);
        // Tells the list that adapter changes do not alter the RecyclerView's own size, so item
        // inserts and removals do not force it to remeasure itself.
        mQuizList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        mQuizList.setLayoutManager(llm);
        // The list stays hidden until the delayed read near the end of onCreate makes it visible,
        // on success or on cancel.
        mQuizList.setVisibility(View.INVISIBLE);
        Log.e("LayoutManager", "is set ");
        // The dialog goes up before the adapter starts listening, so the loading message covers
        // the wait until the delayed read dismisses it.
        progressDialog.show();
        progressDialog.setMessage("Loading Quiz");
        FirebaseRecyclerOptions<quiz> options = new FirebaseRecyclerOptions.Builder<quiz>()
                .setQuery(quizDataQuery, quiz.class)
                .build();
        // Anonymous subclass that captures llm, audioManager, uid, the leaderboard references and
        // the dialog from this activity. Every click and audio action set up in a bind therefore
        // acts on this activity's shared state.
        QuizRecyclerViewAdapter = new FirebaseRecyclerAdapter<quiz, QuizViewholder>(options) {
            @NonNull
            @Override
            public QuizViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quizcard, parent, false);
                return new QuizViewholder(view);
            }

            @Override
            protected void onBindViewHolder(final QuizViewholder viewHolder, int position, final quiz model) {
                Log.e("populatevh.. called", "By MyPoll1");
                String Question = model.getQuiz_question();
                // Child key of this quiz under Quiz_int. The same key names its vote node,
                // user_answers_int/<key>.
                final String key = getRef(position).getKey();
                // option_list is a raw HashMap from the model. Its option1 to option4 values are
                // cast to String where the buttons are labelled.
                final HashMap option_list = model.getOption_list();
                final String answer = model.getAnswer();
                final String preview_url = model.getPreview_url();
                final String track_image = model.getTrack_image();
                String type = model.getType();
                // A type that parses to 1 shows the sound icon, the courtesy text and the music
                // badge. Any other number shows the mute icon and hides the other two. A null type
                // leaves these views as the recycled holder last had them.
                if (type != null) {
                    if (Integer.parseInt(model.getType()) == 1) {
                        viewHolder.sound_iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sound_on));
                        viewHolder.courtesy_tv.setVisibility(View.VISIBLE);
                        viewHolder.apple_music_badge.setVisibility(View.VISIBLE);


                    } else {
                        viewHolder.courtesy_tv.setVisibility(View.INVISIBLE);
                        viewHolder.apple_music_badge.setVisibility(View.INVISIBLE);
                        viewHolder.sound_iv.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.mute));

                    }
                }
                // Passes the options and the answer so the holder's listener can place the
                // correct-answer tick. It also detaches whatever listener this holder had for the
                // quiz it showed before.
                viewHolder.setquizview(track_image, preview_url, key, option_list, answer, progressDialog);
                Log.e("Question in FRA = ", "" + Question);
                Log.e("answer in FRA = ", "" + answer);
                Log.e("option_list in FRA", "" + option_list);
                Log.e("option1 in FRA = ", "" + option_list.get("option1"));
                Log.e("option2 in FRA = ", "" + option_list.get("option2"));
                Log.e("option3 in FRA = ", "" + option_list.get("option3"));
                Log.e("option4 in FRA = ", "" + option_list.get("option4"));
                Log.e("type inside = ", "" + type);

                // Binding starts audio only for the first visible card, or for any bound card
                // while nothing is laid out yet (NO_POSITION on first load). Neighbours that are
                // bound while still off-screen do not reach music_player.
                int firstVisible = llm.findFirstVisibleItemPosition();
                if (firstVisible == RecyclerView.NO_POSITION || position == firstVisible) {
                    // Requests focus on the music stream with the activity as listener. Playback
                    // is attempted only when the request is granted.
                    int result = audioManager.requestAudioFocus(MyPoll1.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        // A null preview URL is replaced by the literal "AAA", so music_player
                        // still runs. Its reset or stop-and-reset stops whatever the previous card
                        // was playing.
                        if (preview_url != null) {
                            music_player(preview_url);
                        } else {
                            music_player("AAA");
                        }
                    }
                }

                Log.e("preview_url = ", "" + preview_url);

                // Pauses a playing preview before opening the weekly leaderboard screen. Nothing
                // else in this activity pauses the player when it leaves the foreground.
                viewHolder.leaderboard_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                            }
                        }
                        Intent i = new Intent(MyPoll1.this, LeaderBoardIntWeekly.class);
                        startActivity(i);
                    }
                });

                viewHolder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // With a music URL on the model, the URL is split around the fixed host
                        // fragment in the literal. Fewer than two pieces means the fragment is
                        // missing, and nothing opens.
                        if (model.getItunes_music_url() != null) {
                            String[] arr = model.getItunes_music_url().split("itunes.apple");
                            if (arr.length < 2) return;
                            // Read at each tap, not cached, so a new value in itunes_end_url
                            // applies from the next tap onward.
                            DatabaseReference itunes_end_url = FirebaseDatabase.getInstance().getReference().child("itunes_end_url");
                            itunes_end_url.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The URL is rebuilt from the parts around the fragment. For
                                    // parts P and R, a null or "not there" value opens P + "geo."
                                    // + fragment + R. Any other value V opens the same string with
                                    // V appended.
                                    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {

                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1];
                                        Intent urlintent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        urlintent.setData(Uri.parse(itunes_final_url));
                                        startActivity(urlintent);
                                    } else {
                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1] + String.valueOf(dataSnapshot.getValue());
                                        Intent urlintent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        urlintent.setData(Uri.parse(itunes_final_url));
                                        startActivity(urlintent);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        } else {

                            // Without a music URL, the badge opens a store listing for the package
                            // in appPackageName, with the referrer string placed after utm_source
                            // in the query.
                            final String appPackageName = "com.apple.android.music";
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            final String referrer = "https://itunes.apple.com/subscribe?app=music&at=AFFILIATE_TOKEN";
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&referrer=utm_source=" + referrer + ""));
                            startActivity(intent);


                        }
                    }
                });

                // An empty listener on the whole card makes it clickable, so taps on the card
                // background are consumed and do nothing.
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });

                // Labels come from option_list under the keys option1 to option4. The click
                // handlers compare these same strings with answer, so the correct option must
                // match answer character for character.
                viewHolder.set_Question(Question);
                viewHolder.set_option1((String) option_list.get("option1"));
                viewHolder.set_option2((String) option_list.get("option2"));
                viewHolder.set_option3((String) option_list.get("option3"));
                viewHolder.set_option4((String) option_list.get("option4"));
                // Locks all four buttons first, so a second tap on this card cannot submit another
                // answer. The pick is judged by comparing the button's displayed text with answer
                // through Objects.equals, which also treats two nulls as equal.
                viewHolder.option1Button.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View view) {
                        Log.e("button b1", "is clicked");
                        viewHolder.lock_options();
                        String option1_checker = viewHolder.option1Button.getText().toString();
                        Map participent = new HashMap();
                        Map Uid = new HashMap();
                        Uid.put(uid, viewHolder.option1Button.getText().toString());
                        participent.put("option1", Uid);
                        // On a correct pick, each of the four leaderboard nodes gets the same
                        // steps: addPoints with 10 on point and -10 on point_string, the uid
                        // written as a field, then a one-shot read of Users/<uid> whose name and
                        // thumb_image are copied next to the score. The profile is therefore read
                        // four times per correct answer.
                        if (Objects.equals(option1_checker, answer)) {
                            Log.e("Quiz_points = ", "" + Quizpoints.child(uid));
                            // The +10 toast appears before any write has been issued, so it does
                            // not depend on those writes succeeding.
                            Toasty.success(getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);
                            // Runs after the points calls have been issued. A cancelled read
                            // writes nothing, leaving name and thumb_image on this node as they
                            // were.
                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // Same steps on quiz_points_int. Its profile copy is a separate read
                            // of the same Users/<uid> node.
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point_string"), -10);
                            Quizpoints_int.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_int.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // Same steps on the weekly node.
                            Log.e("Quiz_points = ", "" + Quizpoints_week.child(uid));
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);
                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            // Same steps on the weekly int node. This is the last of the four, and
                            // the answer is recorded below whether or not these ran.
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point_string"), -10);
                            Quizpoints_int_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_int_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }


                        // The answer is recorded whether or not it was correct, at
                        // user_answers_int/<key>/option1/<uid>, with the option text as the value.
                        // The child counts under each option of this node are the vote tallies.
                        root.child("user_answers_int").child(key).child("option1").child(uid).setValue(viewHolder.option1Button.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                root.child("user_answers_int").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        // Each option holds one child per user uid, so each count
                                        // is the number of users who picked that option.
                                        long value1 = dataSnapshot.child("option1").getChildrenCount();
                                        long value2 = dataSnapshot.child("option2").getChildrenCount();
                                        long value3 = dataSnapshot.child("option3").getChildrenCount();
                                        long value4 = dataSnapshot.child("option4").getChildrenCount();
                                        // Draws the same tallies the holder's live listener also
                                        // draws after this write. Both read the same node, so they
                                        // show matching numbers.
                                        viewHolder.set_progress_bars(value1, value2, value3, value4);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    }
                });

                // Same flow as option 1, recorded under option2. Here the text is read before
                // lock_options runs, which makes no difference because locking leaves the text
                // unchanged.
                viewHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View view) {
                        String option2_checker = viewHolder.option2Button.getText().toString();
                        Map participent = new HashMap();
                        Map Uid = new HashMap();
                        Uid.put(uid, viewHolder.option2Button.getText().toString());
                        participent.put("option2", Uid);
                        Log.e("button b2 ", "is clicked");
                        viewHolder.lock_options();
                        // Correct-answer path, identical to option 1's: toast, then four
                        // leaderboard updates, each followed by its own profile copy.
                        if (Objects.equals(option2_checker, answer)) {

                            Toasty.success(getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);
                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point_string"), -10);
                            Quizpoints_int.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);
                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point_string"), -10);
                            Quizpoints_int_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }


                        // Records the pick under option2 for this uid, then redraws the tallies
                        // from a single read once the write task completes.
                        root.child("user_answers_int").child(key).child("option2").child(uid).setValue(viewHolder.option2Button.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                root.child("user_answers_int").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        long value1 = dataSnapshot.child("option1").getChildrenCount();
                                        long value2 = dataSnapshot.child("option2").getChildrenCount();
                                        long value3 = dataSnapshot.child("option3").getChildrenCount();
                                        long value4 = dataSnapshot.child("option4").getChildrenCount();
                                        viewHolder.set_progress_bars(value1, value2, value3, value4);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    }
                });


                // Same flow as option 1, recorded under option3.
                viewHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View view) {
                        String option3_checker = viewHolder.option3Button.getText().toString();
                        Log.e("button b3", "is clicked");
                        viewHolder.lock_options();
                        Map participent = new HashMap();
                        Map Uid = new HashMap();
                        Uid.put(uid, viewHolder.option3Button.getText().toString());
                        participent.put("option3", Uid);
                        // Correct-answer path, identical to the other options.
                        if (Objects.equals(option3_checker, answer)) {
                            Toasty.success(getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point_string"), -10);
                            Quizpoints_int.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point_string"), -10);
                            Quizpoints_int_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_int_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }

                        // Records the pick under option3, then redraws the tallies from a single
                        // read once the write completes.
                        root.child("user_answers_int").child(key).child("option3").child(uid).setValue(viewHolder.option3Button.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                root.child("user_answers_int").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        long value1 = dataSnapshot.child("option1").getChildrenCount();
                                        long value2 = dataSnapshot.child("option2").getChildrenCount();
                                        long value3 = dataSnapshot.child("option3").getChildrenCount();
                                        long value4 = dataSnapshot.child("option4").getChildrenCount();
                                        viewHolder.set_progress_bars(value1, value2, value3, value4);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        });
                    }
                });


                // Same flow as option 1, recorded under option4.
                viewHolder.option4Button.setOnClickListener(new View.OnClickListener() {
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View view) {
                        String option4_checker = viewHolder.option4Button.getText().toString();
                        Log.e("button b4", "is clicked");
                        viewHolder.lock_options();
                        Map participent = new HashMap();
                        Map Uid = new HashMap();
                        Uid.put(uid, viewHolder.option4Button.getText().toString());
                        participent.put("option4", Uid);
                        // Correct-answer path, identical to the other options apart from extra
                        // thumbnail logging.
                        if (Objects.equals(option4_checker, answer)) {
                            Toasty.success(getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int.child(uid).child("point_string"), -10);
                            Quizpoints_int.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_int.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_int_week.child(uid).child("point_string"), -10);
                            Quizpoints_int_week.child(uid).child("uid").setValue(uid);


                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Quizpoints_int_week.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", user_thumbnail + "");
                                    Quizpoints_int_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }

                        // Records the pick under option4, then redraws the tallies from a single
                        // read once the write completes.
                        root.child("user_answers_int").child(key).child("option4").child(uid).setValue(viewHolder.option4Button.getText().toString()).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                root.child("user_answers_int").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        long value1 = dataSnapshot.child("option1").getChildrenCount();
                                        long value2 = dataSnapshot.child("option2").getChildrenCount();
                                        long value3 = dataSnapshot.child("option3").getChildrenCount();
                                        long value4 = dataSnapshot.child("option4").getChildrenCount();
                                        viewHolder.set_progress_bars(value1, value2, value3, value4);
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {

                                    }
                                });
                            }
                        });

                    }
                });


            }

            // Delegates to the library. This is the lookup the scroll and completion listeners use
            // to get a position's preview URL.
            @Override
            public quiz getItem(int position) {
                return super.getItem(position);
            }
        };
        Log.e("Adapter = ", "" + QuizRecyclerViewAdapter);
        mQuizList.setAdapter(QuizRecyclerViewAdapter);
        // startListening attaches the adapter to the query, and items appear only after this call.
        // The matching stopListening is in onDestroy.
        QuizRecyclerViewAdapter.startListening();
        final Handler handler = new Handler();
        Log.d("QUIZ1", "1");
        // Two seconds after setup, the same query is read once. Only the arrival of the result is
        // used: it refreshes the adapter, jumps back to card 0, dismisses the loading dialog and
        // shows the list. The cancel path also dismisses the dialog and shows the list, so a
        // failed read does not leave the screen blocked.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                quizDataQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (QuizRecyclerViewAdapter != null) {
                            QuizRecyclerViewAdapter.notifyDataSetChanged();
                            Log.d("QUIZ1", "2");
                            // Jumping to 0 puts the screen on the first quiz in time_for_order
                            // before it becomes visible.
                            mQuizList.scrollToPosition(0);
                            progressDialog.dismiss();
                            mQuizList.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.e("QUIZ1", databaseError.getMessage());
                        progressDialog.dismiss();
                        mQuizList.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 2000);


        // Sets size to the actual number of quiz children returned, at most 50 because of the
        // query limit. Until this returns, or if it is cancelled, size keeps its initial 50.
        quizDataQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                size = (int) dataSnapshot.getChildrenCount();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Only the change to SCROLL_STATE_IDLE does anything: once a swipe has settled, the
        // preview of the first visible card is looked up and played. onScrolled only forwards to
        // super.
        mQuizList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The outer test excludes dragging and the inner test keeps only idle, so the
                // settling state is ignored too.
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int pos = llm.findFirstVisibleItemPosition();
                        // The preview URL comes from the adapter's current snapshot for the
                        // settled position.
                        String preview_url = QuizRecyclerViewAdapter.getItem(pos).getPreview_url();
                        mQuizList.scrollToPosition(pos);
                        // Focus is requested on every settle. The preview plays only when the
                        // request is granted, and a null URL falls back to "AAA" as in the bind
                        // path.
                        int result = audioManager.requestAudioFocus(MyPoll1.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            Log.e("called MyPoll scroll = ", "" + preview_url);
                            if (preview_url != null) {
                                music_player(preview_url);
                            } else {
                                music_player("AAA");
                            }
                        }
                    }

                }
            }
        });


        // The player was created earlier in onCreate, so this check always passes here. The
        // completion listener is set only here; music_player never replaces it.
        if (mMediaPlayer != null) {

            Log.e("Here in if ", "But why ??");
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Auto-advance moves one card past the first visible one. With size 10 and
                    // card 3 showing, p is 4, so the list scrolls to card 4 and plays its preview.
                    // On card 9, p is 10, which fails p < size, so playback stops at the end of
                    // the list.
                    int p = llm.findFirstVisibleItemPosition() + 1;

                    if (p < size) {
                        mQuizList.scrollToPosition(p);
                        // The preview URL is read for p right after the scroll request, from the
                        // adapter's data rather than from a bound holder.
                        String preview_url = QuizRecyclerViewAdapter.getItem(p).getPreview_url();
                        int result = audioManager.requestAudioFocus(MyPoll1.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            if (preview_url != null) {
                                music_player(preview_url);
                            } else {
                                music_player("AAA");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Both temporary and permanent focus loss pause a playing preview and put a translucent dark
     * tint on quiz_view. Regaining focus does nothing, so a paused preview stays paused until the
     * next card's prepare calls togglePlayPause.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        // Pause playback
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    quiz_view.setBackgroundColor(Color.parseColor("#40000000"));
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    quiz_view.setBackgroundColor(Color.parseColor("#40000000"));
                }

            }
        }
    }

    /**
     * Teardown order: stop the adapter's query listener, abandon audio focus, then stop and
     * release the player. Nulling the field makes the null checks in music_player, togglePlayPause
     * and onAudioFocusChange skip their work afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        QuizRecyclerViewAdapter.stopListening();
        // Abandons the focus this activity requested, so other audio can take it back.
        audioManager.abandonAudioFocus(this);

        if (mMediaPlayer != null) {
            // stop is called only while playing. release frees the player in any state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;

        }
        // Removes everything under getCacheDir() and tries to delete the directory itself,
        // whichever screen wrote those files.
        deleteCache(this);

    }

    /**
     * Loads preview_url into the shared player and starts it once it is prepared. reset is needed
     * before setDataSource because MediaPlayer only accepts a new source in the Idle state. A
     * non-playing player is reset in the first branch, and a playing one is stopped and reset in
     * the second.
     */
    private void music_player(String preview_url) {

        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();

            }
            // Uses the music stream, the same stream that every focus request names.
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The prepared listener is set again on each call and hands off to togglePlayPause. A
            // freshly prepared player is not playing, so the toggle takes its start branch.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    togglePlayPause();
                }
            });

            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            try {
                mMediaPlayer.setDataSource(preview_url);
                // prepareAsync returns at once, and playback begins from the onPrepared callback.
                // Only IOException is caught here; it is printed and the player is left without a
                // prepared source.
                mMediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses when playing. Otherwise it requests focus and starts only if focus is granted. Both
     * paths clear the tint that onAudioFocusChange puts on quiz_view, so the tint only stays while
     * a paused preview waits.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.pause();
                quiz_view.setBackgroundColor(Color.parseColor("#00000000"));
            } else {
                int result = audioManager.requestAudioFocus(MyPoll1.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    quiz_view.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        }
    }

    /**
     * Any exception from the recursive delete is printed and swallowed, so onDestroy is not
     * interrupted by it.
     */
    public static void deleteCache(Context context) {

        try {

            File dir = context.getCacheDir();

            deleteDir(dir);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Deletes depth-first, because File.delete() fails on a directory that still has entries. It
     * returns false at the first child it cannot delete and leaves the remaining entries in place.
     * For cache/a/b.txt it deletes b.txt, then a, then cache. A null path, or one that is neither
     * a directory nor a file, returns false.
     */
    public static boolean deleteDir(File dir) {

        if (dir != null && dir.isDirectory()) {

            // list() returns names relative to dir, so each name is rebuilt as a File under dir
            // before recursing.
            String[] children = dir.list();

            for (int i = 0; i < children.length; i++) {

                boolean success = deleteDir(new File(dir, children[i])); if (!success)

                {

                    return false;

                }

            }

            return dir.delete();

        } else if (dir != null && dir.isFile()) {

            return dir.delete();

        } else {

            return false;

        }

    }

    /**
     * Shows the swipe-left tutorial on the first start only. The Poll1 counter in the MyPoll1234
     * preferences starts at 0. The first start shows the showcase, raises the counter to 1 and
     * saves it; later starts read 1, skip the tutorial and write 1 back unchanged.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPoll1234", Context.MODE_PRIVATE);
        // getInt returns the default 0 when the key has never been written, which is how the first
        // start is detected.
        int pollshown = prefs.getInt("Poll1", 0);
        if (pollshown == 0) {
            // first launch: show the swipe tutorial once
            pollshown++;
            // Overlays the tuto_quiz layout on quiz_view with a swipe-left hint.
            final TutoShowcase tutoShowcase = TutoShowcase.from(MyPoll1.this)
                    .setContentView(R.layout.tuto_quiz)
                    .on(R.id.quiz_view)
                    .displaySwipableLeft()
                    .duration(3000)
                    .show();

            Runnable buttonRunable = new Runnable() {
                @Override
                public void run() {
                    tutoShowcase.dismiss();
                }
            };
            // Posted on quiz_view, so the dismissal runs on the main thread 3000 ms after onStart.
            quiz_view.postDelayed(buttonRunable, 3000);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Poll1", pollshown);
        // commit writes the preference synchronously on the main thread before onStart returns.
        editor.commit();

    }

    /**
     * Holds one quiz card's views plus the live listener on that card's answers node. The class is
     * static, so it has no reference to the activity and reaches shared state only through the
     * static quiz_answered array and FirebaseAuth.
     */
    public static class QuizViewholder extends RecyclerView.ViewHolder {

        ImageButton leaderboard_btn;
        ImageView apple_music_badge;
        TextView courtesy_tv;
        View view;
        AppCompatTextView Question;
        Button option1Button;
        Button option2Button;
        Button option3Button;
        Button option4Button;
        Button delete_btn;
        RoundCornerProgressBar progressBar1;
        RoundCornerProgressBar progressBar2;
        RoundCornerProgressBar progressBar3;
        RoundCornerProgressBar progressBar4;
        TextView percentText1;
        TextView percentText2;
        TextView percentText3;
        TextView percentText4;
        ImageView sound_iv;
        ImageView yourAnswerIcon1;
        ImageView yourAnswerIcon2;
        ImageView yourAnswerIcon3;
        ImageView yourAnswerIcon4;
        ImageView correctTick1;
        ImageView correctTick2;
        ImageView correctTick3;
        ImageView correctTick4;
        /**
         * Which option, 1 to 4, holds the signed-in uid in the latest snapshot; 0 means none. Each
         * answers callback sets it at the start and clears it again.
         */
        int present = 0;
        /**
         * The answers node and listener currently attached for this holder. setquizview keeps them
         * so it can detach them when the holder is rebound to another quiz.
         */
        private DatabaseReference answersRef;
        private ValueEventListener answersListener;


        /**
         * Looks up every view once. percentText3 comes from R.id.courtesy, while courtesy_tv comes
         * from R.id.courtesy_itunes. Buttons start clickable with the open-state round_radius
         * background.
         */
        public QuizViewholder(View itemView) {
            super(itemView);
            view = itemView;
            delete_btn = view.findViewById(R.id.delete_quiz);
            leaderboard_btn = itemView.findViewById(R.id.leaderboard_btn);
            apple_music_badge = itemView.findViewById(R.id.apple_music_badge);
            courtesy_tv= itemView.findViewById(R.id.courtesy_itunes);
            percentText1 = view.findViewById(R.id.textView3);
            percentText2 = view.findViewById(R.id.textView4);
            percentText3 = view.findViewById(R.id.courtesy);
            percentText4 = view.findViewById(R.id.textView7);
            Question = view.findViewById(R.id.textView2);
            Question.setVisibility(View.VISIBLE);
            // The font is loaded from the assets for each holder created, not once per screen.
            Typeface custom_font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Raleway-Black.ttf");
            Question.setTypeface(custom_font);
            progressBar1 = view.findViewById(R.id.progressBar);
            progressBar2 = view.findViewById(R.id.progressBar2);
            progressBar3 = view.findViewById(R.id.progressBar3);
            progressBar4 = view.findViewById(R.id.progressBar4);
            // The bars use a 0 to 100 range to match the whole-number percentages from
            // set_progress_bars.
            progressBar1.setMax(100);
            progressBar2.setMax(100);
            progressBar3.setMax(100);
            progressBar4.setMax(100);
            option1Button = view.findViewById(R.id.button7);
            option2Button = view.findViewById(R.id.button6);
            option3Button = view.findViewById(R.id.button5);
            option4Button = view.findViewById(R.id.button4);
            option1Button.setClickable(true);
            option2Button.setClickable(true);
            option3Button.setClickable(true);
            option4Button.setClickable(true);

            yourAnswerIcon1 = view.findViewById(R.id.your_1);
            yourAnswerIcon2 = view.findViewById(R.id.your_2);
            yourAnswerIcon3 = view.findViewById(R.id.your_3);
            yourAnswerIcon4 = view.findViewById(R.id.your_4);

            option1Button.setBackgroundResource(R.drawable.round_radius);
            option2Button.setBackgroundResource(R.drawable.round_radius);
            option3Button.setBackgroundResource(R.drawable.round_radius);
            option4Button.setBackgroundResource(R.drawable.round_radius);

            correctTick1 = view.findViewById(R.id.tick_1);
            correctTick2 = view.findViewById(R.id.tick_2);
            correctTick3 = view.findViewById(R.id.tick_3);
            correctTick4 = view.findViewById(R.id.tick_4);


            sound_iv = itemView.findViewById(R.id.sound_iv);
        }

        /**
         * Detaches the listener from the previous quiz before attaching one for key. Otherwise a
         * recycled holder would keep receiving its old quiz's updates and overwrite the new card
         * with those counts. The new listener fires with the current data and again whenever any
         * user's answer under the node changes, so the tallies stay live while the card is bound.
         */
        void setquizview(final String song, final String preview_url, final String key, final HashMap<String, String> option_list, final String answer, ProgressDialog progressDialog) {
            Log.e("setQuizView", "is called");
            if (answersRef != null && answersListener != null) {
                answersRef.removeEventListener(answersListener);
            }
            answersRef = FirebaseDatabase.getInstance().getReference().child("user_answers_int").child(key);
            // addValueEventListener returns the listener it registered. It is stored so the next
            // bind can remove it.
            answersListener = answersRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    present = 0;
                    // Checks option1 to option4 in that order for the signed-in uid, and the first
                    // match wins. The uid comes from FirebaseAuth in each callback because the
                    // static holder cannot read the activity's uid field.
                    if (dataSnapshot.child("option1").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        present = 1;
                        Log.e("present inside = ", "" + present);
                    } else if (dataSnapshot.child("option2").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                        present = 2;
                    else if (dataSnapshot.child("option3").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                        present = 3;
                    else if (dataSnapshot.child("option4").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid()))
                        present = 4;
                    Log.e("present = ", "" + present);
                    // Answered state: lock the buttons, draw the tallies, mark the user's pick and
                    // then the correct option. Only icon visibility changes; the buttons
                    // themselves stay visible.
                    if (present != 0) {
                        quiz_answered[0] = true;
                        Log.e("option1_count = ", "" + dataSnapshot.child("option1").getChildrenCount());
                        Log.e("option2_count = ", "" + dataSnapshot.child("option2").getChildrenCount());
                        Log.e("option3_count = ", "" + dataSnapshot.child("option3").getChildrenCount());
                        Log.e("option4_count = ", "" + dataSnapshot.child("option4").getChildrenCount());

                        option1Button.setClickable(false);
                        option2Button.setClickable(false);
                        option3Button.setClickable(false);
                        option4Button.setClickable(false);
                        // The tallies come from this snapshot, so the bars move whenever anyone
                        // answers this quiz while the card is bound.
                        set_progress_bars(dataSnapshot.child("option1").getChildrenCount(), dataSnapshot.child("option2").getChildrenCount(), dataSnapshot.child("option3").getChildrenCount(), dataSnapshot.child("option4").getChildrenCount());
                        switch (present) {
                            case 1:
                                yourAnswerIcon1.setVisibility(View.VISIBLE);
                                yourAnswerIcon2.setVisibility(View.INVISIBLE);
                                yourAnswerIcon3.setVisibility(View.INVISIBLE);
                                yourAnswerIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                yourAnswerIcon2.setVisibility(View.VISIBLE);
                                yourAnswerIcon1.setVisibility(View.INVISIBLE);
                                yourAnswerIcon3.setVisibility(View.INVISIBLE);
                                yourAnswerIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                yourAnswerIcon3.setVisibility(View.VISIBLE);
                                yourAnswerIcon1.setVisibility(View.INVISIBLE);
                                yourAnswerIcon2.setVisibility(View.INVISIBLE);
                                yourAnswerIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                yourAnswerIcon4.setVisibility(View.VISIBLE);
                                yourAnswerIcon1.setVisibility(View.INVISIBLE);
                                yourAnswerIcon2.setVisibility(View.INVISIBLE);
                                yourAnswerIcon3.setVisibility(View.INVISIBLE);
                                break;
                        }

                        // The tick is placed by comparing each option's text with answer in order,
                        // and the first match wins. If none matches, all four ticks keep whatever
                        // visibility they had.
                        present = 0;
                        String option1Content = option_list.get("option1");
                        String option2Content = option_list.get("option2");
                        String option3Content = option_list.get("option3");
                        String option4Content = option_list.get("option4");
                        Log.d("QUIZCHECK1", option1Content);
                        Log.d("QUIZCHECK2", option2Content);
                        Log.d("QUIZCHECK3", option3Content);
                        Log.d("QUIZCHECK4", option4Content);
                        Log.d("QUIZCHECK answer", answer);
                        if (Objects.equals(option1Content, answer)) {
                            Log.d("QUIZCHECK1_enter", option1Content + answer);
                            correctTick1.setVisibility(View.VISIBLE);
                            correctTick2.setVisibility(View.INVISIBLE);
                            correctTick3.setVisibility(View.INVISIBLE);
                            correctTick4.setVisibility(View.INVISIBLE);

                        } else if (Objects.equals(option2Content, answer)) {
                            Log.d("QUIZCHECK12_enter", option2Content + answer);
                            correctTick1.setVisibility(View.INVISIBLE);
                            correctTick2.setVisibility(View.VISIBLE);
                            correctTick3.setVisibility(View.INVISIBLE);
                            correctTick4.setVisibility(View.INVISIBLE);
                        } else if (Objects.equals(option3Content, answer)) {
                            Log.d("QUIZCHECK3_enter", option3Content + answer);
                            correctTick1.setVisibility(View.INVISIBLE);
                            correctTick2.setVisibility(View.INVISIBLE);
                            correctTick3.setVisibility(View.VISIBLE);
                            correctTick4.setVisibility(View.INVISIBLE);
                        } else if (Objects.equals(option4Content, answer)) {
                            Log.d("QUIZCHECK4_enter", option4Content + answer);
                            correctTick1.setVisibility(View.INVISIBLE);
                            correctTick2.setVisibility(View.INVISIBLE);
                            correctTick3.setVisibility(View.INVISIBLE);
                            correctTick4.setVisibility(View.VISIBLE);
                        }


                    } else {
                        quiz_answered[0] = false;
                        option1Button.setVisibility(View.VISIBLE);
                        option2Button.setVisibility(View.VISIBLE);
                        option3Button.setVisibility(View.VISIBLE);
                        option4Button.setVisibility(View.VISIBLE);
                        // round_radius is the open-state background. set_progress_bars swaps in
                        // round_radius2 once a quiz is answered, so this undoes it for recycled
                        // holders.
                        option1Button.setBackgroundResource(R.drawable.round_radius);
                        option2Button.setBackgroundResource(R.drawable.round_radius);
                        option3Button.setBackgroundResource(R.drawable.round_radius);
                        option4Button.setBackgroundResource(R.drawable.round_radius);
                        progressBar1.setVisibility(View.INVISIBLE);
                        progressBar2.setVisibility(View.INVISIBLE);
                        progressBar3.setVisibility(View.INVISIBLE);
                        progressBar4.setVisibility(View.INVISIBLE);
                        yourAnswerIcon1.setVisibility(View.INVISIBLE);
                        yourAnswerIcon2.setVisibility(View.INVISIBLE);
                        yourAnswerIcon3.setVisibility(View.INVISIBLE);
                        yourAnswerIcon4.setVisibility(View.INVISIBLE);
                        correctTick1.setVisibility(View.INVISIBLE);
                        correctTick2.setVisibility(View.INVISIBLE);
                        correctTick3.setVisibility(View.INVISIBLE);
                        correctTick4.setVisibility(View.INVISIBLE);
                        percentText1.setVisibility(View.INVISIBLE);
                        percentText2.setVisibility(View.INVISIBLE);
                        percentText3.setVisibility(View.INVISIBLE);
                        percentText4.setVisibility(View.INVISIBLE);

                    }
                }

                // A cancelled listener leaves the card as it was.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }

        /**
         * Only clickability changes here. The buttons' look stays the same until set_progress_bars
         * switches their backgrounds.
         */
        private void lock_options() {
            option1Button.setClickable(false);
            option2Button.setClickable(false);
            option3Button.setClickable(false);
            option4Button.setClickable(false);
        }

        /**
         * Option setters only set button text. The click handlers later read that text back as the
         * user's answer, so these labels are the values that get stored and compared.
         */
        void set_option1(String option1) {
            option1Button.setText(option1);
        }

        void set_option2(String option2) {
            option2Button.setText(option2);
        }

        void set_option3(String option3) {
            option3Button.setText(option3);
        }

        void set_option4(String option4) {
            option4Button.setText(option4);
        }

        /**
         * Looks up textView2 again, the same view already held in the Question field, and sets its
         * text.
         */
        void set_Question(String Question2) {

            AppCompatTextView Question1 = view.findViewById(R.id.textView2);
            Question1.setVisibility(View.VISIBLE);
            Question1.setText(Question2);

        }

        /**
         * Draws each option's share of all recorded answers as a whole-number percentage. The
         * buttons switch to round_radius2 for the answered look, and the bars and labels become
         * visible.
         */
        void set_progress_bars(long value1, long value2, long value3, long value4) {
            Log.e("set_progress_bars", "is called");
            Log.e("value1 = ", value1 + "");
            Log.e("value2 = ", value2 + "");
            Log.e("value3 = ", value3 + "");
            Log.e("value4 = ", value4 + "");
            // total is the number of users with any recorded answer for this quiz, summed over the
            // four options.
            long total = value1 + value2 + value3 + value4;
            progressBar1.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            progressBar3.setVisibility(View.VISIBLE);
            progressBar4.setVisibility(View.VISIBLE);
            percentText1.setVisibility(View.VISIBLE);
            percentText2.setVisibility(View.VISIBLE);
            percentText3.setVisibility(View.VISIBLE);
            percentText4.setVisibility(View.VISIBLE);
            option1Button.setBackgroundResource(R.drawable.round_radius2);
            option2Button.setBackgroundResource(R.drawable.round_radius2);
            option3Button.setBackgroundResource(R.drawable.round_radius2);
            option4Button.setBackgroundResource(R.drawable.round_radius2);
            progressBar1.setMax(100);
            progressBar2.setMax(100);
            progressBar3.setMax(100);
            progressBar4.setMax(100);


            // 100 * value is computed as a long before dividing, so large counts do not overflow
            // int before the cast. Integer division rounds down: counts 1, 1, 1, 0 give 33, 33,
            // 33, 0, which total 99, not 100.
            int p1 = (int) (100 * value1 / total);
            Log.e("p1 progress = ", "" + p1);
            int p2 = (int) (100 * value2 / total);
            Log.e("p2 progress = ", "" + p2);
            int p3 = (int) (100 * value3 / total);
            Log.e("p3 progress = ", "" + p3);
            int p4 = (int) (100 * value4 / total);
            Log.e("p4 progress = ", "" + p4);
            progressBar1.setProgress(p1);
            progressBar2.setProgress(p2);
            progressBar3.setProgress(p3);
            progressBar4.setProgress(p4);

            // Labels show the same rounded-down numbers as the bars, with no percent sign.
            percentText1.setText(String.valueOf(100 * value1 / total));
            percentText2.setText(String.valueOf(100 * value2 / total));
            percentText3.setText(String.valueOf(100 * value3 / total));
            percentText4.setText(String.valueOf(100 * value4 / total));
        }

    }


}
