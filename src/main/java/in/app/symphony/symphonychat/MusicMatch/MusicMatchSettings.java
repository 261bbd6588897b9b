/*
 * Lets a Music Match user change their gender and favourite genre, or opt out. On creation it
 * reads the profile fields from Users/<uid> and pre-selects the stored gender and genre from
 * music_match_entire/<uid>. Saving reads the old gender and genre and clears the user's entry from
 * four indexes keyed by those values: entire, gender_wise, genre_wise and genre_gender. It then
 * writes one map under the new values and returns to MusicMatchFirstStep. Opting out removes the
 * same four entries one after another and then opens MyMainActivity. Two maps translate between
 * dropdown labels and stored genre names.
 */
package in.app.symphony.symphonychat.MusicMatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import co.ceryle.radiorealbutton.RadioRealButton;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.exblr.dropdownmenu.DropdownListItem;
import com.exblr.dropdownmenu.DropdownMenu;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.GridViewAdapter;
import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for Setting Music Settings | Opting out of Music Match
 */
public class MusicMatchSettings extends AppCompatActivity {

    /**
     * Maps a dropdown label to the genre name stored in the database, for example "HipHop" to
     * "Hip-Hop/Rap" and "Gospel" to "Christian & Gospel".
     */
    Map genreConnectMap;
    /**
     * Reverse of genreConnectMap: it turns a stored genre name back into its dropdown label, so a
     * saved genre can be shown as the dropdown title.
     */
    Map genreConnectMapOpposite;

    Button opt_out_btn;
    Button save_settings_btn;

    Button next_step;

    /**
     * Built by a field initializer before onCreate runs; createGenreList touches no views, so it
     * can run this early.
     */
    private ArrayList list2 = createGenreList();

    private GridViewAdapter mGridViewAdapter;

    DatabaseReference mRootRef;
    DatabaseReference mUserRef;

    /**
     * current_fav_genre holds the stored database value. fav_genre holds the value that a save
     * will write, also in database form.
     */
    DropdownMenu dropdownMenu;
    String current_fav_genre;
    String fav_genre;
    /**
     * Either "male" or "female" once chosen or loaded; null until then, which blocks saving.
     */
    String gender;

    /**
     * Position 0 stands for male and position 1 for female, both when loading and when the user
     * changes the choice.
     */
    RadioRealButtonGroup group;

    String mCurrentUserId;

    /**
     * These profile fields are copied from Users/<uid> so that each index entry carries them. Each
     * stays null until the profile read returns with that child.
     */
    String device_token;
    String image;
    String status;
    String thumb_image;
    String type;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_match_settings);
        mRootRef = FirebaseDatabase.getInstance().getReference();

        opt_out_btn = findViewById(R.id.opt_out);
        save_settings_btn = findViewById(R.id.save_settings);
        RadioRealButton radio_btn1 = findViewById(R.id.radio_btn1);
        RadioRealButton radio_btn2 = findViewById(R.id.radio_btn2);
        group = findViewById(R.id.radioRealButtonGroup);

        mRootRef = FirebaseDatabase.getInstance().getReference();
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // Both helpers read from mRootRef under mCurrentUserId, so they must run after those two
        // are assigned above.
        dropDownStuff();
        genderSetStuff();

        mUserRef = mRootRef.child("Users").child(mCurrentUserId);

        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A child is copied only when it exists; values are stored as their toString()
                // text.
                if (dataSnapshot.child("device_token").exists()) device_token = dataSnapshot.child("device_token").getValue().toString();
                if (dataSnapshot.child("image").exists()) image  = dataSnapshot.child("image").getValue().toString();
                if (dataSnapshot.child("status").exists()) status = dataSnapshot.child("status").getValue().toString();
                if (dataSnapshot.child("thumb_image").exists()) thumb_image = dataSnapshot.child("thumb_image").getValue().toString();
                if (dataSnapshot.child("type").exists()) type = dataSnapshot.child("type").getValue().toString();
                if (dataSnapshot.child("name").exists()) name = dataSnapshot.child("name").getValue().toString();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Any position other than 0 or 1 leaves gender as it was.
        group.setOnPositionChangedListener(new RadioRealButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(RadioRealButton button, int currentPosition, int lastPosition) {
                if(currentPosition == 0) gender = "male";
                if(currentPosition == 1) gender = "female";
            }
        });

        save_settings_btn.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // The two checks run independently, so both toasts can show at once. The
                        // save below runs only when both gender and fav_genre are set.
                        if(gender == null) Toast.makeText(getApplicationContext(), "Please select Gender", Toast.LENGTH_SHORT).show();
                        if(fav_genre == null) Toast.makeText(getApplicationContext(), "Please select your favorite genre", Toast.LENGTH_SHORT).show();

                        if(gender != null && fav_genre != null){

                            // The same map object is written to all four index paths, so every
                            // index holds identical data for this user.
                            final HashMap myMap = new HashMap();
                            // A new value in [0, 1) is drawn on each save and stored with the
                            // entry.
                            final Double random = Math.random();

                            myMap.put("device_token", device_token);
                            myMap.put("image", image);
                            myMap.put("thumb_image", thumb_image);

                            myMap.put("name", name);
                            myMap.put("status", status);
                            myMap.put("type", type);

                            myMap.put("fav_genre", fav_genre);
                            myMap.put("gender", gender);

                            myMap.put("random", random);

                            // The current entry is read first because the old gender and genre
                            // name the index paths that must be cleared.
                            mRootRef.child("music_match_entire").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // Expects an existing entry with both gender and fav_genre
                                    // children.
                                    String gender_current = dataSnapshot.child("gender").getValue().toString();
                                    String fav_genre_current = dataSnapshot.child("fav_genre").getValue().toString();

                                    // Remove the old entries, then write the new settings
                                    Log.d("zxcv", "1");
                                    // Removals are issued before the writes, so a path that is
                                    // unchanged is removed and then rewritten. For example, moving
                                    // from male/Pop to female/Pop clears gender_wise/male and
                                    // genre_gender/male/Pop and rewrites genre_wise/Pop. It also
                                    // writes gender_wise/female and genre_gender/female/Pop.
                                    mRootRef.child("music_match_entire").child(mCurrentUserId).setValue(null);
                                    mRootRef.child("music_match_gender_wise").child(gender_current).child(mCurrentUserId).setValue(null);
                                    mRootRef.child("music_match_genre_wise").child(fav_genre_current).child(mCurrentUserId).setValue(null);
                                    mRootRef.child("music_match_genre_gender").child(gender_current).child(fav_genre_current).child(mCurrentUserId).setValue(null);

                                    mRootRef.child("music_match_entire").child(mCurrentUserId).setValue(myMap);
                                    mRootRef.child("music_match_gender_wise").child(gender).child(mCurrentUserId).setValue(myMap);
                                    mRootRef.child("music_match_genre_wise").child(fav_genre).child(mCurrentUserId).setValue(myMap);
                                    mRootRef.child("music_match_genre_gender").child(gender).child(fav_genre).child(mCurrentUserId).setValue(myMap);

                                    Log.d("zxcv", "2");

                                    // Shown as soon as the writes are issued, without waiting for
                                    // them to finish.
                                    Toast.makeText(getApplicationContext(), "Your New Settings have been saved", Toast.LENGTH_SHORT).show();
                                    // MusicMatchFirstStep finished itself when it opened this
                                    // screen, so it is started again here.
                                    Intent i = new Intent(getApplicationContext(), MusicMatchFirstStep.class);
                                    startActivity(i);
                                    finish();
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(getApplicationContext(), "Could not load your Music Match settings. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
        );

        opt_out_btn.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button's text selects the mode: any text other than "Opt In" removes
                        // the user's entries, while "Opt In" opens registration.
                        if(!opt_out_btn.getText().toString().equals("Opt In")) {

                            mRootRef.child("music_match_entire").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // These are declared final so the nested completion callbacks
                                    // below can use them; they name the paths to remove.
                                    final String gender_current = dataSnapshot.child("gender").getValue().toString();
                                    final String fav_genre_current = dataSnapshot.child("fav_genre").getValue().toString();

                                    // Remove the user's entries one after another
                                    mRootRef.child("music_match_entire").child(mCurrentUserId).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            // Each removal starts only after the previous one
                                            // completes; a failed removal stops the chain.
                                            if(!task.isSuccessful()){
                                                Toast.makeText(getApplicationContext(), "Could not opt you out, please try again", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            // The old gender picks which gender_wise branch holds
                                            // the user's entry.
                                            mRootRef.child("music_match_gender_wise").child(gender_current).child(mCurrentUserId).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    if(!task.isSuccessful()){
                                                        Toast.makeText(getApplicationContext(), "Could not opt you out, please try again", Toast.LENGTH_SHORT).show();
                                                        return;
                                                    }
                                                    // The old genre picks which genre_wise branch holds
                                                    // the user's entry.
                                                    mRootRef.child("music_match_genre_wise").child(fav_genre_current).child(mCurrentUserId).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                        @Override
                                                        public void onComplete(@NonNull Task<Void> task) {
                                                            if(!task.isSuccessful()){
                                                                Toast.makeText(getApplicationContext(), "Could not opt you out, please try again", Toast.LENGTH_SHORT).show();
                                                                return;
                                                            }
                                                            // The last removal needs both old values, since
                                                            // genre_gender is keyed by gender and then by genre.
                                                            mRootRef.child("music_match_genre_gender").child(gender_current).child(fav_genre_current).child(mCurrentUserId).setValue(null).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if(!task.isSuccessful()){
                                                                        Toast.makeText(getApplicationContext(), "Could not opt you out, please try again", Toast.LENGTH_SHORT).show();
                                                                        return;
                                                                    }
                                                                    // Reached only after all four removals succeed. The
                                                                    // toast uses the application context, so it can
                                                                    // still show after this activity finishes.
                                                                    Intent i = new Intent(getApplicationContext(), MyMainActivity.class);
                                                                    startActivity(i);
                                                                    finish();
                                                                    Toast.makeText(getApplicationContext(), "You have been opted out of Music Match", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                    Toast.makeText(getApplicationContext(), "Could not load your Music Match settings. Please try again.", Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            // In "Opt In" mode nothing is removed; the user is sent to
                            // RegisterMusicMatch instead.
                            Intent i = new Intent(getApplicationContext(), RegisterMusicMatch.class);
                            startActivity(i);
                            finish();
                        }

                    }
                }
        );

    }

    /**
     * Loads the stored gender into the field so that a save works without a new pick, and moves
     * the button group to match it. A stored value other than "male" or "female" is kept in gender
     * but selects no position.
     */
    private void genderSetStuff() {
        mRootRef.child("music_match_entire").child(mCurrentUserId).child("gender").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Expects music_match_entire/<uid>/gender to exist.
                gender = dataSnapshot.getValue().toString();
                if(gender.equals("male")) group.setPosition(0);
                if(gender.equals("female")) group.setPosition(1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Returns twelve labelled items with ids 0 to 11. Each label is a key in genreConnectMap,
     * which lets a selection be turned into its stored name.
     */
    private ArrayList createGenreList() {
        ArrayList list = new ArrayList();
        list.add(new DropdownListItem(0, "Pop"));
        list.add(new DropdownListItem(1, "Rock"));
        list.add(new DropdownListItem(2, "Dance"));
        list.add(new DropdownListItem(3, "Country"));
        list.add(new DropdownListItem(4, "HipHop"));
        list.add(new DropdownListItem(5, "Indian"));
        list.add(new DropdownListItem(6, "R&B/Soul"));
        list.add(new DropdownListItem(7, "Jazz"));
        list.add(new DropdownListItem(8, "Alternative"));
        list.add(new DropdownListItem(9, "Blues"));
        list.add(new DropdownListItem(10, "Gospel"));
        list.add(new DropdownListItem(11, "Reggae"));

        return list;
    }

    /**
     * Builds both translation maps first, because the stored-genre read and the item clicks below
     * both look values up in them. It then puts a grid of genre items inside the dropdown menu.
     */
    private void dropDownStuff() {


        initializeGenreConnectMap();
        initializeGenreConnectMapOpposite();

        dropdownMenu = findViewById(R.id.dropdown_menu);

        mGridViewAdapter = new GridViewAdapter(getApplicationContext(), list2);

        // Inflated without a parent; the view is handed to the dropdown menu at the end of this
        // method.
        View v = getLayoutInflater().inflate(R.layout.ddm_custom_content, null, false);

        GridView gv = v.findViewById(R.id.ddm_custom_content_gv);
        gv.setAdapter(mGridViewAdapter);


        // The stored genre is copied into fav_genre so that saving without a new pick keeps it.
        // The title is translated back, so a stored "Hip-Hop/Rap" shows as "HipHop".
        mRootRef.child("music_match_entire").child(mCurrentUserId).child("fav_genre").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                current_fav_genre = dataSnapshot.getValue().toString();
                fav_genre = current_fav_genre;
                dropdownMenu.setCurrentTitle("" + genreConnectMapOpposite.get(current_fav_genre));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // Selecting "R&B/Soul" titles the menu "R&B/Soul" and sets fav_genre to the stored name
        // "R&B/Soul". Selecting "HipHop" sets it to "Hip-Hop/Rap".
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View v, int position, long id) {
                // This returns the new selected element
                DropdownListItem item = mGridViewAdapter.setSelectedItem(position);

                // This sets the title to the selected item
                dropdownMenu.setCurrentTitle(item.isEmptyItem() ? "SELECT GENRE" : item.getText());

                // This dismisses the popup window
                dropdownMenu.dismissCurrentPopupWindow();

                // Store the database genre name for the selected item
                if(!item.getText().equals("SELECT GENRE")) fav_genre = "" + genreConnectMap.get(item.getText());

            }
        });

        // Adds the grid view to the menu under the heading "SELECT GENRE".
        dropdownMenu.add("SELECT GENRE", v);


    }

    /**
     * Values are the names used as database keys under the genre-based indexes. Each pair must
     * mirror an entry in genreConnectMapOpposite so that a saved genre can be shown again.
     */
    private void initializeGenreConnectMap() {
        genreConnectMap = new HashMap();
        genreConnectMap.put("Select", "");
        genreConnectMap.put("Pop", "Pop");
        genreConnectMap.put("Rock", "Rock");
        genreConnectMap.put("Dance", "Dance");
        genreConnectMap.put("Country", "Country");
        genreConnectMap.put("HipHop", "Hip-Hop/Rap");
        genreConnectMap.put("Indian", "Indian");
        genreConnectMap.put("R&B/Soul", "R&B/Soul");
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

    /**
     * Inverse of genreConnectMap. For example, "Christian & Gospel" maps back to the label
     * "Gospel"; changing one map without the other breaks the title shown for that genre.
     */
    private void initializeGenreConnectMapOpposite() {
        genreConnectMapOpposite = new HashMap();
        genreConnectMapOpposite.put("Select", "");
        genreConnectMapOpposite.put("Pop", "Pop");
        genreConnectMapOpposite.put("Rock", "Rock");
        genreConnectMapOpposite.put("Dance", "Dance");
        genreConnectMapOpposite.put("Country", "Country");
        genreConnectMapOpposite.put("Hip-Hop/Rap", "HipHop");
        genreConnectMapOpposite.put("Indian", "Indian");
        genreConnectMapOpposite.put("R&B/Soul", "R&B/Soul");
        genreConnectMapOpposite.put("Indian", "Indian");
        genreConnectMapOpposite.put("Jazz", "Jazz");
        genreConnectMapOpposite.put("Alternative", "Alternative");
        genreConnectMapOpposite.put("Arabic", "Arabic");
        genreConnectMapOpposite.put("Blues", "Blues");
        genreConnectMapOpposite.put("Christian & Gospel", "Gospel");
        genreConnectMapOpposite.put("Classical", "Classical");
        genreConnectMapOpposite.put("World", "World");
        genreConnectMapOpposite.put("Reggae", "Reggae");
        genreConnectMapOpposite.put("Soundtrack", "Soundtrack");
    }
}
