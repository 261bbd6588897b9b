// Stand-in for Firebase Auth's UserInfo (not served here): a user's profile as one provider gives it.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getDisplayName();

    Uri getPhotoUrl();

    String getEmail();
}
