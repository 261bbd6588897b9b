/*
 * Finds one "music match" for the signed-in user and shows it. A random waiting animation starts
 * first. match1 then loads the user's profile from music_match_entire and looks in the
 * opposite-gender bucket for the same favourite genre under music_match_genre_gender. There it
 * draws a random number below the bucket's largest "random" value and takes the first entry at or
 * above the draw. On a match, the match views are filled, both users are recorded under
 * already_matched and already_matched_for_check, and music_match_left is reduced; on any failure
 * the not-found views are shown instead. A 5-second timer swaps the animation layout for the
 * result layout, whether or not the queries have finished.
 */
package in.app.symphony.symphonychat.MusicMatch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MatchingActivity extends AppCompatActivity {

    DatabaseReference mRootRef;
    String mCurrentUserId;
    String opp_gender;
    /**
     * Largest "random" value found in the matched bucket; it is the upper bound for the draw.
     */
    Double random_end_limit;
    int no_of_times_in_loop=0;
    /**
     * The current user's own "random" value, copied into the record written for the matched user.
     */
    Double random_of_current_user;
    /**
     * The current user's profile, filled by match1 and later copied into myMapCurrentUser. Keys
     * missing from the database leave these fields null.
     */
    String name_of_current_user, fav_genre_of_current_user, gender_of_current_user, device_token_of_current_user, type_of_current_user, image_of_current_user,status_of_current_user, thumb_image_of_current_user;
    CircleImageView circleImageView;
    LottieAnimationView lottieAnimationView, lottieAnimationView2;
    TextView some_tv;
    Boolean match_done = false;
    RelativeLayout animation_rl, matched_rl;
    int flag;
    /**
     * Its click listener is replaced each time a match is processed, so it always follows the most
     * recent match.
     */
    Button  follow_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matching);

            //firebase stuff
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        follow_btn = findViewById(R.id.follow_btn);
        // Must run before the delayed doVisibilityJob, because that method cancels the
        // lottieAnimationView assigned here.
        showAnimations();

        mRootRef = FirebaseDatabase.getInstance().getReference();
        // Starts the asynchronous query chain; the results arrive later on the main thread.
        match1();
        Log.d("hjkl", "1");

        // The reveal is on a fixed 5000 ms timer that does not depend on when the queries finish.
        // Match or not-found views may therefore be filled before or after they become visible.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                doVisibilityJob();
            }
        }, 5000);

    }


    public void match1(){

        Log.d("hjkl", "2");

        //To find out current user's music genre and his gender
        mRootRef.child("music_match_entire").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // Each field is read only when its key exists, so a missing key leaves the field
                // unchanged.
                if(dataSnapshot.child("image").exists()){
                    image_of_current_user = dataSnapshot.child("image").getValue().toString();
                }
                if(dataSnapshot.child("thumb_image").exists()){
                    thumb_image_of_current_user = dataSnapshot.child("thumb_image").getValue().toString();
                }
                if(dataSnapshot.child("name").exists()){
                    name_of_current_user = dataSnapshot.child("name").getValue().toString();
                }
                if(dataSnapshot.child("gender").exists()){
                    gender_of_current_user = dataSnapshot.child("gender").getValue().toString();
                }

                if(dataSnapshot.child("fav_genre").exists()){
                    fav_genre_of_current_user = dataSnapshot.child("fav_genre").getValue().toString();
                }
                if(dataSnapshot.child("device_token").exists()){
                    device_token_of_current_user = dataSnapshot.child("device_token").getValue().toString();
                }
                if(dataSnapshot.child("type").exists()){
                    type_of_current_user = dataSnapshot.child("type").getValue().toString();
                }
                if(dataSnapshot.child("random").exists()){
                    random_of_current_user = (Double)dataSnapshot.child("random").getValue();
                }
                if(dataSnapshot.child("status").exists()){
                    status_of_current_user = dataSnapshot.child("status").getValue().toString();
                }


                // Only "male" and "female" set opp_gender; any other value leaves it as it was.
                if(gender_of_current_user.equals("male")){
                    opp_gender = "female";
                }else if(gender_of_current_user.equals("female")){
                    opp_gender = "male";
                }

                // l = 1 limits both bucket queries to a single child.
                int l = 1;
                //find the largest random value to use as the upper limit for picking a match

                mRootRef.child("music_match_genre_gender").child(opp_gender).child(fav_genre_of_current_user).orderByChild("random").limitToLast(l).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()) {
                            Double new_random;

                            Log.d("hjkl", "3");
                            for(DataSnapshot random_maxSnapshot : dataSnapshot.getChildren()) {
                                if (random_maxSnapshot.child("random").exists()) {

                                    random_end_limit = (Double) random_maxSnapshot.child("random").getValue();


                                    Log.d("hjkl limit", "" + random_end_limit);
                                    // The draw is uniform in [0, max). For example, Math.random()
                                    // = 0.5 with max 0.93 gives 0.465.
                                    new_random = Math.random() * random_end_limit;
                                    Log.d("hjkl", "4");

                                    final Double finalNew_random = new_random;
                                    //find one user with nearest random number which is not smaller than the picked one
                                    mRootRef.child("music_match_genre_gender").child(opp_gender).child(fav_genre_of_current_user).orderByChild("random").limitToFirst(l).startAt(new_random).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                            Log.d("hjkl", "6");
                                            if (dataSnapshot.exists()) {
                                                Log.d("hjkl", "7");

                                                for(DataSnapshot idSnapshot : dataSnapshot.getChildren()) {

                                                    Log.d("hjkl", "8");

                                                    if (idSnapshot.exists()) {

                                                        Log.d("hjkl", "9");

                                                        // Locals start as null, so keys missing on the
                                                        // matched entry are passed on and stored as null.
                                                        String name = null, image = null, thumb_image = null, device_token = null, gender = null, fav_genre = null, type = null, status = null;
                                                        //retrieve data for user
                                                        Double random_of_user_matched = null;
                                                        if (idSnapshot.child("name").exists()) {
                                                            name = idSnapshot.child("name").getValue().toString();
                                                        }
                                                        if (idSnapshot.child("image").exists()) {
                                                            image = idSnapshot.child("image").getValue().toString();
                                                        }
                                                        if (idSnapshot.child("thumb_image").exists()) {
                                                            thumb_image = idSnapshot.child("thumb_image").getValue().toString();
                                                        }
                                                        if( idSnapshot.child("device_token").exists()){
                                                            device_token = idSnapshot.child("device_token").getValue().toString();
                                                        }
                                                        if( idSnapshot.child("type").exists()){
                                                            type = idSnapshot.child("type").getValue().toString();
                                                        }
                                                        if(idSnapshot.child("gender").exists()){
                                                            gender = idSnapshot.child("gender").getValue().toString();
                                                        }
                                                        if(idSnapshot.child("fav_genre").exists()){
                                                            fav_genre = idSnapshot.child("fav_genre").getValue().toString();
                                                        }
                                                        if(idSnapshot.child("random").exists()){
                                                            random_of_user_matched = (Double)idSnapshot.child("random").getValue();
                                                        }
                                                        if(idSnapshot.child("status").exists()){
                                                            status = idSnapshot.child("status").getValue().toString();
                                                        }
                                                        String id = idSnapshot.getKey().toString();
                                                        // These final copies let the click listener capture
                                                        // the matched id, name and thumbnail.
                                                        final String kiki = id;
                                                        final String kiki_name= name;
                                                        final String kiki_thumb_image = thumb_image;

                                                        follow_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                if (kiki != null)  {
                                                                    followMatchedUser(kiki, kiki_name, kiki_thumb_image);

                                                                }
                                                            }
                                                        });
                                                        Log.d("hjklid", id);
                                                        Log.d("hjklrandom", "" + String.valueOf(finalNew_random));
                                                        Log.d("hjkl", "10");

                                                        // The current user can appear in the chosen bucket.
                                                        // Drawing them is treated as no match rather than
                                                        // self-matching.
                                                        if(!mCurrentUserId.equals(id)) {
                                                            work_to_do_when_two_users_matched(id, name, image, thumb_image, device_token, type, gender, fav_genre, random_of_user_matched, status);
                                                        }else{
                                                            noMatchFound();
                                                        }
                                                    } else {
                                                        Log.d("hjkl", "11");
                                                        noMatchFound();
                                                    }
                                                }

                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {
                                            Log.d("hjkl", "12");

                                            noMatchFound();
                                        }
                                    });

                                } else {
                                    // An entry without "random" gives no upper bound, so the
                                    // search stops with the not-found view.
                                    Log.d("hjkl", "5");
                                    noMatchFound();
                                }
                            }
                        }else{

                            // An empty bucket has nobody of the opposite gender with this genre.
                            noMatchFound();
                        }
                    }



                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("hjkl", "14");

                        noMatchFound();
                    }
                });

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("hjkl", "15");

                noMatchFound();

            }
        });
    }

    public void showAnimations(){
        lottieAnimationView = findViewById(R.id.lottieAnimationView);
        some_tv = findViewById(R.id.some_tv);
        // nextInt(4) returns 0 to 3, so exactly one of the four cases runs, each equally likely.
        switch (new Random().nextInt(4)){
            case 0:
                lottieAnimationView.setAnimation("world.json");
                some_tv.setText("Finding your Music Match from around the globe!");
                break;
            case 1:
                lottieAnimationView.setAnimation("pork_dance.json");
                some_tv.setText("Finding your Music Match!");
                break;
            case 2:
                lottieAnimationView.setAnimation("funky_chicken.json");
                some_tv.setText("Finding a funky Music Match for you!");
                break;
            case 3:
                lottieAnimationView.setAnimation("sushi_fitness.json");
                some_tv.setText("Working hard to find you the right match!");
                break;
        }
    }


    /**
     * Shows the match and records it, then reduces the user's remaining matches. The record writes
     * and the decrement run in parallel: neither waits for the other.
     */
    public void work_to_do_when_two_users_matched(final String user_id_of_matched_user, final String name, final String image, final String thumb_image, final String device_token, final String type, final String gender, final String fav_genre, final Double random_of_user_matched, final String status){
        circleImageView = findViewById(R.id.match_image);
        // Picasso loads the image asynchronously and shows the avatar drawable until it arrives.
        Picasso.with(getApplicationContext()).load(image).placeholder(R.drawable.avatar).into(circleImageView);
        // Tapping the photo opens ProfileActivity for the matched user, passing the id in the
        // "user_id" extra.
        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                Intent profile_intent = new Intent(getApplicationContext(), ProfileActivity.class);
                profile_intent.putExtra("user_id", user_id_of_matched_user);
                startActivity(profile_intent);
            }
        });
        TextView match_name_tv = findViewById(R.id.match_name);
        match_name_tv.setText(name);
        Log.d("hjkl", "41");

        final DatabaseReference already_matched = FirebaseDatabase.getInstance().getReference().child("already_matched");
        final DatabaseReference already_matched_for_check = FirebaseDatabase.getInstance().getReference().child("already_matched_for_check");

        // The matched user's profile; it is stored under the current user's "matched_to" and
        // "matched" entries.
        final Map myMapMatchedUser = new HashMap();
        myMapMatchedUser.put("device_token", device_token);
        myMapMatchedUser.put("image", image);
        myMapMatchedUser.put("thumb_image", thumb_image);
        myMapMatchedUser.put("name", name);
        myMapMatchedUser.put("status", status);
        myMapMatchedUser.put("type", type);
        myMapMatchedUser.put("fav_genre", fav_genre);
        myMapMatchedUser.put("gender", gender);
        myMapMatchedUser.put("random", random_of_user_matched);

        // The current user's profile, built from the fields match1 filled; it is stored under the
        // matched user's "matched_from" and "matched" entries.
        final Map myMapCurrentUser = new HashMap();
        myMapCurrentUser.put("device_token", device_token_of_current_user);
        myMapCurrentUser.put("image", image_of_current_user);
        myMapCurrentUser.put("thumb_image", thumb_image_of_current_user);
        myMapCurrentUser.put("name", name_of_current_user);
        myMapCurrentUser.put("status", status_of_current_user);
        myMapCurrentUser.put("type", type_of_current_user);
        myMapCurrentUser.put("fav_genre", fav_genre_of_current_user);
        myMapCurrentUser.put("gender",gender_of_current_user);
        myMapCurrentUser.put("random", random_of_current_user);

        // The writes run in sequence: matched_to for the current user, then matched_from for the
        // other user, then both already_matched_for_check entries. A failed write stops the later
        // ones.
        already_matched.child(mCurrentUserId).child("matched_to").child(user_id_of_matched_user).setValue(myMapMatchedUser).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()) return;
                Log.d("hjkl", "42");
                already_matched.child(user_id_of_matched_user).child("matched_from").child(mCurrentUserId).setValue(myMapCurrentUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) return;
                        Log.d("hjkl", "43");
                        // These two writes are not chained to each other or checked; each runs
                        // independently once matched_from succeeds.
                        already_matched_for_check.child(mCurrentUserId).child("matched").child(user_id_of_matched_user).setValue(myMapMatchedUser);
                        already_matched_for_check.child(user_id_of_matched_user).child("matched").child(mCurrentUserId).setValue(myMapCurrentUser);


                        Log.d("hjkl", "44");
                    }
                });
            }
        });

        //subtract 1 from music_match_left
        mRootRef.child("music_match_left").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists()){
                    // Whole numbers come back from Firebase as Long, hence the cast before
                    // narrowing to int.
                    int no = ((Long)dataSnapshot.child("no").getValue()).intValue();
                    // The guard keeps the count from going below zero: 3 becomes 2, while 0 stays
                    // 0.
                    if(no>0){
                        no--;
                        dataSnapshot.child("no").getRef().setValue(no);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }

    /**
     * Swaps the match views for the not-found message. It looks up its own views by id, so it
     * works even before doVisibilityJob has run.
     */
    private void noMatchFound() {

        Button follow_btn = findViewById(R.id.follow_btn);
        CircleImageView match_image = findViewById(R.id.match_image);
        TextView match_name_tv = findViewById(R.id.match_name), match_found_message_tv = findViewById(R.id.match_found_message_tv), match_not_found_message_tv = findViewById(R.id.match_not_found_message_tv), notif_info_tv = findViewById(R.id.notif_info_tv);
        match_image.setVisibility(View.INVISIBLE);
        match_name_tv.setVisibility(View.INVISIBLE);
        match_not_found_message_tv.setVisibility(View.VISIBLE);
        notif_info_tv.setText("Please try again later");
        follow_btn.setVisibility(View.INVISIBLE);
        match_found_message_tv.setVisibility(View.INVISIBLE);
        Log.d("hjkl", "53");
    }

    /**
     * Called once by the 5-second timer. It hides the animation layout, shows the result layout
     * and stops the first animation.
     */
    public void doVisibilityJob(){
        //cancel animation
            Log.d("hjkl", "54");
        animation_rl = findViewById(R.id.animation_rl);
        matched_rl = findViewById(R.id.matched_layout);

        animation_rl.setVisibility(View.INVISIBLE);
        matched_rl.setVisibility(View.VISIBLE);

        lottieAnimationView.cancelAnimation();

        lottieAnimationView2 = findViewById(R.id.lottieAnimationView2);
        // Only assigns the animation file; this method does not start playback.
        lottieAnimationView2.setAnimation("music_fly.json");

    }

    /**
     * Follows the matched user with two multi-path updates: the current user's Following and
     * Message_list entries first, then the other user's Followed_By entry. The second update is
     * sent only after the first succeeds.
     */
    public void followMatchedUser(final String kiki, final String kiki_name, final String kiki_thumb_image){
        // Reads the current user's Users node for the name and thumbnail stored in the follow
        // entries.
        mRootRef.child("Users").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Without both a name and a thumbnail nothing is written and no message is shown.
                if(dataSnapshot.child("name").getValue() != null && dataSnapshot.child("thumb_image").getValue() != null) {
                    final String my_name_as_x = dataSnapshot.child("name").getValue().toString();
                    final String my_image_as_x = dataSnapshot.child("thumb_image").getValue().toString();
                    Boolean privacy_of_kiki=false;
                    // The flag comes from the "boolean" child of the current user's Users node;
                    // when it is absent, the flag is false.
                    if(dataSnapshot.child("boolean").getValue() != null){
                        privacy_of_kiki = (Boolean) dataSnapshot.child("boolean").getValue();
                    }else{
                        privacy_of_kiki = false;
                    }
                    Map requestMap6 = new HashMap<>();
                    // Under Following, name_x holds the matched user's name, while name and
                    // thumb_image hold the current user's.
                    requestMap6.put("Follow/" + mCurrentUserId+ "/" + "Following/"+kiki + "/" + "date", ServerValue.TIMESTAMP);
                    requestMap6.put("Follow/" + mCurrentUserId+ "/" + "Following/"+kiki + "/" + "name_x", kiki_name);
                    requestMap6.put("Follow/" + mCurrentUserId+ "/" + "Following/"+kiki + "/" + "thumb_image", my_image_as_x);
                    requestMap6.put("Follow/" + mCurrentUserId+ "/" + "Following/"+kiki + "/" + "name", my_name_as_x);
                    requestMap6.put("Message_list/" + mCurrentUserId+"/"+kiki+"/"+"date", ServerValue.TIMESTAMP);
                    // date is the server's timestamp, while priority uses the device clock in
                    // milliseconds.
                    requestMap6.put("Message_list/" + mCurrentUserId+"/"+kiki+"/"+"priority", System.currentTimeMillis());
                    final Map requestMap8 = new HashMap<>();
                    requestMap8.put("Follow/" + kiki + "/" + "Followed_By/"+mCurrentUserId + "/" + "date", ServerValue.TIMESTAMP);
                    requestMap8.put("Follow/" + kiki + "/" + "Followed_By/"+mCurrentUserId + "/" + "name_x", kiki_name);
                    requestMap8.put("Follow/" + kiki + "/" + "Followed_By/"+mCurrentUserId + "/" + "thumb_image", my_image_as_x);
                    requestMap8.put("Follow/" + kiki + "/" + "Followed_By/"+mCurrentUserId + "/" + "name", my_name_as_x);



                    final Boolean finalPrivacy_of_kiki = privacy_of_kiki;
                    mRootRef.updateChildren(requestMap6, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError != null) {
                                Toast.makeText(getApplicationContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Nested so that Followed_By is written only after Following and
                            // Message_list succeed.
                            mRootRef.updateChildren(requestMap8, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError != null) {
                                        Toast.makeText(getApplicationContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();

                                    }

                                }
                            });
                        }
                    });
                    // The message and button text change right after the requests are sent,
                    // without waiting for the writes to complete.
                    if(!finalPrivacy_of_kiki) {
                        Toast.makeText(getApplicationContext(), "You are now following " + kiki_name, Toast.LENGTH_SHORT).show();
                        follow_btn.setText("Following");
                    }else {
                        Toast.makeText(getApplicationContext(), "Follow Request sent to " + kiki_name, Toast.LENGTH_SHORT).show();
                        follow_btn.setText("Follow Request Sent");
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
            }
        });
    }
}
