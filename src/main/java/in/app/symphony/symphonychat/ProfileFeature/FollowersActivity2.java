/*
 * Shows a live list of users taken from one Follow list and opens each user's profile on tap. The
 * FirebaseRecyclerAdapter watches Follow/<user_id_v>/<list_name> and makes one row per child. Each
 * row's key is used as a user id, and onBindViewHolder reads Users/<id> once to fill in the name
 * and thumbnail. list_name and title are plain fields read in onCreate, so a subclass constructor
 * can change them before the screen is built. The adapter listens only between onStart and onStop.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.ChatFeature.Users;
import in.app.symphony.symphonychat.HomeScreen.UsersActivity;
import in.app.symphony.symphonychat.R;

/**
 * Lists Follow/<user_id_v>/Followed_By. Each row key is a user id; the row shows that user's name
 * and picture from Users/<id> and opens their profile on tap.
 */
public class FollowersActivity2 extends AppCompatActivity {

    // FollowingActivity2 sets these to list Follow/<user_id_v>/Following instead.
    String list_name = "Followed_By";
    /**
     * Read by onCreate for the toolbar, after any subclass constructor has set it.
     */
    String title = "Followers";

    private RecyclerView mFollowList;
    private DatabaseReference mUsersDatabase;
    private String mCurrent_user_id;
    /**
     * Kept as a field so onStart and onStop can start and stop its listening.
     */
    private FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder> firebaseRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        Toolbar mToolbar = findViewById(R.id.followers_toolbar);
        mToolbar.setTitle(title);

        // Must be supplied by the caller, because the Follow path is built from it.
        String user_id_v = getIntent().getStringExtra("user_id_v");
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        DatabaseReference mFollowRef = FirebaseDatabase.getInstance().getReference().child("Follow").child(user_id_v).child(list_name);

        // Rows use only the snapshot key; the name and picture come from the separate Users read
        // in onBindViewHolder.
        FirebaseRecyclerOptions<Users> options = new FirebaseRecyclerOptions.Builder<Users>()
                .setQuery(mFollowRef, Users.class).build();

        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Users, UsersActivity.UsersViewHolder>(options) {
            @Override
            public UsersActivity.UsersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout_2, parent, false);
                return new UsersActivity.UsersViewHolder(v);
            }

            @Override
            protected void onBindViewHolder(final UsersActivity.UsersViewHolder viewHolder, int position, Users model) {

                final String user_id = getRef(position).getKey();

                // One-shot read on every bind, so a row scrolled back into view reads again. When
                // Users/<id> is missing, user is null and the row's views are left unchanged.
                mUsersDatabase.child(user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Users user = dataSnapshot.getValue(Users.class);
                        if (user != null) {
                            viewHolder.setName(user.getName());
                            viewHolder.setUserImage(user.getThumb_image());
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The signed-in user's own row opens MyOwnProfile with no extras; any
                        // other row opens ProfileActivity with that user's id.
                        if (mCurrent_user_id.equals(user_id)) {
                            startActivity(new Intent(FollowersActivity2.this, MyOwnProfile.class));
                        } else {
                            Intent intent = new Intent(FollowersActivity2.this, ProfileActivity.class);
                            intent.putExtra("user_id", user_id);
                            startActivity(intent);
                        }
                    }
                });
            }
        };

        mFollowList = findViewById(R.id.followers_list);
        mFollowList.setLayoutManager(new LinearLayoutManager(this));
        mFollowList.setAdapter(firebaseRecyclerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with stopListening in onStop, so the list gets no updates while the screen is
        // hidden.
        firebaseRecyclerAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        firebaseRecyclerAdapter.stopListening();
    }
}
