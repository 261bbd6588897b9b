/*
 * Shows the signed-in user how many Music Matches they have left and lets them continue to
 * matching only if at least one remains. onCreate sets up the refer-a-friend and settings buttons.
 * It then does a single read of music_match_left/<uid>/no. When that read returns, it shows the
 * count, or stores 2 if no value exists yet. Only after that does it attach the next-step
 * listener, using the count it loaded.
 */
package in.app.symphony.symphonychat.MusicMatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.R;

/**
 * First Step after a user registers for Music Match. Shows the user's remaining number of Music Matches.
 */
public class MusicMatchFirstStep extends AppCompatActivity {

    /**
     * Root of the Firebase Realtime Database; the per-user count node is reached from here.
     */
    DatabaseReference mRootRef;

    String mCurrentUserId;
    TextView no_of_matches_tv;
    Button refer_friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_match_first_step);
        mRootRef = FirebaseDatabase.getInstance().getReference();

        // Requires a signed-in user, since getCurrentUser() returns null when nobody is signed in.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        no_of_matches_tv = findViewById(R.id.number_of_matches_tv);
        Button next_step = findViewById(R.id.next_step);
        Button settings_btn = findViewById(R.id.settings_btn);
        refer_friend = findViewById(R.id.refer_friend);

        refer_friend.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent referfriend = new Intent(MusicMatchFirstStep.this, GetMusicMatches.class);
                        startActivity(referfriend);
                    }
                }
        );


        // The settings screen finishes this activity, so after a save MusicMatchSettings
        // relaunches MusicMatchFirstStep to come back.
        settings_btn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent referfriend = new Intent(MusicMatchFirstStep.this, MusicMatchSettings.class);
                        startActivity(referfriend);
                        finish();
                    }
                }
        );

        // A single-value read fires once, so the text and the click rule reflect the count at load
        // time, not later changes.
        mRootRef.child("music_match_left").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                // New users start with 2 Music Matches
                int no_of_music_matches = 2;

                if(dataSnapshot.exists()){
                    // The database returns whole numbers as Long, hence the cast before intValue;
                    // a stored 3 shows "You have 3 Music Matches", while 1 uses the singular text.
                    no_of_music_matches = ((Long) dataSnapshot.child("no").getValue()).intValue();
                    if(no_of_music_matches == 1){
                        no_of_matches_tv.setText("You have 1 Music Match");
                    } else {
                        no_of_matches_tv.setText("You have " + no_of_music_matches + " Music Matches");
                    }
                } else {
                        // A missing node is seeded with 2, so later visits read the stored value
                        // instead of the default.
                        dataSnapshot.child("no").getRef().setValue(2);
                        no_of_matches_tv.setText("You have 2 Music Matches");
                    }

                final int finalNo_of_music_matches = no_of_music_matches;
                // next_step gets its listener only here, so taps made before the read returns, or
                // after it is cancelled, do nothing.
                next_step.setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // With a count of 2 this opens MatchingActivity and closes this
                                // screen; with 0 it only shows the toast and stays.
                                if(finalNo_of_music_matches >= 1) {
                                    Intent matchingintent = new Intent(MusicMatchFirstStep.this, MatchingActivity.class);
                                    startActivity(matchingintent);
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext()," You have 0 Music Matches. Earn More Matches!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                );

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Toast.makeText(getApplicationContext(), "Could not load your Music Matches. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });

    }
}
