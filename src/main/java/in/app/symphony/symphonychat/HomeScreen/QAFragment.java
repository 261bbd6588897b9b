/*
 * Shows questions from the Firebase Realtime Database node "QA_Questions" as cards in a two-column
 * staggered grid, newest first, with a button that opens the screen for posting a new question.
 * onCreateView builds the views and calls Fetching_posts, which attaches a FirebaseRecyclerAdapter
 * to the last 100 children. A swipe on the SwipyRefreshLayout calls onRefresh, which uses
 * Fetching_more_posts to swap in a second adapter over the whole node, then scrolls five seconds
 * later using the child count that adapter's listener stored in count. Both adapters use the same
 * card layout, the same repeating four-step height pattern, reversed item order and the same click
 * routing to the question's story screen or the poster's profile. onDestroyView detaches the
 * more-posts listener and stops both adapters.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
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
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.QAFeature.QAPostQuestionActivity;
import in.app.symphony.symphonychat.QAFeature.Questions;
import in.app.symphony.symphonychat.QAFeature.StoriesActivityQA;
import in.app.symphony.symphonychat.R;

public class QAFragment extends Fragment implements SwipyRefreshLayout.OnRefreshListener{

    private View mMainView;
    private RecyclerView mPostsList;
    private FirebaseAuth mAuth;
    DatabaseReference mRootRef;
    private String mCurrent_user_id;
    Button qa_question_btn;
    private Query mQuestionsDatabase;

    /**
     * count is the number of children last reported by the more-posts listener, and prev_count is
     * the value count had at the previous delayed scroll, so onRefresh can tell whether a refresh
     * brought in new items.
     */
    private int count,prev_count;
    private String last_key;

    private Query mNotifCount;

    private ValueEventListener mMorePostsListener;

    ImageButton circleButton;
    /**
     * Page size for the first query and for the scroll target in onRefresh; with mCurrentPage
     * starting at 1 the first query asks for the last 100 children.
     */
    private static final int TOTAL_ITEMS_TO_LOAD=100;
    private int mCurrentPage=1;

    SwipyRefreshLayout swipyRefreshLayout;

    /**
     * Adapter 1 serves the first, limited query and adapter 2 the full query built on refresh;
     * each one attached replaces the list's adapter, and both are stopped before a new adapter
     * starts and again in onDestroyView.
     */
    FirebaseRecyclerAdapter postsRecyclerViewAdapter1,postsRecyclerViewAdapter2;

    public static final int REQUEST_CODE=65635;

    Typeface font1;

    /**
     * View types returned by getItemViewType in a repeating cycle of four; onPreDraw maps each to
     * a height ratio.
     */
    private static final int TYPE_1 = 0;
    private static final int TYPE_2 = 1;
    private static final int TYPE_3 = 2;
    private static final int TYPE_4 = 3;

    PointsUpdate pointsUpdate;



    /**
     * Builds the screen and starts the first load. It needs a signed-in user, since getUid is
     * called on getCurrentUser with no check. Fetching_posts runs last because it sets the layout
     * manager and adapter on mPostsList, which must already be found.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState)
    {
        mMainView=inflater.inflate(R.layout.fragment_qa, group, false);
        mAuth=FirebaseAuth.getInstance();
        // font1 is applied to each question's text when a card is bound; the button below loads
        // the same font asset separately.
        font1= Typeface.createFromAsset(getActivity().getAssets(),"fonts/Exo-SemiBold.ttf");
        mCurrent_user_id=mAuth.getCurrentUser().getUid();
        qa_question_btn=mMainView.findViewById(R.id.question_post);

        Typeface myFont1 = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Exo-SemiBold.ttf");
        qa_question_btn.setTypeface(myFont1);


        qa_question_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getContext(), QAPostQuestionActivity.class);
                startActivity(intent);
            }
        });

        mRootRef= FirebaseDatabase.getInstance().getReference();

        swipyRefreshLayout=mMainView.findViewById(R.id.swipyrefreshlayout);
        swipyRefreshLayout.setOnRefreshListener(this);

        pointsUpdate=new PointsUpdate();


        setHasOptionsMenu(true);


        mPostsList=mMainView.findViewById(R.id.posts_recycler_view);
        // Tells RecyclerView that adapter changes do not change the list's own size, so it can
        // skip relayout of the RecyclerView itself on item updates.
        mPostsList.setHasFixedSize(true);

        // Spacing in pixels; SpacesItemDecoration uses it for the sides and first-item top and
        // derives a smaller bottom gap from it.
        final SpacesItemDecoration decoration = new SpacesItemDecoration(16);

        mPostsList.addItemDecoration(decoration);

        Fetching_posts();

        return mMainView;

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
     * Handles a swipe by replacing the adapter with one over every question, then after a fixed
     * delay scrolls to where newly loaded items begin, or to the end if nothing new came in.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

        Log.e("Here","On Refereshing");
        // Captured before the page counter rises: on page 1 this is 100, the first position past
        // the 100 newest items that the first query showed.
        final int prev_page=TOTAL_ITEMS_TO_LOAD*mCurrentPage;
        mCurrentPage++;

        Fetching_more_posts();
        // The Handler is created on the UI thread that calls onRefresh, so the delayed task runs
        // there. The 5000 ms wait gives the full query's listener time to set count, and the
        // decision below reads count only when the delay ends.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // Example: with prev_count 0 and count 150, the list scrolls to position 100. If
                // count equals prev_count, or is below 100, it scrolls to count - 1, the last
                // item.
                if(count!=prev_count && count>=TOTAL_ITEMS_TO_LOAD){
                    mPostsList.scrollToPosition(prev_page);
                }
                else {
                    Log.e("here","in if");
                    mPostsList.scrollToPosition(count-1);
                }
                // Stored so the next refresh compares against this count rather than zero.
                prev_count=count;
            }
        },5000);

        // Runs at once, not inside the delayed task, so the spinner hides before the new data
        // arrives and before the scroll.
        swipyRefreshLayout.setRefreshing(false);

    }


    /**
     * Attaches the first adapter to the newest TOTAL_ITEMS_TO_LOAD * mCurrentPage children of
     * QA_Questions. Firebase orders them by key, and getItem below reverses them so the newest is
     * at the top.
     */
    public void Fetching_posts(){

        // creating adapter
        mQuestionsDatabase=FirebaseDatabase.getInstance().getReference().child("QA_Questions").limitToLast(TOTAL_ITEMS_TO_LOAD*mCurrentPage);

        // FirebaseRecyclerOptions ties the query to the Questions model class, so each child
        // snapshot is turned into a Questions object.
        FirebaseRecyclerOptions<Questions> options=new FirebaseRecyclerOptions.Builder<Questions>()
                .setQuery(mQuestionsDatabase,Questions.class)
                .build();

        postsRecyclerViewAdapter1 = new FirebaseRecyclerAdapter<Questions, QuestionsViewHolder>(options) {

            // Inflates qa_card and waits for the first pre-draw to size it, because only then has
            // the view been measured and getHeight returns its laid-out height.
            @Override
            public QuestionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Log.d("I was called","onCreateViewHolder");
                View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.qa_card, parent, false);

                //setting size of post based on which type it is
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                // Resizing only happens under staggered-grid params.
                                // setFullSpan(false) keeps each card inside one of the two columns
                                // instead of spanning both.
                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                                    // Integer math multiplies before it divides: for a measured
                                    // height of 400, TYPE_1 stays 400, TYPE_2 gives 300, TYPE_3
                                    // gives 360 and TYPE_4 gives 320.
                                    switch (viewType) {
                                        case TYPE_1:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 1 / 1;
                                            break;

                                        case TYPE_2:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 3 / 4;
                                            break;

                                        case TYPE_3:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 9 / 10;
                                            break;

                                        case TYPE_4:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 4 / 5;
                                            break;

                                        default:
                                            break;
                                    }
                                    // Setting the params again requests a new layout, and
                                    // invalidateSpanAssignments makes the grid recompute which
                                    // column each item goes into, now that heights have changed.
                                    itemView.setLayoutParams(p);
                                    ((StaggeredGridLayoutManager) ((RecyclerView) parent)
                                            .getLayoutManager()).invalidateSpanAssignments();
                                }
                                //It will remove the listener , so does not get called again

                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // Returning true lets the current draw pass go ahead. Because the
                                // listener has already removed itself, the ratio is applied once
                                // per inflated view and not again on each redraw.
                                return true;

                            }
                        }
                );


                return new QuestionsViewHolder(itemView);
            }


            // The model passed in comes from the reversed getItem below. Each field is checked for
            // null on its own, so a missing field leaves that view as it was inflated, or as it
            // was last bound if the holder is recycled.
            @Override
            protected void onBindViewHolder(QuestionsViewHolder holder, int i, final Questions questions) {

                final String question = questions.getQuestion();
                final String user_thumbnail = questions.getUser_thumbnail();
                final String username=questions.getUsername();
                final String color_back=questions.getColor_back();
                final String color_text=questions.getColor_text();
                final String user_id = questions.getUid();

                if (question!= null) {
                    holder.question.setText(question);
                    holder.question.setTypeface(font1);
                }

                if (user_thumbnail!= null) {
                    // Picasso loads the thumbnail URL in the background and sets it on the
                    // circular image view when it arrives.
                    Picasso.with(getContext()).load(user_thumbnail).into(holder.dp);
                }

                if (username!= null) {
                    // Only the first space-separated word is shown: "first second" shows "first".
                    // An empty name still splits into one empty part, so parts[0] exists.
                    String[] parts = username.split(" ");
                    holder.username.setText(parts[0]);
                }

                if(color_back!=null)
                {
                    // Color.parseColor reads forms such as "#RRGGBB" or "#AARRGGBB" and some color
                    // names. Any other string makes it throw IllegalArgumentException.
                    holder.qa_fl.setBackgroundColor(Color.parseColor(color_back));
                }

                if(color_text!=null)
                {
                    holder.question.setTextColor(Color.parseColor(color_text));

                }

                // Tapping a card opens StoriesActivityQA. Each field of the question is passed as
                // its own extra rather than as one serialized object.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        Intent intent = new Intent(getContext(),StoriesActivityQA.class);

                        //seriliazing questions class objects

                        intent.putExtra("question_id", questions.getQuestion_id());
                        intent.putExtra("color_text", questions.getColor_text());
                        intent.putExtra("color_back", questions.getColor_back());
                        intent.putExtra("question", questions.getQuestion());
                        intent.putExtra("post_key", questions.getPost_key());
                        intent.putExtra("uid", questions.getUid());
                        intent.putExtra("user_thumbnail", questions.getUser_thumbnail());
                        intent.putExtra("username", questions.getUsername());
                        intent.putExtra("time", questions.getTime());
                        // post_type is passed as an int extra, unlike the other extras, which are
                        // the question's fields.
                        intent.putExtra("post_type", 7);
                        startActivity(intent);

                    }
                });

                // Routing by poster id: the signed-in user's own id opens MyOwnProfile, any other
                // id opens ProfileActivity with that id as an extra, and a null id only shows a
                // toast.
                holder.dp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (user_id != null && user_id.equals(mCurrent_user_id)) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if(user_id!=null){

                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        }

                        else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The name label routes to a profile exactly as the avatar does.
                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (user_id != null && user_id.equals(mCurrent_user_id)) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if(user_id!=null){

                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        }

                        else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }

            // Cycles types by position, so positions 0, 4 and 8 get TYPE_1 and position 6 (6 % 4 =
            // 2) gets TYPE_3. That gives neighbouring cards different heights in the grid.
            @Override
            public int getItemViewType(int position) {

                switch (position % 4){
                    case 0:
                        return TYPE_1;

                    case 1:
                        return TYPE_2;

                    case 2:
                        return TYPE_3;

                    case 3:
                        return TYPE_4;



                    // Never reached for a non-negative position, since position % 4 is always
                    // between 0 and 3.
                    default:
                        return TYPE_1;
                }

            }

            // Reverses the order: with 5 items, position 0 reads snapshot index 4 and position 4
            // reads index 0, so the last child Firebase returns appears first.
            @Override
            public Questions getItem(int position) {
                return super.getItem(getItemCount() - 1 - position);
            }

        };

        // Two vertical columns. A new manager is set on each load, so span assignments start
        // fresh.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mPostsList.setLayoutManager(staggeredGridLayoutManager);
        mPostsList.setAdapter(postsRecyclerViewAdapter1);
        // startListening attaches the adapter's own listener to the query, and items appear as
        // snapshots arrive.
        postsRecyclerViewAdapter1.startListening();

        postsRecyclerViewAdapter1.notifyDataSetChanged();

        // A further value listener on the same query redraws the whole list on every change, on
        // top of the adapter's item-level updates. It is not kept in a field.
        mQuestionsDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(postsRecyclerViewAdapter1!=null)
                    postsRecyclerViewAdapter1.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


    }

    /**
     * Replaces whatever adapter is showing with one over every child of QA_Questions. The old
     * listener has to be removed before mQuestionsDatabase is reassigned, because
     * removeEventListener must be called on the query it was added to.
     */
    public void Fetching_more_posts(){

        if(mMorePostsListener!=null)
            mQuestionsDatabase.removeEventListener(mMorePostsListener);
        // Both adapters are stopped so that only the new one keeps receiving database events.
        if(postsRecyclerViewAdapter1!=null)
            postsRecyclerViewAdapter1.stopListening();
        if(postsRecyclerViewAdapter2!=null)
            postsRecyclerViewAdapter2.stopListening();

        // No limitToLast here, so the query reads every child under the node.
        mQuestionsDatabase = FirebaseDatabase.getInstance()
                .getReference().child("QA_Questions");


        FirebaseRecyclerOptions<Questions> options=new FirebaseRecyclerOptions.Builder<Questions>()
                .setQuery(mQuestionsDatabase,Questions.class)
                .build();


        // The second adapter creates, binds, types and orders cards exactly as the first one does.
        postsRecyclerViewAdapter2 = new FirebaseRecyclerAdapter<Questions, QuestionsViewHolder>(options) {

            @Override
            public QuestionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                Log.d("I was called","onCreateViewHolder");
                View itemView = LayoutInflater.from(getContext())
                        .inflate(R.layout.qa_card, parent, false);

                //setting size of post based on which type it is
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                                    // Same height ratios as the first adapter, for example 400
                                    // becoming 300 for TYPE_2.
                                    switch (viewType) {
                                        case TYPE_1:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 1 / 1;
                                            break;

                                        case TYPE_2:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 3 / 4;
                                            break;

                                        case TYPE_3:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 9 / 10;
                                            break;

                                        case TYPE_4:
                                            p.setFullSpan(false);
                                            p.height = itemView.getHeight() * 4 / 5;
                                            break;

                                        default:
                                            break;
                                    }
                                    // Resizing and invalidating span assignments keeps the grid's
                                    // columns consistent with the new heights.
                                    itemView.setLayoutParams(p);
                                    ((StaggeredGridLayoutManager) ((RecyclerView) parent)
                                            .getLayoutManager()).invalidateSpanAssignments();
                                }
                                //It will remove the listener , so does not get called again

                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                // The listener is already removed, so each inflated card is
                                // resized once.
                                return true;

                            }
                        }
                );


                return new QuestionsViewHolder(itemView);
            }


            // Each field is checked for null as in the first adapter, and names are cut to the
            // first word.
            @Override
            protected void onBindViewHolder(QuestionsViewHolder holder, int i, final Questions questions) {

                final String question = questions.getQuestion();
                final String user_thumbnail = questions.getUser_thumbnail();
                final String username=questions.getUsername();
                final String color_back=questions.getColor_back();
                final String color_text=questions.getColor_text();
                final String user_id=questions.getUid();

                if(question!=null)
                {
                    holder.question.setText(question);
                    holder.question.setTypeface(font1);
                }

                if (user_thumbnail!= null) {
                    Picasso.with(getContext()).load(user_thumbnail).into(holder.dp);
                }

                if (username!= null) {
                    String[] parts = username.split(" ");
                    holder.username.setText(parts[0]);
                }

                if(color_back!=null)
                {
                    // Takes the same color strings as the first adapter; text that parseColor
                    // cannot read throws.
                    holder.qa_fl.setBackgroundColor(Color.parseColor(color_back));
                }

                if(color_text!=null)
                {
                    holder.question.setTextColor(Color.parseColor(color_text));

                }

                // Opens the question's story screen with the same extras as the first adapter.
                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getContext(),StoriesActivityQA.class);

                        intent.putExtra("question_id", questions.getQuestion_id());
                        intent.putExtra("color_text", questions.getColor_text());
                        intent.putExtra("color_back", questions.getColor_back());
                        intent.putExtra("question", questions.getQuestion());
                        intent.putExtra("post_key", questions.getPost_key());
                        intent.putExtra("uid", questions.getUid());
                        intent.putExtra("user_thumbnail", questions.getUser_thumbnail());
                        intent.putExtra("username", questions.getUsername());
                        intent.putExtra("time", questions.getTime());
                        intent.putExtra("post_type", 7);
                        startActivity(intent);

                    }
                });

                // Same profile routing: own id, other id or null.
                holder.dp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (user_id != null && user_id.equals(mCurrent_user_id)) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if(user_id!=null){

                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        }

                        else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                holder.username.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (user_id != null && user_id.equals(mCurrent_user_id)) {

                            Intent profileIntent = new Intent(getContext(), MyOwnProfile.class);
                            startActivity(profileIntent);

                        } else if(user_id!=null){

                            Intent profileIntent = new Intent(getContext(), ProfileActivity.class);
                            profileIntent.putExtra("user_id", user_id);
                            startActivity(profileIntent);

                        }

                        else {
                            Toast.makeText(getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }

            @Override
            public int getItemViewType(int position) {

                // Same four-step cycle of types by position.
                switch (position % 4){
                    case 0:
                        return TYPE_1;

                    case 1:
                        return TYPE_2;

                    case 2:
                        return TYPE_3;

                    case 3:
                        return TYPE_4;



                    default:
                        return TYPE_1;
                }

            }

            // Same reversal: the newest child is shown at position 0.
            @Override
            public Questions getItem(int position) {
                return super.getItem(getItemCount() - 1 - position);
            }


        };

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        mPostsList.setLayoutManager(staggeredGridLayoutManager);
        mPostsList.setAdapter(postsRecyclerViewAdapter2);
        // Starts syncing the full query before the value listener below is added.
        postsRecyclerViewAdapter2.startListening();
        postsRecyclerViewAdapter2.notifyDataSetChanged();

        // Kept in a field so it can be removed on the next refresh and in onDestroyView. It stores
        // the node's total child count, for example 230, which onRefresh reads after its delay.
        mMorePostsListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                count=(int)dataSnapshot.getChildrenCount();
                if(postsRecyclerViewAdapter2!=null)
                    postsRecyclerViewAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mQuestionsDatabase.addValueEventListener(mMorePostsListener);


    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Detaches the stored listener and nulls it so a later Fetching_more_posts does not try to
     * remove it twice, then stops both adapters so no database events reach views that no longer
     * exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mMorePostsListener!=null) {
            mQuestionsDatabase.removeEventListener(mMorePostsListener);
            mMorePostsListener=null;
        }
        if(postsRecyclerViewAdapter1!=null)
            postsRecyclerViewAdapter1.stopListening();
        if(postsRecyclerViewAdapter2!=null)
            postsRecyclerViewAdapter2.stopListening();
    }

    /**
     * Looks up the card's child views once per inflated card, and onBindViewHolder reuses them
     * every time the holder is bound.
     */
    public static class QuestionsViewHolder extends RecyclerView.ViewHolder{
        View mView;
        TextView username;
        CircleImageView dp;
        AppCompatTextView question;
        FrameLayout qa_fl;

        public QuestionsViewHolder(View itemView) {
            super(itemView);
            mView=itemView;
            dp=mView.findViewById(R.id.qa_dp);
            username=mView.findViewById(R.id.qa_user_name);
            question=mView.findViewById(R.id.question_tv);
            qa_fl=mView.findViewById(R.id.qa_fl);

        }


    }


    /**
     * Adds mSpace pixels on the left and right of every card, a bottom gap of mSpace - 8, and a
     * top gap only above adapter position 0.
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
            // With the 16 passed in onCreateView this is 8 pixels. A space below 8 would make the
            // offset negative.
            outRect.bottom = mSpace-8;

            // Only position 0 gets top spacing, so in the two-column grid the first card in the
            // second column starts without it.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = mSpace;
            }
        }
    }

    public interface RecyclerViewClickListener{
        void recyclerViewListClicked(View v, int position);

    }

}
