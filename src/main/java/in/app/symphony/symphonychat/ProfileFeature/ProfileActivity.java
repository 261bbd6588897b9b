/*
 * Shows another user's profile, chosen by the "user_id" intent extra, and lets the signed-in user
 * follow, unfollow, request, cancel, accept or decline a follow relation with them through the
 * Firebase Realtime Database. onCreate finds the views, sets click handlers, and reads the visited
 * user's privacy flag and type. onStart resets the relation state, attaches live count listeners
 * through keepListener, loads name, status and photo, works out the relation from three follow
 * reads, and then shows either the profile tabs or a private-profile notice. The string field
 * mCurrent_state is the shared state: the send button's handler branches on it, each branch that
 * changes the relation sets it again, and the decline button is reused as Decline, Message or
 * hidden to match. onStop detaches the listeners onStart attached, so each start/stop cycle holds
 * exactly one set.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.Badges.BadgesActivityOthers;
import in.app.symphony.symphonychat.ChatFeature.ChatActivity;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends AppCompatActivity {

    /**
     * mUsersDatabase and mVisitedUserRef both point at the visited user's node under "Users".
     * mUserRef starts at the signed-in user's node, but the follower/following click handlers and
     * onStart reassign it to the visited user's node.
     */
    private DatabaseReference mUsersDatabase,mUserRef,mVisitedUserRef;
    private ImageView mProfileImage,mProfileCover;
    private TextView mProfileName, mProfileStatus, mProfileFollowsCount;
    private Button mWallBtn;
    /**
     * mCurrent_state holds one of the four relation strings used in this class. onStart resets it,
     * and the send-button handler compares it by exact string equality, so any new state also
     * needs its own branch there.
     */
    private String mCurrent_state,mCurrent_state_1;
    Button mDeclineBtn;
    Button mProfileSendRequestBtn;
    private DatabaseReference mFollowRelationsDatabase,mRootRef;
    private DatabaseReference mFollowDatabase,mNotificationsDatabase;
    private ProgressDialog mProgressDialog;
    private FirebaseUser mCurrentUser;
    private FirebaseAuth mAuth;
    LinearLayout followers_ll,following_ll,vUserStats,vUserDetails;
    /**
     * user_id_v is the visited uid taken from the intent. user_name_x is the visited user's name,
     * which is filled only when the send button is clicked.
     */
    String user_id_v,image_x,user_type_x,user_name_x,status_x,user_thumb_image_x,online_x;
    View vUserProfileRoot;
    TextView followers_no_tv,following_no_tv, posts_no_tv;
    private ViewPager viewPager;
    private SharedPreferences private_boolean_receive;
    boolean priv_bool=false;
    /**
     * First-come guard for the three relation reads in onStart. It is reset to false before they
     * start, and the first callback that applies a state sets it to true, so the later callbacks
     * leave the state and buttons alone.
     */
    private boolean boolean_executed = false;
    /**
     * user_id_c is the signed-in uid. priv_str is the visited user's private_boolean as text; it
     * starts as "false" and is overwritten only when that node exists. user_type, user_thumb_image
     * and user_name are read again on each send-button click and then written into the follow
     * entries.
     */
    String user_id_c,priv_str="false",user_type,user_thumb_image,device_token_x,user_name;
    Tracker mTracker;
    RecyclerView rvUserProfile;
    TabLayout tlUserProfileTabs;
    PointsUpdate pointsUpdate;
    /**
     * Set to true when the visited user's type is "1". It is never set back to false in this
     * class.
     */
    Boolean special = false;
    TextView quizNo,badgeNo;
    /**
     * Filled once in onCreate. On a Follow click it only chooses the toast and the button text;
     * the write path itself decides privacy from priv_str, which is read fresh.
     */
    Boolean priv_bool_123 = false;
    ImageView badgeBtn,quizBtn;
    /**
     * Maps each live-listened reference to its listener so onStop can detach exactly what
     * keepListener attached.
     */
    private final Map<DatabaseReference, ValueEventListener> mStatListeners = new HashMap<>();

    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";
    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The screen needs a "user_id" extra and a signed-in Firebase user, because both are used
        // to build database paths straight away.
        user_id_v = getIntent().getStringExtra("user_id");
            mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();

        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();

        mAuth = FirebaseAuth.getInstance();

        // Reads the current user's uid directly, so this line fails if nobody is signed in.
        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());

        mVisitedUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_v);

        mRootRef = FirebaseDatabase.getInstance().getReference();

        // One-time read of the visited user's privacy flag. parseBoolean on the value's text gives
        // true only for "true" in any letter case. Any other value gives false, and a missing node
        // leaves the field at its default of false.
        mRootRef.child("Users").child(user_id_v).child("private_boolean").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    priv_bool_123 = Boolean.parseBoolean(dataSnapshot.getValue().toString());
                    Log.d("RLB INSIDE", priv_str+"");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        badgeBtn = findViewById(R.id.badgeBtn);
        badgeNo = findViewById(R.id.badgeNo);
        quizNo = findViewById(R.id.quizNo);
        quizBtn = findViewById(R.id.quizBtn);

        // Decides whether the badge and quiz widgets apply to the visited user. The callback is
        // delivered later on the main thread, so the view fields assigned just below are already
        // set when it runs.
        mVisitedUserRef.child("type").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // When "type" is missing, obj is null and the four widgets keep whatever
                // visibility the layout gives them.
                Object obj = dataSnapshot.getValue();
                if(obj != null)
                {
                    String type_str = obj.toString();
                    // For example, a type of "1" hides the badge icon, badge count, quiz count and
                    // quiz icon, while "0" or any other value shows all four.
                    if (type_str.equals("1")){
                        special = true;

                    }
                    Log.d("type_str",type_str);
                    if(special)
                    {
                        badgeBtn.setVisibility(View.GONE);
                        badgeNo.setVisibility(View.GONE);
                        quizNo.setVisibility(View.GONE);
                        quizBtn.setVisibility(View.GONE);


                    }
                    else {
                        badgeBtn.setVisibility(View.VISIBLE);
                        badgeNo.setVisibility(View.VISIBLE);
                        quizNo.setVisibility(View.VISIBLE);
                        quizBtn.setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });



        // The badge icon and the badge count open the same screen, passing the visited uid under
        // the key "id".
        badgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toBadgesActivity = new Intent(ProfileActivity.this, BadgesActivityOthers.class);
                toBadgesActivity.putExtra("id", user_id_v);
                startActivity(toBadgesActivity);
            }
        });

        badgeNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toBadgesActivity = new Intent(ProfileActivity.this, BadgesActivityOthers.class);
                toBadgesActivity.putExtra("id", user_id_v);
                startActivity(toBadgesActivity);
            }
        });

        // The quiz icon and the quiz count both open the points dialog for the visited user.
        quizBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointsBox();
            }
        });
        quizNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPointsBox();
            }
        });
        // Used after follow, unfollow and accept to adjust the follower and following points of
        // both users.
        pointsUpdate = new PointsUpdate();

        Log.wtf("Hi",user_id_v);
        Log.wtf("Hi","Hello");

        followers_ll = findViewById(R.id.followers_ll);
        following_ll = findViewById(R.id.following_ll);
        followers_no_tv = findViewById(R.id.otherprofile_followers);
        following_no_tv = findViewById(R.id.otherprofile_following);
        posts_no_tv = findViewById(R.id.otherprofile_posts);

        // Same path as mVisitedUserRef; onStart reads name, status and image from it.
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_v);

        // Follow_Relations holds pending and accepted request entries, and Follow holds the
        // confirmed Following and Followed_By lists. Both are keyed by uid on each side of the
        // relation.
        mFollowRelationsDatabase = FirebaseDatabase.getInstance().getReference().child("Follow_Relations");
        mFollowDatabase = FirebaseDatabase.getInstance().getReference().child("Follow");
        mNotificationsDatabase = FirebaseDatabase.getInstance().getReference().child("notifications");


        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();

        mAuth = FirebaseAuth.getInstance();

        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());

        tlUserProfileTabs = findViewById(R.id.tlUserProfileTabs);

        vUserProfileRoot = findViewById(R.id.vUserProfileRoot);

        vUserStats=findViewById(R.id.vUserStats);
        vUserDetails=findViewById(R.id.vUserDetails);

        // user_id_c is used as a path segment in nearly every read and write below, so it is fixed
        // once here.
        user_id_c = mCurrentUser.getUid();

        // Opens the visited user's follower list, unless the account is private and the signed-in
        // user is not among its followers.
        followers_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("rty","1");
                // Points the shared mUserRef at the visited user; later code that uses mUserRef
                // sees this reassignment.
                mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_v);
                Log.d("rty","2");

                mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.child("private_boolean").exists())
                        {
                            Log.d("rty","4");
                            // The cast expects a JSON boolean at private_boolean. A value stored
                            // as text would fail the cast here.
                            final Boolean private_boolean = (Boolean) dataSnapshot.child("private_boolean").getValue();
                            // A one-element array lets the inner listener assign the result,
                            // because Java only lets anonymous classes capture effectively final
                            // locals.
                            final Boolean[] check = {true};
                            FirebaseDatabase.getInstance().getReference().child("Follow").child(user_id_v).child("Followed_By").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.child(user_id_c).exists())
                                    {
                                        Log.d("rty","4.5");
                                        check[0] = true;
                                    }
                                    else
                                    {
                                        check[0] = false;
                                    }
                                    Log.d("rty++",""+ String.valueOf(check[0]));
                                    // For example, with private_boolean true and no entry for
                                    // user_id_c under Followed_By, only a toast appears. With
                                    // private_boolean false, the list opens whether or not the
                                    // user follows.
                                    if(private_boolean && (check[0] == false)) {
                                        Log.d("rty","5");

                                        Log.d("Private","can't show profile");
                                        Toast.makeText(getApplicationContext(), "Follow this user to see their followers!", Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Log.d("rty","6");
                                        Intent myIntent = new Intent(ProfileActivity.this, FollowersActivity2.class);
                                        myIntent.putExtra("user_id_v", user_id_v);
                                        startActivity(myIntent);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });


                        }
                        else
                        {
                            // A missing private_boolean is treated as a public account, so the
                            // list opens without a follower check.
                            Intent myIntent = new Intent(ProfileActivity.this,FollowersActivity2.class);
                            myIntent.putExtra("user_id_v",user_id_v);
                            startActivity(myIntent);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });

        // Applies the same privacy and follower check as the followers row, but opens the
        // following list instead.
        following_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("rty","1");
                mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_v);
                Log.d("rty","2");
                mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.d("rty", dataSnapshot.child("private_boolean").getValue()+"");
                        Log.d("rty","3");
                        if(dataSnapshot.child("private_boolean").exists())
                        {
                            Log.d("rty","4");
                            final Boolean private_boolean = (Boolean) dataSnapshot.child("private_boolean").getValue();
                            final Boolean[] check = {true};
                            FirebaseDatabase.getInstance().getReference().child("Follow").child(user_id_v).child("Followed_By").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if(dataSnapshot.child(user_id_c).exists())
                                    {
                                        Log.d("rty","4.5");
                                        check[0] = true;
                                    }
                                    else
                                    {
                                        check[0] = false;
                                    }
                                    Log.d("rty++",""+ String.valueOf(check[0]));
                                    if(private_boolean && (check[0] == false)) {
                                        Log.d("rty","5");
                                        Log.d("Private","can't show profile");
                                        Toast.makeText(getApplicationContext(), "Follow this user to see their followers!", Toast.LENGTH_SHORT).show();

                                    }
                                    else {
                                        Log.d("rty","6");
                                        Intent myIntent = new Intent(ProfileActivity.this, FollowingActivity2.class);
                                        myIntent.putExtra("user_id_v", user_id_v);
                                        startActivity(myIntent);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });



                        }
                        else
                        {
                            Intent myIntent = new Intent(ProfileActivity.this, FollowingActivity2.class);
                            myIntent.putExtra("user_id_v", user_id_v);
                            startActivity(myIntent);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

        mProfileImage = findViewById(R.id.profile_image);
        // Tapping the avatar opens a full view of the visited user's picture, passing their uid
        // under "uid".
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileImgintent = new Intent(ProfileActivity.this,ProfilePicActivity.class);
                profileImgintent.putExtra("uid", user_id_v);
                startActivity(profileImgintent);

            }
        });
        mProfileCover = findViewById(R.id.user_profile_cover);
        mProfileName = findViewById(R.id.profile_displayName);
        mProfileStatus = findViewById(R.id.profile_status);
        // The decline button is reused: it reads Decline for an incoming request, Message once
        // following, and is hidden otherwise.
        mProfileSendRequestBtn = findViewById(R.id.profile_send_req_btn);
        mDeclineBtn = findViewById(R.id.profile_decline_btn);

    }

    @Override
    protected void onStart() {
        super.onStart();
        //mCurrent_state Values - c = Current, v = Visited
        mCurrent_state = "c_not_following_v";
        // The decline button stays hidden and disabled until one of the relation reads below says
        // it should be shown.
        mDeclineBtn.setVisibility(View.INVISIBLE);
        mDeclineBtn.setEnabled(false);


        Log.wtf("Hihih",user_id_v);

        viewPager = findViewById(R.id.viewpager);
        //----------------Counting followers,following about for visited ID
        keepListener(mFollowDatabase.child(user_id_v).child("Following"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Fires on attach and on every later change, so the count tracks follows live. For
                // example, three child uids under Following show "3".
                Long a = dataSnapshot.getChildrenCount();
                following_no_tv.setText(""+a);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Counts the children of the visited user's Followed_By list, live, in the same way as the
        // following count.
        keepListener(mFollowDatabase.child(user_id_v).child("Followed_By"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long a = dataSnapshot.getChildrenCount();
                followers_no_tv.setText(""+a);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //-----------------------Getting postCount-------------------
        DatabaseReference postCountRef = FirebaseDatabase.getInstance().getReference().child("User_Posts").child(user_id_v);
        // Counts the visited user's entries under User_Posts. Both branches show the same digits,
        // so an empty node shows "0".
        keepListener(postCountRef, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long a = dataSnapshot.getChildrenCount();
                if(a == 0)
                {
                    posts_no_tv.setText("0");
                }
                else
                posts_no_tv.setText(""+a);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //---------------------------Getting no. of badges-------------

        keepListener(mRootRef.child("user_badges").child(user_id_v), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Counts the badge entries stored for the visited user under user_badges.
                Long a = dataSnapshot.getChildrenCount();
                badgeNo.setText(""+a);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Reads a single int score instead of counting children. A missing node shows "0", and a
        // stored 12 shows "12".
        keepListener(mRootRef.child("quiz_points").child(user_id_v).child("point"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot){

                if (dataSnapshot.getValue()!=null){
                    int b = dataSnapshot.getValue(int.class);
                    if (b==0){
                        quizNo.setText("0");
                    }
                    else {
                        quizNo.setText(""+b);
                    }
                }
                else {
                    quizNo.setText("0");
                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        //----------------------------------------------------------



        mUsersDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Name, status and image must all exist under the visited user's node, because
                // each value is dereferenced with toString.
                if(dataSnapshot != null) {

                    String display_name = dataSnapshot.child("name").getValue().toString();
                    String status = dataSnapshot.child("status").getValue().toString();
                    final String image = dataSnapshot.child("image").getValue().toString();

                    // Clears the guard so that exactly one of the three reads below can set the
                    // relation state for this start.
                    boolean_executed = false;

                    mProfileName.setText(display_name);
                    mProfileStatus.setText(status);

                    // Picasso shows the avatar drawable until the image URL finishes loading.
                    Picasso.with(ProfileActivity.this).load(image).placeholder(R.drawable.avatar).into(mProfileImage);

                    //-----------FRIENDS LIST / REQUEST FEATURE-------


                    mFollowRelationsDatabase.child(user_id_c).child("Follow_Request_Sent").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            // An entry for user_id_v under the signed-in user's
                            // Follow_Request_Sent means a request is still pending, so the button
                            // offers to cancel it.
                            if(dataSnapshot.hasChild(user_id_v))
                            {

                                // The three reads run in parallel. Whichever completes first and
                                // has a state to apply wins, so the outcome depends on the order
                                // in which they return.
                                if(boolean_executed==false)
                                {
                                    mCurrent_state = "c_requested_v";
                                    mProfileSendRequestBtn.setText("Cancel Request");
                                    mDeclineBtn.setVisibility(View.INVISIBLE);
                                    boolean_executed = true;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError)
                        {
                        }
                    });

                    // An entry for user_id_v under Follow_Request_Received means the visited user
                    // asked to follow the signed-in user, so the main button accepts and the
                    // second button declines.
                    mFollowRelationsDatabase.child(user_id_c).child("Follow_Request_Received").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot)
                        {
                            if(dataSnapshot.hasChild(user_id_v))
                            {

                                if(boolean_executed==false)
                                {
                                    mCurrent_state = "v_requested_c";
                                    mProfileSendRequestBtn.setText("Accept");
                                    mDeclineBtn.setVisibility(View.VISIBLE);
                                    mDeclineBtn.setText("Decline");
                                    mDeclineBtn.setEnabled(true);
                                    // Declining removes the request from both users' nodes and
                                    // then restores the button from whether the signed-in user
                                    // already follows the visited one.
                                    mDeclineBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Received").child(user_id_v).setValue(null);
                                            mRootRef.child("Follow_Relations").child(user_id_v).child("Follow_Request_Sent").child(user_id_c).setValue(null);
                                            // The decline is not a follow change, so this read
                                            // puts the main button back to UnFollow or Follow to
                                            // match the real Following entry.
                                            mRootRef.child("Follow").child(user_id_c).child("Following").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    mCurrent_state = dataSnapshot.exists() ? "c_following_v" : "c_not_following_v";
                                                    mProfileSendRequestBtn.setText(dataSnapshot.exists() ? "UnFollow" : "Follow");
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {
                                                }
                                            });
                                            mDeclineBtn.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    boolean_executed = true;
                                }


                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError)
                        {
                        }
                    });

                    // Fills in the plain following or not-following state when neither request
                    // read has claimed the guard first.
                    mFollowDatabase.child(user_id_c).child("Following").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // user_id_c = current_user_id i.e. person logged in
                            if(dataSnapshot.hasChild(user_id_v))
                            {
                                if(boolean_executed==false)    //user_id_v is the uid of the profile person
                                {
                                    // Once following, the second button becomes Message and opens
                                    // the chat.
                                    mCurrent_state = "c_following_v";
                                    mProfileSendRequestBtn.setText("UnFollow");
                                    mDeclineBtn.setVisibility(View.VISIBLE);
                                    mDeclineBtn.setEnabled(true);
                                    mDeclineBtn.setText("Message");
                                    mDeclineBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            goToChatActivity();
                                        }
                                    });
                                    boolean_executed = true;
                                }

                            }
                            else
                            {
                                 // The not-following branch also claims the guard. If this read
                                 // returns before a request read that would match, that request
                                 // state is never shown.
                                 if(boolean_executed == false)
                                 {
                                     mCurrent_state = "c_not_following_v";
                                     mProfileSendRequestBtn.setText("Follow");
                                     mDeclineBtn.setVisibility(View.INVISIBLE);
                                     boolean_executed = true;
                                 }

                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });


                    // Decides whether the profile tabs may be shown. It uses mCurrent_state as it
                    // stands when this read completes.
                    mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_v);
                    mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            if(dataSnapshot.child("private_boolean").exists()) {
                                Boolean p = (Boolean) dataSnapshot.child("private_boolean").getValue();
                                Log.d("Private",p+"");
                                // The profile is hidden only when private_boolean is true and the
                                // state is not c_following_v; a pending request still counts as
                                // not following here.
                                if(p &&(!mCurrent_state.equals("c_following_v")) ) {
                                    Log.d("Private","can't show profile");
                                    TextView profile_show_tv=findViewById(R.id.profile_show_tv);
                                    profile_show_tv.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // setupViewPager adds three fragments, which the three
                                    // getTabAt calls below rely on to set one icon each.
                                    setupViewPager(viewPager);
                                    tlUserProfileTabs.setupWithViewPager(viewPager);
                                    tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_grid_on_white);
                                    tlUserProfileTabs.getTabAt(1).setIcon(R.drawable.question_mark);
                                    tlUserProfileTabs.getTabAt(2).setIcon(R.drawable.a_character);
                                }
                            }
                            else {
                                setupViewPager(viewPager);
                                tlUserProfileTabs.setupWithViewPager(viewPager);
                                tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_grid_on_white);
                                tlUserProfileTabs.getTabAt(1).setIcon(R.drawable.question_mark);
                                tlUserProfileTabs.getTabAt(2).setIcon(R.drawable.a_character);
                                Log.d("Private","setupviewpager 2 called");
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Each click runs a chain of reads: the visited user's type, then their name, then the
        // signed-in user's thumbnail and name. It then acts on mCurrent_state as it is at the end
        // of that chain.
        mProfileSendRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                mRootRef.child("Users").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {
                        // "type" must exist on the visited user, since its text is dereferenced
                        // here and used to decide whether Message_list entries are written.
                        user_type = dataSnapshot.child("type").getValue().toString();
                        Log.d("USER TYPE",user_type);
                        mRootRef.child("Users").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot)
                            {
                                user_name_x = dataSnapshot.child("name").getValue().toString();
                                // Updates the toast and button text before any write happens,
                                // choosing by the privacy flag read in onCreate.
                                if(mCurrent_state.equals("c_not_following_v"))
                                {
                                    if(priv_bool_123){
                                        Toast.makeText(ProfileActivity.this,"Follow Request Sent to "+user_name_x,Toast.LENGTH_SHORT).show();
                                        mProfileSendRequestBtn.setText("Cancel Request");
                                    }else{
                                        Toast.makeText(ProfileActivity.this,"You are now following "+user_name_x,Toast.LENGTH_SHORT).show();
                                        mProfileSendRequestBtn.setText("Unfollow");
                                    }

                                }
                                // The signed-in user's thumbnail and name are copied into every
                                // follow or request entry written below.
                                mRootRef.child("Users").child(user_id_c).addListenerForSingleValueEvent(new ValueEventListener() {
                                     @Override
                                     public void onDataChange(DataSnapshot dataSnapshot)
                                     {
                                         user_thumb_image = dataSnapshot.child("thumb_image").getValue().toString();
                                         user_name = dataSnapshot.child("name").getValue().toString();
                                         if(mCurrent_state.equals("c_not_following_v"))
                                         {
                                             // Reads the privacy flag again right before writing,
                                             // so the choice between a request and a direct follow
                                             // uses the current value.
                                             mRootRef.child("Users").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
                                                 @Override
                                                 public void onDataChange(DataSnapshot dataSnapshot) {
                                                     if(dataSnapshot.child("private_boolean").exists())
                                                     {
                                                         priv_str = dataSnapshot.child("private_boolean").getValue().toString();
                                                         Log.d("RLB INSIDE", priv_str+"");
                                                     }
                                                     // Three outcomes: a private account gets a request;
                                                     // a public account whose type is not "1" gets a
                                                     // follow plus a Message_list entry; a public account
                                                     // of type "1" gets a follow with no Message_list
                                                     // entry.
                                                     if(priv_str.equals("true")) {

                                                         // Private account: send a follow request
                                                         Map requestMap = new HashMap();
                                                         // The sender-side entry records the signed-in user's
                                                         // thumbnail and name under "name", and the visited
                                                         // user's name under "name_x".
                                                         requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/date", ServerValue.TIMESTAMP);
                                                         requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/thumb_image", user_thumb_image);
                                                         requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/name", user_name);
                                                         requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/name_x", user_name_x);

                                                         final Map requestMap2 = new HashMap();

                                                            // A mirror entry on the receiver side lets the
                                                            // visited user see the request under
                                                            // Follow_Request_Received.
                                                            requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/date", ServerValue.TIMESTAMP);
                                                            requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/thumb_image", user_thumb_image);
                                                            requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/name", user_name);
                                                            requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/name_x", user_name_x);

                                                         // The receiver-side write starts inside the
                                                         // sender-side completion callback, so it is
                                                         // attempted even if the first write failed; each
                                                         // failure shows its own toast.
                                                         mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener()
                                                         {
                                                             @Override
                                                             public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                             {
                                                                 if(databaseError !=null)
                                                                 {
                                                                     Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                 }

                                                                 mRootRef.updateChildren(requestMap2, new DatabaseReference.CompletionListener()
                                                                     {
                                                                         @Override
                                                                         public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                                         {
                                                                             if(databaseError !=null)
                                                                             {
                                                                                 Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                             }
                                                                             // Switches to the pending state only after both
                                                                             // writes report back, so a second click waits for
                                                                             // them before it can cancel.
                                                                             mProfileSendRequestBtn.setEnabled(true);
                                                                             mCurrent_state = "c_requested_v";
                                                                             mProfileSendRequestBtn.setText("Cancel Request");
                                                                             mDeclineBtn.setVisibility(View.INVISIBLE);


                                                                         }
                                                                     });
                                                             }
                                                         });
                                                     }
                                                     else if(!user_type.equals("1"))
                                                     {
                                                         Map followMap = new HashMap();

                                                         // In each follow entry, "name" is the follower's
                                                         // name and "name_x" is the followed user's name.
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/date", ServerValue.TIMESTAMP);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/thumb_image", user_thumb_image);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/name", user_name);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/name_x", user_name_x);
                                                         // Message_list gets a server timestamp as date and
                                                         // the device clock in milliseconds as priority, so
                                                         // the two values can differ by the clock skew.
                                                         followMap.put("Message_list/"+user_id_c+"/"+user_id_v+"/date", ServerValue.TIMESTAMP);
                                                         followMap.put("Message_list/"+user_id_c+"/"+user_id_v+"/priority",System.currentTimeMillis());


                                                         // Mirror entry listing the signed-in user under the
                                                         // visited user's Followed_By.
                                                         final Map followMap2 = new HashMap();
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/date", ServerValue.TIMESTAMP);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/thumb_image", user_thumb_image);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/name", user_name);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/name_x", user_name_x);


                                                         // Followed_By is written after Following completes,
                                                         // following the same chained pattern as the request
                                                         // writes.
                                                         mRootRef.updateChildren(followMap, new DatabaseReference.CompletionListener()
                                                         {
                                                             @Override
                                                             public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                             {
                                                                 if(databaseError !=null)
                                                                 {
                                                                     Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                 }

                                                                 mRootRef.updateChildren(followMap2, new DatabaseReference.CompletionListener()
                                                                 {
                                                                     @Override
                                                                     public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                                     {
                                                                         if(databaseError !=null)
                                                                         {
                                                                             Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                         }
                                                                         // Only the state changes here; the button text was
                                                                         // already set to "Unfollow" before the writes
                                                                         // started.
                                                                         mCurrent_state = "c_following_v";

                                                                         // Points are added once both follow writes have
                                                                         // reported back, whether or not either of them
                                                                         // failed.
                                                                         pointsUpdate.addFollowingPoints(user_id_c);
                                                                         pointsUpdate.addFollowersPoints(user_id_v);
                                                                     }
                                                                 });
                                                             }
                                                         });



                                                     }
                                                     else
                                                     {
                                                         //Account is not private then follow

                                                         Map followMap = new HashMap();

                                                         // Same follow entries as the branch above, minus the
                                                         // Message_list date and priority.
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/date", ServerValue.TIMESTAMP);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/thumb_image", user_thumb_image);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/name", user_name);
                                                         followMap.put("Follow/" + user_id_c + "/Following/"+user_id_v+"/name_x", user_name_x);

                                                         final Map followMap2 = new HashMap();
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/date", ServerValue.TIMESTAMP);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/thumb_image", user_thumb_image);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/name", user_name);
                                                         followMap2.put("Follow/" + user_id_v + "/Followed_By/"+user_id_c+"/name_x", user_name_x);


                                                         // Uses the same ordering as above: Following first,
                                                         // then Followed_By inside its completion callback.
                                                         mRootRef.updateChildren(followMap, new DatabaseReference.CompletionListener()
                                                         {
                                                             @Override
                                                             public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                             {
                                                                 if(databaseError !=null)
                                                                 {
                                                                     Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                 }

                                                                 mRootRef.updateChildren(followMap2, new DatabaseReference.CompletionListener()
                                                                 {
                                                                     @Override
                                                                     public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                                                                     {
                                                                         if(databaseError !=null)
                                                                         {
                                                                             Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG).show();
                                                                         }
                                                                         // After both writes, this branch also turns the
                                                                         // second button into a Message button that opens the
                                                                         // chat.
                                                                         mProfileSendRequestBtn.setEnabled(true);
                                                                         mCurrent_state = "c_following_v";
                                                                         mProfileSendRequestBtn.setText("UnFollow");
                                                                         mDeclineBtn.setVisibility(View.VISIBLE);
                                                                         mDeclineBtn.setEnabled(true);
                                                                         mDeclineBtn.setText("Message");

                                                                         mDeclineBtn.setOnClickListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 goToChatActivity();
                                                                             }
                                                                         });

                                                                         // Gives the follower and the followed user their
                                                                         // points, the same way as the branch for other
                                                                         // account types.
                                                                         pointsUpdate.addFollowingPoints(user_id_c);
                                                                         pointsUpdate.addFollowersPoints(user_id_v);
                                                                     }
                                                                 });
                                                             }
                                                         });

                                                     }
                                                 }

                                                 @Override
                                                 public void onCancelled(DatabaseError databaseError) {

                                                 }
                                             });
                                             // Runs before the read above returns, so it logs
                                             // priv_str as left by any earlier read.
                                             Log.d("RLB OUTSIDE",priv_str+"");

                                         }

                                             else if(mCurrent_state.equals("c_requested_v"))
                                         {
                                             //CANCEL THE REQUEST

                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Sent").child(user_id_v).setValue(null);
                                             // Cancelling removes both request entries and resets
                                             // the buttons at once, without waiting for the
                                             // deletes to complete.
                                             mRootRef.child("Follow_Relations").child(user_id_v).child("Follow_Request_Received").child(user_id_c).setValue(null);
                                             mCurrent_state = "c_not_following_v";
                                             mProfileSendRequestBtn.setText("Follow");
                                             mDeclineBtn.setVisibility(View.INVISIBLE);
                                         }

                                         else if(mCurrent_state.equals("c_following_v"))
                                         {
                                             //Unfollow
                                             mRootRef.child("Follow").child(user_id_c).child("Following").child(user_id_v).setValue(null);
                                             // Message_list is removed only for visited users
                                             // whose type is not "1", which matches the only
                                             // follow path that writes it.
                                             if(!user_type.equals("1"))
                                             {
                                                 mRootRef.child("Message_list").child(user_id_c).child(user_id_v).setValue(null);
                                             }
                                             // Removing the Followed_By mirror keeps the visited
                                             // user's follower count, which is live-listened
                                             // above, in step with the unfollow.
                                             mRootRef.child("Follow").child(user_id_v).child("Followed_By").child(user_id_c).setValue(null);


                                             mCurrent_state = "c_not_following_v";
                                             mProfileSendRequestBtn.setText("Follow");
                                             mDeclineBtn.setVisibility(View.INVISIBLE);

                                             // Reverses the points added when the follow was made.
                                             pointsUpdate.subtractFollowingPoints(user_id_c);
                                             pointsUpdate.subtractFollowersPoints(user_id_v);

                                         }
                                         else if(mCurrent_state.equals("v_requested_c"))
                                         {
                                             //VISITED PERSON NOW FOLLOWS THE CURRENT USER

                                             mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("date").setValue(ServerValue.TIMESTAMP);
                                             // Accepting makes the visited user a follower of the
                                             // signed-in user. "name" gets the visited user's name
                                             // and "name_x" the signed-in user's, so the follower
                                             // stays in "name".
                                             mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("name").setValue(user_name_x);
                                             mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("thumb_image").setValue(user_thumb_image);
                                             mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("name_x").setValue(user_name);

                                             // Mirror entry under the visited user's Following
                                             // list.
                                             mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("date").setValue(ServerValue.TIMESTAMP);
                                             mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("name").setValue(user_name_x);
                                             mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("thumb_image").setValue(user_thumb_image);
                                             mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("name_x").setValue(user_name);


                                             // Points go the other way from a normal follow: the
                                             // visited user gains following points and the
                                             // signed-in user gains follower points.
                                             pointsUpdate.addFollowingPoints(user_id_v);
                                             pointsUpdate.addFollowersPoints(user_id_c);

                                             if(!user_type.equals("1"))
                                             {
                                                 // The chat list entry is added under the visited
                                                 // user's Message_list, because they are now the
                                                 // follower.
                                                 mRootRef.child("Message_list").child(user_id_v).child(user_id_c).child("date").setValue(ServerValue.TIMESTAMP);
                                                 mRootRef.child("Message_list").child(user_id_v).child(user_id_c).child("priority").setValue(System.currentTimeMillis());
                                             }



                                             // Records the accepted request under the signed-in
                                             // user's Follow_Request_Accepted node.
                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Accepted").child(user_id_v).child("date").setValue(ServerValue.TIMESTAMP);
                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Accepted").child(user_id_v).child("thumb_image").setValue(user_thumb_image);
                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Accepted").child(user_id_v).child("name").setValue(user_name);
                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Accepted").child(user_id_v).child("name_x").setValue(user_name_x);

                                             // Both pending request entries are removed so the
                                             // request states no longer match on the next start.
                                             mRootRef.child("Follow_Relations").child(user_id_v).child("Follow_Request_Sent").child(user_id_c).setValue(null);

                                             mRootRef.child("Follow_Relations").child(user_id_c).child("Follow_Request_Received").child(user_id_v).setValue(null);


                                             // Accepting does not make the signed-in user follow
                                             // back, so the state returns to not following unless
                                             // the read below finds a Following entry.
                                             mCurrent_state = "c_not_following_v";



                                                         // Checks whether the signed-in user already follows
                                                         // the visited one, to pick between Follow Back and
                                                         // UnFollow with Message.
                                                         mRootRef.child("Follow").child(user_id_c).child("Following").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
                                                             @Override
                                                             public void onDataChange(DataSnapshot dataSnapshot) {

                                                                 if(!dataSnapshot.exists())
                                                                 {
                                                                     // With the state still c_not_following_v, the next
                                                                     // click on "Follow Back" takes the normal follow
                                                                     // path.
                                                                     mProfileSendRequestBtn.setText("Follow Back");
                                                                     mDeclineBtn.setVisibility(View.INVISIBLE);
                                                                 }
                                                                 else
                                                                 {
                                                                         mCurrent_state = "c_following_v";
                                                                         mProfileSendRequestBtn.setText("UnFollow");
                                                                         mDeclineBtn.setVisibility(View.VISIBLE);
                                                                         mDeclineBtn.setEnabled(true);
                                                                         mDeclineBtn.setText("Message");

                                                                         mDeclineBtn.setOnClickListener(new View.OnClickListener() {
                                                                             @Override
                                                                             public void onClick(View v) {
                                                                                 goToChatActivity();
                                                                             }
                                                                         });

                                                                 }

                                                             }

                                                             @Override
                                                             public void onCancelled(DatabaseError databaseError) {

                                                             }
                                                         });
                                                         // This handler is attached right away. If the read
                                                         // above finds that the signed-in user already
                                                         // follows the visited one, it later replaces this
                                                         // handler with the chat handler.
                                                         mDeclineBtn.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {
                                                                 // Writes the same follower entries as the accept
                                                                 // path above, then resets the buttons to Follow.
                                                                 mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("date").setValue(ServerValue.TIMESTAMP);
                                                                 mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("name").setValue(user_name_x);
                                                                 mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("name_x").setValue(user_name);
                                                                 mRootRef.child("Follow").child(user_id_c).child("Followed_By").child(user_id_v).child("thumb_image").setValue(user_thumb_image);

                                                                 mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("date").setValue(ServerValue.TIMESTAMP);
                                                                 mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("name").setValue(user_name_x);
                                                                 mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("name_x").setValue(user_name);
                                                                 mRootRef.child("Follow").child(user_id_v).child("Following").child(user_id_c).child("thumb_image").setValue(user_thumb_image);

                                                                 if(!user_type.equals("1"))
                                                                 {
                                                                     mRootRef.child("Message_list").child(user_id_v).child(user_id_c).child("date").setValue(ServerValue.TIMESTAMP);
                                                                     mRootRef.child("Message_list").child(user_id_v).child(user_id_c).child("priority").setValue(System.currentTimeMillis());
                                                                 }
                                                                 mCurrent_state = "c_not_following_v";
                                                                 mProfileSendRequestBtn.setText("Follow");
                                                                 mDeclineBtn.setVisibility(View.INVISIBLE);
                                                             }
                                                         });


                                                 }

                                     }

                                     @Override
                                     public void onCancelled(DatabaseError databaseError) {

                                     }
                                 });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });

    }


    @Override
    protected void onResume()
        {
            super.onResume();
            // The tracker comes from the application object; a null tracker skips the screen-view
            // hit.
            if(mTracker != null) {
                mTracker.setScreenName("ProfileActivity");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            setupTabs();
        }

    @Override
    protected void onStop()
        {
            super.onStop();
            // Detaches each listener that keepListener attached in onStart, so the next onStart
            // does not stack a second set on top.
            for (Map.Entry<DatabaseReference, ValueEventListener> entry : mStatListeners.entrySet()) {
                entry.getKey().removeEventListener(entry.getValue());
            }
            // Emptying the map means the next onStart only records the listeners it attaches
            // itself.
            mStatListeners.clear();
        }

    /**
     * addValueEventListener returns the listener it was given, so the map stores each reference
     * together with its own listener.
     */
    private void keepListener(DatabaseReference ref, ValueEventListener listener)
    {
        mStatListeners.put(ref, ref.addValueEventListener(listener));
    }

    /**
     * Builds three tabs for the visited user: posts, questions and answers, in that order,
     * matching the tab icons set in onStart.
     */
    private void setupViewPager(ViewPager viewPager)
    {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // A null visited id leaves the adapter empty, with no pages to show.
        if(user_id_v!=null)
        {
            adapter.addFragment(new ProfileFragmentSomeoneElse(user_id_v),"");
            adapter.addFragment(new QuestionFragment(user_id_v),"");
            adapter.addFragment(new AnswerFragment(user_id_v),"");
        }
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, so moving to the next tab does not
        // rebuild it.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Keeps fragments and titles in two parallel lists, so index n in one always matches index n
     * in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter
    {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position)
        {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment,String title)
        {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }
        /**
         * Every title added in this class is empty, so the tabs show only their icons.
         */
        @Override
        public CharSequence getPageTitle(int position)
        {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Opens a dialog and fills its two score lines from separate one-time reads. Each line is
     * filled in when its own read returns, so the two can appear at different times.
     */
    public void showPointsBox(){
        final Dialog dialog = new Dialog(ProfileActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.points_dialog);
        dialog.show();
        // Reads from quiz_points_int, which is a different node from the quiz_points score shown
        // on the profile.
        FirebaseDatabase.getInstance().getReference().child("quiz_points_int").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TextView globalPts = dialog.findViewById(R.id.globalPts);

                // A missing point shows "Global: 0 pts."; a stored 25 shows "Global: 25 pts.".
                if (dataSnapshot.child("point").getValue() != null){
                    int gPts = dataSnapshot.child("point").getValue(int.class);
                    if (gPts == 0){
                        globalPts.setText("Global: "+ 0 +" pts.");
                    }
                    else {
                        globalPts.setText("Global: " + gPts + " pts.");
                    }
                }
                else {
                    globalPts.setText("Global: "+ 0 +" pts.");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Fills the second score line in the same way, from quiz_points_bol.
        FirebaseDatabase.getInstance().getReference().child("quiz_points_bol").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TextView bollyPts = dialog.findViewById(R.id.bollyPts);

                if (dataSnapshot.child("point").getValue() != null){
                    int bPts = dataSnapshot.child("point").getValue(int.class);
                    if (bPts == 0){
                        bollyPts.setText("Bollywood: "+ 0 +" pts.");
                    }
                    else {
                        bollyPts.setText("Bollywood: " + bPts + " pts.");
                    }
                }
                else {
                    bollyPts.setText("Bollywood: "+ 0 +" pts.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the visited user's thumbnail and name, then opens the chat with them. Both nodes must
     * exist, since each value is dereferenced with toString.
     */
    public void goToChatActivity(){
        mRootRef.child("Users").child(user_id_v).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String userDP = dataSnapshot.child("thumb_image").getValue().toString();
                String user_display_name = dataSnapshot.child("name").getValue().toString();
                Intent toChatActivity = new Intent(getApplicationContext(), ChatActivity.class);
                Toast.makeText(ProfileActivity.this,"There was some error in sending request",Toast.LENGTH_LONG);
                toChatActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // ChatActivity receives the visited uid, display name and thumbnail under the keys
                // "user_id", "user_name" and "user_dp".
                toChatActivity.putExtra("user_id",user_id_v);
                toChatActivity.putExtra("user_name",user_display_name);
                toChatActivity.putExtra("user_dp",userDP);
                // Opens the chat with request code 1.
                startActivityForResult(toChatActivity,1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    private void setupTabs()
    {

    }
}
