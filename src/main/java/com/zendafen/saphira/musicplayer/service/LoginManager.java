package com.zendafen.saphira.musicplayer.service;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Google sign-in settings shared by the login dialog (sign-in) and the settings dialog (sign-out).
 */
public class LoginManager {
    /**
     * The server's web client id (placeholder): Google issues the ID token to it.
     */
    private static final String WEB_CLIENT_ID = "000000000000-saphiramusicweb.apps.googleusercontent.com";

    /**
     * Asks for the e-mail and for an ID token issued to the server's web client, which
     * LoginDialog sends to POST /api/v2/login/google.
     */
    public static GoogleSignInOptions getGoogleGSO() {
        return new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(WEB_CLIENT_ID)
                .requestEmail()
                .build();
    }
}
