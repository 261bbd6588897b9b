/*
 * Shows a leaderboard of up to 50 entries read from the "quiz_points_bol_week" database node,
 * ordered by each entry's "point_string" child. onCreate sets everything up in order: the layout,
 * the analytics tracker and the fonts, then navigation to LeaderBoardBol. It then builds a
 * FirebaseRecyclerAdapter that binds each entry into a Quiz_pointsViewholder row and opens the
 * matching profile on tap. A separate value listener on the same query forces a full rebind on
 * each change, and onDestroy detaches both the adapter and that listener.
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

public class LeaderBoardBolWeekly extends AppCompatActivity {
    TextView LeaderBoardBolWeekly_tv;
    Typeface font1, font2;
    private RecyclerView points_list;
    FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter;
    private String mCurrent_user_id;
    //Query
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points_bol_week").orderByChild("point_string").limitToFirst(50);
    ImageView goTOAllTimeIV;
    TextView goTOAllTimeTV;
    private DatabaseReference mroot = FirebaseDatabase.getInstance().getReference();

    Tracker mTracker;
    /**
     * Kept so onDestroy can remove the exact listener instance added in onCreate; without it the
     * listener would keep firing for this query after the screen is gone.
     */
    private ValueEventListener points_listener;

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = "LeaderBoardBolWeekly";
        // The tracker is fetched from the application in onCreate; the hit is sent on every return
        // to the foreground, not just on first launch.
        if (mTracker!=null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with startListening and addValueEventListener in onCreate, which set up both the
        // adapter and points_listener before the activity can reach this point.
        Quiz_points_RecyclerViewAdapter.stopListening();
        quiz_points_list.removeEventListener(points_listener);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_bol_weekly);

        SymphonyChat application = (SymphonyChat)getApplication();
        mTracker = application.getDefaultTracker();

        //Font work==============================================
        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");

        LeaderBoardBolWeekly_tv = findViewById(R.id.leaderboard_tv);
        LeaderBoardBolWeekly_tv.setTypeface(font2);

        goTOAllTimeIV = findViewById(R.id.imageView3);
        goTOAllTimeTV = findViewById(R.id.textView3);

        // The image and the text both open LeaderBoardBol, giving two tap targets for one action.
        goTOAllTimeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaderBoardBolWeekly.this,LeaderBoardBol.class);
                startActivity(intent);
            }
        });
        goTOAllTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaderBoardBolWeekly.this,LeaderBoardBol.class);
                startActivity(intent);
            }
        });


        points_list = findViewById(R.id.points_recyclerview);
        // Tells the RecyclerView its own size does not change when items change, letting it skip a
        // relayout on each update.
        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Requires a signed-in user, since getCurrentUser() returns null otherwise; the uid read
        // here is later compared to each row's key to choose which profile screen opens.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();

        FirebaseRecyclerOptions<quiz_points> options = new FirebaseRecyclerOptions.Builder<quiz_points>()
                .setQuery(quiz_points_list,quiz_points.class)
                .build();

        Quiz_points_RecyclerViewAdapter = new FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder>(options) {
            @Override
            public Quiz_pointsViewholder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderboard_card,parent,false);

                return new Quiz_pointsViewholder(view);
            }

            @Override
            protected void onBindViewHolder(final Quiz_pointsViewholder holder, final int position, quiz_points model) {

                // Stops RecyclerView from reusing this holder for another position, so each row's
                // image load and click listener stay tied to the entry first bound to it.
                holder.setIsRecyclable(false);

                final int point = model.getPoint();
                // The child node's key serves as the user id; the model itself is only read for
                // point, name and thumbnail.
                final String uid = getRef(position).getKey();
                final String name = model.getName();

                holder.set_user_dp(model.getThumb_image(),getApplicationContext());
                holder.user_name.setTypeface(font1);
                holder.rank_tv.setTypeface(font1);
                holder.user_point.setTypeface(font1);
                holder.set_user_point(point);
                holder.set_user_name(name);
                // Alternates row backgrounds by parity, and setRank receives position + 1 so the
                // first adapter position (0) reads as rank 1.
                holder.setColor(position);
                holder.setRank(position + 1);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping your own entry opens MyOwnProfile and any other entry with a key
                        // opens ProfileActivity, both passing the key as "user_id"; a null key
                        // falls through to a toast.
                        if(mCurrent_user_id.equals(uid)){
                            Intent settings_intent = new Intent(getApplicationContext(),MyOwnProfile.class);
                            settings_intent.putExtra("user_id",uid);
                            startActivity(settings_intent);
                        }
                        else if(uid!= null){
                            Intent adduser_intent = new Intent(getApplicationContext(),ProfileActivity.class);
                            adduser_intent.putExtra("user_id",uid);
                            startActivity(adduser_intent);
                        }
                        else{
                            Toast.makeText(getApplicationContext(),"Oops, unable to view this profile!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        };

        points_list.setAdapter(Quiz_points_RecyclerViewAdapter);
        // Starts the adapter's own query listener, which stays active until stopListening in
        // onDestroy rather than onStop.
        Quiz_points_RecyclerViewAdapter.startListening();

        // The assignment inside the call both registers the listener and stores it in
        // points_listener for removal in onDestroy; every data change then triggers
        // notifyDataSetChanged, rebinding all visible rows.
        quiz_points_list.addValueEventListener(points_listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(Quiz_points_RecyclerViewAdapter!=null)
                    Quiz_points_RecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Holds the views of one leaderboard_card row, looked up once in the constructor so the set_
     * methods can fill them directly.
     */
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
            rank_tv =view.findViewById(R.id.serial_no);

        }

        void set_user_dp(String thumb_image, final Context ctx){
            // Shows the avatar drawable until the thumbnail URL finishes loading into the circular
            // image view.
            Picasso.with(ctx).load(thumb_image).placeholder(R.drawable.avatar).into(user_dp);
        }

        void set_user_name(String name){
            user_name.setText(name);
        }

        void set_user_point(int point){
            // Appends a unit suffix, so a point value of 120 displays as "120 pts.".
            user_point.setText(String.valueOf(point) + " pts.");
        }

        public void setColor(int position) {
            // Position 0 gets the first color, 1 the second and 2 the first again, giving striped
            // rows; adapter positions are non-negative, so no other case arises.
            switch(position%2) {
                case 0:
                    relativeLayout.setBackgroundColor(Color.parseColor("#aa000000"));
                    break;

                case 1:
                    relativeLayout.setBackgroundColor(Color.parseColor("#cc6a57d3"));
                    break;
            }

        }

        /**
         * Despite the parameter name, callers pass the 1-based rank, which is shown as plain text;
         * for example, adapter position 4 is shown as "5".
         */
        public void setRank(int position) {
            rank_tv.setText(""+position );
        }
    }

}
