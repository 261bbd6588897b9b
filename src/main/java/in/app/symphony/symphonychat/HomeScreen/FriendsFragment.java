package in.app.symphony.symphonychat.HomeScreen;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.google.firebase.database.ValueEventListener;
import com.skyfishjy.library.RippleBackground;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ChatFeature.ChatActivity;
import in.app.symphony.symphonychat.ChatbotFeature.ChatbotActivity;
import in.app.symphony.symphonychat.GetTimeAgo;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FriendsFragment extends Fragment {


    /**
     * Row holder for one conversation; loads the semi-bold font once per holder for the name.
     */
    public static class FriendsViewHolder extends RecyclerView.ViewHolder {

        View mView;
        Typeface font2;
        CircleImageView comment_user_single_image;

        public FriendsViewHolder(View itemView) {
            super(itemView);
            font2 = Typeface.createFromAsset(itemView.getContext().getAssets(),
                    "fonts/Exo-SemiBold.ttf");
            mView = itemView;

            comment_user_single_image = mView.findViewById(R.id.comment_user_single_image);
        }

        /**
         * Writes into the greeting view, which in this row shows the relative time of the
         * conversation.
         */
        public void setDate(String date){

            TextView userStatusView = mView.findViewById(R.id.beat_greet_tv);
            userStatusView.setText(date);

        }

        public void setName(String name){

            TextView userNameView = mView.findViewById(R.id.beat_name);
            userNameView.setText(name);
            userNameView.setTypeface(font2);
        }

        public void clearNotif(){

            TextView userNotif = mView.findViewById(R.id.count);
            userNotif.setVisibility(View.INVISIBLE);

        }

        public void setUserImage(String thumb_image){
            CircleImageView userImageView = mView.findViewById(R.id.comment_user_single_image);
            Picasso.with(mView.getContext()).load(thumb_image)
                    .into(userImageView);
        }

        /**
         * A seen last message hides the badge; an unseen one shows it with the text "new".
         */
        public void setUserMessage(boolean seen){
            TextView count = mView.findViewById(R.id.count);
            if(seen){
                count.setVisibility(View.INVISIBLE);
            }
            else {
                count.setVisibility(View.VISIBLE);
                count.setText("new");
            }

        }
    }

    private RecyclerView mFriendsList;

    private DatabaseReference mFriendsDatabase;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mMessageListDatabase;

    private FirebaseAuth mAuth;

    private String mCurrent_user_id;
    TextView no_friends_tv;

    private View mMainView;

    PointsUpdate pointsUpdate;

    Typeface font2;
    Typeface font3;
    TextView beat_name_tv;
    TextView beat_status_tv;
    private RelativeLayout chat_rl;

    DatabaseReference mDatabaseReference;

    FirebaseRecyclerAdapter<Friends, FriendsViewHolder> friendsRecyclerViewAdapter;

    LinearLayoutManager mLayoutManager;


    public FriendsFragment() {
        // Required empty public constructor
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Hello","FriendsFragment            onCreateView");
        mMainView =  inflater.inflate(R.layout.fragment_friends, container, false);

        mFriendsList = mMainView.findViewById(R.id.friends_list);

        // Fonts for the fixed chatbot header row, which is part of the fragment layout and not the
        // list.
        font2 = Typeface.createFromAsset(mMainView.getContext().getAssets(),
                "fonts/Exo-SemiBold.ttf");
        font3 = Typeface.createFromAsset(mMainView.getContext().getAssets(),
                    "fonts/Exo-Regular.ttf");

        no_friends_tv = mMainView.findViewById(R.id.no_friends_tv);

        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user; getCurrentUser() returns null otherwise and this call then
        // fails.
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mFriendsDatabase = FirebaseDatabase.getInstance().getReference().child("Follow").child(mCurrent_user_id).child("Following");
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        beat_name_tv = mMainView.findViewById(R.id.beat_name);
        beat_status_tv = mMainView.findViewById(R.id.beat_greet_tv);

        beat_name_tv.setTypeface(font2);
        beat_status_tv.setTypeface(font3);

        mFriendsList.setHasFixedSize(true);
        mLayoutManager=new LinearLayoutManager(getContext());
        // With reverse layout and stack-from-end together, the query's ascending "priority" order
        // is shown upside down, so the entry with the largest priority value sits at the top of
        // the list.
        mLayoutManager.setReverseLayout(true);
        // Keeps the reversed list anchored so the first visible row is the newest end of the query
        // rather than the oldest.
        mLayoutManager.setStackFromEnd(true);
        mFriendsList.setLayoutManager(mLayoutManager);

        pointsUpdate = new PointsUpdate();

        RippleBackground rippleBackground=mMainView.findViewById(R.id.content);
        rippleBackground.startRippleAnimation();

        chat_rl = mMainView.findViewById(R.id.talk_to_chatbot);

        chat_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent chatbot_intent = new Intent(getActivity(), ChatbotActivity.class);
                startActivity(chatbot_intent);
                // Points are awarded whenever the chatbot screen is opened from this row.
                pointsUpdate.addChatbotPoints();
            }
        });

        setHasOptionsMenu(true);

        mDatabaseReference = FirebaseDatabase.getInstance().getReference().child("Message_list").child(mCurrent_user_id);

        // Reads once to choose between the empty-state text and the list; this choice is not
        // redone when conversations are added later.
        mDatabaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    no_friends_tv.setVisibility(View.INVISIBLE);

                    mFriendsList.setVisibility(View.VISIBLE);
                }

                else{
                    no_friends_tv.setVisibility(View.VISIBLE);

                    mFriendsList.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mMessageListDatabase = FirebaseDatabase.getInstance().getReference().child("Message_list").child(mCurrent_user_id);

        // Conversations are sorted ascending by each entry's "priority" child.
        Query personsQuery = mMessageListDatabase.orderByChild("priority");

        FirebaseRecyclerOptions<Friends> options =
                new FirebaseRecyclerOptions.Builder<Friends>()
                        .setQuery(personsQuery, Friends.class)
                        .build();


        friendsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Friends, FriendsViewHolder>(options) {
            @Override
            public FriendsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout, parent, false);

                return new FriendsViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(final FriendsViewHolder friendsViewHolder, int position, Friends model) {

                // Single-element array so the anonymous listener below can assign to it while the
                // reference stays final.
                final Boolean[] seen_b = {false};

                // Each bind attaches callbacks that later write into this holder; not recycling it
                // keeps those late callbacks from changing a row that now shows another
                // conversation.
                friendsViewHolder.setIsRecyclable(false);

                // Converts the stored conversation date into relative text such as minutes or
                // hours ago.
                friendsViewHolder.setDate(GetTimeAgo.getTimeAgo(model.getDate()));

                // The key under Message_list is the other user's id, used for the message thread
                // and the Users lookup.
                final String list_user_id = getRef(position).getKey();

                // Ordering by "time" and taking the last child yields only the most recent
                // message, whose "seen" flag drives the badge; this listener stays live and fires
                // again on every new message.
                FirebaseDatabase.getInstance().getReference().child("messages").child(mCurrent_user_id).child(list_user_id)
                        .orderByChild("time")
                        .limitToLast(1)
                        .addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                for(DataSnapshot childSnapshot:dataSnapshot.getChildren()){

                                    // Each message is expected to hold "seen" as a boolean, since
                                    // the value is unboxed when passed to setUserMessage.
                                    seen_b[0] = (Boolean) childSnapshot.child("seen").getValue();
                                    friendsViewHolder.setUserMessage(seen_b[0]);

                                }

                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                mUsersDatabase.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        if (dataSnapshot != null) {

                            // Only "name" is checked; a user with a name must also have
                            // "thumb_image", because its value is converted to a string unguarded.
                            if (dataSnapshot.child("name").getValue() != null) {

                                final String userName = dataSnapshot.child("name").getValue().toString();
                                final String userThumb = dataSnapshot.child("thumb_image").getValue().toString();

                                friendsViewHolder.setName(userName);
                                friendsViewHolder.setUserImage(userThumb);

                                friendsViewHolder.mView.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        Intent chatintent = new Intent(getContext(), ChatActivity.class);
                                        chatintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        chatintent.putExtra("user_id", list_user_id);
                                        chatintent.putExtra("user_name", userName);
                                        chatintent.putExtra("user_dp", userThumb);
                                        startActivityForResult(chatintent, 1);

                                    }

                                });

                                friendsViewHolder.comment_user_single_image.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        // Tapping your own entry opens your own profile screen
                                        // instead of the public one.
                                        if(!mCurrent_user_id.equals(list_user_id)) {

                                            if(list_user_id!=null) {

                                                Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                                                profileIntent.putExtra("user_id", list_user_id);
                                                startActivity(profileIntent);
                                            }
                                            else
                                                Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                        }
                                        else {

                                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                                            profileIntent.putExtra("user_id", list_user_id);
                                            startActivity(profileIntent);

                                        }

                                    }
                                });


                                if (dataSnapshot.hasChild("online")) {

                                    String userOnline = dataSnapshot.child("online").getValue().toString();

                                }
                            }
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        };

        mFriendsList.setAdapter(friendsRecyclerViewAdapter);
        // The adapter shows nothing until it starts listening to its query.
        friendsRecyclerViewAdapter.startListening();

        // Any change under this user's Message_list rebinds all rows, which reruns both lookups in
        // onBindViewHolder.
        mDatabaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                friendsRecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // A change to the Following list also forces every row to rebind.
        mFriendsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(friendsRecyclerViewAdapter != null)
                    friendsRecyclerViewAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return mMainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("Hello", "FriendsFragment            onResume");
        // Rebinding on return refreshes the relative time text and the seen badges; relies on
        // onCreateView having built the adapter first.
        friendsRecyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Hello", "FriendsFragment            onStart");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_notifs);
        super.onPrepareOptionsMenu(menu);
    }

}
