/*
 * Shows a screen with one button. Each tap reads the "notifsDay" node once and writes 1 to the
 * "send" child of every entry under it. Nothing happens when the node is empty.
 */
package in.app.symphony.symphonychat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class NotifAdminActivity extends AppCompatActivity {

    /**
     * Both fields are set when the activity is constructed; reference points at the database root.
     */
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference reference = database.getReference();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_admin);

        Button notifsBtn = findViewById(R.id.sendNotifs);
        notifsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single-value listener fetches the node once and detaches, so later data
                // changes do not re-trigger the writes.
                reference.child("notifsDay").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for(DataSnapshot alertSnapshot : dataSnapshot.getChildren()){
                            // Each write targets the "send" child of each entry and creates it if
                            // absent.
                            DatabaseReference sendRef = alertSnapshot.child("send").getRef();
                            sendRef.setValue(1);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }
}
