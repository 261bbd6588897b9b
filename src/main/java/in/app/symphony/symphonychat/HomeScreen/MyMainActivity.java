/*
 * Hosts the signed-in home screen: a four-page ViewPager kept in step with a five-slot bottom bar,
 * a toolbar with profile, music-player and notification icons, and a floating button that opens
 * post creation. The pages and navigation listeners are set up only once storage read permission
 * is held, either straight from onCreate (always below API 23) or later from
 * onRequestPermissionsResult. Each onResume with a signed-in user marks the user online, stores
 * the device token, attaches a live unread-notification count that drives the toolbar badge,
 * caches the followed users as a JSON string in shared preferences, and shows a dialog for each
 * pending badge. onPause detaches the notification listener and stamps the online field with the
 * server time, and onDestroy detaches the follow listener. Intent extras and actions can switch
 * the bar to a given tab, and a four-step showcase tour starts whenever the window is attached.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.Badges.BadgesActivityOthers;
import in.app.symphony.symphonychat.ClickActionConsoleHelper;
import in.app.symphony.symphonychat.LoginandRegister.LoginActivity;
import in.app.symphony.symphonychat.Notifications.Notifications;
import in.app.symphony.symphonychat.PostFeature.PostStep1;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;
import in.app.symphony.symphonychat.YouTubeFeature.BadgeDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;
import uk.co.deanwild.materialshowcaseview.IShowcaseListener;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class MyMainActivity extends AppCompatActivity {

    private static final String TAG = MyMainActivity.class.getSimpleName();
    static final String LAST_FRAGMENT = "userFragment";
    /**
     * Bottom bar with five slots where slot 2 has no page, so from slot 3 on the bar index is one
     * above the pager position (bar 3 is page 2, bar 4 is page 3).
     */
    BottomNavigationViewEx bnve;
    ViewPager vp;
    FloatingActionButton fab;

    /**
     * Scratch buffers for the follow listener: one snapshot fills them, they are serialized, then
     * cleared before the callback returns, so entries never carry over between snapshots.
     */
    private List<String> id_list = new ArrayList<>();
    private List<String> name_list = new ArrayList<>();


    private Toolbar mToolbar;
    ImageView toolbar_profile_iv, toolbar_music_player_icon;
    private VpAdapter adapter;

    /**
     * Set in onResume from the signed-in user; used to skip the user's own id in the follow cache
     * and as the key under pop_badges.
     */
    String mCurrentUserId;
    private DatabaseReference mUserRef;
    /**
     * Shared by both notification listeners; each callback recounts from zero before writing the
     * badge.
     */
    private int unread;
    /**
     * Built in onResume, so it is still null during the first onStart; onStart and onPause read
     * whatever query the last resume created.
     */
    private Query mNotifCount;
    private List<Fragment> fragments;
    private FirebaseAuth mAuth;
    Tracker mTracker;

    DatabaseReference mFollowingDatabaseRef;
    SharedPreferences sharedPreferences;
    /**
     * Handles kept so the matching lifecycle method can detach them: the onStart listener in
     * onResume, the onResume listener in onPause, and the follow listener before reattaching in
     * onResume and in onDestroy.
     */
    private ValueEventListener mStartNotifListener;
    private ValueEventListener mNotifListener;
    private ValueEventListener mFollowingListener;


    @Override
    protected void onStart() {
        super.onStart();
        Log.d("Helloo","MyMainActivity onStart is called");
        // The icon's drawable must be a LayerDrawable with an ic_badge layer, because
        // setBadgeCount swaps the count into that layer.
        ImageView view=findViewById(R.id.toolbar_notif_icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMainActivity.this,Notifications.class);
                startActivity(intent);
            }
        });
        final LayerDrawable icon = (LayerDrawable)view.getDrawable();

        // Skipped on the very first start because the query does not exist yet; on later starts it
        // reuses the query from the previous resume, and onResume removes this listener again
        // before adding its own.
        if(mNotifCount!=null) {
            mStartNotifListener = mNotifCount.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // The query already limits children to read == "false", and the loop stops at
                    // the first child that is not "false"; three unread entries give the badge
                    // "3", none gives "0".
                    unread = 0;
                    for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                        if (((String) postSnapshot.child("read").getValue()).equals("false")) {
                            unread++;
                        } else break;
                    }
                    setBadgeCount(MyMainActivity.this, icon, Integer.toString(unread));
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the listener added further down stays live while the activity is resumed, so the
        // badge is not written twice per change.
        if (mNotifCount != null && mStartNotifListener != null) {
            mNotifCount.removeEventListener(mStartNotifListener);
            mStartNotifListener = null;
        }
        // The tracker comes from the application in onCreate; a null tracker just skips the screen
        // hit.
        if (mTracker != null) {
            mTracker.setScreenName("MyMainActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

        Log.d("Badgyz","on Resume in MyMain");
        // All database work below needs a signed-in user; signed out, only the toolbar timing and
        // tab request at the end of onResume run.
        if( FirebaseAuth.getInstance().getCurrentUser()!=null) {
            Log.d("here", "called from main Activity");

            // One editor is made per resume and reused by every follow callback that resume
            // attaches.
            sharedPreferences = getSharedPreferences("tag", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();

            mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            // Relies on mAuth, which onCreate sets before any resume.
            mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
            // Stored as the string "true" here and replaced by a server timestamp in onPause, so
            // readers of this field can meet either type.
            mUserRef.child("online").setValue("true");
            // The device token is rewritten on every resume so the stored value follows the
            // current registration.
            mUserRef.child("device_token").setValue(FirebaseInstanceId.getInstance().getToken());

        /****************************** Notifications ********************************/

            mNotifCount = FirebaseDatabase.getInstance().getReference().child("notifs").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).orderByChild("read").startAt("false").endAt("false");
            final ImageView view = findViewById(R.id.toolbar_notif_icon);
            final LayerDrawable icon = (LayerDrawable) view.getDrawable();
            if (mNotifCount != null) {
                // Same counting as the onStart listener; this one lives from onResume to onPause,
                // where it is removed.
                mNotifListener = mNotifCount.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        unread = 0;
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            if (((String) postSnapshot.child("read").getValue()).equals("false")) {
                                unread++;
                            } else break;
                        }
                        setBadgeCount(MyMainActivity.this, icon, Integer.toString(unread));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
    /****************************** Notifications ********************************/

        /****************************** Followed users cached as JSON ********************************/

            if (mFollowingListener != null) {
                // Detaches from the old reference before the field is reassigned; without this
                // each resume would stack one more live follow listener.
                mFollowingDatabaseRef.removeEventListener(mFollowingListener);
            }
            mFollowingDatabaseRef = FirebaseDatabase.getInstance().getReference().child("Follow").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("Following");
            // Rewrites the cached follow list on every change to Follow/<uid>/Following while the
            // listener is attached.
            mFollowingListener = mFollowingDatabaseRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    // Each child key is a followed user's id and its name_x the display name;
                    // children without a name, and the user's own id, are skipped.
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Object name_x = child.child("name_x").getValue();
                        Object id_x = child.getKey();
                        if (name_x != null && id_x != null) {
                            String name = name_x.toString();
                            String id = id_x.toString();
                            if (!id.equals(mCurrentUserId)) {
                                id_list.add(id);
                                name_list.add("@" + name);
                            }
                        }
                    }
                    Log.e("name_list", "" + name_list);
                    Log.e("id_list", "" + id_list);
                    // One object per kept entry, pairing list items by index, e.g.
                    // [{"name":"@a","id":"u1"}] for a single follow; a failing put leaves that
                    // object incomplete but it is still appended.
                    JSONArray jsonArray = new JSONArray();


                    for (int i = 0; i < id_list.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("name", name_list.get(i));
                            jsonObject.put("id", id_list.get(i));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(jsonObject);
                    }
                    // clear() wipes every key in the "tag" preferences file, not only "json";
                    // commit writes synchronously, and an empty follow list stores "[]".
                    editor.clear();
                    editor.putString("json", jsonArray.toString());
                    editor.commit();
                    // Empties the buffers so the next snapshot starts from nothing instead of
                    // appending duplicates.
                    name_list.clear();
                    id_list.clear();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });


        /****************************** Followed users cached as JSON End ********************************/

       /****************************** Global Badges *******************************************/

            DatabaseReference popBadges = FirebaseDatabase.getInstance().getReference().child("pop_badges");

            Log.d("Badgyz","Before Referring in MyMain");
            // Read once per resume rather than watched, so new badges show up on the next resume.
            popBadges.child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if(dataSnapshot.hasChildren()){
                        for (DataSnapshot postSnapshot: dataSnapshot.getChildren()) {

                            String key=postSnapshot.getKey();
                            Log.d("Badgyz","Show Badge in MyMain "+key);
                            // One dialog per pending key, created now but filled and shown only
                            // when its badges/<key> read returns, so two pending badges give two
                            // stacked dialogs.
                            final Dialog dialog = new Dialog(MyMainActivity.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                            dialog.setContentView(R.layout.badge_dialog);
                            FirebaseDatabase.getInstance().getReference().child("badges").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot2) {

                                    // Image and description are optional; a missing field leaves
                                    // that view as the layout defines it.
                                    if(dataSnapshot2.child("imageUri").getValue()!=null) {
                                        String uri=dataSnapshot2.child("imageUri").getValue().toString();
                                        CircleImageView circleImageView = dialog.findViewById(R.id.badgeImage);
                                        Picasso.with(getApplicationContext())
                                                .load(uri)
                                                .into(circleImageView);
                                    }

                                    if(dataSnapshot2.child("achieve_desc").getValue()!=null) {
                                        String desc = dataSnapshot2.child("achieve_desc").getValue().toString();
                                        TextView textView = dialog.findViewById(R.id.dialogDesc);
                                        textView.setText(desc);
                                    }
                                    // globalPts opens BadgesActivityOthers for this user and leaves the dialog open.
                                    // badge_share_button only dismisses the dialog.
                                    Button Button1= dialog.findViewById(R.id.globalPts);
                                    Button1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent=new Intent(MyMainActivity.this,BadgesActivityOthers.class);
                                            intent.putExtra("id", mCurrentUserId);
                                            startActivity(intent);
                                        }
                                    });
                                    Button Button2= dialog.findViewById(R.id.badge_share_button);
                                    Button2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Shown even when both fields were missing, with only the
                                    // layout's defaults and the two buttons.
                                    dialog.show();
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });

                        }
                        // Deletes the whole pending list right after the detail reads are issued,
                        // so each badge pops up once; those reads target badges/<key> and do not
                        // need this node.
                        popBadges.child(mCurrentUserId).setValue(null);
                    }else{
                        Log.d("Badgyz","Did not get Badge in MyMain");
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        Log.d("Helloo","MyMainActivity onResume is called");
        Log.d("work","    " + vp.getCurrentItem());
        // After 200 ms the toolbar is shown only when the pager is on page 0 and hidden for any
        // other page; the delay means it reads the page current at that moment.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int i = vp.getCurrentItem();
                Log.d("loplop2", "" + i);
                switch (i) {
                    case 0:
                        getSupportActionBar().show();
                        break;
                    case 1:
                        getSupportActionBar().hide();
                        break;
                    case 2:
                        getSupportActionBar().hide();
                        break;
                    case 3:
                        getSupportActionBar().hide();
                        break;
                    case 4:
                        getSupportActionBar().hide();
                        break;
                    default:
                        getSupportActionBar().hide();
                }
            }
        }, 200);

        // getIntent keeps returning the launch intent because onNewIntent does not replace it, so
        // a fragment="question" launch reselects bar index 1, the question tab, on every resume.
        String checkFragment = getIntent().getStringExtra("fragment");

        if(checkFragment != null){
            if(checkFragment.equals("question")) {
                bnve.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_main);
        // Analytics tracker from the application object; later screen hits null-check it.
        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();
        Log.d("Helloo","MyMainActivity onCreate is called");
        toolbar_profile_iv = findViewById(R.id.toolbar_profile_icon);
        toolbar_music_player_icon = findViewById(R.id.music_player_icon);

        toolbar_profile_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyMainActivity.this, MyOwnProfile.class);
                startActivity(intent);
            }
        });

        toolbar_music_player_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMainActivity.this,MusicPlayerActivity.class);
                startActivity(intent);
            }
        });
        // findViews
        bnve = findViewById(R.id.bnve);
        vp = findViewById(R.id.vp);
        fab=findViewById(R.id.fab) ;

        //Set ViewPager ID
        final int TAB_PAGER = R.id.home_screen_viewpager;
        // Gives the pager a fixed resource id before any adapter is set; FragmentPagerAdapter
        // names its fragments after the container id, so restored fragments can be matched.
        vp.setId(TAB_PAGER);

        mAuth = FirebaseAuth.getInstance();

        FirebaseUser currentUser = mAuth.getCurrentUser();

        // sendToStart opens login and calls finish(), but the activity only closes after onCreate
        // returns, so the setup below still runs.
        if(currentUser == null){
            sendToStart();
        }
        handleIntent();

        mToolbar = findViewById(R.id.toolbar);

        // Assign Caption as Font Custom
        Typeface caption = Typeface.createFromAsset(getAssets(), "fonts/pacifico.ttf");
        TextView tv = mToolbar.findViewById(R.id.toolbar_title);
        tv.setTypeface(caption);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only styles the bar; it needs no permission, unlike the page setup that follows.
        initView();

        // Runtime permissions apply from API 23, the first level above LOLLIPOP_MR1; on older
        // devices install-time grants apply and the pages are set up at once.
        if(android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {

            Log.d("Rlb Per","1");
            // Only a result of 1, storage read granted, skips the request; record audio alone
            // returns 2 and still triggers it. Until setup runs, the pager has no adapter and the
            // bar no listener.
            int checkPermission = checkIfAlreadyhavePermission();
            if(checkPermission !=1) {
                Log.d("Rlb Per","2");
                requestForSpecificPermission();
            }else{
                Log.d("Rlb Per","3");
                HomeFragment homeFragment = new HomeFragment();
                initData();
                initFragments();
                initEvent();
            }


        }else{
            HomeFragment homeFragment = new HomeFragment();
            initData();
            initFragments();
            initEvent();
        }

        // Handles the launch intent here; later intents arrive through onNewIntent, which routes
        // them the same way.
        checkIntent(getIntent());
    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        checkIntent(newIntent);
    }

    /**
     * An extra click_action_console hands that string and all extras to ClickActionConsoleHelper
     * to open its target screen; separately, the action Message_fragment selects bar index 4, the
     * chat tab, which maps to page 3.
     */
    public void checkIntent(Intent intent){
        /***************** On Click event of Notif *******************/
        Log.d("Hoya","In checkIntent");

        if (intent.hasExtra("click_action_console")) {
            ClickActionConsoleHelper.startActivity(intent.getStringExtra("click_action_console"), intent.getExtras(), this);
        }

        /***************** On Click event of Notif ended *******************/
        if(intent.getAction()!=null) {
            if (intent.getAction().toString().equals("Message_fragment")) {
                Log.d("Hoya", "I was clicked");
                bnve.setCurrentItem(4);
            }
        }
    }

    /**
     * Returns 1 when storage read is granted, else 2 when only record audio is granted, else 0;
     * storage is checked first, so both granted also gives 1.
     */
    private int checkIfAlreadyhavePermission() {
        int readStorageResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int recordAudioResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if (readStorageResult == PackageManager.PERMISSION_GRANTED) {
            Log.d("Rlb Per","4");
            return 1;
        }

        if( recordAudioResult == PackageManager.PERMISSION_GRANTED){
            Log.d("Rlb Per","5");
            return 2;
        }

        Log.d("Rlb Per","6");
        return 0;
    }

    /**
     * Checks record audio on its own and reports the grant as a boolean.
     */
    private boolean checkIfAlreadyhavePermissionRecordAudio() {
        int recordAudioResult = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        if( recordAudioResult == PackageManager.PERMISSION_GRANTED){
            Log.d("Rlb Per","5");
            return true;
        }
        return false;
    }

    /**
     * Asks for all three permissions under code 101; the result handler decides on grantResults[0]
     * alone, which is the storage read result.
     */
    private void requestForSpecificPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.RECORD_AUDIO}, 101);
    }

    /**
     * Re-asks for storage only, under the same code 101, so its result goes through the same
     * branch again.
     */
    private void requestForSpecificPermission1() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);

    }


    /**
     * Record audio alone under code 102, whose result handler only shows a toast.
     */
    private void requestForSpecificPermission2() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 102);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Rlb Per","7");
                    // Storage read granted: this is where pages, the bar listener and the post
                    // button get set up when onCreate had to ask first.
                    HomeFragment homeFragment = new HomeFragment();
                    initData();
                    initFragments();
                    initEvent();
                }else if (permissions.length > 0) {
                    // After a denial, shouldShowRequestPermissionRationale returns false only when
                    // further prompts are suppressed; the version check guards that API 23 method
                    // and getColor below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // Permission was denied for good; point the user to the app settings.
                        MaterialDialog dialog = new MaterialDialog.Builder(this)
                                .title("Need Storage Permission!")
                                .content("Please go to Settings -> Symphony -> Permissions  and enable Storage permission and reopen the app\nThe app needs this permission to function!")
                                .positiveText("OK")
                                .positiveColor(getColor(R.color.colorPrimary))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Opens this app's details page in system settings,
                                        // addressed by a package: URI built from getPackageName().
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                })
                                .build();
                        dialog.show();

                        Log.d("Rlb Per","8");
                    }else {
                        // A plain denial toasts and asks again for storage, so the prompt repeats
                        // until it is granted or prompts are suppressed.
                        Toast.makeText(getApplicationContext(), "This Permission is essential for the app to function!", Toast.LENGTH_LONG).show();
                        Log.d("Rlb Per","9");
                        requestForSpecificPermission1();
                    }
                }
                break;
            case 102:
                Toast.makeText(getApplicationContext(),"Hi",Toast.LENGTH_LONG).show();
                break;
        }
    }


    /**
     * List order fixes the pager positions: 0 HomeFragment, 1 QAFragment, 2 SearchFragment, 3
     * FriendsFragment; the bar listener and onPageSelected both depend on this order.
     */
    private void initData() {
        fragments = new ArrayList<>(4);

        HomeFragment homeFragment =new HomeFragment();
        FriendsFragment friendsFragment=new FriendsFragment();
        SearchFragment searchFragment=new SearchFragment();
        QAFragment qaFragment=new QAFragment();

        fragments.add(homeFragment);
        fragments.add(qaFragment);
        fragments.add(searchFragment);
        fragments.add(friendsFragment);

    }

    /**
     * Turns off shifting and animation and hides labels so every slot keeps a fixed width;
     * clearing the tint for items 3 and 1 lets those icons draw in their own colors.
     */
    private void initView() {
        bnve.enableItemShiftingMode(false);
        bnve.enableShiftingMode(false);
        bnve.enableAnimation(false);
        bnve.setTextVisibility(false);
        bnve.setIconTintList(3, null);
        bnve.setIconTintList(1, null);

    }

    private void initFragments() {
        // Needs initData to have filled fragments first; the adapter holds that same list.
        adapter = new VpAdapter(getSupportFragmentManager(), fragments);
        vp.setAdapter(adapter);;
    }


    private void initEvent() {
        //set bnve item selected listener
        bnve.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            // Starts at -1 so the very first selection always moves the pager, even to page 0.
            private int previousPosition = -1;

            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Log.d("loplop1",""+item.getItemId());
                int position = 0;
                // Maps bar items to pages: home 0, question 1, trending 2, chat 3. The home case
                // falls into default, and i_empty returns false so the bar leaves it unselected.
                switch (item.getItemId()) {
                    case R.id.bottombaritem_chat:
                        position = 3;
                        getSupportActionBar().hide();
                        // Hides the toolbar at once and again 200 ms later, so a show that lands
                        // in between is undone.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getSupportActionBar().hide();
                            }
                        }, 200);
                        break;
                    case R.id.bottombaritem_home:
                        getSupportActionBar().show();
                    default:
                        position = 0;
                        break;
                    case R.id.bottombaritem_question:
                        getSupportActionBar().hide();
                        Handler handler3 = new Handler();
                        handler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getSupportActionBar().hide();
                            }
                        }, 200);
                        position = 1;
                        break;
                    case R.id.bottombaritem_trending:
                        position = 2;
                        getSupportActionBar().hide();
                        Handler handler2 = new Handler();
                        handler2.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getSupportActionBar().hide();
                            }
                        }, 200);
                        break;
                    case R.id.i_empty:
                        return false;
                }
                Log.d("loplop1000",""+position);
                // Skips the pager call when the same page is picked again, and passes false so the
                // switch is not animated.
                if (previousPosition != position) {
                    vp.setCurrentItem(position, false);
                    previousPosition = position;
                    Log.i(TAG, "-----bnve-------- previous item:" + bnve.getCurrentItem() + " current item:" + position + " ------------------");
                }
                return true;
            }
        });

        //set viewPager switch listener
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.i(TAG, "-----ViewPager-------- previous item:" + bnve.getCurrentItem() + " current item:" + position + " ------------------");
                // Inverse of the bar mapping: pages 2 and 3 sit at bar 3 and 4 because bar slot 2
                // has no page, e.g. page 3 selects bar 4.
                if (position >= 2) position++;
                bnve.setCurrentItem(position);
                // Sends one analytics screen hit per page, keyed by bar index, so page 2 is
                // reported as TrendingFragment.
                switch (position) {
                    case 0:
                        if (mTracker != null) {
                            mTracker.setScreenName("" + "HomeFragment");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                        break;
                    case 1:
                        if (mTracker != null) {
                            mTracker.setScreenName("" + "QuestionFragment");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                        break;
                    case 3:
                        if (mTracker != null) {
                            mTracker.setScreenName("" + "TrendingFragment");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                        break;
                    case 4:
                        if (mTracker != null) {
                            mTracker.setScreenName("" + "ChatFragment");
                            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                        }
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // Opens the first step of post creation; wired only once the permission-gated setup runs.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyMainActivity.this,PostStep1.class);
                startActivity(intent);
            }
        });
    }

    private void handleIntent() {
        Intent intent = getIntent();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to home first; only from home does it leave the
        // activity.
        if(bnve.getCurrentItem() == 0){
            super.onBackPressed();
        }else{
            bnve.setCurrentItem(0);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops badge updates while the activity is not in front; onResume adds a new listener on
        // return.
        if (mNotifCount != null && mNotifListener != null) {
            mNotifCount.removeEventListener(mNotifListener);
            mNotifListener = null;
        }

        if( mAuth.getCurrentUser() != null){
            // Replaces "true" with the server's write time, so the stored value marks when the
            // user was last seen.
            mUserRef.child("online").setValue(ServerValue.TIMESTAMP);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Final removal of the follow listener on the reference used by the last resume.
        if (mFollowingListener != null) {
            mFollowingDatabaseRef.removeEventListener(mFollowingListener);
        }
    }

    private void sendToStart(){
        // Sends the user to login and closes this activity so back does not return here.
        Intent startIntent = new Intent(MyMainActivity.this, LoginActivity.class);
        startActivity(startIntent);
        finish();
    }

    /**
     * Shared by both notification listeners; writes the count string into the ic_badge layer of
     * the given icon.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count) {
        BadgeDrawable badge;
        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Reuses the existing BadgeDrawable so repeated updates change one badge instead of
        // building a new one per callback.
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        // mutate() gives this icon its own drawable state, so the badge change does not spread to
        // other drawables loaded from the same resource.
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its custom fonts reach the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    /**
     * Serves the fragment instances made in initData; FragmentPagerAdapter calls getItem only for
     * positions the fragment manager does not already hold, so after a restore the manager's
     * instances are shown instead.
     */
    private static class VpAdapter extends FragmentPagerAdapter {

        private List<Fragment> data;

        public VpAdapter(FragmentManager fm, List<Fragment> data) {
            super(fm);
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Fragment getItem(int position) {
            return data.get(position);
        }
    }

    /**
     * Builds a four-step tour over the bar and toolbar that switches tabs as each step appears.
     */
    private void presentShowcaseSequence() {

        ShowcaseConfig config = new ShowcaseConfig();
        // Applied to every step of the sequence through setConfig below.
        config.setDelay(500); // half second between each showcase view

        // The second argument is the sequence id the library uses to remember whether this tour
        // has already been shown.
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "Welcome12345990777!");

        sequence.setConfig(config);

        View viewById = findViewById(R.id.bottombaritem_chat);
        View toolbar_music_player_icon = findViewById(R.id.music_player_icon);
        View bottombaritem_question = findViewById(R.id.bottombaritem_question);
        View bottombaritem_trending = findViewById(R.id.bottombaritem_trending);

        // Step one highlights the trending slot and selects bar index 3 when it appears.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(bottombaritem_trending)
                .setDismissText("NEXT")
                .setContentText("Trending Music Stories are here!")
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // Can change tabs here
                        bnve.setCurrentItem(3);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {

                    }
                })
                .setMaskColour(Color.parseColor("#cc000000"))
                .setDismissOnTouch(true)
                .build()
        );

        // Step two highlights the question slot and selects bar index 1.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)

                .setTarget(bottombaritem_question)
                .setDismissText("NEXT")
                .setContentText("You can ask Music-Questions here!")
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // Can change tabs here
                        bnve.setCurrentItem(1);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {

                    }
                })
                .setMaskColour(Color.parseColor("#cc000000"))
                .setDismissOnTouch(true)
                .build()
        );

        // Step three points at the music player icon and returns to home both when shown and when
        // dismissed.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)

                .setTarget(toolbar_music_player_icon)
                .setDismissText("NEXT")
                .setContentText("Your local MP3 songs are here!")
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // Can change tabs here
                        bnve.setCurrentItem(0);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {
                        bnve.setCurrentItem(0);
                    }
                })
                .setMaskColour(Color.parseColor("#cc000000"))
                .setDismissOnTouch(true)
                .build()
        );

        // The last step highlights the post button with the target touchable, so tapping it works
        // while the tour is shown; no dismiss text is set for it.
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)

                .setTarget(fab)
                .setDismissOnTouch(true)
                .setContentText("Post your 1st Music Story on Symphony right now!")
                .setListener(new IShowcaseListener() {
                    @Override
                    public void onShowcaseDisplayed(MaterialShowcaseView materialShowcaseView) {
                        // Can change tabs here
                        bnve.setCurrentItem(0);
                    }

                    @Override
                    public void onShowcaseDismissed(MaterialShowcaseView materialShowcaseView) {

                    }
                })
                .setMaskColour(Color.parseColor("#cc000000"))
                .setTargetTouchable(true)
                .build()
        );


        // Steps run in the order added, each waiting for the previous one to be dismissed.
        sequence.start();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs every time the window is attached; whether the tour shows again is left to the
        // sequence id above.
        presentShowcaseSequence();
    }

}
