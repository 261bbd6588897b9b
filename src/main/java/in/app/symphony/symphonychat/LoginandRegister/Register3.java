/*
 * Runs the genre and language selection step of registration, with an optional referral code that
 * grants extra Music Matches. On creation it starts a live, priority-ordered genre grid backed by
 * a Firebase query and gives the signed-in user 2 Music Matches if they have no match counter yet.
 * The next button needs at least five picks. It then reads the user's name and thumbnail, pushes
 * the chosen languages, and for each chosen genre key writes paired Follow records and a genre
 * entry. Users signed in with Facebook go to a friends check through the Graph API; others go to
 * the main screen.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import ai.api.util.StringUtils;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Register3 extends AppCompatActivity {

    /**
     * Points at the "genre" node, whose children are shown in the grid ordered by their "priority"
     * field.
     */
    private DatabaseReference childRef;
    Button nextBtn,refer_btn,getItems;
    private DatabaseReference genreRef;

    private ProgressBar progressBar;
    private FirebaseAuth auth;
    private FirebaseUser user;
    /**
     * Starts false and is set to true when any provider entry is "facebook.com"; nothing here
     * resets it.
     */
    Boolean facebook = false;
    /**
     * UID of the signed-in user, used as the key under Users, Follow, music_match_left and the
     * genres/lang lists.
     */
    private String mCurrentUserId;
    /**
     * Filled from the user's own record when next is pressed, then copied into every Follow entry
     * written for that press.
     */
    String userName;
    /**
     * Overwritten by each genre lookup callback just before that callback writes its own Follow
     * entries.
     */
    String userName_x;
    String userThumbImage;

    Tracker mTracker;
    /**
     * Kept so onDestroy can stop the adapter that onCreate started, ending its Firebase listener.
     */
    private GenreAdapter mGenreAdapter;

    /**
     * Pairs with the startListening call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mGenreAdapter != null) {
            mGenreAdapter.stopListening();
        }
    }

    /**
     * Reports a "Genre Selection" screen view each time the activity comes to the foreground, if
     * the app supplied a tracker.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker!=null){
            mTracker.setScreenName("Genre Selection");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    private DatabaseReference mFollowDatabase;
    DatabaseReference mUserRef,mRootRef;
    private DatabaseReference userRef_genres, userRef_lang;
    private DatabaseReference mDatabaseRef;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_register3);

        mTracker = ((SymphonyChat) getApplication()).getDefaultTracker();

        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users");
        mRootRef = FirebaseDatabase.getInstance().getReference();

        // Expects a signed-in user; getUid is called on getCurrentUser without a null check.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // One-time read: the 2-match grant happens only when the user has no music_match_left
        // node, so a returning user keeps their existing count.
        mRootRef.child("music_match_left").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(!snapshot.exists()){
                    addMusicMatches(mCurrentUserId,2);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        progressBar = findViewById(R.id.progress_bar);

        auth = FirebaseAuth.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();
        getItems = findViewById(R.id.get_items);
        mDatabaseRef = FirebaseDatabase.getInstance().getReference();
        mFollowDatabase = mDatabaseRef.child("Follow");
        userRef_genres = mDatabaseRef.child("Users").child(mCurrentUserId).child("genres");
        userRef_lang = mDatabaseRef.child("Users").child(mCurrentUserId).child("lang");
        childRef = mDatabaseRef.child("genre");

        // Sorts the genre children by their "priority" value, which sets the order of the grid.
        Query query = childRef.orderByChild("priority");
        Log.d("Register3 : ", childRef.toString());

        RecyclerView recyclerView = findViewById(R.id.card_recycler_view);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        FirebaseRecyclerOptions<Genre> options = new FirebaseRecyclerOptions.Builder<Genre>()
                .setQuery(query, Genre.class).build();

        // Declared final so the click listener below can read its selected_lang and
        // selected_genres.
        final GenreAdapter genreAdapter = new GenreAdapter(options);
        // The grid uses the two-column staggered vertical layout.
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setAdapter(genreAdapter);
        // The adapter listens for updates to the query until onDestroy stops it.
        genreAdapter.startListening();
        mGenreAdapter = genreAdapter;
        // With a space of 8, each item gets left 8, right 8 and bottom 8 - 8 = 0.
        recyclerView.addItemDecoration(new SpacesItemDecoration(8));

        // Hidden right after setup, so it does not track the loading of the genre items.
        progressBar.setVisibility(View.GONE);

        getItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        nextBtn = findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Languages and genres count together, so the sum must be 5 or more; for example,
                // 3 languages plus 1 genre gives 4 and is rejected here.
                if((genreAdapter.selected_lang.size() + genreAdapter.selected_genres.size()) <= 4) {
                    Toast.makeText(getApplicationContext(),"Please select at least 5 items!",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reads the user's record once to get the name and thumbnail that go into each
                // Follow entry.
                mUserRef.child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                         // Expects both "name" and "thumb_image" to exist, since getValue() is
                         // followed directly by toString().
                         userName = dataSnapshot.child("name").getValue().toString();
                         userThumbImage = dataSnapshot.child("thumb_image").getValue().toString();

                        // push() creates a new child key for each language, so pressing next twice
                        // adds the same languages again.
                        for (String s : genreAdapter.selected_lang)
                            userRef_lang.push().setValue(s);
                        // Each selected genre string is used as a key under Users; that node's
                        // "name" becomes name_x in the Follow records.
                        for (String i: genreAdapter.selected_genres){
                            mUserRef.child(i).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    userName_x = dataSnapshot.child("name").getValue().toString();

                                    // Writes a mirrored pair. Follow/me/Following/key and
                                    // Follow/key/Followed_By/me each get the same date, name,
                                    // name_x and thumb_image. The date is a server-side timestamp.
                                    mFollowDatabase.child(mCurrentUserId).child("Following").child(i).child("date").setValue(ServerValue.TIMESTAMP);
                                    mFollowDatabase.child(mCurrentUserId).child("Following").child(i).child("name").setValue(userName);
                                    mFollowDatabase.child(mCurrentUserId).child("Following").child(i).child("name_x").setValue(userName_x);
                                    mFollowDatabase.child(mCurrentUserId).child("Following").child(i).child("thumb_image").setValue(userThumbImage);

                                    mFollowDatabase.child(i).child("Followed_By").child(mCurrentUserId).child("date").setValue(ServerValue.TIMESTAMP);
                                    mFollowDatabase.child(i).child("Followed_By").child(mCurrentUserId).child("name").setValue(userName);
                                    mFollowDatabase.child(i).child("Followed_By").child(mCurrentUserId).child("name_x").setValue(userName_x);
                                    mFollowDatabase.child(i).child("Followed_By").child(mCurrentUserId).child("thumb_image").setValue(userThumbImage);

                                    // A genre is recorded only after its Users lookup succeeds, so
                                    // a failed lookup leaves out both its Follow pair and its
                                    // genre entry.
                                    userRef_genres.push().setValue(i);

                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                        //[START  FACEBOOK CHECK]
                        for (UserInfo user : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                            if(user.getProviderId().equals("facebook.com")){
                                facebook =true;
                            }
                        }
                        //[ END FACEBOOK CHECK]
                        if((genreAdapter.selected_lang.size() + genreAdapter.selected_genres.size()) >4) {


                            // Navigation is not held back by the per-genre lookups started above;
                            // they finish in the background.
                            if (facebook) {
                                asickfriends();
                            } else {

                                Intent intent = new Intent(Register3.this, MyMainActivity.class);
                                // Passes "from" = "yes" to the main screen, as every route to it
                                // from this activity does.
                                intent.putExtra("from", "yes");
                                startActivity(intent);
                            }

                        }
                         else
                            Toast.makeText(getApplicationContext(),"Please select at least 5 items!",Toast.LENGTH_SHORT).show();




                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // Shows the database error text and neither writes data nor navigates.
                        Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });


            }

        });

        refer_btn = findViewById(R.id.refer_btn);
        refer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A cancelable dialog in which the user types a friend's referral code.
                final Dialog dialog = new Dialog(Register3.this, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
                dialog.setContentView(R.layout.referal_code_enter_dialog);
                dialog.setCancelable(true);
                dialog.show();

                final Button done_btn = dialog.findViewById(R.id.done_btn);
                final EditText editText = dialog.findViewById(R.id.editText);



                done_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Trimmed so surrounding spaces do not break the key lookup.
                        final String code = editText.getText().toString().trim();
                        // An empty code does nothing: no lookup and no message.
                        if(!StringUtils.isEmpty(code)){
                            // code_for_match_opp maps each code to the UID of the user who owns
                            // it.
                            mRootRef.child("code_for_match_opp").child(code).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot snapshot) {
                                    if(snapshot.exists()){
                                        String theirId = snapshot.getValue().toString();
                                        // A user entering their own code gets a prompt instead of
                                        // a reward.
                                        if(!theirId.equals(mCurrentUserId)){

                                            // Each side gets 2 matches through its own
                                            // transaction; a friend with a count of 3 ends up with
                                            // 5.
                                            addMusicMatches(theirId,2);
                                            addMusicMatches(mCurrentUserId,2);
                                            Toast.makeText(getApplicationContext(),"You and your friend just got 2 extra Music Matches!",Toast.LENGTH_SHORT).show();
                                            done_btn.setEnabled(false);
                                            done_btn.setClickable(false);
                                            // A code is redeemed once, so the dialog can't be opened again.
                                            refer_btn.setEnabled(false);
                                            dialog.dismiss();

                                        }
                                        else{
                                            Toast.makeText(getApplicationContext(),"Please enter your friend's referral code!",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    else{
                                        Toast.makeText(getApplicationContext(),"Please enter correct referral code!",Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                        }




                    }
                });


            }
        });
    }

    /**
     * Fetches the user's friends list from the Facebook Graph "/me/friends" endpoint on a
     * background call. It then sends the user to FollowfbFriends if the list is non-empty, and to
     * the main screen otherwise.
     */
    private void asickfriends() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = new GraphRequest(
                accessToken,
                "/me/friends",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("Hi", response.toString());
                        ArrayList<String> name_fb  = new ArrayList<String>();
                        ArrayList<String> id_fb = new ArrayList<>();
                        ArrayList<String> photo_fb = new ArrayList<>();

                        String resp = null;
                        // No JSON body goes straight to the main screen, so the parsing below
                        // never sees a null object.
                        if (response.getJSONObject() == null) {
                            Intent intent = new Intent(Register3.this, MyMainActivity.class);
                            intent.putExtra("from","yes");
                            startActivity(intent);
                            finish();
                            return;
                        }
                        try {
                            // Throws JSONException when "data" is missing, which sends the user to
                            // the main screen through the outer catch.
                            resp = response.getJSONObject().getJSONArray("data").toString();
                            JSONArray jsonArray_friends = null;
                            try {
                                jsonArray_friends = new JSONArray(resp);
                                // Reads "name" and "id" from each friend; an entry without them
                                // stops the loop, keeping the ids gathered so far.
                                for(int i=0;i<jsonArray_friends.length();i++){
                                    name_fb.add(jsonArray_friends.getJSONObject(i).getString("name"));
                                    id_fb.add(jsonArray_friends.getJSONObject(i).getString("id"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Any friend id opens FollowfbFriends. This branch does not call
                            // finish(), so this activity stays on the back stack.
                            if(id_fb.size() >0){
                                Intent intent = new Intent(Register3.this, FollowfbFriends.class);
                                startActivity(intent);
                            }
                            else{
                                Intent intent = new Intent(Register3.this, MyMainActivity.class);
                                intent.putExtra("from","yes");
                                startActivity(intent);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(Register3.this, MyMainActivity.class);
                            intent.putExtra("from","yes");
                            startActivity(intent);
                            finish();
                        }

                    }
                });
        request.executeAsync();

    }

    // for spaces between items of the grid
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Pixel spacing used for left, right and top. Bottom is mSpace minus 8, so 8 gives 0 and
         * anything below 8 gives a negative bottom offset.
         */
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
            if(parent.getChildAdapterPosition(view) == 0)
                outRect.top = mSpace;
        }
    }

    /**
     * Adds add_no to music_match_left/theirId/no inside a transaction, so increments made at the
     * same time by different clients are not lost.
     */
    private void addMusicMatches(final String theirId, final int add_no){


        mRootRef.child("music_match_left").child(theirId).child("no").runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData currentData) {
                // Null when the "no" node does not exist yet; the counter then starts at add_no,
                // so a missing 0 + 2 becomes 2.
                Long past = currentData.getValue(Long.class);
                if(past != null){
                    currentData.setValue(past + add_no);
                }
                else{
                    currentData.setValue(add_no);
                }
                // Always commits; Firebase reruns doTransaction if the server value changed
                // meanwhile.
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {

            }
        });

    }


}
