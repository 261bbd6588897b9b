/*
 * Shows Facebook friends who already have accounts as rows with a name, status, picture and follow
 * button, and turns a tap on that button into database writes. A tap reads the current user's name
 * and thumbnail, then the tapped friend's node under Users, and takes one of three paths. A
 * private profile gets a follow request. Any other profile gets a direct follow, which also adds a
 * Message_list entry unless the friend's type is 1. Each path writes two maps one after the other,
 * starting the second only after the first succeeds, then relabels the button; direct follows also
 * add points through PointsUpdate.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import android.support.v7.widget.RecyclerView;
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
import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the caller's list as given and reads it on every bind and count, so a caller that changes
 * the list must call one of the adapter's notify methods.
 */
public class FbFriendsAdapter extends RecyclerView.Adapter<FbFriendsAdapter.MyViewHolder> {

    private List<FBFriends> my_fb_friend_list_recycler;
    /**
     * One instance shared by every row's click handler, used only once both writes of a direct
     * follow have succeeded.
     */
    PointsUpdate pointsUpdate;


    /**
     * Holds the row's views; follow_label keeps the button text from the inflated layout so a bind
     * can restore it and a click can tell whether the row is still unfollowed.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fb_friend_name_tv, fb_friend_status_tv;
        Button follow_btn;
        CharSequence follow_label;
        CircleImageView dp_civ;

        public MyViewHolder(View view) {
            super(view);
            fb_friend_name_tv = view.findViewById(R.id.fb_friend_name);
            fb_friend_status_tv = view.findViewById(R.id.fb_friend_status);
            dp_civ = view.findViewById(R.id.fb_friend_dp);
            follow_btn = view.findViewById(R.id.follow_btn);
            // Read before any bind has changed the text, so it is the layout's own label; every
            // later reset and comparison uses this value.
            follow_label = follow_btn.getText();

        }
    }


    public FbFriendsAdapter(List<FBFriends> my_fb_friend_list_recycler) {
        this.my_fb_friend_list_recycler = my_fb_friend_list_recycler;
        pointsUpdate = new PointsUpdate();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.friend_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final FBFriends fb_item = my_fb_friend_list_recycler.get(position);
        holder.fb_friend_name_tv.setText(fb_item.getName());
        holder.fb_friend_status_tv.setText(fb_item.getStatus());
        // A recycled holder may still say Following or Requested from an earlier friend, so the
        // label is reset before this friend is shown.
        holder.follow_btn.setText(holder.follow_label);
        // The tag records which friend this holder currently shows. Callbacks compare it with
        // fb_item by identity, so a late result does not relabel a holder that has since been
        // bound to another friend.
        holder.follow_btn.setTag(fb_item);

        // The avatar drawable is shown until the friend's image has loaded.
        Picasso.with(holder.fb_friend_name_tv.getContext()).load(fb_item.getImage()).
                placeholder(R.drawable.avatar).into(holder.dp_civ);

        holder.follow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A friend already followed or requested from this row is not followed again, so
                // points are added once.
                if (!holder.follow_btn.getText().toString().equals(holder.follow_label.toString())) {
                    return;
                }
                final DatabaseReference mRootRef;
                mRootRef = FirebaseDatabase.getInstance().getReference();
                // Both reads below go to Users: first the current user's node, whose name and
                // thumbnail are copied into every entry written, then the friend's node, keyed by
                // fb_item's id.
                final DatabaseReference mUserRef = mRootRef.child("Users");
                mUserRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The current user's node must have name and thumb_image children, because
                        // their values are turned into strings directly.
                        final String userName = dataSnapshot.child("name").getValue().toString();
                        final String userThumb = dataSnapshot.child("thumb_image").getValue().toString();

                        mUserRef.child(fb_item.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {

                                // user_id_c is the current user and user_id_v the friend. With ids
                                // A and B, the private path writes under
                                // Follow_Relations/A/Follow_Request_Sent/B and then
                                // Follow_Relations/B/Follow_Request_Received/A.
                                final String user_id_c = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                final String user_id_v = fb_item.getId();
                                // The friend's node must have name and type children, because both
                                // values are turned into strings directly.
                                String nameX = dataSnapshot.child("name").getValue().toString();
                                String type = dataSnapshot.child("type").getValue().toString();
                                // A missing private_boolean counts as public, and only the exact
                                // string true selects the request path.
                                String privateProfile = "false";
                                if (dataSnapshot.child("private_boolean").exists()) {
                                    privateProfile = dataSnapshot.child("private_boolean").getValue().toString();
                                }

                                // Private profiles get a follow request instead of a direct follow
                                if (privateProfile.equals("true")) {
                                    // Each map is passed to a single updateChildren call. Its keys
                                    // are slash-separated paths from the root, so one call sets
                                    // the date, name, thumb_image and name_x of one entry.
                                    // ServerValue.TIMESTAMP is filled in by the database server,
                                    // not by the device clock.
                                    Map requestMap = new HashMap();
                                    requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/date", ServerValue.TIMESTAMP);
                                    requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/name", userName);
                                    requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/thumb_image", userThumb);
                                    requestMap.put("Follow_Relations/" + user_id_c + "/Follow_Request_Sent/" + user_id_v + "/name_x", nameX);

                                    // Final because the first write's completion listener uses it
                                    // when it starts the second write.
                                    final Map requestMap2 = new HashMap();
                                    requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/date", ServerValue.TIMESTAMP);
                                    requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/name", userName);
                                    requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/thumb_image", userThumb);
                                    requestMap2.put("Follow_Relations/" + user_id_v + "/Follow_Request_Received/" + user_id_c + "/name_x", nameX);

                                    mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                // On failure the second write never starts and the
                                                // button keeps its label, so the row can be tapped
                                                // again.
                                                Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            // This runs only if the first write succeeded.
                                            mRootRef.updateChildren(requestMap2, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (databaseError != null) {
                                                        Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                    }
                                                    // The label changes after the second write settles,
                                                    // even if the second write reported an error.
                                                    if (holder.follow_btn.getTag() == fb_item) {
                                                        holder.follow_btn.setText("Requested");
                                                    }
                                                }
                                            });

                                        }
                                    });


                                } else if (!type.equals("1")) {
                                    // Used for public profiles whose type is any string but 1.
                                    // Besides the Following entry, it adds a Message_list entry
                                    // for the friend: its date comes from the server, while its
                                    // priority is the device clock in milliseconds.
                                    Map requestMap = new HashMap();
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/date", ServerValue.TIMESTAMP);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/name", userName);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/thumb_image", userThumb);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/name_x", nameX);
                                    requestMap.put("Message_list/" + user_id_c + "/" + user_id_v+"/date", ServerValue.TIMESTAMP);
                                    requestMap.put("Message_list/" + user_id_c + "/" + user_id_v+"/priority", System.currentTimeMillis());

                                    // The friend's Followed_By side is written only after the
                                    // current user's Following side has succeeded.
                                    final Map requestMap4 = new HashMap();
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/date", ServerValue.TIMESTAMP);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/name", userName);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/thumb_image", userThumb);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/name_x", nameX);

                                    mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            mRootRef.updateChildren(requestMap4, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (databaseError != null) {
                                                        Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                        // If this write fails, the Following entry from the
                                                        // first write stays, but the label is kept and no
                                                        // points are added.
                                                        return;
                                                    }
                                                    if (holder.follow_btn.getTag() == fb_item) {
                                                        holder.follow_btn.setText("Following");
                                                    }
                                                    // Both users get points only after both writes
                                                    // have succeeded.
                                                    pointsUpdate.addFollowersPoints(user_id_v);
                                                    pointsUpdate.addFollowingPoints(user_id_c);
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    // A friend whose type is 1 gets the same two writes as the
                                    // branch above, without the Message_list entry.
                                    Map requestMap = new HashMap();
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/date", ServerValue.TIMESTAMP);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/name", userName);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/thumb_image", userThumb);
                                    requestMap.put("Follow/" + user_id_c + "/Following/" + user_id_v + "/name_x", nameX);

                                    final Map requestMap4 = new HashMap();
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/date", ServerValue.TIMESTAMP);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/name", userName);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/thumb_image", userThumb);
                                    requestMap4.put("Follow/" + user_id_v + "/Followed_By/" + user_id_c + "/name_x", nameX);

                                    mRootRef.updateChildren(requestMap, new DatabaseReference.CompletionListener() {
                                        @Override
                                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                            if (databaseError != null) {
                                                Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            mRootRef.updateChildren(requestMap4, new DatabaseReference.CompletionListener() {
                                                @Override
                                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                                    if (databaseError != null) {
                                                        Toast.makeText(view.getContext(), "There was some error in sending request", Toast.LENGTH_LONG).show();
                                                        return;
                                                    }
                                                    if (holder.follow_btn.getTag() == fb_item) {
                                                        holder.follow_btn.setText("Following");
                                                    }
                                                    pointsUpdate.addFollowersPoints(user_id_v);
                                                    pointsUpdate.addFollowingPoints(user_id_c);
                                                }
                                            });

                                        }
                                    });
                                }

                            }

                            // A cancelled read of the friend's node ends the tap with nothing
                            // written and no message shown.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });

                    }

                    // A cancelled read of the current user's node likewise writes nothing, and the
                    // button keeps its label.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is the list's current size, so the list and the notify calls must stay in
        // step.
        return my_fb_friend_list_recycler.size();
    }
}
