/*
 * Shows the posts of the user whose id this fragment holds, read from User_Posts/<id> and laid out
 * as a two-column staggered grid in reverse of the query order. onCreateView builds the database
 * references and the grid, and onStart builds a FirebaseRecyclerAdapter over that path, starts it
 * and adds a value listener that redraws the grid on every change; onStop detaches both, so each
 * start gets a fresh pair. Each card loads its track art and the poster's avatar, opens
 * StoriesActivity4 at the matching post when tapped, and offers an iTunes link and a jump to the
 * poster's profile.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.HomeScreen.Posts;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;

import java.util.Date;

/**
 * Shows another user's posts from User_Posts in a two-column staggered grid, newest first. Tapping
 * a card opens StoriesActivity4 at that post.
 */
public class ProfileFragmentSomeoneElse extends Fragment {

    /**
     * Grid of post cards; also used in the card click handler to find which child was tapped.
     */
    private RecyclerView mPostsList;
    private FirebaseAuth mAuth;
    private View mMainView;
    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseComments;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mPostsDatabase;
    /**
     * Points at User_Posts/<visited_user_id>, the only path the adapter queries and the change
     * listener watches; set in onCreateView, read in onStart and onStop.
     */
    private DatabaseReference mMyPostsDatabase;

    DatabaseReference mRootRef;

    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private String mCurrent_user_id;

    public ProfileFragmentSomeoneElse() {
        // Required empty public constructor
    }

    /**
     * Must be non-null by the end of onCreateView, because it becomes a child key of the
     * User_Posts path.
     */
    String visited_user_id;
    @SuppressLint("ValidFragment")
    public ProfileFragmentSomeoneElse(String visited_user_id){
        // visited_user_id is set by this constructor and restored from saved state in
        // onCreateView, which builds the User_Posts query from it.
        this.visited_user_id = visited_user_id;
    }

    /**
     * The four view types cycle by position modulo 4, and each one picks a different fraction of
     * the measured card height in onPreDraw, which gives the grid its uneven, staggered look.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_profile_someone_else, container, false);

        Log.d("I was called", "onCreateView");
        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);

        mRootRef = FirebaseDatabase.getInstance().getReference();

        mAuth = FirebaseAuth.getInstance();

        // Assumes a user is signed in, since getUid is called on the result with no check.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("posts");

        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
        mDatabaseComments = FirebaseDatabase.getInstance().getReference().child("Comments");

        // Only reads saved state when the constructor didn't supply an id, so an id passed in
        // directly always wins over a restored one.
        if (visited_user_id == null && savedInstanceState != null) {
            visited_user_id = savedInstanceState.getString("visited_user_id");
        }
        // Must come after the restore above, or a fragment recreated through the empty constructor
        // would build this path from a null id.
        mMyPostsDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts").child(visited_user_id);

        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        mPostsList.setHasFixedSize(true);

        // Two vertical columns; together with the height tweaks below, cards in the two columns
        // end up at different heights.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(gridLayoutManager);

        // Spacing values are in pixels, since they are written straight into the item offset Rect.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);

        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreateView, so the visited user survives
        // recreation.
        outState.putString("visited_user_id", visited_user_id);
    }

    /**
     * Kept as fields so onStop can detach exactly the adapter and listener that the last onStart
     * attached.
     */
    private FirebaseRecyclerAdapter mPostsAdapter;
    private ValueEventListener mMyPostsListener;

    @Override
    public void onStop() {
        super.onStop();
        // Null checks cover a stop that arrives before any start has set these fields.
        if (mPostsAdapter != null) {
            mPostsAdapter.stopListening();
        }
        if (mMyPostsListener != null) {
            mMyPostsDatabase.removeEventListener(mMyPostsListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("I was called", "onStart");
        // A new adapter is built on every onStart over the same User_Posts query and replaces the
        // previous one on the grid.
        FirebaseRecyclerOptions<Posts> postsOptions = new FirebaseRecyclerOptions.Builder<Posts>().setQuery(mMyPostsDatabase, Posts.class).build();
        final FirebaseRecyclerAdapter postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(postsOptions) {
            @Override
            public PostsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                Log.d("I was called", "onCreateViewHolder");

                final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.symcard7,parent,false);
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            //At this point the layout is complete
                            @Override
                            public boolean onPreDraw() {
                                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                                if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams staggeredGridLayoutParams = (StaggeredGridLayoutManager.LayoutParams) params;
                                    // viewType is fixed when the holder is created, so a recycled
                                    // card keeps its ratio. For a card measured at 400 px, TYPE_1
                                    // stays 400, TYPE_2 becomes 300, TYPE_3 360 and TYPE_4 320.
                                    switch (viewType) {
                                        case TYPE_1:
                                            staggeredGridLayoutParams.setFullSpan(false);
                                            staggeredGridLayoutParams.height = 1*itemView.getHeight()/1;
                                            break;
                                        case TYPE_2:
                                            staggeredGridLayoutParams.setFullSpan(false);
                                            staggeredGridLayoutParams.height = 3*itemView.getHeight()/4;
                                            break;
                                        case TYPE_3:
                                            staggeredGridLayoutParams.setFullSpan(false);
                                            staggeredGridLayoutParams.height = 9*itemView.getHeight()/10;
                                            break;

                                        case TYPE_4:
                                            staggeredGridLayoutParams.setFullSpan(false);
                                            staggeredGridLayoutParams.height = 4*itemView.getHeight()/5;
                                            break;

                                    }
                                    // The height changed after layout, so span assignments are
                                    // invalidated to let the staggered manager place the items
                                    // again with the new sizes.
                                    itemView.setLayoutParams(staggeredGridLayoutParams);
                                    ((StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager()).invalidateSpanAssignments();
                                }
                                //This is required to prevent invoking recursively.
                                //This listener invokes this method each time the view changes
                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                final PostsViewHolder holder = new PostsViewHolder(itemView);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent clickPostIntent = new Intent(getContext(), StoriesActivity4.class);
                        // Layout position of the tapped card. With 5 posts, tapping the first card
                        // (x = 0) gives this_pos = 5 - 0 - 1 = 4, the last child in query order,
                        // which is the same item getItem returns for display position 0.
                        int x = mPostsList.getChildLayoutPosition(v);

                        // Items are shown in reverse order, so map back to the feed position
                        int this_pos = (getItemCount() - x) - 1;
                        // StoriesActivity4 gets the database path and an index into it, not the
                        // post itself.
                        clickPostIntent.putExtra("address", "User_Posts/" + visited_user_id);
                        clickPostIntent.putExtra("feed_pos", this_pos);
                        startActivity(clickPostIntent);
                    }
                });


                return holder;
            }

            @Override
            public int getItemViewType(int position) {

                // Positions 0 to 7 map to TYPE_1, TYPE_2, TYPE_3, TYPE_4, TYPE_1, TYPE_2, TYPE_3,
                // TYPE_4.
                switch (position % 4) {
                    case 0:
                        return TYPE_1;
                    case 1:
                        return TYPE_2;
                    case 2:
                        return TYPE_3;
                    case 3:
                        return TYPE_4;
                }
                // Reached only for a negative position, where Java's remainder is negative and
                // matches no case.
                return TYPE_1;

            }

            // Newest posts first
            @Override
            public Posts getItem(int position) {
                // Reverses the snapshot index. With 5 items, display position 0 reads item 4 and
                // position 4 reads item 0.
                return super.getItem(getItemCount() - 1 - position);
            }

            @Override
            protected void onBindViewHolder(final PostsViewHolder viewHolder, final int position, final Posts model) {

                // model arrives through the reversed getItem, so these fields belong to the post
                // shown at this display position, not to the snapshot item at the same index.
                final String post_key = model.getPost_key();
                final String name  = model.getArtist_name();
                final String track_name  = model.getTrack_name();
                final String username = model.getUsername();
                final String user_id = model.getUid();
                final Long timestamp = model.getTime();
                final String gaana_url = model.getGaana();
                final String saavn_urll= model.getSaavn();
                final String wynk_urll = model.getWynk();
                String post_description = model.getDescription();
                final String poster_thumb_url = model.getTrack_image();
                final int clarity= model.getFrag_style();
                final String album_name= model.getAlbum_name();
                Date timeObject = new Date(timestamp);

                viewHolder.apple_music_small.setOnClickListener(new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final String url = model.getItunes_music_url();
                        // A post without a link, or with one lacking "itunes.apple", opens nothing.
                        if (url == null) return;
                        // A link of the form prefix + "itunes.apple" + rest splits into arr[0] =
                        // prefix and arr[1] = rest, and the link is rebuilt below as prefix +
                        // "geo.itunes.apple" + rest.
                        final String[] arr = url.split("itunes.apple");
                        if (arr.length < 2) return;
                        // The itunes_end_url node is read once per tap, so a change to it applies
                        // from the next tap on.
                        FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                // The itunes_end_url node holds either the literal "not there",
                                // meaning no suffix is added, or a string that is appended after
                                // the rebuilt link. A missing node is treated like "not there".
                                if (dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")) {
                                    String url_final = arr[0] + "geo.itunes.apple"+arr[1];
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    Log.d("itunes_final_url", url_final);
                                    i.setData(Uri.parse(url_final));
                                    startActivity(i);
                                } else {
                                    // Whatever the node holds is turned into text by string
                                    // concatenation and added to the end of the rebuilt link.
                                    String url_final2 = arr[0] + "geo.itunes.apple"+arr[1] + dataSnapshot.getValue();
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    Log.d("itunes_final_url", url_final2);
                                    i.setData(Uri.parse(url_final2));
                                    startActivity(i);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }});

                // The tag records which user this holder is bound to, so the async avatar lookup
                // below can tell if the holder was reused for another post before the reply came
                // back.
                viewHolder.user_dp_ib.setTag(user_id);
                mRootRef.child("Users").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        // Loads the avatar only if the user has a thumb_image and the holder still
                        // shows that same user. Without the tag check, a late reply could put the
                        // wrong face on a recycled card.
                        if (dataSnapshot.child("thumb_image").exists() && user_id.equals(viewHolder.user_dp_ib.getTag())) {
                            String userThumb = dataSnapshot.child("thumb_image").getValue().toString();
                            viewHolder.setUserImage(userThumb, getContext());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {


                    }
                });


                // Loaded on every bind, separately from the avatar, since the track image URL
                // comes straight from the post model.
                viewHolder.setTrackImage(model.getTrack_image(), getContext());


                viewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping your own avatar opens MyOwnProfile, and tapping anyone else's
                        // opens ProfileActivity with their id.
                        if (user_id.equals(mCurrent_user_id)) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if(user_id != null){

                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            // Passes the visited user's post path along, so the profile screen
                            // knows which list it was opened from.
                            profileIntent.putExtra("address", "User_Posts/" + visited_user_id);

                            startActivity(profileIntent);

                        }
                        else
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                    }
                });

            }


        };

        // The adapter is attached to the grid before it starts listening, and only afterwards
        // stored for onStop.
        mPostsList.setAdapter(postsRecyclerViewAdapter);
        postsRecyclerViewAdapter.startListening();
        mPostsAdapter = postsRecyclerViewAdapter;

        // Redraws every row on each change to the user's post list, so all displayed positions are
        // bound again through the reversed getItem as a whole.
        mMyPostsListener = mMyPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (postsRecyclerViewAdapter != null) {
                    postsRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });





    }

    /**
     * Static holder that looks up the avatar and iTunes views once per card. Its own Likes
     * reference and auth instance are set up here but never read in this class.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {

        View mView;

        ImageView apple_music_small;
        DatabaseReference mDatabaseLike;
        FirebaseAuth mAuth;
        CircleImageView user_dp_ib;

        public PostsViewHolder(View itemView) {
            super(itemView);

            mView = itemView;
            user_dp_ib =  mView.findViewById(R.id.symcard2_user_dp);

            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mAuth = FirebaseAuth.getInstance();
            apple_music_small = mView.findViewById(R.id.apple_music_small);

        }

        /**
         * replaceAll treats "200" as a regex and swaps every occurrence, so a URL containing
         * "200x200" is requested as "300x300". A null URL leaves the image view unchanged.
         */
        public void setTrackImage(String track_image, Context ctx) {

            if(track_image != null) {
                ImageView userImage = mView.findViewById(R.id.symcard4_post_image);
                String track_image_resized;
                track_image_resized = track_image.replaceAll("200", "300");
                Picasso.with(ctx).load(track_image_resized).into(userImage);
            }

        }


        /**
         * Looks up the avatar view again rather than using user_dp_ib, though both read the same
         * view id.
         */
        public void setUserImage(String thumb_image, Context ctx) {

            CircleImageView userImage = mView.findViewById(R.id.symcard2_user_dp);
            Picasso.with(ctx).load(thumb_image).into(userImage);

        }

    }



    /**
     * Inner, non-static decoration that adds fixed padding around each grid card.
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
            // With a space of 16, each card gets 16 px on the left and right and 8 px below. Only
            // adapter position 0 also gets 16 px on top.
            outRect.bottom = mSpace - 8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }

        }
    }



    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    public interface PostItemListener {
        void onPreviewClicked(Posts post);
    }


    /**
     * Request code shared by startActivityForResult and onActivityResult, so the result of the
     * overlay permission screen can be recognised.
     */
    public static final int REQUEST_CODE = 65535;

    /**
     * Only does anything on API 23 and up, and only while the overlay permission is not yet
     * granted. It then opens the system settings screen for this package.
     */
    public void checkDrawOverlayPermission() {
        /** check if we already  have permission to draw over other apps */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getContext().getPackageName()));
                /** request permission via start activity for result */

                Log.d("RLBNN", "requested");
                startActivityForResult(intent, REQUEST_CODE);
            }
        }

    }


    /**
     * Only logs when the overlay permission is now granted; a refusal produces nothing.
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


    Activity activity;
    /**
     * Keeps the host activity in a field.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    Button btn_cancel;
    String mCurrentUserName, mCurrentUserStatus, mCurrentUserImage, mCurrentUserThumbImage, mCurrentUserComments;

    BottomSheetDialog dialog;


}
