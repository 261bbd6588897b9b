/*
 * Keeps per-user activity counters in the Firebase Realtime Database under
 * points/<userId>/<counter>. The counters are likes, comments, bookmarks, chatbot, posts,
 * followers and following, plus likes_others, comments_others and bookmarks_others. Methods
 * without a parameter change a counter of the user who was signed in when the object was built;
 * methods taking user_id change that user's counter instead. Most methods read the counter once
 * with a single-value listener, then write back the value plus or minus one in the callback.
 * addLikeOthersPoints and addFollowersPoints go through the static addPoints transaction instead.
 * Each call returns before the counter changes, since the write happens later in a callback.
 */
package in.app.symphony.symphonychat;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

public class PointsUpdate {
    /**
     * Root node under which each user's counters sit, keyed first by user id and then by counter
     * name; every method builds its path from here.
     */
    DatabaseReference mPointsReference = FirebaseDatabase.getInstance().getReference().child("points");
    /**
     * Read once when the object is created, so the own-user methods keep writing to this id even
     * if a different user signs in later. Constructing the object expects a user to be signed in.
     */
    String mCurrentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

    //likes start
    public void addLikePoints() {
        // The listener fires once and is then removed, so this is a one-shot read, not a live
        // subscription. The new value is computed from that snapshot and written with setValue as
        // a separate request, whereas addPoints does a read and write inside one transaction.
        mPointsReference.child(mCurrentUserId).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The stored value is read as an int, so a counter holding 4 is written back
                    // as 5.
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(mCurrentUserId).child("likes").setValue(prevPointCount + 1);
                    Log.d("Rlb Points", "1");
                } else {
                    // No likes node yet: the first increment creates it with 1, the same result 0
                    // + 1 would give.
                    mPointsReference.child(mCurrentUserId).child("likes").setValue(1);
                    Log.d("Rlb Points", "2");
                }
            }
            // A cancelled read, such as one refused by database rules, is ignored, so the counter
            // stays unchanged and the caller is not told.
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
    /**
     * Mirrors addLikePoints with a decrement: a stored 4 is written back as 3, and a stored 0
     * becomes -1 since no lower bound is applied.
     */
    public void subtractLikePoints() {
        mPointsReference.child(mCurrentUserId).child("likes").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Points", "3");
                    mPointsReference.child(mCurrentUserId).child("likes").setValue(prevPointCount - 1);
                } else {
                    // When there is no node, the decrement does not write -1 but creates the
                    // counter at 0.
                    mPointsReference.child(mCurrentUserId).child("likes").setValue(0);
                    Log.d("Rlb Points", "4");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }
    /**
     * This counter goes through the addPoints transaction, so concurrent increments on the same
     * likes_others node are each counted. The path is built from the given user_id, not the
     * signed-in user.
     */
    public void addLikeOthersPoints(final String user_id) {
        addPoints(mPointsReference.child(user_id).child("likes_others"), 1);
    }
    /**
     * Decrements user_id's likes_others counter with a one-shot read and a separate write, not
     * through addPoints with a delta of -1; an absent node is created at 0.
     */
    public void subtractLikeOthersPoints(final String user_id) {
        mPointsReference.child(user_id).child("likes_others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Points", "3");
                    mPointsReference.child(user_id).child("likes_others").setValue(prevPointCount - 1);
                } else {
                    mPointsReference.child(user_id).child("likes_others").setValue(0);
                    Log.d("Rlb Points", "4");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
    /** Adds delta to the number at pointRef in one transaction; a missing node counts as 0. */
    public static void addPoints(DatabaseReference pointRef, final int delta) {
        // runTransaction may call doTransaction more than once: if the server value differs from
        // the one the handler saw, the client reruns it with the fresh value. The handler
        // therefore computes only from mutableData and has no side effects.
        pointRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                // On the first run this can be null even when the node exists, because the handler
                // first sees the locally cached value; the retry then supplies the stored number.
                Object current = mutableData.getValue();
                // A string, map or other non-numeric value stops the transaction instead of being
                // overwritten, so onComplete gets committed as false with no error, and nothing is
                // logged.
                if (current != null && !(current instanceof Number)) {
                    return Transaction.abort();
                }
                // Any numeric type is widened to long, so a stored 7 with delta 1 becomes 8, and
                // an absent node with delta 1 becomes 1.
                long value = current == null ? 0 : ((Number) current).longValue();
                mutableData.setValue(value + delta);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // Only a database failure is logged; an abort from doTransaction arrives with a
                // null error and passes silently.
                if (databaseError != null) {
                    Log.e("addPoints", databaseError.getMessage());
                }
            }
        });
    }
    //likes end

    //comments start
    public void addCommentPoints() {
        // Same read-then-write increment as addLikePoints, applied to the signed-in user's
        // comments counter, with 1 written when the node is absent and no logging.
        mPointsReference.child(mCurrentUserId).child("comments").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    mPointsReference.child(mCurrentUserId).child("comments").setValue(prevPointCount + 1);
                } else {
                    mPointsReference.child(mCurrentUserId).child("comments").setValue(1);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Decrements the signed-in user's comments counter: 2 becomes 1, and an absent node is created
     * at 0.
     */
    public void subtractCommentPoints() {
        mPointsReference.child(mCurrentUserId).child("comments").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    mPointsReference.child(mCurrentUserId).child("comments").setValue(prevPointCount - 1);
                } else {
                    mPointsReference.child(mCurrentUserId).child("comments").setValue(0);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Increments comments_others under the given user_id, not the signed-in user; the first use
     * writes 1.
     */
    public void addCommentOthersPoints(final String user_id) {
        mPointsReference.child(user_id).child("comments_others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    mPointsReference.child(user_id).child("comments_others").setValue(prevPointCount + 1);
                } else {
                    mPointsReference.child(user_id).child("comments_others").setValue(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Decrement counterpart for comments_others under user_id; a missing node becomes 0.
     */
    public void subtractCommentOthersPoints(final String user_id) {
        mPointsReference.child(user_id).child("comments_others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    mPointsReference.child(user_id).child("comments_others").setValue(prevPointCount - 1);
                } else {
                    mPointsReference.child(user_id).child("comments_others").setValue(0);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    //comments end

    //bookmarks start
    public void addBookmarkPoints() {
        // Bookmarks counter for the signed-in user, with the same one-shot read and write-back as
        // likes: 9 becomes 10, and absent becomes 1.
        mPointsReference.child(mCurrentUserId).child("bookmarks").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb bookmarks", prevPointCount + " ");
                    mPointsReference.child(mCurrentUserId).child("bookmarks").setValue(prevPointCount + 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(mCurrentUserId).child("bookmarks").setValue(1);
                    Log.d("Rlb Points", "2");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Takes one from the signed-in user's bookmarks; an absent node is created at 0.
     */
    public void subtractBookmarkPoints() {
        mPointsReference.child(mCurrentUserId).child("bookmarks").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Points", "3");
                    mPointsReference.child(mCurrentUserId).child("bookmarks").setValue(prevPointCount - 1);
                } else {
                    mPointsReference.child(mCurrentUserId).child("bookmarks").setValue(0);
                    Log.d("Rlb Points", "4");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Increments bookmarks_others under the given user_id with the same pattern as
     * addBookmarkPoints; 0 becomes 1, as does an absent node.
     */
    public void addBookamrkOthersPoints(final String user_id) {
        mPointsReference.child(user_id).child("bookmarks_others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb bookmarks", prevPointCount + " ");
                    mPointsReference.child(user_id).child("bookmarks_others").setValue(prevPointCount + 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(user_id).child("bookmarks_others").setValue(1);
                    Log.d("Rlb Points", "2");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Decrements bookmarks_others under user_id; a missing node becomes 0.
     */
    public void subtractBookmarkOthersPoints(final String user_id) {
        mPointsReference.child(user_id).child("bookmarks_others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Points", "3");
                    mPointsReference.child(user_id).child("bookmarks_others").setValue(prevPointCount - 1);
                } else {
                    mPointsReference.child(user_id).child("bookmarks_others").setValue(0);
                    Log.d("Rlb Points", "4");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    //bookmarks end

    //chatbot start
    public void addChatbotPoints() {
        // Only an increment exists for the chatbot counter; it is stored under the signed-in user
        // and starts at 1 when absent.
        mPointsReference.child(mCurrentUserId).child("chatbot").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    mPointsReference.child(mCurrentUserId).child("chatbot").setValue(prevPointCount + 1);
                } else {
                    mPointsReference.child(mCurrentUserId).child("chatbot").setValue(1);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    //chatbot end

    //posts and followers relation
    public void addPostsPoints() {
        // Posts counter for the signed-in user; a stored 3 becomes 4, or the node is created at 1.
        mPointsReference.child(mCurrentUserId).child("posts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(mCurrentUserId).child("posts").setValue(prevPointCount + 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(mCurrentUserId).child("posts").setValue(1);
                    Log.d("Rlb Points", "2");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
    /**
     * Decrements posts for the signed-in user; an absent node is written as 0.
     */
    public void subtractPostsPoints() {
        mPointsReference.child(mCurrentUserId).child("posts").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(mCurrentUserId).child("posts").setValue(prevPointCount - 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(mCurrentUserId).child("posts").setValue(0);
                    Log.d("Rlb Points", "2");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Followers for the given user_id are added through the addPoints transaction, so two users
     * following at once both count; an absent counter becomes 1.
     */
    public void addFollowersPoints(final String user_id) {
        addPoints(mPointsReference.child(user_id).child("followers"), 1);
    }

    /**
     * Decrements user_id's followers with a one-shot read and write-back: 5 becomes 4, and absent
     * becomes 0.
     */
    public void subtractFollowersPoints(final String user_id) {
        mPointsReference.child(user_id).child("followers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(user_id).child("followers").setValue(prevPointCount - 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(user_id).child("followers").setValue(0);
                    Log.d("Rlb Points", "2");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * Following is keyed by the given user_id like followers, but incremented by read and
     * write-back rather than addPoints; absent becomes 1.
     */
    public void addFollowingPoints(final String user_id) {
        mPointsReference.child(user_id).child("following").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(user_id).child("following").setValue(prevPointCount + 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(user_id).child("following").setValue(1);
                    Log.d("Rlb Points", "2");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
    /**
     * Decrements user_id's following counter; a missing node becomes 0.
     */
    public void subtractFollowingPoints(final String user_id) {
        mPointsReference.child(user_id).child("following").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int prevPointCount = dataSnapshot.getValue(int.class);
                    Log.d("Rlb Likes", prevPointCount + " ");
                    mPointsReference.child(user_id).child("following").setValue(prevPointCount - 1);
                    Log.d("Rlb Points", "1");
                } else {
                    mPointsReference.child(user_id).child("following").setValue(0);
                    Log.d("Rlb Points", "2");
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }
}
