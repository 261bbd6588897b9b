/*
 * Lets the signed-in user enter the music-match pool once they have picked a gender and a
 * favourite genre, provided they still have matches left. On creation it reads the user's
 * remaining match count and, separately, their profile fields, both with single-value reads whose
 * callbacks fill shared fields. The gender radio group and the genre grid fill the remaining
 * fields. Tapping next writes one entry map to four database indexes one after another and then
 * opens the matching screen. The profile read and the user's choices must have arrived before that
 * tap, because the map is built from whatever the fields hold at that moment.
 */
package in.app.symphony.symphonychat.MusicMatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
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
import in.app.symphony.symphonychat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the user's choices and profile values in plain fields that the asynchronous listeners fill
 * in. The next-step handler reads them later, so their values depend on which callbacks have
 * already run.
 */
public class RegisterMusicMatch extends AppCompatActivity {
    Button more_music_matches_btn,next_step;
    DatabaseReference mRootRef,mUserRef;
    /**
     * gender and fav_genre stay null until the user picks a value. The next-step handler uses null
     * to mean not yet chosen.
     */
    String mCurrentUserId,gender,fav_genre;
    String device_token,image,status, thumb_image,type, name;

    DropdownMenu dropdownMenu;
    /**
     * Built by the field initializer, so the grid's items exist before onCreate runs and before
     * dropDownStuff wraps them in the adapter.
     */
    private ArrayList<DropdownListItem> list2 = createGenreList();

    private GridViewAdapter mGridViewAdapter;
    /**
     * Maps each grid label to the genre string stored in the database. Its keys must cover every
     * label in list2.
     */
    Map genreConnectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_music_match);
        dropDownStuff();
        // dropDownStuff has already run above and does not touch mRootRef, so setting the
        // reference after it is fine.
        mRootRef= FirebaseDatabase.getInstance().getReference();
        more_music_matches_btn=findViewById(R.id.more_matches_step);
        next_step=findViewById(R.id.next_step);
        // Assumes a signed-in user, because getCurrentUser() is dereferenced directly.
        mCurrentUserId= FirebaseAuth.getInstance().getCurrentUser().getUid();
        mUserRef=mRootRef.child("Users").child(mCurrentUserId);
        final TextView textView_no_of_matches=findViewById(R.id.no_of_music_matches);
        mRootRef.child("music_match_left").child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Starts at 2 so that a user with no record gets the same allowance that the else
                // branch writes for them.
                int matchesLeft=2;
                if(snapshot.exists()){
                    // Firebase returns stored whole numbers as Long, hence the cast before
                    // narrowing to int.
                    matchesLeft=((Long)snapshot.child("no").getValue()).intValue();
                    if(matchesLeft==1){
                        textView_no_of_matches.setText("You have "+matchesLeft+" Music Match");
                    }else {
                        textView_no_of_matches.setText("You have "+matchesLeft+" Music Matches");
                    }
                    // With zero or fewer matches left, the next button is hidden and replaced by
                    // the button that leads to getting more matches.
                    if(matchesLeft<1){
                        more_music_matches_btn.setVisibility(View.VISIBLE);
                        more_music_matches_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent=new Intent(RegisterMusicMatch.this,GetMusicMatches.class);
                                startActivity(intent);
                            }
                        });
                        next_step.setVisibility(View.GONE);
                    }

                }else {
                    // The snapshot is missing, but its ref still points at
                    // music_match_left/<uid>/no, so this creates the record with the default of 2.
                    DatabaseReference ref=snapshot.child("no").getRef();
                    ref.setValue(2);
                    textView_no_of_matches.setText("You have 2 Music Matches");
                }
                // A user with 0 matches gets no click handler at all. A user with no record gets
                // one because matchesLeft kept its default of 2.
                if(matchesLeft!=0){
                    next_step.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Both checks run independently, so two toasts can appear. Only the
                            // combined check below starts the writes.
                            if(gender==null){
                                Toast.makeText(getApplicationContext(),"Please select Gender",Toast.LENGTH_SHORT).show();
                            }
                            if(fav_genre==null){
                                Toast.makeText(getApplicationContext(),"Please select your favorite genre",Toast.LENGTH_SHORT).show();
                            }
                            if(gender!=null && fav_genre!=null){
                                final Map myMap = new HashMap();
                                // A fresh value in [0.0, 1.0) is drawn on each tap and stored with
                                // the entry alongside the profile fields.
                                Double randomValue = Math.random();
                                // The profile values come from the mUserRef read. If that read has
                                // not returned yet, these are still null.
                                myMap.put("device_token", device_token);
                                myMap.put("image", image);
                                myMap.put("thumb_image", thumb_image);
                                myMap.put("name", name);
                                myMap.put("status", status);
                                myMap.put("type", type);
                                myMap.put("fav_genre",fav_genre);
                                myMap.put("gender", gender);
                                myMap.put("random", randomValue);
                                // Write the entry to each index in turn, then open the matching screen
                                mRootRef.child("music_match_entire").child(mCurrentUserId).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // A failed write stops the chain, but writes that already
                                        // succeeded stay in place. A retry rewrites all four paths
                                        // with a new random value.
                                        if(!task.isSuccessful()){
                                            Toast.makeText(getApplicationContext(),"Could not save your entry, please try again",Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // Indexes the entry under
                                        // music_match_gender_wise/<gender>/<uid>, where gender is
                                        // "male" or "female".
                                        mRootRef.child("music_match_gender_wise").child(gender).child(mCurrentUserId).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if(!task.isSuccessful()){
                                                    Toast.makeText(getApplicationContext(),"Could not save your entry, please try again",Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // fav_genre is the mapped value, not the label. For
                                                // example, "R&B/Soul" contains a slash, so child()
                                                // treats it as two path segments and the entry lands
                                                // at music_match_genre_wise/R&B/Soul/<uid>.
                                                mRootRef.child("music_match_genre_wise").child(fav_genre).child(mCurrentUserId).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if(!task.isSuccessful()){
                                                            Toast.makeText(getApplicationContext(),"Could not save your entry, please try again",Toast.LENGTH_SHORT).show();
                                                            return;
                                                        }
                                                        // This combined index nests genre under gender, for
                                                        // example
                                                        // music_match_genre_gender/female/Jazz/<uid>.
                                                        mRootRef.child("music_match_genre_gender").child(gender).child(fav_genre).child(mCurrentUserId).setValue(myMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if(!task.isSuccessful()){
                                                                    Toast.makeText(getApplicationContext(),"Could not save your entry, please try again",Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                Intent intent=new Intent(getApplicationContext(),MatchingActivity.class);
                                                                startActivity(intent);
                                                                // finish() takes this screen off the back stack, so
                                                                // pressing back from the matching screen does not
                                                                // return to registration.
                                                                finish();
                                                            }
                                                        });

                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                                }
                            }
                    });
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // On cancellation next_step gets no click handler, so the user cannot continue
                // until the screen is reopened.
                Toast.makeText(getApplicationContext(),"Could not load your Music Matches. Please try again.",Toast.LENGTH_SHORT).show();
            }
        });




        // This read runs in parallel with the match-count read. Each field is set only when its
        // child exists, so an absent field stays null.
        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.child("device_token").exists()){
                    device_token=snapshot.child("device_token").getValue().toString();
                }
                if(snapshot.child("image").exists()){
                    image=snapshot.child("image").getValue().toString();
                }
                if(snapshot.child("status").exists()){
                    status=snapshot.child("status").getValue().toString();
                }
                if(snapshot.child("thumb_image").exists()){
                    thumb_image=snapshot.child("thumb_image").getValue().toString();
                }
                if(snapshot.child("type").exists()) {
                    type = snapshot.child("type").getValue().toString();
                }
                if(snapshot.child("name").exists()) {
                    name = snapshot.child("name").getValue().toString();
                }
            }

            // Errors here are ignored, and the profile fields keep their null defaults.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        RadioRealButton radioRealButton_male = findViewById(R.id.radio_btn1);
        RadioRealButton radioRealButton_female = findViewById(R.id.radio_btn2);
        RadioRealButtonGroup radioRealButtonGroup = findViewById(R.id.radioRealButtonGroup);
        // Position 0 maps to "male" and 1 to "female". Any other position leaves gender unchanged.
        radioRealButtonGroup.setOnPositionChangedListener(new RadioRealButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(RadioRealButton button, int currentPosition, int lastPosition) {
                if(currentPosition==0){
                    gender="male";
                }
                if(currentPosition==1){
                    gender="female";
                }
            }
        });


    }

    /**
     * Ids 0 to 11 follow list order. The texts are display labels that double as keys into
     * genreConnectMap, so renaming one here needs the matching key changed there.
     */
    private ArrayList<DropdownListItem> createGenreList() {
        ArrayList<DropdownListItem> list = new ArrayList<>();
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
    private void dropDownStuff(){
        // The map is filled first because the grid's click handler looks labels up in it.
        initializeGenreConnectMap();
        dropdownMenu = findViewById(R.id.dropdown_menu);
        mGridViewAdapter = new GridViewAdapter(this.getApplicationContext(), list2);

        // Inflated without a parent because the view becomes the dropdown's popup content when it
        // is added at the end of this method.
        View v = getLayoutInflater().inflate(R.layout.ddm_custom_content, null, false);
        GridView mGridView = v.findViewById(R.id.ddm_custom_content_gv);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter records the tapped position as selected and returns that item, which
                // drives both the title and the stored genre.
                DropdownListItem selItem = mGridViewAdapter.setSelectedItem(position);
                // An empty item restores the placeholder title, and any other item shows its own
                // label.
                dropdownMenu.setCurrentTitle(selItem.isEmptyItem() ? "SELECT GENRE" : selItem.getText());
                dropdownMenu.dismissCurrentPopupWindow();
                // Only a real genre updates fav_genre. Selecting the placeholder leaves any
                // earlier choice in place.
                if(!selItem.getText().equals("SELECT GENRE")){
                    // Translates the label to its stored form, for example "HipHop" gives
                    // "Hip-Hop/Rap" and "Gospel" gives "Christian & Gospel". The "" + prefix would
                    // turn a label missing from the map into the text "null".
                    fav_genre=""+genreConnectMap.get(selItem.getText());
                }
            }
        });

        dropdownMenu.add("SELECT GENRE", v);



    }


    /**
     * Several keys, such as "Arabic", "Classical", "World", "Soundtrack" and "Select", have no
     * item in createGenreList, so the grid never looks them up.
     */
    private void initializeGenreConnectMap(){
        genreConnectMap=new HashMap();
        genreConnectMap.put("Select","");
        genreConnectMap.put("Pop","Pop");
        genreConnectMap.put("Rock","Rock");
        genreConnectMap.put("Dance","Dance");
        genreConnectMap.put("Country","Country");
        genreConnectMap.put("HipHop","Hip-Hop/Rap");
        genreConnectMap.put("Indian","Indian");
        genreConnectMap.put("R&B/Soul","R&B/Soul");
        genreConnectMap.put("Indian","Indian");
        genreConnectMap.put("Jazz","Jazz");
        genreConnectMap.put("Alternative","Alternative");
        genreConnectMap.put("Arabic","Arabic");
        genreConnectMap.put("Blues","Blues");
        genreConnectMap.put("Gospel","Christian & Gospel");
        genreConnectMap.put("Classical","Classical");
        genreConnectMap.put("World","World");
        genreConnectMap.put("Reggae","Reggae");
        genreConnectMap.put("Soundtrack","Soundtrack");
    }



}
