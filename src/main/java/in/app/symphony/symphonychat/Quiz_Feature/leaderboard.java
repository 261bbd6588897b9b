/*
 * Shows a ranked list of up to 50 entries from the "quiz_points" database node, ordered by their
 * "point_string" child, in a RecyclerView fed by a FirebaseRecyclerAdapter. onCreate builds the
 * adapter and a second value listener on the same Query field, and onDestroy detaches both from
 * that field. Each row's rank and background colour follow its adapter position. Tapping a row
 * opens a profile screen keyed by the row's database key. The header image and text both open
 * leaderboard_weekly, and each resume reports a screen view to the analytics tracker.
 */
package in.app.symphony.symphonychat.Quiz_Feature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.SymphonyChat;

public class leaderboard extends AppCompatActivity {

    private RecyclerView points_list;
    TextView leaderboard_tv;

    FirebaseRecyclerAdapter <quiz_points, Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter;

    /**
     * Shared by the adapter options and the refresh listener. It sorts ascending by the
     * "point_string" child and keeps the first 50, so order follows that string child rather than
     * the numeric point shown on the cards.
     */
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points").orderByChild("point_string").limitToFirst(50);
    private DatabaseReference mroot = FirebaseDatabase.getInstance().getReference();
    private String mCurrent_user_id;
    /**
     * Kept so that onDestroy can remove exactly this listener from the same query it was added to.
     */
    private ValueEventListener quiz_points_listener;

    Typeface font1, font2;
    Tracker mTracker;

    ImageView goTOWeeklyIV;
    TextView goTOWeeklyTV;

    @Override
    protected void onResume() {
        super.onResume();
        // mTracker comes from the application in onCreate, so the check skips reporting when that
        // lookup gave null. The screen name is set before the hit is sent.
        if (mTracker != null) {

            mTracker.setScreenName("leaderboard");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the adapter's listener and the extra value listener are detached here, so neither
        // keeps delivering updates after the activity is gone.
        Quiz_points_RecyclerViewAdapter.stopListening();
        quiz_points_list.removeEventListener(quiz_points_listener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.leaderboard);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");

        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");

        leaderboard_tv = findViewById(R.id.leaderboard_tv);

        leaderboard_tv.setTypeface(font2);

        points_list = findViewById(R.id.points_recyclerview);
        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Read once and compared against each row's key on click. getCurrentUser() is dereferenced
        // directly, so a signed-in user is assumed here.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        goTOWeeklyIV = findViewById(R.id.imageView3);
        goTOWeeklyTV = findViewById(R.id.textView3);

        // The image and the text beside it both open leaderboard_weekly on top of this activity.
        goTOWeeklyIV.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent i = new Intent(leaderboard.this, leaderboard_weekly.class);
                        startActivity(i);
                    }
                }
        );


        goTOWeeklyTV.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(leaderboard.this, leaderboard_weekly.class);
                        startActivity(i);
                    }
                }
        );

        // FirebaseUI turns each child returned by the query into a quiz_points object, and the
        // adapter keeps them in query order.
        FirebaseRecyclerOptions <quiz_points> options =
                new FirebaseRecyclerOptions.Builder <quiz_points>()
                        .setQuery(quiz_points_list, quiz_points.class)
                        .build();


        Quiz_points_RecyclerViewAdapter =  new FirebaseRecyclerAdapter <quiz_points, Quiz_pointsViewholder>(options) {

            @Override
            public Quiz_pointsViewholder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_card, parent, false);

                return new Quiz_pointsViewholder(view);
            }

            @Override
            protected void onBindViewHolder(Quiz_pointsViewholder holder, final int position, quiz_points model) {
                // Holders are never reused, so each bind starts from a freshly inflated card and
                // nothing carries over from another row.
                holder.setIsRecyclable(false);

                final int Points = model.getPoint();

                // The child's database key serves as the user id passed to the profile screens, so
                // each child is expected to be keyed by a user id.
                final String uid = getRef(position).getKey();

                final String User_name = model.getName();

                holder.set_user_dp(model.getThumb_image(),getApplicationContext());

                holder.user_name.setTypeface(font1);
                holder.rank_tv.setTypeface(font1);
                holder.user_point.setTypeface(font1);


                holder.set_user_point(Points);
                holder.set_user_name(User_name);


                // Colour and rank both come from the zero-based position. For example, position 2
                // takes the even-row colour and shows rank "3".
                holder.setColor(position);
                holder.setRank(position+1);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The user's own row opens MyOwnProfile, any other non-null key opens
                        // ProfileActivity, and a null key shows the toast instead. Both screens
                        // get the key as the "user_id" extra.
                        if(mCurrent_user_id.equals(uid)){

                            Intent intent = new Intent(getApplicationContext(),MyOwnProfile.class);
                            intent.putExtra("user_id",uid);
                            startActivity(intent);

                        } else if(uid != null){

                            Intent intent = new Intent(getApplicationContext(),ProfileActivity.class);
                            intent.putExtra("user_id",uid);
                            startActivity(intent);


                        } else {
                            Toast.makeText(getApplicationContext(),"Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        points_list.setAdapter(Quiz_points_RecyclerViewAdapter);

        // The adapter only starts loading and tracking rows once listening begins.
        Quiz_points_RecyclerViewAdapter.startListening();

        // Fires with the whole top-50 result on any change. It then rebinds every row so ranks and
        // alternating colours match the new positions after entries reorder.
        quiz_points_listener = quiz_points_list.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(Quiz_points_RecyclerViewAdapter != null){
                    Quiz_points_RecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

    }

    /**
     * Holds one card's views, found once in the constructor, plus setters that fill them from a
     * row.
     */
    public static class Quiz_pointsViewholder extends RecyclerView.ViewHolder{

        View view;
        TextView user_name,user_point,rank_tv;
        CircleImageView user_dp;
        RelativeLayout relativeLayout;

        public Quiz_pointsViewholder(View itemView) {
            super(itemView);
            view = itemView;
            user_dp = view.findViewById(R.id.leaderboard_user_dp);
            user_name = view.findViewById(R.id.leaderboard_user_name);
            user_point = view.findViewById(R.id.leaderboard_points);
            relativeLayout = view.findViewById(R.id.leaderboard_card_rl);
            rank_tv = view.findViewById(R.id.serial_no);
        }

        void set_user_dp(String thumb_image, Context context){
            // The placeholder avatar stays visible until the thumbnail URL finishes loading.
            Picasso.with(context).load(thumb_image).placeholder(R.drawable.avatar).into(user_dp);
        }

        void set_user_name(String user_name_s){
            user_name.setText(user_name_s);
        }

        void set_user_point(int point){
            // Adds the unit to the number, for example 45 becomes "45 pts.".
            user_point.setText(String.valueOf(point)+" pts.");
        }

        // Alternates the card background between even and odd rows
        public void setColor(int position) {

            // Adapter positions are non-negative, so the remainder is 0 or 1. For example,
            // position 6 takes the first colour and position 3 the second.
            switch(position % 2) {

                case 0:

                    relativeLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                    break;

                case 1:

                    relativeLayout.setBackgroundColor(Color.parseColor("#cc6a57d3"));
                    break;
            }
        }

        public void setRank(int position) {
            // Receives position+1 from the adapter, so the first row shows "1".
            rank_tv.setText(position + "");
        }


    }
}
