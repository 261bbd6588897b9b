// Stand-in for Firebase Auth (not served here): signs in locally from the credential's token, one user per process.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.security.MessageDigest;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    // A JWT's claims (sub, name, picture, email) give the profile; any other token only gives a uid made from it.
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        JSONObject claims = new JSONObject();
        String[] parts = credential.token.split("\\.");
        if (parts.length == 3) {
            try {
                claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8"));
            } catch (Exception e) {
                claims = new JSONObject();
            }
        }
        String uid = claims.optString("sub", null);
        if (uid == null) {
            uid = hash(credential.provider + ":" + credential.token);
        }
        String picture = claims.optString("picture", null);
        Uri photoUrl = picture == null ? null : Uri.parse(picture);
        String name = claims.optString("name", null);
        String email = claims.optString("email", null);
        final FirebaseUser user = new FirebaseUser(uid, "firebase", name, photoUrl, email);
        user.providerData.add(new FirebaseUser(uid, credential.provider, name, photoUrl, email));
        synchronized (this) {
            currentUser = user;
        }
        // Any token signs in and the task is already complete; Firebase Auth checks the credential
        // with its server, completing the task later and failing it on rejection.
        return Tasks.<AuthResult>forResult(new AuthResult() {
        });
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
