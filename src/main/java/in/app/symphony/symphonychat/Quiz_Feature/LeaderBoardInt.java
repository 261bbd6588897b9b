/*
 * Shows a leaderboard of up to 50 entries from the "quiz_points_int" database node, sorted by each
 * entry's "point_string" child. onCreate builds the screen in sequence: the layout, the analytics
 * tracker and the fonts, then the list, the signed-in user's id and the links to
 * LeaderBoardIntWeekly. It then creates a FirebaseRecyclerAdapter that fills one
 * Quiz_pointsViewholder per entry and routes taps to a profile screen. A value listener on the
 * same query also forces full rebinds on changes, and onDestroy stops the adapter and removes that
 * listener.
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

public class LeaderBoardInt extends AppCompatActivity {
    TextView LeaderBoardInt_tv;
    Typeface font1, font2;
    private RecyclerView points_list;
    FirebaseRecyclerAdapter<quiz_points, Quiz_pointsViewholder> Quiz_points_RecyclerViewAdapter;
    private String mCurrent_user_id;
    //Query
    private Query quiz_points_list = FirebaseDatabase.getInstance().getReference().child("quiz_points_int").orderByChild("point_string").limitToFirst(50);
    ImageView goTOWeeklyIV;
    TextView goTOWeeklyTV;
    private DatabaseReference mroot = FirebaseDatabase.getInstance().getReference();

    Tracker mTracker;
    /**
     * Assigned from the return value of addValueEventListener, which is the same listener passed
     * in, so onDestroy can detach it.
     */
    private ValueEventListener quiz_points_listener;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both shutdown calls mirror the setup in onCreate; leaving either active would keep
        // database callbacks running for a destroyed activity.
        Quiz_points_RecyclerViewAdapter.stopListening();
        quiz_points_list.removeEventListener(quiz_points_listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String screenName = "LeaderBoardInt";
        // A null tracker skips reporting; when one is present, a screen view named
        // "LeaderBoardInt" is recorded on each resume.
        if (mTracker!=null) {
            mTracker.setScreenName(screenName);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_board_int);

        SymphonyChat application = (SymphonyChat)getApplication();
        mTracker = application.getDefaultTracker();

        //Font work==============================================
        font1 = Typeface.createFromAsset(getAssets(), "fonts/Exo-Regular.ttf");
        font2 = Typeface.createFromAsset(getAssets(), "fonts/Exo-SemiBold.ttf");

        LeaderBoardInt_tv = findViewById(R.id.leaderboard_tv);
        LeaderBoardInt_tv.setTypeface(font2);


        points_list = findViewById(R.id.points_recyclerview);
        // Lets the RecyclerView skip resizing itself when entries are added or removed.
        points_list.setHasFixedSize(true);
        points_list.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // Throws if nobody is signed in, because getCurrentUser() then returns null; the id is
        // needed later to tell the viewer's own row from the others.
        mCurrent_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        goTOWeeklyIV = findViewById(R.id.imageView3);
        goTOWeeklyTV = findViewById(R.id.textView3);



        // The image and the label share the same action, opening LeaderBoardIntWeekly.
        goTOWeeklyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaderBoardInt.this,LeaderBoardIntWeekly.class);
                startActivity(intent);
            }
        });
        goTOWeeklyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LeaderBoardInt.this,LeaderBoardIntWeekly.class);
                startActivity(intent);
            }
        });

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

                // With recycling disabled, each holder keeps the click listener and uid captured
                // for its own position instead of being rebound to another entry.
                holder.setIsRecyclable(false);

                final int point = model.getPoint();
                // The entry's database key is used as the user id passed to the profile screens;
                // it is never read from the model.
                final String uid = getRef(position).getKey();
                final String name = model.getName();

                // Fonts are reapplied on every bind because the typefaces are held by the
                // activity, not the holder.
                holder.set_user_dp(model.getThumb_image(),getApplicationContext());
                holder.user_name.setTypeface(font1);
                holder.rank_tv.setTypeface(font1);
                holder.user_point.setTypeface(font1);
                holder.set_user_point(point);
                holder.set_user_name(name);
                holder.setColor(position);
                holder.setRank(position + 1);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Order matters: the own-profile check runs first, so the viewer's entry
                        // goes to MyOwnProfile even though it also has a non-null key; other keys
                        // go to ProfileActivity, and a missing key shows a toast.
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
        // From here the adapter tracks the query on its own until stopListening in onDestroy.
        Quiz_points_RecyclerViewAdapter.startListening();

        quiz_points_listener = quiz_points_list.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // notifyDataSetChanged rebinds every row on each change to the query, on top of
                // the adapter's own per-item updates.
                if(Quiz_points_RecyclerViewAdapter!=null)
                    Quiz_points_RecyclerViewAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    /**
     * Caches the views of one leaderboard_card row so that binding writes straight into them.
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
            // Picasso loads the thumbnail asynchronously and shows the avatar drawable in the
            // meantime.
            Picasso.with(ctx).load(thumb_image).placeholder(R.drawable.avatar).into(user_dp);
        }

        void set_user_name(String name){
            user_name.setText(name);
        }

        void set_user_point(int point){
            // For example, 75 points renders as "75 pts.".
            user_point.setText(String.valueOf(point) + " pts.");
        }

        public void setColor(int position) {
            // Even positions take the first background and odd positions the second, so rows
            // alternate; for example, 0, 2 and 4 share one color.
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
         * Receives position + 1 from onBindViewHolder, so the value is already a 1-based rank; the
         * empty-string concatenation only turns the int into text.
         */
        public void setRank(int position) {
            rank_tv.setText(""+position );
        }
    }

}
