/*
 * Shows one story post opened from a notification. It reads the post once from User_Posts/<poster
 * id>/<post key>, fills the card, and wires the buttons to the Firebase nodes Likes, Bookmarks and
 * Comments. Four live listeners keep the like count, comment count, like icon and bookmark icon
 * current until onDestroy removes them through the same references. A track preview streams
 * through a single MediaPlayer once audio focus is granted; when it finishes, and when a video
 * button is tapped, an embedded YouTube player fragment takes over, whose player object is stored
 * by onInitializationSuccess. Comments and likers appear in bottom sheets backed by FirebaseUI
 * adapters that listen only while the sheet is open, and every like, bookmark and comment write
 * also adds or subtracts points through PointsUpdate.
 */
package in.app.symphony.symphonychat.Notifications;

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
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ChatFeature.Users;
import in.app.symphony.symphonychat.GetTimeAgo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own YouTube initialization listener and its own audio-focus listener, so the
 * player fragment and the AudioManager both call back into this instance. The player field, the
 * overlay views and mMediaPlayer are shared between those callbacks and the click handlers.
 */
public class NotifStory extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Key passed to every initialize call on the player fragment, both the early one in
     * call_a_public_function and the retry in call_another_public_function.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    private static final String VIDEO_ID = "QcO7kWA5x4Q";
    public static final int REQUEST_CODE = 65635;

    public String video_id = "QcO7kWA5x4Q";
    public String youtube_search_string;

    ImageButton mLikeBtn, mBookmarkBtn, mCommentsButton, mOverflowBtn, mLyricsButton;

    DatabaseReference mDatabaseLike;
    DatabaseReference mDatabaseBookmark;
    DatabaseReference like_no_ref;
    private DatabaseReference comment_no_ref;
    /**
     * The listener objects are kept so onDestroy can detach exactly these instances. Each one
     * stays null if the post read never reaches the block that registers it, and onDestroy checks
     * for that before removing.
     */
    private ValueEventListener likeCountListener, commentCountListener, likeStateListener, bookmarkStateListener;

    CircleImageView user_dp_ib;
    TextView no_of_comments;
    TextView no_of_likes;
    TextView user_name_tv;
    TextView courtesy;
    ImageView apple_music_badge;
    ImageView youtubeBtn;
    ImageView feedView;
    TextView date_tv;
    ImageView youtube_thumb_iv;
    ImageView youtube_thumb_play;
    ImageView post_image_tv;
    CircleImageView user_image_tv;
    FirebaseRecyclerAdapter<Comments, CommentsViewHolder> firebaseRecyclerAdapter_comment;
    MultiAutoCompleteTextView comment_box;
    RelativeLayout stories_full_card;
    RelativeLayout rl_fullscreen;
    RelativeLayout rl;
    private RelativeLayout alpha_rl;
    private RelativeLayout alpha_rl_for_youtube;
    LinearLayout ll;

    TextView artist_name_view, user_name_view, track_name_view;

    String post_key;

    /**
     * Each flag is set just before a single-value read and cleared first thing inside that read's
     * callback, so the body of the callback runs at most once for each time the flag is set.
     */
    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private boolean mProcessBookmark = false;

    /**
     * A single player serves the whole screen. It is created in onCreate, reused by music_player
     * through reset, and released and set to null in onDestroy; every other user checks it for
     * null.
     */
    private MediaPlayer mMediaPlayer;

    /**
     * Post time as read from the post's time child. It feeds the relative date text and is copied
     * unchanged into a bookmark entry.
     */
    Long time;

    FirebaseAuth mAuth;
    int window_height;
    int window_width;
    String address;

    String my_name;
    String my_thumb_image;
    String user_thumbnail;


    String uid;
    String username;
    String image;
    String youtube_url;
    String user_id_of_post;
    private YouTubePlayer youTubePlayer;

    private static final int RECOVERY_DIALOG_REQUEST = 1;

    String youtubeThumb;

    Typeface font3;
    int frag_style;
    private View mMainView;
    String postedTime;
    String track_name, track_image, artist_name, preview_url, itunes_music_url, album_name;

    String sticker_image;
    /**
     * Post background colour as an int. It stays null when the post has no color child, and in
     * that case setBackgroundColor leaves the layout's own background.
     */
    Integer color_post;

    private String mCurrent_user_id;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mDatabaseComments;

    private DatabaseReference mPostsDatabase;


    String mCurrentUserId;
    String mCurrentUserImage;
    String mCurrentUserThumbImage;
    String mCurrentUserComments;
    String mCurrentUserName;
    String mCurrentUserStatus;
    /**
     * Copy of the post's uid. It is the recipient of the points that addCommentOthersPoints gives
     * when a comment is sent.
     */
    String mOwnerId;

    PointsUpdate pointsUpdate;

    Tracker mTracker;
    SharedPreferences sharedPreferences;
    String data;

    private DatabaseReference mRootRef;
    AudioManager am = null;

    /**
     * Gate for the comment row menus. It is cleared when a menu item is picked, and set again
     * after a delete succeeds or when a new comment sheet opens.
     */
    Boolean popupAllowed = true;

    /**
     * Parallel lists: name_list.get(i) is the display name whose id is id_list.get(i). Both are
     * filled from shared preferences in onCreate, and the names feed the comment box dropdown.
     */
    private List<String> name_list = new ArrayList<>();
    private List<String> id_list = new ArrayList<>();
    /**
     * Names and ids tagged in the comment being sent, kept at matching indexes. Both lists are
     * cleared and rebuilt on each send.
     */
    private List<String> tagged_name_list = new ArrayList<>();
    private List<String> tagged_id_list = new ArrayList<>();
    String chosen_default_app;
    int position;


    /**
     * Binds the views, reads the intent extras, builds the database references, starts YouTube
     * initialization, and then issues the one-time post read that fills the screen and attaches
     * every card click handler. Nothing on the card responds to taps until that read returns with
     * an existing post.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_story);
        Log.d("shine", "NotifStory1");

        mTracker = ((SymphonyChat)getApplication()).getDefaultTracker();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Window size in pixels is kept for setPostImage, which sizes and places the artwork from
        // the height.
        window_height = dm.heightPixels;
        window_width = dm.widthPixels;

        font3 = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");

        // Loads the tag name and id lists now, before any comment sheet can build its dropdown
        // from them.
        getMySharedPreference();
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The player is created here so that the completion listener set at the end of onCreate
        // has an object to attach to.
        mMediaPlayer = new MediaPlayer();


        courtesy = findViewById(R.id.courtesy);
        no_of_likes = findViewById(R.id.storiescard_no_of_likes);
        mLikeBtn = findViewById(R.id.storiescard_like_btn);
        mBookmarkBtn = findViewById(R.id.storiescard_bookmark_btn);
        no_of_comments = findViewById(R.id.storiescard_text_view);
        mCommentsButton = findViewById(R.id.storiescard_comment_btn);
        user_dp_ib = findViewById(R.id.storiescard_user_dp);
        user_name_tv = findViewById(R.id.storiescard_user_name);
        feedView = findViewById(R.id.storiescard_post_image);

        stories_full_card = findViewById(R.id.stories_full_card);
        date_tv = findViewById(R.id.post_date);
        artist_name_view = findViewById(R.id.selectedsong_artist);
        user_name_view = findViewById(R.id.storiescard_user_name);
        track_name_view = findViewById(R.id.selectedsong_track_name);
        post_image_tv = findViewById(R.id.storiescard_post_image);
        user_image_tv = findViewById(R.id.storiescard_user_dp);
        mOverflowBtn = findViewById(R.id.storiescard_overflow_btn);
        youtubeBtn = findViewById(R.id.youtube_btn);
        youtube_thumb_iv = findViewById(R.id.youtube_btn_with_image);
        youtube_thumb_play = findViewById(R.id.youtube_play);
        Log.d("shine", "NotifStory2");

        apple_music_badge = findViewById(R.id.apple_music_badge);
        ll = findViewById(R.id.stories_ll);


        pointsUpdate = new PointsUpdate();

        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
        mDatabaseBookmark = FirebaseDatabase.getInstance().getReference().child("Bookmarks");


        rl_fullscreen = findViewById(R.id.fullscreen_content);
        rl = findViewById(R.id.youtube_rl);
        alpha_rl = findViewById(R.id.alpha_rl);
        alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
        // The video overlay starts with the lighter tint; call_another_public_function darkens it
        // when a video is opened.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#40000000"));

        // The poster's user id selects the User_Posts branch and is the target of points given to
        // others. post_key must also be present, since several references below are built with
        // child(post_key).
        user_id_of_post = getIntent().getStringExtra("user_id");
        post_key = get_intent();

        // The audio manager has to exist before the post callback runs, because that callback asks
        // it for focus before starting the preview.
        am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starts initializing the player fragment right away, so that a stored player is usually
        // ready by the time a video button is tapped.
        call_a_public_function();

        /** Fetching data of ME */
        mAuth = FirebaseAuth.getInstance();
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        /** Firebase Database*/
        mRootRef = FirebaseDatabase.getInstance().getReference();
        // Path is User_Posts/<poster id>/, and the post itself is the child named by post_key.
        mPostsDatabase = mRootRef.child("User_Posts" + "/" + user_id_of_post + "/");
        mDatabaseLike = mRootRef.child("Likes");
        mDatabaseComments = mRootRef.child("Comments");
        mDatabaseBookmark = mRootRef.child("Bookmarks");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        Log.d("shine", "NotifStory3");

        // Likes/<post key> holds one child per liking user and Comments/<post key> holds one child
        // per comment, so each count shown below is simply the child count.
        like_no_ref = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
        comment_no_ref = FirebaseDatabase.getInstance().getReference().child("Comments").child(post_key);


        // One-time read of the post. Every field is optional: a missing child leaves its field
        // unchanged, which is null on first load.
        mPostsDatabase.child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("shine", "NotifStory4");

                if (dataSnapshot.exists()) {
                    Log.d("shine", "NotifStory5");

                    // Defaults to 0 when the post has no post_type child, and 0 selects the old
                    // image layout further down.
                    int post_type = 0;
                    // album_name and artist_name are set only together. If either child is
                    // missing, neither field is assigned.
                    if(dataSnapshot.child("album_name").getValue() != null ) {
                        if(dataSnapshot.child("artist_name").getValue() != null) {
                            if(dataSnapshot.exists()) {
                                album_name = dataSnapshot.child("album_name").getValue().toString();
                                artist_name = dataSnapshot.child("artist_name").getValue().toString();
                            }
                        }
                    }

                    if(dataSnapshot.child("post_type").getValue() != null ) {
                        // getValue(Integer.class) converts the stored number to an Integer before
                        // it is unboxed into post_type.
                        post_type = dataSnapshot.child("post_type").getValue(Integer.class);
                    }
                    if(dataSnapshot.child("image").getValue() != null ) {
                        image = dataSnapshot.child("image").getValue().toString();
                    }
                    if(dataSnapshot.child("preview_url").getValue() != null ) {
                        preview_url = dataSnapshot.child("preview_url").getValue().toString();
                    }
                    if(dataSnapshot.child("time").getValue() != null ) {
                        // The time child is cast straight to Long, so it must be stored as a whole
                        // number; Firebase returns whole numbers as Long.
                        time = (Long) dataSnapshot.child("time").getValue();
                    }
                    if(dataSnapshot.child("track_image").getValue() != null ) {
                        track_image = dataSnapshot.child("track_image").getValue().toString();
                    }
                    if(dataSnapshot.child("track_name").getValue() != null ) {
                        track_name = dataSnapshot.child("track_name").getValue().toString();
                    }
                    if(dataSnapshot.child("uid").getValue() != null ) {
                        uid = dataSnapshot.child("uid").getValue().toString();
                    }
                    if(dataSnapshot.child("user_thumbnail").getValue() != null ) {
                        user_thumbnail = dataSnapshot.child("user_thumbnail").getValue().toString();
                    }
                    if(dataSnapshot.child("username").getValue() != null ) {
                        username = dataSnapshot.child("username").getValue().toString();
                    }
                    if(dataSnapshot.child("youtube_thumb").getValue() != null ) {
                        youtubeThumb = dataSnapshot.child("youtube_thumb").getValue().toString();
                    }


                    // The post's uid serves as its owner for profile taps, for the owner_id in
                    // like and comment records, and for comment points.
                    mOwnerId = uid;
                    // itunes_music_url stays null when the post does not carry it.
                    if(dataSnapshot.child("itunes_music_url").getValue() != null ) {
                        itunes_music_url = dataSnapshot.child("itunes_music_url").getValue().toString();
                    }
                    if(dataSnapshot.child("youtube_url").getValue() != null ) {
                        youtube_url = dataSnapshot.child("youtube_url").getValue().toString();
                    }


                    new GetTimeAgo();

                    GetTimeAgo.getTimeAgo(time);
                    // The relative time text comes from the post time and is shown in date_tv
                    // further down.
                    String lastSeenTime = GetTimeAgo.getTimeAgo(time);

                    // Live listener: every change under Likes/<post key> rewrites the shown count,
                    // including likes made on other devices.
                    like_no_ref.addValueEventListener(likeCountListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long likeCount = dataSnapshot.getChildrenCount();
                            Log.d("shine", "LikeNo6");
                            no_of_likes.setText(likeCount+"");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // With no comments the count is hidden instead of showing 0. INVISIBLE keeps
                    // the view's space, so the row layout does not shift.
                    comment_no_ref.addValueEventListener(commentCountListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            long commentCount = dataSnapshot.getChildrenCount();
                            if(commentCount > 0) {
                                Log.d("shine", "CommentNo7");
                                no_of_comments.setVisibility(View.VISIBLE);
                                no_of_comments.setText(commentCount+"");
                            } else{
                                no_of_comments.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // The heart is red whenever the current user's id is a child of this post's
                    // likes, and grey outline otherwise, so it also follows changes made
                    // elsewhere.
                    mDatabaseLike.child(post_key).addValueEventListener(likeStateListener = new ValueEventListener() {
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


                    // Watches the user's whole bookmark list but only ever switches to the filled
                    // icon when this post is in it. The outline icon is set by the bookmark click
                    // handler when it removes an entry.
                    mDatabaseBookmark.child(mAuth.getCurrentUser().getUid()).addValueEventListener(bookmarkStateListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.hasChild(post_key)) {
                                mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });




                    date_tv.setText(lastSeenTime);
                    // setSelected(true) is what starts marquee scrolling on text views laid out
                    // with marquee ellipsizing. The same call is made for each text field below.
                    date_tv.setSelected(true);
                    Log.d("shine", "CommentNo8");

                    artist_name_view.setText(artist_name);
                    artist_name_view.setSelected(true);

                    user_name_view.setText(username);
                    user_name_view.setSelected(true);

                    track_name_view.setText(track_name);
                    track_name_view.setSelected(true);

                    // A stored thumbnail switches the card to the image button with a play icon;
                    // without one, only the plain video button is shown.
                    if (youtubeThumb != null) {
                        youtubeBtn.setVisibility(View.INVISIBLE);
                        youtube_thumb_play.setVisibility(View.VISIBLE);
                        youtube_thumb_iv.setVisibility(View.VISIBLE);
                        Picasso.with(getApplicationContext()).load(youtubeThumb).into(youtube_thumb_iv);
                    } else {
                        youtube_thumb_play.setVisibility(View.INVISIBLE);
                        youtubeBtn.setVisibility(View.VISIBLE);
                        youtube_thumb_iv.setVisibility(View.INVISIBLE);
                    }

                    Picasso.with(getApplicationContext()).load(user_thumbnail)
                            .placeholder(R.drawable.avatar).into(user_image_tv);

                    // Type 0 posts show their image in the old card. Any other type uses the new
                    // layout with artwork, sticker and background colour, each applied only when
                    // its child exists, and then swaps the containers.
                    if(post_type == 0) {
                        if(image != null) {
                            Picasso.with(getApplicationContext()).load(image).into(post_image_tv);
                        }
                    } else {
                        if(dataSnapshot.child("image").getValue() != null) {
                            setPostImage(dataSnapshot.child("image").getValue().toString());
                        }
                        if(dataSnapshot.child("sticker_image").getValue() != null) {
                            sticker_image = dataSnapshot.child("sticker_image").getValue().toString();
                            setStickerImage(sticker_image);
                        }
                        if(dataSnapshot.child("color").getValue() != null) {
                            color_post = dataSnapshot.child("color").getValue(Integer.class);
                            setBackgroundColor(color_post);
                        }

                        setNewVisible();
                    }
                    // Type 4 posts, which also take the new layout above, additionally hide the
                    // store badge and the courtesy text.
                    if(post_type == 4) {
                        apple_music_badge.setVisibility(View.INVISIBLE);
                        courtesy.setVisibility(View.INVISIBLE);
                    }

                    // The own-profile screen opens when the poster is the signed-in user, another
                    // user's profile opens when uid is known, and a toast shows otherwise.
                    user_dp_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mCurrent_user_id.equals(uid)) {
                                Intent intent = new Intent(getApplicationContext(), MyOwnProfile.class);
                                intent.putExtra("user_id", uid);
                                startActivity(intent);
                            } else if (uid != null) {
                                Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                                intent.putExtra("user_id", uid);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });


                    mLikeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The like is a toggle decided from a fresh read of Likes/<post key>:
                            // if the user is present the tap unlikes, and if absent it likes.
                            mProcessLike = true;

                            mDatabaseLike.child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (mProcessLike) {
                                        mProcessLike = false;
                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            // Unliking removes the user's child, resets the icon
                                            // at once, and takes back points from both the liker
                                            // and the poster.
                                            mDatabaseLike.child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                            mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                                            pointsUpdate.subtractLikePoints();
                                            Log.d("zxzxyy Add", "5");
                                            pointsUpdate.subtractLikeOthersPoints(user_id_of_post);
                                            Log.d("RLB LIKE", "I'm in if");
                                        } else {
                                            mProcessLike = false;
                                            Log.d("RLB LIKE", "I'm in else");
                                            String like_user_id = mAuth.getCurrentUser().getUid();

                                            Log.d("RLB LIKE", " I am Step 1");

                                            // The like record is a copy of the liker's profile
                                            // fields plus the post owner, read fresh from
                                            // Users/<liker id>. This lets the likers sheet bind
                                            // each record straight into a Users object.
                                            DatabaseReference newuser = mDatabaseLike.child(post_key).child(like_user_id);
                                            Log.d("RLB LIKE", " I am Step 2");
                                            mUsersDatabase.child(like_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {

                                                    Log.d("RLB LIKE", " I am Step 3");
                                                    // These four children are read without null checks,
                                                    // so the user record must hold name, image, status
                                                    // and thumb_image.
                                                    mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                                    mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                                    mCurrentUserStatus = dataSnapshot.child("status").getValue().toString();
                                                    mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();


                                                    Log.d("RLB LIKE", " I am Step 4");
                                                    HashMap<String, Object> userMap = new HashMap<>();
                                                    userMap.put("name", mCurrentUserName);
                                                    userMap.put("image", mCurrentUserImage);
                                                    userMap.put("status", mCurrentUserStatus);
                                                    userMap.put("thumb_image", mCurrentUserThumbImage);
                                                    userMap.put("owner_id", uid);

                                                    Log.d("RLB LIKE", " I am Step 6");

                                                    // updateChildren merges into Likes/<post key>/<liker
                                                    // id>. The red icon and the points are applied only
                                                    // after the write succeeds; on failure only a log
                                                    // line is written.
                                                    newuser.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                            Log.d("RLB LIKE", " I am Step 7");
                                                            Log.d("RLB LIKE", " I am Step 8");
                                                            if (databaseError == null) {
                                                                mLikeBtn.setImageResource(R.drawable.ic_heart_red);
                                                                pointsUpdate.addLikePoints();
                                                                Log.d("zxzxyy Subtract", "6");
                                                                pointsUpdate.addLikeOthersPoints(user_id_of_post);
                                                            }
                                                            Log.d("RLB LIKE", " I am Step 9");
                                                            if (databaseError != null) {
                                                                Log.d("RLB LIKE", "There's some error while updating");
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

                    mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Same toggle pattern as likes, but the read is of Bookmarks/<current
                            // user> and the decision rests on whether post_key is a child there.
                            mProcessBookmark = true;

                            mDatabaseBookmark.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (mProcessBookmark) {

                                        mProcessBookmark = false;
                                        if (dataSnapshot.hasChild(post_key)) {
                                            // Removing clears the entry, resets the icon to the
                                            // outline, and subtracts points from both the user and
                                            // the poster.
                                            mDatabaseBookmark.child(mCurrent_user_id).child(post_key).removeValue();
                                            mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                                            pointsUpdate.subtractBookmarkPoints();
                                            pointsUpdate.subtractBookmarkOthersPoints(user_id_of_post);
                                            Log.d("RLB LIKE", "I'm in if");
                                        } else {
                                            mProcessBookmark = false;
                                            // The filled icon is set before the write starts;
                                            // points follow only once the write reports success.
                                            mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                                            Log.d("RLB LIKE", "I'm in else");
                                            mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            Log.d("RLB LIKE", " I am Step 2");

                                            // The bookmark stores a copy of the post so a bookmark
                                            // list can render it without reading the original.
                                            // Here uid is the bookmarking user, and post_type is
                                            // always written as 2 instead of the post's own type.
                                            Map<String, Object> userMap = new HashMap<>();
                                            userMap.put("track_name", track_name);
                                            userMap.put("artist_name", artist_name);
                                            userMap.put("track_image", track_image);
                                            userMap.put("sticker_image", sticker_image);
                                            userMap.put("image", image);
                                            userMap.put("uid", mCurrent_user_id);
                                            userMap.put("user_thumbnail", user_thumbnail);
                                            userMap.put("username", username);
                                            userMap.put("time", time);
                                            // Negated so that ascending order on time_order lists
                                            // the newest bookmarks first. For example, one saved
                                            // at 2000 gets -2000 and sorts before one saved at
                                            // 1000, which gets -1000.
                                            userMap.put("time_order", -System.currentTimeMillis());
                                            userMap.put("preview_url", preview_url);
                                            userMap.put("itunes_music_url", itunes_music_url);
                                            userMap.put("album_name", album_name);
                                            userMap.put("youtube_url", youtube_url);
                                            userMap.put("youtube_thumb", youtubeThumb);
                                            userMap.put("post_key", post_key);
                                            userMap.put("post_type", 2);
                                            userMap.put("color", color_post);

                                            Map newMap = new HashMap();
                                            // A single multi-path update from the root writes the
                                            // whole entry at Bookmarks/<user>/<post key>,
                                            // replacing anything already at that key.
                                            newMap.put("Bookmarks" + "/" + mCurrent_user_id + "/" + post_key, userMap);

                                            mRootRef.updateChildren(newMap, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                    if (databaseError == null) {
                                                        pointsUpdate.addBookmarkPoints();
                                                        pointsUpdate.addBookamrkOthersPoints(user_id_of_post);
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

                    // Tapping the stats row opens the sheet listing the users who liked this post.
                    ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            who_liked(post_key);
                        }
                    });

                    apple_music_badge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The URL is split on "itunes.apple" and "geo." is inserted in front
                            // of that host part. For example, "X itunes.apple Y" becomes "X
                            // geo.itunes.apple Y". A URL without that text, or no URL, opens nothing.
                            if (itunes_music_url == null) return;
                            final String[] arr = itunes_music_url.split("itunes.apple");
                            if (arr.length < 2) return;
                            FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The text "not there" at itunes_end_url, or no value there,
                                    // means no suffix is added; any other value is appended
                                    // to the rebuilt URL.
                                    if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {
                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1];
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        intent.setData(Uri.parse(itunes_final_url));
                                        startActivity(intent);
                                    } else {
                                        String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url", itunes_final_url);
                                        intent.setData(Uri.parse(itunes_final_url));
                                        startActivity(intent);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }
                    });

                    // Tapping anywhere on the card pauses or resumes the preview through
                    // togglePlayPause.
                    stories_full_card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            togglePlayPause();
                        }
                    });

                    mOverflowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Starts the post composer prefilled with this post's track so the
                            // user can post the same song. The track image is sent under the extra
                            // name image, and is_streamable is always true.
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

                    youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A playing preview is stopped, not paused, before the video opens, so
                            // it would need a new prepare to play again.
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }

                            call_another_public_function(youtube_url);
                        }
                    });

                    youtube_thumb_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }

                            call_another_public_function(youtube_url);
                        }
                    });


                    youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }

                            call_another_public_function(youtube_url);
                        }
                    });

                    // Opens the comment sheet with the post's uid as the owner stored in each
                    // comment and in each tag.
                    mCommentsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            open_comment_box(post_key, uid);
                        }
                    });


                    // The preview starts only when focus for music playback is granted. If focus
                    // is refused, music_player is never called for this post.
                    if (am.requestAudioFocus(NotifStory.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        music_player(preview_url);
                    }


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }


        });

        // When the preview finishes, the screen moves on to the post's video. With no youtube_url,
        // the unavailable toast shows instead.
        if(mMediaPlayer != null)

        {
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();

                    }
                    call_another_public_function(youtube_url);
                }
            });

        }
    }

    /**
     * Post key from the launching intent; null when the extra is missing.
     */
    private String get_intent() {

        return getIntent().getStringExtra("post_key");
    }

    /**
     * Reports a screen view to the analytics tracker every time the screen comes to the front, not
     * only on first creation.
     */
    @Override
    protected void onResume()

    {
        super.onResume();

        if (mTracker != null) {
            mTracker.setScreenName("NotifStory");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    /**
     * Opens the video panel for the given string, which is passed to loadVideo as given. It shows
     * the panel, darkens its overlay, and makes a tap on the overlay hide the panel and pause
     * playback.
     */
    private void call_another_public_function(String yturl) {
        if (yturl != null) {
            final RelativeLayout rl = findViewById(R.id.youtube_rl);
            final RelativeLayout alpha_rl = findViewById(R.id.alpha_rl_for_youtube);
            // The overlay listener is set again on each call. It only hides the panel, so a later
            // call can show it again and reload.
            alpha_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl.setVisibility(View.INVISIBLE);
                    if (youTubePlayer != null) {
                        youTubePlayer.pause();
                    }

                }
            });
            rl.setVisibility(View.VISIBLE);
            alpha_rl.setBackgroundColor(Color.parseColor("#CC000000"));


            // Looked up on each call; it is the same fragment that call_a_public_function
            // initialized from onCreate.
            YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);

            // If the player is not stored yet, this tap only starts initialization. The video
            // loads on a later tap, once onInitializationSuccess has set youTubePlayer. A stored
            // player is used as it is, since initializing again would replace it.
            if (youTubePlayer != null) {
                // These flags enter fullscreen whenever the device is in landscape and let the
                // player rotate the screen when fullscreen is chosen.
                youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE
                        | YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);

                youTubePlayer.loadVideo(yturl);
            } else {
                youTubePlayerFragment.initialize(DEVELOPER_KEY, NotifStory.this);

            }
        } else {
            // A null URL never reaches the player; the user only sees this toast.
            Toast.makeText(getApplicationContext(), "YouTube Video for this song is not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts player initialization once from onCreate. The fragment must be in the layout, because
     * the lookup result is used without a null check.
     */
    private void call_a_public_function() {
        YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
        final RelativeLayout rl = findViewById(R.id.youtube_rl);
        youTubePlayerFragment.initialize(DEVELOPER_KEY, NotifStory.this);


    }

    /**
     * Stores the player only on a fresh initialization. When the library reports a restored
     * player, the stored field is left as it was.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                        YouTubePlayer player, boolean wasRestored) {

        if (!wasRestored) {
            youTubePlayer = player;

            /*
             *  set the player style default
             */
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

        }

    }

    /*
     *  onInitialization failure , If any error occurred during player initializing.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult errorReason) {
        // Recoverable errors get the library's own dialog, with RECOVERY_DIALOG_REQUEST as its
        // request code. Any other error only shows a long toast naming the reason.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format(
                    "There was an error initializing the YouTubePlayer (%1$s)",
                    errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Streams a preview URL without blocking. Playback begins from the prepared callback through
     * togglePlayPause, which asks for audio focus again; a null URL or a released player does
     * nothing.
     */
    private void music_player(String preview_url) {
        if (mMediaPlayer != null && preview_url != null) {
            // reset brings an idle or finished player back to the state in which setDataSource is
            // allowed. A playing player is handled by the stop and reset below instead.
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    togglePlayPause();

                }
            });

            // A playing player has to be stopped and reset before a new source is set, because
            // setDataSource is only accepted from the idle state.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            // An IOException is only printed, leaving the player without a prepared source, so no
            // preview plays.
            try {
                mMediaPlayer.setDataSource(preview_url);
                mMediaPlayer.prepareAsync(); // prepare async to not block main thread
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Pauses a playing preview and applies the dim tint. When the preview is not playing, it
     * starts it only if audio focus is granted and then clears the tint. It is called from the
     * prepared callback and from card taps.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));
            } else {
                if (am.requestAudioFocus(NotifStory.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    alpha_rl.setBackgroundColor(Color.parseColor("#00000000"));
                }
            }
        }

    }


    @Override
    protected void onDestroy() {

        // Releases the player, detaches the four live listeners through the same paths they were
        // added to, gives up audio focus, and empties the app's cache directory.
        super.onDestroy();

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.stop();
            }

            mMediaPlayer.release();
            // Set to null so that later callbacks checking mMediaPlayer != null skip the released
            // player.
            mMediaPlayer = null;
        }
        if (likeCountListener != null) {
            like_no_ref.removeEventListener(likeCountListener);
        }
        if (commentCountListener != null) {
            comment_no_ref.removeEventListener(commentCountListener);
        }
        if (likeStateListener != null) {
            // The reference is rebuilt from the same path. Firebase matches a listener by its path
            // and its object, so removal still reaches the one added in onCreate.
            mDatabaseLike.child(post_key).removeEventListener(likeStateListener);
        }
        if (bookmarkStateListener != null) {
            mDatabaseBookmark.child(mCurrent_user_id).removeEventListener(bookmarkStateListener);
        }
        if (am != null) {
            am.abandonAudioFocus(this);
        }
        // Empties the app's cache directory each time this screen is destroyed.
        deleteCache(this);
    }

    /**
     * Deletes everything in the cache directory and then the directory itself. Any exception is
     * printed and swallowed, so callers never see a failure.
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
     * Recursive delete that removes children depth-first. The first failure stops the walk and
     * returns false, leaving the rest in place, and a directory is removed only after all its
     * children. A file is deleted directly, and null or a path that is neither a file nor a
     * directory returns false. For cache/a/b.txt, b.txt goes first, then a, then cache.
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

        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }



    /**
     * Builds a live adapter over Comments/<post key>, shows it in a bottom sheet with a tagging
     * comment box, and writes each new comment under a pushed key. The adapter listens from the
     * moment the sheet is shown until it is dismissed.
     */
    private void open_comment_box(final String post_key, final String owner) {
        // Opening a sheet enables the comment menus again, even if an earlier choice left
        // popupAllowed false.
        popupAllowed = true;
        final DatabaseReference mWhoCommented = mDatabaseComments.child(post_key);

        FirebaseRecyclerOptions<Comments> commentsDisplay = new FirebaseRecyclerOptions.Builder<Comments>()
                .setQuery(mWhoCommented, Comments.class).build();

        firebaseRecyclerAdapter_comment = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(commentsDisplay) {
            @Override
            public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comment_single_layout, parent, false);
                return new CommentsViewHolder(v);
            }

            @Override
            protected void onBindViewHolder(final CommentsViewHolder viewHolder, final int position, final Comments comments) {
                viewHolder.setName(comments.getName());
                viewHolder.setComment(comments.getComment());
                viewHolder.setUserImage(comments.getThumb_image(), getApplicationContext());
                final String user_id = comments.getUser_id();

                // Only the author sees the menu button on a row; other rows keep its space but
                // hide it.
                if(comments.getUser_id().equals(mCurrent_user_id)) {
                    viewHolder.three_dots.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.three_dots.setVisibility(View.INVISIBLE);
                }

                viewHolder.three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //creating a popup menu
                        PopupMenu popup = new PopupMenu(NotifStory.this, view);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                        //adding click listener
                        if (popupAllowed) {
                            // When popupAllowed is false, the menu still opens but has no click
                            // listener, so picking an item does nothing, and a toast asks the user
                            // to retry.
                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    popupAllowed = false;
                                    // The item is matched by its title text, so the menu entry
                                    // must read exactly Delete.
                                    if (item.getTitle().toString().equals("Delete")) {
                                        // Ownership is checked again before deleting. The key
                                        // comes from the row's current adapter position.
                                        int current_position = viewHolder.getAdapterPosition();
                                        if (comments.getUser_id().equals(mCurrent_user_id) && current_position != RecyclerView.NO_POSITION) {
                                            // Deleting sets Comments/<post key>/<comment key> to
                                            // null. On success, comment points are taken back and
                                            // the menus are allowed again; the adapter's own
                                            // listener also removes the row.
                                            mWhoCommented.child(getRef(current_position).getKey()).setValue(null).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    if(firebaseRecyclerAdapter_comment != null) {
                                                        pointsUpdate.subtractCommentPoints();
                                                        popupAllowed = true;
                                                        firebaseRecyclerAdapter_comment.notifyDataSetChanged();
                                                        Log.d("Blah, Blah", "Hello");
                                                    }
                                                }
                                            })
                                            ;
                                        }
                                    }
                                    popup.dismiss();
                                    return false;
                                }
                            });
                        } else {
                            Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_SHORT).show();
                        }
                        popup.show();
                    }
                });

                // Avatar taps follow the same three-way rule as the poster's avatar: own profile,
                // another profile, or a toast when the id is null.
                viewHolder.civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrent_user_id.equals(user_id)) {
                            Intent intent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        } else if (user_id != null) {
                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                // Tapping a name opens a profile only on the user's own comment; any other name
                // shows the toast.
                viewHolder.tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrent_user_id.equals(user_id)) {
                            Intent intent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        };
        // The sheet is shown first and its views are then looked up inside it; the adapter starts
        // listening as soon as it is attached.
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);

        mBottomSheetDialog.setContentView(R.layout.comment_dialog);
        mBottomSheetDialog.setTitle("Commented By");
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.show();
        final RecyclerView recyclerView = mBottomSheetDialog.findViewById(R.id.comment_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(firebaseRecyclerAdapter_comment);
        firebaseRecyclerAdapter_comment.startListening();
        // Stopping on dismiss ends the adapter's database listener together with the sheet, so a
        // closed sheet receives no updates.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                firebaseRecyclerAdapter_comment.stopListening();
            }
        });


        ImageButton comment_arrow = mBottomSheetDialog.findViewById(R.id.comment_arrow);
        comment_box = mBottomSheetDialog.findViewById(R.id.commentBox);
        // Attaches the tag dropdown and tokenizer, which requires comment_box to be found first.
        setEditText();

        final ImageButton finalComment_arrow = comment_arrow;
        comment_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String comment_value = comment_box.getText().toString();

                // Empty text sends nothing. Otherwise the send arrow is disabled here and enabled
                // again only in the success branch of the comment write.
                if (!comment_box.getText().toString().isEmpty()) {
                    finalComment_arrow.setEnabled(false);
                    // Html.toHtml renders italic spans as <i>…</i>, and the non-greedy group
                    // captures each italic run separately. For "hi <i>Ann</i> and <i>Bo</i>", the
                    // matches are "Ann" and "Bo".
                    final String regex = Pattern.quote("<i>") + "(.*?)" + Pattern.quote("</i>");

                    Matcher m = Pattern.compile(regex).matcher(Html.toHtml(comment_box.getText()));

                    // Tags belong to this comment only
                    tagged_name_list.clear();
                    tagged_id_list.clear();
                    while (m.find()) {
                        Log.d("Yoyo", m.group(1));
                        String newName_comment_box = m.group(1);

                        //If entered text tagged correctly and exists in the name list we go through the tagging process
                        if (name_list.contains(newName_comment_box)) {
                            int index1 = name_list.indexOf(newName_comment_box);
                            String tagging_id = id_list.get(index1);
                            Log.e("tag_id", tagging_id);
                            tagged_name_list.add(newName_comment_box);
                            tagged_id_list.add(id_list.get(index1));
                        }
                    }
                    // Guards the callback below so that the read produces at most one comment
                    // write for this tap.
                    mProcessComment = true;

                    // This read of the whole Comments node only sequences the write; its data is
                    // never used.
                    mDatabaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (mProcessComment) {
                                mProcessComment = false;
                                String value = mAuth.getCurrentUser().getUid();
                                // push() creates a key on the device from the current time, so new
                                // comments sort after older ones in the adapter.
                                String key = mDatabaseComments.child(post_key).push().getKey();

                                final DatabaseReference newuser = mDatabaseComments.child(post_key).child(key);
                                mUsersDatabase.child(value).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {

                                        // name, image and thumb_image are read without null
                                        // checks, so the user record must hold all three.
                                        mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                        mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                        mCurrentUserComments = comment_value;
                                        // The box is cleared once the profile arrives, before the
                                        // write completes. The text itself was captured in
                                        // comment_value at tap time.
                                        comment_box.setText("");
                                        mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();

                                        // Tags are keyed by the tagged user's id, so tagging the
                                        // same user twice keeps only one entry. Each entry names
                                        // the tagger, the post, its owner and a server timestamp.
                                        Map tagged_map = new HashMap();
                                        for (int i = 0; i < tagged_id_list.size(); i++) {
                                            final String tagged_id = tagged_id_list.get(i);
                                            Log.d("sunday1", tagged_id);
                                            final String tagged_name = tagged_name_list.get(i);
                                            Log.d("sunday2", tagged_name);

                                            Map<String, Object> sub_userMap = new HashMap<>();
                                            // The stored name has every @ character removed from
                                            // the tagged text.
                                            sub_userMap.put("name", tagged_name.replace("@", ""));
                                            sub_userMap.put("my_name", mCurrentUserName);
                                            sub_userMap.put("post_id", post_key);
                                            sub_userMap.put("id", tagged_id);
                                            // ServerValue.TIMESTAMP is replaced by the server's
                                            // own time when the write is applied.
                                            sub_userMap.put("timestamp", ServerValue.TIMESTAMP);
                                            sub_userMap.put("my_thumb_image", mCurrentUserThumbImage);
                                            sub_userMap.put("post_owner_id", owner);
                                            Log.d("sunday3", tagged_id);
                                            Log.d("sunday4", tagged_name);
                                            tagged_map.put(tagged_id, sub_userMap);
                                        }

                                        Map<String, Object> userMap = new HashMap<>();
                                        userMap.put("name", mCurrentUserName);
                                        userMap.put("image", mCurrentUserImage);
                                        userMap.put("comment", mCurrentUserComments);
                                        userMap.put("thumb_image", mCurrentUserThumbImage);
                                        userMap.put("owner_id", owner);
                                        userMap.put("user_id", value);
                                        userMap.put("tags", tagged_map);


                                        // The comment, its author copy and its tag map are merged
                                        // into Comments/<post key>/<new key> in one write.
                                        newuser.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                                if (databaseError == null) {
                                                    // The scroll runs 500 ms later and then targets
                                                    // whatever the adapter's last row is at that moment.
                                                    recyclerView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            recyclerView.smoothScrollToPosition(firebaseRecyclerAdapter_comment.getItemCount() - 1);
                                                        }
                                                    }, 500);

                                                    finalComment_arrow.setEnabled(true);
                                                    pointsUpdate.addCommentPoints();
                                                    // Points for others go to mOwnerId, the post's uid,
                                                    // while the comment's own points go to the current
                                                    // user.
                                                    pointsUpdate.addCommentOthersPoints(mOwnerId);
                                                }

                                            }
                                        });


                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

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
     * Shows a live list of the users under Likes/<post key> in a bottom sheet. Each row binds the
     * profile copy written by the like handler, and the row's key is the liker's id, which is used
     * for the profile tap.
     */
    private void who_liked(String post_key) {

        final DatabaseReference mWhoLiked = mDatabaseLike.child(post_key);


        FirebaseRecyclerOptions<Users> likesDisplay = new FirebaseRecyclerOptions.Builder<Users>()
                .setQuery(mWhoLiked, Users.class).build();

        final FirebaseRecyclerAdapter who_liked_adapter = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(likesDisplay) {
            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout_2, parent, false);

                return new UsersActivity.UsersViewHolder(v);
            }

            @Override
            protected void onBindViewHolder(final UsersActivity.UsersViewHolder viewHolder, int position, Users users) {

                viewHolder.setName(users.getName());
                viewHolder.setStatus(users.getStatus());
                viewHolder.setUserImage(users.getThumb_image());
                // The liker id is the child key, not a stored field; the like record itself holds
                // only profile fields and owner_id.
                final String user_id = getRef(position).getKey();

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {
                            Intent intent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        } else if (user_id != null) {
                            Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
            }

        };

        BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(R.layout.liked_dialog);
        mBottomSheetDialog.setCanceledOnTouchOutside(true);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setTitle("Liked By");
        mBottomSheetDialog.setCancelable(true);
        RecyclerView recyclerView_temp = mBottomSheetDialog.findViewById(R.id.liked_recycler_view);
        recyclerView_temp.setHasFixedSize(true);
        recyclerView_temp.setLayoutManager(new LinearLayoutManager(this));

        recyclerView_temp.setAdapter(who_liked_adapter);
        // The adapter listens only while this sheet is open; dismissing it stops the listener.
        who_liked_adapter.startListening();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                who_liked_adapter.stopListening();
            }
        });

    }

    /**
     * Both permanent and transient focus loss pause a playing preview and restore the dim tint.
     * Any other focus change, including regaining focus, does not resume playback.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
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
     * Opens a search page for the given text in a custom tab. The query is URL-encoded as UTF-8 so
     * spaces and symbols survive, which turns "a b" into "a+b". setPackage limits the launch to
     * the browser package named below.
     */
    private void open_song_lyrics(String newmusic) throws UnsupportedEncodingException {
        String newString = "https://www.musixmatch.com/search/" + URLEncoder.encode(newmusic, "utf-8");
        int defaultColor = Color.parseColor("#1A2332");
        int SecondaryColor = Color.parseColor("#49E9BD");
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(defaultColor);
        builder.setSecondaryToolbarColor(SecondaryColor);
        builder.addDefaultShareMenuItem();

        BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_share);
        int[] toolbarItemsId = new int[]{1, 2, 3, 4};
        builder.enableUrlBarHiding();
        //Set the close button icon
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
//set transition animation
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        // Entry slides in from the right, and the exit animations slide the tab back out to the
        // right.
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        CustomTabsIntent customTabsIntent = builder.build();
//bind to Chrome
        customTabsIntent.intent.setPackage("com.android.chrome");
//launch webpage
        customTabsIntent.launchUrl(NotifStory.this, Uri.parse(newString));
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * turned into false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (final PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads a JSON array of objects with name and id from the json entry of the tag preferences
     * into name_list and id_list. Any exception is swallowed, keeping whatever pairs were added
     * before it.
     */
    private void getMySharedPreference() {

        sharedPreferences = getSharedPreferences("tag", Context.MODE_PRIVATE);


        try {
            data = sharedPreferences.getString("json", "");
            Log.e("Data", "" + data);

            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                name_list.add(jsonObject.getString("name"));
                String id = jsonObject.getString("id");
                id_list.add(id);
            }
        } catch (Exception e) {
        }
        Log.e("id_list_get", "" + id_list);
        Log.e("name_list_get", "" + name_list);
    }


    /**
     * Feeds the stored names to the comment box dropdown and sets the tokenizer the box uses to
     * find the text being completed.
     */
    private void setEditText() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.my_dropdown, name_list);
        comment_box.setAdapter(adapter);
        comment_box.setTokenizer(new SpaceTokenizer2());

    }


    /**
     * Shows the artwork for a new-layout post in a square view centred horizontally, placed and
     * sized from the window height; a null URL does nothing.
     */
    public void setPostImage(String post_image) {

        if (post_image != null) {
            ImageView front_iv = findViewById(R.id.front_iv);
            Picasso.with(getApplicationContext()).load(post_image).into(front_iv);
            Log.d("Photograph Album Image", post_image + " ");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            // The top margin is 15% of the window height, rounded: 288 px for a 1920 px window.
            params.setMargins(0, (int) Math.round((window_height) * 0.15), 0, 0);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            front_iv.setLayoutParams(params);
// Size the artwork view from the window height
            int h = (int) (window_height / 2.1);
// Set the width of the artwork view equal to the height
            front_iv.getLayoutParams().height = h;
            // With a 1920 px window, h is 914 (1920 / 2.1 = 914.28, truncated), so the view is 914
            // by 914.
            front_iv.getLayoutParams().width = h;
// Layout the new specifications
            front_iv.requestLayout();

        }
    }

    /**
     * Places the sticker below the artwork view, full width, with a 100 px bottom margin; a null
     * URL does nothing.
     */
    public void setStickerImage(String sticker_image) {
        if (sticker_image != null) {
            ImageView sticker_iv = findViewById(R.id.imageView_for_stickers);
            Picasso.with(getApplicationContext()).load(sticker_image).into(sticker_iv);
            Log.d("Photograph Sticker", sticker_image + " ");

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.BELOW, R.id.front_iv);
            params.setMargins(0, 0, 0, 100);
            sticker_iv.setLayoutParams(params);

// Layout the new specifications
            sticker_iv.requestLayout();

        }
    }

    /**
     * Applies the post's colour to the background container; a null colour leaves the layout's own
     * background.
     */
    public void setBackgroundColor(Integer color_post) {
        if (color_post != null) {

            RelativeLayout background_rl = findViewById(R.id.background_color);
            Log.d("Photograph Color", color_post + " ");
            background_rl.setBackgroundColor(color_post);

        }
    }

    /**
     * Switches the card from the old-post container to the new-post container. setOldVisible does
     * the reverse.
     */
    public void setNewVisible() {
        RelativeLayout oldPostsRl = findViewById(R.id.forOldPosts);
        RelativeLayout newPostsRl = findViewById(R.id.forNewPosts);
        oldPostsRl.setVisibility(View.INVISIBLE);
        newPostsRl.setVisibility(View.VISIBLE);

    }

    public void setOldVisible() {

        RelativeLayout oldPostsRl = findViewById(R.id.forOldPosts);
        RelativeLayout newPostsRl = findViewById(R.id.forNewPosts);
        oldPostsRl.setVisibility(View.VISIBLE);
        newPostsRl.setVisibility(View.INVISIBLE);

    }




    /**
     * Holds one comment row. civ and tv are the avatar and name views that the adapter gives click
     * handlers, and three_dots is the menu button shown only to the comment's author.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageView three_dots;

        CircleImageView civ;
        TextView tv;

        public CommentsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            civ = mView.findViewById(R.id.comment_user_single_image);
            tv = mView.findViewById(R.id.beat_name);
            three_dots = mView.findViewById(R.id.three_dots);
        }

        /**
         * Writes into the same view that tv holds, looking it up again by id.
         */
        public void setName(String name) {

            TextView userNameView = mView.findViewById(R.id.beat_name);
            userNameView.setText(name);

        }

        public void setComment(String comment) {

            TextView userNameView = mView.findViewById(R.id.beat_greet_tv);
            userNameView.setText(comment);

        }

        /**
         * A null thumbnail leaves the image view as it was; otherwise the avatar placeholder shows
         * until the image loads.
         */
        public void setUserImage(String thumb_image, Context ctx) {

            CircleImageView userImageView = mView.findViewById(R.id.comment_user_single_image);
            if (thumb_image != null) {
                Picasso.with(ctx).load(thumb_image).placeholder(R.drawable.avatar).into(userImageView);
            }

        }


    }


}
