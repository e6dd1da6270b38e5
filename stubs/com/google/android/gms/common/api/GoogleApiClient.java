package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client. Before the player has signed in, connect() fails
 * with the sign-in screen as its resolution; once that screen has been started, connect()
 * connects. disconnect() keeps the sign-in, Games.signOut forgets it.
 */
public class GoogleApiClient
{
    public interface ConnectionCallbacks
    {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener
    {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder
    {
        private final GoogleApiClient mClient;

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
        {
            mClient = new GoogleApiClient(callbacks, listener);
        }

        public GoogleApiClient build()
        {
            return mClient;
        }
    }

    private final ConnectionCallbacks mCallbacks;
    private final OnConnectionFailedListener mListener;
    private boolean mConnected;
    /** The player's sign-in, kept by the stand-in in place of the player's account. */
    public boolean signedIn;

    private GoogleApiClient(ConnectionCallbacks callbacks, OnConnectionFailedListener listener)
    {
        mCallbacks = callbacks;
        mListener = listener;
    }

    public void connect()
    {
        if(signedIn)
        {
            mConnected = true;
            mCallbacks.onConnected(null);
        }
        else
        {
            mListener.onConnectionFailed(new ConnectionResult(this));
        }
    }

    public void disconnect()
    {
        mConnected = false;
    }

    public boolean isConnected()
    {
        return mConnected;
    }
}
