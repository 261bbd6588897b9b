/*
 * Loads the signed-in user's name and status once into two fields. On save it writes them back
 * along with a lowercase copy of the name. The read uses a single-value listener, so later
 * database changes do not refresh the fields. Saving updates only the three keys sent, leaves the
 * rest of the user's node as it is, and closes the screen when the write succeeds.
 */
package in.app.symphony.symphonychat.Settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the signed-in user's name and status in Users/<uid>.
 */
public class SettingsActivity extends AppCompatActivity {

    private DatabaseReference mUserRef;
    EditText mName, mStatus;
    Button mSaveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The reference is fixed at creation from the current uid, so a user must be signed in
        // before this screen opens.
        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(FirebaseAuth.getInstance().getCurrentUser().getUid());

        mName = findViewById(R.id.settings_name);
        mStatus = findViewById(R.id.settings_status);
        mSaveBtn = findViewById(R.id.settings_save_btn);

        mUserRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing child gives null, which setText shows as an empty field.
                mName.setText((String) dataSnapshot.child("name").getValue());
                mStatus.setText((String) dataSnapshot.child("status").getValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        mSaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the name is trimmed and checked. For example, "  Mia " is saved as "Mia"
                // with l_name "mia", while the status is saved as typed, even when empty.
                String name = mName.getText().toString().trim();

                if (name.isEmpty()) {
                    Toast.makeText(SettingsActivity.this, "Enter your name please!", Toast.LENGTH_LONG).show();
                } else {
                    Map<String, Object> userMap = new HashMap<>();
                    userMap.put("name", name);
                    // The lowercase copy is what the user search matches, as LoginActivity writes it.
                    userMap.put("l_name", name.toLowerCase());
                    userMap.put("status", mStatus.getText().toString());

                    mUserRef.updateChildren(userMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // On failure nothing is shown, and the screen stays open with the
                            // edits intact.
                            if (databaseError == null) {
                                finish();
                            }
                        }
                    });
                }
            }
        });
    }
}
