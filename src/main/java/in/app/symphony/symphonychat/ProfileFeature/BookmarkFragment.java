/*
 * Shows the posts a given user has bookmarked, read from "Bookmarks/<user id>" ordered by
 * time_order, as a two-column staggered grid with the newest first. onCreateView restores the user
 * id, builds the database references and query, and configures the list. onStart creates a
 * FirebaseRecyclerAdapter on that query and starts it, and onStop stops it, so a new adapter is
 * built on each start. Tapping a card opens a story viewer with the bookmark path and the tapped
 * item's index in database order, and tapping the avatar opens either the user's own profile or
 * another user's. The class also holds a bottom sheet that deletes a post from both the posts node
 * and this bookmark list, and a request for the draw-over-other-apps permission.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.HomeScreen.Posts;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivityBookmark;

import java.util.Date;

public class BookmarkFragment extends Fragment {


    private RecyclerView mPostsList;
    private View mMainView;
    Activity activity;




    /**
     * Bottom sheet built by open_bottom_sheet; its delete button closes it through this field.
     */
    BottomSheetDialog dialog;
    private FirebaseAuth mAuth;

    /**
     * Uid of the signed-in user, read in onCreateView; avatar taps compare post authors against
     * it.
     */
    private String mCurrent_user_id;



    /**
     * Root "posts" node; open_bottom_sheet deletes entries here by post key.
     */
    private DatabaseReference mPostsDatabase;
    /**
     * The visited user's "Bookmarks" node; post keys are its children, which is why delete removes
     * the same key here too.
     */
    private DatabaseReference mMyPostsDatabase;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseComments;

    /**
     * The same node sorted by time_order, which is what the adapter loads.
     */
    Query mMyPostsDatabaseQuery;


    private boolean mProcessLike = false;
    private boolean mProcessComment = false;

    /**
     * Ties the overlay-permission request in checkDrawOverlayPermission to its result in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 65535;


    String mCurrentUserName;
    String mCurrentUserImage;
    String mCurrentUserThumbImage;
    String mCurrentUserStatus;
    String mCurrentUserComments;

    /** The different view types. */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;



    Button btn_cancel;


    /**
     * Whose bookmarks are listed; restored from saved state after recreation and used in both the
     * query path and the story viewer's address.
     */
    String visited_user_id;

    /**
     * Used when the system recreates the fragment; visited_user_id then comes back from the saved
     * Bundle in onCreateView.
     */
    public BookmarkFragment(){}

    @SuppressLint("ValidFragment")
    public BookmarkFragment(String visited_user_id){
        this.visited_user_id=visited_user_id;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.activity_home_fragment, container, false);
        Log.d("I was called", "onCreateView");


        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        mAuth = FirebaseAuth.getInstance();
        // Needs a signed-in user, since getUid is called on the result directly.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("posts");
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
        mDatabaseComments = FirebaseDatabase.getInstance().getReference().child("Comments");

        // Restores the id only when the constructor did not set it, as happens after recreation
        // through the no-arg constructor.
        if (visited_user_id == null && savedInstanceState != null) {
            visited_user_id = savedInstanceState.getString("visited_user_id");
        }
        mMyPostsDatabase= FirebaseDatabase.getInstance().getReference().child("Bookmarks").child(visited_user_id);
        // time_order sorts ascending, and getItem reverses it, so the largest time_order is shown
        // first.
        mMyPostsDatabaseQuery = mMyPostsDatabase.orderByChild("time_order");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mPostsList.setHasFixedSize(true);
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(gridLayoutManager);
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);



        // The adapter is not created here; onStart builds it after this view exists.
        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id is what lets a recreated fragment rebuild the same query path.
        outState.putString("visited_user_id", visited_user_id);
    }

    /**
     * Holds the adapter built in onStart so onStop can stop that same instance.
     */
    private FirebaseRecyclerAdapter mPostsAdapter;

    @Override
    public void onStop() {
        super.onStop();
        // Stops snapshot updates while the fragment is not visible; onStart builds and starts a
        // fresh adapter.
        mPostsAdapter.stopListening();
    }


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
            // Example: with mSpace 16 the sides get 16 px and the bottom gets 8 px.
            outRect.bottom = mSpace-8;


            // Add top margin only for the first item to avoid double space between items
            if(parent.getChildAdapterPosition(view) == 0) {
                // Only adapter position 0 gets a top offset; the second column's first card has
                // none.
                outRect.top = mSpace;
            }
        }

    }


    /**
     * A new adapter is built and set on the list on every start, replacing the one from the
     * previous start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("I was called", "onStart");


        FirebaseRecyclerOptions options =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mMyPostsDatabaseQuery, Posts.class)
                        .build();

        FirebaseRecyclerAdapter<Posts, PostsViewHolder> firebaseRecyclerAdapterComment = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options) {
            @Override
            public PostsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                Log.d("I was called", "onCreateViewHolder");
                // Each card uses the symcard5 layout; PostsViewHolder finds its avatar and image
                // views in it.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.symcard5, parent, false);
                final int viewType1 = viewType;
                final View view1 = view;
                // Scale the item height once by view type to stagger the grid
                view.getViewTreeObserver().addOnPreDrawListener (new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw () {
                        int itemType = viewType1;
                        ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
                        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams p =
                                    (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                            switch (itemType) {
                                case TYPE_1:
                                    p.setFullSpan(false);
                                    // Integer math, multiplied first: a 400 px card becomes 400,
                                    // 300, 360 or 320 px for TYPE_1 to TYPE_4.
                                    p.height = view1.getHeight()*1/1;
                                    break;
                                case TYPE_2:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight()*3/4;
                                    break;
                                case TYPE_3:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight()*9/10;
                                    break;
                                case TYPE_4:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight()*4/5;
                                    break;
                            }
                            view1.setLayoutParams(p);
                            // Heights changed after layout, so column assignments are recomputed.
                            RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
                            ((StaggeredGridLayoutManager) lm).invalidateSpanAssignments();
                        }
                        // Removing the listener keeps later frames from shrinking the height
                        // again.
                        view1.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });

                final PostsViewHolder viewHolder=new PostsViewHolder(view);

                // The listener is attached once per created view, and the position is computed
                // when it is tapped, so a recycled view still reports its current row.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {



                        Intent stories_intent = new Intent(getContext(), StoriesActivityBookmark.class);
                        int feed_pos=mPostsList.getChildLayoutPosition(v);
                        // Undoes the newest-first reversal: with 10 items, tapping feed position 0
                        // gives index 9, the item's place in ascending time_order.
                        int adap_pos=getItemCount()-feed_pos-1;
                        // The story viewer gets the database path and the index rather than the
                        // post itself.
                        stories_intent.putExtra("address","Bookmarks/"+visited_user_id);
                        stories_intent.putExtra("feed_pos", adap_pos);
                        startActivity(stories_intent);




                    }
                });

                return viewHolder;
            }


            @Override
            protected void onBindViewHolder(PostsViewHolder holder, int position, Posts posts) {


                final String post_key = posts.getPost_key();
                final String artist_name=posts.getArtist_name();
                final String track_name=posts.getTrack_name();
                final String username = posts.getUsername();
                final String user_id = posts.getUid();
                final Long time = posts.getTime();
                final String user_thumbnail = posts.getUser_thumbnail();
                final String gaana_url=posts.getGaana();
                final String saavn_url=posts.getSaavn();
                final String wynk_url=posts.getWynk();
                final String story=posts.getDescription();
                final String track_image_url=posts.getTrack_image();
                final int frag_style=posts.getFrag_style();
                final String album_name=posts.getAlbum_name();



                Date date = new Date(time);




                // setUserName keeps only the first word of the name.
                holder.setUserName(username);
                holder.setUserImage(user_thumbnail, getContext());
                // The track image URL goes through the 200-to-300 rewrite in setTrackImage.
                holder.setTrackImage(posts.getTrack_image(), getContext());


                // The author's uid picks the screen: the signed-in user gets MyOwnProfile; anyone
                // else gets ProfileActivity with their id and their own bookmark path.
                holder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (user_id != null && user_id.equals(mCurrent_user_id)) {


                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if (user_id != null) {
                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            profileIntent.putExtra("address","Bookmarks/"+user_id);
                            startActivity(profileIntent);
                        } else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });


            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0, 4, 8… map to TYPE_1, and 1, 5, 9… to TYPE_2, and so on, so a
                // recycled view only rebinds to positions of its own height class.
                switch (position % 4) {
                    case 0:
                        return TYPE_1;
                    case 1:
                        return TYPE_2;
                    case 2:
                        return TYPE_3;
                    case 3:
                        return TYPE_4;
                    default:
                        return TYPE_1;
                }
            }


            // Items are shown newest first
            @Override
            public Posts getItem(int position) {
                // Reverse index: with 5 items, position 0 reads snapshot 4.
                return super.getItem(getItemCount() - 1 - position);
            }
        };

        mPostsList.setAdapter(firebaseRecyclerAdapterComment);
        firebaseRecyclerAdapterComment.startListening();
        // Kept in the field so onStop stops this instance.
        mPostsAdapter = firebaseRecyclerAdapterComment;
    }




    /**
     * Builds a cancelable bottom sheet whose button deletes the given post.
     */
    private void open_bottom_sheet(final String user_id, final String post_key) {

        View view = getLayoutInflater().inflate(R.layout.profile_bottom_sheet,null);
        dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // After setContentView the layout sits inside the sheet's container, and making that
        // container transparent lets the layout's own background show.
        View parent = (View) view.getParent();
        parent.setBackgroundColor(getResources().getColor(android.R.color.transparent));


        Button delete_btn = view.findViewById(R.id.delete_post_btn);


        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(post_key!=null){
                    // Clears the post from the global "posts" node and from this bookmark list
                    // under the same key; a null key skips both writes, but the sheet still
                    // closes.
                    mPostsDatabase.child(post_key).setValue(null);
                    mMyPostsDatabase.child(post_key).setValue(null);

                }
                dialog.cancel();
            }
        });

    }



    /**
     * The runtime check exists only on API 23 and up; on older versions nothing happens. When the
     * permission is missing, it opens the system settings page for this package.
     */
    public void checkDrawOverlayPermission() {
        //  check if we already  have permission to draw over other apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                // if not construct intent to request permission
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                // request permission via start activity for result
                Log.d("RLBNN", "requested");

                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The grant is read again with canDrawOverlays, because the settings screen's result code
        // does not report it.
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    // continue here - permission was granted
                    Log.d("RLBNN", "granted");

                }
            }
        }
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Keeps the host activity for later use by the fragment.
        this.activity = activity;
    }





    /**
     * Holds the card's avatar and overflow views, with setters that fill the image and name views.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView user_dp_ib;
        ImageButton mOverflow;


        DatabaseReference mDatabaseLike;
        FirebaseAuth mAuth;



        public PostsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;


            user_dp_ib = mView.findViewById(R.id.symcard2_user_dp);
            mOverflow = mView.findViewById(R.id.overflow);

            // Each holder looks up its own "Likes" reference and auth instance when it is created.
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mAuth = FirebaseAuth.getInstance();





        }



        /**
         * Loads the image with the avatar drawable as a placeholder, and does nothing for a null
         * URL.
         */
        public void setPostImage(String post_image, Context ctx) {
            if(post_image!=null){

            ImageView post_image_view = mView.findViewById(R.id.symcard4_post_image);
            Picasso.with(ctx).load(post_image).placeholder(R.drawable.avatar).into(post_image_view);
            }

        }



        public void setTrackImage(String track_image_url, Context ctx) {

            if(track_image_url!=null){

            ImageView post_image_view = mView.findViewById(R.id.symcard4_post_image);

            // replaceAll changes every "200" in the URL, so ".../200x200.jpg" becomes
            // ".../300x300.jpg".
            String resized=track_image_url.replaceAll("200","300");
            Picasso.with(ctx).load(resized).into(post_image_view);
            }

        }


        /**
         * Shows the avatar drawable while Picasso loads the thumbnail into the round image view.
         */
        public void setUserImage(String post_image, Context ctx) {

            CircleImageView post_image_view = mView.findViewById(R.id.symcard2_user_dp);
            Picasso.with(ctx).load(post_image).placeholder(R.drawable.avatar).into(post_image_view);


        }


        public void setUserName(String name) {

            TextView user_name = mView.findViewById(R.id.symcard5_user_name);

            // Splits on single spaces and shows the first part, so "first second" shows as
            // "first".
            String array[]=name.split(" ");

            user_name.setText(array[0]);
        }




    }




    public interface RecyclerViewClickListener{
        void recyclerViewListClicked(View v, int position);

    }


    /**
     * Handle click events for single row of the RecyclerView
     */
    public interface PostItemListener {
        void onPreviewClicked(Posts preview);
    }


}
