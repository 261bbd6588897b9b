/*
 * Shows the weekly quiz leaderboard as a list of up to 50 entries from the "quiz_points_week"
 * node, plus an image and a label that both open the all-time leaderboard. onCreate builds a
 * FirebaseRecyclerAdapter over a query sorted by "point_string" and starts it. It also attaches a
 * value listener on the same query that rebinds the list on each change, and onDestroy detaches
 * both. Each row shows a picture, name, points and a rank equal to its zero-based position plus
 * one. A tap opens the user's own profile when the row key matches the signed-in id, and another
 * user's profile otherwise.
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

public class leaderboard_weekly extends AppCompatActivity {

    private RecyclerView points_list;
    /**
     * Sorts the children by their "point_string" child in ascending order and keeps only the first
     * 50. The adapter and the extra value listener share this one query object, so onDestroy can
     * detach the listener from it.
     */
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points_week").orderByChild("point_string").limitToFirst(50);
    private DatabaseReference mroot = FirebaseDatabase.getInstance().getReference();
    FirebaseRecyclerAdapter<quiz_points,Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter;
    Typeface font1, font2;
    TextView leaderboard_tv;

    private String mCurrent_user_id;

    ImageView goTOAllTimeIV;
    TextView goTOAllTimeTV;
    Tracker mTracker;
    /**
     * Keeps the instance returned by addValueEventListener so that exactly this one can be passed
     * to removeEventListener in onDestroy.
     */
    private ValueEventListener quiz_points_listener;

    /**
     * Sends a screen-view hit on every resume, including returns from the all-time board or a
     * profile, whenever the application supplied a tracker.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if(mTracker!=null) {
            mTracker.setScreenName("leaderboard_weekly");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }

    }

    /**
     * Relies on onCreate having assigned both the adapter and the listener; the two calls end the
     * two live subscriptions on the query.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Quiz_points_RecyclerViewAdapter.stopListening();
        quiz_points_list.removeEventListener(quiz_points_listener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_weekly);

        SymphonyChat application = (SymphonyChat)getApplication();
        mTracker = application.getDefaultTracker();

        font1 = Typeface.createFromAsset(getAssets(),"fonts/Exo-Regular.ttf");
        font2 = Typeface.createFromAsset(getAssets(),"fonts/Exo-SemiBold.ttf");

        leaderboard_tv = findViewById(R.id.leaderboard_tv);
        leaderboard_tv.setTypeface(font2);

        goTOAllTimeIV = findViewById(R.id.imageView3);
        goTOAllTimeTV = findViewById(R.id.textView3);

        // The image and the label start the same all-time leaderboard activity, and this screen
        // stays on the back stack beneath it.
        goTOAllTimeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(leaderboard_weekly.this,leaderboard.class);
                startActivity(intent);
            }
        });

        goTOAllTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(leaderboard_weekly.this,leaderboard.class);
                startActivity(intent);
            }
        });

        points_list = findViewById(R.id.points_recyclerview);

        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // Requires a signed-in user, because getCurrentUser() returns null otherwise and this call
        // would throw. The id is read once and compared with each row's key on tap.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseRecyclerOptions<quiz_points>options = new FirebaseRecyclerOptions.Builder<quiz_points>().setQuery(quiz_points_list,quiz_points.class).build();

        Quiz_points_RecyclerViewAdapter = new FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder>(options) {

            @Override
            public Quiz_pointsViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_card,parent,false);
                return new Quiz_pointsViewholder(view);
            }

            @Override
            protected void onBindViewHolder(Quiz_pointsViewholder holder, int position, quiz_points model) {
                // Keeps this holder out of recycling, so RecyclerView does not reuse its row view
                // for another position.
                holder.setIsRecyclable(false);
                final int point = model.getPoint();
                // The user id is the database key of the row's snapshot, not a field of the model.
                final String uid = getRef(position).getKey();
                final String name = model.getName();
                holder.set_user_dp(model.getThumb_image(),getApplicationContext());

                holder.user_name.setTypeface(font1);
                holder.rank_tv.setTypeface(font1);
                holder.user_point.setTypeface(font1);

                holder.set_user_point(point);
                holder.set_user_name(name);
                // Position is zero-based. Position 3 gives 3 % 2 = 1, so the row gets the second
                // background colour and shows rank 4.
                holder.setColor(position);
                holder.setRank(position+1);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mCurrent_user_id is non-null here, so equals(null) is false and a null
                        // key reaches the toast branch instead of throwing.
                        if(mCurrent_user_id.equals(uid)){
                            Intent max_points_person_intent = new Intent(getApplicationContext(),MyOwnProfile.class);
                            max_points_person_intent.putExtra("user_id",uid);
                            startActivity(max_points_person_intent);
                        }
                        else if(uid!=null) {
                            Intent profile_intent = new Intent(getApplicationContext(),ProfileActivity.class);
                            profile_intent.putExtra("user_id",uid);
                            startActivity(profile_intent);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"Oops, unable to view this profile!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };
        points_list.setAdapter(Quiz_points_RecyclerViewAdapter);
        Quiz_points_RecyclerViewAdapter.startListening();

        // Runs alongside the adapter's own listener. Each time the query result changes,
        // notifyDataSetChanged rebinds every visible row; errors reaching onCancelled are ignored.
        quiz_points_listener = quiz_points_list.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (Quiz_points_RecyclerViewAdapter != null) {
                    Quiz_points_RecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    public static class Quiz_pointsViewholder extends RecyclerView.ViewHolder{

        View view;
        CircleImageView user_dp;
        TextView user_name;
        TextView user_point;
        RelativeLayout relativeLayout;
        TextView rank_tv;

        public Quiz_pointsViewholder(View itemView) {
            super(itemView);
            view = itemView;
            user_dp = view.findViewById(R.id.leaderboard_user_dp);
            user_name = view.findViewById(R.id.leaderboard_user_name);
            user_point = view.findViewById(R.id.leaderboard_points);
            relativeLayout = view.findViewById(R.id.leaderboard_card_rl);
            rank_tv = view.findViewById(R.id.serial_no);
        }

        /**
         * Picasso shows the avatar drawable until the image at dp has loaded.
         */
        void set_user_dp(String dp, final Context context){
            Picasso
                    .with(context)
                    .load(dp)
                    .placeholder(R.drawable.avatar)
                    .into(user_dp);
        }

        void set_user_name(String name){
            user_name.setText(name);
        }

        void set_user_point(int points){
            // Appends a fixed suffix, so 120 becomes "120 pts.".
            user_point.setText(String.valueOf(points)+" pts.");
        }

        /**
         * Alternates the card background by parity: even positions get the first colour and odd
         * positions the second. RecyclerView positions are non-negative, so position % 2 is only 0
         * or 1.
         */
        public void setColor(int position){
            switch (position%2){
                case 0: relativeLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                    break;
                case 1: relativeLayout.setBackgroundColor(Color.parseColor("#cc6a57d3"));
                    break;
            }
        }
        /**
         * The caller passes position + 1, so the text is the one-based rank, for example "1" for
         * the top row.
         */
        public void setRank(int position){
            rank_tv.setText(position+"");
        }

    }



}
