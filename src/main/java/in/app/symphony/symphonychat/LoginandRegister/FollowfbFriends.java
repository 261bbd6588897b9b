/*
 * Finds which of the signed-in user's Facebook friends already have accounts, shows them, and then
 * lets the user go on to the main screen. onCreate hides the continue button, binds
 * FbFriendsAdapter to fb_friend_list, and asks the Graph API for /me/friends. The friend ids in
 * the response are matched against the Fb_Id child of every node under Users in a single read.
 * Each match starts a read of the current user's name and thumbnail; the FBFriends item is then
 * appended to the shared list, the adapter is notified, and the same item is stored under a new
 * push key in FbFriends. The continue button reappears once the scan ends or cannot run.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FollowfbFriends extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Toolbar mFbToolbar;
    private FbFriendsAdapter mAdapter;
    private DatabaseReference mUsersRef, mRootRef;
    String fb_id_from_database;

    String mCurrentUserId;
    DatabaseReference mFbFriendsNotifRef;

    /**
     * mAdapter holds this same list, so items appended here appear after notifyDataSetChanged.
     */
    private List<FBFriends> fb_friend_list = new ArrayList<>();

    JSONArray rawName;

    PointsUpdate pointsUpdate;

    Tracker mTracker;

    /**
     * Sends a screen view each time the activity comes to the front, and only when the application
     * supplied a tracker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mTracker != null) {
            mTracker.setScreenName("FollowFbFriends");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followfb_friends);
        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();
        // Stays hidden until the scan of Users finishes or is cancelled.
        final Button next_activity_btn = findViewById(R.id.next_activity);
        // Hidden before the Graph request starts, so the user cannot continue while matching is
        // under way.
        next_activity_btn.setVisibility(View.INVISIBLE);
        pointsUpdate = new PointsUpdate();

        mFbToolbar = findViewById(R.id.fb_app_bar);
        setSupportActionBar(mFbToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mFbFriendsNotifRef = FirebaseDatabase.getInstance().getReference().child("FbFriends");

        // Requires a signed-in Firebase user; the uid becomes owner_id on every stored FBFriends
        // item.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid().toString();


        recyclerView = findViewById(R.id.fb_recycler_view);
        mAdapter = new FbFriendsAdapter(fb_friend_list);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // The callback uses mUsersRef, which is assigned further down in onCreate, so those
        // assignments must stay in this method.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {

                        Log.d("Hi", response.toString());
                        // A response with no JSON object skips matching and only shows the
                        // continue button.
                        if (response.getJSONObject() == null) {
                            next_activity_btn.setVisibility(View.VISIBLE);
                            return;
                        }
                        try {
                            // If the response has no data array, the JSONException is caught
                            // below. The Users scan then never starts, so the next button is
                            // shown there.
                            rawName = response.getJSONObject().getJSONArray("data");
                            String nameFriendsList = rawName.toString();
                            List<String> name_list = new ArrayList<>();
                            final List<String> ids_list = new ArrayList<>();
                            final List<String> user_id_list = new ArrayList<String>();
                            try {
                                // The data array is turned back into text and parsed again. Each
                                // element must have name and id strings; a bad element ends the
                                // loop, and the ids read before it are kept.
                                JSONArray data = new JSONArray(nameFriendsList);
                                for (int i = 0; i < data.length(); i++) {
                                    String rawName = data.getJSONObject(i).getString("name");
                                    name_list.add(rawName);
                                    String rawId = data.getJSONObject(i).getString("id");
                                    ids_list.add(rawId);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            for (int i = 0; i < ids_list.size(); i++) {
                                Log.d("IDID", ids_list.get(i));
                            }

                            // Match Facebook friend ids against the users stored in the database
                            mUsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Every user node is compared with every friend id, so the
                                    // work is users times friends: 1000 users and 50 friends make
                                    // 50000 comparisons.
                                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                        if (ds.child("Fb_Id").exists()) {
                                            fb_id_from_database = ds.child("Fb_Id").getValue().toString();
                                            Log.d("fb_id_from_database", fb_id_from_database);
                                            for (int i = 0; i < ids_list.size(); i++) {
                                                // A match needs equal id strings. The matched node
                                                // must also have name, image, status and thumb_image
                                                // children, because each is turned into a string
                                                // directly.
                                                if (ids_list.get(i).equals(fb_id_from_database) && fb_id_from_database != null) {
                                                    user_id_list.add(ds.getKey().toString());

                                                    Log.d("app_ids", ids_list.get(i));

                                                    final String name = ds.child("name").getValue().toString();
                                                    final String image = ds.child("image").getValue().toString();
                                                    final String status = ds.child("status").getValue().toString();
                                                    final String thumb_image = ds.child("thumb_image").getValue().toString();
                                                    final String id = ds.getKey();
                                                    // Copied into a final local because the nested
                                                    // listener runs later, when the shared field may
                                                    // already hold a later user's Fb_Id.
                                                    final String fb_id = fb_id_from_database;
                                                    final String owner_id = mCurrentUserId;
                                                    // The timestamp and push key are fixed when the
                                                    // match is found, not when the item is stored.
                                                    final Long timeStamp = System.currentTimeMillis();
                                                    final String push_id = mFbFriendsNotifRef.push().getKey().toString();
                                                    // One-element arrays let the inner listener fill
                                                    // values that the enclosing code declared final.
                                                    final String[] my_name = new String[1];
                                                    final String[] my_thumb_image = new String[1];
                                                    // Read once for each matched friend; this user's
                                                    // name and thumbnail are copied into every FBFriends
                                                    // item.
                                                    FirebaseDatabase.getInstance().getReference().child("Users").child(owner_id).
                                                            addListenerForSingleValueEvent(new ValueEventListener() {
                                                                @Override
                                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                                    my_name[0] = dataSnapshot.child("name").getValue().toString();
                                                                    my_thumb_image[0] = dataSnapshot.child("thumb_image").getValue().toString();
                                                                    FBFriends fb_friend_list_item = new FBFriends(name, image, status, thumb_image, id, fb_id, owner_id, timeStamp, my_name[0], my_thumb_image[0]);
                                                                    fb_friend_list.add(fb_friend_list_item);
                                                                    mAdapter.notifyDataSetChanged();
                                                                    mFbFriendsNotifRef.child(push_id).setValue(fb_friend_list_item);
                                                                }

                                                                @Override
                                                                public void onCancelled(DatabaseError databaseError) {

                                                                }
                                                            });


                                                }
                                            }

                                        }

                                    }
                                    // Shown once the loop has started every per-match read. Those
                                    // reads may still be pending, so rows can arrive after the
                                    // button appears.
                                    next_activity_btn.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.d("FollowfbFriends", databaseError.getMessage());
                                    // A cancelled scan still lets the user move on.
                                    next_activity_btn.setVisibility(View.VISIBLE);
                                }
                            });
                            user_id_list.add("hi");
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, user_id_list);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            next_activity_btn.setVisibility(View.VISIBLE);
                        }
                    }
                }
        ).executeAsync();

        mRootRef = FirebaseDatabase.getInstance().getReference();
        mUsersRef = FirebaseDatabase.getInstance().getReference().child("Users");

        // This is the same view as next_activity_btn, since both are looked up by
        // R.id.next_activity.
        Button ignore_btn = findViewById(R.id.next_activity);
        ignore_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MyMainActivity with the extra from set to yes; finish then takes this
                // screen off the back stack.
                Intent intent = new Intent(FollowfbFriends.this, MyMainActivity.class);
                intent.putExtra("from", "yes");
                startActivity(intent);
                finish();

            }
        });

    }
}
