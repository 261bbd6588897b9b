/*
 * Shows one question's answers as a horizontal pager that moves one card per swipe, filled live
 * from the question's QA_Answers node in the Firebase Realtime Database. An entry with post_type 7
 * is drawn as the question card and every other entry as a song answer. When a swipe settles, the
 * card in view has its preview URL played through one shared MediaPlayer once audio focus is
 * granted. A video button, or the end of a preview, opens the answer's YouTube video in an overlay
 * player that onCreate starts initializing. Each card holder keeps live listeners for like count,
 * comment count, like state and bookmark state, and replaces them whenever a recycled holder is
 * bound again. Likes, bookmarks and comments are read once, written, then scored through
 * PointsUpdate, and the liker and comment lists open in bottom sheets whose adapters listen only
 * while shown.
 */
package in.app.symphony.symphonychat.QAFeature;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ChatFeature.Users;
import in.app.symphony.symphonychat.GetTimeAgo;
import in.app.symphony.symphonychat.HomeScreen.Posts;
import in.app.symphony.symphonychat.HomeScreen.UsersActivity;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.PostFeature.PostStep2;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SpaceTokenizer2;
import in.app.symphony.symphonychat.StoriesFeature.Comments;
import in.app.symphony.symphonychat.SymphonyChat;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the YouTube initialization callbacks, so the overlay player ends up in youTubePlayer.
 * It also implements the audio focus callback, so preview playback pauses when focus is lost.
 */
public class StoriesActivityQA extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, AudioManager.OnAudioFocusChangeListener {

    Activity activity;
    private RecyclerView mPostsList;
    private View mMainView;

    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseComments;
    private DatabaseReference mDatabaseBookmark;

    /**
     * Each flag is set on a tap and cleared first thing in the single-value callback that tap
     * starts, so a callback acts only while its flag is armed. One flag is shared by every row for
     * likes, and likewise for comments and bookmarks.
     */
    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private boolean mProcessBookmark = false;

    private DatabaseReference mUsersDatabase;

    private FirebaseAuth mAuth;
    private String mCurrent_user_id;

    Tracker mTracker;

    SnapHelper snapHelper;

    /**
     * One player serves every card: a settled swipe, a tap on the card and the YouTube buttons all
     * act on this instance. mCompletionListener is kept so that a player recreated in onStart gets
     * the same end-of-preview handling.
     */
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mCompletionListener;

    RelativeLayout rl_fullscreen, rl;
    private RelativeLayout alpha_rl;

    /**
     * time, together with the strings and post_type below, holds the extras of the question that
     * opened this screen. The question card's answer button passes them on unchanged to the answer
     * screen.
     */
    Long time;

    String username, post_key, uid, user_thumbnail, my_thumb_image, my_name, color_text, color_back, question;

    /**
     * Defaults to 7 when the extra is absent. The answer button forwards this value, not the bound
     * row's own type.
     */
    int post_type;

    String question_id;

    /**
     * Scratch copies of the signed-in user's profile. Each like write and each comment send fills
     * them from Users/<uid> just before they are copied into the entry being written.
     */
    String mCurrentUserName;
    String mCurrentUserComments;
    String mCurrentUserImage;
    String mCurrentUserThumbImage;
    String mCurrentUserStatus;

    FirebaseRecyclerAdapter firebaseRecyclerAdapter_liked;
    private DatabaseReference mRootRef;
    private Query mPostsDatabase;
    FirebaseRecyclerAdapter<Comments,CommentsViewHolder> firebaseRecyclerAdapter_comment;
    FirebaseRecyclerAdapter<Posts,PostsViewHolder> postsRecyclerViewAdapter;
    SharedPreferences sharedPreferences;

    /**
     * name_list and id_list are parallel: the user named at index i has the id at index i of
     * id_list. Both are filled once from shared preferences. name_list also backs the comment box
     * dropdown and is the list that tag matching looks names up in.
     */
    private List<String> name_list = new ArrayList<>();
    private List<String> id_list = new ArrayList<>();
    /**
     * The users tagged in the comment being sent, kept as parallel lists like the two above. They
     * are cleared at the start of every send, so tags never carry over from one comment to the
     * next.
     */
    private List<String> tagged_name_list = new ArrayList<>();
    private List<String> tagged_id_list = new ArrayList<>();
    MultiAutoCompleteTextView comment_box;
    private static final String VIDEO_ID = "QcO7kWA5x4Q";

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    String data;
    /**
     * Passed to every initialize call made on the YouTube player fragment.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private YouTubePlayer youTubePlayer;

    PointsUpdate pointsUpdate;

    DatabaseReference mPointsReference;
    public static final int REQUEST_CODE = 65635;

    Typeface font3;

    public String video_id = "QcO7kWA5x4Q";
    public String youtube_search_string;
    AudioManager am = null;

    private final static int TYPE_1 = 0;
    private final static int TYPE_2 = 1;
    private final static int TYPE_3 = 2;
    private final static int TYPE_4 = 3;
    Random rand;


    /**
     * Wires up the screen. It reads the question's extras, builds the answers pager and starts its
     * Firebase listening, begins YouTube initialization, and installs the scroll and completion
     * listeners. It requires a signed-in user, because the current uid is read here, and a
     * question_id extra to build the answers query.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories_q);
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        Log.d("giko", "onCreate");
        pointsUpdate = new PointsUpdate();
        font3 = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
        // Runs before any comment sheet can open, so the tag names and ids are ready for both the
        // dropdown and the matching done on send.
        getMySharedPreference();
        mMediaPlayer = new MediaPlayer();
        rl_fullscreen = findViewById(R.id.fullscreen_content);
        rl = findViewById(R.id.youtube_rl);
        alpha_rl = findViewById(R.id.alpha_rl);
        alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
        // The YouTube area's dim layer starts at a light tint. call_another_public_function
        // darkens it while a video is shown.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#40000000"));

        question_id = getIntent().getStringExtra("question_id");


        color_text = getIntent().getStringExtra("color_text");
        color_back = getIntent().getStringExtra("color_back");
        question = getIntent().getStringExtra("question");
        post_key = getIntent().getStringExtra("post_key");
        uid = getIntent().getStringExtra("uid");
        user_thumbnail = getIntent().getStringExtra("user_thumbnail");
        username = getIntent().getStringExtra("username");
        time = getIntent().getLongExtra("time", 0);
        post_type = getIntent().getIntExtra("post_type", 7);


        am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);


        mPostsList = findViewById(R.id.stories_recycler_view);

        mAuth = FirebaseAuth.getInstance();
        mCurrent_user_id = mAuth.getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();
        // Every child of QA_Answers/<question_id> becomes one card, and the question entry is one
        // of them. Likes and comments for an answer live in their own trees under the same
        // question key and then the answer key.
        mPostsDatabase = mRootRef.child("QA_Answers").child(question_id);
        mDatabaseLike = mRootRef.child("QA_Likes");
        mDatabaseComments = mRootRef.child("QA_Comments");
        mDatabaseBookmark = mRootRef.child("Bookmarks");



        rand = new Random();

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        mPointsReference = FirebaseDatabase.getInstance().getReference().child("points");

        // The snap helper stops a horizontal fling on exactly one card. The idle-scroll handler
        // below then finds that card as the first visible item.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mPostsList);
        mPostsList.setHasFixedSize(true);
        // Kept final because both the scroll listener and the completion listener read the first
        // visible position from it.
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        mPostsList.setLayoutManager(llm);

                Log.d("apple", "Before PostsrecyclerViewAdapter");


        // The adapter follows this query live and binds each child as a Posts object in the
        // query's order.
        FirebaseRecyclerOptions<Posts> options = new FirebaseRecyclerOptions.Builder<Posts>()
                .setQuery(mPostsDatabase, Posts.class)
                .build();


        // Inflates one card layout for every row. Whether a row shows as a question card or an
        // answer card is decided at bind time, not through view types.
        postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options) {
            @Override
            public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.stories_qa_card, parent, false);
                return new PostsViewHolder(v);
            }

            // Binds one card. Holders are recycled between the question and the answers, so the
            // question layout is hidden first. Every listener a holder keeps is removed before a
            // new one is added; otherwise an old listener would keep writing another post's counts
            // into this row.
            @Override
            protected void onBindViewHolder(final PostsViewHolder postsViewHolder, final int position, Posts posts) {
                postsViewHolder.setQuestionInVisible();


                Log.d("apple", "In PopulateView Holder " + position);

                // A missing post_type binds as 0, which selects the older answer layout further
                // down. Only 7 selects the question card.
                int post_type=0;

                if(posts.getPost_type() != null){
                    post_type = posts.getPost_type();
                }


                if(post_type == 7){
                    postsViewHolder.setQuestionVisible();
                    // The answer button forwards the extras this screen was opened with, not the
                    // fields of the bound row.
                    postsViewHolder.answer_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(StoriesActivityQA.this, QAAnswer1.class);
                            intent.putExtra("question_id", question_id);
                            intent.putExtra("color_text", color_text);
                            intent.putExtra("color_back", color_back);
                            intent.putExtra("question", question);

                            intent.putExtra("post_key", post_key);
                            intent.putExtra("uid", uid);
                            intent.putExtra("user_thumbnail", user_thumbnail);
                            intent.putExtra("username", username);
                            intent.putExtra("time", time);

                            intent.putExtra("post_type", StoriesActivityQA.this.post_type);

                            startActivity(intent);

                        }
                    });

                    String question_backgr = posts.getColor_back();
                    String question_text_color = posts.getColor_text();
                    String question = posts.getQuestion();

                    // Colors go through Color.parseColor, so stored strings must be in a form it
                    // accepts, such as "#RRGGBB". A null field leaves the current color of the
                    // views unchanged.
                    if(question_text_color != null){
                        postsViewHolder.question_tv.setTextColor(Color.parseColor(question_text_color));
                        postsViewHolder.guidelines_tv.setTextColor(Color.parseColor(question_text_color));
                    }

                    if(question_backgr != null) {
                        postsViewHolder.qa_back.setBackgroundColor(Color.parseColor(question_backgr));
                    }

                    if(question != null) {
                        postsViewHolder.question_tv.setText(question);
                    }


                    // The question card's answer-count listener is swapped on each bind, the same
                    // way the answer cards swap theirs.
                    if (postsViewHolder.answersCountListener != null) {
                        postsViewHolder.answersCountRef.removeEventListener(postsViewHolder.answersCountListener);
                    }
                    postsViewHolder.answersCountRef = mRootRef.child("QA_Answers").child(posts.getQuestion_id());
                    postsViewHolder.answersCountListener = postsViewHolder.answersCountRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // One is subtracted from the number of children under the question's
                            // answers node. For example, 4 children show 3 with "Answers", and 2
                            // children show 1 with "Answer"; every count other than 1 uses the
                            // plural.
                            Long no_of_ans =  dataSnapshot.getChildrenCount()-1;

                            postsViewHolder.no_of_answers.setText(""+no_of_ans);
                            postsViewHolder.no_of_answers.setVisibility(View.VISIBLE);
                            if(no_of_ans==1) {
                                postsViewHolder.ans_show_btn_tv.setText("Answer");
                                postsViewHolder.ans_show_btn_tv.setVisibility(View.VISIBLE);
                            } else {
                                postsViewHolder.ans_show_btn_tv.setText("Answers");
                                postsViewHolder.ans_show_btn_tv.setVisibility(View.VISIBLE);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }

                else {
                    // These locals shadow the activity fields of the same names. The listeners
                    // below therefore use the bound answer's key, question and author, not the
                    // question that opened the screen.
                    final String post_key = posts.getPost_key();
                    String question_id = posts.getQuestion_id();
                    // Counts come from QA_Likes/<question>/<answer> and
                    // QA_Comments/<question>/<answer>. Each like there is one child keyed by the
                    // liker's uid, and each comment is one pushed child.
                    DatabaseReference mDatabaseReferencenumberoflikes = FirebaseDatabase.getInstance().getReference().child("QA_Likes").child(posts.getQuestion_id()).child(post_key);
                    DatabaseReference mDatabaseReferencenumberofComments = FirebaseDatabase.getInstance().getReference().child("QA_Comments").child(posts.getQuestion_id()).child(post_key);
                    final String artist_name = posts.getArtist_name();
                    final String track_name = posts.getTrack_name();
                    final String username = posts.getUsername();
                    final String user_id = posts.getUid();
                    Long time = posts.getTime();
                    final String track_image = posts.getTrack_image();
                    final String album_name = posts.getAlbum_name();
                    final String preview_url = posts.getPreview_url();
                    final String youtube_url = posts.getYoutube_url();
                    String youtube_thumb = posts.getYoutube_thumb();



                    // The type read above is read again here. It picks between the old and new
                    // answer layouts and drives the badge rule at the end of the bind.
                    if (posts.getPost_type() != null) {
                        post_type = (posts.getPost_type());
                    }
                    // The author's avatar is read once per bind from Users/<uid>/thumb_image, not
                    // taken from the post. It is set only when that node exists, and setUserImage
                    // shows a placeholder until Picasso finishes loading.
                    mRootRef.child("Users").child(user_id).child("thumb_image").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.exists()) {
                                String user_image = dataSnapshot.getValue().toString();
                                postsViewHolder.setUserImage(user_image);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });



                    final String itunes_music_url = posts.getItunes_music_url();


                    Log.d("ITUNES_URL", itunes_music_url + "");
                    Date date = new Date(time);
                    GetTimeAgo getTimeAgo = new GetTimeAgo();
                    // getTimeAgo turns the stored epoch time into relative text, which setPostDate
                    // shows in the date line.
                    String lastSeenTime = getTimeAgo.getTimeAgo(time);

                    postsViewHolder.setArtistName(artist_name);
                    postsViewHolder.setUserName(username);
                    postsViewHolder.setTrackName(track_name);



                    postsViewHolder.setPostDate(lastSeenTime);

                    // The like and bookmark icons are driven by live listeners in the holder, so
                    // they follow changes made from other screens or devices too.
                    postsViewHolder.setLikeBtn(posts.getPost_key(), posts.getQuestion_id());

                    postsViewHolder.setBookmarkBtn(post_key);

                    postsViewHolder.setYoutubeThumb(youtube_thumb);

                    //To display number of likes
                    if (postsViewHolder.likesCountListener != null) {
                        postsViewHolder.likesCountRef.removeEventListener(postsViewHolder.likesCountListener);
                    }
                    // Each like is one child, so the child count is the number shown; for example,
                    // three likers give "3", and no likers give "0".
                    postsViewHolder.likesCountRef = mDatabaseReferencenumberoflikes;
                    postsViewHolder.likesCountListener = mDatabaseReferencenumberoflikes.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long likes = dataSnapshot.getChildrenCount();
                            postsViewHolder.no_of_likes.setText("" + likes);
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    //To display number of comments
                    if (postsViewHolder.commentsCountListener != null) {
                        postsViewHolder.commentsCountRef.removeEventListener(postsViewHolder.commentsCountListener);
                    }
                    postsViewHolder.commentsCountRef = mDatabaseReferencenumberofComments;
                    postsViewHolder.commentsCountListener = mDatabaseReferencenumberofComments.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long comments = dataSnapshot.getChildrenCount();
                            // With zero comments the count is made INVISIBLE rather than showing
                            // "0", so the row keeps its space.
                            if (comments > 0) {
                                postsViewHolder.no_of_comments.setVisibility(View.VISIBLE);
                                postsViewHolder.no_of_comments.setText("" + comments);
                            } else {
                                postsViewHolder.no_of_comments.setVisibility(View.INVISIBLE);
                            }

                        }


                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // post_type 0 uses the old full-image layout. Every other type uses the new
                    // layout with post image, sticker and background color.
                    if (post_type == 0) {
                        postsViewHolder.setOldPostImage(posts.getImage());
                        postsViewHolder.setOldVisible();

                    } else {

                        postsViewHolder.setPostImage(posts.getImage());
                        //Add Stickers as a Child View
                        postsViewHolder.setStickerImage(posts.getSticker_image());
                        postsViewHolder.setBackgroundColor(posts.getColor());
                        postsViewHolder.setNewVisible();

                    }


                    // Tapping the avatar opens the own-profile screen when the signed-in user
                    // wrote the answer, and the public profile for anyone else. A null author id
                    // shows a toast instead.
                    postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mCurrent_user_id.equals(user_id)) {
                                Intent profileintent = new Intent(getApplicationContext(), MyOwnProfile.class);
                                profileintent.putExtra("user_id", user_id);
                                startActivity(profileintent);
                            } else if (user_id != null) {
                                Intent profileintent = new Intent(getApplicationContext(), ProfileActivity.class);
                                profileintent.putExtra("user_id", user_id);
                                startActivity(profileintent);
                            } else {

                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Starts the posting flow prefilled with this answer's track, artist, album,
                    // artwork and both links, with is_streamable set to true.
                    postsViewHolder.mOverflowBtn.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), PostStep2.class);
                            intent.putExtra("image", track_image);
                            intent.putExtra("track_name", track_name);
                            intent.putExtra("artist_name", artist_name);
                            intent.putExtra("preview_url", preview_url);
                            intent.putExtra("itunes_music_url", itunes_music_url);
                            intent.putExtra("is_streamable", true);
                            intent.putExtra("album_name", album_name);

                            view.getContext().startActivity(intent);

                        }
                    });
                    // Each YouTube button first stops a playing preview, so the preview and the
                    // video don't sound together, then opens this answer's video. A null URL only
                    // shows a toast.
                    postsViewHolder.youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }
                            call_another_public_function(youtube_url);
                        }
                    });

                    // The small play icon uses the same handling as the plain YouTube button
                    // above.
                    postsViewHolder.youtubeBtn_small.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }
                            call_another_public_function(youtube_url);
                        }
                    });

                    // The thumbnail image uses the same handling too, so all three entry points
                    // behave alike.
                    postsViewHolder.youtubeBtn_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();

                                }
                            }
                            call_another_public_function(youtube_url);
                        }
                    });

                    // Toggles the current user's like. If QA_Likes/<question>/<answer>/<uid>
                    // exists, it is removed, the heart turns grey at once, and like points are
                    // taken back from both users. Otherwise the liker's profile is read and
                    // written under that key.
                    postsViewHolder.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProcessLike = true;
                            // The whole QA_Likes tree is read just to test one path, which is why
                            // the check below walks down to question, answer and uid.
                            mDatabaseLike.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    if (mProcessLike) {
                                        mProcessLike = false;
                                        if (dataSnapshot.child(question_id).child(post_key).hasChild(mAuth.getCurrentUser().getUid())) {
                                            mDatabaseLike.child(question_id).child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                            postsViewHolder.mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                                            pointsUpdate.subtractLikePoints();
                                            pointsUpdate.subtractLikeOthersPoints(user_id);
                                        } else {
                                            mProcessLike = false;
                                            Log.d("RLB LIKE", "I'm in else");
                                            final String uid = mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            final DatabaseReference thisUserLikeDatabase = mDatabaseLike.child(question_id).child(post_key).child(uid);
                                            Log.d("RLB LIKE", " I am Step 2");
                                            // The like entry stores the liker's name, image,
                                            // status and thumb_image. who_liked binds each like
                                            // child directly as a Users object for the Liked By
                                            // list, so these fields must be present there.
                                            mUsersDatabase.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    Log.d("RLB LIKE", " I am Step 3");
                                                    mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                                    mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                                    mCurrentUserStatus = dataSnapshot.child("status").getValue().toString();
                                                    mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();
                                                    Log.d("RLB LIKE", " I am Step 4");
                                                    Map likeUpdates = new HashMap();
                                                    likeUpdates.put("name", mCurrentUserName);
                                                    likeUpdates.put("image", mCurrentUserImage);
                                                    likeUpdates.put("status", mCurrentUserStatus);
                                                    likeUpdates.put("thumb_image", mCurrentUserThumbImage);
                                                    // owner_id is the answer's author, the same user who
                                                    // receives the like points for others.
                                                    likeUpdates.put("owner_id", user_id);
                                                    likeUpdates.put("question_id", question_id);

                                                    Log.d("RLB LIKE", " I am Step 6");

                                                    thisUserLikeDatabase.updateChildren(likeUpdates, new DatabaseReference.CompletionListener() {


                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            Log.d("RLB LIKE", " I am Step 7");

                                                            Log.d("RLB LIKE", " I am Step 8");
                                                            // The heart turns red and like points are added
                                                            // only when databaseError is null.
                                                            Log.d("RLB LIKE", " I am Step 9");
                                                            if (databaseError != null) {
                                                                Log.d("RLB LIKE", "There's some error while updating");
                                                            } else {
                                                                postsViewHolder.mLikeBtn.setImageResource(R.drawable.ic_heart_red);
                                                                pointsUpdate.addLikePoints();
                                                                pointsUpdate.addLikeOthersPoints(user_id);
                                                            }
                                                        }

                                                    });

                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                    Log.d("RLB LIKE", " I am Step 5");
                                                }
                                            });


                                        }
                                    }

                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    });

                    // Toggles a bookmark under Bookmarks/<uid>/<answer key>. Removing changes the
                    // icon and takes points back right away. Adding fills the icon before the
                    // write, but adds points only once the write succeeds.
                    postsViewHolder.mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProcessBookmark = true;
                            // Only the signed-in user's bookmark node is read, and the answer key
                            // is tested as one of its children.
                            mDatabaseBookmark.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    if (mProcessBookmark) {
                                        mProcessBookmark = false;
                                        if (dataSnapshot.hasChild(post_key)) {
                                            mDatabaseBookmark.child(mCurrent_user_id).child(post_key).removeValue();
                                            postsViewHolder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                                            pointsUpdate.subtractBookmarkPoints();
                                            pointsUpdate.subtractBookmarkOthersPoints(user_id);
                                            Log.d("RLB LIKE", "I'm in if");

                                        } else {
                                            mProcessBookmark = false;
                                            postsViewHolder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                                            Log.d("RLB LIKE", "I'm in else");
                                            final String uid = mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            Log.d("RLB LIKE", " I am Step 2");
                                            Map bookMarkUpdates = new HashMap();
                                            bookMarkUpdates.put("track_name", posts.getTrack_name());
                                            bookMarkUpdates.put("artist_name", posts.getArtist_name());
                                            bookMarkUpdates.put("track_image", posts.getTrack_image());
                                            bookMarkUpdates.put("sticker_image", posts.getSticker_image());
                                            bookMarkUpdates.put("image", posts.getImage());
                                            bookMarkUpdates.put("description", posts.getDescription());
                                            // In a bookmark, uid is the saver's id, not the
                                            // author's. post_type is stored as 2 whatever the
                                            // answer's own type was.
                                            bookMarkUpdates.put("uid", mCurrent_user_id);
                                            bookMarkUpdates.put("user_thumbnail", posts.getUser_thumbnail());
                                            bookMarkUpdates.put("username", posts.getUsername());
                                            bookMarkUpdates.put("time", posts.getTime());
                                            // time_order is the save time negated, so an ascending
                                            // sort on it lists later bookmarks first. A save at
                                            // 2000 ms gives -2000, which sorts before -1000 from a
                                            // save at 1000 ms.
                                            bookMarkUpdates.put("time_order", -System.currentTimeMillis());
                                            bookMarkUpdates.put("preview_url", posts.getPreview_url());
                                            bookMarkUpdates.put("itunes_music_url", posts.getItunes_music_url());
                                            bookMarkUpdates.put("album_name", posts.getAlbum_name());
                                            bookMarkUpdates.put("youtube_url", posts.getYoutube_url());
                                            bookMarkUpdates.put("youtube_thumb", posts.getYoutube_thumb());
                                            bookMarkUpdates.put("post_key", posts.getPost_key());
                                            bookMarkUpdates.put("private_boolean", posts.getPrivate_boolean());
                                            bookMarkUpdates.put("post_type", 2);
                                            bookMarkUpdates.put("color", posts.getColor());

                                            Map childDeleteUpdates = new HashMap();
                                            // The bookmark is written as one multi-path update
                                            // from the root, keyed by its full path, so the whole
                                            // node is replaced in a single write.
                                            childDeleteUpdates.put("Bookmarks/" + mCurrent_user_id + "/" + post_key, bookMarkUpdates);

                                            mRootRef.updateChildren(childDeleteUpdates, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                                                    // Points for both the saver and the author depend on
                                                    // the write succeeding; on an error the filled icon
                                                    // stays, but no points are added.
                                                    if (databaseError == null) {
                                                        pointsUpdate.addBookmarkPoints();
                                                        pointsUpdate.addBookamrkOthersPoints(user_id);
                                                    }

                                                }
                                            });


                                        }
                                    }

                                }


                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    });

                    // Tapping the counts row opens the Liked By sheet for this answer.
                    postsViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            who_liked(post_key, question_id);

                        }
                    });


                    postsViewHolder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Splitting at "itunes.apple" and joining the pieces around
                            // "geo.itunes.apple" rewrites the host. A stored URL without the
                            // marker opens nothing. For example, "a/itunes.apple/b"
                            // splits into "a/" and "/b" and becomes "a/geo.itunes.apple/b". Only
                            // the first two pieces are joined. An answer without a URL opens nothing.
                            if (itunes_music_url == null) return;
                            String array[] = itunes_music_url.split("itunes.apple");
                            if (array.length < 2) return;
                            FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                    // The itunes_end_url node holds either the literal "not
                                    // there" or nothing, in which case nothing is appended, or a
                                    // suffix that is added to the end of the rebuilt URL.
                                    if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){

                                        String itunes_final_url = array[0] + "geo.itunes.apple" + array[1];
                                        Intent itunesIntent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        itunesIntent.setData(Uri.parse(itunes_final_url));
                                        startActivity(itunesIntent);


                                    } else {
                                        String itunes_final_url = array[0] + "geo.itunes.apple" + array[1] + dataSnapshot.getValue();
                                        Intent itunesIntent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        itunesIntent.setData(Uri.parse(itunes_final_url));
                                        startActivity(itunesIntent);

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    });


                    // Tapping anywhere on the card pauses a playing preview, or resumes it once
                    // audio focus is granted.
                    postsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            togglePlayPause();

                        }
                    });



                    // The comment sheet is given the answer's author, so comment points and every
                    // tag entry can name the post's owner.
                    postsViewHolder.mCommentsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            open_comment_box(post_key, question_id, user_id);

                        }
                    });

                    // post_type 4 hides the music badge and its courtesy text. Every other answer
                    // type shows them.
                    if (post_type == 4) {
                        postsViewHolder.apple_music_badge.setVisibility(View.INVISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.INVISIBLE);
                    } else {
                        postsViewHolder.apple_music_badge.setVisibility(View.VISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.VISIBLE);
                    }
                }

            }

            // Reports whether a package is installed. It returns true when the package info can be
            // read, and false when the manager throws NameNotFoundException.
            private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
                try {
                    packageManager.getPackageInfo(packagename, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }


            @Override
            public Posts getItem(int position) {

                return super.getItem(position);
            }
        };
        mPostsList.setAdapter(postsRecyclerViewAdapter);
        // Listening starts here and again in every onResume, and it stops in onStop.
        postsRecyclerViewAdapter.startListening();
        Log.d("Mumbai", "Start Listening");



        Log.d("Faded", "before");

        // Starts YouTube initialization now. youTubePlayer stays null until
        // onInitializationSuccess runs, and video taps before then cannot load anything.
        call_a_public_function();

        // Playback follows the pager. Only when a swipe settles into the IDLE state does the card
        // in view start its preview; the dragging and settling states do nothing.
        mPostsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                String content_url;
                if (newState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        if (postsRecyclerViewAdapter.getItemCount() > 0) {

                            // After a snap, the first visible position is the card in view. For
                            // example, landing on the third card gives position 2, and
                            // getItem(2)'s preview is played.
                            int itemPosition = llm.findFirstVisibleItemPosition();
                            Log.d("Rivi", itemPosition + " ");
                            Log.d("bagooza", "I am called");
                            Posts item = postsRecyclerViewAdapter.getItem(itemPosition);

                            content_url = item.getPreview_url();


                            // Settling on a card also hides the YouTube overlay.
                            rl.setVisibility(View.INVISIBLE);

                            // A preview is started only when audio focus is granted. A denied
                            // request leaves the card silent until it is tapped.
                            int result = am.requestAudioFocus(StoriesActivityQA.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


                            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                                // The question card, type 7, has no preview and is skipped. A
                                // missing type counts as an answer and plays.
                                if (item.getPost_type() != null) {
                                    if (item.getPost_type() != 7) {
                                        music_player(content_url);
                                    }
                                } else if (item.getPost_type() == null) {
                                    music_player(content_url);
                                }
                            }
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

            }
        });


        // When a preview finishes, the video of the card in view is opened. This happens only when
        // that card is at position 1 or later, so the first card's preview ends without opening a
        // video.
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    int itemPosition = llm.findFirstVisibleItemPosition();
                    if (itemPosition - 1 >= 0) {
                        Posts item = postsRecyclerViewAdapter.getItem(itemPosition);
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                        }

                        // Opens the overlay with the finished card's video. A null URL there shows
                        // the "not available" toast instead.
                        call_another_public_function(item.getYoutube_url());
                    }
                }
            });
        }


    }



    /**
     * Opens a web search for the given text in a custom tab. URLEncoder makes the query URL-safe;
     * for example, "A & B" becomes "A+%26+B". The method declares UnsupportedEncodingException
     * because URLEncoder.encode does.
     */
    private void open_song_lyrics(String artist_name)throws UnsupportedEncodingException{

        // Only the query part is encoded; the fixed search prefix is joined on afterwards.
        String encoded_data = URLEncoder.encode(artist_name, "utf-8");
        String url = "https://www.musixmatch.com/search/"+encoded_data;

        int toolbarColor = Color.parseColor("#1A2332");
        int secondaryToolbarColor = Color.parseColor("#49E9BD");

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // modify toolbar color
        builder.setToolbarColor(toolbarColor);
        builder.setSecondaryToolbarColor(secondaryToolbarColor);

        // add share action to menu list
        builder.addDefaultShareMenuItem();

        Bitmap menuItemIcon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_share);

        int requestCodes[] = {1, 2, 3, 4};

        builder.enableUrlBarHiding();


        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));

        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = builder.build();
        // The tab intent is tied to one browser package, so the page opens in that browser's
        // custom tab.
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse(url));

    }



    /**
     * Recreates the player after onStop has released it and reattaches the completion listener
     * kept from onCreate. On the first start, the player created in onCreate is not null, so it is
     * kept.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.d("giko", "onSTart");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
        }

        Log.d("I was called", "onStart");

    }

    /**
     * The dim layer over the YouTube area. Once a video has been opened, tapping it hides the
     * overlay and pauses the video.
     */
    private RelativeLayout alpha_rl_for_youtube;


    /**
     * Shows the YouTube overlay and plays the given video. If the player isn't ready yet, the
     * fragment is asked to initialize again, and nothing is loaded on this tap. A null URL only
     * shows a toast and leaves the overlay as it was.
     */
    private void call_another_public_function(String youtube_url){


        if(youtube_url!=null) {

            // These locals shadow the fields of the same names; both look up the same views by id.
            final RelativeLayout rl = findViewById(R.id.youtube_rl);
            final RelativeLayout alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);

            alpha_rl_for_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    rl.setVisibility(View.INVISIBLE);
                    if(youTubePlayer!=null) {
                        youTubePlayer.pause();
                    }

                }
            });

        rl.setVisibility(View.VISIBLE);
        // The dim layer switches to a heavy tint, alpha CC, while a video is shown; onCreate set
        // it to the lighter 40.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#CC000000"));



        YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment)
                getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
                        // youTubePlayer is assigned only in onInitializationSuccess. Once it is
                        // set, the fragment is not initialized again, which would replace the
                        // player that loadVideo is called on.
                        if(youTubePlayer != null ) {
                            // These flags let the player manage orientation in fullscreen and go
                            // fullscreen whenever the device is held in landscape. loadVideo then
                            // starts the given video id.
                            youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                            youTubePlayer.loadVideo(youtube_url);
                        }
                        else {
                            youTubePlayerFragment.initialize(DEVELOPER_KEY, this);
                            // The player is only set once initialization has succeeded
                            if (youTubePlayer != null) {
                                youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE);
                                youTubePlayer.loadVideo(youtube_url);
                            }
                        }
            }

          else {
            Toast.makeText(getApplicationContext(), "YouTube Video for this song is not available", Toast.LENGTH_SHORT).show();
        }

   }

    /**
     * Asks the fragment for a player. The result arrives later through onInitializationSuccess or
     * onInitializationFailure on this activity.
     */
    private void call_a_public_function(){
        YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment)
        getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
        RelativeLayout rl = findViewById(R.id.youtube_rl);

        youTubePlayerFragment.initialize(DEVELOPER_KEY, this);
    }

    /**
     * Keeps the player, so later video taps call loadVideo on it directly instead of initializing
     * the fragment again.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        this.youTubePlayer = youTubePlayer;
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
    }

    /**
     * A user-recoverable error shows the library's own dialog with RECOVERY_DIALOG_REQUEST as its
     * request code. Any other error shows a long toast naming the error.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Loads and plays a preview URL asynchronously. An idle or paused player is reset; a playing
     * one is stopped and then reset. Either way, setDataSource runs on a reset player. With no
     * player, as between onStop and onStart, nothing happens.
     */
    private void music_player(String preview_url) {
        if (mMediaPlayer != null) {

            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Preparation ends in togglePlayPause. Since the player isn't playing at that point,
            // that call requests audio focus and starts playback.
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {


                    togglePlayPause();


                }
            });
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            // prepareAsync returns at once, and playback begins only from onPrepared. An
            // IOException from setDataSource is printed, and nothing plays.
            try {
                mMediaPlayer.setDataSource(preview_url);
                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();

            }

        }

    }

    /**
     * Pauses a playing preview and dims the card overlay with a 60 alpha. Otherwise it requests
     * audio focus and, if granted, starts playback and clears the overlay. A denied request leaves
     * it paused, and with no player nothing happens.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#60000000"));

            } else {
                int result = am.requestAudioFocus(StoriesActivityQA.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    alpha_rl.setBackgroundColor(Color.parseColor("#00000000"));

                }
            }
        }
    }








    /**
     * Releases the player if onStop hasn't already done so, then clears the app's cache directory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Superman", "onDestroy called");
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        // The cache is cleared every time this screen is destroyed, including the files other
        // screens stored there.
        StoriesActivityQA.deleteCache(this);


    }

    /**
     * Deletes the app's cache directory and everything in it. Any exception thrown on the way is
     * printed and then ignored.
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
     * Deletes depth first: every child goes before the directory holding it, and the first failure
     * stops the walk and returns false, leaving the rest in place. A plain file is deleted
     * directly. Null, or a path that is neither a file nor a directory, returns false. For a cache
     * holding a/b.txt, b.txt goes first, then a, then the cache directory.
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
            // Once its children are gone, the directory itself is deleted. When called on the
            // cache root, this removes the cache directory too.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Opens the comment sheet for one answer. Comments under QA_Comments/<question>/<answer> are
     * shown by a new adapter that starts listening here and stops when the sheet is dismissed.
     * Sending extracts tags, reads the sender's profile and writes one pushed comment. Deleting is
     * offered on the sender's own comments.
     */
    private void open_comment_box(final String post_key, final String question_id, final String owner) {


        DatabaseReference mWhoCommented  = mDatabaseComments.child(question_id).child(post_key);
        FirebaseRecyclerOptions<Comments> options = new FirebaseRecyclerOptions.Builder<Comments>()
                .setQuery(mWhoCommented, Comments.class)
                .build();


        firebaseRecyclerAdapter_comment = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(options) {
            @Override
            public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_single_layout, parent, false);
                return new CommentsViewHolder(v);
            }


            @Override
            protected void onBindViewHolder(final CommentsViewHolder holder, final int position, final Comments comments) {
                holder.setName(comments.getName());
                holder.setComment(comments.getComment());
                holder.setUserImage(comments.getThumb_image());

                // Kept final so the avatar and name taps below open this comment author's profile.
                final String user_id = comments.getUser_id();

                // Only comments written by the signed-in user show the menu dots.
                if (comments.getUser_id().equals(mCurrent_user_id)) {
                    holder.three_dots.setVisibility(View.VISIBLE);
                } else {
                    holder.three_dots.setVisibility(View.INVISIBLE);
                }



                holder.three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The menu item is matched by its title "Delete", so changing that title
                        // in the menu resource would stop deletion from running.
                        PopupMenu popup = new PopupMenu(StoriesActivityQA.this, view);
                        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                if (menuItem.getTitle().toString().equals("Delete")) {
                                    // The position is read when the item is chosen, not captured
                                    // at bind time, since rows above may have moved in the
                                    // meantime. NO_POSITION means the row is no longer in the
                                    // list.
                                    int current_position = holder.getAdapterPosition();
                                    if (comments.getUser_id().equals(mCurrent_user_id) && current_position != RecyclerView.NO_POSITION) {
                                        // getRef(current_position) gives the comment's push key under the
                                        // same question and answer path the dialog lists.
                                        mWhoCommented.child(getRef(current_position).getKey()).setValue(null).
                                                addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Comment points are taken back from the commenter
                                                        // and from the answer's owner, but only after the
                                                        // delete has succeeded.
                                                        if (firebaseRecyclerAdapter_comment != null) {

                                                            firebaseRecyclerAdapter_comment.notifyDataSetChanged();
                                                            pointsUpdate.subtractCommentPoints();
                                                            pointsUpdate.subtractCommentOthersPoints(owner);
                                                            Log.d("Blah, Blah", "Hello");
                                                        }
                                                    }
                                                });
                                    }
                                }
                                popup.dismiss();
                                return false;
                            }
                        });
                        popup.show();
                    }
                });

                // Tapping the avatar and tapping the name follow the same rule as the answer card:
                // own profile, public profile, or a toast when the author id is null.
                holder.civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {
                            Intent profileintent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        } else if (user_id != null) {
                            Intent profileintent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        } else {

                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {
                            Intent profileintent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        } else if (user_id != null) {
                            Intent profileintent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        } else {

                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        // Listening starts before the sheet is shown, and the dismiss listener below is where it
        // stops. Each opening builds and starts a new adapter.
        firebaseRecyclerAdapter_comment.startListening();

        final BottomSheetDialog comment_dialog = new BottomSheetDialog(StoriesActivityQA.this);
        comment_dialog.setContentView(R.layout.comment_dialog);
        comment_dialog.setTitle("Commented By");
        comment_dialog.setCanceledOnTouchOutside(true);
        comment_dialog.setCancelable(true);
        comment_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter_comment.stopListening();
            }
        });
        comment_dialog.show();


        final RecyclerView comment_rv = comment_dialog.findViewById(R.id.comment_recycler_view);
        comment_rv.setHasFixedSize(true);
        comment_rv.setLayoutManager(new LinearLayoutManager(this));
        comment_rv.setAdapter(firebaseRecyclerAdapter_comment);

        final ImageButton comment_arrow = comment_dialog.findViewById(R.id.comment_arrow);
        // comment_box is a field, so the box of the most recently opened sheet is the one that
        // setEditText configures and the send code reads.
        comment_box = comment_dialog.findViewById(R.id.commentBox);
        setEditText();
        comment_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is copied once here. The later callbacks use this copy, because the box
                // is cleared before the write finishes.
                final String comment_message = comment_box.getText().toString();
                if (!comment_box.getText().toString().isEmpty()) {
                    // Empty text sends nothing. The send arrow is re-enabled once the write below
                    // completes, or when the profile lookup is cancelled.
                    comment_arrow.setEnabled(false);

                    //1. So this extracts the text inside bracket from text. The final result e contains the text inside bracket
                    String mystring = Html.toHtml(comment_box.getText());

                    // The non-greedy group captures each italic run on its own. For example,
                    // "<i>@first</i> and <i>@second</i>" yields "@first" and then "@second", not
                    // one span running from the first <i> to the last </i>.
                    String regex = Pattern.quote("<i>") + "(.*?)" + Pattern.quote("</i>");
                    Pattern pattern = Pattern.compile(regex);
                    Matcher matcher = pattern.matcher(mystring);

                    // Tags belong to this comment only
                    tagged_name_list.clear();
                    tagged_id_list.clear();

                    //2. Now we want to compare those names inside brackets to the name inside name list. If the there's a
                    // name like that we save that name to tagged_name_list and associated id to tagged_id_list
                    while (matcher.find()) {
                        Log.d("Yoyo", matcher.group(1));
                        String a = matcher.group(1);
                        // A captured run counts as a tag only when it equals an entry of name_list
                        // exactly. Its id is taken from the same index of id_list, and if a name
                        // appears twice, indexOf picks the first.
                        if (name_list.contains(a)) {
                            int pos = name_list.indexOf(a);
                            String tag_id = id_list.get(pos);
                            Log.e("tag_id", tag_id);
                            tagged_name_list.add(a);
                            tagged_id_list.add(id_list.get(pos));

                        }

                    }

                    // The QA_Comments read serves only as a trigger guarded by mProcessComment;
                    // its snapshot isn't used.
                    mProcessComment = true;
                    mDatabaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {


                            if (mProcessComment) {
                                mProcessComment = false;
                                String uid = mAuth.getCurrentUser().getUid();


                                // push() makes a unique, time-ordered key on the client, so the
                                // comment's path is known before anything is written.
                                String push_id = mDatabaseComments.child(question_id).child(post_key).push().getKey();
                                final DatabaseReference userCommentDatabase = mDatabaseComments.child(question_id).child(post_key).child(push_id);

                                // Obtain name and other keys from User_id
                                mUsersDatabase.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                        mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                        mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();
                                        mCurrentUserComments = comment_message;

                                        // The box is cleared as soon as the profile is read,
                                        // before the write completes, so a failed write leaves the
                                        // box empty.
                                        comment_box.setText("");

                                        // Build one tag entry for every user tagged in this comment
                                        Map tag_map = new HashMap();
                                        // Entries are keyed by the tagged user's id, so tagging
                                        // the same user twice keeps a single entry, the later one.
                                        // "@" is stripped from the stored name, so "@first" is
                                        // saved as "first". The timestamp is filled in by the
                                        // server.
                                        for (int i = 0; i < tagged_id_list.size(); i++) {
                                            String id = tagged_id_list.get(i);
                                            Log.d("sunday1", id);
                                            String name2 = tagged_name_list.get(i);
                                            Log.d("sunday2", name2);
                                            Map m = new HashMap();
                                            m.put("name", name2.replace("@", ""));
                                            m.put("my_name", mCurrentUserName);
                                            m.put("post_id", post_key);
                                            m.put("id", id);
                                            m.put("timestamp", ServerValue.TIMESTAMP);
                                            m.put("my_thumb_image", mCurrentUserThumbImage);
                                            m.put("post_owner_id", owner);
                                            Log.d("sunday3", id);
                                            Log.d("sunday4", name2);
                                            tag_map.put(id, m);

                                        }
                                        Map commentUpdate = new HashMap();

                                        commentUpdate.put("name", mCurrentUserName);
                                        commentUpdate.put("image", mCurrentUserImage);
                                        commentUpdate.put("comment", mCurrentUserComments);
                                        commentUpdate.put("thumb_image", mCurrentUserThumbImage);
                                        commentUpdate.put("owner_id", owner);
                                        commentUpdate.put("user_id", uid);
                                        // Tags are nested inside the comment, so one
                                        // updateChildren call writes the comment and all its tag
                                        // entries together.
                                        commentUpdate.put("tags", tag_map);
                                        commentUpdate.put("question_id", question_id);

                                        userCommentDatabase.updateChildren(commentUpdate, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                if (databaseError == null ) {
                                                    // The scroll waits 500 ms, then targets the last
                                                    // position, for example index 4 of 5 comments. It is
                                                    // skipped when the list is empty.
                                                    comment_rv.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (firebaseRecyclerAdapter_comment.getItemCount() > 0) {
                                                                comment_rv.smoothScrollToPosition(firebaseRecyclerAdapter_comment.getItemCount() - 1);
                                                            }
                                                        }
                                                    }, 500);
                                                    comment_arrow.setEnabled(true);
                                                    pointsUpdate.addCommentPoints();
                                                    pointsUpdate.addCommentOthersPoints(owner);
                                                } else {
                                                    comment_arrow.setEnabled(true);
                                                }
                                            }
                                        });

                                    }


                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {
                                        comment_arrow.setEnabled(true);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }


            }
        });

    }


    /**
     * Shows the Liked By sheet. Each child of QA_Likes/<question>/<answer> is keyed by the liker's
     * uid and holds the profile fields copied at like time, so it binds directly as a Users row.
     * The adapter listens only until the sheet is dismissed.
     */
    private void who_liked(String post_key, String question_id) {

        DatabaseReference mWhoLikedThisDatabase  = mDatabaseLike.child(question_id).child(post_key);
        FirebaseRecyclerOptions<Users> options = new FirebaseRecyclerOptions.Builder<Users>()
                .setQuery(mWhoLikedThisDatabase, Users.class)
                .build();

        firebaseRecyclerAdapter_liked = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(options) {
            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout_2, parent, false);
                return new UsersActivity.UsersViewHolder(v);
            }

            @Override
            protected void onBindViewHolder(final UsersActivity.UsersViewHolder holder, int position, Users users) {
                holder.setName(users.getName());
                holder.setStatus(users.getStatus());
                holder.setUserImage(users.getThumb_image());

                // The child's key is the liker's uid and picks either the own-profile or the
                // public-profile screen. Unlike the other profile taps, this one has no toast
                // branch.
                final String user_id = getRef(position).getKey();

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrent_user_id.equals(user_id)) {
                            Intent profileintent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        } else if (user_id != null) {
                            Intent profileintent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileintent.putExtra("user_id", user_id);
                            startActivity(profileintent);
                        }
                    }
                });


            }


        };
        firebaseRecyclerAdapter_liked.startListening();
        // show a binder sheet dialog with the who liked list users
        final BottomSheetDialog dialog = new BottomSheetDialog(StoriesActivityQA.this);
        dialog.setContentView(R.layout.liked_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitle("Liked By");
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter_liked.stopListening();
            }
        });
        // set the recycler view for the dialog box
        RecyclerView liked_rv = dialog.findViewById(R.id.liked_recycler_view);
        liked_rv.setHasFixedSize(true);
        liked_rv.setLayoutManager(new LinearLayoutManager(this));
        liked_rv.setAdapter(firebaseRecyclerAdapter_liked);




    }


    /**
     * Pauses the preview and dims the overlay on both short and permanent focus loss. Regaining
     * focus doesn't resume playback, so it restarts only from a tap or a new swipe. Other focus
     * changes, such as a may-duck loss, are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));

            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));


            }
        }

    }


    /**
     * Holds the views of one pager card and the Firebase listeners bound to it. Each reference and
     * listener pair records what the holder is attached to, so the next bind, or setLikeBtn and
     * setBookmarkBtn, can detach it before attaching anew.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {

        TextView no_of_likes, no_of_comments, user_name_tv, courtesy_itunes_tv, guidelines_tv, no_of_answers;
        View mView;
        DatabaseReference mDatabaseLike, mDatabaseBookmark;
        FirebaseAuth mAuth;
        ImageButton mLikeBtn, mOverflowBtn, mCommentsButton, mLyricsButton,mBookmarkBtn;
        ImageView youtubeBtn, youtubeBtn_small, youtubeBtn_image, feedView,  apple_music_badge;
        CircleImageView user_dp_ib;
        int window_height, window_width;
        RelativeLayout qa_back;
        AppCompatTextView question_tv;
        LinearLayout ll;
        Button answer_btn;
        TextView ans_show_btn_tv;
        /**
         * Refs and listeners pair up by position: likesCountRef with likesCountListener, and so
         * on. A listener is non-null only after its first bind, which is the test used before
         * removing it.
         */
        DatabaseReference likesCountRef, commentsCountRef, likeStateRef, bookmarkStateRef, answersCountRef;
        ValueEventListener likesCountListener, commentsCountListener, likeStateListener, bookmarkStateListener, answersCountListener;

        public PostsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            qa_back = mView.findViewById(R.id.qa_back);
            answer_btn = mView.findViewById(R.id.answer_btn);
            question_tv = mView.findViewById(R.id.question_tv);
            Typeface font = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/Exo-SemiBold.ttf");
            question_tv.setTypeface(font);

            // The item view's context must be an Activity for this cast. window_height then sizes
            // and places the post image in setPostImage.
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) itemView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            window_height = metrics.heightPixels;
            window_width = metrics.widthPixels;

            courtesy_itunes_tv = mView.findViewById(R.id.courtesy_itunes);
            no_of_likes = mView.findViewById(R.id.storiescard_no_of_likes);
            no_of_comments = mView.findViewById(R.id.storiescard_text_view);
            mLikeBtn = mView.findViewById(R.id.storiescard_like_btn);
            mBookmarkBtn = mView.findViewById(R.id.storiescard_bookmark_btn);
            mOverflowBtn = mView.findViewById(R.id.storiescard_overflow_btn);
            youtubeBtn = mView.findViewById(R.id.youtube_btn);
            youtubeBtn_image = mView.findViewById(R.id.youtube_btn_with_image);
            youtubeBtn_small = mView.findViewById(R.id.youtube_play);
            mCommentsButton = mView.findViewById(R.id.storiescard_comment_btn);
            user_dp_ib = mView.findViewById(R.id.storiescard_user_dp);
            user_name_tv = mView.findViewById(R.id.storiescard_user_name);
            feedView = mView.findViewById(R.id.storiescard_post_image);
            apple_music_badge = mView.findViewById(R.id.apple_music_badge);
            ll = mView.findViewById(R.id.stories_ll);
            guidelines_tv = mView.findViewById(R.id.guidelines_tv);
            // The holder keeps its own references to QA_Likes and Bookmarks, separate from the
            // activity's, because it is a static class.
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("QA_Likes");
            mDatabaseBookmark = FirebaseDatabase.getInstance().getReference().child("Bookmarks");
            no_of_answers = mView.findViewById(R.id.no_of_answers_btn);
            ans_show_btn_tv = mView.findViewById(R.id.answer_show_tv);
            mAuth = FirebaseAuth.getInstance();
        }


        /**
         * Shows a red heart when the current user's uid is a child of
         * QA_Likes/<question>/<answer>, and a grey one otherwise. It keeps updating as likes
         * change.
         */
        public void setLikeBtn(final String post_key, final String question_id) {
            if (likeStateListener != null) {
                likeStateRef.removeEventListener(likeStateListener);
            }
            likeStateRef = mDatabaseLike.child(question_id).child(post_key);
            likeStateListener = likeStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                        mLikeBtn.setImageResource(R.drawable.ic_heart_red);
                    } else {
                        mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        }

        /**
         * Listens to the current user's whole bookmark node and shows the filled icon while the
         * given answer key is one of its children.
         */
        public void setBookmarkBtn(final  String post_key){

            if (bookmarkStateListener != null) {
                bookmarkStateRef.removeEventListener(bookmarkStateListener);
            }
            bookmarkStateRef = mDatabaseBookmark.child(mAuth.getCurrentUser().getUid());
            bookmarkStateListener = bookmarkStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.hasChild(post_key)) {
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                    } else {
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }




        /**
         * setSelected(true) is what lets a TextView styled with marquee ellipsizing scroll its
         * long text; the name, artist and track setters below do the same.
         */
        public void setPostDate(String post_date){
            TextView postDate = mView.findViewById(R.id.post_date);
            postDate.setText(post_date);
            postDate.setSelected(true);

        }

        public void setArtistName(String artist_name) {
            TextView post_artist_name = mView.findViewById(R.id.selectedsong_artist);
            post_artist_name.setText(artist_name);
            post_artist_name.setSelected(true);
        }

        public void setUserName(String username) {
            TextView user_name_tv = mView.findViewById(R.id.storiescard_user_name);
            user_name_tv.setText(username);
            user_name_tv.setSelected(true);
        }

        /**
         * With a thumbnail, the small play icon and the thumbnail image are shown and the plain
         * YouTube button is hidden; Picasso fills in the image later. Without one, only the plain
         * button is shown.
         */
        public void setYoutubeThumb(String youtube_thumb) {
            final ImageView youtubeThumbImage = mView.findViewById(R.id.youtube_btn_with_image);
            final ImageView youtubePlay = mView.findViewById(R.id.youtube_play);
            final ImageView youtubePlay_null = mView.findViewById(R.id.youtube_btn);
            if (youtube_thumb != null) {
                youtubePlay.setVisibility(View.INVISIBLE);
                youtubePlay_null.setVisibility(View.INVISIBLE);
                youtubePlay.setVisibility(View.VISIBLE);
                youtubeThumbImage.setVisibility(View.VISIBLE);
                Picasso.with(mView.getContext()).load(youtube_thumb).into(youtubeThumbImage);
            } else {
                youtubePlay.setVisibility(View.INVISIBLE);
                youtubePlay_null.setVisibility(View.VISIBLE);
                youtubeThumbImage.setVisibility(View.INVISIBLE);
            }

        }

        public void setTrackName(String track_name) {
            TextView post_song_name = mView.findViewById(R.id.selectedsong_track_name);
            post_song_name.setText(track_name);
            post_song_name.setSelected(true);
        }

        /**
         * Places the post image as a centered square. For a window 1920 pixels tall, the top
         * margin is round(1920 × 0.15) = 288, and each side is (int)(1920 / 2.1) = 914 pixels. A
         * null image leaves the view as it was.
         */
        public void setPostImage(String post_image) {
            if (post_image != null) {
                ImageView full_image = mView.findViewById(R.id.front_iv);
                Picasso.with(mView.getContext()).load(post_image).into(full_image);
                Log.d("Photograph Album Image", post_image + " ");
                RelativeLayout.LayoutParams childParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                childParams.setMargins(0, (int) Math.round(window_height * (0.15)), 0, 0);
                childParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                full_image.setLayoutParams(childParams);
                int new_width = Double.valueOf(window_height / 2.1).intValue();
                full_image.getLayoutParams().height = new_width;
                full_image.getLayoutParams().width = new_width;
                full_image.requestLayout();
            }

        }

        public void setOldPostImage(String old_post_image){

            ImageView full_image = mView.findViewById(R.id.imageViewOldPosts);
            Picasso.with(mView.getContext()).load(old_post_image).into(full_image);
        }

        public void setUserImage(String user_image) {
            CircleImageView circleImageView = mView.findViewById(R.id.storiescard_user_dp);
            Picasso.with(mView.getContext()).load(user_image).placeholder(R.drawable.avatar).into(circleImageView);
        }

        /**
         * Places the sticker full width, below the post image, with a 100-pixel bottom margin, and
         * lets Picasso load it into that view.
         */
        public void setStickerImage(String sticker_image) {
            ImageView full_image = mView.findViewById(R.id.imageView_for_stickers);
            Picasso.with(mView.getContext()).load(sticker_image).into(full_image);
            Log.d("Photograph Sticker", sticker_image + " ");
            RelativeLayout.LayoutParams childParamsSticker = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childParamsSticker.addRule(RelativeLayout.BELOW, R.id.front_iv);
            childParamsSticker.setMargins(0, 0, 0, 100);
            full_image.setLayoutParams(childParamsSticker);
            full_image.requestLayout();
        }



        /**
         * Takes an ARGB color int. A null value keeps whatever background the row already had.
         */
        public void setBackgroundColor(Integer background_color) {
            if (background_color != null) {
                RelativeLayout rl = mView.findViewById(R.id.background_color);
                Log.d("Photograph Color", background_color + " ");
                rl.setBackgroundColor(background_color);
            }


        }


        /**
         * The two method pairs below switch layouts: old versus new answer layout, and answer
         * versus question card. Each shows one layout and hides the other with INVISIBLE, so the
         * hidden one still takes up space.
         */
        public void setNewVisible() {
            RelativeLayout forOldPosts = mView.findViewById(R.id.forOldPosts);
            RelativeLayout forNewPosts = mView.findViewById(R.id.forNewPosts);
            forOldPosts.setVisibility(View.INVISIBLE);
            forNewPosts.setVisibility(View.VISIBLE);
        }

        public void setOldVisible() {
            RelativeLayout forOldPosts = mView.findViewById(R.id.forOldPosts);
            RelativeLayout forNewPosts = mView.findViewById(R.id.forNewPosts);
            forOldPosts.setVisibility(View.VISIBLE);
            forNewPosts.setVisibility(View.INVISIBLE);
        }

        public void setQuestionVisible() {
            RelativeLayout allPosts = mView.findViewById(R.id.allPosts);
            RelativeLayout questionStory = mView.findViewById(R.id.questionStory);
            allPosts.setVisibility(View.INVISIBLE);
            questionStory.setVisibility(View.VISIBLE);
        }

        public void setButtonText(String quiz_text) {
            TextView quiz_button = mView.findViewById(R.id.quizButton);
            quiz_button.setText(quiz_text);
        }

        public void setQuizFullImage(String quiz_image) {
            ImageView quiz_fullimage = mView.findViewById(R.id.quizImageView);
            Picasso.with(mView.getContext()).load(quiz_image).into(quiz_fullimage);
        }

        public void setQuestionInVisible() {
            RelativeLayout allPosts = mView.findViewById(R.id.allPosts);
            RelativeLayout questionStory = mView.findViewById(R.id.questionStory);
            allPosts.setVisibility(View.VISIBLE);
            questionStory.setVisibility(View.INVISIBLE);
        }






    }


    /**
     * Holds one comment row. tv is the same view that setName writes to, so tapping the name opens
     * the author's profile.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {


        View mView;
        TextView tv;
        CircleImageView civ;
        ImageView three_dots;


        public CommentsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            three_dots = mView.findViewById(R.id.three_dots);
            civ = mView.findViewById(R.id.comment_user_single_image);
            tv = mView.findViewById(R.id.beat_name);
        }

        public void setName(String name) {
            TextView userNameView = mView.findViewById(R.id.beat_name);
            userNameView.setText(name);
        }

        public void setComment(String comment) {

            TextView userStatusView = mView.findViewById(R.id.beat_greet_tv);
            userStatusView.setText(comment);

        }

        /**
         * A null thumbnail skips loading, so a recycled row keeps the avatar it last showed.
         */
        public void setUserImage(String thumb_image) {
            CircleImageView userThumbView = mView.findViewById(R.id.comment_user_single_image);
            if (thumb_image != null) {
                Picasso.with(mView.getContext()).load(thumb_image).placeholder(R.drawable.avatar).into(userThumbView);
            }
        }
    }

    /**
     * Reads a JSON array of objects with name and id from the "json" key of the "tag" preferences,
     * and appends each pair to name_list and id_list. Any exception is caught and ignored, so the
     * lists keep whatever had been added before it.
     */
    private void getMySharedPreference() {
        sharedPreferences = getSharedPreferences("tag", this.MODE_PRIVATE);
        try {
            data = sharedPreferences.getString("json", "");
            Log.e("Data", data + "");

            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                name_list.add(object.getString("name"));
                String data = object.getString("id");
                id_list.add(data);
            }
        } catch (Exception w) {

        }
        Log.e("id_list_get", id_list + "");
        Log.e("name_list_get", name_list + "");

    }

    /**
     * Attaches a dropdown of name_list to the comment box. SpaceTokenizer2 decides where each name
     * being completed starts and ends.
     */
    private void setEditText() {
        ArrayAdapter<String> adapter;
        adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_dropdown, name_list);
        comment_box.setAdapter(adapter);
        comment_box.setTokenizer(new SpaceTokenizer2());
    }

    /**
     * Also stops the answers adapter, so no Firebase updates reach the pager while the screen is
     * hidden; onResume starts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("giko", "onStop");
        // The player is released and set to null here. onStart creates a new one when the screen
        // is shown again, and every player use checks for null first.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if(postsRecyclerViewAdapter != null) {
            postsRecyclerViewAdapter.stopListening();
            Log.d("Mumbai","Stop Listening");
        }

    }

    /**
     * Restarts the answers adapter and sends a screen view to the analytics tracker under the
     * fixed screen name set here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("giko", "onResume");
        if(postsRecyclerViewAdapter != null) {
            postsRecyclerViewAdapter.startListening();
            Log.d("Mumbai","Start Listening on Resume");
        }
        if (mTracker != null) {
            mTracker.setScreenName("MyMainActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("giko", "onPause");
    }


}
