/*
 * Signs a user in with either Facebook or Google, exchanges that provider's token for a Firebase
 * Auth credential, and then checks the Realtime Database "Users" node for the signed-in uid. A
 * returning user (node present) goes straight to MyMainActivity. A new user gets a profile map
 * written under Users/<uid>, is made to follow two fixed accounts through mirrored entries under
 * "Follow", and is sent to Register3. The Google flow goes through startActivityForResult and
 * onActivityResult, while Facebook results reach their callback only because onActivityResult
 * forwards every other request code to the shared CallbackManager.
 */
package in.app.symphony.symphonychat.LoginandRegister;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tomer.fadingtextview.FadingTextView;

import in.app.symphony.symphonychat.HomeScreen.MyMainActivity;
import in.app.symphony.symphonychat.R;
import in.app.symphony.symphonychat.Settings.PrivacyPolicyActivity;
import in.app.symphony.symphonychat.Settings.TandCActivity;
import in.app.symphony.symphonychat.SymphonyChat;

import java.util.HashMap;

/**
 * Login screen activity. The Facebook and Google paths share the same Firebase lookup, new-profile
 * write and follow logic, but each keeps its own copy of it, so a change to the profile layout has
 * to be made in both handlers.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Firebase Auth entry point; both sign-in paths read the new user from mAuth.getCurrentUser()
     * after signInWithCredential succeeds.
     */
    private FirebaseAuth mAuth;
    /**
     * Auto-managed client that supplies the Google sign-in intent used by signIn().
     */
    private GoogleApiClient mGoogleApiClient;
    private static final String TAG = "LoginActivity";
    TextView heading_symphony_tv;
    TextView welcome_tv;
    Tracker mTracker;

    /**
     * Request code that lets onActivityResult tell the Google sign-in result apart from everything
     * else; any other code is handed to the Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 12;
    /**
     * Receives forwarded activity results and passes them to the callback registered on
     * loginButton; without that forwarding the Facebook onSuccess never fires.
     */
    CallbackManager mCallbackManager;
    LoginButton loginButton;
    private Button privacy_btn;
    private Button terms_of_use_btn;
    private Button mGoogleBtn;
    TextView someText;

    FadingTextView subheading_symphony_tv;

    private Toolbar mToolbar;

    private EditText mRegisterEmail;
    private EditText mRegisterFullname;
    private EditText mRegisterPassword;

    /**
     * Only mLoginProgress is shown, by the Google result handler; mRegProgress is created in
     * onCreate but not shown anywhere here.
     */
    private ProgressDialog mRegProgress;
    private ProgressDialog mLoginProgress;

    /**
     * mUserDatabase points at "Users" and is the parent for mUserIDDatabase, which both handlers
     * set to the new user's own child before writing the profile.
     */
    private DatabaseReference mDatabase;
    private DatabaseReference mUserDatabase;
    /**
     * mFollowDatabase is the "Follow" root used by followSymphony and followDiscover; it must be
     * set in onCreate before either follow method runs.
     */
    private DatabaseReference mUserIDDatabase , mFollowDatabase;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onCreate styles the views, wires the policy links, registers the Facebook callback and
        // builds the Google client; sign-in itself only starts when one of the two buttons is
        // pressed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_login);

        privacy_btn  = findViewById(R.id.privacy_btn);
        terms_of_use_btn = findViewById(R.id.terms_of_use_btn);
        someText = findViewById(R.id.someText);

        // The analytics tracker comes from the custom Application class, so this cast fails if the
        // manifest declares a different application class.
        SymphonyChat application = (SymphonyChat) getApplication();
        mTracker = application.getDefaultTracker();
        heading_symphony_tv =  findViewById(R.id.textView2);
        mGoogleBtn = findViewById(R.id.google_btn);


        // Loads the font from the app's assets folder; a missing asset file throws here and stops
        // the screen from opening.
        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "fonts/pacifico.ttf");
        heading_symphony_tv.setTypeface(custom_font);

        subheading_symphony_tv = findViewById(R.id.textView3);
        // The fading subheading cycles through these taglines in order.
        String[] texts = new String[]{"Share Music Stories with Friends!","Ask Music Questions!","Play Music Quizzes!","Watch Full Music Videos!",
                "Explore Music with Music Bot!","DM Music!", "Use Amazing Music Stickers!"};
        subheading_symphony_tv.setTexts(texts);

        Typeface custom_font_2 = Typeface.createFromAsset(getAssets(),  "fonts/SourceSansPro-ExtraLight.ttf");
        subheading_symphony_tv.setTypeface(custom_font_2);
        subheading_symphony_tv.setTimeout(2000.0, 1);

        mGoogleBtn.setTypeface(custom_font_2);
        privacy_btn.setTypeface(custom_font_2);
        terms_of_use_btn.setTypeface(custom_font_2);
        someText.setTypeface(custom_font_2);

         welcome_tv = findViewById(R.id.textView4);
         welcome_tv.setTypeface(custom_font_2);
         // The welcome text stays hidden until a Facebook login succeeds; showSignInButtons hides
         // it again when a later step fails.
         welcome_tv.setVisibility(View.INVISIBLE);


        // Opens the privacy policy screen on top of this one without finishing it, so Back returns
        // to login.
        privacy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(LoginActivity.this, PrivacyPolicyActivity.class);
                startActivity(settingsIntent);
            }
        });

        terms_of_use_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent settingsIntent = new Intent(LoginActivity.this, TandCActivity.class);
                startActivity(settingsIntent);
            }
        });


        // mAuth is assigned here and again a few lines below; both calls give the same default
        // FirebaseAuth instance.
        mAuth = FirebaseAuth.getInstance();
        mRegProgress = new ProgressDialog(this);

        mFollowDatabase = FirebaseDatabase.getInstance().getReference().child("Follow");
        mAuth = FirebaseAuth.getInstance();

        mCallbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.button_facebook_login);
        // Asks Facebook for email, public profile and friend list; the profile is where the
        // display name and photo used for new accounts can come from.
        loginButton.setReadPermissions("email", "public_profile", "user_friends");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "facebook:onSuccess:" + loginResult);
                // Hides both sign-in buttons and shows the welcome text while the Firebase
                // exchange runs, which also keeps the user from starting a second login at the
                // same time.
                loginButton.setVisibility(View.INVISIBLE);
                mGoogleBtn.setVisibility(View.INVISIBLE);
                welcome_tv.setVisibility(View.VISIBLE);
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "facebook:onError", error);
            }
        });

        // Both sign-in buttons are shown explicitly at startup, whatever visibility the layout
        // gives them.
        loginButton.setVisibility(View.VISIBLE);
        mGoogleBtn.setVisibility(View.VISIBLE);


        // Progress dialog for the Google flow: shown in onActivityResult and dismissed on every
        // outcome of the Google sign-in and Firebase exchange.
        mLoginProgress = new ProgressDialog(this);
        mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users");

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle.
        // The options request an ID token for the web client id, which firebaseAuthWithGoogle
        // needs to build its Firebase credential, and also request the email.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
                        // be available.
                        Toast.makeText(LoginActivity.this, "Google Sign-In Failed", Toast.LENGTH_LONG).show();
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Starts the Google flow; the rest of it continues in onActivityResult.
        mGoogleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    signIn();
            }
        });

    }

    /**
     * Turns a Facebook access token into a Firebase sign-in, then creates the database profile if
     * none exists. The token is final because its user id is read later, inside the nested
     * database callback.
     */
    private void handleFacebookAccessToken(final AccessToken token) {
        Log.d(TAG, "handleFacebookAccessToken:" + token);

        // The Firebase credential wraps the raw Facebook token string; whether it is accepted is
        // decided by signInWithCredential below.
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On failure control goes to the else branch at the bottom, which shows a
                        // toast and restores the sign-in buttons.
                        if (task.isSuccessful()) {
                            // Sign in success, update UI with the signed-in user's information
                            Log.d(TAG, "signInWithCredential:success");
                            final FirebaseUser user = mAuth.getCurrentUser();
                            // Dismissing here is harmless even though the Facebook path never
                            // shows this dialog.
                            mLoginProgress.dismiss();

                            final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
                            // A single read of Users/<uid>; whether that node exists is what
                            // separates a returning user from a first login.
                            mDatabase.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {

                                    // finish() takes the login screen off the back stack, so
                                    // pressing Back in the main screen does not return here.
                                    if (dataSnapshot.exists()) {
                                        Intent selfIntent = new Intent(LoginActivity.this, MyMainActivity.class);
                                        startActivity(selfIntent);
                                        finish();

                                    } else {
                                        // New user. The name and photo are taken from the Firebase
                                        // user first, and a linked provider fills in only a value
                                        // that is still null. Example: if getDisplayName() is null
                                        // and the providers give [null, "Music Fan"], name2
                                        // becomes "Music Fan", while the photo is filled
                                        // separately by the first provider that has one.
                                        final String uid = user.getUid();
                                        String name2 = user.getDisplayName();
                                        Uri photo_url = user.getPhotoUrl();
                                        // fall back to the linked providers for a missing name or photo
                                        for (UserInfo profile : user.getProviderData()) {
                                            if (name2 == null && profile.getDisplayName() != null) {
                                                name2 = profile.getDisplayName();
                                            }
                                            if (photo_url == null && profile.getPhotoUrl() != null) {
                                                photo_url = profile.getPhotoUrl();
                                            }
                                        }

                                        // With no name from any source, no profile is written; the
                                        // else branch clears Users/<uid> and leaves the welcome
                                        // text showing with the buttons hidden.
                                        if(name2 != null) {
                                            // The Facebook user id is stored as Fb_Id; only this
                                            // path writes that field.
                                            final String fb_id = token.getUserId();
                                            mUserIDDatabase = mUserDatabase.child(uid);
                                            // Whatever token the call returns at this moment is
                                            // stored as device_token.
                                            final String deviceToken = FirebaseInstanceId.getInstance().getToken();


                                            // l_name keeps a lowercase copy of the name, for
                                            // example "Music Fan" becomes "music fan", so that
                                            // stored names can be compared without regard to case.
                                            HashMap<String, Object> userMap = new HashMap<>();
                                            if (name2 != null) {
                                                userMap.put("name", name2);
                                                userMap.put("l_name", name2.toLowerCase());
                                            }

                                            final String image;
                                            final String thumb_image;
                                            // For Facebook photos a size query is appended, so
                                            // "<photo url>" is stored as "<photo
                                            // url>?width=200&height=200". image and thumb_image
                                            // hold the same string, and "default" is stored when
                                            // there is no photo at all.
                                            if (photo_url != null) {
                                                image = photo_url.toString() + "?width=200&height=200";
                                                thumb_image = image;
                                            } else {
                                                image = "default";
                                                thumb_image = "default";
                                            }

                                            // Final copy of name2 so it can be captured by the
                                            // write callback below.
                                            final String name = name2;

                                            // A new account starts with type "0", a public profile
                                            // (private_boolean false), and a joined time that the
                                            // server fills in through ServerValue.TIMESTAMP when
                                            // it applies the write.
                                            userMap.put("status", "Hi! Welcome to my Symphony!");
                                            userMap.put("image", image);
                                            userMap.put("thumb_image", thumb_image);
                                            userMap.put("device_token", deviceToken);
                                            userMap.put("Fb_Id", fb_id);
                                            userMap.put("type", "0");
                                            userMap.put("private_boolean", false);
                                            userMap.put("joined", ServerValue.TIMESTAMP);


                                            // setValue replaces the whole Users/<uid> node with
                                            // this map. The follow writes and the move to
                                            // Register3 wait for this write to complete.
                                            mUserIDDatabase.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // If the profile write fails, the user stays on this
                                                    // screen with the sign-in buttons restored, and no
                                                    // follow entries are created.
                                                    if (!task.isSuccessful()) {
                                                        Log.w(TAG, "setValue:failure", task.getException());
                                                        Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                                        showSignInButtons();
                                                        return;
                                                    }
                                                    // The follow writes are started without waiting for
                                                    // them to finish, and the activity finishes right
                                                    // after, so they complete in the background.
                                                    followSymphony(uid, name, image);
                                                    followDiscover(uid, name, image);
                                                    // Records an "af_login" event with no extra values
                                                    // in AppsFlyer for each new account created here.
                                                    AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", null);
                                                    // New users continue to the Register3 screen, not
                                                    // MyMainActivity.
                                                    Intent mintent = new Intent(LoginActivity.this, Register3.class);
                                                    startActivity(mintent);
                                                    finish();
                                                }
                                            });
                                        } else {
                                            // Clears Users/<uid> by writing null. This runs inside
                                            // the branch where the node was just read as missing.
                                            if (user.getUid() != null) {
                                                FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).setValue(null);
                                            }
                                        }
                                    }
                                }

                                // A cancelled lookup is handled like a failed sign-in: log, toast,
                                // and restore the buttons.
                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    Log.w(TAG, "userLookup:cancelled", databaseError.toException());
                                    Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                    showSignInButtons();
                                }
                            });
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            // Covers a rejected Facebook credential: the buttons hidden by
                            // onSuccess are shown again.
                            Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                            showSignInButtons();
                        }
                    }
                });
    }


    /**
     * Adds nothing beyond the superclass behavior.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Puts the screen back to its pre-login state after a failure in the Facebook flow; the Google
     * flow does not call this.
     */
    private void showSignInButtons() {
        loginButton.setVisibility(View.VISIBLE);
        mGoogleBtn.setVisibility(View.VISIBLE);
        welcome_tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Launches Google's account picker; its result comes back to onActivityResult under
     * RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Sends each activity result to one of the two flows. RC_SIGN_IN goes to the Google handling,
     * and anything else goes to the Facebook CallbackManager.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The progress dialog is shown before the success check, so the failure branch has to
            // dismiss it again.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            mLoginProgress.setMessage("Starting Google Sign-In");
            mLoginProgress.show();
            if (result.isSuccess()) {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = result.getSignInAccount();
                firebaseAuthWithGoogle(account);
            } else {
                // Google Sign In failed, update UI appropriately
                mLoginProgress.dismiss();
                Toast.makeText(LoginActivity.this, "Google Sign In Failed",Toast.LENGTH_LONG).show();
            }
        } else {
            // This forwarding is what makes the Facebook button's registered callback run.
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Same pattern as handleFacebookAccessToken, but the credential comes from the Google ID token
     * requested in onCreate. The profile has no Fb_Id and no size query on the photo URL.
     */
    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Passes the ID token and null as the access token; the token is present only because
        // requestIdToken was set on the sign-in options.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        mAuth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithCredential:success");
                    final FirebaseUser user = mAuth.getCurrentUser();

                    mLoginProgress.dismiss();
                    final DatabaseReference mDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
                    // One-time read of Users/<uid> that splits returning users from new ones, as
                    // in the Facebook path.
                    mDatabase.child(user.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {

                            if (dataSnapshot.exists()) {
                                Intent selfIntent = new Intent(LoginActivity.this, MyMainActivity.class);
                                startActivity(selfIntent);
                                finish();
                            } else {
                                final String uid = user.getUid();
                                String name2 = user.getDisplayName();
                                Uri photo_url = user.getPhotoUrl();
                                // fall back to the linked providers for a missing name or photo
                                for (UserInfo profile : user.getProviderData()) {
                                    if (name2 == null && profile.getDisplayName() != null) {
                                        name2 = profile.getDisplayName();
                                    }
                                    if (photo_url == null && profile.getPhotoUrl() != null) {
                                        photo_url = profile.getPhotoUrl();
                                    }
                                }

                                // With no name from either the Firebase user or any provider,
                                // nothing is written and the else branch clears Users/<uid>.
                                if(name2 != null) {
                                    mUserIDDatabase = mUserDatabase.child(uid);
                                    final String deviceToken = FirebaseInstanceId.getInstance().getToken();


                                    HashMap<String, Object> userMap = new HashMap<>();
                                    userMap.put("name", name2);
                                    if (name2 != null) {
                                        userMap.put("l_name", name2.toLowerCase());
                                    }

                                    final String image;
                                    final String thumb_image;
                                    if (photo_url != null) {
                                        // The Google photo URL is stored unchanged, and the same
                                        // string is used for both image and thumb_image.
                                        image = photo_url.toString();
                                        thumb_image = image;
                                    } else {
                                        image = "default";
                                        thumb_image = "default";
                                    }

                                    final String name = name2;

                                    userMap.put("status", "Hi! Welcome to my Symphony!");
                                    userMap.put("image", image);
                                    userMap.put("thumb_image", thumb_image);
                                    userMap.put("device_token", deviceToken);
                                    userMap.put("type", "0");
                                    userMap.put("joined", ServerValue.TIMESTAMP);
                                    userMap.put("private_boolean", false);


                                    // A write failure here only shows a toast. Unlike the Facebook
                                    // path, the sign-in buttons are left as they are.
                                    mUserIDDatabase.setValue(userMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (!task.isSuccessful()) {
                                                Log.w(TAG, "setValue:failure", task.getException());
                                                Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            followSymphony(uid, name, image);
                                            followDiscover(uid, name, image);
                                            AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_login", null);
                                            Intent mintent = new Intent(LoginActivity.this, Register3.class);
                                            startActivity(mintent);
                                            finish();
                                        }
                                    });
                                } else {
                                    // Writes null to Users/<uid>, the same node the lookup just
                                    // found empty.
                                    if (user.getUid() != null) {
                                        FirebaseDatabase.getInstance().getReference().child("Users").child(user.getUid()).setValue(null);
                                    }
                                }
                            }
                        }

                        // An empty handler: a cancelled lookup gives no feedback, and the progress
                        // dialog has already been dismissed.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {

                        }
                    });
                } else {
                    // If sign in fails, display a message to the user.
                    Log.w(TAG, "signInWithCredential:failure", task.getException());
                    // The dialog shown in onActivityResult is dismissed here before the failure
                    // toast.
                    mLoginProgress.dismiss();
                    Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Makes the given user follow one fixed account by writing two mirrored records:
     * Follow/<user>/Following/<account> and Follow/<account>/Followed_By/<user>. Each record gets
     * date (server time), name (the passed name), name_x "Symphony" and thumb_image (the passed
     * image).
     */
    public void followSymphony(String target_uid, String name, String image){

        // New user follows the Symphony account
        mFollowDatabase.child(target_uid).child("Following").child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("date").setValue(ServerValue.TIMESTAMP);
        // Each field is written by its own setValue call, so the writes are not atomic and a
        // failure can leave a record partly filled.
        mFollowDatabase.child(target_uid).child("Following").child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("name").setValue(name);
        mFollowDatabase.child(target_uid).child("Following").child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("name_x").setValue("Symphony");
        mFollowDatabase.child(target_uid).child("Following").child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("thumb_image").setValue(image);

        // The reverse record under the fixed account holds the same four fields, so listings from
        // either side read identical data.
        mFollowDatabase.child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("Followed_By").child(target_uid).child("date").setValue(ServerValue.TIMESTAMP);
        mFollowDatabase.child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("Followed_By").child(target_uid).child("name").setValue(name);
        mFollowDatabase.child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("Followed_By").child(target_uid).child("name_x").setValue("Symphony");
        mFollowDatabase.child("Nyl7CgvQXQd9MJAx7IP68cIsC5W2" ).child("Followed_By").child(target_uid).child("thumb_image").setValue(image);

    }

    /**
     * Same shape as followSymphony, with a different fixed account id and the label "Discover"
     * stored in name_x on both mirrored records.
     */
    public void followDiscover(String target_uid, String name, String image){

        // New user follows the Discover account
        mFollowDatabase.child(target_uid).child("Following").child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("date").setValue(ServerValue.TIMESTAMP);
        mFollowDatabase.child(target_uid).child("Following").child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("name").setValue(name);
        mFollowDatabase.child(target_uid).child("Following").child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("name_x").setValue("Discover");
        mFollowDatabase.child(target_uid).child("Following").child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("thumb_image").setValue(image);

        // Reverse record under the Discover account's Followed_By list, keyed by the new user's
        // uid.
        mFollowDatabase.child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("Followed_By").child(target_uid).child("date").setValue(ServerValue.TIMESTAMP);
        mFollowDatabase.child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("Followed_By").child(target_uid).child("name").setValue(name);
        mFollowDatabase.child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("Followed_By").child(target_uid).child("name_x").setValue("Discover");
        mFollowDatabase.child("i3QZgP4FI6hW3CE9sflVc4MN2NK2" ).child("Followed_By").child(target_uid).child("thumb_image").setValue(image);

    }



}
