/*
 * Lists the question records stored under QA_User_Questions/<user id> as a two-column staggered
 * grid of colored cards. onCreateView sets up the RecyclerView, recovers the user id from saved
 * state if the constructor did not supply it, then calls Fetching_posts. Fetching_posts builds a
 * FirebaseRecyclerAdapter over that node, starts it listening and adds a value listener that
 * refreshes the grid on each change. The adapter reverses item order, varies card heights by
 * position and routes taps to the question screen or to a profile screen. onDestroyView undoes
 * both subscriptions, so it depends on Fetching_posts having run first.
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

public class QuestionFragment extends Fragment {

    private int mCurrentPage = 1;

    // Card view types, used to vary the item heights in the staggered grid
    private static final int TYPE_1 = 0;
    /**
     * The four values equal position % 4, so getItemViewType maps positions 0, 1, 2, 3 straight
     * onto them and the height pattern repeats every four cards.
     */
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    /**
     * Key of the user whose questions are listed. Fetching_posts builds the database path from it,
     * so it must be set by the constructor or restored from the saved bundle before onCreateView
     * reaches that call.
     */
    String user_id_yo;
    SwipyRefreshLayout swipyRefreshLayout;
    PointsUpdate pointsUpdate;
    /**
     * Applied to every question text in onBindViewHolder; it is loaded once in onCreateView so
     * binding does not reopen the font asset.
     */
    Typeface font1;
    DatabaseReference mRootRef;
    private FirebaseAuth mAuth;
    private RecyclerView mPostsList;
    private int count;
    private int prev_count;
    private String last_key;
    private View mMainView;
    private static final int TOTAL_ITEMS_TO_LOAD = 50;
    private Query mNotifCount;
    /**
     * The query and its listener are kept in fields so onDestroyView can detach the listener that
     * Fetching_posts added.
     */
    private Query mQuestionsDatabase;
    private ValueEventListener mQuestionsListener;
    public static final int REQUEST_CODE = 65635;
    /**
     * Adapter that drives the grid; it is started in Fetching_posts and stopped in onDestroyView.
     */
    FirebaseRecyclerAdapter postsRecyclerViewAdapter1;
    FirebaseRecyclerAdapter postsRecyclerViewAdapter2;
    ImageButton circleButton;

    // Required empty public constructor
    public QuestionFragment() {

    }

    /**
     * This constructor sets user_id_yo, and onCreateView restores it from saved state.
     * Fetching_posts uses it as a child key.
     */
    @SuppressLint("ValidFragment")
    public QuestionFragment(String user_id_yo) {
        this.user_id_yo = user_id_yo;
    }


    /**
     * Order matters here: the RecyclerView and its spacing are configured and user_id_yo is
     * recovered before Fetching_posts runs, because that call attaches the adapter to mPostsList
     * and uses user_id_yo as a child key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mMainView = inflater.inflate(R.layout.fragment_question, container, false);
        mAuth = FirebaseAuth.getInstance();
        font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo-SemiBold.ttf");
        Typeface font2 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Exo-SemiBold.ttf");
        mRootRef = FirebaseDatabase.getInstance().getReference();
        pointsUpdate = new PointsUpdate();

        setHasOptionsMenu(true);

        mPostsList = mMainView.findViewById(R.id.posts_recycler_view);
        mPostsList.setHasFixedSize(true);
        // With a space of 16, each card gets 16 px on the left and right and 8 px below, plus 16
        // px above for adapter position 0 only.
        SpacesItemDecoration decoration = new SpacesItemDecoration(16);
        mPostsList.addItemDecoration(decoration);
        // The constructor value wins. The saved bundle is read only when the fragment was
        // recreated through the empty constructor, which leaves user_id_yo null.
        if (user_id_yo == null && savedInstanceState != null) {
            user_id_yo = savedInstanceState.getString("user_id_yo");
        }
        Fetching_posts();

        return mMainView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreateView reads, so a recreated fragment can rebuild
        // the same query.
        outState.putString("user_id_yo", user_id_yo);
    }


    /**
     * Spaces out the grid cards by filling in the per-item offsets that RecyclerView adds around
     * each child.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacesItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = mSpace;
            outRect.right = mSpace;
            // The bottom offset is mSpace minus 8; with 16 that gives 8 px under each card.
            outRect.bottom = mSpace - 8;

            // Add top margin only for the first item to avoid double space between items
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();



    }


    /*
        STARTING OF FETCHING POSTS
     */

    public void Fetching_posts() {

        // Each call builds a fresh query, adapter and value listener and overwrites these fields,
        // so onDestroyView can only detach the most recent ones.
        mQuestionsDatabase = FirebaseDatabase.getInstance().getReference().child("QA_User_Questions").child(user_id_yo);

        FirebaseRecyclerOptions firebaseRecyclerOptions1;

        firebaseRecyclerOptions1 = new FirebaseRecyclerOptions.Builder<Questions>()
                .setQuery(mQuestionsDatabase, Questions.class)
                .build();

        // FirebaseUI keeps the snapshot list in sync with the query; this subclass only changes
        // how each card is inflated, bound, typed and ordered.
        postsRecyclerViewAdapter1 = new FirebaseRecyclerAdapter<Questions, QuestionsViewHolder>(firebaseRecyclerOptions1) {
            @Override
            public QuestionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Log.d("I was called", "onCreateViewHolder");

                final View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.qa_card_2, parent, false);

                // Heights can only be scaled once the card has been measured, so the change waits
                // for the first pre-draw pass, when getHeight returns the laid-out height.
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams)layoutParams;
                                    switch (viewType) {
                                        case TYPE_1:
                                            lp.setFullSpan(false);
                                            lp.height = itemView.getHeight();
                                            break;
                                        case TYPE_2:
                                            lp.setFullSpan(false);
                                            // Example for a card measured at 400 px: TYPE_1 keeps
                                            // 400, TYPE_2 gets 300, TYPE_3 gets 360 and TYPE_4
                                            // gets 320. Integer division truncates, so 401 px
                                            // under TYPE_2 gives 1203 / 4 = 300.
                                            lp.height = (3 * itemView.getHeight()) / 4;
                                            break;
                                        case TYPE_3:
                                            lp.setFullSpan(false);
                                            lp.height = (9*itemView.getHeight())/10;
                                            break;
                                        case TYPE_4:
                                            lp.setFullSpan(false);
                                            lp.height = (4 * itemView.getHeight()) / 5;
                                            break;
                                    }
                                    // The changed heights make the layout manager's earlier column
                                    // placements stale, so invalidateSpanAssignments asks it to
                                    // recompute them.
                                    itemView.setLayoutParams(lp);
                                    ((StaggeredGridLayoutManager) ((RecyclerView)parent).getLayoutManager()).invalidateSpanAssignments();
                                }
                                // The listener removes itself so the resize runs once per inflated
                                // view. A recycled holder keeps its reduced height instead of
                                // shrinking again on every draw.
                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);

                                // Returning true lets the current frame draw.
                                return true;
                            }
                        });


                // Lets now wrap our view in our viewholder
                 return new QuestionsViewHolder(itemView);
            }

            @Override
            protected void onBindViewHolder(QuestionsViewHolder holder, final int i, Questions questions) {
                // Each field is checked for null, so a partly written record still shows whatever
                // fields it has.
                final String question = questions.getQuestion();
                String user_thumbnail = questions.getUser_thumbnail();
                String username = questions.getUsername();
                String color_back = questions.getColor_back();
                String color_text = questions.getColor_text();
                final String user_id = questions.getUid();

                if(question!=null){
                    holder.question.setText(question);
                    holder.question.setTypeface(font1);
                }
                if(user_thumbnail!=null){
                    Picasso.with(getContext()).load(user_thumbnail).into(holder.dp);
                }
                if(username!=null){
                    // Only the first space-separated word is shown, so "Ana Ruiz" becomes "Ana"; a
                    // name with no space is shown whole.
                    String [] mystring=username.split(" ");
                    holder.username.setText(mystring[0]);
                }
                // Color strings must be in a format that Color.parseColor accepts, such as
                // #RRGGBB; any other string makes it throw IllegalArgumentException during
                // binding.
                if(color_back!=null) {
                    holder.qa_fl.setBackgroundColor(Color.parseColor(color_back));
                }
                if(color_text!=null) {
                    holder.question.setTextColor(Color.parseColor(color_text));
                }

                // Tapping the card opens StoriesActivityQA with this record's question id.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getContext(), StoriesActivityQA.class);
                        i.putExtra("question_id",questions.getQuestion_id());
                        startActivity(i);

                    }
                });

                // The avatar and the username share the same routing. The signed-in user's own id
                // opens MyOwnProfile, any other id opens ProfileActivity with that id, and a
                // missing uid shows a toast.
                holder.dp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(user_id!=null && user_id.equals(mAuth.getCurrentUser().getUid().toString())){
                            Intent intent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(intent);
                        }else if(user_id!=null){
                            Intent intent = new Intent(getContext(), ProfileActivity.class);
                            intent.putExtra("user_id",user_id);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(user_id!=null && user_id.equals(mAuth.getCurrentUser().getUid().toString())){
                            Intent intent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(intent);
                        }else if(user_id!=null){
                            Intent intent = new Intent(getContext(), ProfileActivity.class);
                            intent.putExtra("user_id",user_id);
                            startActivity(intent);
                        }else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            @Override
            public int getItemViewType(int position) {
                // Positions cycle through the four types; for example, position 6 gives 6 % 4 = 2,
                // which is TYPE_3. The final return is reached only for a negative position.
                switch (position % 4) {
                    case 0: return TYPE_1;
                    case 1: return TYPE_2;
                    case 2: return TYPE_3;
                    case 3: return TYPE_4;
                }
                return TYPE_1;
            }

            // Maps display position p to snapshot index count - 1 - p. With 5 snapshots, position
            // 0 shows index 4 and position 4 shows index 0. FirebaseUI passes getItem(position) to
            // onBindViewHolder, so binding sees the reversed order.
            @Override
            public Questions getItem(int position) {
                // This method reverses the list.
                return super.getItem(getItemCount() - 1 - position);
            }
        };

        // Two vertical columns; the per-type heights set above put the two columns out of step.
        StaggeredGridLayoutManager layoutManager =
                new StaggeredGridLayoutManager(2,  StaggeredGridLayoutManager.VERTICAL);
        mPostsList.setLayoutManager(layoutManager);
        mPostsList.setAdapter(postsRecyclerViewAdapter1);
        // startListening begins syncing the snapshot list with the query; the adapter shows
        // nothing until it is called.
        postsRecyclerViewAdapter1.startListening();
        postsRecyclerViewAdapter1.notifyDataSetChanged();

        // A second listener on the same query calls notifyDataSetChanged on each change, which
        // redraws all cards. The returned listener is stored so onDestroyView can remove it.
        mQuestionsListener = mQuestionsDatabase.addValueEventListener(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(postsRecyclerViewAdapter1!=null){
                    postsRecyclerViewAdapter1.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }





    /*
        ENDING OF FETCHING POSTS
     */



    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Stops the adapter's sync and detaches the value listener when the view goes away, so no
     * callback touches the destroyed grid. Both fields are set only by Fetching_posts.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postsRecyclerViewAdapter1.stopListening();
        mQuestionsDatabase.removeEventListener(mQuestionsListener);
    }

    /**
     * Looks up the card's four views once per inflated card, so binding only has to set values.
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
    /**
     * Callback shape for reporting a clicked view together with its adapter position.
     */
    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }


}
