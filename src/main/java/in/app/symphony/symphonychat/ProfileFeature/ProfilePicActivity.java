/*
 * Shows one user's profile picture full screen, for the uid passed in the "uid" intent extra.
 * Users/<uid>/image is read once, and known size markers in the URL are rewritten to request a
 * larger picture before Picasso loads it. A progress dialog is shown from the start and dismissed
 * on a successful load, on a failed load, on a cancelled read, or at once when no image is stored.
 * onResume reports a screen view whenever the analytics tracker is available.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

public class ProfilePicActivity extends AppCompatActivity {

    Toolbar mToolbar;
    private ProgressDialog mProgress;
    Tracker mTracker;


    @Override
    protected void onResume() {
        super.onResume();

        // The tracker comes from the application in onCreate; the null check skips reporting if
        // none was returned.
        if(mTracker!= null) {
            mTracker.setScreenName("ProfilePicActivity");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_pic);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        // Used directly as a child key below, so the caller must supply it.
        final String uid = getIntent().getStringExtra("uid");
        mToolbar = findViewById(R.id.toolbarProfilePic);
        setSupportActionBar(mToolbar);

        mProgress = new ProgressDialog(ProfilePicActivity.this);
        mProgress.show();
        mProgress.setMessage("Loading Image");

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final ImageView imageView = findViewById(R.id.profile_picture_iv);


        FirebaseDatabase.getInstance().getReference().child("Users").child(uid).child("image").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String image_url;

                if(snapshot.getValue()!=null) {
                    image_url = snapshot.getValue().toString();
                    Log.d("Initial DP 0", image_url);
                    // Request a larger version of the profile picture
                    if (image_url.contains("width=200&height=200")) {
                        // Only the first matching marker is rewritten. "width=200&height=200"
                        // becomes "width=400&height=400"; if it is absent, "s96-c" becomes
                        // "s400-c"; a URL with neither is loaded unchanged.
                        image_url = image_url.replace("width=200&height=200", "width=400&height=400");
                        Log.d("Initial DP 1", image_url);
                    } else  if (image_url.contains("s96-c")) {
                        image_url = image_url.replace("s96-c", "s400-c");
                        Log.d("Initial DP 2", image_url);
                    }

                } else {
                    // With no stored image, the dialog is closed right away instead of waiting for
                    // a Picasso callback.
                    image_url = null;
                    mProgress.dismiss();
                }
                Log.d("Initial DP 3", String.valueOf(image_url));

                    // Both Picasso callbacks close the dialog, so it goes away whether the load
                    // succeeds or fails.
                    Picasso.with(getApplicationContext()).load(image_url).into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            mProgress.dismiss();
                        }

                        @Override
                        public void onError() {
                            mProgress.dismiss();
                        }
                    });
                }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mProgress.dismiss();
            }
        });

    }
}
