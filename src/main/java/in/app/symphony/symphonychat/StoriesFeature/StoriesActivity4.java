/*
 * Shows a horizontal pager of posts, one card at a time, read live from a database path given in
 * the launching intent. It plays the audio preview of each card the user settles on, and lets the
 * user open a video overlay, like, bookmark, comment with name tags and see who liked. onCreate
 * loads the tag names, the intent extras and the user, builds the query and card adapter, and
 * starts the video player setup. onStart waits four seconds, then scrolls to the requested card,
 * shows the list and plays it. One MediaPlayer field is driven by the scroll, tap, focus and
 * completion callbacks; onStop releases it and onStart rebuilds it.
 */
package in.app.symphony.symphonychat.StoriesFeature;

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
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.Html;
import android.text.Spanned;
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
 * The activity is its own video-player setup callback and its own audio focus listener, and both
 * roles act on the shared player fields below.
 */
public class StoriesActivity4 extends AppCompatActivity implements YouTubePlayer.OnInitializedListener,AudioManager.OnAudioFocusChangeListener {

    /**
     * rl is the video overlay layout: call_another_public_function shows it, and it is hidden
     * again whenever a card settles after a scroll.
     */
    RelativeLayout rl,rl_fullscreen;

    /**
     * Focus is requested before every start of playback, and onDestroy abandons it.
     */
    AudioManager am=null;

    /**
     * Passed to every initialize call on the video fragment.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_DEVELOPER_KEY";
    /**
     * Request code for the recovery dialog shown when player setup fails with an error the user
     * can resolve.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    /**
     * Post type values read from each post. A missing type counts as TYPE_1, which uses the old
     * single-image card, and any other non-quiz type uses the new card with image, sticker and
     * color. TYPE_3 is written on bookmark copies, and TYPE_4 marks a quiz card that plays no
     * audio.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    private static final String VIDEO_ID = "QcO7kWA5x4Q";

    public String video_id = VIDEO_ID;


    /**
     * Each flag is set just before a single-value read and cleared in that read's callback, and
     * the callback does nothing when the flag is already false. So one set allows at most one pass
     * of the toggle logic. All cards share these flags.
     */
    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private boolean mProcessBookmark = false;


    /**
     * Roots of the three trees the card actions write to. A like is stored as
     * Likes/postKey/userId, a comment under Comments/postKey, and a bookmark as
     * Bookmarks/userId/postKey.
     */
    private DatabaseReference mDatabaseLike, mDatabaseBookmark, mDatabaseComments;


    private View mMainView;


    private RecyclerView mPostsList;
    /**
     * Query behind the card adapter: the last no_of_items children of the intent's path.
     */
    private Query mPostsDatabase;


    private FirebaseAuth mAuth;
    private DatabaseReference  mRootRef;

    // youtube.
    private YouTubePlayer youTubePlayer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories2);
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        pointsUpdate = new PointsUpdate();
        font3 = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
        // Must run before any comment box opens, because setEditText builds its suggestions from
        // the name_list filled here.
        getMySharedPreference();
        
        // Created here, and built again in onStart after onStop has released it.
        mMediaPlayer = new MediaPlayer();


        rl_fullscreen = findViewById(R.id.fullscreen_content);
        rl = findViewById(R.id.youtube_rl);
        alpha_rl = findViewById(R.id.alpha_rl);
        alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
        // #40000000 is black at alpha 0x40, which is 64 of 255 or about 25 percent.
        // call_another_public_function darkens it further when a video opens.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#40000000"));

        // Must run before the query is built, because it fills address and no_of_items, which the
        // query uses. It returns the card index to open.
        position = get_intent();

        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        // Database Variables...


        mPostsList = findViewById(R.id.stories_recycler_view);
        mAuth = FirebaseAuth.getInstance();
        // Assumes a signed-in user. The id is compared with post and comment owners to choose
        // between the own-profile screen and another user's profile.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mRootRef = FirebaseDatabase.getInstance().getReference();
        // limitToLast keeps only the final no_of_items children in the query's order. With the
        // default of 50 from get_intent, only the last 50 posts under address reach the pager.
        mPostsDatabase = mRootRef.child(address).limitToLast(no_of_items);
        mDatabaseLike = mRootRef.child("Likes");
        mDatabaseComments = mRootRef.child("Comments");
        mDatabaseBookmark = mRootRef.child("Bookmarks");
        rand = new Random();

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mPointsReference = FirebaseDatabase.getInstance().getReference().child("points");


        Log.d("apple", "Before PostsrecyclerViewAdapter");

        FirebaseRecyclerOptions<Posts> options = new FirebaseRecyclerOptions.Builder<Posts>().setQuery(mPostsDatabase, Posts.class).build();


        // Adapter fed by the query. Rows are created as the pager needs them and are rebound as
        // they are recycled.
        postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options) {

            @Override
            public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.storiescard, parent, false);

                PostsViewHolder holder = new PostsViewHolder(view);
                // Every holder ever created is kept so that onDestroy can detach all of their live
                // listeners. Holders are never removed from this list.
                mPostsHolders.add(holder);
                return holder;
            }


            @Override
            protected void onBindViewHolder(final PostsViewHolder postsViewHolder, final int position, final Posts posts) {

                // Holders are recycled. Each bind first brings back the normal card layer and
                // detaches the four live listeners the previous post left on this holder, and only
                // then attaches new ones.
                postsViewHolder.setQuizInVisible();
                postsViewHolder.removeListeners();
                Log.d("apple", "In PopulateView Holder " + position);

                // A post with no stored type is treated as TYPE_1.
                int post_type = TYPE_1;

                if (posts.getPost_type() != null) {
                    post_type = posts.getPost_type();
                }

                if (post_type==TYPE_4) {

                    // Quiz cards show only the quiz layer. Button text and image come from the
                    // quiz_static node and are set only when present, so a missing value leaves
                    // what the view showed before.
                    postsViewHolder.setQuizVisible();

                    mRootRef.child("quiz_static").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            Object buttonText = dataSnapshot.child("button_text").getValue();
                            Object quizImage = dataSnapshot.child("full_image").getValue();

                            if (buttonText!=null){
                                postsViewHolder.setButtonText((String.valueOf(buttonText)));
                            }
                            if (quizImage!=null){
                                postsViewHolder.setQuizFullImage((String.valueOf(quizImage)));
                            }


                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                    postsViewHolder.quizBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            Intent intent = new Intent(StoriesActivity4.this, QuizChoiceActivity.class);
                            startActivity(intent);

                        }
                    });

                }


                else {
                    // The post key is the child key under address. It indexes the post's likes and
                    // comments and the user's bookmark entry.
                    final String post_key = getRef(position).getKey();

                    DatabaseReference mPostLikes = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
                    DatabaseReference mWhoCommented = FirebaseDatabase.getInstance().getReference().child("Comments").child(post_key);

                    final String artist_name = posts.getArtist_name();
                    final String track_name = posts.getTrack_name();
                    final String username = posts.getUsername();
                    final String user_id = posts.getUid();
                    final Long timecomplete = posts.getTime();
                    final String gaana_url = posts.getGaana();
                    final String saavn_url = posts.getSaavn();
                    final String wynk_url = posts.getWynk();
                    String description_text = posts.getDescription();
                    final String track_image = posts.getTrack_image();
                    final int frag_style = posts.getFrag_style();
                    final String album_name = posts.getAlbum_name();
                    final String preview_url = posts.getPreview_url();
                    final String youtube_url = posts.getYoutube_url();
                    String youtube_thumb = posts.getYoutube_thumb();

                    if (posts.getPost_type() != null) {
                        post_type = posts.getPost_type();
                    }




                    // Only the poster's thumbnail is read, and only once. If the node does not
                    // exist, the avatar view is not reloaded.
                    mRootRef.child("Users").child(user_id).child("thumb_image").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {

                                String name_text = dataSnapshot.getValue().toString();
                                postsViewHolder.setUserImage(name_text);
                            }


                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    final String itunes_music_url = posts.getItunes_music_url();


                    Date match_timestamp = new Date(timecomplete);

                    GetTimeAgo ob = new GetTimeAgo();
                    // Turns the stored millisecond time into the relative time text shown on the
                    // card.
                    String time_ago = GetTimeAgo.getTimeAgo(timecomplete);

                    //--- set Post Details...
                    postsViewHolder.setArtistName(artist_name);
                    postsViewHolder.setUserName(username);
                    postsViewHolder.setTrackName(track_name);
                    postsViewHolder.setPostDate(time_ago);
                    // These two calls attach live listeners stored on the holder. The listeners
                    // keep the heart and bookmark icons in step with the database after every
                    // click handled below.
                    postsViewHolder.setLikeBtn(post_key);
                    postsViewHolder.setBookmarkBtn(post_key);
                    postsViewHolder.setYoutubeThumb(youtube_thumb);

                    // The ref is stored with its listener so that removeListeners can detach
                    // exactly this pair later. The count shown is the number of user ids under
                    // Likes/postKey.
                    postsViewHolder.likesCountRef = mPostLikes;
                    postsViewHolder.likesCountListener = mPostLikes.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            long no_of_likes = dataSnapshot.getChildrenCount();
                            postsViewHolder.no_of_likes.setText(no_of_likes + "");

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                    postsViewHolder.commentsCountRef = mWhoCommented;
                    postsViewHolder.commentsCountListener = mWhoCommented.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            long no_of_comments = dataSnapshot.getChildrenCount();
                            // A count of zero hides the number instead of showing 0. With three
                            // comment children the view shows 3.
                            if (no_of_comments>0) {
                                postsViewHolder.no_of_comments.setVisibility(View.VISIBLE);
                                postsViewHolder.no_of_comments.setText(no_of_comments + "");
                            }
                            else {
                                postsViewHolder.no_of_comments.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });


                    // TYPE_1 and missing types take the old layout with one image. Other non-quiz
                    // types take the new layout with post image, sticker and background color.
                    if (post_type == TYPE_1) {

                        postsViewHolder.setOldPostImage(posts.getImage());
                        postsViewHolder.setOldVisible();

                    } else {

                        postsViewHolder.setPostImage(posts.getImage());
                        postsViewHolder.setStickerImage(posts.getSticker_image());
                        postsViewHolder.setBackgroundColor(posts.getColor());
                        //--- set visibility parameters.
                        postsViewHolder.setNewVisible();
                    }

                    //---- Actions to be done on each item.

                    //---- User Details Pressed.
                    postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // The signed-in user's own post opens the own-profile screen, and any
                            // other non-null id opens that user's profile. A null poster id fails
                            // both the equals test and the null test, so it only shows the toast.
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


                    //----- Actions for Editing Post.
                    postsViewHolder.mOverflowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //----- Opening PostStep2 Activity Directly.
                            Intent intent = new Intent(view.getContext(), PostStep2.class);
                            // Opens the post editor with this post's track details, and always
                            // marks the track as streamable.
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


                    postsViewHolder.youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // The preview is stopped before the video opens so the two do not play
                            // together. All three video buttons share this behavior.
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
                        public void onClick(View view) {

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
                        public void onClick(View view) {



                            if (mMediaPlayer != null) {
                                if (mMediaPlayer.isPlaying()) {
                                    mMediaPlayer.stop();
                                }
                            }

                            call_another_public_function(youtube_url);

                        }
                    });


                    //------ Like Button Clicked and store in database.
                    postsViewHolder.mLikeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // One read of Likes/postKey decides the toggle. If the user's id is
                            // there, the like is removed, the heart turns grey and both point
                            // changes are reverted at once, without waiting for the removal.
                            // Otherwise the user's profile is read and copied to
                            // Likes/postKey/userId, and only after that write succeeds does the
                            // heart turn red and the points get added.
                            mProcessLike = true;
                            mDatabaseLike.child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    if (mProcessLike) {

                                        mProcessLike = false;


                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                                            mDatabaseLike.child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                            postsViewHolder.mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);

                                            // Subtraction Points
                                            pointsUpdate.subtractLikePoints();
                                            pointsUpdate.subtractLikeOthersPoints(user_id);
                                        } else {

                                            mProcessLike = false;
                                            Log.d("RLB LIKE", "I'm in else");

                                            String current_user = mAuth.getCurrentUser().getUid();
                                            Log.d("RLB LIKE", " I am Step 1");
                                            final DatabaseReference user_like_ref = mDatabaseLike.child(post_key).child(current_user);
                                            Log.d("RLB LIKE", " I am Step 2");
                                            mUsersDatabase.child(current_user).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                                    Log.d("RLB LIKE", " I am Step 3");
                                                    // Each of the four profile fields must exist. They
                                                    // are copied so that who_liked can show the liker's
                                                    // name, status and thumbnail straight from the like
                                                    // node.
                                                    mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                                    mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                                    mCurrentUserStatus = dataSnapshot.child("status").getValue().toString();
                                                    mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();

                                                    Log.d("RLB LIKE", " I am Step 4");
                                                    Map userMap = new HashMap();
                                                    userMap.put("name", mCurrentUserName);
                                                    userMap.put("image", mCurrentUserImage);
                                                    userMap.put("status", mCurrentUserStatus);
                                                    userMap.put("thumb_image", mCurrentUserThumbImage);
                                                    // owner_id records the poster, not the liker,
                                                    // because the liker is the node's own key.
                                                    userMap.put("owner_id", user_id);
                                                    Log.d("RLB LIKE", " I am Step 6");

                                                    // updateChildren merges these fields into the like
                                                    // node.
                                                    user_like_ref.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                                                            Log.d("RLB LIKE", " I am Step 7");
                                                            Log.d("RLB LIKE", " I am Step 8");

                                                            Log.d("RLB LIKE", " I am Step 9");

                                                            // The heart turns red and points are added only
                                                            // when the write succeeded.
                                                            if (databaseError != null) {
                                                                Log.d("RLB LIKE", "There's some error while updating");
                                                            } else {
                                                                postsViewHolder.mLikeBtn.setImageResource(R.drawable.ic_heart_red);

                                                                // Adding Points
                                                                pointsUpdate.addLikePoints();
                                                                pointsUpdate.addLikeOthersPoints(user_id);

                                                            }

                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                                    Log.d("RLB LIKE", " I am Step 5");
                                                }
                                            });

                                        }

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                        }
                    });
                    //------------------------------------ Like Button Ends here --------------------------------------------------//


                    //------------------------------------ Bookmark Button Starts  --------------------------------------------------//

                    postsViewHolder.mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The read covers the whole Bookmarks tree, and the test looks for
                            // this post under the current user's branch. Removing a bookmark
                            // reverts both point changes right away. Adding one fills the icon
                            // before the write and adds points only once the write succeeds.
                            mProcessBookmark = true;
                            mDatabaseBookmark.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                    if (mProcessBookmark) {

                                        mProcessBookmark = false;
                                        if (dataSnapshot.child(mAuth.getCurrentUser().getUid()).hasChild(post_key)) {
                                            mDatabaseBookmark.child(mCurrent_user_id).child(post_key).removeValue();
                                            postsViewHolder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);

                                            // Subtracting Points
                                            pointsUpdate.subtractBookmarkPoints();
                                            pointsUpdate.subtractBookmarkOthersPoints(user_id);


                                            Log.d("RLB LIKE", "I'm in if");
                                        } else {

                                            mProcessBookmark = false;
                                            // The icon is filled before the write is confirmed.
                                            postsViewHolder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                                            Log.d("RLB LIKE", "I'm in else");

                                            final String current_user = mAuth.getCurrentUser().getUid();

                                            Log.d("RLB LIKE", " I am Step 1");

                                            Log.d("RLB LIKE", " I am Step 2");

                                            // Copies the post's display fields so a bookmark list
                                            // can show the post without reading the original. uid
                                            // holds the bookmarking user, not the poster.
                                            Map userMap = new HashMap();

                                            userMap.put("track_name", posts.getTrack_name());
                                            userMap.put("artist_name", posts.getArtist_name());
                                            userMap.put("track_image", posts.getTrack_image());
                                            userMap.put("sticker_image", posts.getSticker_image());
                                            userMap.put("image", posts.getImage());
                                            userMap.put("description", posts.getDescription());
                                            userMap.put("uid", mCurrent_user_id);
                                            userMap.put("user_thumbnail", posts.getUser_thumbnail());
                                            userMap.put("username", posts.getUsername());
                                            userMap.put("time", posts.getTime());
                                            // Negative current time: a later bookmark gets a
                                            // smaller value, so ascending order by time_order
                                            // lists the newest first. For example, -2000 sorts
                                            // before -1000.
                                            userMap.put("time_order", -System.currentTimeMillis());
                                            userMap.put("preview_url", posts.getPreview_url());
                                            userMap.put("itunes_music_url", posts.getItunes_music_url());
                                            userMap.put("album_name", posts.getAlbum_name());
                                            userMap.put("youtube_url", posts.getYoutube_url());
                                            userMap.put("youtube_thumb", posts.getYoutube_thumb());
                                            userMap.put("post_key", posts.getPost_key());
                                            userMap.put("private_boolean", posts.getPrivate_boolean());
                                            // Every bookmark copy is stored as TYPE_3, whatever
                                            // type the original had.
                                            userMap.put("post_type", TYPE_3);
                                            userMap.put("color",posts.getColor());


                                            Map userMap2 = new HashMap();
                                            // One multi-path update keyed by the full path
                                            // Bookmarks/userId/postKey writes the whole entry at
                                            // once.
                                            userMap2.put("Bookmarks" + "/" + mCurrent_user_id + "/" + post_key, userMap);

                                            mRootRef.updateChildren(userMap2, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                                    if (databaseError == null) {

                                                        // Updating Points
                                                        pointsUpdate.addBookmarkPoints();
                                                        pointsUpdate.addBookamrkOthersPoints(user_id);
                                                    }

                                                }
                                            });

                                        }

                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }
                    });
                    //------------------------------------ Bookmark Button Ends  --------------------------------------------------//


                    //----------------- Who liked goes here -----------------//

                    postsViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the likes area opens the list of users who liked this post.
                            who_liked(post_key);
                        }
                    });
                    //----------------- Who liked ends here -----------------//


                    postsViewHolder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Splits around the marker text. For a url of the form A +
                            // "itunes.apple" + B, piece 0 is A and piece 1 is B. The url must
                            // contain the marker, and text after a second occurrence is dropped.
                            // Without a url or the marker, the badge opens nothing.
                            if (itunes_music_url == null) return;
                            final String itunes_url_code1[] = itunes_music_url.split("itunes.apple");
                            if (itunes_url_code1.length < 2) return;
                            // The suffix is read once per tap from itunes_end_url.
                            DatabaseReference  mRef = FirebaseDatabase.getInstance().getReference().child("itunes_end_url");
                            mRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    String itunes_url_final = "";
                                    // The stored value "not there", or a missing node, means no
                                    // suffix. Any other value is appended after B.
                                    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                        // The marker is kept and given a prefix, giving A +
                                        // "geo.itunes.apple" + B. split takes a regular
                                        // expression, so the dot in the marker matches any
                                        // character.
                                        itunes_url_final = itunes_url_code1[0] + "geo.itunes.apple" + itunes_url_code1[1];
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url",itunes_url_final);
                                        intent.setData(Uri.parse(itunes_url_final));
                                        startActivity(intent);
                                    }
                                    else {
                                        itunes_url_final = itunes_url_code1[0] + "geo.itunes.apple" + itunes_url_code1[1] + dataSnapshot.getValue();
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        Log.d("itunes_final_url",itunes_url_final);
                                        intent.setData(Uri.parse(itunes_url_final));
                                        startActivity(intent);
                                    }

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });
                        }
                    });

                    postsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap on the card body pauses or resumes the preview.
                            togglePlayPause();
                        }
                    });

                    postsViewHolder.mCommentsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The poster id is passed so that comment points and tag entries can
                            // record the post owner.
                            open_comment_box(post_key, user_id);
                        }
                    });

                    // A stored type of exactly 4 hides the music badge and its courtesy text.
                    // Types 0 to 2 reach this point and show them.
                    if (post_type == 4) {
                        postsViewHolder.apple_music_badge.setVisibility(View.INVISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.INVISIBLE);
                    } else {
                        postsViewHolder.apple_music_badge.setVisibility(View.VISIBLE);
                        postsViewHolder.courtesy_itunes_tv.setVisibility(View.VISIBLE);
                    }

                }

            }


            // Returns true when the package manager knows the package name. A missing package
            // throws NameNotFoundException, which is turned into false.
            private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
                try {
                    packageManager.getPackageInfo(packagename, 0);
                    return true;
                } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public Posts getItem(int position) {

                return super.getItem(position);

            }


        };

        // PagerSnapHelper settles on one card per fling, so the position read when scrolling goes
        // idle is a whole card.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mPostsList);
        mPostsList.setHasFixedSize(true);

        // Horizontal, with reverse layout and stack-from-end. Adapter positions still count from
        // the query's first child, so position 0 is the first loaded post.
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        mPostsList.setLayoutManager(llm);


        //----- Listening to start
        mPostsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visiblePos = llm.findFirstVisibleItemPosition();

            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                final LinearLayoutManager llm = (LinearLayoutManager) mPostsList.getLayoutManager();

                // Only the idle state does work; dragging and settling are ignored. So the audio
                // changes once per finished scroll.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    int pos = llm.findFirstVisibleItemPosition();
                    Log.d("Rivi", pos + " ");

                    // Landing on position 0 shows a hint that more stories are on the main page.
                    if (pos == 0){
                        Toast.makeText(getApplicationContext(),"Scroll Down on Main Page for more Stories!",Toast.LENGTH_SHORT).show();
                    }

                    // With items loaded, the pager snaps to the card, hides any open video
                    // overlay, stores the search text and, if audio focus is granted, plays the
                    // preview for every type except TYPE_4. getPost_type returns an Integer, so it
                    // is null-checked before being compared with an int, which would unbox it.
                    if (  postsRecyclerViewAdapter.getItemCount() > 0 ) {


                        mPostsList.scrollToPosition(pos);

                        Posts viewHolderCur = postsRecyclerViewAdapter.getItem(pos);
                        String preview_url = viewHolderCur.getPreview_url();
                        rl.setVisibility(View.INVISIBLE);
                        String artist_name = viewHolderCur.getArtist_name();
                        String track_name = viewHolderCur.getTrack_name();
                        // A track "X" by artist "Y" gives "X by Y".
                        youtube_search_string = track_name + " by " + artist_name;
                        // Focus is requested on every settle. If it is denied, no new preview is
                        // loaded and the player keeps its current state.
                        int result = am.requestAudioFocus(StoriesActivity4.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                            if (viewHolderCur.getPost_type() != null) {
                                if (viewHolderCur.getPost_type() != TYPE_4) {
                                    music_player(preview_url);
                                }
                            }
                            else if (viewHolderCur.getPost_type() == null) {
                                music_player(preview_url);
                            }

                        }

                    }

                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {

                }
            }

        });

        mPostsList.setAdapter(postsRecyclerViewAdapter);


        // Listening starts here and again in onResume, and onStop stops it.
        postsRecyclerViewAdapter.startListening();
        Log.d("Mumbai","Start Listening");

        // The list stays hidden until onStart's delayed task has scrolled to the requested card.
        mPostsList.setVisibility(View.INVISIBLE);

        Log.d("Faded", "before");

        Log.d("Faded", "after" + position);

        // Starts the video player setup early, so that a later video tap can load straight into
        // the stored player.
        call_a_public_function();

        if ( mMediaPlayer != null) {

            // The listener is also stored in mCompletionListener so onStart can attach it to a new
            // player. When a preview ends while the first visible card is at position 1 or higher,
            // the player is stopped and that card's video opens. At position 0 nothing happens.
            mMediaPlayer.setOnCompletionListener(mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    final LinearLayoutManager llm = (LinearLayoutManager) mPostsList.getLayoutManager();
                    int position = llm.findFirstVisibleItemPosition();
                    if (position - 1 >= 0) {
                        Posts viewHolderCur = postsRecyclerViewAdapter.getItem(position);
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                        }
                        call_another_public_function(viewHolderCur.getYoutube_url());
                    }


                }
            });

        }

    }


    /**
     * Builds a lyrics search address from the URL-encoded track name; "Hello World" becomes
     * "Hello+World". It opens the address in a custom tab with themed toolbar colors, a share
     * item, an address bar that hides, a back-arrow close icon and slide animations. The tab
     * intent is tied to one browser package.
     */
    private void open_song_lyrics(String track_name) throws UnsupportedEncodingException {

        final String song_url = "https://www.musixmatch.com/search/"+ URLEncoder.encode(track_name,"utf-8");

        int colorInt = Color.parseColor("#1A2332");
        int colorInt_secondary = Color.parseColor("#49E9BD");

        String packageName = "com.android.chrome";

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(colorInt);
        builder.setSecondaryToolbarColor(colorInt_secondary);
        builder.addDefaultShareMenuItem();

        Bitmap icon = BitmapFactory.decodeResource(getResources(), android.R.drawable.ic_menu_share);

        int[] menuItemIndexes = new int[]{1,2,3,4};

        builder.enableUrlBarHiding();

        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(),R.drawable.ic_arrow_back));


        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);


        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(this, Uri.parse(song_url));



    }

    /**
     * position is logged before it is read, so the first log shows the field's default. Missing
     * extras give position 0 and 50 items, and a missing address stays null.
     */
    private int get_intent() {
        Log.d("apple getIntentpos", position + " ");
        position = getIntent().getIntExtra("feed_pos", 0);
        address = getIntent().getStringExtra("address");
        no_of_items = getIntent().getIntExtra("no_of_items", 50);
        return position;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop releases and nulls the player, so coming back to the screen builds a new one and
        // reattaches the completion listener saved in onCreate. On the first start the player from
        // onCreate is kept.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
        }

        Log.d("I was called", "onStart");

        Handler handler = new Handler();
        // Runs 4000 ms, or 4 seconds, after every start. It scrolls to the card index from the
        // intent, shows the list, and plays that card's preview if items have arrived and audio
        // focus is granted. If there are no items yet, the list is shown but nothing plays.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {


                Log.d("apple in run", position + "");
                mPostsList.scrollToPosition(position);
                Log.d("apple call c in run", position + "");
                mPostsList.setVisibility(View.VISIBLE);

                if (postsRecyclerViewAdapter.getItemCount() > 0) {


                    Log.d("apple no_of_items", postsRecyclerViewAdapter.getItemCount() + "");
                    Posts viewHolderCur = postsRecyclerViewAdapter.getItem(position);
                    String preview_url = viewHolderCur.getPreview_url();

                    int result = am.requestAudioFocus(StoriesActivity4.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                        if (viewHolderCur.getPost_type() != null) {
                            if (viewHolderCur.getPost_type() != TYPE_4) {
                                music_player(preview_url);
                            }
                        }
                        else if (viewHolderCur.getPost_type() == null) {
                            music_player(preview_url);
                        }


                    }
                }

            }
        }, 4000);

    }


    /**
     * For a non-null address, opens the video overlay and darkens its backdrop. It then loads the
     * video into the stored player, or starts player setup if no player is stored yet. A null
     * address only shows a toast.
     */
    private void call_another_public_function(final String youtube_url){


        if (youtube_url!=null) {

            RelativeLayout rl = findViewById(R.id.youtube_rl);


            alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
            // Tapping the backdrop hides the overlay and pauses the video, and keeps the player
            // stored for the next open.
            alpha_rl_for_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rl.setVisibility(View.INVISIBLE);
                    if (youTubePlayer!=null) {
                        youTubePlayer.pause();
                    }
                }
            });
            rl.setVisibility(View.VISIBLE);

            // #CC000000 is black at alpha 204 of 255, which is 80 percent.
            alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#CC000000"));
            YouTubePlayerSupportFragment youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
            // loadVideo needs the player stored by onInitializationSuccess. Until then, only
            // initialization is started here; once it is stored, initializing again would
            // replace it.
            if (youTubePlayer != null) {
                youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION |
                        YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);
                youTubePlayer.loadVideo(youtube_url);
            } else {
                youTubePlayerSupportFragment.initialize(DEVELOPER_KEY, this);
            }

        }

        else {
            Toast.makeText(getApplicationContext(),"YouTube Video for this song is not available",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Begins player setup from onCreate. If it succeeds, onInitializationSuccess stores the
     * player.
     */
    private void call_a_public_function() {
        YouTubePlayerSupportFragment youTubePlayerSupportFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_player_fragment1);
        RelativeLayout rl = findViewById(R.id.youtube_rl);
        youTubePlayerSupportFragment.initialize(DEVELOPER_KEY, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        // A restored player is not stored, so youTubePlayer keeps its old value and the next video
        // tap starts setup again.
        if (!wasRestored) {
            this.youTubePlayer = youTubePlayer;
            youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        // Errors the user can resolve get the library's recovery dialog under request code 1.
        // Other errors show a toast that includes the reason.
        if (errorReason.isUserRecoverableError()) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage = String.format("There was an error initializing the YouTubePlayer (%1$s)", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads and starts a preview. A MediaPlayer accepts setDataSource only in its idle state,
     * which reset returns it to, so a stopped or finished player is reset first and a playing one
     * is stopped and then reset. prepareAsync returns at once. The prepared listener then calls
     * togglePlayPause, which starts playback because the player is not yet playing. An IOException
     * from the source is only printed.
     */
    private void music_player(String preview_url) {

        if (mMediaPlayer != null) {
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
     * A playing preview is paused and the card dimmed with #60000000, alpha 96 of 255 or about 38
     * percent. Otherwise playback starts only if audio focus is granted, and the dim is cleared to
     * fully transparent.
     */
    private void togglePlayPause() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();

                alpha_rl.setBackgroundColor(Color.parseColor("#60000000"));

            } else {
                int result = am.requestAudioFocus(StoriesActivity4.this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                    mMediaPlayer.start();
                    alpha_rl.setBackgroundColor(Color.parseColor("#00000000"));
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player, detaches the live listeners of every holder ever created, gives up
        // audio focus, and then deletes the app's cache directory.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        for (PostsViewHolder holder : mPostsHolders) {
            holder.removeListeners();
        }
        if (am != null) {
            am.abandonAudioFocus(this);
        }

        deleteCache(StoriesActivity4.this);

    }


    /**
     * Stored in a field so the delete and send callbacks reach the adapter of the open sheet. Each
     * open_comment_box call replaces it.
     */
    FirebaseRecyclerAdapter<Comments, CommentsViewHolder> firebaseRecyclerAdapter_comment;

    /**
     * Shows a bottom sheet that lists the post's comments live, with delete for the user's own
     * comments, profile links, and a box for sending a new comment with name tags. The adapter
     * starts listening before the sheet shows and stops when the sheet is dismissed.
     */
    private void open_comment_box(final String post_key, final String owner) {


        final DatabaseReference mWhoCommented = mDatabaseComments.child(post_key);



        FirebaseRecyclerOptions<Comments> options1 = new FirebaseRecyclerOptions.Builder<Comments>().setQuery(mWhoCommented, Comments.class).build();

        firebaseRecyclerAdapter_comment = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(options1) {


            @Override
            public CommentsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {


                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.comment_single_layout, parent, false);

                return new CommentsViewHolder(view);

            }


            @Override
            protected void onBindViewHolder(final CommentsViewHolder holder, final int position, final Comments comments) {

                holder.setName(comments.getName());
                holder.setComment(comments.getComment());
                holder.setUserImage(comments.getThumb_image());

                final String user_id = comments.getUser_id();

                // The menu icon appears only on the signed-in user's own comments.
                if (comments.getUser_id().equals(mCurrent_user_id)) {
                    holder.three_dots.setVisibility(View.VISIBLE);

                } else {
                    holder.three_dots.setVisibility(View.INVISIBLE);
                }

                holder.three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popup = new PopupMenu(StoriesActivity4.this, view);
                        //---- Inflating the popup.
                        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {


                                if (item.getTitle().toString().equals("Delete")) {

                                    // Ownership is checked again at click time, not only when the
                                    // icon was shown. The key comes from the row's current adapter
                                    // position.
                                    int current_position = holder.getAdapterPosition();
                                    if (comments.getUser_id().equals(mCurrent_user_id) && current_position != RecyclerView.NO_POSITION) {

                                        // Deleting is done here.
                                        final DatabaseReference delete_comment = mWhoCommented
                                                .child(getRef(current_position).getKey());
                                        // Setting null deletes the node. Once the server confirms,
                                        // the list is refreshed and the comment points of the
                                        // commenter and the post owner are reverted.
                                        delete_comment.setValue(null).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {

                                                if (firebaseRecyclerAdapter_comment!=null) {
                                                    firebaseRecyclerAdapter_comment.notifyDataSetChanged();

                                                    // Subtracting Points.
                                                    pointsUpdate.subtractCommentPoints();
                                                    pointsUpdate.subtractCommentOthersPoints(owner);

                                                    Log.d("Blah, Blah", "Hello");
                                                }

                                            }
                                        });


                                    }

                                }
                                popup.dismiss();
                                // Returns false, so the click is not marked as consumed; the menu
                                // is closed explicitly.
                                return false;
                            }
                        });

                        popup.show();

                    }
                });


                holder.civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same profile routing as the card avatar: own profile, another user's
                        // profile, or a toast for a null id.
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


                holder.tv.setOnClickListener(new View.OnClickListener() {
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


        firebaseRecyclerAdapter_comment.startListening();

        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(R.layout.comment_dialog);
        mDialog.setTitle("Commented By");
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stopping here ends the live query when the sheet closes. The next open builds a
                // new adapter.
                firebaseRecyclerAdapter_comment.stopListening();
            }
        });
        mDialog.show();


        final RecyclerView recyclerView = mDialog.findViewById(R.id.comment_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list shows the live adapter, so a new comment shows up through it without a manual
        // refresh.
        recyclerView.setAdapter(firebaseRecyclerAdapter_comment);


        final ImageButton comment_arrow;
        comment_arrow = mDialog.findViewById(R.id.comment_arrow);

        comment_box = mDialog.findViewById(R.id.commentBox);
        // Gives the box suggestions from name_list, with tokens split by SpaceTokenizer2.
        setEditText();


        comment_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is captured before the async reads, because the box is cleared before
                // the write.
                final String comment_value = comment_box.getText().toString();


                // Empty text does nothing, and the button stays enabled.
                if (!comment_box.getText().toString().isEmpty()) {

                    // Sending is disabled until the write completes, so repeated taps do not post
                    // duplicates.
                    comment_arrow.setEnabled(false);
                    // Html.toHtml writes italic spans as <i> tags, which the pattern below finds.
                    Spanned spanned = comment_box.getText();
                    String html = Html.toHtml(spanned);

                    // Tagged names are the italic spans in the comment's HTML
                    String regex = Pattern.quote("<i>") + "(.*?)" + Pattern.quote("</i>");


                    // The lazy match takes each <i>...</i> pair on its own. For html containing
                    // <i>@aa</i> hi <i>@bb</i>, the groups are @aa and @bb. A group is kept only
                    // if it is in name_list, and its id comes from the same index in id_list.
                    Pattern pattern = Pattern.compile(regex);
                    final Matcher matcher = pattern.matcher(html);
                    // Tags belong to this comment only
                    tagged_name_list.clear();
                    tagged_id_list.clear();
                    while (matcher.find()) {
                        Log.d("Yoyo", matcher.group(1));

                        String get_tag_name = matcher.group(1);
                        if (name_list.contains(get_tag_name)) {

                            int index = name_list.indexOf(get_tag_name);
                            Log.e("tag_id", id_list.get(index));
                            tagged_name_list.add(get_tag_name);
                            tagged_id_list.add(id_list.get(index));


                        }


                    }
                    // Guarded like the like toggle. This read of the whole Comments tree only
                    // triggers the send; its data is not used.
                    mProcessComment = true;
                    mDatabaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            if (mProcessComment) {

                                mProcessComment = false;
                                final String current_user = mAuth.getCurrentUser().getUid();

                                // push makes a new unique key on the device, so each comment gets
                                // its own child under the post.
                                String key = mDatabaseComments.child(post_key).push().getKey();
                                final DatabaseReference user_comment_ref = mDatabaseComments.child(post_key).child(key);
                                mUsersDatabase.child(current_user).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                                        // The profile must have name, image and thumb_image.
                                        mCurrentUserName = dataSnapshot.child("name").getValue().toString();
                                        mCurrentUserImage = dataSnapshot.child("image").getValue().toString();
                                        mCurrentUserThumbImage = dataSnapshot.child("thumb_image").getValue().toString();
                                        mCurrentUserComments = comment_value;
                                        // The box is cleared before the write, so it stays empty
                                        // even if the write fails; the text is kept in
                                        // comment_value.
                                        comment_box.setText("");

                                        Map tags = new HashMap();
                                        for (int i = 0; i < tagged_id_list.size(); i++)
                                            // Looping To Make A Nested Tags Map

                                        {
                                            // Builds tags keyed by the tagged user's id, so
                                            // tagging the same user twice keeps a single entry.
                                            // Each entry holds the tagged name without @, the
                                            // tagger's name and thumbnail, the post and its owner,
                                            // and a timestamp filled in by the server.
                                            String get_id = tagged_id_list.get(i);
                                            Log.d("sunday1", get_id);
                                            String get_name = tagged_name_list.get(i);
                                            Log.d("sunday2", get_name);


                                            Map inner_tags = new HashMap();
                                            String tagged_name = get_name.replace("@", "");

                                            inner_tags.put("name", tagged_name);
                                            inner_tags.put("my_name", mCurrentUserName);
                                            inner_tags.put("post_id", post_key);
                                            inner_tags.put("id", get_id);
                                            // ServerValue.TIMESTAMP is replaced with the server's
                                            // time when the write arrives.
                                            inner_tags.put("timestamp", ServerValue.TIMESTAMP);
                                            inner_tags.put("my_thumb_image", mCurrentUserThumbImage);

                                            inner_tags.put("post_owner_id", owner);

                                            Log.d("sunday3", get_id);
                                            Log.d("sunday4", get_name);

                                            tags.put(get_id, inner_tags);

                                        }

                                        Map userMap = new HashMap();
                                        userMap.put("name", mCurrentUserName);
                                        userMap.put("image", mCurrentUserImage);
                                        userMap.put("comment", mCurrentUserComments);
                                        userMap.put("thumb_image", mCurrentUserThumbImage);

                                        // Owner Id
                                        userMap.put("owner_id", owner);
                                        // user_id is the commenter, and the delete menu compares
                                        // it with the signed-in user.
                                        userMap.put("user_id", current_user);
                                        userMap.put("tags", tags);


                                        user_comment_ref.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                                // Only a successful write adds points. The send button
                                                // is re-enabled either way.
                                                if (databaseError == null) {

                                                    // Waits 500 ms for the adapter to get the new row,
                                                    // then scrolls to the last comment. With 5 comments
                                                    // it scrolls to index 4.
                                                    recyclerView.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (firebaseRecyclerAdapter_comment.getItemCount() > 0) {
                                                                recyclerView.smoothScrollToPosition(firebaseRecyclerAdapter_comment.getItemCount() - 1);
                                                            }
                                                        }
                                                    }, 500);
                                                    comment_arrow.setEnabled(true);

                                                    // Adding Points
                                                    pointsUpdate.addCommentPoints();
                                                    pointsUpdate.addCommentOthersPoints(owner);



                                                } else {
                                                    comment_arrow.setEnabled(true);
                                                }

                                            }
                                        });

                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // A failed profile read also enables the button again, so
                                        // the user can retry.
                                        comment_arrow.setEnabled(true);
                                    }
                                });

                            }

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });

                }


            }
        });


    }

    //------------------------------------ who liked function calls here --------------------------------------------------//

    FirebaseRecyclerAdapter firebaseRecyclerAdapter_liked;

    /**
     * Lists the users stored under Likes/postKey in a bottom sheet. Each child key is the liker's
     * id and is used to open the right profile. Listening stops when the sheet is dismissed.
     */
    private void who_liked(final String post_key) {

        DatabaseReference mWhoLiked = mDatabaseLike.child(post_key);


        FirebaseRecyclerOptions<Users> options = new FirebaseRecyclerOptions.Builder<Users>().setQuery(mWhoLiked, Users.class).build();

        firebaseRecyclerAdapter_liked = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(options) {

            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.user_single_layout_2, parent, false);

                return new UsersActivity.UsersViewHolder(view);

            }

            @Override
            protected void onBindViewHolder(UsersActivity.UsersViewHolder holder, int position, Users users) {

                holder.setName(users.getName());
                holder.setStatus(users.getStatus());
                holder.setUserImage(users.getThumb_image());
                // The liker's id is the node key, not a stored field.
                final String user_id = getRef(position).getKey();


                holder.mView.setOnClickListener(new View.OnClickListener() {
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


        firebaseRecyclerAdapter_liked.startListening();

        final BottomSheetDialog mDialog = new BottomSheetDialog(this);
        mDialog.setContentView(R.layout.liked_dialog);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        mDialog.setTitle("Liked By");
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter_liked.stopListening();
            }
        });

        RecyclerView recyclerView;
        recyclerView = mDialog.findViewById(R.id.liked_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(firebaseRecyclerAdapter_liked);

    }

    //------------------------------------ Function call who liked ends here --------------------------------------------------//


    //------------------------------------ Posts view holder class pattern starts --------------------------------------------------//
    public static class PostsViewHolder extends RecyclerView.ViewHolder {


        /**
         * The card holder keeps its views and its own database roots. The four ref and listener
         * pairs below record what the current bind attached, so removeListeners can undo it.
         */
        View mView;
        TextView no_of_likes;
        TextView no_of_comments;
        TextView courtesy_itunes_tv;
        LinearLayout ll;
        CircleImageView user_dp_ib;
        ImageButton mLikeBtn, mCommentsButton, mBookmarkBtn, mLyricsButton,mOverflowBtn;
        ImageView youtubeBtn,youtubeBtn_image;
        TextView user_name_tv;
        ImageView feedView;
        ImageView apple_music_badge;
        ImageView youtubeBtn_small;


        DatabaseReference mDatabaseLike;
        DatabaseReference mDatabaseBookmark;
        FirebaseAuth mAuth;
        /**
         * Screen size in pixels, read once per holder; setPostImage sizes the front image from the
         * height.
         */
        int window_height;
        int window_width;

        Button quizBtn;
        DatabaseReference likesCountRef, commentsCountRef, likeStateRef, bookmarkStateRef;
        ValueEventListener likesCountListener, commentsCountListener, likeStateListener, bookmarkStateListener;


        public PostsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            window_height = displayMetrics.heightPixels;
            window_width = displayMetrics.widthPixels;

            // TextView Used in stories_layout
            courtesy_itunes_tv = mView.findViewById(R.id.courtesy_itunes);
            no_of_likes = mView.findViewById(R.id.storiescard_no_of_likes);
            no_of_comments = mView.findViewById(R.id.storiescard_text_view);

            courtesy_itunes_tv = mView.findViewById(R.id.courtesy_itunes);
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
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mDatabaseBookmark = FirebaseDatabase.getInstance().getReference().child("Bookmarks");
            mAuth = FirebaseAuth.getInstance();

            quizBtn = mView.findViewById(R.id.quizButton);


        }

        /**
         * A live listener: the heart is red while the signed-in user's id is a child of
         * Likes/postKey and grey otherwise. It fires on every change, including the user's own
         * clicks.
         */
        public void setLikeBtn(final String post_key) {

            likeStateRef = mDatabaseLike.child(post_key);
            likeStateListener = likeStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                    if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {
                        mLikeBtn.setImageResource(R.drawable.ic_heart_red);
                    } else {

                        mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }


        /**
         * Watches the user's whole Bookmarks branch and fills the icon while postKey is one of its
         * children.
         */
        public void setBookmarkBtn(final String post_key) {

            bookmarkStateRef = mDatabaseBookmark.child(mAuth.getCurrentUser().getUid());
            bookmarkStateListener = bookmarkStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(post_key)) {
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                    } else {
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

        }


        /**
         * Removes the listeners that the last bind added, so a rebound or destroyed card is no
         * longer updated.
         */
        void removeListeners() {
            // A non-quiz bind sets all four pairs together, so a non-null likes listener is taken
            // to mean all four can be removed.
            if (likesCountListener != null) {
                likesCountRef.removeEventListener(likesCountListener);
                commentsCountRef.removeEventListener(commentsCountListener);
                likeStateRef.removeEventListener(likeStateListener);
                bookmarkStateRef.removeEventListener(bookmarkStateListener);
            }
        }

        public void setPostDate(String date) {
            TextView tv;
            tv = mView.findViewById(R.id.post_date);
            tv.setText(date);
            // Being selected is what lets a marquee-ellipsized TextView scroll its text.
            tv.setSelected(true);


        }

        public void setArtistName(String artist_name) {
            TextView tv;
            tv = mView.findViewById(R.id.selectedsong_artist);
            tv.setText(artist_name);
            tv.setSelected(true);

        }

        public void setUserName(String user_name) {
            TextView tv;
            tv = mView.findViewById(R.id.storiescard_user_name);
            tv.setText(user_name);
            tv.setSelected(true);

        }


        /**
         * With a thumbnail, the image button and the small play icon show and the plain button
         * hides. Without one, only the plain button shows.
         */
        public void setYoutubeThumb(final String youtube_thumb) {

            final ImageView youtubeBtn_image = mView.findViewById(R.id.youtube_btn_with_image);
            final ImageView youtubeBtn_small = mView.findViewById(R.id.youtube_play);
            final ImageView youtubeBtn = mView.findViewById(R.id.youtube_btn);


            if (youtube_thumb != null) {

                youtubeBtn.setVisibility(View.INVISIBLE);
                youtubeBtn_small.setVisibility(View.VISIBLE);
                youtubeBtn_image.setVisibility(View.VISIBLE);
                Picasso.with(mView.getContext()).load(youtube_thumb).into(youtubeBtn_image);

            } else {

                youtubeBtn_small.setVisibility(View.INVISIBLE);
                youtubeBtn.setVisibility(View.VISIBLE);
                youtubeBtn_image.setVisibility(View.INVISIBLE);

            }
        }


        public void setTrackName(String track_name) {
            TextView tv;
            tv = mView.findViewById(R.id.selectedsong_track_name);
            tv.setText(track_name);
            tv.setSelected(true);


        }


        /**
         * On a 1920 px tall screen the top margin is round(1920 * 0.15) = 288 px, and the square
         * side is 1920 / 2.1 = 914.28, truncated to 914 px. A null image leaves the view as it
         * was.
         */
        public void setPostImage(final String image) {


            if (image != null) {
                ImageView imageView1 = mView.findViewById(R.id.front_iv);
                Picasso.with(mView.getContext()).load(image).into(imageView1);
                Log.d("Photograph Album Image", image+" ");

                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, (int) Math.round(window_height*0.15), 0, 0);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                imageView1.setLayoutParams(layoutParams);

                double height_we_want_to_set = window_height/2.1;
                int h = Double.valueOf(height_we_want_to_set).intValue();
                imageView1.getLayoutParams().height = h;

                imageView1.getLayoutParams().width = h;


                imageView1.requestLayout();

            }

        }


        public void setOldPostImage(String image) {

            ImageView oldPost = mView.findViewById(R.id.imageViewOldPosts);
            // The old layout loads its single image with no sizing rules.
            Picasso.with(mView.getContext()).load(image).into(oldPost);

        }

        public void setUserImage(final String dp_url) {

            CircleImageView circleImageView = mView.findViewById(R.id.storiescard_user_dp);
            // Shows the avatar placeholder while the image loads.
            Picasso.with(mView.getContext()).load(dp_url).placeholder(R.drawable.avatar).into(circleImageView);


        }

        /**
         * The sticker sits under the front image at full width with a 100 px bottom margin;
         * setMargins takes pixels.
         */
        public void setStickerImage(final String stickerImage) {


            final ImageView imageView2 = mView.findViewById(R.id.imageView_for_stickers);
            Picasso.with(mView.getContext()).load(stickerImage).into(imageView2);

            Log.d("Photograph Sticker", stickerImage+" ");
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.addRule(RelativeLayout.BELOW, R.id.front_iv);
            layoutParams2.setMargins(0, 0, 0, 100);
            imageView2.setLayoutParams(layoutParams2);
            imageView2.requestLayout();

        }

        public void setBackgroundColor(Integer color) {

            // A null color leaves the background as it was.
            if (color!=null) {
                RelativeLayout cl = mView.findViewById(R.id.background_color);
                Log.d("Photograph Color", color + " ");
                cl.setBackgroundColor(color);
            }

        }


        /**
         * setNewVisible and setOldVisible each show one of the two post layouts and hide the
         * other.
         */
        public void setNewVisible() {

            RelativeLayout rl1 = mView.findViewById(R.id.forOldPosts);
            RelativeLayout rl2 = mView.findViewById(R.id.forNewPosts);
            rl1.setVisibility(View.INVISIBLE);
            rl2.setVisibility(View.VISIBLE);


        }

        public void setOldVisible() {

            RelativeLayout rl1 = mView.findViewById(R.id.forOldPosts);
            RelativeLayout rl2 = mView.findViewById(R.id.forNewPosts);
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.INVISIBLE);


        }

        /**
         * Quiz mode hides the normal layer with INVISIBLE. setQuizInVisible uses GONE for the quiz
         * layer, which drops it from the layout.
         */
        public void setQuizVisible() {
            RelativeLayout rl1 = mView.findViewById(R.id.allPosts);
            RelativeLayout rl2 = mView.findViewById(R.id.quizStory);
            rl1.setVisibility(View.INVISIBLE);
            rl2.setVisibility(View.VISIBLE);

        }

        public void setButtonText(String buttonText) {
            // The quiz button is a Button, which is a kind of TextView, so it can be found and
            // filled as one.
            TextView txt = mView.findViewById(R.id.quizButton);
            txt.setText(buttonText);
        }
        public void setQuizFullImage(String quizImage) {
            ImageView quizImage_view = mView.findViewById(R.id.quizImageView);
            Picasso.with(mView.getContext()).load(quizImage).into(quizImage_view);
        }

        public void setQuizInVisible() {
            RelativeLayout rl1 = mView.findViewById(R.id.allPosts);
            RelativeLayout rl2 = mView.findViewById(R.id.quizStory);
            rl1.setVisibility(View.VISIBLE);
            rl2.setVisibility(View.GONE);
        }

    }

    /**
     * Reads a JSON array of objects with name and id from the "tag" preferences into parallel
     * lists, so name_list[i] pairs with id_list[i]. Any exception, including one from an empty or
     * malformed string, ends the reading silently and keeps whatever was already added.
     */
    private void getMySharedPreference() {

        sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE);

        try {
            data = sharedPreferences.getString("json", "");
            Log.e("Data", "" + data);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < (data.length()); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                name_list.add(jsonObject.getString("name"));
                String id = jsonObject.getString("id");
                id_list.add(id);

            }
        } catch (Exception ignored) {
        }

        Log.e("id_list_get", "" + id_list);
        Log.e("name_list_get", "" + name_list);
    }


    /**
     * Suggestions are drawn from name_list, so tagging offers only names loaded by
     * getMySharedPreference.
     */
    private void setEditText() {
        ArrayAdapter<String> adapter
                = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_dropdown, name_list);
        comment_box.setAdapter(adapter);
        comment_box.setTokenizer(new SpaceTokenizer2());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the player and sets it to null, which tells onStart to build a new one. The
        // card adapter stops listening until onResume.
        if ( mMediaPlayer != null ) {
            if ( mMediaPlayer.isPlaying() ) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if(postsRecyclerViewAdapter!=null) {
            postsRecyclerViewAdapter.stopListening();
            Log.d("Mumbai","Stop Listening");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the card adapter's listening again and records a screen view when a tracker
        // exists.
        if(postsRecyclerViewAdapter!=null) {
            postsRecyclerViewAdapter.startListening();
            Log.d("Mumbai","Start Listening on Resume");
        }
        if (mTracker != null) {
            mTracker.setScreenName("StoriesActivity4");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    public static final int REQUEST_CODE = 65635;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer.OnCompletionListener mCompletionListener;
    private List<PostsViewHolder> mPostsHolders = new ArrayList<>();
    /**
     * Parallel lists: the id at each index belongs to the name at the same index.
     */
    private List<String> id_list = new ArrayList<>();
    private List<String> name_list = new ArrayList<>();
    MultiAutoCompleteTextView comment_box;
    Typeface font3;
    /**
     * Tags found in the comment being sent, also parallel by index, and cleared at every send.
     */
    private List<String> tagged_id_list = new ArrayList<>();
    private List<String> tagged_name_list = new ArrayList<>();





    /**
     * Holds "track by artist" for the card the pager last settled on.
     */
    public String youtube_search_string;


    @Override
    public void onAudioFocusChange(int i) {

                // Permanent or transient loss pauses a playing preview and dims the card with
                // #40000000, about 25 percent. Gaining focus or a duck request does nothing, so
                // playback does not resume on its own.
                switch (i) {

                    case AudioManager.AUDIOFOCUS_GAIN:

                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (mMediaPlayer != null) {
                            if (mMediaPlayer.isPlaying()) {
                                mMediaPlayer.pause();
                                alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));
                            }
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                        break;

                }


    }

    /**
     * tv is the commenter's name view, the same view setName writes to; civ is the commenter's
     * avatar.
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

        public void setName(String name) {
            TextView userNameView = mView.findViewById(R.id.beat_name);
            userNameView.setText(name);
        }

        public void setComment(String status) {
            TextView userStatusView = mView.findViewById(R.id.beat_greet_tv);
            userStatusView.setText(status);
        }

        public void setUserImage(String thumb_image) {


            CircleImageView userImageView = mView.findViewById(R.id.comment_user_single_image);

            // A null thumbnail skips the load and leaves the recycled view's previous image.
            if (thumb_image != null) {
                Picasso.with(mView.getContext()).load(thumb_image).placeholder(R.drawable.avatar).into(userImageView);
            }
        }

    }

    /**
     * Deletes depth-first, removing every child file or directory before its parent. The first
     * failure stops the walk and returns false, and a null or non-existent path also returns
     * false.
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
     * Deletes the app cache directory, including the directory itself, and ignores the result.
     * Exceptions are printed, not thrown.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String data;
    SharedPreferences sharedPreferences;

    Activity activity;
    String address;
    String mCurrentUserName;
    String mCurrentUserImage;
    String mCurrentUserStatus;
    String mCurrentUserThumbImage;
    String mCurrentUserComments;

    private DatabaseReference mUsersDatabase;

    Random rand;
    DatabaseReference  mPointsReference;
    Tracker mTracker;

    /**
     * Card index from the intent; onStart's delayed task scrolls to it.
     */
    int position;

    int no_of_items;

    private String mCurrent_user_id;

    String my_name;

    String my_thumb_image;

    FirebaseRecyclerAdapter<Posts, PostsViewHolder> postsRecyclerViewAdapter;

    SnapHelper snapHelper;

    PointsUpdate pointsUpdate;

    /**
     * alpha_rl dims the card while playback is paused or focus is lost; alpha_rl_for_youtube is
     * the backdrop behind the video overlay.
     */
    private RelativeLayout alpha_rl,alpha_rl_for_youtube;

}
