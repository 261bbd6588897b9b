/*
 * Lets the signed-in user share a referral code through Android's share sheet. A tap on the button
 * reads code_for_match/<uid>. If a code is stored there, it is shared at once. Otherwise a random
 * code is generated and reserved by a transaction on code_for_match_opp/<code>; when that commits,
 * the code is saved under the user and shared. final_refer_code carries the code out of these
 * asynchronous callbacks into shareReferralCode, so it must be assigned before that method runs.
 */
package in.app.symphony.symphonychat.MusicMatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.R;

import java.security.SecureRandom;

public class GetMusicMatches extends AppCompatActivity {

    DatabaseReference mRootRef;
    String mCurrentUserId;
    /**
     * Holds the code to share. It is written in the database callbacks just before
     * shareReferralCode reads it.
     */
    String final_refer_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_music_matches);

        final Button refer_btn =  findViewById(R.id.refer_friend);

        //firebase stuff
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();

        refer_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A single-value read fetches the node once and detaches, so each tap costs one
                // read and leaves no listener attached.
                mRootRef.child("code_for_match").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if( dataSnapshot.exists()) {
                            //already has generated referral code for your friend, so send it
                            String refer_code = dataSnapshot.getValue().toString();
                            final_refer_code = refer_code;
                        }else{
                            //Generate referral code now and send it to user
                            final String newReferralCode = generateReferralCode();
                            // dataSnapshot.getRef() points at code_for_match/<uid>, which is where
                            // the code is saved once the reservation commits.
                            claimReferralCode(newReferralCode, dataSnapshot.getRef());
                            // Sharing here would send a code that is not set yet, so the share
                            // happens in claimReferralCode's completion instead.
                            return;
                        }

                        shareReferralCode();

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });

            }
        });
    }

    /**
     * Reserves the code in the reverse entry only if no other user holds it, then stores and
     * shares it; a code already taken is replaced by a fresh one.
     */
    private void claimReferralCode(final String newReferralCode, final DatabaseReference userCodeRef) {
        mRootRef.child("code_for_match_opp").child(newReferralCode).runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // Firebase may run this first against a cached value and again against the server
                // value. The null check is therefore decided against the server state, and an
                // existing holder aborts the transaction.
                if (mutableData.getValue() != null) {
                    return Transaction.abort();
                }
                mutableData.setValue(mCurrentUserId);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData) {
                // There are three outcomes. A commit saves and shares the code. No commit and no
                // error means the abort above, so a new code is tried. A database error ends the
                // attempt with nothing shown.
                if (committed) {
                    userCodeRef.setValue(newReferralCode);
                    final_refer_code = newReferralCode;
                    shareReferralCode();
                } else if (databaseError == null) {
                    // Recurses with a fresh random code until one commits or an error is reported.
                    claimReferralCode(generateReferralCode(), userCodeRef);
                }
            }
        });
    }

    private void shareReferralCode() {
        //send the referral code as an Intent to be distributed to other apps
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Symphony");
        // final_refer_code is set before this is called.
        sendIntent.putExtra(Intent.EXTRA_TEXT, "I'm on the Music Social Network! Install the app to listen to my Music Stories! Use my referral code " + final_refer_code + " to get 2 extra Music Matches! Music Match will match you with people around the globe with similar music taste as yours! You have to try it out: https://share.example/app");
        // createChooser shows the app picker, titled "Share Using", on every call.
        startActivity(Intent.createChooser(sendIntent, "Share Using"));
    }

    private String generateReferralCode() {
        final String ALLOWED_CHARACTERS ="0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        final SecureRandom random=new SecureRandom();
        final StringBuilder sb = new StringBuilder(6);
        // Four draws from 36 symbols give 36^4 = 1,679,616 possible codes, for example "7K0Q".
        // SecureRandom makes each draw unpredictable.
        for (int i = 0; i < 4; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();

    }
}
