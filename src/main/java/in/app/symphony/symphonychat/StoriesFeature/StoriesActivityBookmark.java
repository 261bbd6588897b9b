/*
 * Shows a horizontally paged list of post cards read from a database path given in the launching
 * intent, plays the audio preview of whichever card comes to rest, and lets the viewer like,
 * bookmark, comment on and watch a video for each post. onCreate reads the intent first, because
 * its address feeds the adapter query, then binds cards through a FirebaseRecyclerAdapter and,
 * four seconds later, jumps to the requested card and starts its preview. Like, bookmark and
 * comment taps do a single-value read, then write under Likes, Bookmarks or Comments and adjust
 * points through PointsUpdate. One MediaPlayer, one YouTube player and the audio focus listener
 * serve every card.
 */
package in.app.symphony.symphonychat.StoriesFeature;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import in.app.symphony.symphonychat.Quiz_Feature.QuizChoiceActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SpaceTokenizer2;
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
 * The activity itself is the listener for both YouTube player initialization and audio focus.
 * requestAudioFocus and abandonAudioFocus are therefore always called with this same object, so
 * the abandon in onDestroy releases the focus requested by the scroll, the delayed start and
 * togglePlayPause.
 */
public class StoriesActivityBookmark extends AppCompatActivity implements
        YouTubePlayer.OnInitializedListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * post_type values as stored in the database. A null post_type is read as TYPE_1, which binds
     * the old image layout; TYPE_4 binds the quiz card; TYPE_3 is stamped on every bookmark copy
     * written by this screen. TYPE_2, TYPE_3 and any other value except 0 and 3 take the
     * new-layout branch with post image, sticker and background colour.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    public static final int REQUEST_CODE = 65635;
    /**
     * Roots of the Likes and Bookmarks trees. Likes is keyed post then user id; Bookmarks is keyed
     * user id then post key, so the two toggles read different levels.
     */
    private DatabaseReference mDatabaseLike,mDatabaseBookmark;
    /**
     * Adapter index to open first, taken from the feed_pos extra (0 when absent). Inside
     * onBindViewHolder the parameter of the same name hides this field; the delayed Runnable in
     * onCreate reads the field.
     */
    int position;
    /**
     * Passed to both frag.initialize calls; the player fragment authenticates with this value.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Request code handed to the recoverable-error dialog in onInitializationFailure.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Guards that make each like, comment or bookmark tap act at most once: raised on tap, lowered
     * inside the first onDataChange that sees them raised.
     */
    private boolean mProcessLike = false, mProcessComment = false, mProcessBookmark = false;
    Boolean yeah_smart = true;
    private static final String VIDEO_ID = "QcO7kWA5x4Q";
    public String video_id = "QcO7kWA5x4Q";
    /**
     * Stays null until onInitializationSuccess runs with wasRestored false;
     * call_another_public_function loads a video only when it is set and otherwise starts
     * initialization.
     */
    private YouTubePlayer youTubePlayer;
    /**
     * Backdrop behind the video container; call_another_public_function makes a tap on it hide the
     * container and pause the player.
     */
    private RelativeLayout alpha_rl_for_youtube;
    RelativeLayout rl, rl_fullscreen;
    private RecyclerView mPostsList;
    private DatabaseReference mUsersDatabase;
    String chosen_default_app;
    private FirebaseAuth mAuth;
    /**
     * Set on each idle scroll to the resting card's track and artist joined by " by ", for example
     * "Song A by Artist B".
     */
    public String youtube_search_string;
    private View mMainView;
    BottomSheetDialog dialog;
    private RelativeLayout alpha_rl;
    SnapHelper snapHelper;
    PointsUpdate pointsUpdate;
    /**
     * Query over the node named by the address extra, ordered ascending by time_order; it cannot
     * be built until get_intent has set address.
     */
    private Query mPostsDatabase;
    private String mCurrent_user_id;
    AudioManager am = null;
    MultiAutoCompleteTextView comment_box;
    /**
     * Preference file "tag", whose "json" entry holds an array of objects with name and id fields,
     * read once in onCreate.
     */
    SharedPreferences sharedPreferences;
    String data;
    Button btn_cancel;
    String my_name;
    String my_thumb_image;
    /**
     * Parallel lists: the entry at index i of name_list belongs to the id at index i of id_list.
     * They feed the comment box suggestions and the mapping of tagged names to user ids.
     */
    private List<String> name_list = new ArrayList<>();
    private List<String> id_list = new ArrayList<>();
    /**
     * Names and ids found tagged in the comment being sent, kept parallel by index and cleared
     * before each send.
     */
    private List<String> tagged_name_list = new ArrayList<>();

    private List<String> tagged_id_list = new ArrayList<>();
    private DatabaseReference mDatabaseComments;
    private DatabaseReference mRootRef;
    /**
     * Per card holder, the likes and comments count references (index 0 and 1) and the listeners
     * attached to them. The two maps are always filled together in onBindViewHolder, so a key in
     * one is a key in the other; rebinding a holder and onDestroy use them to detach listeners.
     */
    private final Map<RecyclerView.ViewHolder, DatabaseReference[]> countRefs = new HashMap<>();
    private final Map<RecyclerView.ViewHolder, ValueEventListener[]> countListeners = new HashMap<>();
    /**
     * Both transient and permanent focus loss pause a playing preview and tint the overlay. No
     * branch handles regaining focus, so playback resumes only through a tap, a scroll or a new
     * preview.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            // Pause playback
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));
                }
            }
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));
                }
            }
        }
    }

    /**
     * Card adapter, built in onCreate and stopped in onDestroy; its items are also read directly
     * by the scroll and completion listeners.
     */
    FirebaseRecyclerAdapter<Posts, StoriesActivity2.PostsViewHolder> postsRecyclerViewAdapter;
    /**
     * Adapter of the open comment sheet; replaced each time open_comment_box runs and stopped when
     * that sheet is dismissed.
     */
    FirebaseRecyclerAdapter<Comments, CommentsViewHolder> firebaseRecyclerAdapter_comment;
    FrameLayout fl;
    /**
     * Single player shared by all cards; created in onCreate and set to null in onDestroy after
     * release, which every null check in this class relies on.
     */
    private MediaPlayer mMediaPlayer;
    Random rand;

    /**
     * Holder for one comment row. The constructor keeps the menu dots, avatar and name views that
     * get click listeners; the setters look up their views by id again.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {
        View mView;
        ImageView three_dots;
        CircleImageView civ;
        TextView tv;
        public CommentsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            three_dots = mView.findViewById(R.id.three_dots);
            civ = mView.findViewById(R.id.comment_user_single_image);
            tv = mView.findViewById(R.id.beat_name);

        }

        /**
         * The name text view is the same view kept in tv, which also opens the commenter's
         * profile.
         */
        public void setName(String name) {
            TextView commentName = mView.findViewById(R.id.beat_name);
            commentName.setText(name);
        }

        public void setComment(String comment) {
            TextView commentName = mView.findViewById(R.id.beat_greet_tv);
            commentName.setText(comment);
        }

        /**
         * A null thumbnail leaves the avatar as it is; otherwise Picasso shows the avatar drawable
         * until the image loads.
         */
        public void setUserImage(String thumb_image) {
            CircleImageView userImageImageView = mView.findViewById(R.id.comment_user_single_image);
            if (thumb_image != null) {
                Picasso.with(mView.getContext()).load(thumb_image).placeholder(R.drawable.avatar).into(userImageImageView);

            }

        }

    }

    /**
     * Fills name_list and id_list from the stored JSON array, reading objects by index and taking
     * their name and id strings. Parsing stops at the first exception, which the empty catch
     * absorbs, so the lists keep every pair read before that point and a stored value that is not
     * a JSON array leaves both lists unchanged.
     */
    private void getMySharedPreference() {
        sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE);
        try {
            data = sharedPreferences.getString("json", "");
            Log.e("Data", "" + data);
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                String name = jsonObject.getString("name");
                name_list.add(name);
                Object id = jsonObject.getString("id");
                String tag_id = String.valueOf(id);
                id_list.add(tag_id);
            }
        } catch (Exception e) {
        }
        Log.e("id_list_get", "" + id_list);
        Log.e("name_list_get", "" + name_list);
    }

    /**
     * Order matters here: get_intent must run before mPostsDatabase is built, since the query path
     * is the address it sets, and a signed-in user is required because the current uid is read
     * straight away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stories2);
        // The tracker comes from the application object; onResume sends a screen view only when it
        // is non-null.
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        font3 = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
        getMySharedPreference();
        mMediaPlayer = new MediaPlayer();
        rl_fullscreen = findViewById(R.id.fullscreen_content);
        rl = findViewById(R.id.youtube_rl);
        pointsUpdate = new PointsUpdate();
        alpha_rl = findViewById(R.id.alpha_rl);
        alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
        // The video backdrop is tinted once here; call_another_public_function darkens it further
        // when a video opens.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#40000000"));
        position = get_intent();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mPostsList = findViewById(R.id.stories_recycler_view);

        mAuth = FirebaseAuth.getInstance();
        mCurrent_user_id = mAuth.getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();
        // Ascending time_order puts the most negative values first, so entries written with a
        // negated time come out newest first.
        mPostsDatabase = mRootRef.child(address).orderByChild("time_order");
        mDatabaseLike = mRootRef.child("Likes");
        mDatabaseComments = mRootRef.child("Comments");
        mDatabaseBookmark = mRootRef.child("Bookmarks");
        rand = new Random();
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        // PagerSnapHelper makes each fling settle on exactly one card, which is what lets the idle
        // scroll listener treat the first visible item as the card on screen.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mPostsList);
        mPostsList.setHasFixedSize(true);
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout in a horizontal list places adapter item 0 at the far end, and stacking
        // from the end starts the view there.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        mPostsList.setLayoutManager(llm);

        FirebaseRecyclerOptions<Posts> options = new FirebaseRecyclerOptions.Builder<Posts>()
                .setQuery(mPostsDatabase, Posts.class)
                .build();


        // Binds each card from a Posts model. Every bind first detaches the listeners the holder
        // received on its previous bind, so a recycled holder never keeps updating from an older
        // post.
        postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, StoriesActivity2.PostsViewHolder>(options) {
            @Override
            public StoriesActivity2.PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.storiescard, parent, false);
                return new StoriesActivity2.PostsViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final StoriesActivity2.PostsViewHolder postsViewHolder, final int position, final Posts posts) {
                // The quiz section is hidden on every bind and shown again only for TYPE_4, so a
                // recycled holder never carries it over to an ordinary post.
                postsViewHolder.setQuizInVisible();

                Log.d("apple", "In PopulateView Holder " + position);

                // A missing post_type counts as TYPE_1, so older posts without the field use the
                // old layout.
                int postType = (posts.getPost_type() != null) ? posts.getPost_type() : TYPE_1;
                if (postType == TYPE_4) {

                    postsViewHolder.setQuizVisible();

                    // The holder keeps its quiz_static listener; removing the old one before
                    // adding a new one keeps one listener per holder across rebinds.
                    if (postsViewHolder.quizListener != null) {
                        mRootRef.child("quiz_static").removeEventListener(postsViewHolder.quizListener);
                    }
                    // quiz_static is watched live, so changes to button_text or full_image update
                    // the shown card; each field is applied only when present.
                    postsViewHolder.quizListener = mRootRef.child("quiz_static").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Object button_text = dataSnapshot.child("button_text").getValue();
                            Object full_image = dataSnapshot.child("full_image").getValue();
                            if (button_text != null) {
                                postsViewHolder.setButtonText(button_text.toString());
                            }
                            if (full_image != null) {
                                postsViewHolder.setQuizFullImage(full_image.toString());

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    postsViewHolder.quizBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(StoriesActivityBookmark.this, QuizChoiceActivity.class);
                            startActivity(intent);
                        }
                    });
                } else {

                    // The post key is the database key of this adapter row; it names the post
                    // under Likes, Comments and Bookmarks.
                    final String post_key = getRef(position).getKey();
                    DatabaseReference postRef = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
                    DatabaseReference commentRef = FirebaseDatabase.getInstance().getReference().child("Comments").child(post_key);

                    final String artist_name = posts.getArtist_name();
                    final String track_name = posts.getTrack_name();
                    final String username = posts.getUsername();
                    final String user_id = posts.getUid();
                    final Long time = posts.getTime();
                    posts.getGaana();
                    posts.getSaavn();
                    posts.getWynk();
                    posts.getDescription();
                    final String track_image = posts.getTrack_image();
                    posts.getFrag_style();
                    final String album_name = posts.getAlbum_name();
                    final String preview_url = posts.getPreview_url();
                    final String youtube_url = posts.getYoutube_url();
                    final String youtube_thumb = posts.getYoutube_thumb();
                    postType = (posts.getPost_type() != null) ? posts.getPost_type() : TYPE_1;


                    // The poster's avatar is read once from their current user record rather than
                    // from the post, and is set only when thumb_image exists.
                    DatabaseReference obtain_thumb = mRootRef.child("Users").child(user_id).child("thumb_image");
                    obtain_thumb.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {


                            if (dataSnapshot.exists()) {
                                String thumbImage = dataSnapshot.getValue().toString();

                                postsViewHolder.setUserImage(thumbImage);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    final String itunes_music_url = posts.getItunes_music_url();
                    // GetTimeAgo.getTimeAgo turns the post's time value into the relative text
                    // shown on the card; time must be non-null here because it is unboxed.
                    Date date = new Date(time);
                    GetTimeAgo getTimeAgo = new GetTimeAgo();
                    String final_time = GetTimeAgo.getTimeAgo(time);

                    // A holder seen before still has live listeners on its previous post's Likes
                    // and Comments nodes; they are removed before new ones are attached.
                    if (countListeners.containsKey(postsViewHolder)) {
                        countRefs.get(postsViewHolder)[0].removeEventListener(countListeners.get(postsViewHolder)[0]);
                        countRefs.get(postsViewHolder)[1].removeEventListener(countListeners.get(postsViewHolder)[1]);
                    }
                    // The like counter is the number of children under Likes/post_key, one per
                    // user who liked it, for example 3 likers show "3".
                    ValueEventListener likesCountListener = postRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long count = dataSnapshot.getChildrenCount();
                            postsViewHolder.no_of_likes.setText("" + count);

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // The comment counter is shown only for a count above zero; with no comments
                    // it is hidden while keeping its space.
                    ValueEventListener commentsCountListener = commentRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long count = dataSnapshot.getChildrenCount();
                            if (count > 0) {
                                postsViewHolder.no_of_comments.setVisibility(TextView.VISIBLE);
                                postsViewHolder.no_of_comments.setText("" + count);
                            } else {
                                postsViewHolder.no_of_comments.setVisibility(TextView.INVISIBLE);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                    // Stored in the fixed order likes then comments; both the rebind cleanup and
                    // onDestroy depend on index 0 and 1 meaning that.
                    countRefs.put(postsViewHolder, new DatabaseReference[]{postRef, commentRef});
                    countListeners.put(postsViewHolder, new ValueEventListener[]{likesCountListener, commentsCountListener});

                    postsViewHolder.setArtistName(artist_name);
                    postsViewHolder.setUserName(username);
                    postsViewHolder.setTrackName(track_name);
                    postsViewHolder.setPostDate(final_time);
                    postsViewHolder.setLikeBtn(post_key);
                    postsViewHolder.setBookmarkBtn(post_key);

                    postsViewHolder.setYoutubeThumb(youtube_thumb);
                    // TYPE_1 shows only the old post image; every other non-quiz type sets image,
                    // sticker and colour and shows the new layout.
                    if (postType == TYPE_1) {


                        postsViewHolder.setOldPostImage(posts.getImage());

                        postsViewHolder.setOldVisible();
                    } else {

                        postsViewHolder.setPostImage(posts.getImage());

                        postsViewHolder.setStickerImage(posts.getSticker_image());

                        postsViewHolder.setBackgroundColor(posts.getColor());

                        postsViewHolder.setNewVisible();

                    }


                    // Opens the caller's own profile screen when the poster is the current user,
                    // otherwise the public profile, and shows a toast when the post has no uid.
                    postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mCurrent_user_id.equals(user_id)) {

                                Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);

                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);
                            } else {

                                if (user_id != null) {
                                    Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);

                                    profileIntent.putExtra("user_id", user_id);
                                    startActivity(profileIntent);
                                } else {
                                    Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                }
                            }


                        }
                    });
                    // Opens PostStep2 with the card's track fields as extras and is_streamable
                    // fixed to true. A view keeps only its latest click listener, so the listener
                    // set next is the one that runs.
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

                    // All three video controls share this behaviour: a playing preview is stopped
                    // before the post's youtube_url is handed to call_another_public_function, so
                    // audio and video never play together.
                    postsViewHolder.youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }
                            call_another_public_function(youtube_url);


                        }
                    });

                    postsViewHolder.youtubeBtn_small.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }
                            call_another_public_function(youtube_url);


                        }
                    });

                    postsViewHolder.youtubeBtn_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }


                            call_another_public_function(youtube_url);

                        }
                    });


                    postsViewHolder.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is raised per tap and cleared by the first onDataChange.
                            // The toggle body therefore runs at most once for each tap.
                            mProcessLike = true;


                            mDatabaseLike.child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    if (mProcessLike) {
                                        mProcessLike = false;
                                        // A like is a child named by the current uid under
                                        // Likes/post_key. If present, the tap removes it, shows
                                        // the grey heart at once without waiting for the removal,
                                        // and takes points back from both the liker and the
                                        // poster.
                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            mDatabaseLike.child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                            postsViewHolder.mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                                            pointsUpdate.subtractLikePoints();
                                            pointsUpdate.subtractLikeOthersPoints(user_id);

                                        } else {


                                            mProcessLike = false;
                                            Log.d("RLB LIKE", "I'm in else");
                                            String like_user_id = mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            final DatabaseReference new_User_info = mDatabaseLike.child(post_key).child(like_user_id);
                                            Log.d("RLB LIKE", " I am Step 2");
                                            // The like record copies the liker's profile so the
                                            // who_liked sheet can show it without further reads.
                                            // The user node must have name, image, status and
                                            // thumb_image, because each value is converted with
                                            // toString.
                                            mUsersDatabase.child(like_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot1) {

                                                    Log.d("RLB LIKE", " I am Step 3");
                                                    mCurrentUserName = dataSnapshot1.child("name").getValue().toString();

                                                    mCurrentUserImage = dataSnapshot1.child("image").getValue().toString();
                                                    mCurrentUserStatus = dataSnapshot1.child("status").getValue().toString();
                                                    mCurrentUserThumbImage = dataSnapshot1.child("thumb_image").getValue().toString();

                                                    Log.d("RLB LIKE", " I am Step 4");

                                                    // owner_id stores the poster's uid with each like,
                                                    // next to the liker's own fields.
                                                    Map newPostMap = new HashMap();
                                                    newPostMap.put("name", mCurrentUserName);
                                                    newPostMap.put("image", mCurrentUserImage);
                                                    newPostMap.put("status", mCurrentUserStatus);
                                                    newPostMap.put("thumb_image", mCurrentUserThumbImage);
                                                    newPostMap.put("owner_id", user_id);


                                                    Log.d("RLB LIKE", " I am Step 6");
                                                    // updateChildren on Likes/post_key/uid only adds or
                                                    // replaces the listed fields, so any other fields
                                                    // already under that node are kept.
                                                    new_User_info.updateChildren(newPostMap, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {


                                                            Log.d("RLB LIKE", " I am Step 7");

                                                            Log.d("RLB LIKE", " I am Step 8");
                                                            Log.d("RLB LIKE", " I am Step 9");

                                                            if (databaseError != null) {


                                                                Log.d("RLB LIKE", "There's some error while updating");

                                                            } else {
                                                                // The heart turns red and like points go to the liker
                                                                // and to the post owner only when the write has
                                                                // succeeded.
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


                    // The bookmark toggle reads the whole Bookmarks/uid list and checks for this
                    // post key; unlike the like toggle, the filled icon is shown before the write
                    // completes.
                    postsViewHolder.mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mProcessBookmark = true;



                            mDatabaseBookmark.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {


                                    if (mProcessBookmark) {
                                        mProcessBookmark = false;
                                        // Removing the bookmark deletes the copy under the current
                                        // user, shows the outline icon and takes points back from
                                        // both the bookmarker and the poster.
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

                                            String bookmark_user_id = mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            Log.d("RLB LIKE", " I am Step 2");

                                            // The bookmark is a full copy of the post, so a list
                                            // of bookmarks can be read from the current user's
                                            // Bookmarks node alone; it is marked TYPE_3.
                                            Map newPostMap = new HashMap();

                                            newPostMap.put("track_name", posts.getTrack_name());
                                            newPostMap.put("artist_name", posts.getArtist_name());
                                            newPostMap.put("track_image", posts.getTrack_image());
                                            newPostMap.put("sticker_image", posts.getSticker_image());
                                            newPostMap.put("image", posts.getImage());
                                            newPostMap.put("description", posts.getDescription());
                                            // uid is set to the bookmarking user, not the poster;
                                            // the poster's id is passed only to the points update.
                                            newPostMap.put("uid", mCurrent_user_id);
                                            newPostMap.put("user_thumbnail", posts.getUser_thumbnail());
                                            newPostMap.put("username", posts.getUsername());
                                            // time is filled in by the server when written, while
                                            // time_order is built from the device clock.
                                            newPostMap.put("time", ServerValue.TIMESTAMP);
                                            // Negating the clock makes newer bookmarks sort first
                                            // under an ascending order: one saved at 2000 gets
                                            // -2000, which precedes -1000 for one saved at 1000.
                                            newPostMap.put("time_order", (-1 * System.currentTimeMillis()));
                                            newPostMap.put("preview_url", posts.getPreview_url());
                                            newPostMap.put("itunes_music_url", posts.getItunes_music_url());
                                            newPostMap.put("album_name", posts.getAlbum_name());
                                            newPostMap.put("youtube_url", posts.getYoutube_url());
                                            newPostMap.put("youtube_thumb", posts.getYoutube_thumb());
                                            newPostMap.put("post_key", posts.getPost_key());
                                            newPostMap.put("private_boolean", posts.getPrivate_boolean());
                                            newPostMap.put("post_type",TYPE_3);
                                            newPostMap.put("color", posts.getColor());

                                            Map postUserMap = new HashMap();
                                            // The copy is written through a path-keyed map at the
                                            // root, which replaces the node at
                                            // Bookmarks/uid/post_key as a whole.
                                            postUserMap.put("Bookmarks/" + mCurrent_user_id + "/" + post_key, newPostMap);

                                            mRootRef.updateChildren(postUserMap, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                    // Bookmark points are added only when the write
                                                    // reports no error.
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


                    // A tap on the likes area opens the sheet listing who liked this post.
                    postsViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            who_liked(post_key);
                        }
                    });



                    postsViewHolder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The badge does nothing without a URL, or when the URL lacks the
                            // split marker and split returns a single part.
                            if (itunes_music_url == null) {
                                return;
                            }
                            // The URL is rebuilt around its first marker: a URL of the form A +
                            // "itunes.apple" + B becomes A + "geo.itunes.apple" + B, then gets the
                            // itunes_end_url suffix. Text after a second marker, if any, is
                            // dropped because only arr[0] and arr[1] are used.
                            final String[] arr = itunes_music_url.split("itunes.apple");
                            if (arr.length < 2) {
                                return;
                            }


                            FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // A missing itunes_end_url node is treated like the literal
                                    // "not there", which means no suffix. Any other value is
                                    // appended as-is after the rebuilt URL.
                                    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {
                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1];
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        browserIntent.setData(Uri.parse(itunes_final_url));

                                        startActivity(browserIntent);

                                    } else {

                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        browserIntent.setData(Uri.parse(itunes_final_url));

                                        startActivity(browserIntent);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }
                    });

                    // Tapping anywhere else on the card pauses or resumes the shared preview.
                    postsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            togglePlayPause();


                        }
                    });

                    // The comment sheet is opened with the post owner's id so new comments, their
                    // tags and comment points can name the owner.
                    postsViewHolder.mCommentsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            open_comment_box(post_key, user_id);
                        }
                    });


                    // The literal 4 lies outside TYPE_1 to TYPE_4 (0 to 3), so only posts stored
                    // with post_type 4 hide the badge and its courtesy text.
                    if (postType == 4) {
                        postsViewHolder.apple_music_badge.setVisibility(View.INVISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.INVISIBLE);

                    } else {
                        postsViewHolder.apple_music_badge.setVisibility(View.VISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.VISIBLE);


                    }
                }

            }


            // Reports whether a package is installed by asking PackageManager for its info; a
            // NameNotFoundException means it is not.
            private boolean isPackageInstalled(String packagename, PackageManager pm) {
                try {
                    pm.getPackageInfo(packagename, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            // Delegates to the base adapter; the scroll, completion and delayed-start code all
            // read cards through this method.
            @Override
            public Posts getItem(int position) {

                return super.getItem(position);
            }


        };

        mPostsList.setAdapter(postsRecyclerViewAdapter);
        postsRecyclerViewAdapter.startListening();

        // The list stays hidden until the delayed jump below, so the first cards loaded are not
        // shown before the requested position is in view.
        mPostsList.setVisibility(View.INVISIBLE);

        // After four seconds the list jumps to the position from the intent, becomes visible and,
        // when it holds any items, starts that card's preview once audio focus is granted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPostsList.scrollToPosition(position);
                mPostsList.setVisibility(View.VISIBLE);
                int total_count = postsRecyclerViewAdapter.getItemCount();
                if (total_count > 0) {
                    // The count check only guards an empty list; the card read is the one at the
                    // requested position.
                    Posts first_post = postsRecyclerViewAdapter.getItem(position);
                    final String preview_url = first_post.getPreview_url();


                    int intMusicFocusStatus = am.requestAudioFocus(StoriesActivityBookmark.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (intMusicFocusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        music_player(preview_url);
                    }


                }
            }
        }, 4000);

        // Starts initializing the player fragment at once, so a player is usually available by the
        // first video tap.
        call_a_public_function();



            mPostsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Only when scrolling stops: the snapped card is taken as the first visible
                    // item, the video container is hidden and that card's preview starts if focus
                    // is granted.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        final int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                        Log.d("Rivi", firstVisibleItemPosition + " ");
                        // Jumping to the position already at rest makes that card the settled one
                        // before its data is read.
                        mPostsList.scrollToPosition(firstVisibleItemPosition);
                        Posts post = postsRecyclerViewAdapter.getItem(firstVisibleItemPosition);
                        final String preview_url = post.getPreview_url();
                        rl.setVisibility(RelativeLayout.INVISIBLE);

                        String artist_name = post.getArtist_name();
                        String track_name = post.getTrack_name();
                        youtube_search_string = track_name + " by " + artist_name;
                        int intMusicFocusStatus = am.requestAudioFocus(StoriesActivityBookmark.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (intMusicFocusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            music_player(preview_url);
                        }


                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    llm.findFirstVisibleItemPosition();
                }
            });

            if (mMediaPlayer != null) {

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        // When a preview finishes, the video for the card on screen opens. The
                        // check requires a position of at least 1: at position 0 nothing happens,
                        // at position 2 the video of item 2 opens.
                        int pos = llm.findFirstVisibleItemPosition();


                        if (pos - 1 >= 0) {
                            Posts post = postsRecyclerViewAdapter.getItem(pos);

                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }


                            String youtube_url = post.getYoutube_url();


                            call_another_public_function(youtube_url);
                        }


                    }
                });
            }

        }


    /**
     * Opens a lyrics search for the track in a custom tab with set toolbar colours, a share item,
     * a back-arrow close icon, slide animations and a fixed browser package.
     */
    private void open_song_lyrics(String track_name) throws UnsupportedEncodingException {


        // URL encoding turns spaces into plus signs and escapes other reserved characters, so
        // "Blue Sky" becomes "Blue+Sky" in the search path.
        String new_track_name = URLEncoder.encode(track_name, "utf-8");
        String url = "https://www.musixmatch.com/search/" + new_track_name;

        int colorInt = Color.parseColor("#1A2332");
        int secondaryColor = Color.parseColor("#49E9BD");
        String option_chrome = "com.android.chrome";


        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(colorInt);
        builder.setSecondaryToolbarColor(secondaryColor);
        builder.addDefaultShareMenuItem();


        BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_share);
        int[] arr = new int[]{1,2,3,4};
        builder.enableUrlBarHiding();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_arrow_back));
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage(option_chrome);
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    /**
     * Sets both position and address from the launching intent as side effects and returns the
     * position; address is null if the extra is missing.
     */
    private int get_intent() {

        Intent i = getIntent();
        position = i.getIntExtra("feed_pos", 0);
        address = i.getStringExtra("address");

        return position;
    }

    String address;

    /**
     * Only logs; adapters start listening in onCreate and when a sheet opens, not here.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("I was called", "onStart");

    }

    Typeface font3;

    Tracker mTracker;
    String mCurrentUserName, mCurrentUserImage, mCurrentUserComments, mCurrentUserStatus, mCurrentUserThumbImage;

    Activity activity;


    /**
     * With a URL, the backdrop gets a tap handler that hides and pauses, the video container
     * becomes visible with a darker backdrop, and the existing player loads the value; without a
     * URL a toast says no video exists.
     */
    private void call_another_public_function(final String youtube_url) {

        if (youtube_url != null) {

            final RelativeLayout rl = findViewById(R.id.youtube_rl);
            final RelativeLayout layout = findViewById(R.id.alpha_rl_for_youtube);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl.setVisibility(RelativeLayout.INVISIBLE);
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }

                }
            });
            // The container is hidden again by the backdrop tap and by each idle scroll.
            rl.setVisibility(RelativeLayout.VISIBLE);
            layout.setBackgroundColor(Color.parseColor("#CC000000"));

            YouTubePlayerSupportFragment frag = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
            // The fragment is initialized only until it has handed over a player, so loadVideo
            // runs on the player that is shown.
            if (youTubePlayer != null) {
                youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

                youTubePlayer.loadVideo(youtube_url);
            } else {

                frag.initialize(DEVELOPER_KEY, this);
            }
        } else {

            Toast.makeText(getApplicationContext(), "YouTube Video for this song is not available", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Initializes the player fragment declared in the layout; the result arrives later in
     * onInitializationSuccess or onInitializationFailure.
     */
    private void call_a_public_function() {


        YouTubePlayerSupportFragment frag = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
        RelativeLayout rl = findViewById(R.id.youtube_rl);
        frag.initialize(DEVELOPER_KEY, this);
    }

    /**
     * The player is kept only on a fresh initialization, where its style is set to the default.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        if (!wasRestored) {
            this.youTubePlayer = player;
            player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    /**
     * Sends a screen view named after this activity each time it resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("StoriesActivityBookmark");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }


    /**
     * A recoverable failure shows the library's own error dialog; any other failure shows a long
     * toast with the reason text.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()){
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }


    }


    /**
     * Loads and starts a preview URL. The player returns to its idle state before a new data
     * source is set, whether it was playing or not; prepareAsync then prepares off the main thread
     * and onPrepared starts playback through togglePlayPause.
     */
    private void music_player(String preview_url) {

        if (mMediaPlayer != null && preview_url != null) {


            // reset puts a stopped or finished player back to idle, the only state in which
            // setDataSource is accepted.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Start playback once the preview has been prepared
                    togglePlayPause();
                }
            });
            // A playing preview is stopped and reset so that the next preview replaces it instead
            // of playing over it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            try {
                mMediaPlayer.setDataSource(preview_url);


                mMediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Pauses a playing preview and tints the overlay, or starts it and clears the tint, but only
     * once audio focus is granted; if focus is refused nothing starts.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#60000000"));

            } else {
                int intMusicFocusStatus = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (intMusicFocusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    alpha_rl.setBackgroundColor(Color.parseColor("#00000000"));

                }
            }
        }



    }

    /////////////////////////
    ///Important Callbacks //
    //////////////////////////

    @Override
    protected void onDestroy() {
        // Teardown releases the player and nulls it so later callbacks see null, stops the card
        // adapter, detaches every per-holder count listener, gives up audio focus and deletes the
        // cache directory.
        super.onDestroy();
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        postsRecyclerViewAdapter.stopListening();
        // The same holder keys are used for both maps, as they are always filled together during
        // binding.
        for (RecyclerView.ViewHolder holder : countListeners.keySet()) {
            countRefs.get(holder)[0].removeEventListener(countListeners.get(holder)[0]);
            countRefs.get(holder)[1].removeEventListener(countListeners.get(holder)[1]);
        }
        if (am != null) {
            am.abandonAudioFocus(this);
        }
        // deleteCache catches any exception from the recursive delete and only logs it.
        deleteCache(this);

    }




    /**
     * Opens a bottom sheet listing the post's comments with a tag-aware input box. The sheet's
     * adapter starts listening when shown and stops on dismiss; sending writes a new comment with
     * its tags and adds points on success.
     */
    private void open_comment_box(final String post_key, final String owner) {

        // Comments live under Comments/post_key, one child per comment with a generated key.
        final DatabaseReference  mWhoCommented = mDatabaseComments.child(post_key);

        FirebaseRecyclerOptions<Comments> options = new FirebaseRecyclerOptions.Builder<Comments>()
                .setQuery(mWhoCommented, Comments.class)
                .build();
        firebaseRecyclerAdapter_comment = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(options) {
            @NonNull
            @Override
            public CommentsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.comment_single_layout, parent, false);
                return new CommentsViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(@NonNull final CommentsViewHolder holder, final int position, @NonNull final Comments model) {


                holder.setName(model.getName());
                holder.setComment(model.getComment());
                holder.setUserImage(model.getThumb_image());
                final String user_id = model.getUser_id();


                // Only comments written by the current user show the menu dots.
                if (model.getUser_id().equals(mCurrent_user_id)) {
                    holder.three_dots.setVisibility(View.VISIBLE);
                } else {
                    holder.three_dots.setVisibility(View.INVISIBLE);
                }
                holder.three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final PopupMenu popup = new PopupMenu(StoriesActivityBookmark.this, view);


                        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {


                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if ((item.getTitle().toString()).equals("Delete")) {

                                    // Ownership is checked again at delete time, not only when the
                                    // three dots are shown. Only a comment whose user_id equals
                                    // the current uid is removed. The key comes from the row's
                                    // current adapter position.
                                    int current_position = holder.getAdapterPosition();
                                    if (model.getUser_id().equals(mCurrent_user_id) && current_position != RecyclerView.NO_POSITION) {
                                        // The deleted key comes from the row's adapter position,
                                        // and on success the list is refreshed and the user's
                                        // comment points are lowered.
                                        mWhoCommented.child(getRef(current_position).getKey()).setValue(null)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        if (firebaseRecyclerAdapter_comment != null) {
                                                            firebaseRecyclerAdapter_comment.notifyDataSetChanged();
                                                            pointsUpdate.subtractCommentPoints();
                                                            Log.d("Blah, Blah", "Hello");

                                                        }
                                                    }
                                                });

                                    }


                                }


                                popup.dismiss();
                                // Returning false marks the item as not consumed; the popup is
                                // dismissed whichever item was chosen.
                                return false;
                            }
                        });
                        popup.show();


                    }
                });


                // Avatar and name both open the commenter's profile, choosing own or public
                // profile by uid as the card avatar does.
                holder.civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {

                            Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);

                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);
                        } else {

                            if (user_id != null) {
                                Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);

                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                holder.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {

                            Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);

                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);
                        } else {

                            if (user_id != null) {
                                Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);

                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });






            }

        };

        // This local sheet hides the dialog field of the same name; the dismiss listener stops the
        // comment adapter, so no listener stays attached after the sheet closes.
        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.comment_dialog);
        dialog.setTitle("Commented By");
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter_comment.stopListening();
            }
        });


        // The sheet is shown before its views are looked up, since its content views are read from
        // the shown dialog.
        dialog.show();
        final RecyclerView recyclerView = dialog.findViewById(R.id.comment_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(firebaseRecyclerAdapter_comment);
        firebaseRecyclerAdapter_comment.startListening();


        final ImageButton comment_arrow = dialog.findViewById(R.id.comment_arrow);
        // setEditText must run after comment_box is assigned, because it installs the suggestion
        // adapter and tokenizer on that box.
        comment_box = dialog.findViewById(R.id.commentBox);
        setEditText();

        comment_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String comment_value = comment_box.getText().toString();

                // An empty box does nothing; otherwise the send button stays disabled until the
                // write finishes or the user read is cancelled, so a second tap cannot start a
                // second send.
                if ((!comment_box.getText().toString().isEmpty())) {

                    comment_arrow.setEnabled(false);
                    // Tagged names are rendered in italics by the tokenizer
                    String pattern = Pattern.quote("<i>") + "(.*?)" + Pattern.quote("</i>");
                    // Html.toHtml turns the box's styled text into HTML, and the non-greedy group
                    // yields each italic span: "<i>a</i> x <i>b</i>" gives "a" and then "b", not
                    // one long match.
                    Matcher matcher = Pattern.compile(pattern).matcher(Html.toHtml(comment_box.getText()));
                    // Tags belong to this comment only
                    tagged_name_list.clear();
                    tagged_id_list.clear();
                    while (matcher.find()) {
                        Log.d("Yoyo", matcher.group(1));
                        String tagged_name = matcher.group(1);
                        // Only italic text found in name_list counts as a tag; indexOf returns the
                        // first match, so two entries with the same name map to the first id.
                        if (name_list.contains(tagged_name)) {
                            int index = name_list.indexOf(tagged_name);
                            Log.e("tag_id", id_list.get(index));
                            tagged_name_list.add(tagged_name);
                            tagged_id_list.add(id_list.get(index));
                        }
                    }

                    mProcessComment = true;

                    // The read on the Comments root only schedules the write; mProcessComment
                    // makes its body run once for each send.
                    mDatabaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (mProcessComment) {

                                mProcessComment = false;

                                final String comment_user_id = mAuth.getCurrentUser().getUid();
                                // push().getKey() creates a new time-ordered key locally without
                                // writing anything; the comment is written at that key later.
                                final String new_key = mDatabaseComments.child(post_key).push().getKey();
                                final DatabaseReference new_User_info = mDatabaseComments.child(post_key).child(new_key);

                                mUsersDatabase.child(comment_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // The user node must hold name, image and thumb_image,
                                        // because each value is converted with toString.
                                        mCurrentUserName = dataSnapshot.child("name").getValue().toString();

                                        mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                        mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();


                                        mCurrentUserComments = comment_value;
                                        // The box is cleared here, but the text sent was captured
                                        // in comment_value when the button was tapped.
                                        comment_box.setText("");
                                        Map newPostMap1 = new HashMap();
                                        // The tags map is keyed by tagged user id, so tagging the
                                        // same person twice leaves one entry; each entry stores
                                        // the name without "@", so "@Ana" is stored as "Ana".
                                        for (int i = 0; i < tagged_id_list.size(); i++) {


                                            String tagged_user_id = tagged_id_list.get(i);
                                            Log.d("sunday1", tagged_user_id);
                                            String tagged_name = tagged_name_list.get(i);
                                            Log.d("sunday2", tagged_name);
                                            Map newPostMap = new HashMap();
                                            newPostMap.put("name", tagged_name.replace("@", ""));
                                            newPostMap.put("my_name", mCurrentUserName);
                                            newPostMap.put("post_id", post_key);
                                            newPostMap.put("id", tagged_user_id);
                                            newPostMap.put("timestamp", ServerValue.TIMESTAMP);
                                            newPostMap.put("my_thumb_image", mCurrentUserThumbImage);
                                            newPostMap.put("post_owner_id", owner);
                                            Log.d("sunday3", tagged_user_id);
                                            Log.d("sunday4", tagged_name);
                                            newPostMap1.put(tagged_user_id, newPostMap);
                                        }
                                        Map newPostMap = new HashMap();
                                        newPostMap.put("name", mCurrentUserName);
                                        newPostMap.put("image", mCurrentUserImage);
                                        newPostMap.put("comment", mCurrentUserComments);
                                        newPostMap.put("thumb_image", mCurrentUserThumbImage);
                                        newPostMap.put("owner_id", owner);
                                        newPostMap.put("user_id", comment_user_id);
                                        // The comment record carries the author's profile fields,
                                        // the text, the post owner, the author's uid and the tag
                                        // map in one update.
                                        newPostMap.put("tags", newPostMap1);


                                        new_User_info.updateChildren(newPostMap, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                if (databaseError == null) {
                                                    // After half a second the list scrolls to its last
                                                    // row, giving the adapter time to receive the new
                                                    // child before getItemCount is read.
                                                    recyclerView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (firebaseRecyclerAdapter_comment.getItemCount() > 0) {
                                                                recyclerView.smoothScrollToPosition(firebaseRecyclerAdapter_comment.getItemCount() - 1);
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
     * Opens a bottom sheet listing everyone under Likes/post_key. Each like record holds the
     * liker's name, status and thumb_image, so it binds directly as a Users model.
     */
    private void who_liked(String post_key) {

        DatabaseReference mWhoLiked = mDatabaseLike.child(post_key);

        FirebaseRecyclerOptions<Users> options = new FirebaseRecyclerOptions.Builder<Users>()
                .setQuery(mWhoLiked, Users.class)
                .build();
        FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder> firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(options) {
            @NonNull
            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.user_single_layout_2, parent, false);
                return new UsersActivity.UsersViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(@NonNull UsersActivity.UsersViewHolder holder, final int position, @NonNull Users model) {


                holder.setName(model.getName());
                holder.setStatus(model.getStatus());
                holder.setUserImage(model.getThumb_image());
                // The row key is the liker's uid, because each like is stored under the uid of the
                // user who liked.
                final String user_id = getRef(position).getKey();

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {

                            Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);

                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);
                        } else {

                            if (user_id != null) {
                                Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);

                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }


                    }
                });


            }


        };

        BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.liked_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.setTitle("Liked By");

        dialog.setCancelable(true);
        // Stopping the adapter on dismiss detaches its listener from Likes/post_key when the sheet
        // closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter.stopListening();
            }
        });
        final RecyclerView recyclerView = dialog.findViewById(R.id.liked_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.startListening();


    }

    /**
     * Suggestions come from name_list as stored at startup; SpaceTokenizer2 decides where each
     * suggestion starts and ends within the text.
     */
    private void setEditText() {
        ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(), R.layout.my_dropdown, name_list);
        comment_box.setAdapter(adapter);
        comment_box.setTokenizer(new SpaceTokenizer2());

    }

    /**
     * Deletes the app's cache directory and everything in it; any exception is caught and logged.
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
     * Deletes depth-first: each child is deleted before its directory. It returns false at the
     * first child that fails, leaving the remaining children in place, and returns false for null
     * or a path that is neither file nor directory.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
            // The directory can be deleted only now that it is empty, since File.delete removes
            // only files and empty directories.
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }



}
