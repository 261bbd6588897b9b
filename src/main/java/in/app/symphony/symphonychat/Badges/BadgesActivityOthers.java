/*
 * Shows every badge under the badges database node as a card in a two-column staggered grid. Each
 * card is in colour if the user whose id arrived in the intent's "id" extra has a child for that
 * badge under user_badges, and greyscale otherwise. onCreate builds a FirebaseRecyclerAdapter over
 * the badges query and starts it listening. It also attaches a second value listener on the same
 * query that refreshes the whole list on any change. onDestroy detaches both listeners. A progress
 * dialog opened in onCreate is closed once the first card is created, and onResume reports a
 * screen view to the analytics tracker.
 */
package in.app.symphony.symphonychat.Badges;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

public class BadgesActivityOthers extends AppCompatActivity {

    Toolbar mToolbar;
    FirebaseAuth mAuth;
    String mCurrent_user_id;
    RecyclerView mBadgesList;
    Query mBadgesReference;
    /**
     * getItemViewType cycles these four values by position modulo 4. The pre-draw listener in
     * onCreateViewHolder treats all four the same way.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;
    Tracker mTracker;
    /**
     * Id of the user whose badges are coloured, read from the launching intent's "id" extra. It
     * selects the user_badges branch checked for each card. If the extra is absent this is null.
     */
    String user_id_v;
    private ProgressDialog mProgress;
    /**
     * Kept so onDestroy can stop the database listening that onCreate started on this adapter.
     */
    FirebaseRecyclerAdapter<Badges, BadgesViewHolder> mBadgesAdapter;
    /**
     * Handle of the extra listener on the badges query, held so onDestroy can detach it from
     * mBadgesReference.
     */
    ValueEventListener mBadgesListener;
    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("BadgesActivityOthers");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_badges_others);
        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();
        user_id_v= getIntent().getStringExtra("id");
        mProgress = new ProgressDialog(this);
        // The dialog is dismissed from onCreateViewHolder, so it stays up until the first badge
        // card is created.
        mProgress.show();
        mProgress.setMessage("Loading Music Badges!");
        /////////////toolbar.
        mToolbar = findViewById(R.id.toolbarBadges);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mBadgesList = findViewById(R.id.badges_recycler_view);
        mAuth = FirebaseAuth.getInstance();
        mCurrent_user_id = mAuth.getCurrentUser().getUid();
        mBadgesList.setHasFixedSize(true);
        // Adds 16 px on the left and right, 8 px below each card, and 16 px above the first card
        // only. These are raw pixels, not dp.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mBadgesList.addItemDecoration(decoration);
        // The query covers every child of the badges node, and the adapter makes one card per
        // child in the query's order.
        mBadgesReference = FirebaseDatabase.getInstance().getReference().child("badges");
        FirebaseRecyclerOptions<Badges> options =
                new FirebaseRecyclerOptions.Builder<Badges>()
                        .setQuery(mBadgesReference, Badges.class)
                        .build();
        // Each card is bound from a Badges object, but its colour needs a second lookup per card.
        // The text therefore appears before the artwork decision returns.
        final FirebaseRecyclerAdapter<Badges, BadgesViewHolder> badgesRecyclerViewAdapter =
                new FirebaseRecyclerAdapter<Badges, BadgesViewHolder>(options){

                    @Override
                    public BadgesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                        // Runs for every created holder. Dismissing a dialog that is already
                        // dismissed has no effect, so only the first call matters.
                        mProgress.dismiss();
                        final View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.single_badge, parent, false);
                        final ViewGroup p = parent;
                        final int p_type = viewType;
                        // Layout params are final only once the view is attached and measured, so
                        // the staggered-grid adjustment waits until just before the card's first
                        // draw.
                        itemView.getViewTreeObserver().addOnPreDrawListener(
                                new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                                        // Acts only when the parent uses a staggered grid. With
                                        // any other layout manager the params are left alone.
                                        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                                            StaggeredGridLayoutManager.LayoutParams sglp =
                                                    (StaggeredGridLayoutManager.LayoutParams) lp;
                                            // Every type takes the same path: the card stays in
                                            // one column and its height is pinned to its measured
                                            // height. Since x * 1 / 1 is x, a card measured at 240
                                            // px is set to 240 px.
                                            switch (p_type) {
                                                case TYPE_1:
                                                    sglp.setFullSpan(false);
                                                    sglp.height = (itemView.getHeight() * 1 / 1);
                                                    break;
                                                case TYPE_2:
                                                    sglp.setFullSpan(false);
                                                    sglp.height = (itemView.getHeight() * 1/ 1);
                                                    break;
                                                case TYPE_3:
                                                    sglp.setFullSpan(false);
                                                    sglp.height = (itemView.getHeight() * 1/1);
                                                    break;
                                                case TYPE_4:
                                                    sglp.setFullSpan(false);
                                                    sglp.height = (itemView.getHeight() * 1 / 1);
                                                    break;
                                            }
                                            itemView.setLayoutParams(sglp);
                                            // After a card's params change, the manager is told to
                                            // recompute which column each item belongs to, so the
                                            // grid re-balances around the new height.
                                            RecyclerView v = (RecyclerView) p;
                                            StaggeredGridLayoutManager staggeredGridLayoutManager =
                                                    (StaggeredGridLayoutManager) v.getLayoutManager();
                                            staggeredGridLayoutManager.invalidateSpanAssignments();

                                        }
                                        // The listener removes itself so the adjustment runs once
                                        // per card. Returning true lets this frame draw.
                                        itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                        return true;
                                    }
                                });
                        return new BadgesViewHolder(itemView);
                    }

                    @Override
                    protected void onBindViewHolder(final BadgesViewHolder badgesViewHolder, int position, Badges badges) {
                        // Holders are never recycled, so the asynchronous user_badges answer below
                        // always lands on the card it was requested for, not on a holder rebound
                        // to another badge.
                        badgesViewHolder.setIsRecyclable(false);
                        // The database key of the badge at this position is also the child name
                        // looked up under user_badges for the chosen user.
                        DatabaseReference refer = getRef(position);
                        final String key = refer.getKey();
                        Log.d("key_badge", key);
                        final String name = badges.getName();
                        final String desc = badges.getDesc();
                        final String imageUri = badges.getImageUri();
                        badges.getProgress();
                        badgesViewHolder.setName(name);
                        badgesViewHolder.setDesc(desc);

                                // One-time read of user_badges/<user>/<badge key>. Any value there
                                // counts as earned and shows the artwork in colour, and a missing
                                // node shows it greyscale. If the read is cancelled, the card gets
                                // no image at all.
                                FirebaseDatabase.getInstance().getReference().child("user_badges")
                                        .child(user_id_v).child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot) {
                                        if(dataSnapshot.exists()){
                                            badgesViewHolder.setColoredImage(imageUri, getApplicationContext());
                                        } else
                                        {
                                            badgesViewHolder.setBlackAndWhiteImage(imageUri, getApplicationContext());
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError) {

                                    }
                                });

                    }

                    @Override
                    public int getItemViewType(int position) {
                        // Maps the position to a type, e.g. position 6 gives 6 % 4 = 2, which is
                        // TYPE_3. The default branch covers any remainder outside 0 to 3.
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
                };
        // Two vertical columns. Each new item goes into the shorter column, which is why the card
        // heights set above matter.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mBadgesList.setLayoutManager(staggeredGridLayoutManager);
        mBadgesList.setAdapter(badgesRecyclerViewAdapter);
        mBadgesAdapter = badgesRecyclerViewAdapter;
        // startListening begins loading the query into the adapter; without it no cards appear.
        badgesRecyclerViewAdapter.startListening();
        badgesRecyclerViewAdapter.notifyDataSetChanged();
        // This second listener on the same query forces a refresh of every card whenever anything
        // under badges changes, on top of the adapter's own per-item updates.
        mBadgesListener = mBadgesReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(badgesRecyclerViewAdapter!=null){
                    badgesRecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBadgesAdapter != null) {
            mBadgesAdapter.stopListening();
        }
        if (mBadgesListener != null) {
            mBadgesReference.removeEventListener(mBadgesListener);
        }
    }
    /**
     * Holds one badge card. Each setter looks its view up by id again on every call.
     */
    public static class BadgesViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public BadgesViewHolder(View itemView) {
            super(itemView);

            mView = itemView;

        }

        public void setName(String name) {
            TextView badgesName = mView.findViewById(R.id.badgeName);
            badgesName.setText(name);
        }
        public void setDesc(String desc) {
            // createFromAsset is called on every bind, so each card loads the font asset anew.
            Typeface typeFace = Typeface.createFromAsset(mView.getContext().getAssets(), "fonts/SourceSansPro-ExtraLight.ttf");
            TextView badgesDesc = mView.findViewById(R.id.badgeDesc);
            badgesDesc.setText(desc);
            badgesDesc.setTypeface(typeFace);
        }

        /**
         * Loads the image, then sets a colour matrix with saturation 0, which turns every pixel
         * grey. The filter belongs to the ImageView, so it also applies to the bitmap Picasso
         * delivers later.
         */
        public void setBlackAndWhiteImage(String downloadImage, Context ctx) {

            ImageView Image = mView.findViewById(R.id.badgeImage);
            Picasso.with(ctx).load(downloadImage).into(Image);
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
            Image.setColorFilter(colorMatrixColorFilter);

        }
        /**
         * Same load as the greyscale version, but no colour filter is set here.
         */
        public void setColoredImage(String downloadImage, Context ctx) {

            ImageView Image = mView.findViewById(R.id.badgeImage);
            Picasso.with(ctx).load(downloadImage).into(Image);

        }
    }
    /**
     * Fixed spacing, in pixels, around the badge cards.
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
            // With 16 this gives an 8 px bottom. Two stacked cards are therefore 8 px apart, while
            // two side-by-side cards are 32 px apart (16 + 16).
            outRect.bottom = mSpace-8;
            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = mSpace;
        }
    }
}
