/*
 * Shows the signed-in user's own profile: a header with name, status and avatar, counts of
 * following, followers, posts, badges and quiz points, and four tabbed fragments keyed by the
 * user's id. onCreate finds the views and sets click handlers that open other screens with the
 * user's uid as an extra. onResume registers live Firebase value listeners through listen(), which
 * records each reference and listener pair so that onPause can detach every one of them. A pause
 * and resume therefore removes and re-adds the same set instead of stacking duplicates.
 * showPointsBox opens a dialog and fills it from two one-time reads.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.Badges.BadgesActivityOthers;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.Settings.SettingsActivity;
import in.app.symphony.symphonychat.Settings.SettingsMenuActivity;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.ArrayList;
import java.util.List;

public class MyOwnProfile extends AppCompatActivity{


    public static final String ARG_REVEAL_START_LOCATION = "reveal_start_location";

    /**
     * Delay in milliseconds before the tab bar slides in within animateUserProfileOptions.
     */
    private static final int USER_OPTIONS_ANIMATION_DELAY = 300;
    /**
     * Shared decelerating curve for every header and tab animation, so the staggered moves slow
     * down the same way.
     */
    private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

    private DatabaseReference mFollowDatabase;
    private DatabaseReference mFollowRelationsDatabase;
    private FirebaseUser mCurrentUser;
    private DatabaseReference mUserRef;
    private DatabaseReference mNotificationsDatabase;


    private TextView mProfileFollowsCount;

    private String mCurrent_state;
    private String mCurrent_user_id;
    private Button mWallBtn;

    private Toolbar settingsToolbar;


    ImageButton badgesButton;
    ImageView badgeBtn;
    TextView badgeNo;
    TextView followers_no_tv;
    TextView following_no_tv;
    LinearLayout followers_ll;
    LinearLayout following_ll;
    private Button edit_profile;
    TextView quizNo;
    ImageView quizBtn;
    TextView posts_no_tv;


    private DatabaseReference mRootRef;
    /**
     * Parallel lists: the reference at index i was given the listener at index i. Only listen()
     * adds to them and only onPause drains them.
     */
    private final List<DatabaseReference> mListenedRefs = new ArrayList<>();
    private final List<ValueEventListener> mListeners = new ArrayList<>();


    private ViewPager viewPager;


    private FirebaseAuth mAuth;
    private ProgressDialog mProgressDialog;
    private DatabaseReference mUsersDatabase;
    private TextView mProfileName;
    private TextView mProfileStatus;
    private ImageView mProfileImage;
    private SharedPreferences private_boolean_receive;
    private String mCurrent_state_1;
    private boolean boolean_executed = false;
    boolean priv_bool = false;
    String priv_str="false";

    Tracker mTracker;


    View vUserProfileRoot;
    LinearLayout vUserStats;

    RelativeLayout vUserDetails;
    TabLayout tlUserProfileTabs;
    RecyclerView rvUserProfile;
    String user_id_c;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_own_profile);

        // Obtain the shared Tracker instance.
        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();


        // Requires a signed-in user. The uid read here keys every database path and every intent
        // extra in this activity.
        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        mCurrent_user_id = mCurrentUser.getUid().toString();

        badgeBtn = findViewById(R.id.badgeBtn);
        badgeNo = findViewById(R.id.badgeNo);
        quizNo = findViewById(R.id.quizNo);
        quizBtn = findViewById(R.id.quizBtn);

        edit_profile = findViewById(R.id.edit_profile_btn);
        followers_no_tv = findViewById(R.id.myprofile_followers);
        following_no_tv = findViewById(R.id.myprofile_following);
        posts_no_tv = findViewById(R.id.myprofile_posts);
        settingsToolbar = findViewById(R.id.settings_toolbar);
        // Installs the toolbar as the action bar so onCreateOptionsMenu inflates into it. The
        // title is hidden, leaving only the menu.
        setSupportActionBar(settingsToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        followers_ll = findViewById(R.id.followers_ll);
        following_ll = findViewById(R.id.following_ll);

        // Root reference used later in onResume for the badge and quiz-point listeners.
        mRootRef = FirebaseDatabase.getInstance().getReference();

        mFollowRelationsDatabase = FirebaseDatabase.getInstance().getReference().child("Follow_Relations");
        mFollowDatabase = FirebaseDatabase.getInstance().getReference().child("Follow");
        mNotificationsDatabase = FirebaseDatabase.getInstance().getReference().child("notifications");



        mAuth = FirebaseAuth.getInstance();
        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());

        tlUserProfileTabs = findViewById(R.id.tlUserProfileTabs);
        vUserProfileRoot = findViewById(R.id.vUserProfileRoot);
        vUserStats = findViewById(R.id.vUserStats);
        vUserDetails = findViewById(R.id.vUserDetails);
        user_id_c = mCurrentUser.getUid();

        // The badge icon and the badge count both open the badge screen for the user's own uid,
        // passed under "id".
        badgeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent badgeIntent = new Intent(MyOwnProfile.this, BadgesActivityOthers.class);
                badgeIntent.putExtra("id", mCurrent_user_id);
                startActivity(badgeIntent);
            }
        });
        badgeNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent badgeIntent = new Intent(MyOwnProfile.this, BadgesActivityOthers.class);
                badgeIntent.putExtra("id", mCurrent_user_id);
                startActivity(badgeIntent);
            }
        });

        // The quiz icon and the quiz count both open the points dialog instead of a new screen.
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

        // Points at the same Users node as mUserRef. This reference is the one onResume listens on
        // for name, status and image.
        mUsersDatabase = FirebaseDatabase.getInstance().getReference().child("Users").child(user_id_c);

        private_boolean_receive = getSharedPreferences("PRIVATE_BOOLEAN", MODE_PRIVATE);
        private_boolean_receive.getBoolean("PRIVATE_BOOLEAN", false);


        mProfileImage = findViewById(R.id.profile_image);
        // Tapping the avatar opens the picture screen, which receives the uid under "uid".
        mProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toProfilePic = new Intent(MyOwnProfile.this, ProfilePicActivity.class);
                toProfilePic.putExtra("uid", mCurrent_user_id);
                startActivity(toProfilePic);
            }
        });
        mProfileName = findViewById(R.id.profile_displayName);
        mProfileStatus = findViewById(R.id.profile_status);


        mCurrent_state = "c_not_following_v";


        // Edit profile goes straight to SettingsActivity without passing any extras.
        edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSettings = new Intent(MyOwnProfile.this, SettingsActivity.class);
                startActivity(toSettings);
            }
        });


        // The followers and following rows both pass the uid under "user_id_v" to their list
        // screens.
        followers_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toFollowers = new Intent(MyOwnProfile.this, FollowersActivity2.class);
                toFollowers.putExtra("user_id_v", mCurrent_user_id);
                startActivity(toFollowers);
            }
        });


        following_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toFollowing = new Intent(MyOwnProfile.this, FollowingActivity2.class);
                toFollowing.putExtra("user_id_v", mCurrent_user_id);
                startActivity(toFollowing);
            }
        });




    }





    /**
     * Runs on every return to the screen. It re-sends the analytics screen view, rebuilds the
     * pager and re-adds the listeners that the last onPause removed. A value listener fires once
     * with the current data and then again on each change.
     */
    @Override
    protected void onResume(){
        super.onResume();


        if (mTracker != null) {
            mTracker.setScreenName("MyOwnProfile");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        setupTabs();

        // The pager must be looked up before setupViewPager and setupWithViewPager below use it.
        viewPager = findViewById(R.id.viewpager);

        // The number of children under Follow/<uid>/Following is the following count. For example,
        // three followed users give the text "3".
        listen(mFollowDatabase.child(mCurrent_user_id).child("Following"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long sizeOfFollowing = dataSnapshot.getChildrenCount();
                // Concatenating with "" turns the Long into text. A bare int passed to setText
                // would be taken as a string resource id.
                following_no_tv.setText("" + sizeOfFollowing);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Same counting as above, but over Followed_By, for the follower total.
        listen(mFollowDatabase.child(mCurrent_user_id).child("Followed_By"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long sizeOfFollowers = dataSnapshot.getChildrenCount();
                followers_no_tv.setText(""+sizeOfFollowers);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        // Each child under User_Posts/<uid> counts as one post, so the label shows the child
        // count.
        DatabaseReference userPostRef = FirebaseDatabase.getInstance().getReference().child("User_Posts");
        Log.d("CURRENT UID", mCurrent_user_id);

        listen(userPostRef.child(mCurrent_user_id), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long sizeOfPost = dataSnapshot.getChildrenCount();
                posts_no_tv.setText("" + sizeOfPost);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // The badge count is the number of children under user_badges/<uid>.
        listen(mRootRef.child("user_badges").child(mCurrent_user_id), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count = dataSnapshot.getChildrenCount();
                badgeNo.setText("" + count);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Reads quiz_points/<uid>/point as an int. A missing value shows "0", and a value of 12
        // shows "12". The zero branch prints the same text the general branch would.
        listen(mRootRef.child("quiz_points").child(mCurrent_user_id), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("point").getValue() != null){
                    int num = dataSnapshot.child("point").getValue(int.class);
                    if (num == 0){
                        quizNo.setText("0");
                    }
                    else{
                        quizNo.setText(""+num);
                    }
                }
                else{
                    quizNo.setText("0");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        // Fills the header from the user's name, status and image fields, converting each to a
        // string.
        listen(mUsersDatabase, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final String name = dataSnapshot.child("name").getValue().toString();
                    final String status = dataSnapshot.child("status").getValue().toString();
                    final String image = dataSnapshot.child("image").getValue().toString();


                    boolean_executed = false;


                    mProfileName.setText(name);
                    mProfileStatus.setText(status);


                    // Picasso fetches the image URL asynchronously and shows the avatar drawable
                    // until it arrives.
                    Picasso.with(MyOwnProfile.this).load(image).placeholder(R.drawable.avatar).into(mProfileImage);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // setupWithViewPager creates one tab per adapter page. The icon calls below assume exactly
        // four pages, which setupViewPager adds when user_id_c is set.
        setupViewPager(viewPager);

        tlUserProfileTabs.setupWithViewPager(viewPager);



        tlUserProfileTabs.getTabAt(0).setIcon(R.drawable.ic_grid_on_white);
        tlUserProfileTabs.getTabAt(1).setIcon(R.drawable.ic_bookmark_white_24dp);
        tlUserProfileTabs.getTabAt(2).setIcon(R.drawable.question_mark);
        tlUserProfileTabs.getTabAt(3).setIcon(R.drawable.a_character);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Walks both lists by index so each listener is removed from the reference it was added
        // to. Clearing them lets the next onResume start from an empty record.
        for (int i = 0; i < mListenedRefs.size(); i++) {
            mListenedRefs.get(i).removeEventListener(mListeners.get(i));
        }
        mListenedRefs.clear();
        mListeners.clear();
    }

    /**
     * Registers the listener and records the pair in matching positions. Both appends must happen
     * together, or onPause would pair the wrong reference and listener.
     */
    private void listen(DatabaseReference ref, ValueEventListener listener) {
        ref.addValueEventListener(listener);
        mListenedRefs.add(ref);
        mListeners.add(listener);
    }

    /**
     * Inflates settings_menu into the toolbar. Returning true makes the menu visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.settings_menu,menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is acted on, opening SettingsMenuActivity. The method returns
        // true for every item, marking each selection as handled.
        super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.btn_settings_menu){
            Intent intent = new Intent(this,SettingsMenuActivity.class);
            startActivity(intent);
        }



        return true;
    }
    /**
     * Builds a fresh adapter with four fragments, each constructed with the user's id and an empty
     * title, since the tabs show icons instead of text.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (user_id_c != null) {
            adapter.addFragment(new ProfileFragment(user_id_c), "");
            adapter.addFragment(new BookmarkFragment(user_id_c), "");
            adapter.addFragment(new QuestionFragment(user_id_c), "");
            adapter.addFragment(new AnswerFragment(user_id_c), "");
        }
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current tab alive, so adjacent fragments are not
        // rebuilt when swiping between them.
        viewPager.setOffscreenPageLimit(1);
    }






    /**
     * Pager adapter backed by two lists, where a position indexes both the fragment and its title.
     * FragmentPagerAdapter keeps the created fragments in the given FragmentManager.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }
        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        @Override
        public int getCount() {
            return mFragmentList.size();
        }
        /**
         * Appends to both lists at once so that positions stay aligned between getItem and
         * getPageTitle.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    private void setupTabs() {



    }

    private void animateUserProfileOptions() {
        // Moves the tab bar up by its own height, then slides it back to zero over 300 ms after
        // the option delay. The view property animation starts on its own without start().
        tlUserProfileTabs.setTranslationY(-tlUserProfileTabs.getHeight());
        tlUserProfileTabs.animate().translationY(0).setDuration(300).setStartDelay(USER_OPTIONS_ANIMATION_DELAY).setInterpolator(INTERPOLATOR);
    }

    private void animateUserProfileHeader() {
        // Hides the header pieces by shifting each up by a height and fading the stats to zero.
        // They then return in a stagger: root at 0 ms, avatar at 100 ms, details at 200 ms, and
        // stats fading in from 400 ms over 200 ms.
        vUserProfileRoot.setTranslationY(-vUserProfileRoot.getHeight());
        mProfileImage.setTranslationY(-vUserProfileRoot.getHeight());
        vUserDetails.setTranslationY(-vUserDetails.getHeight());
        vUserStats.setAlpha(0);

        vUserProfileRoot.animate().translationY(0).setDuration(300).setInterpolator(INTERPOLATOR);
        mProfileImage.animate().translationY(0).setDuration(300).setStartDelay(100).setInterpolator(INTERPOLATOR);
        vUserDetails.animate().translationY(0).setDuration(300).setStartDelay(200).setInterpolator(INTERPOLATOR);
        vUserStats.animate().alpha(1).setDuration(200).setStartDelay(400).setInterpolator(INTERPOLATOR).start();

    }
    /**
     * Shows the dialog first, then fills it from two one-time reads. Each callback looks up its
     * TextView inside the dialog. Until a read returns, the labels keep the layout's own text.
     */
    public void showPointsBox(){
        final Dialog dialog = new Dialog(this,android.R.style.Theme_Material_Light_Dialog_NoActionBar);

        dialog.setContentView(R.layout.points_dialog);
        dialog.show();

        // Reads quiz_points_int/<uid>/point once. A value of 45 gives "Global: 45 pts.", and a
        // missing value gives "Global: 0 pts.".
        FirebaseDatabase.getInstance().getReference().child("quiz_points_int").child(mCurrent_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TextView globalPts = dialog.findViewById(R.id.globalPts);
                if (dataSnapshot.child("point").getValue() != null){
                    int num = dataSnapshot.child("point").getValue(int.class);
                    if (num == 0){
                        globalPts.setText("Global: "+0+" pts.");
                    }
                    else{
                        globalPts.setText("Global: "+num+" pts.");
                    }

                }
                else{
                    globalPts.setText("Global: "+0+" pts.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Same pattern for quiz_points_bol, writing the Bollywood total into its own label with a
        // zero default.
        FirebaseDatabase.getInstance().getReference().child("quiz_points_bol").child(mCurrent_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                TextView bollyPts = dialog.findViewById(R.id.bollyPts);
                if (dataSnapshot.child("point").getValue() != null){
                    int num = dataSnapshot.child("point").getValue(int.class);
                    if (num == 0){
                        bollyPts.setText("Bollywood: "+0+" pts.");
                    }
                    else{
                        bollyPts.setText("Bollywood: "+num+" pts.");
                    }

                }
                else{
                    bollyPts.setText("Bollywood: "+0+" pts.");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
