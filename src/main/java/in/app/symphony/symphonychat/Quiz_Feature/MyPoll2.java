/*
 * Shows a horizontally paged list of up to 50 quiz cards read from the Quiz_bol node of the
 * realtime database, plays each card's audio preview, and records the signed-in user's answer. The
 * adapter binds each card and hands its data to QuizViewholder.setquizview, which listens on that
 * quiz's user_answers_bol entry and switches the card between answer buttons and a vote graph.
 * Tapping an option writes the vote under user_answers_bol, credits four points nodes when the
 * text matches the answer, then redraws the graph from fresh counts. Playback goes through
 * music_player and togglePlayPause, restarts when a swipe settles or a preview ends, and pauses on
 * audio focus loss.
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
 * The activity is its own audio-focus listener, so every requestAudioFocus call below passes the
 * activity itself. Focus changes then arrive in onAudioFocusChange, which pauses the shared
 * player.
 */
public class MyPoll2 extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * A one-slot static array, so anonymous listeners can assign to it. setquizview writes true or
     * false into it for whichever card's answers event arrived last. Being static, the slot is
     * shared by every card and by every instance of this activity.
     */
    static final Boolean[] quiz_answered = new Boolean[1];

    /**
     * Created and started in onCreate and stopped in onDestroy. The scroll and completion
     * listeners read quiz models from it by adapter position.
     */
    FirebaseRecyclerAdapter<quiz, QuizViewholder> QuizRecyclerViewAdapter;
    /**
     * Database root, used for the Users profile reads and the user_answers_bol vote writes.
     */
    private DatabaseReference root = FirebaseDatabase.getInstance().getReference();
    /**
     * Quiz cards live under this node. The adapter's query reads from it, and the delete button
     * removes children from it by key.
     */
    private DatabaseReference QuizData = FirebaseDatabase.getInstance().getReference().child("Quiz_bol");
    /**
     * This node and the three below are the points nodes, each keyed by user id. A correct answer
     * credits all four with the same award: quiz_points, quiz_points_bol and their two weekly
     * counterparts.
     */
    private DatabaseReference Quizpoints = FirebaseDatabase.getInstance().getReference().child("quiz_points");
    private DatabaseReference Quizpoints_bol = FirebaseDatabase.getInstance().getReference().child("quiz_points_bol");
    private DatabaseReference Quizpoints_bol_week = FirebaseDatabase.getInstance().getReference().child("quiz_points_bol_week");
    private DatabaseReference Quizpoints_week = FirebaseDatabase.getInstance().getReference().child("quiz_points_week");



    List<Long> percentage_list;
    FirebaseAuth mAuth = FirebaseAuth.getInstance();

    ImageView apple_music_badge;
    /**
     * Read while the activity object is being constructed, so a user must already be signed in at
     * that point. This uid keys every vote and every points entry written by this screen.
     */
    private String uid = mAuth.getCurrentUser().getUid();
    /**
     * One player is reused for every card. onDestroy releases it and sets it to null, which is why
     * the callbacks check for null before touching it.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Orders quizzes by time_for_order and keeps the first 50. The adapter, the delayed reveal and
     * the size count all run against this same query object.
     */
    Query quizDataQuery = QuizData.orderByChild("time_for_order").limitToFirst(50);

    /**
     * Root layout of the screen. Its background is tinted while focus loss pauses playback and
     * cleared when playback starts or pauses through togglePlayPause. The first-visit tutorial is
     * anchored on it.
     */
    private RelativeLayout quiz_view;
    private RecyclerView mQuizList;

    //Snap helper
    private SnapHelper snapHelper;
    /**
     * Assigned in onCreate. Every attempt to start playback first asks it for focus on the music
     * stream.
     */
    AudioManager audioManager = null;
    /**
     * Shown near the start of onCreate. It is dismissed by the delayed reveal, or earlier by any
     * card's answers event, because setquizview receives it and dismisses it in both branches.
     */
    ProgressDialog loadingDialog;
    /**
     * Upper bound for auto-advance. It starts at the query limit of 50 and is replaced by the real
     * child count once the count listener in onCreate fires, e.g. 12 when only twelve quizzes
     * exist.
     */
    int size = 50;
    /**
     * Taken in onCreate from the application object. onResume checks it for null before sending
     * anything.
     */
    Tracker mTracker;

    /**
     * Sends one analytics screen-view hit named MyPoll2 on every resume, including the first one
     * that follows onCreate and onStart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("MyPoll2");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Sets up the screen in this order: views, player and dialog first, then the horizontal pager,
     * then the adapter and its query. After that come the delayed reveal, the count listener, the
     * scroll listener and finally the completion listener. The last three rely on the layout
     * manager and the adapter created earlier.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_poll2);
        // The cast requires the running Application to be a SymphonyChat. Any other class throws
        // ClassCastException here, before any view is bound.
        mTracker = ((SymphonyChat) this.getApplication()).getDefaultTracker();

        quiz_view = findViewById(R.id.quiz_view);
        apple_music_badge = findViewById(R.id.apple_music_badge);

        // Toasty keeps this configuration globally once apply() runs. Black success toasts with
        // white size-20 text therefore affect every later Toasty call in the process, not only
        // this screen's +10 toast.
        Toasty.Config.getInstance().setSuccessColor(Color.parseColor("#000000")).setTextColor(Color.parseColor("#ffffff")).setTextSize(20).apply();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        //Media player
        mMediaPlayer = new MediaPlayer();
        // Built with the activity as context because a dialog needs a window token. It is shared
        // by every card through setquizview.
        loadingDialog = new ProgressDialog(this);

        //Recycler view
        mQuizList = findViewById(R.id.Quiz_recyclerview);

        // PagerSnapHelper settles the horizontal list on one card per swipe. Because of that,
        // findFirstVisibleItemPosition can stand for the current card in the bind, scroll and
        // completion code.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mQuizList);

        // Tells the list that its own size does not depend on the adapter's contents, so item
        // changes do not make it re-measure itself.
        mQuizList.setHasFixedSize(true);

        // Final because the bind, scroll and completion callbacks all read the first visible
        // position from it. It is horizontal and not reversed, so position 0 is the leftmost card
        // and the one the list starts on.
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        mQuizList.setLayoutManager(llm);
        // The list stays invisible until the delayed reveal, so no card is shown while the first
        // bindings and answer lookups are still arriving.
        mQuizList.setVisibility(View.INVISIBLE);

        Log.e("LayoutManager","is set ");

        // The dialog is shown first and given its text second. ProgressDialog accepts a message
        // change while it is already showing.
        loadingDialog.show();
        loadingDialog.setMessage("Loading Quiz");

        // Passing quiz.class lets FirebaseUI map each child snapshot of the query into a quiz
        // object before onBindViewHolder receives it.
        FirebaseRecyclerOptions query_options =
                new FirebaseRecyclerOptions.Builder<quiz>()
                        .setQuery(quizDataQuery, quiz.class)
                        .build();

        // The adapter listens to the query once startListening runs. It adds, moves and removes
        // cards as the Quiz_bol children change, and binds each one through onBindViewHolder
        // below.
        QuizRecyclerViewAdapter = new FirebaseRecyclerAdapter<quiz, QuizViewholder>(query_options) {

            @Override
            public QuizViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
                // attachToRoot is false because RecyclerView attaches the card itself. The parent
                // is still passed so that the card's layout parameters are resolved against the
                // list.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quizcard, parent, false);
                return new QuizViewholder(view);
            }

            // Runs for every card the pager binds, including recycled holders. Every listener is
            // therefore set again here and captures this card's model, key and answer, replacing
            // those of the card the holder showed before.
            @Override
            protected void onBindViewHolder(@NonNull QuizViewholder viewHolder, final int pos, @NonNull final quiz model) {

                Log.e("populatevh.. called","By MyPoll2");

                // Values are copied into finals so the anonymous listeners below can capture them.
                // They stay fixed for this binding until the adapter binds the position again.
                final String quiz_question = model.getQuiz_question();
                // The database key of this quiz child. It names the user_answers_bol entry for the
                // card and the node that the delete button removes.
                final String post_key = getRef(pos).getKey();
                // Options are keyed option1 to option4. A key missing from the map gives null, and
                // the matching button gets null text.
                final HashMap<String,String> option_list = model.getOption_list();
                final String answer =  model.getAnswer();
                final String preview_url = model.getPreview_url();
                final String track_image = model.getTrack_image();
                final String type = model.getType();


                // A type of "1" marks a card with audio: the sound icon is on, and the courtesy
                // text and badge are shown. Any other numeric string shows the muted icon and
                // hides both. When type is null, all three views keep whatever an earlier binding
                // left on this holder.
                if (type != null) {
                    if (Integer.parseInt(model.getType()) == 1) {
                        viewHolder.sound_iv.setBackground(ContextCompat.getDrawable(MyPoll2.this.getApplicationContext(), R.drawable.sound_on));
                        viewHolder.courtesy_tv.setVisibility(View.VISIBLE);
                        viewHolder.apple_music_badge.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.courtesy_tv.setVisibility(View.INVISIBLE);
                        viewHolder.apple_music_badge.setVisibility(View.INVISIBLE);
                        viewHolder.sound_iv.setBackground(ContextCompat.getDrawable(MyPoll2.this.getApplicationContext(), R.drawable.mute));
                    }
                }

                // Attaches the live answers listener before the texts are set. The card then
                // switches to graph mode as soon as the user's vote is found, and the dialog is
                // passed along so the first event can dismiss it.
                viewHolder.setquizview(track_image,preview_url,post_key,option_list,answer,loadingDialog);
                Log.e("Question in FRA = ", "" + quiz_question);
                Log.e("answer in FRA = ", "" + answer);
                Log.e("option_list in FRA", "" + option_list);
                String option1_txt = option_list.get("option1");
                String option2_txt = option_list.get("option2");
                String option3_txt = option_list.get("option3");
                String option4_txt = option_list.get("option4");
                Log.e("option1 in FRA = ", "" + option1_txt);
                Log.e("option2 in FRA = ", "" + option2_txt);
                Log.e("option3 in FRA = ", "" + option3_txt);
                Log.e("option4 in FRA = ", "" + option4_txt);
                Log.e("type inside = ", "" + type);

                // Only the card on screen plays. Before anything is laid out,
                // findFirstVisibleItemPosition returns NO_POSITION, so a bind during the first
                // layout may start playback. Later binds of a neighbour, e.g. pos 1 while card 0
                // is visible, stay silent. Focus is requested only when the position test passes,
                // because && short-circuits.
                int firstVisible = llm.findFirstVisibleItemPosition();
                if ((firstVisible == RecyclerView.NO_POSITION || pos == firstVisible) && audioManager.requestAudioFocus(MyPoll2.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    // Start playback
                    if (preview_url != null) {
                        // When the model has no preview URL, a fixed literal is passed instead.
                        // music_player then runs its usual reset-and-prepare sequence on that
                        // value.
                        music_player(preview_url);
                    } else
                        music_player("AAA");

                }
                Log.e("preview_url = ", "" + preview_url);

                // Pauses a playing preview rather than stopping it, which leaves the player
                // prepared, and then opens the weekly leaderboard screen.
                viewHolder.leaderboard_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mMediaPlayer != null)
                            if (mMediaPlayer.isPlaying()){
                            mMediaPlayer.pause();
                        }
                        Intent intent = new Intent(MyPoll2.this, LeaderBoardBolWeekly.class);
                        startActivity(intent);
                    }
                });
                // When the quiz has a music URL, the URL is split around a fixed host marker and
                // rebuilt with a prefix on that marker. If fewer than two parts come out, the
                // marker is absent and the tap does nothing. The remote end-URL node is then read
                // once, and its value is added as a suffix.
                viewHolder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String itunes_full = model.getItunes_music_url();
                        if(model.getItunes_music_url() != null){
                            // Only arr[0] and arr[1] are used. For a URL that contains the marker
                            // twice, whatever follows the second occurrence is left out of the
                            // rebuilt address.
                            final String[] arr=itunes_full.split("itunes.apple");
                            if (arr.length < 2) return;
                            FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // A null value, or the exact text "not there", means no
                                    // suffix. For parts A and B and a stored value S, the opened
                                    // address is A, then the prefixed marker, then B, then S,
                                    // joined by string concatenation.
                                    if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                        String  itunes_final= arr[0] +"geo.itunes.apple"+ arr[1];
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final);
                                        intent.setData(Uri.parse(itunes_final));
                                        startActivity(intent);
                                    }else{
                                        String itunes_final= arr[0] +"geo.itunes.apple"+ arr[1] +dataSnapshot.getValue();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final);
                                        intent.setData(Uri.parse(itunes_final));
                                        startActivity(intent);
                                    }
                                }

                                // If the end-URL read is cancelled, nothing is opened and the tap
                                // has no visible effect.
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }else {
                            // Without a music URL on the model, the tap opens a fixed store page
                            // through ACTION_VIEW instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.apple.android.music&referrer=utm_source=https://itunes.apple.com/subscribe?app=music&at=AFFILIATE_TOKEN"));
                            startActivity(intent);
                        }

                    }
                });
                viewHolder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // Removes this quiz's node by its key, and the adapter's live query then drops the
                // card. This call leaves the quiz's user_answers_bol entry untouched.
                viewHolder.delete_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QuizData.child(post_key).setValue(null);
                    }
                });
                // The button texts are set here, after setquizview. setquizview's tick check
                // compares option_list values, not button text, so this order does not change
                // where the tick lands.
                viewHolder.set_Question(quiz_question);
                viewHolder.set_option1(option1_txt);
                viewHolder.set_option2(option2_txt);
                viewHolder.set_option3(option3_txt);
                viewHolder.set_option4(option4_txt);
                //cliking button1
                viewHolder.optionButton1.setOnClickListener(new View.OnClickListener() {
                    // Handler for option 1; the other three handlers follow the same flow with
                    // their own button and child key. It locks all four buttons, compares the
                    // tapped text with the answer, credits the points nodes on a match, then
                    // records the vote and redraws the graph.
                    @Override
                    public void onClick(View v) {
                        Log.e("button b1","is clicked");
                        // Locking comes before any database call, so a second tap on this card
                        // cannot start another vote while these writes are still pending.
                        viewHolder.lock_options();
                        String option = viewHolder.optionButton1.getText().toString();
                        Map quiz = new HashMap();
                        Map quiz2 = new HashMap();
                        quiz2.put(uid, viewHolder.optionButton1.getText().toString());
                        quiz.put("option1", quiz2);

                        // Objects.equals accepts nulls: two nulls count as a match, and one null
                        // against text does not. A wrong choice skips the whole award block and
                        // goes straight to recording the vote.
                        if (Objects.equals(option, answer)) {
                            Log.e("Quiz_points = ",""+Quizpoints.child(uid));

                            // storing in quiz_points
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            // point receives +10 and point_string receives -10 through
                            // PointsUpdate. The uid child is written next to them, so each entry
                            // carries its own key as a value.
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);

                            // Reads the user's profile once and copies name and thumb_image into
                            // the points entry. The entry can then be displayed without looking
                            // the profile up again. A missing profile field is read as null, and
                            // setValue(null) removes that child.
                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);

                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing in quiz_points_bol
                            Toasty.success(MyPoll2.this.getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            // Same award for the quiz_points_bol node. The toast just above is
                            // shown once per correct answer, even though four nodes are each
                            // credited 10.
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point_string"), -10);
                            Quizpoints_bol.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);

                                    Quizpoints_bol.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing weekly points
                            Log.e("Quiz_points = ", "" + Quizpoints_week.child(uid));

                            // The weekly counterpart receives the identical +10 and -10 pair, the
                            // uid and the profile copy.
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);

                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing in quiz_points_bol_week
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point"), 10);
                            // Fourth and last node in the award sequence, the weekly version of
                            // quiz_points_bol, handled exactly like the other three.
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point_string"), -10);
                            Quizpoints_bol_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);

                                    Quizpoints_bol_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                        // else nothing

                        root.child("user_answers_bol").child(post_key).child("option1").child(uid)
                                .setValue(viewHolder.optionButton1.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    // Runs whether the vote write succeeded or not, since
                                    // task.isSuccessful() is not checked. The quiz's answer node
                                    // is then read once, and its per-option voter counts drive the
                                    // percentages. E.g. three voters under option1 and one under
                                    // option3 give 75, 0, 25, 0.
                                    @Override

                                    public void onComplete(@NonNull Task<Void> task) {
                                        // The live listener attached by setquizview also fires on
                                        // this write and draws the same graph from the same data.
                                        // This one-shot read redraws it from the click path as
                                        // well.
                                        root.child("user_answers_bol").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                                // Each vote is stored as one child keyed by uid, so
                                                // the child count is the number of voters for that
                                                // option. An option nobody chose has no node and
                                                // counts 0.
                                                long value1 = dataSnapshot.child("option1").getChildrenCount();
                                                long value2 = dataSnapshot.child("option2").getChildrenCount();
                                                long value3 = dataSnapshot.child("option3").getChildrenCount();
                                                long value4 = dataSnapshot.child("option4").getChildrenCount();
                                                viewHolder.set_progress_bars( value1, value2, value3, value4);

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                    }
                });

                //cliking button2

                viewHolder. optionButton2.setOnClickListener(new View.OnClickListener() {
                    // Handler for option 2, following option 1's flow with "option2" as the vote
                    // key.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View v) {
                        viewHolder.lock_options();
                        String option = viewHolder.optionButton2.getText().toString();

                        Map quiz = new HashMap();
                        Map quiz2 = new HashMap();
                        quiz2.put(uid, viewHolder.optionButton2.getText().toString());
                        quiz.put("option2", quiz2);

                        Log.e("button b2 ", "is clicked");
                        // On a correct option 2, the same four points nodes are credited in the
                        // same order as for option 1.
                        if (Objects.equals(option, answer)) {
                            // storing in quiz_points
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    // name and thumb_image go out as two separate setValue calls,
                                    // so a reader may briefly see one of them without the other.
                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing in quiz_points_bol
                            Toasty.success(MyPoll2.this.getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point_string"), -10);
                            Quizpoints_bol.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                            // storing in quiz_week points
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


                            // storing in quiz_week_bol points
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point_string"), -10);
                            Quizpoints_bol_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }
                        // else nothing

                        root.child("user_answers_bol").child(post_key).child("option2").child(uid)
                                .setValue(viewHolder.optionButton2.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override

                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Option 2's redraw: the same one-shot read of the quiz's
                                        // answer node and the same four counts.
                                        root.child("user_answers_bol").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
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

                //cliking button3

                viewHolder.optionButton3.setOnClickListener(new View.OnClickListener() {
                    // Handler for option 3, following option 1's flow with "option3" as the vote
                    // key.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View v) {
                        viewHolder.lock_options();
                        String option = viewHolder.optionButton3.getText().toString();
                        Log.e("button b3","is clicked");
                        Map quiz = new HashMap();
                        Map quiz2 = new HashMap();
                        quiz2.put(uid, viewHolder.optionButton3.getText().toString());
                        quiz.put("option3", quiz2);

                        // The award for option 3 matches the one for options 1 and 2, including
                        // the single +10 toast.
                        if (Objects.equals(option, answer)) {
                            // storing in quiz_points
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

                            // storing in quiz_points_bol
                            Toasty.success(MyPoll2.this.getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point_string"), -10);
                            Quizpoints_bol.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                            // Storing in quiz_weekly points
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

                            // Storing in quiz_weekly_bol points
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point_string"), -10);
                            Quizpoints_bol_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol_week.child(uid).child("name").setValue(user_name);
                                    Quizpoints_bol_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                        // else nothing

                        root.child("user_answers_bol").child(post_key).child("option3").child(uid)
                                .setValue(viewHolder.optionButton3.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override

                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Option 3's graph is redrawn from the counts read after
                                        // its own vote write has completed.
                                        root.child("user_answers_bol").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                                long value1 = dataSnapshot.child("option1").getChildrenCount();
                                                long value2 = dataSnapshot.child("option2").getChildrenCount();
                                                long value3 = dataSnapshot.child("option3").getChildrenCount();
                                                long value4 = dataSnapshot.child("option4").getChildrenCount();
                                                viewHolder.set_progress_bars( value1, value2, value3, value4);

                                            }

                                            @Override
                                            public void onCancelled(@NonNull DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                });
                    }
                });

                //cliking button4
                viewHolder.optionButton4.setOnClickListener(new View.OnClickListener() {
                    // Handler for option 4, following option 1's flow with "option4" as the vote
                    // key.
                    @RequiresApi(api = Build.VERSION_CODES.N)
                    @Override
                    public void onClick(View v) {

                        viewHolder.lock_options();
                        String option = viewHolder.optionButton4.getText().toString();
                        Log.e("button b4","is clicked");
                        Map quiz = new HashMap();
                        Map quiz2 = new HashMap();
                        quiz2.put(uid, viewHolder.optionButton4.getText().toString());
                        quiz.put("option4", quiz2);

                        // Award path for option 4. It also logs each profile thumbnail before
                        // copying it into the four points nodes.
                        if (Objects.equals(option, answer)) {
                            // storing in quiz_points
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints.child(uid).child("point_string"), -10);
                            Quizpoints.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);
                                    Quizpoints.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing in quiz_points_bol
                            Toasty.success(MyPoll2.this.getApplicationContext(), "+10", Toast.LENGTH_SHORT, false).show();
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol.child(uid).child("point_string"), -10);
                            Quizpoints_bol.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);
                                    Quizpoints_bol.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                            // Points_week
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_week.child(uid).child("point_string"), -10);
                            Quizpoints_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_week.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);
                                    Quizpoints_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                            // storing in quiz_Wekly_bol
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point"), 10);
                            PointsUpdate.addPoints(Quizpoints_bol_week.child(uid).child("point_string"), -10);
                            Quizpoints_bol_week.child(uid).child("uid").setValue(uid);

                            root.child("Users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String user_name = dataSnapshot.child("name").getValue(String.class);
                                    String user_thumbnail = dataSnapshot.child("thumb_image").getValue(String.class);

                                    Quizpoints_bol_week.child(uid).child("name").setValue(user_name);
                                    Log.e("user_thumbnail = ", "" + user_thumbnail);
                                    Quizpoints_bol_week.child(uid).child("thumb_image").setValue(user_thumbnail);
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                        // else nothing

                        root.child("user_answers_bol").child(post_key).child("option4").child(uid)
                                .setValue(viewHolder.optionButton4.getText().toString())
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override

                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Option 4's redraw, done the same way as for the other
                                        // three options.
                                        root.child("user_answers_bol").child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                                long value1 = dataSnapshot.child("option1").getChildrenCount();
                                                long value2 = dataSnapshot.child("option2").getChildrenCount();
                                                long value3 = dataSnapshot.child("option3").getChildrenCount();
                                                long value4 = dataSnapshot.child("option4").getChildrenCount();
                                                viewHolder.set_progress_bars( value1, value2, value3, value4);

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
            // Delegates to FirebaseUI, which returns the parsed quiz at that adapter position. The
            // scroll and completion listeners call it to get preview URLs.
            @Override
            public quiz getItem(int position) {
                return super.getItem(position);
            }
        };

        Log.e("Adapter = ","" + QuizRecyclerViewAdapter);

        // The adapter must be attached to the list before startListening, so the first query
        // results have a list to populate.
        mQuizList.setAdapter(QuizRecyclerViewAdapter);
        // startListening attaches the query. Without it the adapter stays empty. onDestroy pairs
        // it with stopListening.
        QuizRecyclerViewAdapter.startListening();





        // After 2000 ms a one-shot read of the same query runs. When it returns, the adapter is
        // refreshed, the list jumps to card 0, the dialog closes and the list becomes visible. A
        // cancelled read still dismisses the dialog and reveals the list, so the screen is not
        // left behind the dialog.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                quizDataQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (QuizRecyclerViewAdapter != null) {
                           QuizRecyclerViewAdapter.notifyDataSetChanged();
                            Log.d("QUIZ1", "2");
                            mQuizList.scrollToPosition(0);
                            loadingDialog.dismiss();
                            mQuizList.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.e("QUIZ1", databaseError.getMessage());
                        loadingDialog.dismiss();
                        mQuizList.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 2000);

        // Counts the quiz children the query actually returns, at most 50 because of its limit. If
        // the read is cancelled, size keeps its earlier value.
        quizDataQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                size = (int) dataSnapshot.getChildrenCount();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Each time a swipe settles, the first visible card is taken as the current one. The list
        // is pinned to it, and its preview starts once focus is granted. Drag events and in-flight
        // scroll updates trigger nothing.
        mQuizList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView v, int scrollState) {
                super.onScrollStateChanged(v,scrollState);

                if(scrollState == RecyclerView.SCROLL_STATE_DRAGGING){
                    //scrolling

                }else if (scrollState == RecyclerView.SCROLL_STATE_IDLE){
                    //not scrolling

                    int position = llm.findFirstVisibleItemPosition();

                    // Reads the model at the settled position from the adapter's snapshot list,
                    // not from the bound view.
                    String preview_url = QuizRecyclerViewAdapter.getItem(position).getPreview_url();

                    // Re-pins the list to the settled card. With the snap helper this is normally
                    // where it already rests.
                    mQuizList.scrollToPosition(position);
                    if(audioManager.requestAudioFocus(MyPoll2.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                            AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                        // Start playback
                        Log.e("called MyPoll scroll = ", "" + preview_url);
                        if (preview_url != null) {
                            music_player(preview_url);
                        } else
                            music_player("AAA");

                    }

                }

            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //when item is scrolled
                //but not yet settled

            }
        });


        if(mMediaPlayer != null) {
            Log.e("Here in if ", "But why ??");
            // When a preview finishes, the pager jumps to the next card and plays its preview. On
            // the last card nothing more happens. E.g. with size 12 and card 11 visible,
            // new_position 12 is not below 12, so playback ends there.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {

                    // move on to the next quiz when the preview ends
                    int position = llm.findFirstVisibleItemPosition();
                    int new_position = position+1;
                    if(new_position < size){
                        mQuizList.scrollToPosition(new_position);
                        // The URL is read from the adapter at new_position rather than through the
                        // layout manager, because scrollToPosition only requests a layout and the
                        // new card may not be on screen yet.
                        String preview_url = QuizRecyclerViewAdapter.getItem(new_position).getPreview_url();
                        if(audioManager.requestAudioFocus(MyPoll2.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                                AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                            // Start playback
                            if (preview_url != null) {
                                music_player(preview_url);
                            } else
                                music_player("AAA");

                        }
                    }

                }
            });
        }
       }

    /**
     * Both transient and permanent focus loss pause a playing preview and tint the screen with a
     * translucent dark background. A player that is not playing is left as is. Regaining focus is
     * not handled here, so playback resumes only when music_player or togglePlayPause runs again.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            if(mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    quiz_view.setBackgroundColor(Color.parseColor("#40000000"));
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if(mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    quiz_view.setBackgroundColor(Color.parseColor("#40000000"));
                }
            }
        }
    }

 /**
  * Holds one card's views. While bound, it also holds a live listener on that quiz's answers node,
  * kept together with its reference so that a rebind can detach it before attaching the next.
  */
 public static class QuizViewholder extends RecyclerView.ViewHolder {

        View view;
        TextView courtesy_tv;
        ImageButton leaderboard_btn;
        ImageView apple_music_badge;
        Button delete_btn;
        AppCompatTextView Question;
        Button optionButton1, optionButton2, optionButton3, optionButton4;
        TextView percentageText1, percentageText2, percentageText3, percentageText4;
        RoundCornerProgressBar progressBar1, progressBar2, progressBar3, progressBar4;
        ImageView yourChoiceIcon1, yourChoiceIcon2, yourChoiceIcon3, yourChoiceIcon4;
        ImageView tickIcon1, tickIcon2, tickIcon3, tickIcon4;
        ImageView sound_iv;
        /**
         * Which option, 1 to 4, holds the user's vote in the latest answers event, or 0 when none
         * does. It is reset to 0 at the start and again after the icons are drawn.
         */
        int present=0;
        /**
         * Reference and listener from the most recent setquizview call, kept as a pair so that
         * exactly this listener can be removed later.
         */
        DatabaseReference answersRef;
        ValueEventListener answersListener;

        public QuizViewholder(View itemView) {
            super(itemView);

            view = itemView;
            delete_btn = view.findViewById(R.id.delete_quiz);
            leaderboard_btn  = itemView.findViewById(R.id.leaderboard_btn);
            apple_music_badge  = itemView.findViewById(R.id.apple_music_badge);
            courtesy_tv = itemView.findViewById(R.id.courtesy_itunes);

            // Each percentage text is matched to its option by the field's number, not by the
            // layout id; for example, percentageText3 is looked up with R.id.courtesy.
            percentageText1 = view.findViewById(R.id.textView3);
            percentageText2 = view.findViewById(R.id.textView4);
            percentageText3 = view.findViewById(R.id.courtesy);
            percentageText4 = view.findViewById(R.id.textView7);

            Question = view.findViewById(R.id.textView2);
            Question.setVisibility(View.VISIBLE);
            // The font is loaded from the app's assets each time a holder is created, not on every
            // bind, and applied to the question view.
            Typeface font2 = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/Raleway-Black.ttf");

            Question.setTypeface(font2);

            progressBar1 = view.findViewById(R.id.progressBar);
            progressBar2 = view.findViewById(R.id.progressBar2);
            progressBar3 = view.findViewById(R.id.progressBar3);
            progressBar4 = view.findViewById(R.id.progressBar4);

            // Progress values are whole percentages, so each bar's maximum is 100.
            progressBar1.setMax(100);
            progressBar2.setMax(100);
            progressBar3.setMax(100);
            progressBar4.setMax(100);

            // Buttons map to layout ids in reverse order: option 1 is button7 and option 4 is
            // button4.
            optionButton1 = view.findViewById(R.id.button7);
            optionButton2 = view.findViewById(R.id.button6);
            optionButton3 = view.findViewById(R.id.button5);
            optionButton4 = view.findViewById(R.id.button4);

            // Holders start with clickable buttons. lock_options and the answered branch of
            // setquizview turn clickability off.
            optionButton1.setClickable(true);
            optionButton2.setClickable(true);
            optionButton3.setClickable(true);
            optionButton4.setClickable(true);

            //Icons
            yourChoiceIcon1 = view.findViewById(R.id.your_1);
            yourChoiceIcon2 = view.findViewById(R.id.your_2);
            yourChoiceIcon3 = view.findViewById(R.id.your_3);
            yourChoiceIcon4 = view.findViewById(R.id.your_4);

            optionButton1.setBackgroundResource(R.drawable.round_radius);
            optionButton2.setBackgroundResource(R.drawable.round_radius);
            optionButton3.setBackgroundResource(R.drawable.round_radius);
            optionButton4.setBackgroundResource(R.drawable.round_radius);

            tickIcon1 = view.findViewById(R.id.tick_1);
            tickIcon2 = view.findViewById(R.id.tick_2);
            tickIcon3 = view.findViewById(R.id.tick_3);
            tickIcon4 = view.findViewById(R.id.tick_4);

            sound_iv = itemView.findViewById(R.id.sound_iv);
        }


        /**
         * Replaces the holder's answers listener with one on user_answers_bol/post_key, which
         * fires at once with the current data and again on every change to that quiz's votes. If
         * the signed-in uid sits under any option, the card locks its buttons, draws the vote
         * graph, marks the user's choice and ticks the option whose text equals answer. Otherwise
         * it restores the answer buttons and hides the graph, percentages and icons.
         */
        void setquizview(final String track_image, final String preview_url , final String post_key, final HashMap<String,String> option_list, final String answer, final ProgressDialog p) {
            // if already answered show the vote graph, else show the option buttons
            Log.e("setQuizView", "is called");

            // A recycled holder still carries the previous quiz's listener. Detaching it first
            // keeps updates for that quiz from redrawing this card.
            if (answersRef != null && answersListener != null) {
                answersRef.removeEventListener(answersListener);
            }
            // Keyed by the quiz's database key, the same path that the option click handlers write
            // votes under.
            answersRef = FirebaseDatabase.getInstance().getReference().child("user_answers_bol").child(post_key);
            answersListener = answersRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Reset for every event, so a vote removed since the last event turns the card
                    // back into answer mode.
                    present = 0;

                    // Options are checked in order 1 to 4, and the first that contains the uid
                    // wins, so a uid stored under two options counts as the lower one. A signed-in
                    // user is needed here because getCurrentUser() is dereferenced directly.
                    if(dataSnapshot.child("option1").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        present = 1;
                        Log.e("present inside = ","" + present);
                    }
                    else if(dataSnapshot.child("option2").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        present = 2;
                    }
                    else if(dataSnapshot.child("option3").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        present = 3;
                    }
                    else if(dataSnapshot.child("option4").hasChild(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                        present = 4;
                    }
                    Log.e("present = ","" + present);
                    if(present != 0) {  //answered
                        quiz_answered[0] = true;
                        // Every answers event dismisses the shared dialog, so whichever card
                        // reports first closes it, possibly before the 2000 ms reveal makes the
                        // list visible.
                        p.dismiss();

                        Log.e("option1_count = ",""+dataSnapshot.child("option1").getChildrenCount());
                        Log.e("option2_count = ",""+dataSnapshot.child("option2").getChildrenCount());
                        Log.e("option3_count = ",""+dataSnapshot.child("option3").getChildrenCount());
                        Log.e("option4_count = ",""+dataSnapshot.child("option4").getChildrenCount());

                        // disable the option buttons of the current view holder
                        optionButton1.setClickable(false);
                        optionButton2.setClickable(false);
                        optionButton3.setClickable(false);
                        optionButton4.setClickable(false);
                        //setting graph here
                        set_progress_bars(dataSnapshot.child("option1").getChildrenCount(),
                                dataSnapshot.child("option2").getChildrenCount(),
                                dataSnapshot.child("option3").getChildrenCount(),
                                dataSnapshot.child("option4").getChildrenCount());

                        // made Icon visible according to person who vote

                        switch (present) {
                            // Exactly one your-choice icon is shown, the one matching present. The
                            // other three are hidden explicitly because the recycled holder may
                            // still show an earlier card's choice.
                            case 1:
                                yourChoiceIcon1.setVisibility(View.VISIBLE);
                                yourChoiceIcon2.setVisibility(View.INVISIBLE);
                                yourChoiceIcon3.setVisibility(View.INVISIBLE);
                                yourChoiceIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 2:
                                yourChoiceIcon2.setVisibility(View.VISIBLE);
                                yourChoiceIcon1.setVisibility(View.INVISIBLE);
                                yourChoiceIcon3.setVisibility(View.INVISIBLE);
                                yourChoiceIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 3:
                                yourChoiceIcon3.setVisibility(View.VISIBLE);
                                yourChoiceIcon1.setVisibility(View.INVISIBLE);
                                yourChoiceIcon2.setVisibility(View.INVISIBLE);
                                yourChoiceIcon4.setVisibility(View.INVISIBLE);
                                break;
                            case 4:
                                yourChoiceIcon4.setVisibility(View.VISIBLE);
                                yourChoiceIcon1.setVisibility(View.INVISIBLE);
                                yourChoiceIcon2.setVisibility(View.INVISIBLE);
                                yourChoiceIcon3.setVisibility(View.INVISIBLE);
                                break;
                        }
                        // Cleared once the icons are drawn, so the field does not keep this card's
                        // choice.
                        present = 0;

                        // Texts come from option_list, not from the buttons, so the tick reflects
                        // the model even before set_option1 to set_option4 have run on this
                        // holder.
                        String op1 = option_list.get("option1");
                        String op2 = option_list.get("option2");
                        String op3 = option_list.get("option3");
                        String op4 = option_list.get("option4");
                        Log.d("QUIZCHECK1", op1);
                        Log.d("QUIZCHECK2", op2);
                        Log.d("QUIZCHECK3", op3);
                        Log.d("QUIZCHECK4", op4);
                        Log.d("QUIZCHECK answer",answer);
                        // The tick goes on the first option whose text equals answer. When none
                        // equals it, the four tick icons keep their earlier visibility.
                        if (Objects.equals(op1, answer)) {
                            Log.d("QUIZCHECK1_enter", op1 + answer);
                            tickIcon1.setVisibility(View.VISIBLE);
                            tickIcon2.setVisibility(View.INVISIBLE);
                            tickIcon3.setVisibility(View.INVISIBLE);
                            tickIcon4.setVisibility(View.INVISIBLE);
                        }

                        else if (Objects.equals(op2, answer)) {
                            Log.d("QUIZCHECK12_enter", op2 + answer);
                            tickIcon1.setVisibility(View.INVISIBLE);
                            tickIcon2.setVisibility(View.VISIBLE);
                            tickIcon3.setVisibility(View.INVISIBLE);
                            tickIcon4.setVisibility(View.INVISIBLE);
                        }

                        else if (Objects.equals(op3, answer)) {
                            Log.d("QUIZCHECK3_enter", op3 + answer);
                            tickIcon1.setVisibility(View.INVISIBLE);
                            tickIcon2.setVisibility(View.INVISIBLE);
                            tickIcon3.setVisibility(View.VISIBLE);
                            tickIcon4.setVisibility(View.INVISIBLE);
                        }

                        else if (Objects.equals(op4, answer)) {
                            Log.d("QUIZCHECK4_enter", op4 + answer);
                            tickIcon1.setVisibility(View.INVISIBLE);
                            tickIcon2.setVisibility(View.INVISIBLE);
                            tickIcon3.setVisibility(View.INVISIBLE);
                            tickIcon4.setVisibility(View.VISIBLE);
                        }
                    }
                    else{  //not answered-show option buttons to answer
                        // Restores the unanswered look: all four buttons visible on the plain
                        // background, with the bars, percentages, your-choice icons and ticks
                        // hidden.
                        p.dismiss();
                        quiz_answered[0] = false;
                        optionButton1.setVisibility(View.VISIBLE);
                        optionButton2.setVisibility(View.VISIBLE);
                        optionButton3.setVisibility(View.VISIBLE);
                        optionButton4.setVisibility(View.VISIBLE);

                        optionButton1.setBackgroundResource(R.drawable.round_radius);
                        optionButton2.setBackgroundResource(R.drawable.round_radius);
                        optionButton3.setBackgroundResource(R.drawable.round_radius);
                        optionButton4.setBackgroundResource(R.drawable.round_radius);

                        progressBar1.setVisibility(View.INVISIBLE);
                        progressBar2.setVisibility(View.INVISIBLE);
                        progressBar3.setVisibility(View.INVISIBLE);
                        progressBar4.setVisibility(View.INVISIBLE);

                        yourChoiceIcon1.setVisibility(View.INVISIBLE);
                        yourChoiceIcon2.setVisibility(View.INVISIBLE);
                        yourChoiceIcon3.setVisibility(View.INVISIBLE);
                        yourChoiceIcon4.setVisibility(View.INVISIBLE);

                        percentageText1.setVisibility(View.INVISIBLE);
                        percentageText2.setVisibility(View.INVISIBLE);
                        percentageText3.setVisibility(View.INVISIBLE);
                        percentageText4.setVisibility(View.INVISIBLE);
                        tickIcon1.setVisibility(View.INVISIBLE);
                        tickIcon2.setVisibility(View.INVISIBLE);
                        tickIcon3.setVisibility(View.INVISIBLE);
                        tickIcon4.setVisibility(View.INVISIBLE);
                    }
                }

                // A cancelled listener leaves the card as it is, and this card does not dismiss
                // the dialog.
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }

        /**
         * Only clickability changes. The buttons stay visible, and the graph appears separately
         * when set_progress_bars runs.
         */
        void lock_options() {
            optionButton1.setClickable(false);
            optionButton2.setClickable(false);
            optionButton3.setClickable(false);
            optionButton4.setClickable(false);
        }

        void set_option1(String text) {
            optionButton1.setText(text);
        }

        void set_option2(String text) {
            optionButton2.setText(text);
        }

        void set_option3(String text) {
            optionButton3.setText(text);
        }

        void set_option4(String text) {
            optionButton4.setText(text);
        }

        /**
         * Looks the question view up again by id instead of using the Question field. Both refer
         * to the same view in this card, so visibility and text land on the card's question.
         */
        void set_Question(String text) {
            AppCompatTextView question1 = view.findViewById(R.id.textView2);
            question1.setVisibility(View.VISIBLE);
            question1.setText(text);

        }

        /**
         * Turns four vote counts into whole percentages by dividing count*100 by the total with
         * integer division, which truncates. Counts 3, 1, 0, 0 give 75, 25, 0, 0, while 1, 1, 1, 0
         * give 33, 33, 33, 0, which sum to 99. It also shows the bars and texts and gives the
         * buttons the answered background, so calling it alone switches a card into graph mode.
         */
        void set_progress_bars(long value1, long value2, long value3, long value4) {
            Log.e("set_progress_bars", "is called");
            Log.e("value1 = ", "" + value1);
            Log.e("value2 = ", "" + value2);
            Log.e("value3 = ", "" + value3);
            Log.e("value4 = ", "" + value4);

            // Summed as long, so the counts cannot overflow an int before the multiplication by
            // 100.
            long total_votes = value1 + value2 + value3 + value4;

            //Adding progress bars
            progressBar1.setVisibility(View.VISIBLE);
            progressBar2.setVisibility(View.VISIBLE);
            progressBar3.setVisibility(View.VISIBLE);
            progressBar4.setVisibility(View.VISIBLE);
            percentageText1.setVisibility(View.VISIBLE);
            percentageText2.setVisibility(View.VISIBLE);
            percentageText3.setVisibility(View.VISIBLE);
            percentageText4.setVisibility(View.VISIBLE);

            optionButton1.setBackgroundResource(R.drawable.round_radius2);
            optionButton2.setBackgroundResource(R.drawable.round_radius2);
            optionButton3.setBackgroundResource(R.drawable.round_radius2);
            optionButton4.setBackgroundResource(R.drawable.round_radius2);

            // The maximum is set again here so a bar shows percentages even if its maximum was
            // changed elsewhere since the holder was created.
            progressBar1.setMax(100);
            progressBar2.setMax(100);
            progressBar3.setMax(100);
            progressBar4.setMax(100);

            // Each count is part of the total, so value*100/total lies between 0 and 100 and the
            // cast to int keeps the full value.
            int progress1 = (int) ((value1 * 100) / total_votes);
            Log.e("p1 progress = ",""+progress1);
            int progress2 = (int) ((value2 * 100) / total_votes);
            Log.e("p2 progress = ",""+progress2);
            int progress3 = (int) ((value3 * 100) / total_votes);
            Log.e("p3 progress = ",""+progress3);
            int progress4 = (int) ((value4 * 100) / total_votes);
            Log.e("p4 progress = ",""+progress4);

            progressBar1.setProgress(progress1);
            progressBar2.setProgress(progress2);
            progressBar3.setProgress(progress3);
            progressBar4.setProgress(progress4);

            // The texts show the same truncated numbers as the bars, as plain digits with no
            // percent sign added.
            percentageText1.setText(String.valueOf(((value1 * 100) / total_votes)));
            percentageText2.setText(String.valueOf(((value2 * 100) / total_votes)));
            percentageText3.setText(String.valueOf(((value3 * 100) / total_votes)));
            percentageText4.setText(String.valueOf(((value4 * 100) / total_votes)));
        }
    }

    /**
     * Loads preview_url into the shared player and starts it once prepared. An idle player is
     * reset, and a playing one is stopped and then reset. setDataSource and prepareAsync follow,
     * and onPrepared calls togglePlayPause, which starts playback because the reset player is not
     * playing. An IOException from setDataSource is printed, and that card stays silent.
     */
    private void music_player(final String preview_url) {

        if (mMediaPlayer != null) {
            // Reset here only when idle. A playing player is stopped and reset below, after the
            // listener is set. Either way the player reaches the idle state that setDataSource
            // requires.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The prepared listener is replaced on each call, so only the latest prepareAsync ends
            // in togglePlayPause.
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
                mMediaPlayer.prepareAsync();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Pauses a playing preview. Otherwise it asks for focus again and starts only if focus is
     * granted. Both paths clear the tint set by onAudioFocusChange by making the background fully
     * transparent.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {

            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                quiz_view.setBackgroundColor(Color.parseColor("#00000000"));
            } else {

                if(audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                        AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    // Start playback
                    mMediaPlayer.start();
                    quiz_view.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        }
    }


    /**
     * Releases resources in this order: the adapter's query listening, then audio focus, then the
     * player. The player is set to null so callbacks arriving later skip it. Last, the app's cache
     * directory is deleted together with its contents.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (QuizRecyclerViewAdapter != null) {
            QuizRecyclerViewAdapter.stopListening();
        }
        audioManager.abandonAudioFocus(this);
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying())
                mMediaPlayer.stop();

            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        deleteCache(MyPoll2.this);
    }

    /**
     * Any exception from the walk is caught and printed, so a failure only leaves part of the
     * cache in place and never reaches onDestroy.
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
     * Deletes depth first: each child is removed before its parent, and the first failure stops
     * the walk and returns false, leaving any remaining siblings in place. A plain file is deleted
     * directly. Null, or a path that is neither a file nor a directory, returns false. For
     * dir/sub/b.txt, b.txt goes first, then sub, then dir.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Shows the swipe-left tutorial only when the stored Poll2 count is 0, which means this is the
     * first start. Afterwards 1 is stored and kept. The count is written on every start, and
     * commit writes it synchronously before onStart returns.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPoll12345", MODE_PRIVATE);
        int count = pref.getInt("Poll2",0);

        // show the swipe tutorial only on the first visit
        if(count==0) {

            count = 1;
            // The overlay covers quiz_view and animates a leftward swipe to show how cards are
            // paged.
            final TutoShowcase tutoShowcase = TutoShowcase.from(MyPoll2.this)
                    .setContentView(R.layout.tuto_quiz)
                    .on(R.id.quiz_view)
                    .displaySwipableLeft()
                    .duration(3000)
                    .show();
            Runnable task = new Runnable() {
                public void run() {
                    tutoShowcase.dismiss();
                }
            };

            // A separate task posted on quiz_view dismisses the overlay 3000 ms later, so the
            // tutorial does not wait for a tap.
            quiz_view.postDelayed(task, 3000);
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("Poll2",count);
        editor.commit();

    }

}
