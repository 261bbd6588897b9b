// Stand-in for Firebase Auth's AuthCredential (not served here): a provider id and its token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        if (token == null) {
            throw new IllegalArgumentException("Must specify a token.");
        }
        this.provider = provider;
        this.token = token;
    }
}
