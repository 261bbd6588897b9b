/*
 * Reads the signed-in user's id when the activity is created and, each time it pauses, writes a
 * server timestamp under Users/<uid>/online. UsersViewHolder fills in a user row's name, status
 * and thumbnail from its inflated view.
 */
package in.app.symphony.symphonychat.HomeScreen;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.app.symphony.symphonychat.R;

public class UsersActivity extends AppCompatActivity {

    private Toolbar mToolbar;
    private RecyclerView mUsersList;
    private FirebaseAuth mAuth;
    private DatabaseReference mUsersDatabase;
    private DatabaseReference mRootRef;
    private FirebaseUser mCurrentUser;
    private String mCurrent_user_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        mCurrentUser = mAuth.getCurrentUser();
        mRootRef = FirebaseDatabase.getInstance().getReference();
        // With no signed-in user the id stays null, and onPause then skips the database write.
        if (mCurrentUser != null) {
            mCurrent_user_id = mCurrentUser.getUid();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mCurrent_user_id != null) {
            // ServerValue.TIMESTAMP is filled in by the database server in milliseconds, so the
            // stored time does not depend on the device clock.
            mRootRef.child("Users").child(mCurrent_user_id).child("online").setValue(ServerValue.TIMESTAMP);
        }
    }

    public static class UsersViewHolder extends RecyclerView.ViewHolder{

        public View mView;

        public UsersViewHolder(View itemView) {
            super(itemView);
            mView=itemView;
        }

        /**
         * Each setter looks up its view on every call instead of caching it in a field.
         */
        public void setName(String name){
            TextView txt=mView.findViewById(R.id.beat_name);
            txt.setText(name);
        }

        public void setStatus(String status){
            TextView txt=mView.findViewById(R.id.beat_greet_tv);
            txt.setText(status);
        }

        public void setUserImage(String thumb_image){
            CircleImageView userImageView=mView.findViewById(R.id.comment_user_single_image);
            // The avatar drawable shows until Picasso finishes loading the thumbnail URL.
            Picasso.with(mView.getContext()).load(thumb_image).placeholder(R.drawable.avatar).into(userImageView);
        }

    }

}
