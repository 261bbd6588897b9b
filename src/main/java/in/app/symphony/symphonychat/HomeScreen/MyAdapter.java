/*
 * Shows one row per list item with the person's name, their thumbnail and a follow button, and
 * lets the signed-in user follow that person or send them a follow request through Firebase
 * Realtime Database. Creating a holder loads the signed-in user's id, name and thumbnail into
 * fields, and binding later reads them. Binding reads the listed user's node, sets the row from
 * it, then chains three reads of the current user's follow data, each able to change the button's
 * state. Tapping the button writes follow or request entries for both users in two multi-path
 * updates, one after the other.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.PointsUpdate;
import in.app.symphony.symphonychat.ProfileFeature.MyOwnProfile;
import in.app.symphony.symphonychat.ProfileFeature.ProfileActivity;
import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Follow-button state is kept only on the button itself: its text is read back through getText()
 * to decide whether a click listener is attached.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    /**
     * The adapter keeps the caller's list reference, not a copy, so getItemCount and binding
     * always see the list's current contents.
     */
    private List<ListItem> listItems;

    /**
     * Set in onCreateViewHolder, not in the constructor; binding relies on them being set because
     * a holder is always created before it is bound.
     */
    DatabaseReference mUsersDatabaseRef;
    private String mCurrentUserId;
    DatabaseReference mCurrentUserFollowDatabase;
    DatabaseReference mCurrentUserFollowRelationsDatabase;
    private Context context;
    /**
     * Receives the follower's and the followed user's ids after a direct follow completes.
     */
    PointsUpdate pointsUpdate;
    private com.google.firebase.database.FirebaseDatabase database = FirebaseDatabase.getInstance();
    private com.google.firebase.database.DatabaseReference reference = database.getReference();
    private com.google.firebase.database.DatabaseReference follow = reference.child("Follow");
    private Button button;
    /**
     * Filled asynchronously by the read in onCreateViewHolder and written into every follow or
     * request entry; both stay null until that read returns, and the thumbnail stays null if the
     * user has no thumb_image.
     */
    String current_user_name;
    String current_user_thumb;
    /**
     * Only stores the list and context; every database reference that depends on the signed-in
     * user is set up later, in onCreateViewHolder.
     */
    public MyAdapter(List<ListItem> listItems, Context context) {
        this.listItems = listItems;
        this.context = context;
        pointsUpdate =new PointsUpdate();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_single_layout_4, parent, false);
        // Runs again for each holder created, so the user id and references always match whoever
        // is signed in at that moment; a signed-out user makes getCurrentUser() return null here.
        mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mUsersDatabaseRef = FirebaseDatabase.getInstance().getReference().child("Users");
        // Single read of the signed-in user's profile; the name and thumbnail it loads are copied
        // into the follow entries this user creates.
        mUsersDatabaseRef.child(mCurrentUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                current_user_name = dataSnapshot.child("name").getValue().toString();
                // The thumbnail is optional: without a thumb_image child, current_user_thumb keeps
                // its previous value.
                Object thumb = dataSnapshot.child("thumb_image").getValue();
                if(thumb!=null){
                    current_user_thumb=thumb.toString();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Both references point under the signed-in user's own id, so every follow check in
        // onBindViewHolder is made from that user's point of view.
        mCurrentUserFollowDatabase=FirebaseDatabase.getInstance().getReference().child("Follow").child(mCurrentUserId);
        mCurrentUserFollowRelationsDatabase=FirebaseDatabase.getInstance().getReference().child("Follow_Relations").child(mCurrentUserId);
        return new ViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final ViewHolder friendsViewHolder, final int position) {
        // The item's head value is used as the Users key of the person shown in this row.
        final ListItem listItem = listItems.get(position);
        // Holders are not recycled, so a holder is never reused for another position while the
        // callbacks below still hold it and write into it.
        friendsViewHolder.setIsRecyclable(false);
        final String list_user_id= listItem.getHead();

        // Shows the list item's name right away; the read below replaces it with the name stored
        // in the database.
        friendsViewHolder.comment_user_single_name.setText(listItem.getName());

        // One-time read of this user's node: it attaches the click handlers and runs the follow
        // checks once per bind.
        mUsersDatabaseRef.child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Rows whose user has no name or no thumb_image get no click handlers and no
                // follow logic, so only the list item's name is shown.
                if (dataSnapshot != null && dataSnapshot.child("name").getValue() != null && dataSnapshot.child("thumb_image").getValue() != null) {
                    final String list_uid = dataSnapshot.getKey();

                    final String userName = dataSnapshot.child("name").getValue().toString();
                    String userThumb = dataSnapshot.child("thumb_image").getValue().toString();
                    // String.valueOf turns a missing type into the text "null", so a user with no
                    // type takes the same path as any type other than "1".
                    final String userType = String.valueOf(dataSnapshot.child("type").getValue());
                    friendsViewHolder.setName(userName);
                    friendsViewHolder.setUserImage(userThumb, friendsViewHolder.comment_user_single_name.getContext());
                    // Opens MyOwnProfile for the signed-in user's own row and ProfileActivity for
                    // anyone else. A null id fails the first check, since equals(null) is false,
                    // and then shows the toast.
                    friendsViewHolder.mView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCurrentUserId.equals(list_user_id)) {
                                Intent profileIntent = new Intent(friendsViewHolder.comment_user_single_name.getContext(), MyOwnProfile.class);
                                profileIntent.putExtra("user_id", list_user_id);
                                friendsViewHolder.comment_user_single_name.getContext().startActivity(profileIntent);
                            }
                            else if (list_user_id != null) {
                                Intent profileIntent = new Intent(friendsViewHolder.comment_user_single_name.getContext(), ProfileActivity.class);
                                profileIntent.putExtra("user_id", list_user_id);
                               friendsViewHolder.comment_user_single_name.getContext().startActivity(profileIntent);
                            } else {
                                Toast.makeText(friendsViewHolder.mView.getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The thumbnail handles taps the same way as the whole row.
                    friendsViewHolder.comment_user_single_image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(mCurrentUserId.equals(list_user_id)){
                                Intent profileIntent = new Intent(friendsViewHolder.comment_user_single_name.getContext(), MyOwnProfile.class);
                                profileIntent.putExtra("user_id", list_user_id);
                                friendsViewHolder.comment_user_single_name.getContext().startActivity(profileIntent);
                            }
                            else if (list_user_id != null) {
                                Intent profileIntent = new Intent(friendsViewHolder.comment_user_single_name.getContext(), ProfileActivity.class);
                                profileIntent.putExtra("user_id", list_user_id);
                                friendsViewHolder.comment_user_single_name.getContext().startActivity(profileIntent);
                            } else {
                                Toast.makeText(friendsViewHolder.mView.getContext(), "Oops, unable to view this profile!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The three reads are chained so they run in a fixed order and each later
                    // state overrides an earlier one: Following replaces Follow Back, a sent
                    // request replaces both, and the own row is hidden last. Example: a user who
                    // follows you and has a pending request from you ends on "Request Sent".
                    mCurrentUserFollowDatabase.child("Followed_By").addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Someone who already follows the signed-in user is offered "Follow
                            // Back".
                            if (dataSnapshot.child(list_uid).exists()) {
                                Log.d("jkl", "setFollowBack" + list_uid);
                                friendsViewHolder.setFollowBack();
                            }
                            mCurrentUserFollowDatabase.child("Following").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    // The button reads "Following" and becomes unclickable
                                    // whenever the signed-in user already follows this person.
                                    if (dataSnapshot.child(list_uid).exists()) {
                                        Log.d("jkl", "setAlreadyFollowing" + list_uid);
                                        friendsViewHolder.setAlreadyFollowing();
                                    }
                                    // Requests to private accounts are stored under
                                    // Follow_Relations rather than Follow, so a pending request is
                                    // checked there.
                                    mCurrentUserFollowRelationsDatabase.child("Follow_Request_Sent").addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                            Log.d("jkl", "ohoho" + list_uid);
                                            if (dataSnapshot.child(list_uid).exists()) {
                                                Log.d("jkl", "setFollowRequestSent" + list_uid);
                                                friendsViewHolder.setFollowRequestSent();
                                            }
                                            Log.d(userName, list_user_id +"                           "+mCurrentUserId);
                                            // No follow button on the signed-in user's own row;
                                            // INVISIBLE keeps its space in the layout.
                                            if (list_user_id.equals(mCurrentUserId)) {
                                                friendsViewHolder.setFollowInvisible();
                                            }
                                            // Reapplies the default Follow style only when no
                                            // earlier check changed the text, so a clickable
                                            // Follow button has the messback background.
                                            if (friendsViewHolder.btn.getText().equals("Follow")) {
                                                friendsViewHolder.setFollow();
                                            }
                                        }

                                        @Override
                                        public void onCancelled(@NonNull DatabaseError databaseError) {

                                        }
                                    });

                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });


                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                    // This check runs as soon as the chained reads have been started, so it sees
                    // the button text as it was before their callbacks ran.
                    Log.d("POPO",friendsViewHolder.getText().toLowerCase());
                    // The text is lower-cased on both sides, so "Follow" and "Follow Back" in any
                    // letter case both get the click listener.
                    if (friendsViewHolder.getText().toLowerCase().equals("FOLLOW".toLowerCase()) || friendsViewHolder.getText().toLowerCase().equals("FOLLOW BACK".toLowerCase())) {
                        friendsViewHolder.btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // Blocks repeat taps while the reads and writes are in flight. It
                                // is made clickable again only if the read below is cancelled;
                                // after the writes, the Following and Request Sent states keep it
                                // unclickable.
                                view.setClickable(false);
                                final DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference();


                                // Reads the target user again at tap time, so the privacy choice
                                // reflects their current private_boolean value, not the value at
                                // bind time.
                                mRootRef.child("Users").child(list_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                                        final String user_id_c = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                        final String user_id_v = list_user_id;

                                        // Privacy is compared as text: a missing private_boolean
                                        // counts as public, and only the exact string "true" marks
                                        // a private account.
                                        String privateBoolean = "false";

                                        if (dataSnapshot.child("private_boolean").exists()) {
                                            privateBoolean = dataSnapshot.child("private_boolean").getValue().toString();

                                        }

                                        if (privateBoolean.equals("true")) {

                                            // Private account: record a follow request on both sides
                                            Map requestMap = new HashMap();

                                            // Keys are slash-separated paths relative to the root,
                                            // so one updateChildren call writes every entry under
                                            // the sender's Follow_Request_Sent/<target> node.
                                            // ServerValue.TIMESTAMP is replaced by the server's
                                            // time when the write is stored, and name_x holds the
                                            // target's name while name and thumb_image describe
                                            // the sender.
                                            requestMap.put("Follow_Relations/" + user_id_c + "/" + "Follow_Request_Sent" + "/" + user_id_v + "/" + "date", ServerValue.TIMESTAMP);
                                            requestMap.put("Follow_Relations/" + user_id_c + "/" + "Follow_Request_Sent" + "/" + user_id_v + "/" + "name",current_user_name);
                                            requestMap.put("Follow_Relations/" + user_id_c + "/" + "Follow_Request_Sent" + "/" + user_id_v + "/" + "thumb_image",current_user_thumb);
                                            requestMap.put("Follow_Relations/" + user_id_c + "/" + "Follow_Request_Sent" + "/" + user_id_v + "/" + "name_x",userName);
                                            // The matching entry on the receiver's side, under
                                            // Follow_Request_Received keyed by the sender's id,
                                            // carries the same fields.
                                            Map requestMap2 = new HashMap();
                                            requestMap2.put("Follow_Relations/" + user_id_v + "/" + "Follow_Request_Received" + "/" + user_id_c + "/" + "date", ServerValue.TIMESTAMP);
                                            requestMap2.put("Follow_Relations/" + user_id_v + "/" + "Follow_Request_Received" + "/" + user_id_c + "/" + "name_x", userName);
                                            requestMap2.put("Follow_Relations/" + user_id_v + "/" + "Follow_Request_Received" + "/" + user_id_c + "/" + "thumb_image",current_user_thumb);
                                            requestMap2.put("Follow_Relations/" + user_id_v + "/" + "Follow_Request_Received" + "/" + user_id_c + "/" + "name",current_user_name);
                                            // Each map is applied as one multi-path update, so all
                                            // of its paths are written or none are; the two maps
                                            // are separate writes, though, so one can succeed
                                            // while the other fails.
                                            mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {

                                                    if (error != null) {
                                                        Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                    }
                                                    // The receiver-side write starts from the first
                                                    // write's completion callback whether or not that
                                                    // write failed; an error only shows a toast.
                                                    mRootRef.updateChildren(requestMap2, new DatabaseReference.CompletionListener() {
                                                        @Override
                                                        public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {
                                                            if (error != null) {
                                                                Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                            }
                                                            // Set after both writes complete, even if one of
                                                            // them reported an error.
                                                            friendsViewHolder.setFollowRequestSent();
                                                        }
                                                    });
                                                }
                                            });


                                        } else {
                                            // Both branches write the same Following and
                                            // Followed_By entries; the only difference is that a
                                            // user whose type is not "1" is also added to the
                                            // follower's Message_list.
                                            if (!userType.equals("1"))
                                            {
                                                // Follow directly and also add the user to the message list
                                                Map requestMap = new HashMap();
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "date", ServerValue.TIMESTAMP);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "name_x", userName);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "thumb_image",current_user_thumb);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "name",current_user_name);
                                                // date comes from the server clock, while priority
                                                // uses this device's clock in milliseconds, so the
                                                // two values can differ.
                                                requestMap.put("Message_list/"+user_id_c+"/"+user_id_v+"/"+"date", ServerValue.TIMESTAMP);
                                                requestMap.put("Message_list/"+user_id_c+"/"+user_id_v+"/"+"priority",System.currentTimeMillis());
                                                // Mirror entry under the target's Followed_By, keyed
                                                // by the follower's id, written only after the
                                                // Following update completes.
                                                Map requestMap4 = new HashMap();
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "date", ServerValue.TIMESTAMP);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "name_x", userName);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "thumb_image",current_user_thumb);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "name",current_user_name);
                                                mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {

                                                        if (error != null) {
                                                            Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                        }
                                                        mRootRef.updateChildren(requestMap4, new DatabaseReference.CompletionListener() {
                                                            @Override
                                                            public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {
                                                                if (error != null) {
                                                                    Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                                }
                                                                // Runs after both writes complete, whether or not
                                                                // either failed, so points are still awarded when an
                                                                // error toast was shown.
                                                                friendsViewHolder.setAlreadyFollowing();
                                                                pointsUpdate.addFollowingPoints(user_id_c);
                                                                pointsUpdate.addFollowersPoints(user_id_v);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                            else
                                            {
                                                // Same two-step write as above for users of type
                                                // "1", without adding a Message_list entry.
                                                Map requestMap = new HashMap();
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "date", ServerValue.TIMESTAMP);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "name_x", userName);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "thumb_image",current_user_thumb);
                                                requestMap.put("Follow/" + user_id_c + "/" + "Following" + "/" + user_id_v + "/" + "name",current_user_name);
                                                Map requestMap4 = new HashMap();
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "date", ServerValue.TIMESTAMP);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "name_x", userName);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "thumb_image",current_user_thumb);
                                                requestMap4.put("Follow/" + user_id_v + "/" + "Followed_By" + "/" + user_id_c + "/" + "name",current_user_name);
                                                mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                                    @Override
                                                    public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {

                                                        if (error != null) {
                                                            Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                        }
                                                        mRootRef.updateChildren(requestMap4, new DatabaseReference.CompletionListener() {
                                                            @Override
                                                            public void onComplete(DatabaseError error, @NonNull DatabaseReference ref) {
                                                                if (error != null) {
                                                                    Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                                }
                                                                friendsViewHolder.setAlreadyFollowing();
                                                                pointsUpdate.addFollowingPoints(user_id_c);
                                                                pointsUpdate.addFollowersPoints(user_id_v);
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError databaseError) {
                                        // Only a cancelled target read restores the button; a
                                        // completed read always leads to one of the write paths.
                                        friendsViewHolder.btn.setClickable(true);
                                    }
                                });
                            }

                        }
                    );
                }
            }
        }

        @Override
        public void onCancelled (@NonNull DatabaseError databaseError){

        }
    });


    }

    @Override
    public int getItemCount() {
        // Counts every item in the list, including items that show only a name because their user
        // node lacks name or thumb_image.
        return listItems.size();
    }


    /**
     * Holds the views of one row; its set methods give the follow button one of several states,
     * and getText reads the current state back.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View mView;
        TextView comment_user_single_name;
        CircleImageView comment_user_single_image;
        Button btn;

        /**
         * The button and the name and image views are looked up once here; the set methods below
         * look some of them up again by id.
         */
        public ViewHolder(View v) {
            super(v);
            mView = v;
            comment_user_single_image = mView.findViewById(R.id.comment_user_single_image);
            btn = mView.findViewById(R.id.follow_btn);
            comment_user_single_name = mView.findViewById(R.id.beat_name);
        }

        /**
         * Writes into beat_greet_tv, a view this adapter's binding never sets.
         */
        public void setDate(String date) {
            TextView comment_user_single_date = mView.findViewById(R.id.beat_greet_tv);
            comment_user_single_date.setText(date);
        }

        public void setName(String name) {
            TextView comment_user_single_name = mView.findViewById(R.id.beat_name);
            comment_user_single_name.setText(name);
        }

        /**
         * INVISIBLE hides the count but keeps its space in the row.
         */
        public void clearNotif() {
            TextView count_num = mView.findViewById(R.id.count);
            count_num.setVisibility(View.INVISIBLE);
        }

        /**
         * Picasso shows the avatar drawable while the image loads and loads the result into the
         * circular image view.
         */
        public void setUserImage(String thumb_image, Context ctx) {
            CircleImageView message_user_single_image = mView.findViewById(R.id.comment_user_single_image);
            final TextView count_num = mView.findViewById(R.id.count);
            Picasso.with(ctx).load(thumb_image).placeholder(R.drawable.avatar).into(message_user_single_image);
        }

        /**
         * Final state after a follow: restyled, and unclickable so the same user cannot be
         * followed twice from this row.
         */
        public void setAlreadyFollowing()
        {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Following");
            btn.setBackgroundResource(R.drawable.following_btn_back);
            btn.setClickable(false);
        }

        /**
         * Changes only the text and visibility, so the background and clickability stay as they
         * were.
         */
        public void setFollowBack()
        {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Follow Back");
        }

        /**
         * Unclickable like Following; the text size is set to 10 in scaled pixels, the default
         * unit of setTextSize(float).
         */
        public void setFollowRequestSent() {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Request Sent");
            btn.setBackgroundResource(R.drawable.following_btn_back);
            btn.setClickable(false);
            btn.setTextSize(10);
        }

        /**
         * Clearing the text also means the later check for "Follow" does not match, so setFollow
         * does not make the own row's button visible again.
         */
        public void setFollowInvisible() {
            btn.setText("");
            btn.setVisibility(View.INVISIBLE);
        }

        /**
         * The only state that makes the button clickable again and restores the messback
         * background.
         */
        public void setFollow() {
            btn.setVisibility(View.VISIBLE);
            btn.setText("Follow");
            btn.setBackgroundResource(R.drawable.messback);
            btn.setClickable(true);
        }

        /**
         * Returns the button's current label; the follow-click logic treats this label as the
         * row's follow state.
         */
        public String getText()
        {
            if(btn.getText()!=null){
                return btn.getText().toString();
            }
            return null;
        }

    }
}
