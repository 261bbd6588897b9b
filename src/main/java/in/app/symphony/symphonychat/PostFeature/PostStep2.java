/*
 * Turns a chosen track into a story and publishes it in one multi-path write. onCreate reads the
 * track details from the Intent, shows them, and sets up the sticker grid and the colour views,
 * which change the shared sticker and color fields. Tapping Post reads the user's Users entry,
 * then Follow/<uid>/Followed_By, and only when both have arrived calls publish. publish builds one
 * post map and writes it to every destination with updateChildren. On success it awards post
 * points and restarts the home screen as a new task; on any failed read or write the progress
 * dialog is dismissed and the user stays here.
 */
package in.app.symphony.symphonychat.PostFeature;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Composes a story for the chosen track (description, sticker, background colour) and publishes
 * it to the user's posts, the feeds of the user and of every follower, trending and the track's
 * genre.
 */
public class PostStep2 extends AppCompatActivity {
    RelativeLayout preview_rl;
    ImageView sticker_iv;
    EditText description_et;
    ProgressDialog mProgressDialog;
    DatabaseReference mRootRef;
    /**
     * Filled once from Intent extras in onCreate; an extra that is missing stays null.
     */
    String mCurrent_user_id, image, track_name, artist_name, preview_url, itunes_music_url, album_name, primaryGenreName;
    ImageAdapter imageAdapter;
    // The chosen sticker drawable; 0 means none.
    int sticker = 0;
    /**
     * Default story background as an opaque ARGB int (alpha FF). chooseColor replaces it, and
     * publish stores the int unchanged.
     */
    int color = 0xFF22264B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_step2);

        // Requires a signed-in user, because getCurrentUser returns null when there is none.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mRootRef = FirebaseDatabase.getInstance().getReference();

        image = getIntent().getStringExtra("image");
        track_name = getIntent().getStringExtra("track_name");
        artist_name = getIntent().getStringExtra("artist_name");
        preview_url = getIntent().getStringExtra("preview_url");
        itunes_music_url = getIntent().getStringExtra("itunes_music_url");
        album_name = getIntent().getStringExtra("album_name");
        // Sent only by the song search; the story pagers leave it out.
        primaryGenreName = getIntent().getStringExtra("primaryGenreName");

        preview_rl = findViewById(R.id.post_preview_rl);
        sticker_iv = findViewById(R.id.post_sticker_iv);
        description_et = findViewById(R.id.post_description_et);
        ((TextView) findViewById(R.id.post_track_name_tv)).setText(track_name);
        ((TextView) findViewById(R.id.post_artist_name_tv)).setText(artist_name);
        Picasso.with(this).load(image).into((ImageView) findViewById(R.id.post_track_iv));
        preview_rl.setBackgroundColor(color);

        imageAdapter = new ImageAdapter(this);
        GridView sticker_grid = findViewById(R.id.post_sticker_grid);
        sticker_grid.setAdapter(imageAdapter);
        sticker_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the grid position to a drawable resource id. publish turns a
                // non-zero id back into a resource URI.
                sticker = imageAdapter.getItemId123(position);
                sticker_iv.setImageResource(sticker);
            }
        });

        mProgressDialog = new ProgressDialog(PostStep2.this);
        mProgressDialog.setMessage("Posting your story!");

        Button post_btn = findViewById(R.id.post_btn);
        post_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shown before the reads start; each callback branch below dismisses it.
                mProgressDialog.show();
                // The reads are nested, so the followers read starts only after the profile
                // arrives and publish gets both snapshots together. Single-value listeners fire
                // once and then detach.
                mRootRef.child("Users").child(mCurrent_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot userSnapshot) {
                        mRootRef.child("Follow").child(mCurrent_user_id).child("Followed_By").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot followersSnapshot) {
                                publish(userSnapshot, followersSnapshot);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                mProgressDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        mProgressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Called from the colour views' android:onClick; the view's background is the colour.
     */
    public void chooseColor(View v) {
        // The cast needs each colour view's background to be a plain colour drawable. The int it
        // yields includes alpha.
        color = ((ColorDrawable) v.getBackground()).getColor();
        preview_rl.setBackgroundColor(color);
    }

    private void publish(DataSnapshot userSnapshot, DataSnapshot followersSnapshot) {
        // One key for every copy, since likes, comments and deletion are keyed by it.
        final String post_key = mRootRef.child("User_Posts").child(mCurrent_user_id).push().getKey();

        Map postMap = new HashMap();
        postMap.put("uid", mCurrent_user_id);
        postMap.put("username", userSnapshot.child("name").getValue());
        postMap.put("user_thumbnail", userSnapshot.child("thumb_image").getValue());
        postMap.put("private_boolean", userSnapshot.child("private_boolean").getValue());
        postMap.put("time", ServerValue.TIMESTAMP);
        // time is filled in by the server when the write lands, while time_order is the device
        // clock negated, so ascending order lists newest first. For example, a post at 1000 ms
        // gets -1000 and sorts before one at 900 ms, which gets -900.
        postMap.put("time_order", -System.currentTimeMillis());
        // The home feed orders by "pri" as a string, newest last, under the quiz card's "q".
        // Push keys sort by creation time and start with '-', so the key itself fits.
        postMap.put("pri", post_key);
        postMap.put("post_key", post_key);
        // 1 is the story layout with album art, sticker and background colour.
        postMap.put("post_type", 1);
        postMap.put("track_name", track_name);
        postMap.put("artist_name", artist_name);
        // track_image and image carry the same album art URL, so readers of either key see it.
        postMap.put("track_image", image);
        postMap.put("image", image);
        postMap.put("preview_url", preview_url);
        postMap.put("itunes_music_url", itunes_music_url);
        postMap.put("album_name", album_name);
        postMap.put("description", description_et.getText().toString());
        postMap.put("color", color);
        if (sticker != 0) {
            postMap.put("sticker_image", "android.resource://" + getPackageName() + "/drawable/" + getResources().getResourceEntryName(sticker));
        }

        // Every destination goes into one updateChildren call, so the writes succeed or fail
        // together, and every path shares the same postMap and post_key.
        Map updateMap = new HashMap();
        updateMap.put("User_Posts/" + mCurrent_user_id + "/" + post_key, postMap);
        updateMap.put("UserFeed/" + mCurrent_user_id + "/" + post_key, postMap);
        // One path per follower key. With no followers the loop adds nothing, and the post still
        // reaches the user's posts, the user's own feed and trending.
        for (DataSnapshot follower : followersSnapshot.getChildren()) {
            updateMap.put("UserFeed/" + follower.getKey() + "/" + post_key, postMap);
        }
        updateMap.put("trending/" + post_key, postMap);
        // The genre path is written only when the song search supplied a genre.
        if (primaryGenreName != null) {
            updateMap.put("genrePostsMerged/" + primaryGenreName + "/" + post_key, postMap);
        }

        mRootRef.updateChildren(updateMap, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                mProgressDialog.dismiss();
                if (databaseError == null) {
                    new PointsUpdate().addPostsPoints();
                    Intent mainIntent = new Intent(PostStep2.this, MyMainActivity.class);
                    // CLEAR_TASK with NEW_TASK empties the back stack, so Back from the home
                    // screen does not return into the posting flow.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                    finish();
                } else {
                    // The dialog is already dismissed, so the user can edit and tap Post again.
                    Toast.makeText(getApplicationContext(), "Oops, there was an error!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
