package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play services' failed connection: its resolution is the sign-in screen. */
public class ConnectionResult
{
    private final GoogleApiClient mSignInClient;

    /** signInClient is the client that the sign-in screen signs in; null when there is no resolution. */
    public ConnectionResult(GoogleApiClient signInClient)
    {
        mSignInClient = signInClient;
    }

    public boolean hasResolution()
    {
        return mSignInClient != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException
    {
        mSignInClient.signedIn = true;
        activity.startActivityForResult(new Intent("com.google.android.gms.SIGN_IN"), requestCode);
    }
}
