/*
 * Shows a horizontally paged, one-card-at-a-time feed of posts read from a Firebase node named by
 * the launching intent. It plays the settled card's audio preview and lets the user like,
 * bookmark, comment on, tag people in and list the likers of each post. onCreate reads the intent,
 * builds the posts query and its FirebaseRecyclerAdapter, whose PostsViewHolder binds each post
 * and attaches per-post database listeners; onStart then scrolls to the requested card and starts
 * its preview after a delay. One MediaPlayer, shared by the scroll listener, card taps, the
 * completion listener and the lifecycle methods, plays previews under audio focus, while an
 * embedded YouTube player fragment shows a card's video over a dimmed overlay. Comments and likers
 * open in bottom sheets backed by their own adapters, which stop listening when dismissed.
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
import android.support.customtabs.CustomTabsIntent;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.github.florent37.tutoshowcase.TutoShowcase;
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
 * Acts as both the YouTube initialization callback and the audio focus listener, so the fragment's
 * initialize calls and every requestAudioFocus call in this class pass this activity itself.
 */
public class StoriesActivity2 extends AppCompatActivity implements YouTubePlayer.OnInitializedListener, AudioManager.OnAudioFocusChangeListener {

    private static final String VIDEO_ID = "QcO7kWA5x4Q";
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
    /**
     * Request code handed to the YouTube library's error dialog in onInitializationFailure when
     * the failure is one the user can recover from.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;
    public static final int REQUEST_CODE = 65635;

    /**
     * Post type values compared with Posts.getPost_type(). A missing type counts as TYPE_1 and
     * gets the older single-image layout, TYPE_3 is written into every new bookmark entry, and
     * TYPE_4 marks a quiz card that shows the quiz layout and plays no preview.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    Tracker mTracker;
    RelativeLayout rl_fullscreen;
    private FirebaseAuth mAuth;
    /**
     * Click-scoped flags for like, comment and bookmark. Each click sets its flag, and the
     * single-value read it starts acts only if the flag is still set, clearing it first, so one
     * click leads to at most one pass of the write logic.
     */
    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private boolean mProcessBookmark = false;
    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseComments;
    private DatabaseReference mDatabaseBookmark;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mRootRef;
    /**
     * Built in onCreate from the intent's address, ordered by the pri child and limited to the
     * last no_of_items entries; it is the only query the feed adapter uses.
     */
    private Query mPostsDatabase;
    private RelativeLayout alpha_rl_for_youtube;
    private RecyclerView mPostsList;
    DatabaseReference mPointsReference;
    private String mCurrent_user_id;
    PointsUpdate pointsUpdate;
    private View mMainView;
    String address;
    /**
     * Number of posts the feed query keeps; get_intent falls back to 50 when the intent has no
     * such extra.
     */
    int no_of_items;
    FirebaseRecyclerAdapter<Posts, PostsViewHolder> postsRecyclerViewAdapter;
    FirebaseRecyclerAdapter<Comments, CommentsViewHolder> firebaseRecyclerAdapter_comment;
    /**
     * Adapter position that onStart scrolls to and whose preview it starts; read from the feed_pos
     * extra, defaulting to 0.
     */
    int position;
    Activity activity;
    Random rand;
    SnapHelper snapHelper;
    MultiAutoCompleteTextView comment_box;
    String mCurrentUserComments;
    String mCurrentUserName;
    String mCurrentUserImage;
    String mCurrentUserStatus;
    String mCurrentUserThumbImage;
    String my_name;
    String my_thumb_image;
    RelativeLayout rl;
    private YouTubePlayer youTubePlayer;
    /**
     * Set to "<track> by <artist>" each time the feed settles on a card, for example "Blue Sky by
     * Some Band".
     */
    public String youtube_search_string;
    public String video_id = "QcO7kWA5x4Q";
    private MediaPlayer mMediaPlayer;
    /**
     * Kept in a field so onStart can attach the same completion behaviour to a new MediaPlayer
     * after onStop has released and nulled the old one.
     */
    private MediaPlayer.OnCompletionListener mCompletionListener;
    /**
     * Rebuilt on every who_liked call; the dismiss listener of the sheet opened by that call stops
     * it.
     */
    FirebaseRecyclerAdapter firebaseRecyclerAdapter_liked;
    Typeface font3;

    private RelativeLayout alpha_rl;
    AudioManager am = null;

    SharedPreferences sharedPreferences;
    /**
     * Parallel lists loaded from shared preferences: name_list at index i is the display name
     * whose user id is id_list at index i. name_list feeds the comment box suggestions, and both
     * map tagged names to ids when a comment is sent.
     */
    private List<String> name_list = new ArrayList<String>();
    private List<String> id_list = new ArrayList<String>();
    /**
     * Tag matches for the comment being sent, also parallel by index. Both are cleared and
     * refilled on every send, so tags never carry over from one comment to the next.
     */
    private List<String> tagged_name_list = new ArrayList<String>();
    private List<String> tagged_id_list = new ArrayList<String>();
    String data;

    /**
     * Holds one comment row. tv and civ are kept so the adapter can attach profile clicks to the
     * name and avatar, and three_dots opens the delete menu, which is made visible only for the
     * current user's own comments.
     */
    public static class CommentsViewHolder extends RecyclerView.ViewHolder {

        TextView tv;
        CircleImageView civ;
        View mView;
        ImageView three_dots;

        public CommentsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            three_dots = mView.findViewById(R.id.three_dots);
            civ = mView.findViewById(R.id.comment_user_single_image);
            tv = mView.findViewById(R.id.beat_name);

        }

        public void setName(String name) {
            TextView arrTv = mView.findViewById(R.id.beat_name);
            arrTv.setText(name);
        }

        public void setComment(String comment) {
            TextView arrTv = mView.findViewById(R.id.beat_greet_tv);
            arrTv.setText(comment);
        }

        /**
         * A null thumbnail starts no load, so a recycled row keeps whatever image it showed
         * before.
         */
        public void setUserImage(String thumb_image) {
            CircleImageView civ = mView.findViewById(R.id.comment_user_single_image);
            if (thumb_image != null){
                Picasso.with(mView.getContext()).load(thumb_image).placeholder(R.drawable.avatar).into(civ);
            }
        }
    }




    /**
     * Binds one feed card. Besides its views it keeps every live database listener together with
     * the reference it is attached to, so a recycled holder can detach the previous post's
     * listener before attaching one for the new post.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {

        TextView no_of_likes;
        ImageButton mLikeBtn;
        ImageButton mLyricsButton;
        ImageButton mBookmarkBtn;
        View mView;
        ImageButton mOverflowBtn;
        ImageButton mCommentsButton;
        TextView no_of_comments;
        ImageView youtubeBtn;
        ImageView youtubeBtn_image;
        ImageView youtubeBtn_small;
        DatabaseReference mDatabaseLike;
        DatabaseReference mDatabaseBookmark;
        FirebaseAuth mAuth;
        CircleImageView user_dp_ib;
        TextView user_name_tv;
        ImageView feedView;
        ImageView apple_music_badge;
        TextView courtesy_itunes_tv;
        LinearLayout ll;
        int window_height;
        int window_width;
        Button quizBtn;
        /**
         * Each reference pairs with the listener of the matching name on the next line; a rebind
         * removes the listener from its stored reference before storing a new pair.
         */
        DatabaseReference likesCountRef, commentsCountRef, likeStateRef, bookmarkStateRef;
        ValueEventListener likesCountListener, commentsCountListener, likeStateListener, bookmarkStateListener, quizListener;



        /**
         * Casts the item view's context to Activity to read the screen size, so cards have to be
         * inflated with an Activity context; window_height later sizes the album art in
         * setPostImage.
         */
        public PostsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            DisplayMetrics displaymetrics = new DisplayMetrics();
            Activity activity = (Activity) mView.getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            window_height = displaymetrics.heightPixels;
            window_width = displaymetrics.widthPixels;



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
            // Each holder builds its own Likes and Bookmarks references and reads the signed-in
            // user from FirebaseAuth whenever a snapshot arrives, so the like and bookmark states
            // need a logged-in user.
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mDatabaseBookmark = FirebaseDatabase.getInstance().getReference().child("Bookmarks");
            mAuth = FirebaseAuth.getInstance();
            quizBtn = mView.findViewById(R.id.quizButton);

        }

        /**
         * Shows the heart red while Likes/<post_key> has a child keyed by the current user's uid
         * and updates live as likes change. The earlier listener is removed first; without that, a
         * recycled card would keep repainting its heart from the previous post's likes.
         */
        public void setLikeBtn(final String post_key){

            if (likeStateListener != null) {
                likeStateRef.removeEventListener(likeStateListener);
            }
            likeStateRef = mDatabaseLike.child(post_key);
            likeStateListener = likeStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())){
                        mLikeBtn.setImageResource(R.drawable.ic_heart_red);
                    }
                    else {
                        mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Listens to the current user's whole Bookmarks node and fills the icon when that node has
         * a child named post_key. The reference is the same for every post, but the listener
         * captures post_key, so it is still replaced on each bind.
         */
        public void setBookmarkBtn(final String post_key){

            if (bookmarkStateListener != null) {
                bookmarkStateRef.removeEventListener(bookmarkStateListener);
            }
            bookmarkStateRef = mDatabaseBookmark.child(mAuth.getCurrentUser().getUid());
            bookmarkStateListener = bookmarkStateRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    if (dataSnapshot.hasChild(post_key)){
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);
                    }
                    else {
                        mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

        }

        /**
         * Selecting the text view is what lets a marquee scroll when the layout asks for one; the
         * artist, user and track name setters below do the same.
         */
        public void setPostDate(String date) {
            TextView post_date = mView.findViewById((R.id.post_date));
            post_date.setText(date);
            post_date.setSelected(true);
        }

        public void setArtistName(String artist_name) {
            TextView post_desc = mView.findViewById(R.id.selectedsong_artist);
            post_desc.setText(artist_name);
            post_desc.setSelected(true);
        }

        public void setUserName(String user_name) {
            TextView post_desc = mView.findViewById(R.id.storiescard_user_name);
            post_desc.setText(user_name);
            post_desc.setSelected(true);
        }

        /**
         * With a thumbnail URL, the large thumbnail and the small play icon are shown and the text
         * button is hidden; with null, only the text button is shown. All three views get the same
         * click handling in onBindViewHolder, so whichever is visible opens the video.
         */
        public void setYoutubeThumb(String youtube_url) {
            ImageView y_t = mView.findViewById(R.id.youtube_btn_with_image);
            ImageView y_t_small = mView.findViewById(R.id.youtube_play);
            ImageView y_t_with_text = mView.findViewById(R.id.youtube_btn);


            if (youtube_url != null) {
                y_t_small.setVisibility(View.INVISIBLE);
                y_t_with_text.setVisibility(View.INVISIBLE);
                y_t_small.setVisibility(View.VISIBLE);
                y_t.setVisibility(View.VISIBLE);
                Picasso.with(mView.getContext()).load(youtube_url).into(y_t);
            } else {
                y_t_small.setVisibility(View.INVISIBLE);
                y_t_with_text.setVisibility(View.VISIBLE);
                y_t.setVisibility(View.INVISIBLE);
            }

        }

        public void setTrackName(String track_name) {
            TextView post_desc = mView.findViewById(R.id.selectedsong_track_name);
            post_desc.setText(track_name);
            post_desc.setSelected(true);

        }

        /**
         * Centers the album art horizontally with a top margin of 15% of the screen height and
         * makes it square with a side of height / 2.1. For a 1920-pixel-tall screen the margin is
         * round(288.0) = 288 and the side is 914.28, truncated to 914. A null URL leaves the view
         * as it was.
         */
        public void setPostImage(String track_image) {
            if (track_image != null) {
                ImageView post_image = mView.findViewById(R.id.front_iv);
                Picasso.with(mView.getContext()).load(track_image).into(post_image);
                Log.d("Photograph Album Image", track_image + " ");
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, (int) Math.round(window_height * 0.15), 0, 0);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                post_image.setLayoutParams(lp);
                int album_art_width = Double.valueOf(window_height / 2.1).intValue();
                post_image.getLayoutParams().height = album_art_width;
                post_image.getLayoutParams().width = album_art_width;
                post_image.requestLayout();
            }
        }

        public void setOldPostImage(String track_image) {
            ImageView post_image = mView.findViewById(R.id.imageViewOldPosts);
            Picasso.with(mView.getContext()).load(track_image).into(post_image);


        }

        public void setUserImage(String user_dp) {
            CircleImageView post_image = mView.findViewById(R.id.storiescard_user_dp);
            Picasso.with(mView.getContext()).load(user_dp).placeholder(R.drawable.avatar).into(post_image);
        }

        /**
         * Places the sticker below the album art (front_iv), full width, with a 100-pixel bottom
         * margin. The layout params are replaced on every bind, so any rules set for this view in
         * XML no longer apply.
         */
        public void setStickerImage(String track_image) {

            ImageView post_image = mView.findViewById(R.id.imageView_for_stickers);
            Picasso.with(mView.getContext()).load(track_image).into(post_image);
            Log.d("Photograph Sticker", track_image + " ");

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.front_iv);
            lp.setMargins(0, 0, 0, 100);
            post_image.setLayoutParams(lp);
            post_image.requestLayout();


        }

        /**
         * The Integer is a packed color value passed straight to setBackgroundColor; null keeps
         * the recycled card's previous color.
         */
        public void setBackgroundColor(Integer track_image) {

            if (track_image != null) {
                RelativeLayout rl = mView.findViewById(R.id.background_color);
                Log.d("Photograph Color", track_image + " ");
                rl.setBackgroundColor(track_image);
            }


        }

        /**
         * The old and new post layouts overlap in the same card; after setNewVisible or
         * setOldVisible exactly one of them is visible.
         */
        public void setNewVisible() {

            RelativeLayout rl_old_posts = mView.findViewById(R.id.forOldPosts);
            RelativeLayout rl_new_posts = mView.findViewById(R.id.forNewPosts);

            rl_old_posts.setVisibility(View.INVISIBLE);
            rl_new_posts.setVisibility(View.VISIBLE);

        }

        public void setOldVisible() {

            RelativeLayout rl_old_posts = mView.findViewById(R.id.forOldPosts);
            RelativeLayout rl_new_posts = mView.findViewById(R.id.forNewPosts);

            rl_old_posts.setVisibility(View.VISIBLE);
            rl_new_posts.setVisibility(View.INVISIBLE);

        }

        /**
         * The quiz view and the regular post share the card. setQuizVisible and setQuizInVisible
         * swap them, the latter using GONE so the hidden quiz view takes no layout space.
         */
        public void setQuizVisible()
        {
            RelativeLayout all_posts = mView.findViewById(R.id.allPosts);
            RelativeLayout quiz_story = mView.findViewById(R.id.quizStory);

            all_posts.setVisibility(View.INVISIBLE);
            quiz_story.setVisibility(View.VISIBLE);
        }

        public void setButtonText(String button_text)
        {
            TextView quiz_button = mView.findViewById(R.id.quizButton);
            quiz_button.setText(button_text);
        }

        public void setQuizFullImage(String full_image)
        {
            ImageView post_image = mView.findViewById(R.id.quizImageView);
            Picasso.with(mView.getContext()).load(full_image).into(post_image);
        }

        public void setQuizInVisible()
        {

            RelativeLayout all_posts = mView.findViewById(R.id.allPosts);
            RelativeLayout quiz_story = mView.findViewById(R.id.quizStory);

            all_posts.setVisibility(View.VISIBLE);
            quiz_story.setVisibility(View.GONE);
        }

    }

    /**
     * Order matters in this method: get_intent has to fill address and no_of_items before the
     * posts query is built from them, and mMediaPlayer has to exist before the completion listener
     * is attached at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stories2);
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        Log.d("giko", "onCreate");
        pointsUpdate = new PointsUpdate();
        font3 = Typeface.createFromAsset(getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
        // Loads the taggable names and ids up front, since setEditText builds the comment box
        // suggestions from name_list whenever a comment sheet opens.
        getMySharedPreference();


        mMediaPlayer = new MediaPlayer();
        rl_fullscreen = findViewById(R.id.fullscreen_content);
        rl = findViewById(R.id.youtube_rl);
        alpha_rl = findViewById(R.id.alpha_rl);
        alpha_rl_for_youtube = findViewById(R.id.alpha_rl_for_youtube);
        // The YouTube overlay starts lightly dimmed; call_another_public_function darkens it each
        // time a video is shown.
        alpha_rl_for_youtube.setBackgroundColor(Color.parseColor("#40000000"));

        position = get_intent();
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mPostsList = findViewById(R.id.stories_recycler_view);

        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user. The uid is captured once here and used to tell the current
        // user's own posts, comments and bookmarks apart from everyone else's.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mRootRef = FirebaseDatabase.getInstance().getReference();

        // The intent decides which database node the feed shows; limitToLast keeps the no_of_items
        // entries with the highest pri values.
        mPostsDatabase = mRootRef.child(address).orderByChild("pri").limitToLast(no_of_items);
        mDatabaseLike = mRootRef.child("Likes");
        mDatabaseComments = mRootRef.child("Comments");
        mDatabaseBookmark = mRootRef.child("Bookmarks");
        rand = new Random();


        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mPointsReference = FirebaseDatabase.getInstance().getReference().child("points");

        // PagerSnapHelper makes each fling settle on exactly one card, which is why the scroll
        // listener can treat the first visible position as the current card.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mPostsList);
        mPostsList.setHasFixedSize(true);

        // Horizontal and reversed, so adapter items are laid out from the end of the row toward
        // its start, and stackFromEnd anchors the content at that end.
        final LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        mPostsList.setLayoutManager(llm);

        Log.d("apple", "Before PostsrecyclerViewAdapter");

        FirebaseRecyclerOptions postsOptions = new FirebaseRecyclerOptions.Builder<Posts>()
                .setQuery(mPostsDatabase, Posts.class)
                .build();

        postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(postsOptions) {

            @Override
            public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storiescard, parent, false);


                return new PostsViewHolder(view);
            }

            @Override
            public Posts getItem(int position) {
                return super.getItem(position);

            }

            @Override
            protected void onBindViewHolder(@NonNull final PostsViewHolder holder, int position, @NonNull final Posts model) {
                // Holders are recycled across post types, so every bind first restores the regular
                // post layout; a quiz bind then switches back to the quiz view.
                holder.setQuizInVisible();
                Log.d("apple", "In PopulateView Holder " + position);

                int stories_post_type = model.getPost_type() != null ? model.getPost_type() : TYPE_1;

                if (stories_post_type == TYPE_4) {
                    holder.setQuizVisible();
                    // Quiz text and image come from the shared quiz_static node, not from the
                    // post. The holder's previous quiz listener is removed first, so each holder
                    // keeps at most one attached.
                    if (holder.quizListener != null) {
                        mRootRef.child("quiz_static").removeEventListener(holder.quizListener);
                    }
                    holder.quizListener = mRootRef.child("quiz_static").addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            Object quiz_button_text = dataSnapshot.child("button_text").getValue();
                            Object quiz_full_image = dataSnapshot.child("full_image").getValue();
                            if(quiz_button_text != null){holder.setButtonText(quiz_button_text.toString());}
                            if(quiz_full_image != null) {holder.setQuizFullImage(quiz_full_image.toString());}
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Opens QuizChoiceActivity; the click listener is set again on every quiz
                    // bind.
                    holder.quizBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent startActivity = new Intent(StoriesActivity2.this,QuizChoiceActivity.class);
                            startActivity(startActivity);
                        }
                    });

                }
                else {

                    // The post's database key addresses its likes, comments and bookmark entry.
                    // The model fields below are copied into finals so the click listeners created
                    // in this bind can use them later.
                    final String post_key = getRef(position).getKey();

                    DatabaseReference mWhoLiked = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
                    DatabaseReference mWhoCommented = FirebaseDatabase.getInstance().getReference().child("Comments").child(post_key);


                    final String artist_name = model.getArtist_name();
                    final String track_name = model.getTrack_name();
                    final String username = model.getUsername();
                    final String user_id = model.getUid();
                    final Long millis = model.getTime();
                    final String gaana = model.getGaana();
                    final String saavn = model.getSaavn();
                    final String wynk = model.getWynk();
                    final String description = model.getDescription();
                    final String track_image = model.getTrack_image();
                    final int frag_style = model.getFrag_style();
                    final String album_name = model.getAlbum_name();
                    final String preview_url = model.getPreview_url();
                    final String itunes_music_url = model.getItunes_music_url();
                    final String youtube_url = model.getYoutube_url();
                    final String youtube_thumb = model.getYoutube_thumb();

                    final Integer post_type = model.getPost_type() != null ? model.getPost_type() : TYPE_1;

                    // Reads the poster's current thumbnail once, so the avatar follows the
                    // poster's profile rather than a value stored in the post; if the node is
                    // absent the avatar keeps its previous image.
                    mRootRef.child("Users").child(user_id).child("thumb_image").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                String image = dataSnapshot.getValue().toString();
                                holder.setUserImage(image);
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });

                    // The badge handler below splits itunes_music_url.
                    Log.d("ITUNES_URL", itunes_music_url + "");

                    Date dateCreated = new Date(millis);
                    GetTimeAgo getTimeAgo = new GetTimeAgo();
                    // Turns the post time in milliseconds into the relative label shown on the
                    // date line.
                    String lastSeenTime = GetTimeAgo.getTimeAgo(millis);

                    holder.setArtistName(artist_name);
                    holder.setUserName(username);
                    holder.setTrackName(track_name);
                    holder.setPostDate(lastSeenTime);
                    holder.setLikeBtn(post_key);
                    holder.setBookmarkBtn(post_key);
                    holder.setYoutubeThumb(youtube_thumb);


                    // Replaces the holder's likes-count listener. The count is the number of
                    // children under Likes/<post_key>, one per user who liked, so three uids there
                    // show "3".
                    if (holder.likesCountListener != null) {
                        holder.likesCountRef.removeEventListener(holder.likesCountListener);
                    }
                    holder.likesCountRef = mWhoLiked;
                    holder.likesCountListener = mWhoLiked.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            int like_integer = (int) dataSnapshot.getChildrenCount();
                            holder.no_of_likes.setText(like_integer + "");
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // Same replace-then-attach pattern for comments, except that a count of zero
                    // hides the label instead of showing 0.
                    if (holder.commentsCountListener != null) {
                        holder.commentsCountRef.removeEventListener(holder.commentsCountListener);
                    }
                    holder.commentsCountRef = mWhoCommented;
                    holder.commentsCountListener = mWhoCommented.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            int comments_integer = (int) dataSnapshot.getChildrenCount();
                            if (comments_integer > 0) {

                                holder.no_of_comments.setVisibility(View.VISIBLE);
                                holder.no_of_comments.setText(comments_integer + "");
                            } else {
                                holder.no_of_comments.setVisibility(View.INVISIBLE);
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                    // TYPE_1 posts show one image in the old layout; every other non-quiz type
                    // shows album art, sticker and background color in the new layout.
                    if(post_type == TYPE_1) {
                        holder.setOldPostImage(model.getImage());
                        holder.setOldVisible();

                    }

                    else {
                        holder.setPostImage(model.getImage());
                        holder.setStickerImage(model.getSticker_image());
                        holder.setBackgroundColor(model.getColor());
                        holder.setNewVisible();

                    }

                    // Opens the current user's own profile screen for their own posts and the
                    // public profile screen for others. A null poster id reaches the toast,
                    // because equals on the non-null current uid returns false for null.
                    holder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (mCurrent_user_id.equals(user_id)) {

                                Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);
                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);

                            } else if (user_id != null) {

                                Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                                profileIntent.putExtra("user_id", user_id);
                                startActivity(profileIntent);

                            } else {
                                Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();

                            }

                        }
                    });

                    // Passes the card's track data to PostStep2 so the user can start a post of
                    // their own from it; is_streamable is sent as true for every card.
                    holder.mOverflowBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent post_step2_intent = new Intent(v.getContext(), PostStep2.class);
                            post_step2_intent.putExtra("image", track_image);
                            post_step2_intent.putExtra("track_name", track_name);
                            post_step2_intent.putExtra("artist_name", artist_name);
                            post_step2_intent.putExtra("preview_url", preview_url);
                            post_step2_intent.putExtra("itunes_music_url", itunes_music_url);
                            post_step2_intent.putExtra("is_streamable", true);
                            post_step2_intent.putExtra("album_name", album_name);

                            v.getContext().startActivity(post_step2_intent);

                        }
                    });

                    // Stops a playing preview first so the preview and the video do not play at
                    // the same time; the small icon and thumbnail below do the same.
                    holder.youtubeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            call_another_public_function(youtube_url);

                        }
                    });

                    holder.youtubeBtn_small.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            call_another_public_function(youtube_url);
                        }
                    });

                    holder.youtubeBtn_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                                mMediaPlayer.stop();
                            }
                            call_another_public_function(youtube_url);
                        }
                    });


                    // Toggles the current user's like. One read of Likes/<post_key> decides the
                    // direction: an existing child for this uid means unlike, which removes it,
                    // greys the heart and takes back points from both users; otherwise the user's
                    // profile is read and copied into a new like entry.
                    holder.mLikeBtn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {

                            mProcessLike = true;


                            mDatabaseLike.child(post_key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (mProcessLike) {

                                        mProcessLike = false;

                                        if (dataSnapshot.hasChild(mAuth.getCurrentUser().getUid())) {

                                            mDatabaseLike.child(post_key).child(mAuth.getCurrentUser().getUid()).removeValue();
                                            holder.mLikeBtn.setImageResource(R.drawable.ic_heart_outline_grey);
                                            pointsUpdate.subtractLikePoints();
                                            pointsUpdate.subtractLikeOthersPoints(user_id);

                                        } else {

                                            mProcessLike = false;
                                            Log.d("RLB LIKE", "I'm in else");

                                            String uid = mAuth.getCurrentUser().getUid();

                                            Log.d("RLB LIKE", " I am Step 1");

                                            final DatabaseReference mRef = mDatabaseLike.child(post_key).child(uid);

                                            Log.d("RLB LIKE", " I am Step 2");

                                            // The like entry stores the liker's name, image,
                                            // status and thumbnail plus the post owner's id, which
                                            // lets who_liked render Users rows straight from
                                            // Likes/<post_key>.
                                            mUsersDatabase.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot userSnapShot) {

                                                    Log.d("RLB LIKE", " I am Step 3");


                                                    mCurrentUserName = userSnapShot.child("name").getValue().toString();
                                                    mCurrentUserImage = userSnapShot.child("image").getValue().toString();
                                                    mCurrentUserStatus = userSnapShot.child("status").getValue().toString();
                                                    mCurrentUserThumbImage = userSnapShot.child("thumb_image").getValue().toString();


                                                    Log.d("RLB LIKE", " I am Step 4");

                                                    Map likeMap = new HashMap();
                                                    likeMap.put("name", mCurrentUserName);
                                                    likeMap.put("image", mCurrentUserImage);
                                                    likeMap.put("status", mCurrentUserStatus);
                                                    likeMap.put("thumb_image", mCurrentUserThumbImage);
                                                    likeMap.put("owner_id", user_id);

                                                    Log.d("RLB LIKE", " I am Step 6");

                                                    mRef.updateChildren(likeMap, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError error, DatabaseReference ref) {

                                                            Log.d("RLB LIKE", " I am Step 7");

                                                            Log.d("RLB LIKE", " I am Step 8");

                                                            // The heart turns red and points are awarded
                                                            // only when no error came back.
                                                            Log.d("RLB LIKE", " I am Step 9");

                                                            if (error != null) {
                                                                Log.d("RLB LIKE", "There's some error while updating");
                                                            } else {
                                                                holder.mLikeBtn.setImageResource(R.drawable.ic_heart_red);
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

                    // Toggles a bookmark at Bookmarks/<current uid>/<post_key>. Removing one
                    // updates the icon and points at once; adding one fills the icon before the
                    // write starts but grants points only when the write succeeds.
                    holder.mBookmarkBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            mProcessBookmark = true;

                            mDatabaseBookmark.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    if (mProcessBookmark) {

                                        mProcessBookmark = false;

                                        if (dataSnapshot.hasChild(post_key)) {

                                            mDatabaseBookmark.child(mCurrent_user_id).child(post_key).removeValue();
                                            holder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_border_white_24dp);
                                            pointsUpdate.subtractBookmarkPoints();
                                            pointsUpdate.subtractBookmarkOthersPoints(user_id);

                                            Log.d("RLB LIKE", "I'm in if");

                                        } else {

                                            mProcessBookmark = false;

                                            holder.mBookmarkBtn.setImageResource(R.drawable.ic_bookmark_white_24dp);

                                            Log.d("RLB LIKE", "I'm in else");

                                            mAuth.getCurrentUser().getUid();

                                            Log.d("RLB LIKE", " I am Step 1");

                                            Log.d("RLB LIKE", " I am Step 2");

                                            // The bookmark is a copy of the post's fields, with
                                            // post_type forced to TYPE_3 and uid set to the
                                            // bookmarking user rather than the poster.
                                            Map bookmarkMap = new HashMap();

                                            bookmarkMap.put("track_name", model.getTrack_name());
                                            bookmarkMap.put("artist_name", model.getArtist_name());
                                            bookmarkMap.put("track_image", model.getTrack_image());
                                            bookmarkMap.put("sticker_image", model.getSticker_image());
                                            bookmarkMap.put("image", model.getImage());
                                            bookmarkMap.put("description", model.getDescription());
                                            bookmarkMap.put("uid", mCurrent_user_id);
                                            bookmarkMap.put("user_thumbnail", model.getUser_thumbnail());
                                            bookmarkMap.put("username", model.getUsername());
                                            bookmarkMap.put("time", model.getTime());
                                            bookmarkMap.put("preview_url", model.getPreview_url());
                                            bookmarkMap.put("itunes_music_url", model.getItunes_music_url());
                                            bookmarkMap.put("album_name", model.getAlbum_name());
                                            bookmarkMap.put("youtube_url", model.getYoutube_url());
                                            bookmarkMap.put("youtube_thumb", model.getYoutube_thumb());
                                            bookmarkMap.put("post_key", model.getPost_key());
                                            bookmarkMap.put("private_boolean", model.getPrivate_boolean());
                                            bookmarkMap.put("post_type", TYPE_3);
                                            bookmarkMap.put("color", model.getColor());

                                            Map bookmarkMap1 = new HashMap();
                                            // A multi-path update from the root, keyed by the
                                            // slash-joined path, writes the whole entry at
                                            // Bookmarks/<uid>/<post_key> in one operation.
                                            bookmarkMap1.put("Bookmarks/" + mCurrent_user_id + "/" + post_key, bookmarkMap);
                                            mRootRef.updateChildren(bookmarkMap1, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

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


                    // Tapping the counts row opens the sheet listing who liked this post.
                    holder.ll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            who_liked(post_key);
                        }
                    });

                    holder.apple_music_badge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // A post without a link, or with one lacking "itunes.apple", opens
                            // nothing.
                            if (itunes_music_url == null) return;
                            // Rewrites the host by splitting on "itunes.apple" and rejoining the
                            // two pieces around "geo.itunes.apple": a link of the form A +
                            // "itunes.apple" + B becomes A + "geo.itunes.apple" + B, with any
                            // remote suffix appended after B.
                            final String[] arr = itunes_music_url.split("itunes.apple");
                            if (arr.length < 2) return;
                            // The suffix node is read on every tap, so a change to it applies to
                            // the next link opened.
                            DatabaseReference dr = FirebaseDatabase.getInstance().getReference().child("itunes_end_url");
                            dr.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The remote "itunes_end_url" value holds a suffix to append
                                    // to the link. The literal "not there" means no suffix, and a
                                    // missing node is treated the same way.
                                    if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {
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


                    // Tapping anywhere else on the card pauses or resumes the preview through
                    // togglePlayPause.
                    holder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            togglePlayPause();
                        }
                    });


                    // Opens the comments sheet for this post, passing the poster's id so comment
                    // points and owner_id go to them.
                    holder.mCommentsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            open_comment_box(post_key, user_id);

                        }
                    });


                    // A post_type value of 4 hides the badge and its courtesy text; every other
                    // value reaching this branch shows them, which also resets a recycled card
                    // that had them hidden.
                    if (stories_post_type == 4) {
                        holder.apple_music_badge.setVisibility(View.INVISIBLE);
                        holder.courtesy_itunes_tv.setVisibility(View.INVISIBLE);
                    }
                    else {
                        holder.apple_music_badge.setVisibility(View.VISIBLE);
                        holder.courtesy_itunes_tv.setVisibility(View.VISIBLE);
                    }

                }
            }

            // Reports whether a package is installed by asking the PackageManager for its info;
            // NameNotFoundException means it is not.
            private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
                try {
                    packageManager.getPackageInfo(packagename, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }


        };

        mPostsList.setAdapter(postsRecyclerViewAdapter);
        postsRecyclerViewAdapter.startListening();
        Log.d("Mumbai", "Start Listening");
        // The list stays hidden until the delayed task in onStart has scrolled it to the requested
        // card.
        mPostsList.setVisibility(View.INVISIBLE);

        Log.d("Faded", "before");
        Log.d("Faded", "after" + position);

        // Starts initializing the YouTube player now, so a player is usually stored before the
        // first video tap.
        call_a_public_function();



        mPostsList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // State 1 is dragging and state 0 is idle; the work is done only once the snap has
                // settled on a card.
                if (newState == 1) {


                } else if (newState == 0) {

                    // With one snapped card on screen, the first visible position is the current
                    // card. When it is adapter position 0, a toast points the user to the main
                    // page for more stories.
                    int index = llm.findFirstVisibleItemPosition();

                    Log.d("Rivi", index + " ");

                    if (index == 0) {
                        Toast.makeText(getApplicationContext(), "Scroll Down on Main Page for more Stories!", Toast.LENGTH_SHORT).show();
                    }

                    mPostsList.scrollToPosition(index);

                    Posts model = postsRecyclerViewAdapter.getItem(index);

                    String preview = model.getPreview_url();

                    // Any open video container is hidden when the feed moves to another card.
                    rl.setVisibility(View.INVISIBLE);

                    String artistname = model.getArtist_name();
                    String song_name = model.getTrack_name();
                    youtube_search_string = song_name + " by " + artistname;

                    // The settled card's preview starts only when audio focus is granted and never
                    // for a quiz card; a null post_type plays like a regular post.
                    int result = am.requestAudioFocus(StoriesActivity2.this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                        if (model.getPost_type() != null && model.getPost_type() != TYPE_4){
                            music_player(preview);
                        }
                        else if (model.getPost_type() == null) {
                            music_player(preview);
                        }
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

            // When a preview finishes on a card at adapter position 1 or higher, that same card's
            // YouTube video is opened through call_another_public_function; at position 0 nothing
            // happens.
            mMediaPlayer.setOnCompletionListener(mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                    int current_track = llm.findFirstVisibleItemPosition(); //returns the position of the current item

                    int forward_track = current_track - 1 ;

                    if(forward_track >=0){

                        Posts model = postsRecyclerViewAdapter.getItem(current_track);



                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.stop();
                        }

                        call_another_public_function(model.getYoutube_url());

                    }

                }

            });

        }


    }

    /**
     * Opens a lyrics search page for the given name in a Custom Tab. The name is URL-encoded as
     * UTF-8, so "Blue Sky" becomes "Blue+Sky" before it is appended to the search path; the tab is
     * pinned to one browser package and themed with the colors, close icon and slide animations
     * set below.
     */
    private void open_song_lyrics(String song_name) throws UnsupportedEncodingException {

        String url = "https://www.musixmatch.com/search/";
        String encoded_track_name = URLEncoder.encode(song_name, "utf-8");
        String final_url = url + encoded_track_name;

        int titleTextColor = Color.parseColor("#1A2332");
        int statusbarColor = Color.parseColor("#49E9BD");


        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(titleTextColor);
        builder.setSecondaryToolbarColor(statusbarColor);
        builder.addDefaultShareMenuItem();
        Bitmap shareButtonIcon = BitmapFactory.decodeResource(this.getResources(), android.R.drawable.ic_menu_share);
        int[] startingIntRange = {1, 2, 3, 4};
        builder.enableUrlBarHiding();
        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_arrow_back));
        builder.setStartAnimations(this, R.anim.slide_in_right, R.anim.slide_out_left);
        builder.setExitAnimations(this, android.R.anim.slide_in_left, android.R.anim.slide_out_right);

        CustomTabsIntent customTabsIntent = null;
        customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage("com.android.chrome");
        customTabsIntent.launchUrl(this, Uri.parse(final_url));
    }


    /**
     * Reads the three launch extras into fields and returns feed_pos, defaulting to 0. address has
     * no default, and onCreate builds the posts query from it, so the launching intent has to
     * supply it.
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


        Log.d("giko", "onSTart");
        // onStop releases and nulls the player, so a restart builds a fresh one and reattaches the
        // stored completion listener; on the first start the player made in onCreate is kept.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
        }
        Log.d("I was called", "onStart");




        // Poll1 in the Stories2_1 preferences records whether the swipe tutorial has been shown;
        // it is written back on every start, as 1 once the tutorial has appeared.
        SharedPreferences mSharedPreference_1_1 = getApplicationContext().getSharedPreferences("Stories2_1", Context.MODE_PRIVATE);
        int mPoll1 = mSharedPreference_1_1.getInt("Poll1", 0);


        // The swipe tutorial is shown only the first time
        if (mPoll1 == 0) {

            mPoll1++;

             final TutoShowcase tutoShowcase = TutoShowcase.from(this)
                    .setContentView(R.layout.tuto_stories)
                    .on(R.id.stories_recycler_view)
                    .displaySwipableLeft()
                    .duration(3000)
                    .show();

            // Dismisses the tutorial after 3000 ms, matching the duration given to the showcase.
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    tutoShowcase.dismiss();
                }
            };

            mPostsList.postDelayed(mRunnable, 3000);

        }

        SharedPreferences.Editor mEditor1_1 = mSharedPreference_1_1.edit();
        mEditor1_1.putInt("Poll1", mPoll1);
        mEditor1_1.commit();



        // Four seconds after each start, the list scrolls to the launch position and becomes
        // visible, and that card's preview starts if audio focus is granted. If the adapter has no
        // items by then, only the scroll and the reveal happen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Log.d("apple in run", position + "");

                mPostsList.scrollToPosition(position);

                Log.d("apple call c in run", position + "");

                mPostsList.setVisibility(View.VISIBLE);

                if (postsRecyclerViewAdapter.getItemCount() > 0) {

                    Log.d("apple no_of_items", postsRecyclerViewAdapter.getItemCount() + "");

                    Posts model = postsRecyclerViewAdapter.getItem(position);

                    String preview = model.getPreview_url();

                    int result = am.requestAudioFocus(StoriesActivity2.this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                    // Same focus and post-type rule as in the scroll listener: quiz cards get no
                    // preview.
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

                        if (model.getPost_type() != null && model.getPost_type() != TYPE_4){
                            music_player(preview);
                        }
                        else if (model.getPost_type() == null) {
                            music_player(preview);
                        }
                    }
                }

            }
        }, 4000);

    }


    /**
     * Shows the video container over a darker overlay and plays videoId in the embedded player; a
     * null id only shows a toast.
     */
    private void call_another_public_function(final String videoId) {
        if (videoId != null) {
            final YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.youtube_player_fragment1);


            final RelativeLayout rl = findViewById(R.id.youtube_rl);
            final RelativeLayout alpha = findViewById(R.id.alpha_rl_for_youtube);


            // The overlay click is reattached each time a video is shown; it hides the container
            // and pauses the video but does not resume the preview.
            alpha.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    rl.setVisibility(View.INVISIBLE);
                    if (youTubePlayer != null)
                    {
                        youTubePlayer.pause();
                    }
                }
            });



            rl.setVisibility(View.VISIBLE);
            alpha.setBackgroundColor(Color.parseColor("#CC000000"));

            // initialize() is asynchronous and replaces any stored player, so it runs only while
            // youTubePlayer is null, and then the video is not loaded on this tap. It plays on a
            // later tap, once onInitializationSuccess has stored the player.
            if (youTubePlayer != null) {

                // Turning to landscape makes the player fullscreen, and the player takes control
                // of screen orientation while fullscreen.
                youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE| YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                youTubePlayer.loadVideo(videoId);


            } else {
                youTubePlayerFragment.initialize(DEVELOPER_KEY, this);
                // The player is only set once onInitializationSuccess has run
                if (youTubePlayer != null) {
                    youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE| YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
                    youTubePlayer.loadVideo(videoId);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "YouTube Video for this song is not available", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Starts the embedded player's asynchronous initialization when the activity is created; the
     * result arrives in onInitializationSuccess or onInitializationFailure.
     */
    private void call_a_public_function() {

        YouTubePlayerSupportFragment youTubePlayerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager()
                .findFragmentById(R.id.youtube_player_fragment1);

        RelativeLayout rl = findViewById(R.id.youtube_rl);

        youTubePlayerFragment.initialize(DEVELOPER_KEY, this);

    }


    /**
     * Stores the player that call_another_public_function later uses to load videos.
     */
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        youTubePlayer = player;
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
    }

    /**
     * Recoverable problems get the library's own error dialog; any other failure gets a long toast
     * with the result's text.
     */
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult e) {
        if (e.isUserRecoverableError()) {
            e.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            String errorMessage =
                    String.format("There was an error initializing the YouTubePlayer (%1$s)", e.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Loads url into the shared player and starts it once prepared. setDataSource needs a reset
     * player, so the player is reset whether or not it was playing. prepareAsync returns at once,
     * and the prepared callback calls togglePlayPause, which finds the player not playing,
     * requests focus and starts it. A null url or released player does nothing, and an IOException
     * is only printed.
     */
    private void music_player(String url) {
        if (mMediaPlayer != null && url != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.reset();
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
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
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses and dims the overlay when playing; otherwise starts playback only if audio focus is
     * granted and clears the overlay.
     */
    private void togglePlayPause() {

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                alpha_rl.setBackgroundColor(Color.parseColor("#60000000"));
            } else {
                int result = am.requestAudioFocus(StoriesActivity2.this, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
                if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    mMediaPlayer.start();
                    alpha_rl.setBackgroundColor(Color.parseColor("#00000000"));

                }
            }

        }
    }

    /**
     * Releases the player if onStop has not already done so, gives up audio focus and empties the
     * app's cache directory.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("Superman", "onDestroy called");

        /* This is to Release the Memory consumed by the multimedia mMediaPlayer */
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (am != null) {
            am.abandonAudioFocus(this);
        }
        deleteCache(this);

    }


    /**
     * Deletes the app's whole cache directory, the directory itself included; any exception is
     * printed and swallowed.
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
     * Deletes depth-first, children before their directory, so each directory is empty by the time
     * it is deleted. It returns false at the first child that fails, leaving the remaining
     * children in place, and also for null or a path that is neither a file nor a directory.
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
     * Opens a bottom sheet that lists Comments/<post_key> live and lets the user post a new
     * comment with tags. post_key_obtained addresses the comments, and respective_user_id is the
     * post owner, who is recorded as owner_id and receives points.
     */
    private void open_comment_box(final String post_key_obtained, final String respective_user_id) {

        final DatabaseReference mWhoCommented = mDatabaseComments.child(post_key_obtained);


        FirebaseRecyclerOptions commentOptions = new FirebaseRecyclerOptions.Builder<Comments>()
                .setQuery(mWhoCommented, Comments.class)
                .build();

        firebaseRecyclerAdapter_comment = new FirebaseRecyclerAdapter<Comments, CommentsViewHolder>(commentOptions) {
            @Override
            public CommentsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_single_layout, parent, false);

                return new CommentsViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final CommentsViewHolder holder, final int position, @NonNull final Comments model) {

                holder.setName(model.getName());
                holder.setComment(model.getComment());
                holder.setUserImage(model.getThumb_image());

                final String user_id = model.getUser_id();


                // Only the author of a comment sees the menu for deleting it.
                if (model.getUser_id().equals(mCurrent_user_id)) {

                    holder.three_dots.setVisibility(View.VISIBLE);

                } else {
                    holder.three_dots.setVisibility(View.INVISIBLE);
                }

                holder.three_dots.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final PopupMenu popup = new PopupMenu(StoriesActivity2.this, v);
                        //inflating menu from xml resource
                        popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());
                        //adding click listener

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // The action is chosen by the menu item's title, so the popup
                                // menu's delete item has to keep the exact title "Delete".
                                if (item.getTitle().toString().equals("Delete")) {
                                    // getAdapterPosition returns NO_POSITION when the row is no
                                    // longer in the adapter, and the delete is skipped then.
                                    int current_position = holder.getAdapterPosition();
                                    if (model.getUser_id().equals(mCurrent_user_id) && current_position != RecyclerView.NO_POSITION) {

                                        // The comment is deleted by the key at the row's current
                                        // adapter position, only after ownership is checked again.
                                        mWhoCommented.child(getRef(current_position).getKey()).setValue(null)
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid) {
                                                        // Points are taken back from the commenter and the
                                                        // post owner only after the delete succeeds.
                                                        if (firebaseRecyclerAdapter_comment != null) {
                                                            firebaseRecyclerAdapter_comment.notifyDataSetChanged();
                                                            pointsUpdate.subtractCommentPoints();
                                                            pointsUpdate.subtractCommentOthersPoints(respective_user_id);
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


                // The avatar and the name both open the commenter's profile, using the own-profile
                // screen when the commenter is the current user.
                holder.civ.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {

                            Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        } else if (user_id != null) {

                            Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        } else {

                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();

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

                        } else if (user_id != null) {

                            Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        } else {

                            Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();

                        }


                    }
                });



            }
        };

        // A new adapter is built for every opening; it starts listening before the sheet shows and
        // stops when the sheet is dismissed, so each one listens only while its sheet is open.
        firebaseRecyclerAdapter_comment.startListening();


        final BottomSheetDialog dialog = new BottomSheetDialog(this);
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
        dialog.show();


        final RecyclerView recyclerView = dialog.findViewById(R.id.comment_recycler_view);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list uses the adapter field, which the delete handler also notifies after a
        // successful delete.
        recyclerView.setAdapter(firebaseRecyclerAdapter_comment);

        final ImageButton comment_arrow = dialog.findViewById(R.id.comment_arrow);
        comment_box = dialog.findViewById(R.id.commentBox);
        // comment_box has to be assigned before this call, because setEditText configures that
        // field.
        setEditText();


        comment_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String comment_text = comment_box.getText().toString();

                // Empty input is ignored. The send arrow stays disabled until the write completes
                // or the profile lookup is cancelled, which stops duplicate sends.
                if (!comment_box.getText().toString().isEmpty()) {

                    comment_arrow.setEnabled(false);


                    // Tagged names are rendered in italics, so they are picked out of the HTML form of the text
                    Pattern MY_PATTERN = Pattern.compile(Pattern.quote("<i>") + "(.*?)" + Pattern.quote("</i>"));
                    Matcher mat = MY_PATTERN.matcher(Html.toHtml(comment_box.getText()));
                    // Tags belong to this comment only
                    tagged_name_list.clear();
                    tagged_id_list.clear();
                    // Each italic run is a candidate tag; only names found in name_list are kept,
                    // paired with the id at the same index. For example, with name_list [a, b] and
                    // id_list [u1, u2], an italic "b" adds b and u2.
                    while (mat.find()) {
                        Log.d("Yoyo", mat.group(1));
                        String tag_name = mat.group(1);


                        if (name_list.contains(tag_name)) {
                            int index = name_list.indexOf(tag_name);
                            String current_id = id_list.get(index);
                            Log.e("tag_id", current_id);
                            tagged_name_list.add(tag_name);
                            tagged_id_list.add(id_list.get(index));

                        }
                    }

                    // The single read of the Comments node serves only as a trigger; the flag
                    // makes the write logic run once per send.
                    mProcessComment = true;

                    mDatabaseComments.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (mProcessComment) {

                                mProcessComment = false;

                                final String uid = mAuth.getCurrentUser().getUid();
                                // push() creates a unique, time-ordered key on the client, so the
                                // new comment's location is known before anything is written.
                                final String pushId = mDatabaseComments.child(post_key_obtained).push().getKey();
                                final DatabaseReference mRef = mDatabaseComments.child(post_key_obtained).child(pushId);

                                mUsersDatabase.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot userSnapShot) {

                                        mCurrentUserName = userSnapShot.child("name").getValue().toString();
                                        mCurrentUserImage = userSnapShot.child("image").getValue().toString();
                                        mCurrentUserThumbImage = userSnapShot.child("thumb_image").getValue().toString();
                                        mCurrentUserComments = comment_text;
                                        // The box is cleared as soon as the profile has been read,
                                        // before the write completes; the stored comment is the
                                        // text already captured in comment_text.
                                        comment_box.setText("");


                                        // Tags are keyed by the tagged user's id, so tagging the
                                        // same user twice yields one entry. The stored name has
                                        // its @ removed, and the timestamp is filled in by the
                                        // server.
                                        Map comment_tag = new HashMap();

                                        for (int x = 0; x < tagged_id_list.size(); x++) {
                                            String current_user_id = tagged_id_list.get(x);
                                            Log.d("sunday1", current_user_id);
                                            String current_user_name = tagged_name_list.get(x);
                                            Log.d("sunday2", current_user_name);
                                            Map current_user = new HashMap();
                                            current_user.put("name", current_user_name.replace("@", ""));
                                            current_user.put("my_name", mCurrentUserName);
                                            current_user.put("post_id", post_key_obtained);
                                            current_user.put("id", current_user_id);
                                            current_user.put("timestamp", ServerValue.TIMESTAMP);
                                            current_user.put("my_thumb_image", mCurrentUserThumbImage);
                                            current_user.put("post_owner_id", respective_user_id);
                                            Log.d("sunday3", current_user_id);
                                            Log.d("sunday4", current_user_name);
                                            comment_tag.put(current_user_id, current_user);
                                        }


                                        Map commentMap = new HashMap();
                                        commentMap.put("name", mCurrentUserName);
                                        commentMap.put("image", mCurrentUserImage);
                                        commentMap.put("comment", mCurrentUserComments);
                                        commentMap.put("thumb_image", mCurrentUserThumbImage);
                                        commentMap.put("owner_id", respective_user_id);
                                        commentMap.put("user_id", uid);
                                        commentMap.put("tags", comment_tag);

                                        // Writes the comment fields to the new push location. On
                                        // success the list scrolls to the last comment after 500
                                        // ms and points go to both users; in either outcome the
                                        // send arrow is enabled again.
                                        mRef.updateChildren(commentMap, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(DatabaseError error, DatabaseReference ref) {

                                                if (error == null) {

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
                                                    pointsUpdate.addCommentOthersPoints(respective_user_id);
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
     * Shows the users who liked post_key in a bottom sheet. Each like entry is read as a Users
     * record, which works because the like click stores name, status and thumbnail there; the
     * entry's key is the liker's uid. Unlike the other profile handlers, this one has no toast
     * branch.
     */
    private void who_liked(final String post_key) {

        DatabaseReference mWhoLiked = mDatabaseLike.child(post_key);

        FirebaseRecyclerOptions likeOptions = new FirebaseRecyclerOptions.Builder<Users>()
                .setQuery(mWhoLiked, Users.class)
                .build();

        firebaseRecyclerAdapter_liked = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(likeOptions) {
            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout_2, parent, false);

                return new UsersActivity.UsersViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(UsersActivity.UsersViewHolder holder, int position, Users model) {


                holder.setName(model.getName());
                holder.setStatus(model.getStatus());
                holder.setUserImage(model.getThumb_image());

                final String user_id = getRef(position).getKey();

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (mCurrent_user_id.equals(user_id)) {

                            Intent profileIntent = new Intent(getApplicationContext(), MyOwnProfile.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        } else if (user_id != null) {

                            Intent profileIntent = new Intent(getApplicationContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        }
                    }

                });

            }
        };


        firebaseRecyclerAdapter_liked.startListening();


        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        dialog.setContentView(R.layout.liked_dialog);
        dialog.setCanceledOnTouchOutside(true);
        // Listening stops when the sheet is dismissed, through the listener set just below.
        dialog.show();
        dialog.setTitle("Liked By");
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                firebaseRecyclerAdapter_liked.stopListening();
            }
        });

        final RecyclerView liked_recycler_view = dialog.findViewById(R.id.liked_recycler_view);

        liked_recycler_view.setHasFixedSize(true);
        liked_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        liked_recycler_view.setAdapter(firebaseRecyclerAdapter_liked);


    }

    /**
     * Pauses and dims the overlay on a permanent or a short loss of focus. Regaining focus does
     * not restart playback, so the user resumes by tapping the card; ducking requests match no
     * case and are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {

        switch (focusChange) {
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
                // Lost focus for a short time, but it will get back
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        alpha_rl.setBackgroundColor(Color.parseColor("#40000000"));

                    }
                }
                break;
        }

    }

    /**
     * Fills name_list and id_list from a JSON array stored under json in the tag preferences,
     * where each object needs a name and an id. Any failure ends loading silently and keeps the
     * entries added before it.
     */
    private void getMySharedPreference() {
        sharedPreferences = getSharedPreferences("tag", MODE_PRIVATE);
        // get json string from sharedPreference.
        try {
            data = sharedPreferences.getString("json", "");
            Log.e("Data", "" + data);
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < data.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                name_list.add(name);
                String id = jsonObject.getString("id");
                id_list.add(id);
            }

        } catch (Exception e) {
        }
        Log.e("id_list_get", "" + id_list);
        Log.e("name_list_get", "" + name_list);
    }

    /**
     * Uses name_list as the dropdown source and SpaceTokenizer2 to decide which part of the typed
     * text each suggestion completes.
     */
    private void setEditText() {
        ArrayAdapter<String> nameAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.my_dropdown, name_list);
        comment_box.setAdapter(nameAdapter);
        comment_box.setTokenizer(new SpaceTokenizer2());
    }

    /**
     * Stops and releases the player so no preview plays while the screen is hidden, and stops the
     * feed adapter's database listeners; onStart and onResume restore both.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("giko", "onStop");

        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();

            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

        if (postsRecyclerViewAdapter != null) {
            postsRecyclerViewAdapter.stopListening();
            Log.d("Mumbai", "Stop Listening");
        }


    }


    /**
     * Restarts the feed adapter and reports a screen view to the analytics tracker under the name
     * set here.
     */
    @Override
    protected void onResume() {
        super.onResume();


        Log.d("giko", "onResume");
        if (postsRecyclerViewAdapter != null) {
            postsRecyclerViewAdapter.startListening();
            Log.d("Mumbai", "Start Listening on Resume");
        }

        if(mTracker != null){
            mTracker.setScreenName("MyMainActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }


    }

    /**
     * Playback is not paused here; it stops only in onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("giko", "onPause");


    }


}
