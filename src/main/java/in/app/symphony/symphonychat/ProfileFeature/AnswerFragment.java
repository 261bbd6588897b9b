/*
 * Shows the answers a given user has posted, read from the "QA_User_Answers/<user id>" database
 * node, as a two-column staggered grid of cards with the newest first. onCreateView inflates the
 * layout, restores the user id from saved state when the constructor did not supply it, sets up
 * the list and then calls Fetching_posts. Fetching_posts builds a FirebaseRecyclerAdapter, starts
 * it listening and adds a second value listener that refreshes the adapter on every change.
 * onDestroyView stops the adapter and removes that listener, so both live only as long as the
 * view. Tapping a card opens the question's stories screen, and tapping the avatar or name opens
 * either the signed-in user's own profile or the other user's profile.
 */
package in.app.symphony.symphonychat.ProfileFeature;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.QAFeature.Questions;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;
import in.app.symphony.symphonychat.R;

public class AnswerFragment extends Fragment {


    private RecyclerView mPostsList;
    private View mMainView;

    Typeface font1;



    private Query mQuestionsDatabase;
    private ValueEventListener mQuestionsListener;
    private Query mNotifCount;
    private FirebaseAuth mAuth;

    /**
     * Page number and page size for incremental loading; Fetching_posts reads the whole node at
     * once and does not consult them.
     */
    private int mCurrentPage = 1;
    private static final int TOTAL_ITEMS_TO_LOAD = 50;
    FirebaseRecyclerAdapter postsRecyclerViewAdapter1;
    FirebaseRecyclerAdapter postsRecyclerViewAdapter2;



    private String last_key;
    private int count = 0;

    public static final int REQUEST_CODE = 65635;

    private int prev_count=0;


    /**
     * The different view types.
     */
    private static final int TYPE_1 = 0;
    /**
     * Together with TYPE_1, these are the four values getItemViewType cycles through, one per
     * position modulo 4, and each selects a different height fraction in onPreDraw.
     */
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    ImageButton circleButton;
    SwipyRefreshLayout swipyRefreshLayout;



    DatabaseReference mRootRef;
    PointsUpdate pointsUpdate;

    /**
     * Id of the user whose answers are listed, used as the child key under "QA_User_Answers"; it
     * has to be set before Fetching_posts runs.
     */
    String user_id_yo;

    /**
     * Used when the system recreates the fragment; in that case user_id_yo stays null until
     * onCreateView reads it back from the saved Bundle.
     */
    public AnswerFragment(){}

    /**
     * The user id is kept in this field and restored from saved state in onCreateView, where
     * Fetching_posts reads it.
     */
    @SuppressLint("ValidFragment")
    public AnswerFragment(String user_id_yo){
        this.user_id_yo=user_id_yo;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mMainView = inflater.inflate(R.layout.fragment_question, container, false);
        mAuth = FirebaseAuth.getInstance();
        // font1 is kept in a field because onBindViewHolder applies it to every question text.
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo-SemiBold.ttf");
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo-SemiBold.ttf");
        mRootRef = FirebaseDatabase.getInstance().getReference();
        pointsUpdate = new PointsUpdate();
        setHasOptionsMenu(true);

        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        // Declares that adapter changes do not resize the RecyclerView itself, so item inserts and
        // removals skip a full re-measure of the list.
        mPostsList.setHasFixedSize(true);
        // With 16 the cards get 16 px at the sides and 8 px at the bottom, and only the first card
        // gets 16 px on top.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);



        // The value is restored only when the constructor did not set it, which is the case after
        // recreation through the no-arg constructor.
        if (user_id_yo == null && savedInstanceState != null) {
            user_id_yo = savedInstanceState.getString("user_id_yo");
        }
        // Runs on every view creation; onDestroyView undoes exactly what this call sets up, so a
        // recreated view does not pile up listeners.
        Fetching_posts();

        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the id here is what lets a recreated fragment find the same user again in
        // onCreateView.
        outState.putString("user_id_yo", user_id_yo);
    }



    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();


    }





    /**
     * Non-static inner class, so each instance holds a reference to the fragment.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            // Example: with mSpace 16, left and right are 16 and bottom is 8.
            outRect.bottom = mSpace-8;


            // Add top margin only for the first item to avoid double space between items
            if(parent.getChildAdapterPosition(view) == 0) {
                // Only adapter position 0 gets the top offset; in the two-column grid the card at
                // position 1 starts without one.
                outRect.top = mSpace;
            }
        }

    }

    /**
     * Needs mPostsList and user_id_yo to be set first; it replaces the adapter and layout manager
     * on the list each time it is called.
     */
    public void Fetching_posts(){

        // The query has no ordering, so children arrive in key order, and the adapter's getItem
        // override reverses that order for display.
        mQuestionsDatabase = FirebaseDatabase.getInstance().getReference().child("QA_User_Answers").child(user_id_yo);

        FirebaseRecyclerOptions options =
                new FirebaseRecyclerOptions.Builder<Questions>()
                        .setQuery(mQuestionsDatabase, Questions.class)
                        .build();


        postsRecyclerViewAdapter1=new FirebaseRecyclerAdapter<Questions, QuestionsViewHolder>(options) {
            @Override
            public QuestionsViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                Log.d("I was called", "onCreateViewHolder");
                View view = LayoutInflater.from(getContext()).inflate(R.layout.qa_card, parent, false);
                final int viewType1 = viewType;
                final View view1 = view;
                // Scale the item height once by view type to stagger the grid
                view.getViewTreeObserver().addOnPreDrawListener( new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw () {
                        int itemType = viewType1;
                        ViewGroup.LayoutParams layoutParams = view1.getLayoutParams();
                        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                            StaggeredGridLayoutManager.LayoutParams p =
                                    (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                            switch (itemType) {
                                case TYPE_1:
                                    p.setFullSpan(false);
                                    // Multiplying before dividing keeps integer math exact enough;
                                    // a card measured at 400 px becomes 400, 300, 360 or 320 px
                                    // for TYPE_1 to TYPE_4.
                                    p.height = view1.getHeight() * 1 / 1;
                                    break;
                                case TYPE_2:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight() * 3 / 4;
                                    break;
                                case TYPE_3:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight() * 9 / 10;
                                    break;
                                case TYPE_4:
                                    p.setFullSpan(false);
                                    p.height = view1.getHeight() * 4 / 5;
                                    break;
                            }
                            view1.setLayoutParams(p);
                            // Heights changed after layout, so the staggered manager is told to
                            // recompute which column each item goes into.
                            RecyclerView.LayoutManager lm = ((RecyclerView) parent).getLayoutManager();
                            ((StaggeredGridLayoutManager) lm).invalidateSpanAssignments();
                        }
                        // Removing the listener makes the scaling happen once per created view;
                        // left in place, each frame would shrink the already-shrunk height again.
                        view1.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Returning true lets the current frame draw.
                        return true;
                    }
                });

                return new QuestionsViewHolder(view);
            }






            @Override
            protected void onBindViewHolder(QuestionsViewHolder holder, int position, final Questions questions) {

                // Each field below is applied only when present, so a record missing one field
                // still shows the others.
                final String question = questions.getQuestion();
                final String user_thumbnail = questions.getUser_thumbnail();
                final String username = questions.getUsername();
                final String color_back = questions.getColor_back();
                final String color_text = questions.getColor_text();

                final String user_id = questions.getUid();



                if (question != null) {
                    holder.question.setText(question);
                    holder.question.setTypeface(font1);
                }

                if (user_thumbnail != null) {
                    Picasso.with(getContext()).load(user_thumbnail).into(holder.dp);
                }

                if (username != null) {
                    // Only the first word is shown, so a name like "first second" displays as
                    // "first".
                    String[] name = username.split(" ");
                    holder.username.setText(name[0]);
                }

                if (color_back != null) {
                    // Color.parseColor takes values such as "#RRGGBB" or "#AARRGGBB" and throws
                    // IllegalArgumentException for text it cannot parse.
                    holder.qa_fl.setBackgroundColor(Color.parseColor(color_back));
                }

                if (color_text != null) {
                    holder.question.setTextColor(Color.parseColor(color_text));
                }



                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {



                        Intent stories_intent = new Intent(getContext(), StoriesActivityQA.class);
                        // The stories screen gets only the question id and looks up the rest
                        // itself.
                        stories_intent.putExtra("question_id", questions.getQuestion_id());
                        startActivity(stories_intent);


                    }
                });

                holder.dp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A uid equal to the signed-in user's opens MyOwnProfile; any other uid is
                        // passed to ProfileActivity, and a missing uid only shows a toast.
                        if (user_id != null && user_id.equals(mAuth.getCurrentUser().getUid().toString())) {


                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if (user_id != null) {
                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);
                        } else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });

                // Same three-way routing as the avatar, so tapping the name or the picture leads
                // to the same screen.
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (user_id != null && user_id.equals(mAuth.getCurrentUser().getUid().toString())) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);


                        } else if (user_id != null) {
                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);
                        } else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }


                    }
                });


            }

            @Override
            public int getItemViewType(int position) {
                // Positions 0, 4, 8… give TYPE_1; 1, 5, 9… give TYPE_2, and so on. Because a
                // view's height is fixed when it is created, a recycled holder only ever rebinds
                // to a position of the same type.
                switch(position % 4) {
                    case 0:
                        return TYPE_1;
                    case 1:
                        return TYPE_2;
                    case 2:
                        return TYPE_3;
                    case 3:
                        return TYPE_4;
                    // this should never happen
                    default:
                        return TYPE_1;
                }
            }


            // Items are shown newest first
            @Override
            public Questions getItem(int position) {
                // Maps display position to snapshot index in reverse: with 5 items, position 0
                // reads index 4 and position 4 reads index 0.
                return super.getItem(getItemCount() - 1 - position);
            }


        };






        // Two columns that scroll vertically; the varying card heights produce the staggered look.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);


        mPostsList.setLayoutManager(gridLayoutManager);
        mPostsList.setAdapter(postsRecyclerViewAdapter1);
        // startListening begins loading the query's snapshots into the adapter.
        postsRecyclerViewAdapter1.startListening();
        postsRecyclerViewAdapter1.notifyDataSetChanged();

        // The returned listener is kept so onDestroyView can detach this exact instance.
        mQuestionsListener = mQuestionsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // Forces a full rebind on any change under the node, on top of the adapter's own
                // item-level updates.
                if(postsRecyclerViewAdapter1!=null){
                    postsRecyclerViewAdapter1.notifyDataSetChanged();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Mirrors Fetching_posts: the adapter stops listening and the extra value listener is
        // removed, so the next onCreateView starts from a clean state.
        postsRecyclerViewAdapter1.stopListening();
        mQuestionsDatabase.removeEventListener(mQuestionsListener);
    }



    /**
     * Looks up the card's child views once per holder so binding does not have to search the
     * layout again.
     */
    public static class QuestionsViewHolder extends RecyclerView.ViewHolder {
        View mView;
        CircleImageView dp;
        TextView username;
        AppCompatTextView question;
        FrameLayout qa_fl;


        public QuestionsViewHolder(View itemView) {
            super(itemView);
            mView = itemView;

            dp = mView.findViewById(R.id.qa_dp);
            username = mView.findViewById(R.id.qa_user_name);
            question = mView.findViewById(R.id.question_tv);
            qa_fl = mView.findViewById(R.id.qa_fl);
        }
    }




    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }



}
