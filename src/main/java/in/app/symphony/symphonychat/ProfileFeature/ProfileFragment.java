/*
 * Shows one user's posts from the "User_Posts/<visited user id>" node as cards in a two-column
 * staggered grid, in reverse of the query's order. onCreateView builds the database references and
 * the grid, onStart creates a FirebaseUI adapter on that node and starts it along with a plain
 * value listener on the same node, and onStop detaches both, so onStop depends on onStart having
 * run first. Tapping a card opens StoriesActivity4 at the matching index, tapping the avatar opens
 * the author's profile, and the overflow button opens a bottom sheet that deletes the post from
 * four nodes and takes away the user's post points.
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
import android.widget.ImageButton;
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
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;

import java.util.Date;

public class ProfileFragment extends Fragment {

    private RecyclerView mPostsList;

    private View mMainView;

    private DatabaseReference mTrendingDatabase;

    private DatabaseReference mPostsDatabase;
    private DatabaseReference mDatabaseLike;
    private DatabaseReference mDatabaseComments;

    private boolean mProcessLike = false;
    private boolean mProcessComment = false;
    private DatabaseReference mUsersDatabase;

    private DatabaseReference mFeedDatabase;

    private FirebaseAuth mAuth;
    private String mCurrent_user_id;
    String visited_user_id;

    private DatabaseReference mMyPostsDatabase;

    DatabaseReference mRootRef;

    /**
     * Item view types, cycled by position in getItemViewType; each one gives a card a different
     * share of its measured height.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    Button btn_cancel;
    String mCurrentUserComments;
    String mCurrentUserName;
    String mCurrentUserImage;
    String mCurrentUserStatus;
    String mCurrentUserThumbImage;

    /**
     * Request code for the overlay-permission settings screen; support fragments accept only
     * request codes that fit in 16 bits, so 65535 is the largest allowed.
     */
    public static final int REQUEST_CODE = 65535;

    Activity activity;

    BottomSheetDialog dialog;

    PointsUpdate pointsUpdate;

    /**
     * The system recreates fragments through the no-argument constructor, so the id passed here is
     * lost on recreation unless onSaveInstanceState stored it and onCreateView reads it back.
     */
    @SuppressLint("ValidFragment")
    public ProfileFragment(String visited_user_id) {
        this.visited_user_id = visited_user_id;
    }

    public ProfileFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_profile, container, false);

        Log.d("I was called", "onCreateView");
        mRootRef = FirebaseDatabase.getInstance().getReference();



        pointsUpdate = new PointsUpdate();

        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        mAuth = FirebaseAuth.getInstance();

        // Requires a signed-in user, because getCurrentUser() is dereferenced right away.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();
        mTrendingDatabase = FirebaseDatabase.getInstance().getReference().child("trending");
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child("posts");
        mFeedDatabase = FirebaseDatabase.getInstance().getReference().child("UserFeed");
        mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
        mDatabaseComments = FirebaseDatabase.getInstance().getReference().child("Comments");
        // The id is read from saved state only when the constructor did not supply it, as happens
        // when the system has recreated the fragment.
        if (visited_user_id == null && savedInstanceState != null) {
            visited_user_id = savedInstanceState.getString("visited_user_id");
        }
        // visited_user_id must be set by this point, since every read and delete of the user's
        // posts goes through this reference.
        mMyPostsDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts").child(visited_user_id);
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mPostsList.setHasFixedSize(true);

        // Two columns, with cards of varying height from the view-type logic in onStart.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(mLayoutManager);
        // A spacing of 16 gives 16 on the left and right, 8 at the bottom, and 16 on top for the
        // first card only.
        final ProfileFragment.SpacesItemDecoration decoration = new ProfileFragment.SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);

        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("visited_user_id", visited_user_id);
    }

    private FirebaseRecyclerAdapter mPostsAdapter;
    private ValueEventListener mMyPostsListener;

    /**
     * Undoes both attachments made in onStart, so the adapter and the value listener stop
     * receiving updates while the fragment is not visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        mPostsAdapter.stopListening();
        mMyPostsDatabase.removeEventListener(mMyPostsListener);
    }

    /**
     * Sets padding around each grid card; the bottom gap is 8 less than the side gap.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace - 8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("I was called","onStart");



        // The query is the visited user's posts node, so the adapter mirrors that node's children
        // as Posts objects.
        FirebaseRecyclerOptions<Posts> options =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mMyPostsDatabase, Posts.class)
                        .build();


        final FirebaseRecyclerAdapter<Posts, PostsViewHolder> postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, PostsViewHolder>(options){
            @Override
            public PostsViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
                Log.d("I was called","onCreateViewHolder");
                final View itemView = LayoutInflater.from(getContext()).inflate(R.layout.symcard6, parent, false);

                // Vary item heights per view type once the first layout pass is known
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {

                                final int type = viewType;
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {


                                    StaggeredGridLayoutManager.LayoutParams sglp =
                                            (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                                    // For example, a card at position 5 has type TYPE_2; if it
                                    // measured 400 px it becomes 400 * 3 / 4 = 300 px. TYPE_1
                                    // keeps its full height.
                                    switch (type) {
                                        case TYPE_1:
                                            sglp.setFullSpan(false);
                                            sglp.height = itemView.getHeight() * 1 / 1;
                                            break;
                                        case TYPE_2:
                                            sglp.setFullSpan(false);
                                            sglp.height = itemView.getHeight() * 3 / 4;
                                            break;
                                        case TYPE_3:
                                            sglp.setFullSpan(false);
                                            sglp.height = itemView.getHeight() * 9 / 10;
                                            break;
                                        case TYPE_4:
                                            sglp.setFullSpan(false);
                                            sglp.height = itemView.getHeight() * 4 / 5;
                                            break;

                                        default:
                                            break;
                                    }

                                    itemView.setLayoutParams(sglp);


                                    StaggeredGridLayoutManager layoutManager =
                                            (StaggeredGridLayoutManager)((RecyclerView)parent).getLayoutManager();

                                    // After heights change, the staggered layout manager has to
                                    // recompute which column each item sits in, or gaps and
                                    // overlaps can remain.
                                    layoutManager.invalidateSpanAssignments();
                                }

                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                return true;
                            }
                        });

                PostsViewHolder viewHolder = new PostsViewHolder(itemView);


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(getContext(), StoriesActivity4.class);
                        // The layout position is reversed back to the underlying snapshot index,
                        // because getItem shows the data back to front. With 5 posts, tapping the
                        // first card sends feed_pos 4.
                        int pos = mPostsList.getChildLayoutPosition(v);
                        int pos_feed = getItemCount() - pos - 1;
                        // StoriesActivity4 gets the database path of this user's posts and the
                        // index to open at.
                        intent.putExtra("address", "User_Posts/" + visited_user_id);
                        intent.putExtra("feed_pos", pos_feed);
                        startActivity(intent);
                    }
                });

                return viewHolder;
            }

            @Override
            public int getItemViewType(int position) {
                // Positions cycle through the four types every four items. Position 6 gives 6 % 4
                // = 2, which is TYPE_3, a 9/10 height card.
                int pos = position % 4;

                switch (pos) {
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

            @Override
            public Posts getItem(int position) {
                // Maps a display position to the mirrored snapshot index, so the last child of the
                // query appears first. With 5 items, position 0 reads index 4 and position 4 reads
                // index 0. The adapter's binding fetches items through this method, so the Posts
                // passed to onBindViewHolder arrive already reversed.
                int normal_pos = getItemCount() - 1 - position;
                return super.getItem(normal_pos);
            }

            @Override
            protected void onBindViewHolder(final PostsViewHolder postsViewHolder, int i, final Posts posts) {



                final String post_key = posts.getPost_key();
                final String artist_name = posts.getArtist_name();
                final String track_name = posts.getTrack_name();
                final String username = posts.getUsername();
                final String user_id = posts.getUid();
                final Long timestamp = (posts.getTime());
                final String gaana_music_url = posts.getGaana();
                final String saavn_music_url = posts.getSaavn();
                final String wynk_music_url = posts.getWynk();
                final String description = posts.getDescription();
                final String track_image = posts.getTrack_image();
                final int frag_style = posts.getFrag_style();
                final String album_name = posts.getAlbum_name();


                // timestamp is auto-unboxed here, so a post with no time value cannot be bound.
                Date date = new Date(timestamp);

                // A one-time read of the author's record. The avatar is only replaced when a
                // thumb_image child exists; otherwise the view keeps whatever the layout or a
                // recycled card left in it.
                mRootRef.child("Users").child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {


                        if(snapshot.child("thumb_image").exists()){
                            String user_image = snapshot.child("thumb_image").getValue().toString();
                            postsViewHolder.setUserImage(user_image, getContext());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                postsViewHolder.setTrackImage(posts.getTrack_image(), getContext());

                // Tapping your own avatar opens MyOwnProfile. Anyone else's avatar opens
                // ProfileActivity with their id and the same posts address used for stories.
                postsViewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (user_id.equals(mCurrent_user_id)) {

                            Intent intent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(intent);
                        } else if(user_id != null){

                            Intent profile = new Intent(getContext(), ProfileActivity.class);
                            profile.putExtra("user_id", user_id);
                            profile.putExtra("address", "User_Posts/" + visited_user_id);
                            startActivity(profile);

                        } else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();

                        }

                    }
                });


                postsViewHolder.apple_music_small.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String itunes_url = posts.getItunes_music_url();
                        // A post without a link, or with one lacking "itunes.apple", opens nothing.
                        if (itunes_url == null) return;
                        final String[] arr = itunes_url.split("itunes.apple");
                        if (arr.length < 2) return;

                        // A shared suffix stored at "itunes_end_url" is added to the end of the
                        // rebuilt link, unless it is absent or holds the marker "not there". In
                        // that case the link is opened without a suffix.
                        FirebaseDatabase.getInstance().getReference().child("itunes_end_url").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {

                                if (snapshot.getValue() == null || snapshot.getValue().equals("not there")) {

                                    String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1];

                                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                                    Log.d("itunes_final_url", itunes_final_url);
                                    viewIntent.setData(Uri.parse(itunes_final_url));
                                    startActivity(viewIntent);
                                } else {

                                    String itunes_final_url = arr[0] + "geo.itunes.apple" + arr[1] + snapshot.getValue();
                                    Intent viewIntent = new Intent("android.intent.action.VIEW");
                                    Log.d("itunes_final_url", itunes_final_url);
                                    viewIntent.setData(Uri.parse(itunes_final_url));
                                    startActivity(viewIntent);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                });


                postsViewHolder.mOverflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // open_bottom_sheet builds a new dialog into the dialog field, so it must
                        // run before show(). The current user's id is passed as the feed owner for
                        // the delete.
                        open_bottom_sheet(mCurrent_user_id , post_key);
                        dialog.show();
                    }
                });

            }

        };


        mPostsList.setAdapter(postsRecyclerViewAdapter);
        postsRecyclerViewAdapter.startListening();
        mPostsAdapter = postsRecyclerViewAdapter;



        // Any change under the posts node triggers a full redraw. The adapter's own per-item
        // notices use unreversed indexes, so rebinding every card applies the getItem mirror to
        // all positions again.
        mMyPostsListener = mMyPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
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
     * Inflates a fresh bottom sheet each time it is called and stores it in dialog, replacing the
     * previous one. Its delete button clears the post from the trending, posts,
     * User_Posts/<visited user> and UserFeed/<user_id> nodes by writing null to each.
     */
    private void open_bottom_sheet(final String user_id, final String post_key){


        View view = getLayoutInflater().inflate(R.layout.profile_bottom_sheet, null);

        dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The inflated view's parent is the sheet container that BottomSheetDialog supplies;
        // making it transparent lets the layout's own background show through.
        View bottomSheetInternal = (View)view.getParent();
        bottomSheetInternal.setBackgroundColor(getResources().getColor(android.R.color.transparent));



        Button delete_post_btn = view.findViewById(R.id.delete_post_btn);


        delete_post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // With no post key, nothing is deleted and no points are taken, but the sheet
                // still closes.
                if (post_key != null) {

                        mTrendingDatabase.child(post_key).setValue(null);
                        mPostsDatabase.child(post_key).setValue(null);
                        mMyPostsDatabase.child(post_key).setValue(null);
                        mFeedDatabase.child(user_id).child(post_key).setValue(null);


                        // Points are subtracted once per delete tap, whether or not the database
                        // writes succeed.
                        pointsUpdate.subtractPostsPoints();
                    }
                dialog.cancel();
                }
        });
    }

    /**
     * On API 23 and above, opens the system screen for drawing over other apps if that permission
     * is not yet granted. Below API 23 the permission is given at install time, so nothing
     * happens.
     */
    public void checkDrawOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));

                Log.d("RLBNN", "requested");
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * Only results carrying REQUEST_CODE are checked. The permission is queried again because the
     * settings screen returns no useful result code, and a grant is only logged.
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
     * Keeps the host activity in a field; nothing else in this class reads it.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * Finds the avatar, overflow button and music icon once per card, so onBindViewHolder can
     * attach listeners without searching the view again. It also keeps the "Likes" node synced
     * locally.
     */
    public static class PostsViewHolder extends RecyclerView.ViewHolder {


        View mView;
        DatabaseReference mDatabaseLike;
        FirebaseAuth mAuth;
        CircleImageView user_dp_ib;
        ImageView apple_music_small;
        ImageButton mOverflow;

        public PostsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            user_dp_ib = mView.findViewById(R.id.symcard2_user_dp);
            mOverflow = mView.findViewById(R.id.overflow);
            apple_music_small = itemView.findViewById(R.id.apple_music_small);
            mDatabaseLike = FirebaseDatabase.getInstance().getReference().child("Likes");
            mAuth = FirebaseAuth.getInstance();
            mDatabaseLike.keepSynced(true);

        }

        /**
         * Loads into the same image view as setTrackImage, so whichever loads last is shown. A
         * null URL leaves the view unchanged.
         */
        public void setPostImage(String share_image, Context context) {

            if (share_image != null) {

                ImageView post_image = mView.findViewById(R.id.symcard4_post_image);

                Picasso.with(context).load(share_image).into(post_image);
            }

        }

        public void setTrackImage(String track_image, Context context) {

            if (track_image != null) {

                ImageView track_image_iv = mView.findViewById(R.id.symcard4_post_image);
                // Every "200" in the URL is replaced with "300", anywhere it occurs, to ask for a
                // larger artwork size. For example, ".../200x200bb.jpg" becomes
                // ".../300x300bb.jpg".
                String trackImageHigh = track_image.replaceAll("200", "300");
                Picasso.with(context).load(trackImageHigh).into(track_image_iv);
            }

        }

        /**
         * Unlike the other setters, the URL is passed to Picasso without a null check.
         */
        public void setUserImage(String share_user_dp, Context ctx) {

            CircleImageView user_dp = mView.findViewById(R.id.symcard2_user_dp);
            Picasso.with(ctx).load(share_user_dp).into(user_dp);

        }
    }



    /**
     * Callback for a preview tap on a single post; no code in this class implements or calls it.
     */
    public interface PostItemListener {
        void onPreviewClicked(Posts song);
    }

    /**
     * Callback carrying a clicked view and its adapter position; no code in this class implements
     * or calls it.
     */
    public interface RecyclerViewClickListener {

        void recyclerViewListClicked(View v,int position);


    }
}
