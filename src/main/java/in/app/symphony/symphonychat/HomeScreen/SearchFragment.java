/*
 * Shows a two-column staggered feed of posts read from a Firebase path, a debounced prefix search
 * over user names, and a list of follow suggestions drawn from whom the signed-in user's
 * followings follow. onCreateView wires every view and starts three flows: the genre dropdown and
 * trending() drive the feed; text changes pass through a one-second debounce into doSearch, which
 * builds an adapter and hands it to the main-thread Handler h; and a single read of the user's
 * Following list feeds fetching_suggestion and then display_suggestion. The feed's path, page
 * number and live listener sit in shared fields (posts_string, mCurrentPage, count,
 * mPostsListenQuery), so each feed rebuild first calls releasePostsListeners to detach the
 * previous adapter and listener. A pull on the refresh layout grows the feed window by 50 posts
 * per page and rebuilds it through more_trending.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.exblr.dropdownmenu.DropdownListItem;
import com.exblr.dropdownmenu.DropdownMenu;
import com.facebook.FacebookSdk;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ChatFeature.Users;
import in.app.symphony.symphonychat.GridViewAdapter;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.StoriesFeature.StoriesActivity4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * Registered as the refresh layout's listener in onCreateView, so onRefresh receives every pull.
 * The fields below are shared between onCreateView, the Handler, the Rx subscriber and the
 * Firebase callbacks. Firebase delivers its callbacks on the main thread, and the Handler is bound
 * to the main looper.
 */
public class SearchFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Feed grid. trending() and more_trending() replace its adapter; onRefresh and the card click
     * handlers read positions from it.
     */
    private RecyclerView mPostsList;
    /**
     * Search results list. Only the Handler h sets its adapter, and it is shown or hidden by the
     * text, focus and cross handlers.
     */
    RecyclerView userResult;
    /**
     * Receives focus when the cross is tapped, so the search box loses focus.
     */
    LinearLayout dummy_ll;
    private FirebaseAuth mAuth;
    private String mCurrent_user_id;
    /**
     * Created in onCreateView on the main thread. doSearch posts a message with arg1 == 1 to it so
     * the adapter swap happens on that thread.
     */
    Handler h;
    FirebaseDatabase mFirebaseDatase;
    DatabaseReference mDatabaseReference;
    /**
     * Maps a dropdown label to the path segment placed after genrePostsMerged/; filled by
     * initializeGenreConnectMap before the grid is built.
     */
    Map genreConnectMap;
    RelativeLayout no_results_iv;
    SwipyRefreshLayout swipyRefreshLayout;
    /**
     * Search spinner: shown while the box holds text, hidden when the box is cleared or when a
     * search row is bound.
     */
    ProgressBar spb;
    CircleImageView filter_btn;
    EditText search_input_et;
    /**
     * Adapter for the latest search. Each doSearch replaces it, the Handler attaches and starts
     * it, and onDestroyView stops it.
     */
    FirebaseRecyclerAdapter<Users, UsersViewHolder> firebaseRecyclerAdapter;
    ImageView cross_icon;
    DropdownMenu dropdownMenu;
    private GridViewAdapter mGridViewAdapter;
    /**
     * Initialized when the fragment is constructed, so it already holds the 18 genre items when
     * dropDownStuff passes it to GridViewAdapter.
     */
    private ArrayList list2 = createGenreList();
    TextView no_results_tv;
    /**
     * Page counter for the feed. The query keeps the last TOTAL_ITEMS_TO_LOAD * mCurrentPage
     * children, e.g. page 3 reads 150. Only onRefresh changes it; a genre pick keeps the current
     * value.
     */
    private int mCurrentPage = 1;
    /**
     * Page size: each refresh widens the feed window by this many posts.
     */
    private static final int TOTAL_ITEMS_TO_LOAD = 50;
    /**
     * Database path of the feed. It starts as "trending", becomes "trending/" or
     * "genrePostsMerged/<mapped genre>" on a dropdown pick, and is also passed to StoriesActivity4
     * as "address".
     */
    String posts_string = "trending";
    /**
     * Item count seen at the previous refresh check; onRefresh compares it with count to detect
     * that no new posts arrived.
     */
    private int prev_count;
    /**
     * Set to getItemCount() on every feed bind, so it reflects the adapter that bound most
     * recently.
     */
    private int count;
    private View mMainView;
    /**
     * Current feed query (last N children of posts_string), rebuilt by trending() and
     * more_trending().
     */
    private Query mPostsDatabase;
    /**
     * Kept together with mPostsListener so releasePostsListeners removes the listener from the
     * same query it was added to.
     */
    private Query mPostsListenQuery;
    private ValueEventListener mPostsListener;
    private String last_key;
    /**
     * Layout manager of the feed. A genre pick replaces it, and onRefresh scrolls whichever
     * instance is current.
     */
    StaggeredGridLayoutManager sglm;

    /**
     * View types returned for position % 4. onPreDraw scales the card height by type: TYPE_1 keeps
     * it, TYPE_2 takes 3/4, TYPE_3 9/10, TYPE_4 4/5.
     */
    private final static int TYPE_4 = 3;
    private final static int TYPE_3 = 2;
    private final static int TYPE_2 = 1;
    private final static int TYPE_1 = 0;

    // Search Friend List Part
    private RecyclerView friend_sugg_rv;
    /**
     * MyAdapter built anew on each display_suggestion call.
     */
    private RecyclerView.Adapter adapter;
    /**
     * Rows for the suggestion list, rebuilt from suggestion_list and Names each time suggestions
     * are shown.
     */
    private List<ListItem> listItems;
    /**
     * following_id holds ids the user already follows; suggestion_list and Names are parallel
     * lists, always appended together, so index i of each describes the same person.
     */
    private List<String> following_id, suggestion_list, Names;

    Activity activity;
    /**
     * Request code for the overlay permission screen; onActivityResult matches on it. It fits in
     * 16 bits, the limit the support Fragment places on request codes.
     */
    public static final int REQUEST_CODE = 65535;
    DatabaseReference mRootRef;


    /**
     * Builds the whole screen. The order matters: mMainView must exist before dropDownStuff, and
     * dropdownMenu must exist before any focus or cross handler can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated first because dropDownStuff and every findViewById below read mMainView.
        mMainView = inflater.inflate(R.layout.fragment_search, container, false);

        // Runs before the listeners below, which show and hide dropdownMenu, so that field is set
        // before they can fire.
        dropDownStuff();
        mRootRef = FirebaseDatabase.getInstance().getReference();
        filter_btn = mMainView.findViewById(R.id.filter);
        friend_sugg_rv = mMainView.findViewById(R.id.friend_sugg_rl);
        spb = mMainView.findViewById(R.id.spb);
        no_results_tv = mMainView.findViewById(R.id.no_results_tv);
        swipyRefreshLayout = mMainView.findViewById(R.id.trending_swipyrefreshlayout);
        // Pulls on this layout call onRefresh, which loads the next page of the feed.
        swipyRefreshLayout.setOnRefreshListener(this);
        userResult = mMainView.findViewById(R.id.searchResult);
        mFirebaseDatase = FirebaseDatabase.getInstance();
        // Search queries run against the Users node.
        mDatabaseReference = mFirebaseDatase.getReference().child("Users");
        search_input_et = mMainView.findViewById(R.id.search_box);
        no_results_iv = mMainView.findViewById(R.id.no_results_rl);
        userResult.setHasFixedSize(true);
        userResult.setLayoutManager(new LinearLayoutManager(getContext()));
        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        dummy_ll = mMainView.findViewById(R.id.dummy_ll);
        // Requires a signed-in user: if getCurrentUser() returned null, getUid() would throw here.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        cross_icon = mMainView.findViewById(R.id.cross_icon);

        filter_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRadioButtonDialog();
            }
        });

        // Fires on both gaining and losing focus (b is ignored), so every focus change switches to
        // the suggestion view and hides the feed and dropdown.
        search_input_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                cross_icon.setVisibility(View.VISIBLE);
                friend_sugg_rv.setVisibility(View.VISIBLE);
                mPostsList.setVisibility(View.INVISIBLE);
                no_results_iv.setVisibility(View.INVISIBLE);
                dropdownMenu.setVisibility(View.GONE);
            }
        });
        // Returns from search to the feed. The focus move below fires the focus listener, which
        // shows suggestions; the visibility calls after it run later in this method and override
        // that.
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fires onTextChanged with an empty string (spinner hidden) and lets the debounce
                // emit "", which the subscriber ignores, so no search starts.
                search_input_et.setText("");
                dummy_ll.requestFocus();
                cross_icon.setVisibility(View.INVISIBLE);
                dropdownMenu.setVisibility(View.VISIBLE);
                spb.setVisibility(View.INVISIBLE);
                // Keyboard is hidden through the Facebook SDK's application context; the window
                // token comes from the tapped view.
                InputMethodManager inputManager = (InputMethodManager) FacebookSdk.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                userResult.setVisibility(View.INVISIBLE);
                friend_sugg_rv.setVisibility(View.INVISIBLE);
                mPostsList.setVisibility(View.VISIBLE);
                no_results_iv.setVisibility(View.INVISIBLE);
            }
        });

        // Gives immediate visual feedback on each keystroke while the debounced search waits a
        // second before querying.
        search_input_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                userResult.setVisibility(View.VISIBLE);
                friend_sugg_rv.setVisibility(View.INVISIBLE);
                // Spinner shows only while there is text; the first bound search row or clearing
                // the box hides it.
                if (s.toString().equals(""))
                    spb.setVisibility(View.INVISIBLE);
                else
                    spb.setVisibility(View.VISIBLE);

                no_results_iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // No-arg Handler binds to the looper of the thread running onCreateView, the main thread,
        // so handleMessage may touch views even though doSearch runs on the debounce thread.
        h = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // doSearch always sends arg1 = 1; any other value hides the results list.
                if (msg.arg1 == 1) {
                    userResult.setVisibility(View.VISIBLE);
                    Log.d("User count", firebaseRecyclerAdapter.getItemCount() + " ");
                    // Stops the previous search adapter so its query no longer pushes rows into a
                    // list it no longer owns. The identity check skips the stop when the same
                    // adapter is delivered again.
                    if (userResult.getAdapter() instanceof FirebaseRecyclerAdapter && userResult.getAdapter() != firebaseRecyclerAdapter)
                        ((FirebaseRecyclerAdapter) userResult.getAdapter()).stopListening();
                    userResult.setAdapter(firebaseRecyclerAdapter);
                    // Starting the adapter begins the Firebase query; rows arrive asynchronously
                    // and bind through onBindViewHolder.
                    firebaseRecyclerAdapter.startListening();
                    firebaseRecyclerAdapter.notifyDataSetChanged();
                } else
                    userResult.setVisibility(View.GONE);
                super.handleMessage(msg);
            }
        };

        // textChanges emits the current text on subscribe and on every edit; debounce passes on
        // only text left unchanged for one second. Typing "ann" quickly yields one call with
        // "ann". RxJava 1's timed debounce emits on its computation scheduler, so call() is not on
        // the main thread.
        RxTextView.textChanges(search_input_et).debounce(1, TimeUnit.SECONDS).subscribe(new Action1<CharSequence>() {
            @Override
            public void call(CharSequence charSequence) {
                Log.d("Laptop Charsequence", charSequence.toString());
                // Empty text, including the initial emission and the text after the cross is
                // tapped, starts no query.
                if (!charSequence.toString().equals(""))
                    doSearch(charSequence.toString(), h);

            }
        });


        // For Suggestion Layout
        following_id = new ArrayList<String>();
        // Fresh lists each time the view is created; fetching_suggestion and display_suggestion
        // fill and read them.
        suggestion_list = new ArrayList<String>();
        Names = new ArrayList<String>();
        listItems = new ArrayList<>();

        // Looked up again here; the visibility handlers above already use it. It gets a vertical
        // linear layout for suggestion rows.
        friend_sugg_rv = mMainView.findViewById(R.id.friend_sugg_rl);
        friend_sugg_rv.setHasFixedSize(true);
        friend_sugg_rv.setLayoutManager(new LinearLayoutManager(FacebookSdk.getApplicationContext()));

        // Children of Follow/<uid>/Following are keyed by the ids this user follows.
        DatabaseReference follow_ref = mFirebaseDatase.getReference().child("Follow").child(mCurrent_user_id).child("Following");

        if (true) {
            // A one-element array lets the anonymous listener increment a captured local, which
            // Java requires to be effectively final.
            int[] count = new int[1];
            count[0] = 0;
            follow_ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {


                    // Collects every followed id before suggestions are computed, so
                    // fetching_suggestion can exclude them.
                    for (DataSnapshot dss : dataSnapshot.getChildren()) {
                        String item = dss.getKey();
                        Log.e("Item---", "" + item);
                        following_id.add(item);
                        count[0]++;
                    }

                    // Called only after this single read succeeds; if the read is cancelled,
                    // suggestions are never fetched.
                    fetching_suggestion();

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }


        // Reads the same uid again, now through the stored FirebaseAuth instance.
        mAuth = FirebaseAuth.getInstance();
        mCurrent_user_id = mAuth.getCurrentUser().getUid();

        mPostsList.setHasFixedSize(true);
        // Two vertical columns whose cards have different heights.
        sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(sglm);
        // 16 px side spacing; see SpacesItemDecoration for how the offsets are split.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);
        // First feed load: posts_string is "trending" and mCurrentPage is 1, so the last 50 posts
        // are read.
        trending();




        return mMainView;
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Builds a new search adapter for input and hands it to userResultHandler; it never attaches
     * the adapter itself, because it runs on the debounce thread.
     */
    public void doSearch(String input, Handler userResultHandler) {
        // Lowercased so the comparison uses one casing: only l_name values whose stored prefix is
        // lowercase can match.
        input = input.toLowerCase();
        Query firebaseQuery = mDatabaseReference.orderByChild("l_name").startAt(input).endAt(input + "\uf8ff");
        FirebaseRecyclerOptions<Users> options =
                new FirebaseRecyclerOptions.Builder<Users>()
                        .setQuery(firebaseQuery, Users.class)
                        .build();
        // Overwrites the field while the old adapter may still be attached; the Handler stops the
        // old one when it swaps adapters.
        firebaseRecyclerAdapter =
                new FirebaseRecyclerAdapter<Users, UsersViewHolder>(options) {
                    @Override
                    public UsersViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_single_layout_2, parent, false);
                        return new UsersViewHolder(view);
                    }

                    protected void onBindViewHolder(UsersViewHolder holder, final int position, final Users model) {


                        holder.setDetails(model.getName(), model.getStatus(), model.getThumb_image(), FacebookSdk.getApplicationContext());

                        // Any bound row ends the loading state; if the query returns no users, no
                        // row binds and the spinner stays until the text is emptied.
                        spb.setVisibility(View.INVISIBLE);

                        // The user node's key is the user id passed to the profile screens.
                        final String user_id = getRef(position).getKey();
                        holder.mView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Tapping one's own row opens MyOwnProfile; other rows open
                                // ProfileActivity, and a null id only shows a toast.
                                if (mCurrent_user_id.equals(user_id)) {
                                    Intent myownprofile = new Intent(FacebookSdk.getApplicationContext(), MyOwnProfile.class);
                                    myownprofile.putExtra("user_id", user_id);
                                    startActivity(myownprofile);
                                } else {
                                    if (user_id != null) {
                                        Intent profileintent = new Intent(FacebookSdk.getApplicationContext(), ProfileActivity.class);
                                        profileintent.putExtra("user_id", user_id);
                                        startActivity(profileintent);
                                    } else
                                        Toast.makeText(FacebookSdk.getApplicationContext(),
                                                "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                };

        // sendMessage queues the message on the Handler's looper, moving the adapter swap onto the
        // main thread.
        Message message = userResultHandler.obtainMessage();
        message.arg1 = 1;
        userResultHandler.sendMessage(message);
    }

    /**
     * Capitalizes the first letter of each space-separated word and lowercases the rest: "aNNa
     * maRIE" becomes "Anna Marie". If the first word is empty, as for "" or text starting with a
     * space, it returns "".
     */
    private String toTitleCase(String str) {

        String[] words = str.split(" ");
        StringBuilder ret = new StringBuilder();
        if (words[0].length() > 0) {
            ret.append(Character.toUpperCase(words[0].charAt(0)) + words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                ret.append(" ");
                ret.append(Character.toUpperCase(words[i].charAt(0)) + words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return ret.toString();
    }

    /**
     * Grows the feed by one page and, after two seconds, decides whether new posts arrived. First
     * pull: prev_page = 50, page becomes 2, the query reads the last 100; if count reaches 100
     * (not equal to prev_count 0, not under 50) the grid scrolls to position 50.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        Log.e("Here", "On Refereshing");
        // Size of the window before this refresh, computed before mCurrentPage is incremented;
        // used as the scroll target for the first newly loaded card.
        final int prev_page = TOTAL_ITEMS_TO_LOAD * mCurrentPage;
        mCurrentPage++;
        // Replaces the adapter with one reading the larger window; count updates as its rows bind.
        more_trending();
        // The two-second wait lets the new adapter load and bind so count reflects it. If the node
        // holds only 80 posts, a second pull sees count 80 == prev_count 80, scrolls to 79 and
        // shows the toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("count = ", "" + count);
                if (prev_count == count || count < TOTAL_ITEMS_TO_LOAD) {
                    Log.e("here in if", "" + prev_page);
                    mPostsList.scrollToPosition(count - 1);
                    Toast.makeText(getContext(), "No More Posts To Show", Toast.LENGTH_LONG).show();
                } else {
                    sglm.scrollToPositionWithOffset(prev_page, 0);
                    Log.e("here", "in else");
                }
                // Remembered so the next pull can tell whether the count changed.
                prev_count = count;
            }
        }, 2000);
        // Runs right away, not after the delay, so the refresh indicator stops before the new page
        // is loaded.
        swipyRefreshLayout.setRefreshing(false);
    }

    /**
     * Holder for one search row; setDetails fills name, status and picture from a Users model.
     */
    public static class UsersViewHolder extends RecyclerView.ViewHolder {

        View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

        }

        /**
         * The Context parameter is named FacebookSdk and shadows that class inside this method; it
         * is only passed to Picasso.
         */
        public void setDetails(String name, String status, String image, final Context FacebookSdk) {

            TextView user_name_tv = mView.findViewById(R.id.beat_name);
            TextView user_status_tv = mView.findViewById(R.id.beat_greet_tv);
            final CircleImageView user_image_iv = mView.findViewById(R.id.comment_user_single_image);
            user_name_tv.setText(name);
            user_status_tv.setText(status);
            // Picasso fetches the image asynchronously and sets it on the view when it arrives.
            Picasso.with(FacebookSdk).load(image).into(user_image_iv);

        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * On API 23 and above, if drawing over other apps is not allowed, opens the system settings
     * screen for this package and waits for a result under REQUEST_CODE. Below API 23 it does
     * nothing.
     */
    public void checkDrawOverlayPermission() {
        /**
         * check if we already  have permission to draw over other apps
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(getContext())) {
                /** if not construct intent to request permission */
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getContext().getPackageName()));
                Log.d("RLBNN", "requested");
                /** request permission via start activity for result */
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    /**
     * On return from the overlay settings screen it only logs when the permission is now granted;
     * a denial triggers nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** check if received result code
         is equal our requested code for draw permission  */
        if (requestCode == REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getContext())) {
                    // continue here - permission was granted
                    Log.d("RLBNN", "granted");
                }
            }
        }
    }


    /**
     * Samples up to 20 followed users at random and reads each one's Following list. Each answer
     * adds at most 4 new people who are not already followed, not already suggested, not the user,
     * and have a name_x. Collection stops at 20 suggestions. With an empty following list no
     * lookup starts and display_suggestion is never called.
     */
    public void fetching_suggestion() {
        Log.e("function called", "from onCreate");
        ArrayList<Integer> l = new ArrayList<>();
        // limiter = min(20, number followed): with 35 followed users 20 are sampled, with 3
        // followed all 3.
        int limiter = 20;
        if (following_id.size() < 20)
            limiter = following_id.size();
        // A shuffled list of indices picks a random subset of followed users without repeats.
        for (int i = 0; i < following_id.size(); i++)
            l.add(new Integer(i));
        Collections.shuffle(l);
        // Counts answered lookups across all callbacks; it is an array so the listeners can
        // increment it.
        int[] count2 = new int[1];
        count2[0] = 0;
        Log.e("Following_id", "" + following_id);
        for (int j = 0; j < limiter; j++) {
            Log.e("Following_id", "" + following_id.get(j));
            int[] count = new int[1];
            // Per-user cap: each followed user contributes at most 4 suggestions.
            count[0] = 4;
            // Captures limiter for the listener, which needs the number of lookups it should wait
            // for.
            final int temp = limiter;
            // Reads Follow/<id> of the sampled followed user.
            DatabaseReference data1 = mFirebaseDatase.getReference().child("Follow").child(following_id.get(l.get(j)));
            Log.e("get_id", "" + following_id.get(l.get(j)));
            // A single read of that user's Following node. It can add suggestions and call
            // display_suggestion.
            data1.child("Following").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    Log.e("ondata changed", "is called");
                    Iterator<DataSnapshot> iterator = dataSnapshot.getChildren().iterator();
                    // Stops at this user's end, at the per-user cap of 4, or once 20 suggestions
                    // exist overall.
                    while (iterator.hasNext() && count[0] != 0 && suggestion_list.size() < 20) {

                        DataSnapshot dss = iterator.next();
                        String key = dss.getKey();
                        // The display name is stored under each following entry as name_x; entries
                        // without it are skipped.
                        String name = dss.child("name_x").getValue(String.class);
                        if (!following_id.contains(key) && !suggestion_list.contains(key) && !key.equals(mCurrent_user_id) && key != null && name != null) {
                            // Key and name are appended together, which keeps suggestion_list and
                            // Names aligned by index.
                            suggestion_list.add(key);
                            Names.add(name);
                            Log.e("suggestion_l updating", "" + String.valueOf(suggestion_list));
                            count[0]--;
                        }

                    }
                    // Callbacks run one at a time on the main thread, so this shared counter needs
                    // no locking.
                    count2[0]++;
                    // Counts finished lookups. The list is shown once all temp lookups have
                    // answered or once more than 7 suggestions exist.
                    if (count2[0] == temp || suggestion_list.size() > 7) {
                        Log.e("Called", " when whole list is consumed");
                        // May run several times, once per answer after the list exceeds 7; each
                        // call rebuilds the whole list, so repeats only refresh it. With 3 lookups
                        // yielding 4, 4 and 2, the second answer (8 items) and the third both show
                        // it.
                        display_suggestion();
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });

            if (suggestion_list.size() == 7) {
                Log.e("Here", "break");
                break;
            }

        }


    }

    /**
     * Rebuilds the suggestion rows from the current lists and installs a fresh MyAdapter, so each
     * call shows exactly what suggestion_list holds at that moment.
     */
    public void display_suggestion() {
        Log.e("-------------******", "*****--------------");
        Log.e("called from", "fetching_suggestion");
        Log.e("Suggestion List = ", "" + suggestion_list);
        // Update Suggestions
        listItems.clear();
        for (int i = 0; i < suggestion_list.size(); i++) {
            // Pairs index i of the two parallel lists; they stay the same length because
            // fetching_suggestion appends to both together.
            ListItem list = new ListItem(suggestion_list.get(i), Names.get(i));
            Log.e("Inside loop", "" + suggestion_list.get(i) +  Names.get(i));
            listItems.add(list);
        }
        Log.e("LIstItems", ""+listItems.toString());
        adapter = new MyAdapter(listItems, mMainView.getContext());
        adapter.notifyDataSetChanged();
        // A new adapter object replaces any shown by an earlier call.
        friend_sugg_rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Adds pixel margins around each feed card. With 16: left and right 16 each (32 between
     * neighbouring columns), bottom 8, and 16 on top of adapter position 0 only.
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
            // Bottom is 8 px less than the sides, e.g. 16 - 8 = 8, so vertical gaps are tighter
            // than horizontal ones.
            outRect.bottom = mSpace-8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0)
                outRect.top = mSpace;
        }
    }


    /**
     * Detaches the current feed: stops the attached FirebaseRecyclerAdapter and removes the value
     * listener from the query it was added to. Must run before a new adapter and listener are
     * stored, or the old ones keep receiving updates.
     */
    private void releasePostsListeners() {
        if (mPostsList.getAdapter() instanceof FirebaseRecyclerAdapter)
            ((FirebaseRecyclerAdapter) mPostsList.getAdapter()).stopListening();
        // mPostsListener is assigned together with mPostsListenQuery, so it is set whenever this
        // check passes.
        if (mPostsListenQuery != null)
            mPostsListenQuery.removeEventListener(mPostsListener);
    }

    /**
     * Stops every live feed and search listener when the view goes away; the single-value reads
     * need no removal.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePostsListeners();
        if (firebaseRecyclerAdapter != null)
            firebaseRecyclerAdapter.stopListening();
    }

    /**
     * Builds the feed adapter for the last 50 * mCurrentPage children of posts_string, shown
     * newest first, and starts it. Rows get one of four heights in turn, open the story viewer or
     * a profile on tap, and handle an Apple Music button.
     */
    public void trending() {
        // limitToLast keeps the last N children in the query's default key order; getItem below
        // reverses them so the last one appears first.
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child(posts_string).limitToLast(TOTAL_ITEMS_TO_LOAD * mCurrentPage);

        FirebaseRecyclerOptions<Posts> options =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mPostsDatabase, Posts.class)
                        .build();

        // Raw FirebaseRecyclerAdapter type, so the variable can be stored and started without
        // generic parameters.
        final FirebaseRecyclerAdapter postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, HomeFragment.PostsViewHolder>(options) {
            // Positions 0,1,2,3,4 map to TYPE_1,2,3,4,1. RecyclerView reuses holders only within
            // one view type, so a recycled card keeps a height matching its type.
            @Override
            public int getItemViewType(int position) {
                // Cycle through four card heights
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

            @Override
            public Posts getItem(int position) {
                // Reverses the order: with 3 items, position 0 returns item 2 and position 2
                // returns item 0.
                int reverse_position = getItemCount() - 1 - position;
                return super.getItem(reverse_position);
            }

            @Override
            public HomeFragment.PostsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                Log.d("I was called", "onCreateViewHolder");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.symcard5, parent, false);
                // Runs once before the card's first draw, when its measured height is known, and
                // rescales that height by view type. A 400 px card becomes 400, 300, 360 or 320 px
                // for TYPE_1 to TYPE_4.
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();

                        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams sglp =
                                    (StaggeredGridLayoutManager.LayoutParams) lp;

                            switch (viewType) {
                                case TYPE_1:
                                    sglp.setFullSpan(false);
                                    // Integer arithmetic: multiplying before dividing keeps the
                                    // result exact to one pixel, e.g. 401 * 3 / 4 = 300.
                                    sglp.height = view.getHeight() * 1 / 1;
                                    break;

                                case TYPE_2:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 3 / 4;
                                    break;

                                case TYPE_3:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 9 / 10;
                                    break;

                                case TYPE_4:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 4 / 5;
                                    break;
                            }
                            // The new height is applied through the layout params.
                            view.setLayoutParams(sglp);
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                            // Tells the staggered grid to recompute which column each card goes
                            // in, since the heights changed after measurement.
                            layoutManager.invalidateSpanAssignments();
                        }
                        // Removed at once so the scaling happens only once per view and does not
                        // shrink the card again on later draws.
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                return new HomeFragment.PostsViewHolder(view);
            }

            protected void onBindViewHolder(HomeFragment.PostsViewHolder viewHolder, int position, final Posts model) {
                // Key of the post at this adapter position.
                String postKey = getRef(position).getKey();
                // Refreshed on every bind so onRefresh can read how many posts the adapter now
                // holds.
                count = getItemCount();
                DatabaseReference userLikeRef = FirebaseDatabase.getInstance().getReference().child("Likes").child(postKey);

                final String post_song = model.getArtist_name();
                final String post_get_song = model.getTrack_name();
                final String post_user = model.getUsername();
                final String user_id = model.getUid();
                final Long time = model.getTime();
                final String Gana = model.getGaana();
                final String Saavn = model.getSaavn();
                final String Wynk = model.getWynk();
                final String Desc = model.getDescription();
                final String Track_image = model.getTrack_image();
                int frag_style = model.getFrag_style();
                String album_name = model.getAlbum_name();
                // time is a Long unboxed here, so a post without a time value would throw a
                // NullPointerException.
                Date d1 = new Date(time);

                viewHolder.setUserImage(model.getUser_thumbnail(), getContext());
                viewHolder.setUserName(post_user);
                viewHolder.setTrackImage(model.getTrack_image(), getContext());


                if (model.getPri() != null) {
                    model.getPri().equals("q");
                }
                // Avatar tap: one's own id opens MyOwnProfile without extras; another id opens
                // ProfileActivity with user_id; a null id shows a toast.
                viewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrent_user_id.equals(user_id)) {
                            Intent myownprofile = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(myownprofile);

                        } else {
                            if (user_id != null) {
                                Intent profileintent = new Intent(getContext(), ProfileActivity.class);
                                profileintent.putExtra("user_id", user_id);
                                startActivity(profileintent);
                            } else
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Why....", "Here 2");
                        // Posts whose pri is "q" only show a toast; every other post opens the
                        // story viewer.
                        if (model.getPri() != null && model.getPri().equals("q")) {
                            Log.d("Why....", "Here 3");
                            Toast.makeText(getContext(),"Go To Quiz Activity",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Log.d("Why....", "Here 4");
                            Intent intent = new Intent(getContext(), StoriesActivity4.class);
                            int currentItemPos = mPostsList.getChildLayoutPosition(view);
                            // Converts the on-screen position back to query order because the list
                            // is reversed: with 50 items, tapping the top card (position 0) sends
                            // feed_pos 49.
                            intent.putExtra("feed_pos", getItemCount() - currentItemPos - 1);
                            intent.putExtra("address", posts_string);
                            // Passes the current window size so the viewer can read the same
                            // last-N range.
                            intent.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                            startActivity(intent);
                        }
                    }
                });

                // Hide the Apple Music button for post type 4
                if(model.getPost_type() != null){

                    if(model.getPost_type() == 4){
                        viewHolder.apple_music_small.setVisibility(View.INVISIBLE);
                    }
                    else{
                        viewHolder.apple_music_small.setVisibility(View.VISIBLE);
                    }
                }
                else{
                    viewHolder.apple_music_small.setVisibility(View.VISIBLE);
                }

                // Builds a geo.itunes.apple link from the post's iTunes URL and opens it,
                // optionally appending a suffix stored in the database.
                viewHolder.apple_music_small.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (model.getItunes_music_url() == null)
                            return;
                        final String[] arr = model.getItunes_music_url().split("itunes.apple");
                        // URLs without the marker give one part and do nothing.
                        if (arr.length < 2)
                            return;
                        // The suffix is read fresh from itunes_end_url on every tap.
                        DatabaseReference itunes = FirebaseDatabase.getInstance().getReference().child("itunes_end_url");
                        itunes.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // The value stored at itunes_end_url is appended to the link
                                // unless it is missing or the literal "not there".
                                if(dataSnapshot.getValue() == null || dataSnapshot.getValue().equals("not there")){
                                    String itunes_url = arr[0] + "geo.itunes.apple" + arr[1];
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    Log.d("itunes_final_url", itunes_url);
                                    intent.setData(Uri.parse(itunes_url));
                                    startActivity(intent);
                                }
                                else {
                                    // Same link with the stored value appended as text.
                                    String itunes_url = arr[0] + "geo.itunes.apple" + arr[1] + dataSnapshot.getValue();
                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                                    Log.d("itunes_final_url", itunes_url);
                                    intent.setData(Uri.parse(itunes_url));
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });

                    }
                });

            }

        };
        // Old feed listeners are released before the new adapter and listener replace the stored
        // references.
        releasePostsListeners();
        mPostsList.setAdapter(postsRecyclerViewAdapter);
        // Starting the adapter begins the query; rows arrive asynchronously.
        postsRecyclerViewAdapter.startListening();

        // Refresh the adapter whenever the posts query changes
        mPostsListenQuery = mPostsDatabase;
        // A second listener on the same query redraws the adapter on every change; it is stored so
        // releasePostsListeners can remove it later.
        mPostsListener = mPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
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
     * Rebuilds the posts adapter on posts_string (trending or the chosen genre) with a window of
     * 50 × mCurrentPage, as trending() does. onRefresh calls it after incrementing the page.
     */
    public void more_trending() {
        // Same window formula as trending(); called after onRefresh has incremented mCurrentPage,
        // so it reads one more page.
        mPostsDatabase = FirebaseDatabase.getInstance().getReference().child(posts_string).limitToLast(TOTAL_ITEMS_TO_LOAD * mCurrentPage);

        FirebaseRecyclerOptions<Posts> options =
                new FirebaseRecyclerOptions.Builder<Posts>()
                        .setQuery(mPostsDatabase, Posts.class)
                        .build();

        // Same reversal, view types and height scaling as trending(); its binder sets no Apple
        // Music visibility or click handler.
        final FirebaseRecyclerAdapter postsRecyclerViewAdapter = new FirebaseRecyclerAdapter<Posts, HomeFragment.PostsViewHolder>(options) {
            @Override
            public int getItemViewType(int position) {
                // Cycle through four card heights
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

            @Override
            public Posts getItem(int position) {
                int reverse_position = getItemCount() - 1 - position;
                return super.getItem(reverse_position);
            }

            @Override
            public HomeFragment.PostsViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
                Log.d("I was called", "onCreateViewHolder");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.symcard5, parent, false);
                // Same one-time height scaling as in trending(): the measured height times 1, 3/4,
                // 9/10 or 4/5 by view type.
                view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();

                        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams sglp =
                                    (StaggeredGridLayoutManager.LayoutParams) lp;

                            switch (viewType) {
                                case TYPE_1:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 1 / 1;
                                    break;

                                case TYPE_2:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 3 / 4;
                                    break;

                                case TYPE_3:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 9 / 10;
                                    break;

                                case TYPE_4:
                                    sglp.setFullSpan(false);
                                    sglp.height = view.getHeight() * 4 / 5;
                                    break;
                            }
                            view.setLayoutParams(sglp);
                            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) ((RecyclerView) parent).getLayoutManager();
                            layoutManager.invalidateSpanAssignments();
                        }

                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
                HomeFragment.PostsViewHolder viewHolder = new HomeFragment.PostsViewHolder(view);
                // Opens the story viewer at the reversed position. onBindViewHolder later sets a
                // listener on viewHolder.mView; a view keeps only one click listener, so if mView
                // is this view, the bind-time one replaces this one.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), StoriesActivity4.class);
                        int currentItemPos = mPostsList.getChildLayoutPosition(view);
                        intent.putExtra("feed_pos", getItemCount() - currentItemPos - 1);
                        intent.putExtra("address", posts_string);
                        intent.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                        startActivity(intent);

                    }
                });
                return viewHolder;
            }

            protected void onBindViewHolder(HomeFragment.PostsViewHolder viewHolder, int position, final Posts model) {
                String postKey = getRef(position).getKey();
                // Keeps count current for onRefresh's check.
                count = getItemCount();
                DatabaseReference userLikeRef = FirebaseDatabase.getInstance().getReference().child("Likes").child(postKey);

                final String post_song = model.getArtist_name();
                final String post_get_song = model.getTrack_name();
                final String post_user = model.getUsername();
                final String user_id = model.getUid();
                final Long time = model.getTime();
                final String Gana = model.getGaana();
                final String Saavn = model.getSaavn();
                final String Wynk = model.getWynk();
                final String Desc = model.getDescription();
                final String Track_image = model.getTrack_image();
                int frag_style = model.getFrag_style();
                String album_name = model.getAlbum_name();
                // Unboxes time, so a post without a time value throws here.
                Date d1 = new Date(time);
                viewHolder.setUserImage(model.getUser_thumbnail(), getContext());
                viewHolder.setUserName(post_user);
                viewHolder.setTrackImage(model.getTrack_image(), getContext());


                viewHolder.user_dp_ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mCurrent_user_id.equals(user_id)) {
                            Intent myownprofile = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(myownprofile);

                        } else {
                            if (user_id != null) {
                                Intent profileintent = new Intent(getContext(), ProfileActivity.class);
                                profileintent.putExtra("user_id", user_id);
                                startActivity(profileintent);
                            } else
                                Toast.makeText(FacebookSdk.getApplicationContext(),
                                        "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
                Log.d("Why....", "Here 1");
                // Same routing as trending(): pri "q" shows a toast, other posts open
                // StoriesActivity4 with the reversed position.
                viewHolder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d("Why....", "Here 2");
                        if (model.getPri() != null && model.getPri().equals("q")) {
                            Log.d("Why....", "Here 3");
                            Toast.makeText(getContext(),"Go To Quiz Activity",Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Log.d("Why....", "Here 4");
                            Intent intent = new Intent(getContext(), StoriesActivity4.class);
                            int currentItemPos = mPostsList.getChildLayoutPosition(view);
                            intent.putExtra("feed_pos", getItemCount() - currentItemPos - 1);
                            intent.putExtra("address", posts_string);
                            intent.putExtra("no_of_items", TOTAL_ITEMS_TO_LOAD * mCurrentPage);
                            startActivity(intent);
                        }
                    }
                });
            }

        };
        // Detaches the previous page's adapter and listener before this one is installed.
        releasePostsListeners();
        mPostsList.setAdapter(postsRecyclerViewAdapter);
        postsRecyclerViewAdapter.startListening();

        // Refresh the adapter whenever the posts query changes
        mPostsListenQuery = mPostsDatabase;
        // Redraws on any change to the widened query; stored so the next rebuild or onDestroyView
        // can remove it.
        mPostsListener = mPostsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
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
     * Builds the 18 dropdown entries with ids 0 to 17. Each label is also a key in
     * genreConnectMap; a label missing there would produce the path "genrePostsMerged/null". Only
     * "All" is constructed with the extra true argument.
     */
    private ArrayList createGenreList() {
        ArrayList list = new ArrayList();
        DropdownListItem item0 = new DropdownListItem(0, "All", true);
        list.add(item0);
        DropdownListItem item1 = new DropdownListItem(1, "Pop");
        list.add(item1);
        DropdownListItem item2 = new DropdownListItem(2, "Rock");
        list.add(item2);
        DropdownListItem item3 = new DropdownListItem(3, "Electronic");
        list.add(item3);
        DropdownListItem item4 = new DropdownListItem(4, "Dance");
        list.add(item4);
        DropdownListItem item5 = new DropdownListItem(5, "Country");
        list.add(item5);
        DropdownListItem item6 = new DropdownListItem(6, "HipHop");
        list.add(item6);
        DropdownListItem item7 = new DropdownListItem(7, "Indian");
        list.add(item7);
        DropdownListItem item8 = new DropdownListItem(8, "R&B/Soul");
        list.add(item8);
        DropdownListItem item9 = new DropdownListItem(9, "Jazz");
        list.add(item9);
        DropdownListItem item10 = new DropdownListItem(10, "Alternative");
        list.add(item10);
        DropdownListItem item11 = new DropdownListItem(11, "Arabic");
        list.add(item11);
        DropdownListItem item12 = new DropdownListItem(12, "Blues");
        list.add(item12);
        DropdownListItem item13 = new DropdownListItem(13, "Gospel");
        list.add(item13);
        DropdownListItem item14 = new DropdownListItem(14, "Classical");
        list.add(item14);
        DropdownListItem item15 = new DropdownListItem(15, "World");
        list.add(item15);
        DropdownListItem item16 = new DropdownListItem(16, "Reggae");
        list.add(item16);
        DropdownListItem item17 = new DropdownListItem(17, "Soundtrack");
        list.add(item17);
        return list;
    }

    /**
     * Sets up the genre dropdown: fills genreConnectMap, puts a grid of genre labels into the
     * menu, and on a pick rebuilds the feed for the chosen path.
     */
    private void dropDownStuff() {


        // Must run before any grid click, because the click handler looks labels up in this map.
        initializeGenreConnectMap();


        dropdownMenu = mMainView.findViewById(R.id.dropdown_menu);


        mGridViewAdapter = new GridViewAdapter(mMainView.getContext(), list2);


        View ddm_view = getLayoutInflater().inflate(R.layout.ddm_custom_content, null, false);
        GridView gv = ddm_view.findViewById(R.id.ddm_custom_content_gv);
        gv.setAdapter(mGridViewAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> gridView, View itemView, int position, long id) {
                // The adapter records the selection and returns the chosen item.
                DropdownListItem item = mGridViewAdapter.setSelectedItem(position);


                // The menu title shows the picked label, or "All" for the empty item.
                dropdownMenu.setCurrentTitle(item.isEmptyItem() ? "All" : item.getText());
                dropdownMenu.dismissCurrentPopupWindow();
                // Any genre builds its path from the map; "All" goes back to the trending node.
                if (!item.getText().equals("All")) {

                    // Firebase treats slashes as path levels, so "HipHop" maps to
                    // genrePostsMerged/Hip-Hop/Rap and "R&B/Soul" to genrePostsMerged/R&B/Soul,
                    // both nested two levels below.
                    posts_string = "genrePostsMerged/" + genreConnectMap.get(item.getText());

                    mPostsList.setHasFixedSize(true);
                    // A new layout manager starts the grid from the top with fresh column
                    // assignments; sglm is updated so onRefresh scrolls this instance.
                    sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mPostsList.setLayoutManager(sglm);
                    // mCurrentPage is not reset, so after two refreshes a genre pick reads its
                    // last 150 posts.
                    trending();
                } else {
                    posts_string = "trending/";
                    mPostsList.setHasFixedSize(true);
                    sglm = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    mPostsList.setLayoutManager(sglm);
                    trending();
                }

            }
        });

        // Adds the genre grid as the menu's content, titled "All" until a pick changes the title.
        dropdownMenu.add("All", ddm_view);


    }

    /**
     * Keys are the dropdown labels from createGenreList; values are the path segments after
     * genrePostsMerged/. The "All" value is never read, because that branch uses "trending/"
     * directly.
     */
    private void initializeGenreConnectMap() {
        genreConnectMap = new HashMap();
        genreConnectMap.put("All", "");

        genreConnectMap.put("Pop", "Pop");
        genreConnectMap.put("Rock", "Rock");
        genreConnectMap.put("Dance", "Dance");
        genreConnectMap.put("Country", "Country");
        genreConnectMap.put("Electronic", "Electronic");
        genreConnectMap.put("HipHop", "Hip-Hop/Rap");
        genreConnectMap.put("Indian", "Indian");
        genreConnectMap.put("R&B/Soul", "R&B/Soul");
        // HashMap.put on an existing key replaces the value, so repeating "Indian" still leaves
        // one entry with the same value.
        genreConnectMap.put("Indian", "Indian");
        genreConnectMap.put("Jazz", "Jazz");
        genreConnectMap.put("Alternative", "Alternative");
        genreConnectMap.put("Arabic", "Arabic");
        genreConnectMap.put("Blues", "Blues");
        genreConnectMap.put("Gospel", "Christian & Gospel");
        genreConnectMap.put("Classical", "Classical");
        genreConnectMap.put("World", "World");
        genreConnectMap.put("Reggae", "Reggae");
        genreConnectMap.put("Soundtrack", "Soundtrack");


    }
    private void showRadioButtonDialog() {



    }
}
