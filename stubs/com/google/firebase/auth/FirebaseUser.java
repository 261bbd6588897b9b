// Stand-in for Firebase Auth's FirebaseUser (not served here): the signed-in user's profile.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Concrete here and built only by package code, whereas Firebase Auth's FirebaseUser is an
 * abstract class.
 */
public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String providerId;
    private final String displayName;
    private final Uri photoUrl;
    private final String email;
    final List<UserInfo> providerData = new ArrayList<>();

    FirebaseUser(String uid, String providerId, String displayName, Uri photoUrl, String email) {
        this.uid = uid;
        this.providerId = providerId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
