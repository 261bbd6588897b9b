/*
 * Builds the home screen: the signed-in user's feed from UserFeed/<uid> shown in a two-column
 * staggered grid, a greeting kept live from beat_home, and buttons that lead to the music match,
 * chatbot, quiz, profile and stories screens. Fetching_posts makes the first FirebaseUI adapter
 * over the last 50 entries ordered by pri, and each adapter's getItem reverses the order so the
 * highest pri comes first. A pull to refresh raises mCurrentPage, and Fetching_more_posts calls
 * releasePosts before it builds a second adapter with a larger limit. Quiz cards (post_type 3)
 * attach per-holder listeners that removeQuizListeners detaches again on rebind or release.
 * onDestroyView frees the feed listeners and the beat_home listener.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ChatbotFeature.ChatbotActivity;
import in.app.symphony.symphonychat.MusicMatch.MusicMatchFirstStep;
import in.app.symphony.symphonychat.MusicMatch.RegisterMusicMatch;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.Quiz_Feature.QuizChoiceActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity2;

/**
 * Refresh events arrive through onRefresh. Button and card clicks go through anonymous listeners
 * set in onCreateView and in the adapters, not through the interface onClick at the end.
 */
public class HomeFragment extends Fragment implements com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * getItemViewType maps position % 4 onto these four types. onPreDraw then scales the card
     * height by 1, 3/4, 9/10 or 4/5, so neighbouring cards differ in height.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    /**
     * Passed to startActivityForResult for the overlay permission screen and matched again in
     * onActivityResult. 65535 still fits in the lower 16 bits that support-library fragments allow
     * for request codes.
     */
    public static final int REQUEST_CODE = 65535;

    private View mMainView;
    private RecyclerView mPostsList;
    /**
     * Holds the current feed query and is reassigned by each fetch method. releasePosts removes
     * mPostsChangeListener from whatever this field holds, so the field must still point at the
     * query that listener was added to.
     */
    private Query mPostsDatabase;
    private FirebaseAuth mAuth;
    /**
     * Set from FirebaseAuth in onCreateView and used in every feed, quiz and profile path below.
     */
    private String mCurrent_user_id;
    /**
     * The page number multiplies the page size to give the query limit. Page 1 loads 50 entries,
     * and after one refresh page 2 loads 100.
     */
    private int mCurrentPage = 1;
    private Query mNotifCount;
    /**
     * Set from getItemCount whenever a non-quiz card is bound. The delayed check in onRefresh
     * reads it to decide where to scroll.
     */
    private int count;

    /**
     * The page size. Every query limit and every no_of_items extra is this value times
     * mCurrentPage.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 50;
    private String last_key;
    /**
     * Item count remembered at the end of the previous refresh check. If count equals it, the last
     * refresh brought no new cards.
     */
    private int prev_count;

    /**
     * Fetching_posts creates adapter 1 and each refresh creates a new adapter 2. releasePosts
     * stops whichever of the two exist.
     */
    FirebaseRecyclerAdapter postsRecyclerViewAdapter1;
    FirebaseRecyclerAdapter postsRecyclerViewAdapter2;
    TextView beat_greet_tv;

    /**
     * The default greeting until beat_home/show arrives. Its current value is sent to the chatbot
     * as the "show" extra.
     */
    String text_show="Hey There!";
    /**
     * Replaced by beat_home/actual when that value is present. Its current value is sent to the
     * chatbot as the "actual" extra.
     */
    String text_actual="Hi";


    ImageButton circleButton ;
    DatabaseReference mRootRef;

    com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout swipyRefreshLayout;

    PointsUpdate pointsUpdate;
    /**
     * Kept so that onDestroyView can detach it from beat_home. Without that, the greeting listener
     * would keep writing to a destroyed view.
     */
    private ValueEventListener mBeatHomeListener;
    /**
     * The value listener on the current feed query. Each fetch replaces it, and releasePosts
     * removes it before the query is rebuilt.
     */
    private ValueEventListener mPostsChangeListener;

    /**
     * A callback shape that takes the clicked view and its adapter position.
     */
    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    /**
     * Builds the view and wires everything in order. mAuth and the user id come first because the
     * listeners, the queries and the writes all use them. Every time the view is created, this
     * method rewrites the fixed quiz entry UserFeed/<uid>/1 and stores a server timestamp in
     * new_app/<uid>.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.activity_home_fragment, container, false);

        Button match_button = mMainView.findViewById(R.id.match_button);
        mAuth = FirebaseAuth.getInstance();
        // A user must be signed in. If getCurrentUser() returns null, this line throws a
        // NullPointerException before the view exists.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();


        match_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This reads music_match_entire/<uid> once, on click, so mRootRef, which is
                // assigned further down in onCreateView, is already set by then. If the node
                // exists, MusicMatchFirstStep opens; otherwise RegisterMusicMatch opens. If the
                // read is cancelled, nothing happens.
                mRootRef.child("music_match_entire").child(mCurrent_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Intent musicMatchIntent = new Intent(getContext(), MusicMatchFirstStep.class);
                            startActivity(musicMatchIntent);
                        } else {
                            Intent musicMatchIntent = new Intent(getContext(), RegisterMusicMatch.class);
                            startActivity(musicMatchIntent);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });


            }
        });


        // setTextOnBeatGreet fills this view. The listener it installs keeps a reference to the
        // view.
        beat_greet_tv = mMainView.findViewById(R.id.beat_greet_tv);


        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        // The root reference must be set before Fetching_posts, setTextOnBeatGreet and the
        // UserFeed writes below, because all of them use it.
        mRootRef = FirebaseDatabase.getInstance().getReference();

        RippleBackground rippleBackground=mMainView.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        // Registers this fragment, so a swipe calls onRefresh, which loads the next page.
        swipyRefreshLayout = (com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout) mMainView.findViewById(R.id.swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);

        circleButton = mMainView.findViewById(R.id.circleButton);
        pointsUpdate = new PointsUpdate();

        Log.d("I was called","onCreateView");


        setHasOptionsMenu(true);

        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        // Adapter updates do not change the RecyclerView's own size, so content changes skip a
        // full relayout of the list itself.
        mPostsList.setHasFixedSize(true);

        // Item offsets are in pixels. With 16, each card gets 16 left and right, 8 at the bottom,
        // and 16 on top only at adapter position 0.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);

        Log.d("Hello", "HomeFragment            onStart");

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        Log.d("I was called","onStart");
        Log.d("Hello", "HomeFragment            onCreateView");

        // mCurrentPage is still 1 here, so the first query uses limitToLast(50).
        Fetching_posts();
        // Quiz Post
        mRootRef.child("UserFeed").child(mCurrent_user_id).child("1").child("post_type").setValue(3);
        // The quiz card always lives at the fixed key "1", so each rewrite overwrites the same
        // entry instead of adding a new one. Its pri of "q" is also what the card click handlers
        // test to open the quiz choice screen.
        mRootRef.child("UserFeed").child(mCurrent_user_id).child("1").child("pri").setValue("q");

        // New App Feature
        mRootRef.child("new_app").child(mCurrent_user_id).setValue(ServerValue.TIMESTAMP);


        mNotifCount = FirebaseDatabase.getInstance().getReference().child("notifs").child(mCurrent_user_id).startAt("false").endAt("false");

        // Installs a listener that stays attached until onDestroyView. The greeting therefore
        // follows beat_home live.
        setTextOnBeatGreet();

        circleButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Points are added before the chatbot opens, on
                                                // every tap.
                                                pointsUpdate.addChatbotPoints();

                                                Intent chatbotIntent = new Intent(getContext(),ChatbotActivity.class);
                                                // The "actual" and "show" extras carry whatever
                                                // beat_home last delivered, or the field defaults if
                                                // it has not answered yet.
                                                chatbotIntent.putExtra("name","chatbot");
                                                chatbotIntent.putExtra("actual",text_actual);
                                                chatbotIntent.putExtra("show",text_show);

                                                startActivity(chatbotIntent);

                                            }
                                        }
        );


        return mMainView;
    }

    /**
     * Keeps the greeting in sync with beat_home through a persistent listener. For example, if
     * beat_home holds {actual:"A"} with no show child, text_actual becomes "A" and the TextView
     * reads "Hi There". text_show keeps its previous value, so the chatbot still receives the
     * older show text.
     */
    private void setTextOnBeatGreet() {

        mBeatHomeListener = mRootRef.child("beat_home").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Object actual = dataSnapshot.child("actual").getValue();
                Object show = dataSnapshot.child("show").getValue();

                // A missing actual leaves the previous text_actual in place instead of clearing
                // it.
                if(actual != null) {
                     text_actual = actual.toString();
                }
                if(show!=null) {
                    text_show = show.toString();

                    beat_greet_tv.setText(text_show);
                }
                else{
                    // This fallback text is only shown on screen. text_show is not changed, so it
                    // can differ from what the chatbot receives.
                    beat_greet_tv.setText("Hi There");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Shows the action bar again every time the fragment resumes, in case another screen hid it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("Hello", "HomeFragment            onResume");
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    }

    /**
     * No work happens here. The adapters start listening inside the fetch methods instead of in
     * onStart.
     */
    @Override
    public void onStart() {
        super.onStart();


    }


    /**
     * Adds the same spacing around every card. The only exception is the extra top space, which is
     * reserved for the item at adapter position 0.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            // With a space of 16, this gives a bottom offset of 8. Any space below 8 would give a
            // negative bottom offset, pulling cards closer together.
            outRect.bottom = mSpace - 8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    /**
     * prev_page is computed before the page number goes up. From page 1, prev_page is 50, the page
     * becomes 2, and the refetch asks for 100 entries. The spinner is cleared at once, while the
     * scroll waits 5000 ms on the calling thread's looper for the new adapter to bind. For
     * example, with 60 entries in the feed, the first refresh sees count 60 against prev_count 0
     * and scrolls to 50. A second refresh sees 60 against 60 and scrolls to 59.
     */
    @Override
    public void onRefresh(com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {

        Log.e("Here", "On Refereshing");
        final int prev_page = TOTAL_ITEMS_TO_LOAD * mCurrentPage;
        mCurrentPage++;
        Fetching_more_posts();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("countabc", "count    " + count);
                Log.d("countabc", "prev_count    " + prev_count);

                // The first branch applies when the count changed and at least one full page
                // existed. It jumps to the first card of the newly loaded page; otherwise the list
                // goes to the last card.
                if ((count != prev_count) && (count >= TOTAL_ITEMS_TO_LOAD)) {
                    Log.e("here", "in else");
                    mPostsList.scrollToPosition(prev_page);

                } else {
                    Log.e("here", "in if");
                    mPostsList.scrollToPosition(count - 1);
                }

                // Saved so the next refresh can tell whether it brought more cards.
                prev_count = count;
            }
        }, 5000);
        swipyRefreshLayout.setRefreshing(false);

    }

    /**
     * Does nothing below API 23, because overlay permission there is granted at install. On API 23
     * and above without the grant, it opens the system overlay settings screen for this package,
     * and the answer comes back through onActivityResult.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                /** request permission via start activity for result */
                Log.d("RLBNN", "requested");
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }


    /**
     * Asks Settings.canDrawOverlays again instead of reading resultCode, so the outcome depends on
     * the permission's actual state. On a grant, it only writes a log line.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    Log.d("RLBNN", "granted");


                }
            }
        }
    }

    /**
     * Caches the card views. The two quiz listener fields belong to the fragment's
     * removeQuizListeners, which must detach them before the holder is rebound. user_dp_ib and
     * user_image_tv are found by the same id, so hiding one hides the avatar that takes profile
     * clicks.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {

        View mView;
        ImageButton mLyricsButton;
        DatabaseReference mDatabaseLike;
        FirebaseAuth mAuth;
        ImageView track_image_tv;
        ImageView apple_music_small;
        TextView user_name_view;
        ImageView new_icon;
        CircleImageView user_dp_ib;
        CircleImageView user_image_tv;
        RelativeLayout new_quiz_rl;
        /**
         * These are non-null only while the holder shows a quiz card. They record what
         * removeQuizListeners has to detach from new_quiz_index/<uid> and quiz_static/small_image.
         */
        ValueEventListener quizIndexListener;
        ValueEventListener quizImageListener;

        public PostsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

            user_dp_ib = mView.findViewById(R.id.symcard2_user_dp);
            apple_music_small = itemView.findViewById(R.id.apple_music_small);
            track_image_tv = mView.findViewById(R.id.symcard4_post_image);
            user_name_view = mView.findViewById(R.id.symcard5_user_name);
            user_image_tv = mView.findViewById(R.id.symcard2_user_dp);
            // The view with id loading_view serves as the quiz card's "new" badge, and tapping it
            // also opens the quiz.
            new_icon = mView.findViewById(R.id.loading_view);

            new_quiz_rl = mView.findViewById(R.id.new_quiz_rl);


            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");

            mAuth = FirebaseAuth.getInstance();


        }

        /**
         * Shows only the text before the first space, so "first last" becomes "first". A null name
         * leaves the old text, which on a recycled holder may belong to another post. An empty
         * name or one with a leading space gives an empty label.
         */
        public void setUserName(String username) {
            if (username != null) {
                TextView user_name_view = mView.findViewById(R.id.symcard5_user_name);
                user_name_view.setText(username.split(" ")[0]);
            }
        }

        /**
         * A null URL leaves the current image in place, so a recycled holder can keep showing the
         * previous post's picture.
         */
        public void setTrackImage(String image, Context ctx) {
            if (image != null) {
                ImageView post_image = mView.findViewById(R.id.symcard4_post_image);
                Picasso.with(ctx).load(image).into(post_image);
            }
        }

        /**
         * There is no null check here. Picasso treats a null path as no request and shows the
         * avatar placeholder, which is also shown while a real image loads.
         */
        public void setUserImage(String image, Context ctx) {

            CircleImageView user_image_tv = mView.findViewById(R.id.symcard2_user_dp);

            Picasso.with(ctx).load(image).placeholder(R.drawable.avatar).into(user_image_tv);


        }

        /**
         * INVISIBLE keeps the attribution's space in the layout, so quiz cards keep the same card
         * geometry as song cards.
         */
        public void setInvisibleAttribution() {
            apple_music_small.setVisibility(View.INVISIBLE);

        }

    }


    /**
     * Builds the first page. It creates the query, a FirebaseUI adapter with reversed getItem, a
     * new two-column staggered layout manager and a separate change listener, then starts the
     * adapter. Unlike Fetching_more_posts, it does not call releasePosts first, so it expects
     * nothing to be attached yet.
     */
    public void Fetching_posts() {
        // limitToLast keeps the entries with the highest pri values in ascending order. With page
        // 1 and 80 entries, only the top 50 by pri are fetched.
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("UserFeed").child(mCurrent_user_id).orderByChild("pri").limitToLast(TOTAL_ITEMS_TO_LOAD * mCurrentPage);

        FirebaseRecyclerOptions<Posts> options1 =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mPostsDatabase, Posts.class)
                        .build();

        postsRecyclerViewAdapter1 =
                new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options1) {

                    @Override
                    public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        Log.d("I was called","onCreateViewHolder");

                        // All four view types inflate the same symcard5 layout and differ only in
                        // the height set below. RecyclerView reuses holders only within one view
                        // type, so a recycled card keeps the right scaled height.
                        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.symcard5, parent, false);

                        // Runs once, just before the first draw, when the measured height is
                        // known. For a measured height of 400 px, TYPE_2 becomes 300, TYPE_3 360
                        // and TYPE_4 320. invalidateSpanAssignments makes the grid place columns
                        // again with the new heights.
                        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                final int type = viewType;
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                                    switch (type) {
                                        case TYPE_1:
                                            params.setFullSpan(false);
                                            // The factor of 1 leaves the size unchanged but fixes
                                            // the height at the measured pixel value.
                                            params.height = itemView.getHeight() * 1 / 1;
                                            break;
                                        case TYPE_2:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 3 / 4);
                                            break;
                                        case TYPE_3:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 9 / 10);
                                            break;
                                        case TYPE_4:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 4 / 5);
                                            break;
                                    }

                                    itemView.setLayoutParams(params);
                                    ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                                }

                                // Removing the listener stops it from shrinking the card again on
                                // each later draw. Returning true lets the current frame draw.
                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                        return new PostsViewHolder(itemView);
                    }

                    @Override
                    protected void onBindViewHolder(final PostsViewHolder postsViewHolder, final int position, final Posts posts) {


                        // Captures the post bound right now. The next bind replaces this listener,
                        // so taps always open the current post's link.
                        postsViewHolder.apple_music_small.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openInItunes(posts);
                            }
                        });


                        // The holder may have shown a quiz card before. Without detaching its old
                        // listeners, they would keep overwriting this card's badge and image.
                        removeQuizListeners(postsViewHolder);
                        // post_type is a boxed value, so it is null-checked before being compared
                        // with 3. Only type 3 takes the quiz branch.
                        if(posts.getPost_type()!=null && posts.getPost_type()==3)
                        {
                            // The "new" badge follows new_quiz_index. Once goToQuizActivity writes
                            // a timestamp there, every quiz card hides its marker. The listener
                            // updates live until the holder is bound again.
                            postsViewHolder.quizIndexListener = mRootRef.child("new_quiz_index").child(mCurrent_user_id).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists())
                                    {
                                        postsViewHolder.new_icon.setVisibility(View.INVISIBLE);
                                        postsViewHolder.new_quiz_rl.setVisibility(View.INVISIBLE);
                                    }
                                    else
                                    {

                                        postsViewHolder.new_icon.setVisibility(View.VISIBLE);
                                        postsViewHolder.new_quiz_rl.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // Quiz cards have no uploader, so the attribution, avatar and name are
                            // hidden. INVISIBLE keeps their space.
                            postsViewHolder.setInvisibleAttribution();
                            postsViewHolder.user_image_tv.setVisibility(View.INVISIBLE);
                            postsViewHolder.user_name_view.setVisibility(View.INVISIBLE);
                            // A persistent listener, so the quiz image follows
                            // quiz_static/small_image live. A null value leaves the current image.
                            postsViewHolder.quizImageListener = FirebaseDatabase.getInstance().getReference().child("quiz_static").child("small_image").addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    Object image = dataSnapshot.getValue();
                                    if(image!=null) {
                                        String image_url = image.toString();
                                        postsViewHolder.setTrackImage(image_url, getContext());
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // Tapping a quiz card goes through goToQuizActivity. That call also
                            // stamps new_quiz_index, which hides the badges.
                            postsViewHolder.mView.setOnClickListener(new
                                                                             View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {

                                                                                     goToQuizActivity();


                                                                                 }
                                                                             }
                            );

                            postsViewHolder.new_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goToQuizActivity();
                                }
                            });


                        }
                        else
                            {

                            // Undoes anything a recycled quiz holder changed. GONE removes the
                            // badge's space entirely, unlike the INVISIBLE used for quiz cards.
                            postsViewHolder.new_icon.setVisibility(View.GONE);
                            postsViewHolder.new_quiz_rl.setVisibility(View.GONE);
                            postsViewHolder.user_image_tv.setVisibility(View.VISIBLE);
                            postsViewHolder.user_name_view.setVisibility(View.VISIBLE);

                            // Refreshed on each non-quiz bind. It is the value onRefresh reads
                            // after its delay.
                            count = getItemCount();
                            final String post_key = getRef(position).getKey();


                            final DatabaseReference specficDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
                            final String track_name = posts.getTrack_name();
                            final String artist_name = posts.getArtist_name();
                            final String track_image = posts.getTrack_image();
                            String username = posts.getUsername();
                            final String user_id = posts.getUid();
                            final String user_image = posts.getUser_thumbnail();
                            final Long time = posts.getTime();
                            final String gaana_url = posts.getGaana();
                            final String saavn_url = posts.getSaavn();
                            final String wynk_url = posts.getWynk();
                            final String grad_desc = posts.getDescription();
                            final String image_name = posts.getTrack_image();
                            final int frag_style = posts.getFrag_style();

                            // The avatar, first name and track image all come from the post fields
                            // bound to this position.
                            postsViewHolder.setUserImage(user_image, getContext());
                            postsViewHolder.setUserName(username);
                            postsViewHolder.setTrackImage(posts.getTrack_image(), getContext());


                            // An id equal to the signed-in user's opens MyOwnProfile. Any other
                            // non-null id opens ProfileActivity with a user_id extra. A null id
                            // fails the equals test, reaches the inner check and shows the toast.
                            postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (mCurrent_user_id.equals(user_id)) {
                                        Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                                        startActivity(profileIntent);
                                    } else {
                                        if(user_id != null) {
                                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                                            profileIntent.putExtra("user_id", user_id);
                                            startActivity(profileIntent);
                                        }
                                        else
                                            {
                                            Toast.makeText(getContext(),"Oops, unable to view this profile!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });


                            // A pri of "q" opens QuizChoiceActivity directly, without writing
                            // new_quiz_index. Any other card opens the stories screen at this
                            // card's index within the query.
                            postsViewHolder.mView.setOnClickListener(new
                                                                             View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {



                                                                                     if(posts.getPri()!=null && posts.getPri().equals("q")) {


                                                                                         Intent quizChoiceIntent = new Intent(getContext(), QuizChoiceActivity.class);

                                                                                         startActivity(quizChoiceIntent);

                                                                                     }
                                                                                     else
                                                                                     {

                                                                                         int feed_pos;


                                                                                         Intent openstoriesactivity2 = new Intent(getContext(), StoriesActivity2.class);
                                                                                         final int itemPosition = mPostsList.getChildLayoutPosition(v);

                                                                                         // Undoes the display reversal. With 50 items,
                                                                                         // tapping layout position 0 gives feed_pos 49, the
                                                                                         // last entry in the query's ascending order. A card
                                                                                         // that is not laid out yet reports -1, which gives
                                                                                         // 50.
                                                                                         feed_pos = getItemCount() - itemPosition - 1;
                                                                                         openstoriesactivity2.putExtra("feed_pos", feed_pos);

                                                                                         openstoriesactivity2.putExtra("address", "UserFeed/" + mCurrent_user_id);
                                                                                         // address and no_of_items describe the same path and
                                                                                         // window as this query, so the stories screen can
                                                                                         // rebuild the same list.
                                                                                         openstoriesactivity2.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                                                                                         startActivity(openstoriesactivity2);

                                                                                     }

                                                                                 }
                                                                             }
                            );
                        }

                        // Runs after both branches and decides the final attribution visibility.
                        // Types 3 and 4 hide it; any other type, or a null type, shows it.
                        if(posts.getPost_type()!=null) {
                            if (posts.getPost_type()==4 || posts.getPost_type()==3) {

                                postsViewHolder.apple_music_small.setVisibility(View.INVISIBLE);
                            }
                            else {
                                postsViewHolder.apple_music_small.setVisibility(View.VISIBLE);
                            }
                        } else {
                            postsViewHolder.apple_music_small.setVisibility(View.VISIBLE);
                        }

                    }

                    // The pattern repeats every four positions: positions 0 to 7 give TYPE_1, 2,
                    // 3, 4, 1, 2, 3, 4. For non-negative positions, the switch always returns
                    // before the fallback.
                    @Override
                    public int getItemViewType(int position) {
                        int type = position % 4;

                        switch (type) {
                            case 0:
                                return TYPE_1;
                            case 1:
                                return TYPE_2;
                            case 2:
                                return TYPE_3;
                            case 3:
                                return TYPE_4;
                        }
                        return TYPE_1;
                    }

                    // Reverses the order so the highest pri comes first. With 50 items, position 0
                    // reads super index 49 and position 49 reads index 0. onBindViewHolder
                    // receives the post through this method, so every bind sees the reversed
                    // order.
                    @Override
                    public Posts getItem(int position) {
                        return super.getItem(this.getItemCount() - 1 - position);
                    }
                };

        // Each fetch installs a fresh two-span vertical grid. Together with the new adapter, this
        // starts the list from the top again.
        StaggeredGridLayoutManager stagManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(stagManager);
        mPostsList.setAdapter(postsRecyclerViewAdapter1);
        // The adapter fills in asynchronously once listening starts. releasePosts calls
        // stopListening, which must happen before this adapter is replaced.
        postsRecyclerViewAdapter1.startListening();
        postsRecyclerViewAdapter1.notifyDataSetChanged();

        // The adapter's own insert and change notifications use the query's ascending indices,
        // while getItem reverses them. This listener forces a full rebind on every change so each
        // card matches its reversed position.
        mPostsChangeListener = mPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (postsRecyclerViewAdapter1 != null) {
                    postsRecyclerViewAdapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * The order matters here. releasePosts must run while mPostsDatabase still holds the old
     * query, because it removes mPostsChangeListener from that query; only then is the query
     * rebuilt with the larger limit. The adapter logic below repeats Fetching_posts, with a few
     * differences in listener order and in the profile click.
     */
    public void Fetching_more_posts() {
        releasePosts();

        // mCurrentPage was already raised by onRefresh, so page 2 gives limitToLast(100).
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("UserFeed").child(mCurrent_user_id).orderByChild("pri").limitToLast(TOTAL_ITEMS_TO_LOAD * mCurrentPage);

        FirebaseRecyclerOptions<Posts> options2 =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mPostsDatabase, Posts.class)
                        .build();

        postsRecyclerViewAdapter2 =
                new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options2) {

                    @Override
                    public PostsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        Log.d("I was called","onCreateViewHolder");

                        final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.symcard5, parent, false);


                        itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                final int type = viewType;
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                                    switch (type) {
                                        case TYPE_1:
                                            params.setFullSpan(false);
                                            params.height = itemView.getHeight() * 1 / 1;
                                            break;
                                        case TYPE_2:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 3 / 4);
                                            break;
                                        case TYPE_3:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 9 / 10);
                                            break;
                                        case TYPE_4:
                                            params.setFullSpan(false);
                                            params.height = (itemView.getHeight() * 4 / 5);
                                            break;
                                    }

                                    itemView.setLayoutParams(params);
                                    ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                                }

                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }

                        });

                        PostsViewHolder temp = new PostsViewHolder(itemView);


                        // mView is the same view as itemView, and onBindViewHolder sets its
                        // listener on every bind. The card click a user actually triggers is
                        // therefore the one set during binding.
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int feed_pos;


                                Intent openstoriesactivity2 = new Intent(getContext(), StoriesActivity2.class);
                                final int itemPosition = mPostsList.getChildLayoutPosition(v);

                                feed_pos = getItemCount() - itemPosition - 1;
                                openstoriesactivity2.putExtra("feed_pos", feed_pos);

                                openstoriesactivity2.putExtra("address", "UserFeed/" + mCurrent_user_id);
                                openstoriesactivity2.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                                Log.d("Stopped", "Stop Listening");
                                startActivity(openstoriesactivity2);

                            }
                        });
                        return temp;
                    }


                    @Override
                    protected void onBindViewHolder(final PostsViewHolder postsViewHolder, final int position, final Posts posts) {


                        postsViewHolder.apple_music_small.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openInItunes(posts);
                            }
                        });

                        // Here the attribution is set before the quiz branch. The quiz branch then
                        // hides it again through setInvisibleAttribution.
                        if(posts.getPost_type()!=null && (posts.getPost_type()==4 || posts.getPost_type()==3)) {
                            postsViewHolder.apple_music_small.setVisibility(View.INVISIBLE);
                        } else {
                            postsViewHolder.apple_music_small.setVisibility(View.VISIBLE);
                        }

                        // Detaches any listeners a recycled quiz holder still carries before this
                        // card decides its own type.
                        removeQuizListeners(postsViewHolder);
                        if(posts.getPost_type()!=null && posts.getPost_type()==3)
                        {
                            // The badge follows new_quiz_index/<uid>, just as in the first
                            // adapter. It hides on every quiz card once goToQuizActivity has
                            // written there.
                            postsViewHolder.quizIndexListener = mRootRef.child("new_quiz_index").child(mCurrent_user_id).addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.exists())
                                    {
                                        postsViewHolder.new_icon.setVisibility(View.INVISIBLE);
                                        postsViewHolder.new_quiz_rl.setVisibility(View.INVISIBLE);
                                    }
                                    else
                                    {
                                        postsViewHolder.new_icon.setVisibility(View.VISIBLE);
                                        postsViewHolder.new_quiz_rl.setVisibility(View.VISIBLE);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            postsViewHolder.setInvisibleAttribution();
                            postsViewHolder.user_image_tv.setVisibility(View.INVISIBLE);
                            postsViewHolder.user_name_view.setVisibility(View.INVISIBLE);
                            // A live listener on the shared quiz image. removeQuizListeners
                            // removes it on rebind or release.
                            postsViewHolder.quizImageListener = FirebaseDatabase.getInstance().getReference().child("quiz_static").child("small_image").addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    Object image = dataSnapshot.getValue();
                                    if(image!=null){
                                        String image_url = image.toString();
                                        postsViewHolder.setTrackImage(image_url,getContext());
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                            // Card and badge both go through goToQuizActivity, so a tap also
                            // stamps new_quiz_index.
                            postsViewHolder.mView.setOnClickListener(new
                                                                             View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {



                                                                                     goToQuizActivity();

                                                                                 }
                                                                             }
                            );


                            postsViewHolder.new_icon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    goToQuizActivity();
                                }
                            });

                        }
                        else {

                            // Resets the quiz-only views of a recycled holder so a song card shows
                            // its avatar and name.
                            postsViewHolder.new_icon.setVisibility(View.GONE);
                            postsViewHolder.new_quiz_rl.setVisibility(View.GONE);
                            postsViewHolder.user_image_tv.setVisibility(View.VISIBLE);
                            postsViewHolder.user_name_view.setVisibility(View.VISIBLE);

                            // Kept current for the delayed scroll check in onRefresh.
                            count = getItemCount();

                            final String post_key = getRef(position).getKey();


                            final DatabaseReference specficDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes").child(post_key);
                            final String track_name = posts.getTrack_name();
                            final String artist_name = posts.getArtist_name();
                            final String track_image = posts.getTrack_image();
                            String username = posts.getUsername();
                            final String user_id = posts.getUid();
                            final String user_image = posts.getUser_thumbnail();
                            final Long time = posts.getTime();
                            final String gaana_url = posts.getGaana();
                            final String saavn_url = posts.getSaavn();
                            final String wynk_url = posts.getWynk();
                            final String grad_desc = posts.getDescription();
                            final String image_name = posts.getTrack_image();
                            final int frag_style = posts.getFrag_style();

                            // Fills the avatar, first name and track image from this post's
                            // fields.
                            postsViewHolder.setUserImage(user_image, getContext());
                            postsViewHolder.setUserName(username);
                            postsViewHolder.setTrackImage(posts.getTrack_image(), getContext());


                            // In this adapter only the signed-in user's own avatar opens a
                            // profile, and any other, or a missing id, shows the toast.
                            postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (mCurrent_user_id.equals(user_id)) {
                                        Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                                        startActivity(profileIntent);
                                    } else {
                                        Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                            // This follows the same rule as the first adapter. pri "q" opens the
                            // quiz choice screen; otherwise the stories screen opens with the
                            // position converted back to query order.
                            postsViewHolder.mView.setOnClickListener(new
                                                                             View.OnClickListener() {
                                                                                 @Override
                                                                                 public void onClick(View v) {



                                                                                     if(posts.getPri()!=null && posts.getPri().equals("q")) {

                                                                                         Intent quizChoiceIntent = new Intent(getContext(), QuizChoiceActivity.class);

                                                                                         startActivity(quizChoiceIntent);

                                                                                     }
                                                                                     else
                                                                                         {

                                                                                         int feed_pos;


                                                                                         Intent openstoriesactivity2 = new Intent(getContext(), StoriesActivity2.class);
                                                                                         final int itemPosition = mPostsList.getChildLayoutPosition(v);

                                                                                         // Example: with 100 items, tapping layout position
                                                                                         // 10 gives feed_pos 89.
                                                                                         feed_pos = getItemCount() - itemPosition - 1;
                                                                                         openstoriesactivity2.putExtra("feed_pos", feed_pos);

                                                                                         openstoriesactivity2.putExtra("address", "UserFeed/" + mCurrent_user_id);
                                                                                         openstoriesactivity2.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                                                                                         startActivity(openstoriesactivity2);

                                                                                         }

                                                                                 }
                                                                             }
                            );
                        }
                    }
                    // The height types cycle in the same way as in the first adapter, so cards
                    // keep their pattern across refreshes.
                    @Override
                    public int getItemViewType(int position) {
                        int type = position % 4;

                        switch (type) {
                            case 0:
                                return TYPE_1;
                            case 1:
                                return TYPE_2;
                            case 2:
                                return TYPE_3;
                            case 3:
                                return TYPE_4;
                        }
                        return TYPE_1;
                    }

                    // Reverses the order in the same way: with 100 items, position 0 reads super
                    // index 99.
                    @Override
                    public Posts getItem(int position) {
                        return super.getItem(this.getItemCount() - 1 - position);
                    }

                };

        // A new layout manager and adapter reset the scroll position to the top. This is why
        // onRefresh scrolls back down after its delay.
        StaggeredGridLayoutManager stagManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(stagManager);

        mPostsList.setAdapter(postsRecyclerViewAdapter2);
        postsRecyclerViewAdapter2.startListening();
        postsRecyclerViewAdapter2.notifyDataSetChanged();

        // Attached to the new query. The field now holds this listener, so the next releasePosts
        // removes it instead of the old one.
        mPostsChangeListener = mPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (postsRecyclerViewAdapter2 != null) {

                    postsRecyclerViewAdapter2.notifyDataSetChanged();
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    /**
     * startActivity returns at once, so the timestamp is written right away. Every quiz card's
     * badge listener then sees that new_quiz_index/<uid> exists and hides its badge.
     */
    public void goToQuizActivity()
    {
        Intent quizChoiceIntent = new Intent(getContext(),QuizChoiceActivity.class);
        startActivity(quizChoiceIntent);
        mRootRef.child("new_quiz_index").child(mCurrent_user_id).setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Opens the post's song at geo.itunes.apple, with the suffix stored at itunes_end_url.
     */
    private void openInItunes(Posts posts) {
        // Does nothing for a post without a stored link.
        if (posts.getItunes_music_url() == null) {
            return;
        }
        // split takes a regular expression, so each dot matches any character. A link of the form
        // P itunes.apple R gives ["P", "R"]. If the marker appears more than once, only the first
        // two pieces are used below.
        final String[] arr = posts.getItunes_music_url().split("itunes.apple");
        // A link without the marker splits into a single piece, and the method returns without
        // opening anything.
        if (arr.length < 2) {
            return;
        }

        // This local reference shadows the field but points at the same database root.
        DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();


        // Reads the suffix once per tap. For a suffix S, the final link becomes P geo.itunes.apple
        // R S, built from S's toString value.
        mRootRef.child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                String itunes_final_url;

                // The value "not there" in itunes_end_url means no suffix
                // is added. Any other value is appended to the rebuilt
                // URL. A missing node is treated like "not there".
                if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {
                    itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1];
                    Intent openBrowser = new Intent(Intent.ACTION_VIEW);
                    Log.d("itunes_final_url", itunes_final_url);
                    openBrowser.setData(Uri.parse(itunes_final_url));
                    startActivity(openBrowser);
                } else {

                    itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();
                    Intent openBrowser = new Intent(Intent.ACTION_VIEW);
                    Log.d("itunes_final_url", itunes_final_url);
                    openBrowser.setData(Uri.parse(itunes_final_url));
                    startActivity(openBrowser);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Removes each listener from the same path it was added on, then nulls the field, so a second
     * call on the same holder does nothing.
     */
    private void removeQuizListeners(PostsViewHolder holder) {
        if (holder.quizIndexListener != null) {
            mRootRef.child("new_quiz_index").child(mCurrent_user_id).removeEventListener(holder.quizIndexListener);
            holder.quizIndexListener = null;
        }
        if (holder.quizImageListener != null) {
            FirebaseDatabase.getInstance().getReference().child("quiz_static").child("small_image").removeEventListener(holder.quizImageListener);
            holder.quizImageListener = null;
        }
    }

    /**
     * Detaches everything feeding the list: the change listener on the current query, both
     * adapters and the quiz listeners of the holders currently attached. The cast holds because
     * both adapters create only PostsViewHolder instances.
     */
    private void releasePosts() {
        if (mPostsChangeListener != null) {
            mPostsDatabase.removeEventListener(mPostsChangeListener);
        }
        if (postsRecyclerViewAdapter1 != null) {
            postsRecyclerViewAdapter1.stopListening();
        }
        if (postsRecyclerViewAdapter2 != null) {
            postsRecyclerViewAdapter2.stopListening();
        }
        for (int i = 0; i < mPostsList.getChildCount(); i++) {
            removeQuizListeners((PostsViewHolder) mPostsList.getChildViewHolder(mPostsList.getChildAt(i)));
        }
    }

    /**
     * Frees every listener that holds this view. Fragment fields such as mCurrentPage survive, so
     * a recreated view reloads 50 entries times the last page reached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePosts();
        if (mBeatHomeListener != null) {
            mRootRef.child("beat_home").removeEventListener(mBeatHomeListener);
            mBeatHomeListener = null;
        }
    }

    /**
     * Listeners stay attached while the fragment is stopped. They are removed only when
     * onDestroyView runs.
     */
    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onClick(View v) {

    }
}
