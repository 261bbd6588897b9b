/*
 * Builds the settings screen from the pref_main XML and wires up each item. A value listener on
 * the signed-in user's "Users" node keeps the privacy switch in step with its "private_boolean"
 * child, and flipping the switch writes the new value back to that child. onDestroy removes the
 * listener. Logout marks the user offline, clears the device token, signs out of Firebase and the
 * Facebook login manager, and restarts at the login screen in a fresh task. The other items open
 * info activities or a share chooser.
 */
package in.app.symphony.symphonychat.Settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.Nullable;

import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import in.app.symphony.symphonychat.LoginandRegister.LoginActivity;
import in.app.symphony.symphonychat.R;

import java.util.ArrayList;

public class CustomPreferenceFragment extends PreferenceFragment {

    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private DatabaseReference mUserRef, mUserDatabase;
    private FirebaseAuth mAuth;
    private FirebaseUser mCurrentUser;
    private ArrayList<String> lstSource = new ArrayList<String>();
    String default_app = "Saavn";
    private boolean mPrivate = false;
    private boolean logout_boolean = false;
    private ValueEventListener mPrivateListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_main);

        mCurrentUser = FirebaseAuth.getInstance().getCurrentUser();
        mAuth = FirebaseAuth.getInstance();

        // Requires a signed-in user, since getCurrentUser() is null otherwise and getUid() would
        // throw. mUserRef is reused by the listener, by logout and by onDestroy.
        mUserRef = FirebaseDatabase.getInstance().getReference().child("Users").child(mAuth.getCurrentUser().getUid());
        mCurrentUser.getUid();

        entries = new CharSequence[] {
                "Saavn",
                "Gaana",
                "Play Music",
                "Apple Music",
                "None"

        };

        entryValues = new CharSequence[] { "0", "1", "2", "3", "4" };


        final SwitchPreference preferenceProfileSwitch = (SwitchPreference) findPreference("profile_switch");
        // Attached to the whole user node, so it fires on any change under it. It only touches the
        // switch when "private_boolean" exists; otherwise the switch keeps its stored state.
        mPrivateListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("private_boolean").exists()) {
                    // The cast expects a boolean stored at this child, and setChecked takes a
                    // primitive, so the Boolean is unboxed here.
                    Boolean checked = (Boolean) dataSnapshot.child("private_boolean").getValue();
                    preferenceProfileSwitch.setChecked(checked);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        mUserRef.addValueEventListener(mPrivateListener);

        preferenceProfileSwitch.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // newValue is the switch's new checked state. The write goes to the same child the
                // listener reads, so the listener then fires again with the value just written.
                if((boolean)newValue) {
                    mPrivate = true;
                } else {
                    mPrivate = false;
                }
                String current_user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
                FirebaseDatabase.getInstance().getReference().child("Users").child(current_user_id).child("private_boolean").setValue(mPrivate);

                // Returning true lets the preference keep and save the new checked state.
                return true;
            }
        });

        Preference logoutbtn = findPreference("key_logout");
        logoutbtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                // Both writes are issued before signOut, while the user is still signed in.
                // setValue(null) deletes the "device_token" child.
                mUserRef.child("online").setValue(ServerValue.TIMESTAMP);
                mUserRef.child("device_token").setValue(null);

                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                // Checks every linked sign-in provider and sets logout_boolean when one of them is
                // "facebook.com".
                for (UserInfo profile : user.getProviderData()) {
                    if (profile.getProviderId().equals("facebook.com")) {
                        logout_boolean = true;
                    }
                }

                FirebaseAuth.getInstance().signOut();

                // Logs out of the Facebook login manager every time, whether or not a Facebook
                // provider was found.
                LoginManager.getInstance().logOut();
                sendToStart();
                return true;
            }
        });

        Preference ossbtn = findPreference("key_open_source_libraries");
        ossbtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent oss_intent = new Intent(getActivity(),OpenSourceLibActivity.class);
                startActivity(oss_intent);
                return true;
            }
        });

        Preference reportbtn = findPreference("key_report_post");
        reportbtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent report_intent = new Intent(getActivity(), ReportPostActivity.class);
                startActivity(report_intent);
                return true;
            }
        });

        Preference feedbackbtn = findPreference("key_feedback");
        feedbackbtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent feedback_intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(feedback_intent);
                return true;
            }
        });

        Preference sharebtn = findPreference("key_share_app");
        sharebtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Sends a plain-text message through the system chooser, so the user picks which
                // app shares it.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Symphony");
                String shareBodyText = "Join Symphony: The Music Social Network to share exciting music stories with me! \n https://play.google.com/store/apps/details?id=in.app.symphony.symphonychat";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
                startActivity(Intent.createChooser(intent, "Share Using"));
                return true;
            }
        });

        Preference pp = findPreference("privacy_policy");
        pp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent pp = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(pp);
                return true;
            }
        });

        Preference tc = findPreference("tandc");
        tc.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent tc = new Intent(getActivity(), TandCActivity.class);
                startActivity(tc);
                return true;
            }
        });

    }

    /**
     * Maps a music app name to a code string by exact, case-sensitive match. For example, "Wynk"
     * returns "3" and "Amazon Music" returns "5", while any unlisted name takes the default and
     * returns "0", the same as "Saavn". temp must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    public String findEntryValue(String temp) {

        String entry = "";
        switch(temp) {

            case "Saavn":
                entry = "0";
                break;

            case "Gaana":
                entry = "1";
                break;

            case "Play Music":
                entry = "2";
                break;

            case "Wynk":
                entry = "3";
                break;

            case "Apple Music":
                entry = "4";
                break;

            case "Amazon Music":
                entry = "5";
                break;

            default:
                entry = "0";
                break;
        }
        return entry;
    }

    /**
     * mUserRef was set in onCreate. Removing the same listener instance stops user-node updates
     * once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPrivateListener != null) {
            mUserRef.removeEventListener(mPrivateListener);
        }
    }

    /**
     * NEW_TASK with CLEAR_TASK starts the login activity as the root of a new task, so Back cannot
     * return to screens from the signed-out session. finish() also closes the hosting activity.
     */
    private void sendToStart() {

        Intent startIntent = new Intent(getActivity(), LoginActivity.class);
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startIntent);
        getActivity().finish();
    }
}
