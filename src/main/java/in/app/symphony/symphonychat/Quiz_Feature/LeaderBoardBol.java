/*
 * Shows a leaderboard of up to 50 entries from quiz_points_bol, ordered by their point_string
 * child. Each row shows an avatar, name and points, a rank taken from its position, and an
 * alternating background. A FirebaseRecyclerAdapter binds the query to the list, and a separate
 * value listener on the same query calls notifyDataSetChanged on every change. Both are started in
 * onCreate and released in onDestroy. Tapping a row opens the user's own profile when the row key
 * is the current uid, and another user's profile otherwise; an image and a label both open the
 * weekly board.
 */
package in.app.symphony.symphonychat.Quiz_Feature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class LeaderBoardBol extends AppCompatActivity {
    private RecyclerView points_list;
    Typeface font1;
    Typeface font2;
    TextView LeaderBoardBol_tv;
    Tracker mTracker;

    private String mCurrent_user_id;

    ImageView goTOWeeklyIV;
    TextView goTOWeeklyTV;

    FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter ;
    private DatabaseReference mroot= FirebaseDatabase.getInstance().getReference();
    /**
     * The database compares string values lexicographically, so ordering by point_string puts "10"
     * before "9". limitToFirst(50) keeps the first 50 in that ascending order, and the row keys
     * are treated as user ids.
     */
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points_bol").orderByChild("point_string").limitToFirst(50);
    private ValueEventListener quiz_points_listener;
    @Override
    protected void onResume() {
        super.onResume();
        if(mTracker!=null)
        {
            mTracker.setScreenName("LeaderboardBol");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {
        // Both the adapter and the extra listener hold listeners on the query; without this
        // cleanup they keep firing after the activity is gone. The null checks cover an onCreate
        // that ended before they were assigned.
        super.onDestroy();
        if (Quiz_points_RecyclerViewAdapter != null) {
            Quiz_points_RecyclerViewAdapter.stopListening();
        }
        if (quiz_points_listener != null) {
            quiz_points_list.removeEventListener(quiz_points_listener);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_bol);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");

        LeaderBoardBol_tv=findViewById(R.id.leaderboard_tv);
        LeaderBoardBol_tv.setTypeface(font2);
        points_list=findViewById(R.id.points_recyclerview);
        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        // Requires a signed-in user; the uid is compared with row keys to choose which profile
        // screen a tap opens.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        goTOWeeklyIV= findViewById(R.id.imageView3);
        goTOWeeklyTV= findViewById(R.id.textView3);

        // The image and the label below open the same weekly leaderboard.
        goTOWeeklyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bolweeklyIntent = new Intent(LeaderBoardBol.this,LeaderBoardBolWeekly.class);
                startActivity(bolweeklyIntent);
            }
        });

        goTOWeeklyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bolweeklyIntent = new Intent(LeaderBoardBol.this,LeaderBoardBolWeekly.class);
                startActivity(bolweeklyIntent);
            }
        });



        FirebaseRecyclerOptions<quiz_points> options =
                new FirebaseRecyclerOptions.Builder<quiz_points>()
                        .setQuery(quiz_points_list, quiz_points.class)
                        .build();



        Quiz_points_RecyclerViewAdapter = new FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder>(options) {
            @Override
            public Quiz_pointsViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_card,parent,false);

                return new Quiz_pointsViewholder(itemView);
            }

            @Override
            protected void onBindViewHolder(@NonNull final Quiz_pointsViewholder viewholder, final int position, @NonNull final quiz_points model) {
                // Holders are not reused, so each bind works on a freshly created row view.
                viewholder.setIsRecyclable(false);

                final int point=model.getPoint();
                // The node key of the row, used as the user id for the profile screens.
                final String uid=getRef(position).getKey();
                final String name=model.getName();

                viewholder.set_user_dp(model.getThumb_image(),LeaderBoardBol.this.getApplicationContext());
                viewholder.user_name.setTypeface(font1);
                viewholder.rank_tv.setTypeface(font1);
                viewholder.user_point.setTypeface(font1);
                viewholder.set_user_point(point);
                viewholder.set_user_name(name);
                // Even positions get the dark background and odd ones the purple one. The rank is
                // position + 1, so the top row reads 1.
                viewholder.setColor(position);
                viewholder.setRank(position+1);
                viewholder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mCurrent_user_id is non-null here, so equals is safe to call even when
                        // uid is null; a null uid falls to the toast branch.
                        if(mCurrent_user_id.equals(uid))
                        {

                            Intent p = new Intent(getApplicationContext(),MyOwnProfile.class);
                            p.putExtra("user_id", uid);
                            startActivity(p);
                        }else
                        {
                            if(uid!=null)
                            {
                                Intent p = new Intent(getApplicationContext(),ProfileActivity.class);
                                p.putExtra("user_id", uid);
                                startActivity(p);
                            }else{
                                Toast.makeText(getApplicationContext(),"Oops, unable to view this profile!",Toast.LENGTH_SHORT).show();

                            }
                        }

                    }
                });
            }
        };
        points_list.setAdapter(Quiz_points_RecyclerViewAdapter);
        Quiz_points_RecyclerViewAdapter.startListening();
        // A second listener on the same query forces a full refresh on every data change, on top
        // of the adapter's own per-item updates.
        quiz_points_listener = quiz_points_list.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if(Quiz_points_RecyclerViewAdapter != null) {
                    Quiz_points_RecyclerViewAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }


    /**
     * Caches the views of one leaderboard_card row so binding does not search the layout again.
     */
    public static class Quiz_pointsViewholder extends RecyclerView.ViewHolder{
        TextView user_name;
        TextView user_point;
        TextView rank_tv;
        RelativeLayout  relativeLayout;
        CircleImageView user_dp;
        View view;

        public Quiz_pointsViewholder(View itemView) {
            super(itemView);
            view=itemView;
            user_dp=view.findViewById(R.id.leaderboard_user_dp);
            user_name=view.findViewById(R.id.leaderboard_user_name);
            user_point=view.findViewById(R.id.leaderboard_points);
            relativeLayout=view.findViewById(R.id.leaderboard_card_rl);
            rank_tv = view.findViewById(R.id.serial_no);

        }
        void set_user_dp(String image_url, Context context)
        {
            // Picasso shows the avatar drawable until the image loads.
            Picasso.with(context).load(image_url).placeholder(R.drawable.avatar).into(user_dp);
        }

        void set_user_name(String user_name_msg)
        {
            user_name.setText(user_name_msg);
        }

        void set_user_point(int user_points)
        {
            // For example, 120 becomes "120 pts.".
            user_point.setText(String.valueOf(user_points )+ " pts.");
        }

        public void setColor(int position) {
            // These are #AARRGGBB strings: aa and cc are alpha, so both backgrounds are partly
            // transparent. Positions are non-negative, so position % 2 is always 0 or 1.
            switch (position%2){
                case 0:
                    relativeLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                    break;
                case 1:
                    relativeLayout.setBackgroundColor(Color.parseColor("#cc6a57d3"));

                    break;
            }
        }
        public void setRank(int rank){
            // Concatenating with "" turns the int into text; setText(int) would instead treat the
            // number as a string resource id.
            rank_tv.setText(""+rank);
        }
    }
}
