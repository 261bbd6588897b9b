/*
 * Shows a ranked list of up to 50 entries from the "quiz_points_int_week" database node, ordered
 * by their "point_string" child, in a RecyclerView fed by a FirebaseRecyclerAdapter. onCreate
 * builds the adapter and a second value listener on the same Query field. onDestroy detaches both
 * from that field, so the query object is what ties listening and cleanup together. Each row's
 * rank and background colour come from its adapter position. Tapping a row opens a profile screen,
 * using the row's database key as the user id. The header image and text both open LeaderBoardInt,
 * and each resume reports a screen view to the analytics tracker.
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

public class LeaderBoardIntWeekly extends AppCompatActivity {

    private RecyclerView points_list;

    /**
     * Created in onCreate and left null until then, which is why onDestroy and the refresh
     * listener check it before use.
     */
    FirebaseRecyclerAdapter <quiz_points, Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter;

    /**
     * The one query shared by the adapter options and the refresh listener. It sorts ascending by
     * "point_string" and keeps the first 50 children, so row order follows the string ordering of
     * that child rather than the numeric "point" value shown on each card.
     */
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points_int_week").orderByChild("point_string").limitToFirst(50);
    private DatabaseReference mroot = FirebaseDatabase.getInstance().getReference();
    private String mCurrent_user_id;
    /**
     * Holds the listener returned by addValueEventListener so that onDestroy can pass the same
     * instance to removeEventListener on the same query.
     */
    private ValueEventListener mRankRefreshListener;

    Typeface font1, font2;
    Tracker mTracker;

    TextView LeaderBoardIntWeekly_tv;

    ImageView goTOAllTimeIV;
    TextView goTOAllTimeTV;

    @Override
    protected void onResume() {
        super.onResume();
        // mTracker is only assigned in onCreate from the application object, so the check skips
        // reporting if that lookup gave null. The screen name must be set before send so the hit
        // is recorded under this screen.
        if (mTracker != null) {

            mTracker.setScreenName("LeaderBoardIntWeekly");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's database listener and removes the extra refresh listener before the
        // activity goes away. Otherwise they would keep firing into views that no longer exist.
        if (Quiz_points_RecyclerViewAdapter != null) {
            Quiz_points_RecyclerViewAdapter.stopListening();
        }
        if (mRankRefreshListener != null) {
            quiz_points_list.removeEventListener(mRankRefreshListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_int_weekly);

        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();

        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");

        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");

        LeaderBoardIntWeekly_tv = findViewById(R.id.leaderboard_tv);
        LeaderBoardIntWeekly_tv.setTypeface(font2);

        goTOAllTimeIV = findViewById(R.id.imageView3);
        goTOAllTimeTV = findViewById(R.id.textView3);

        // The image and the text beside it do the same thing, opening LeaderBoardInt as a new
        // activity on top of this one.
        goTOAllTimeIV.setOnClickListener(
                new View.OnClickListener() {
                         public void onClick(View v) {
                             Intent i = new Intent(LeaderBoardIntWeekly.this, LeaderBoardInt.class);
                             startActivity(i);
                         }
                     }
        );


        goTOAllTimeTV.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent i = new Intent(LeaderBoardIntWeekly.this, LeaderBoardInt.class);
                        startActivity(i);
                    }
                }
        );


        points_list = findViewById(R.id.points_recyclerview);
        // Row cards come from a fixed layout, so the list's own size does not change with its
        // contents and RecyclerView can skip re-measuring on updates.
        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Read once here and compared against each row's key on click. getCurrentUser() is
        // dereferenced directly, so a signed-in user is assumed when this screen opens.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();


        // FirebaseUI maps each child of the query into a quiz_points object through the given
        // class, and the adapter keeps its item list in query order.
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
                    // Holders are never reused, so every bind works on a freshly inflated card and
                    // no image, text or colour can carry over from another row.
                    holder.setIsRecyclable(false);

                    final int Points = model.getPoint();

                    // The row's database key, not a field of the model, is used as the user id.
                    // Each child under the node is therefore expected to be keyed by a user id.
                    final String uid = getRef(position).getKey();

                    final String User_name = model.getName();

                    holder.set_user_dp(model.getThumb_image(),getApplicationContext());

                    holder.user_name.setTypeface(font1);
                    holder.rank_tv.setTypeface(font1);
                    holder.user_point.setTypeface(font1);


                    holder.set_user_point(Points);
                    holder.set_user_name(User_name);

                    // Both colour and rank use the same zero-based position. For example, position
                    // 0 shows rank "1" with the even-row colour, and position 1 shows rank "2"
                    // with the odd-row colour.
                    holder.setColor(position);
                    holder.setRank(position+1);

                    holder.view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // Branch order matters. The user's own row opens MyOwnProfile, any
                            // other non-null key opens ProfileActivity, and only a null key falls
                            // through to the toast. Both screens receive the key under the
                            // "user_id" extra.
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
        // The adapter only loads and tracks rows after startListening, and stopListening in
        // onDestroy is its counterpart.
        Quiz_points_RecyclerViewAdapter.startListening();


        // A full-value listener on the same query fires on any change within the top 50. It then
        // rebinds every row, so ranks and alternating colours are recomputed from the new
        // positions after entries move.
        mRankRefreshListener = quiz_points_list.addValueEventListener(new ValueEventListener() {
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
     * Holds the views of one leaderboard card, looked up once in the constructor, with small
     * setters that fill them from a row's data.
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

        /**
         * Picasso shows the placeholder avatar while the thumbnail URL loads.
         */
        void set_user_dp(String thumb_image, Context context){
            Picasso.with(context).load(thumb_image).placeholder(R.drawable.avatar).into(user_dp);
        }

        void set_user_name(String user_name_s){
            user_name.setText(user_name_s);
        }

        void set_user_point(int point){
            // Appends the unit to the number, for example 120 becomes "120 pts.".
            user_point.setText(String.valueOf(point)+" pts.");
        }

        // Alternates the card background between even and odd rows
        public void setColor(int position) {

            // Only 0 and 1 can occur for the non-negative positions the adapter passes. For
            // example, position 4 gives 0 and takes the first colour, and position 7 gives 1 and
            // takes the second.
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
            // The caller passes position+1, so this shows a one-based rank as plain text.
            rank_tv.setText(position + "");
        }
    }
}
