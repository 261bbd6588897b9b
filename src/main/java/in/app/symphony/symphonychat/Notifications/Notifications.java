/*
 * Shows the signed-in user's notifications from the Firebase node notifs/<uid> in a RecyclerView
 * and sends each tapped row to a profile, a post or a Q&A screen chosen by the row's type.
 * onCreate builds the first adapter through doNotifs and starts SetReadAll, which rewrites each
 * entry whose "read" field is the string "false" to "true". A swipe runs onRefresh, which raises
 * mCurrentPage and has do_more_notifications swap in a new adapter whose limit is 50 times the
 * page. Two seconds later onRefresh compares the shared count field, written by whichever adapter
 * is binding rows, with the value from the last check to decide whether to scroll or report the
 * end. Both adapters draw rows with UsersViewHolder.setDetails, and onDestroy stops the current
 * adapter and the refresh listener.
 */
package in.app.symphony.symphonychat.Notifications;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.GetTimeAgo;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.RecyclerItemClickListener;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity2;
import in.app.symphony.symphonychat.SymphonyChat;

public class Notifications extends AppCompatActivity implements SwipyRefreshLayout.OnRefreshListener {

    /**
     * Database instance, used only in onCreate to build mDatabaseReference.
     */
    FirebaseDatabase mFirebaseDatase;
    /**
     * Points at notifs/<current uid>. It is the root of both adapter queries and of
     * mRefreshListener, and onDestroy uses it to remove that listener.
     */
    DatabaseReference mDatabaseReference;
    RecyclerView notifResult;
    Toolbar mNotifToolbar;
    String mCurrentUserId;
    /**
     * Holds whichever adapter is attached now; do_more_notifications replaces it on every refresh.
     * Click handlers read their item from this field at click time, so they always resolve against
     * the current adapter, not the one that bound the row.
     */
    FirebaseRecyclerAdapter<NotifData, UsersViewHolder> firebaseRecyclerAdapter;
    private ProgressDialog mProgress;
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Page number, starting at 1. Every query asks for mCurrentPage * TOTAL_ITEMS_TO_LOAD entries,
     * so page 3 requests the last 150.
     */
    private int mCurrentPage = 1;
    /**
     * Item total as last seen by an onBindViewHolder call of either adapter. onRefresh reads it to
     * learn whether a larger query returned more rows.
     */
    private int count;
    /**
     * Value of count when the previous delayed refresh check ran. It starts at 0, so the first
     * check after a refresh normally counts as a change.
     */
    private int prev_count;
    private String last_key;
    /**
     * Page size. It is used both for query limits and as the threshold in onRefresh's scroll
     * decision.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 50;

    /**
     * Analytics tracker taken from the SymphonyChat application. onResume sends a screen view
     * through it if it is non-null.
     */
    Tracker mTracker;

    RecyclerItemClickListener recyclerItemClickListener;

    /**
     * Layout manager set up in onCreate with reverse layout and stack-from-end.
     */
    LinearLayoutManager llm;

    /**
     * Listener on the whole notifs/<uid> node. It stays null until the first refresh,
     * do_more_notifications sets it at most once, and onDestroy removes it if set.
     */
    private ValueEventListener mRefreshListener;

    /**
     * Builds the screen in this order: progress dialog, toolbar, refresh layout, RecyclerView and
     * its layout manager, the first adapter, then the background read-marking task.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        mTracker = ((SymphonyChat)getApplication()).getDefaultTracker();


        // Shown before anything loads. It is dismissed once the first adapter's list has loaded.
        mProgress = new ProgressDialog(this);
        mProgress.show();

        mProgress.setMessage("Loading Notifications...");


        mNotifToolbar = findViewById(R.id.notif_app_bar);
        setSupportActionBar(mNotifToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipyRefreshLayout = this.findViewById(R.id.notification_swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);

        notifResult = findViewById(R.id.notif_recycler);

        mFirebaseDatase = FirebaseDatabase.getInstance();

        // Needs a signed-in user. FirebaseAuth returns null from getCurrentUser() when nobody is
        // signed in, and this chained call would then throw before any list is built.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // All of this user's notifications sit as children of this single node. Both adapters and
        // SetReadAll query it.
        mDatabaseReference = mFirebaseDatase.getReference().child("notifs").child(mCurrentUserId);

        // Row height never changes the RecyclerView's own size, so it can skip the relayout checks
        // that content changes would otherwise cause.
        notifResult.setHasFixedSize(true);
        llm = new LinearLayoutManager(Notifications.this);
        // With reverse layout plus stack-from-end, the highest adapter position, the last entry in
        // the query's order, is drawn at the top. The list opens showing that end.
        llm.setReverseLayout(true);
        llm.setStackFromEnd(true);
        notifResult.setLayoutManager(llm);


        // Must run after mDatabaseReference and the layout manager are set, because the adapter
        // query and setAdapter depend on them.
        doNotifs();

        // The task's callback writes "read" fields under the same node the adapter is listening
        // to. The adapter therefore sees those writes as ordinary child changes.
        SetReadAll setReadAll = new SetReadAll();
        setReadAll.execute();

    }

    /**
     * Runs on every resume, including each return from a profile, post or question opened from a
     * row, so each return is logged as a new screen view.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (mTracker != null) {
            mTracker.setScreenName("NotificationsList");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Stops the current adapter's Firebase listening and detaches the refresh listener so neither
     * keeps calling into a destroyed activity. mDatabaseReference is always set by onCreate before
     * this point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.stopListening();
        }
        if (mRefreshListener != null) {
            mDatabaseReference.removeEventListener(mRefreshListener);
        }
    }


    /**
     * Closes this screen when up navigation reaches this method. onOptionsItemSelected separately
     * handles the home item by going to the main screen.
     */
    @Override
    public boolean onSupportNavigateUp() {

        finish();
        return true;
    }


    /**
     * Builds the first page's adapter. limitToLast with no orderBy uses key order, so this asks
     * for the last 50 children by key. Pages built later in do_more_notifications order by the
     * "time" child instead.
     */
    public void doNotifs(){
        Query mQuery = mDatabaseReference.limitToLast((mCurrentPage) * TOTAL_ITEMS_TO_LOAD);

        FirebaseRecyclerOptions<NotifData> options =
                new FirebaseRecyclerOptions.Builder<NotifData>()
                        .setQuery(mQuery, NotifData.class)
                        .build();

        firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<NotifData, UsersViewHolder>(options) {
                    // FirebaseUI calls this after each batch of updates is applied. Only the first
                    // call has a visible effect, hiding the dialog opened in onCreate.
                    @Override
                    public void onDataChanged() {
                        mProgress.dismiss();
                    }

                    @Override
                    public UsersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

                        View userView = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.notif_row, viewGroup, false);


                        return new UsersViewHolder(userView);
                    }

                    @Override
                    protected void onBindViewHolder(UsersViewHolder viewHolder, int position, NotifData Notifdata) {

                        // Records the adapter's total on every bind. onRefresh later compares this
                        // value with prev_count.
                        count = getItemCount();

                        // The notification's name goes in as the bold leading text and its text
                        // goes in as the text after it; see setDetails.
                        viewHolder.setDetails(Notifdata.getName(), Notifdata.getTime(), Notifdata.getThumb_image(), Notifdata.getText(), Notifdata.getType(), Notifications.this);
                        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent storyIntent = new Intent(Notifications.this, StoriesActivity2.class);
                                // The position is looked up from the clicked view at click time
                                // instead of reusing the bind-time position. Rows can shift
                                // between binding and clicking as Firebase pushes changes.
                                int position = notifResult.getChildLayoutPosition(v);
                                NotifData local_data = firebaseRecyclerAdapter.getItem(position);

                                final String post_id = local_data.getPost_id();
                                final String type = local_data.getType();

                                // Follow-type rows open a profile. If user_id equals the current
                                // uid it opens MyOwnProfile, otherwise ProfileActivity. A null
                                // user_id makes equals return false and the != null test fail, so
                                // it ends in the toast.
                                if (type.equals("Following") || type.equals("Follow Request Sent") || type.equals("Follow Request Accepted") || type.equals("FBFriend")) {
                                    final String user_id = local_data.getUser_id();
                                    if (mCurrentUserId.equals(user_id)) {
                                        Intent myown = new Intent(getApplicationContext(), MyOwnProfile.class);
                                        myown.putExtra("user_id", user_id);
                                        startActivity(myown);
                                    } else if (user_id != null) {
                                        Intent otherPerson = new Intent(getApplicationContext(), ProfileActivity.class);
                                        otherPerson.putExtra("user_id", user_id);
                                        startActivity(otherPerson);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                    }
                                }else if(type.equals("Music_Match")){
                                    final String user_id = local_data.getUser_id();
                                    if (mCurrentUserId.equals(user_id)) {
                                        Intent myown = new Intent(getApplicationContext(), MyOwnProfile.class);
                                        myown.putExtra("user_id", user_id);
                                        startActivity(myown);
                                    } else if (user_id != null) {
                                        Intent otherPerson = new Intent(getApplicationContext(), ProfileActivity.class);
                                        otherPerson.putExtra("user_id", user_id);
                                        startActivity(otherPerson);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (type.equals("Like") || type.equals("Comment")){
                                    Log.d("shine","Notifications1");
                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            mCurrentUserId + "/");
                                    final String postKey = post_id;
                                    final String user_id = mCurrentUserId;
                                    Log.d("Interstellar1", post_id + "             " + type);
                                    // A one-shot read. The listener is removed by Firebase after
                                    // its first callback, so repeated taps each start their own
                                    // lookup.
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {
                                                Log.d("Interstellar2", post_id + "             ");
                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user_id);
                                                startActivity(storyIntent);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else if (type.equals("FriendPost")) {
                                    final String user_id = local_data.getUser_id();

                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    final String postKey = post_id;
                                    final String user = user_id;
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user);
                                                startActivity(storyIntent);

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });


                                } else if (type.equals("TaggedPost") || type.equals("TaggedComment")) {
                                    final String user_id = local_data.getUser_id();

                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    final String postKey = post_id;
                                    final String user = user_id;
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user);
                                                startActivity(storyIntent);


                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else if (type.equals("Like_QA") || type.equals("Comment_QA")) {

                                    Intent storiesIntentQA = new Intent(getApplicationContext(), StoriesActivityQA.class);
                                    storiesIntentQA.putExtra("question_id", local_data.getQuestion_id());
                                    startActivity(storiesIntentQA);

                                } else if (type.equals("QA_Answered")) {

                                    Intent storiesIntentQA = new Intent(getApplicationContext(), StoriesActivityQA.class);
                                    storiesIntentQA.putExtra("question_id", local_data.getQuestion_id());
                                    startActivity(storiesIntentQA);

                                } else {
                                    String user_id = local_data.getUser_id();


                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    String postKey = post_id;
                                    String user = user_id;

                                    // Here, unlike the branches above, the lookup only starts when
                                    // both post_id and user_id are non-null. A row missing either
                                    // does nothing on tap.
                                    if (postKey != null && user != null) {
                                        postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {


                                                    Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                    storyIntent.putExtra("post_key", postKey);
                                                    storyIntent.putExtra("user_id", user);
                                                    startActivity(storyIntent);

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }

                            }
                        });
                    }

                };

        // The adapter shows nothing until startListening. After that it keeps following the query
        // until stopListening, which do_more_notifications or onDestroy calls.
        notifResult.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.startListening();

    }

    /**
     * Handles a swipe from either edge. Example with 70 stored notifications: prev_page is 50 and
     * mCurrentPage becomes 2, so the new query asks for 100. Two seconds later count is 70 and
     * prev_count is 0, so it differs and is at least 50, and the list scrolls to position 50.
     * prev_count becomes 70. The next swipe asks for 150, count stays 70, and the toast appears.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.e("Here", "On Refereshing");
        // Taken before the increment, so it is the size of the previous page limit (50 on the
        // first swipe). It becomes the scroll target.
        final int prev_page = TOTAL_ITEMS_TO_LOAD * mCurrentPage;
        mCurrentPage++;

        do_more_notifications();


        // The Handler is created on the main thread, so run() executes there and may touch views.
        // count only changes when rows get bound, so the check relies on binding having happened
        // within the 2000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (prev_count != count) {
                    // A changed count below one page size is also treated as the end of the list.
                    if (count >= TOTAL_ITEMS_TO_LOAD) {
                        Log.e("here", "in else");
                        Log.e("count = ", "" + prev_page);
                        notifResult.scrollToPosition(prev_page);
                    } else {
                        Log.e("here", "in if");
                        ((LinearLayoutManager) notifResult.getLayoutManager()).scrollToPositionWithOffset(10, 0);
                        firebaseRecyclerAdapter.notifyDataSetChanged();
                        Toast.makeText(getApplicationContext(), "No More Notifications To Show", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e("here", "in if");
                    ((LinearLayoutManager) notifResult.getLayoutManager()).scrollToPositionWithOffset(10, 0);
                    firebaseRecyclerAdapter.notifyDataSetChanged();
                    Toast.makeText(getApplicationContext(), "No More Notifications To Show", Toast.LENGTH_LONG).show();
                }
                // Saves this check's count so the next swipe can detect whether its larger query
                // added rows.
                prev_count = count;

            }


        }, 2000);


        // Clears the spinner right away, without waiting for the new adapter or the delayed check.
        swipyRefreshLayout.setRefreshing(false);


    }


    /**
     * Static holder keeping the inflated notif_row. setDetails looks up its child views on each
     * call instead of caching them.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
        }

        /**
         * Fills one row: body is the bold leading text and body_name follows it after a space.
         * time is turned into relative text by GetTimeAgo, image is loaded into the round avatar,
         * and type picks the icon.
         */
        public void setDetails(String body, long time, String image, String body_name, String type, Context ctx) {

            TextView mNotifBody = mView.findViewById(R.id.notif_body);
            TextView mNotifTime = mView.findViewById(R.id.notif_time);
            CircleImageView mNotifProfile = mView.findViewById(R.id.notif_profile);
            final ImageView mTypeImage = mView.findViewById(R.id.notif_type_image);

            // Name in bold, followed by the notification text
            SpannableStringBuilder str = new SpannableStringBuilder(body + " " + body_name);
            // The bold span covers body plus the following space. For body "abc" the string is
            // "abc xyz" and chars 0 to 4 are bold, which is "abc ". INCLUSIVE_EXCLUSIVE means text
            // inserted at the start would be bold but text appended at the end would not.
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, body.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            mNotifBody.setText(str);

            GetTimeAgo time_ago = new GetTimeAgo();
            String real_time_ago = time_ago.getTimeAgo(time);
            mNotifTime.setText(real_time_ago);

            // Picasso shows the avatar drawable until the image arrives, and cancels any earlier
            // load into the same view when a recycled row is rebound.
            Picasso.with(ctx).load(image).placeholder(R.drawable.avatar).into(mNotifProfile);

            // Every branch sets an image, so a recycled row never keeps the previous row's icon.
            // Types matched by no branch get the same icon as FriendPost.
            if (type.equals("Like") || type.equals("Like_QA")) {
                mTypeImage.setImageResource(R.drawable.ic_heart_red);

            } else if (type.equals("Comment") || type.equals("Comment_QA")) {
                mTypeImage.setImageResource(R.drawable.ic_comment_outline_grey);
            } else if (type.equals("Following")) {
                mTypeImage.setImageResource(R.drawable.following);
            } else if (type.equals("Follow Request Sent")) {
                mTypeImage.setImageResource(R.drawable.follow_req_sent);
            } else if (type.equals("Follow Request Accepted")) {
                mTypeImage.setImageResource(R.drawable.follow_req_accepted);
            } else if (type.equals("FriendPost")) {
                mTypeImage.setImageResource(R.drawable.friend_post_icon);
            } else if(type.equals("FBFriend")){
                mTypeImage.setImageResource(R.drawable.party);
            } else if (type.equals("TaggedPost") || type.equals("TaggedComment")) {
                mTypeImage.setImageResource(R.drawable.tag_black);
            } else if (type.equals("QA_Answered")) {
                mTypeImage.setImageResource(R.drawable.font_a);
            } else if (type.equals("Music_Match")) {
                mTypeImage.setImageResource(R.drawable.musical_notes_couple);
            } else {
                mTypeImage.setImageResource(R.drawable.friend_post_icon);
            }


        }
    }

    /**
     * Back always leads to MyMainActivity rather than the previous screen. CLEAR_TOP removes
     * activities stacked above an existing MyMainActivity instance. finish() is called first, so
     * the later super call has nothing left to close.
     */
    @Override
    public void onBackPressed() {
        Intent startMain = new Intent(this, MyMainActivity.class);
        startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);
        finish();
        super.onBackPressed();
    }

    /**
     * The toolbar's up arrow does the same as Back here and returns true to consume the event.
     * Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                Intent startMain = new Intent(this, MyMainActivity.class);
                startMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startMain);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Rebuilds the list for the current page. The query orders by the "time" child and keeps the
     * last 50 * mCurrentPage. Firebase sorts children with no "time" value first, so they are the
     * first dropped by limitToLast.
     */
    public void do_more_notifications() {

        Query mQuery = mDatabaseReference.orderByChild("time").limitToLast(TOTAL_ITEMS_TO_LOAD * mCurrentPage);

        // Stops the old adapter before replacing it, so only one adapter listens to the node at a
        // time.
        if (firebaseRecyclerAdapter != null) {
            firebaseRecyclerAdapter.stopListening();
        }

        FirebaseRecyclerOptions<NotifData> options =
                new FirebaseRecyclerOptions.Builder<NotifData>()
                        .setQuery(mQuery, NotifData.class)
                        .build();

        // Unlike doNotifs, this adapter does not override onDataChanged, so it never touches the
        // progress dialog.
        firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<NotifData, UsersViewHolder>(options) {
                    @Override
                    public UsersViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

                        View userView = LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.notif_row, viewGroup, false);


                        return new UsersViewHolder(userView);
                    }

                    @Override
                    protected void onBindViewHolder(UsersViewHolder viewHolder, int position, final NotifData Notifdata) {


                        // Keeps count current for onRefresh's delayed check, the same way the
                        // first adapter does.
                        count = getItemCount();
                        viewHolder.setDetails(Notifdata.getName(), Notifdata.getTime(), Notifdata.getThumb_image(), Notifdata.getText(), Notifdata.getType(), Notifications.this);
                        viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                final Intent storyIntent = new Intent(Notifications.this, StoriesActivity2.class);

                                int new_position = notifResult.getChildLayoutPosition(v);
                                NotifData local_data = firebaseRecyclerAdapter.getItem(new_position);


                                final String post_id = local_data.getPost_id();
                                final String type = local_data.getType();


                                // Music_Match is grouped here with the follow types. Routing is
                                // the same as in doNotifs: own profile, other profile, or a toast
                                // when user_id is null.
                                if (type.equals("Following") || type.equals("Follow Request Sent") || type.equals("Follow Request Accepted") || type.equals("FBFriend") || type.equals("Music_Match")) {
                                    final String user_id = local_data.getUser_id();
                                    if (mCurrentUserId.equals(user_id)) {
                                        Intent myown = new Intent(getApplicationContext(), MyOwnProfile.class);
                                        myown.putExtra("user_id", user_id);
                                        startActivity(myown);
                                    } else if (user_id != null) {
                                        Intent otherPerson = new Intent(getApplicationContext(), ProfileActivity.class);
                                        otherPerson.putExtra("user_id", user_id);
                                        startActivity(otherPerson);
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (type.equals("Like") || type.equals("Comment")) {

                                    // The uid is read from FirebaseAuth again instead of from
                                    // mCurrentUserId. The node looked up is still the current
                                    // user's own User_Posts.
                                    final String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    final String postKey = post_id;
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user_id);
                                                startActivity(storyIntent);
                                                // Only in this branch and only in this adapter does
                                                // opening the story also close Notifications.
                                                // Returning from NotifStory then does not land back
                                                // on this list.
                                                finish();

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                } else if (type.equals("FriendPost")) {
                                    final String user_id = local_data.getUser_id();

                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    final String postKey = post_id;
                                    final String user = user_id;
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user);
                                                startActivity(storyIntent);

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else if (type.equals("TaggedPost") || type.equals("TaggedComment")) {
                                    final String user_id = local_data.getUser_id();

                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    final String postKey = post_id;
                                    final String user = user_id;
                                    postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {
                                            if (dataSnapshot.exists()) {

                                                Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                storyIntent.putExtra("post_key", postKey);
                                                storyIntent.putExtra("user_id", user);
                                                startActivity(storyIntent);

                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                } else if (type.equals("Like_QA") || type.equals("Comment_QA") || type.equals("QA_Answered")) {

                                    Intent storiesIntentQA = new Intent(getApplicationContext(), StoriesActivityQA.class);
                                    storiesIntentQA.putExtra("question_id", local_data.getQuestion_id());
                                    startActivity(storiesIntentQA);

                                } else {
                                    String user_id = local_data.getUser_id();


                                    DatabaseReference postDatabase = FirebaseDatabase.getInstance().getReference().child("User_Posts/" +
                                            user_id + "/");
                                    String postKey = post_id;

                                    String user = user_id;

                                    if (postKey != null && user != null) {
                                        postDatabase.child(postKey).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(DataSnapshot dataSnapshot) {
                                                if (dataSnapshot.exists()) {

                                                    Intent storyIntent = new Intent(getApplicationContext(), NotifStory.class);
                                                    storyIntent.putExtra("post_key", postKey);
                                                    storyIntent.putExtra("user_id", user);
                                                    startActivity(storyIntent);

                                                }
                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                            }
                                        });
                                    }
                                }
                            }
                        });
                    }

                };

        // The new adapter replaces the old one on the RecyclerView. It must start listening before
        // it shows any rows.
        notifResult.setAdapter(firebaseRecyclerAdapter);
        firebaseRecyclerAdapter.startListening();
        // A single listener is added on the first call. Any change under the user's notifs node forces a full
        // redraw of the current adapter.
        if (mRefreshListener == null) mRefreshListener = mDatabaseReference.addValueEventListener(new ValueEventListener() {
            // Fires on the initial load and after every change under notifs/<uid>. It always
            // redraws whichever adapter the field holds at that moment.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (firebaseRecyclerAdapter != null) {
                    firebaseRecyclerAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Marks all unread notifications read. doInBackground only registers a one-shot query; the
     * read and the writes happen later in the Firebase callback.
     */
    public class SetReadAll extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... params) {
            // The query orders by the "read" child and keeps only entries whose value is the
            // string "false". The loop below writes the string "true" into each match, one write
            // per entry.
            FirebaseDatabase.getInstance().getReference().child("notifs").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("read").equalTo("false").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    for(DataSnapshot ds : dataSnapshot.getChildren()){
                        ds.getRef().child("read").setValue("true");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // Nothing is returned because the work is finished by the listener, not by this task.
            return null;
        }
    }
}
