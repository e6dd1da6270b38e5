/*
 * Hosts the Unity player and wires the shared modules to it. onCreate first fills Lifecycle's
 * globals, then builds one GoogleApiClient with this activity as both of its listeners, hands it
 * to FatAppSocialGaming and initialises AdController. Sign-in is driven by connect(): a failure
 * with a resolution starts the sign-in screen under signInRequestCode, and that screen's result
 * either connects again or is reported to FatAppSocialGaming as cancelled or failed. Every
 * activity result, sign-in or not, is then also passed to AdController.
 */
package com.welletec.android.trunk;

import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayerActivity;
import com.welletec.android.modules.AdController;
import com.welletec.android.modules.FatAppSocialGaming;

/**
 * The game's activity: it starts the Play Games and ad modules and carries out the sign-in they ask
 * for.
 */
public class FatAppActivity extends UnityPlayerActivity implements FatAppSocialGaming.ApiClientDelegate, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
    /**
     * Request code that marks the sign-in screen and its result; the tests read it too.
     */
    static final int signInRequestCode = 9001;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the activity, context and handler are already there for
        // anything that runs while the player starts.
        Lifecycle.gActivity = this;
        Lifecycle.gApplicationContext = getApplicationContext();
        // Tied to the main looper rather than the current thread's, so work posted from any thread
        // runs on the UI thread.
        Lifecycle.gHandler = new Handler(Looper.getMainLooper());
        super.onCreate(savedInstanceState);

        // The activity is both callback and listener, so the results of connect() come back to
        // onConnected and onConnectionFailed below.
        mGoogleApiClient = new GoogleApiClient.Builder(this, this, this).build();
        FatAppSocialGaming.getInstance().initialise(mGoogleApiClient, this);
        // Ad logging is on only in a debuggable build, read from the FLAG_DEBUGGABLE bit of the
        // application's flags.
        AdController.getInstance().initialise((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    protected void onDestroy()
    {
        // Shutting the shared instance down before super.onDestroy makes later calls on it fail;
        // destroyShutsTheSharedInstanceDown expects a NullPointerException.
        FatAppSocialGaming.getInstance().shutdown();
        super.onDestroy();
    }

    @Override
    public void beginUserInitiatedSignIn()
    {
        // Signing in is connecting: when connect fails with a resolution, onConnectionFailed
        // starts the sign-in screen.
        mGoogleApiClient.connect();
    }

    @Override
    public void beginUserInitiatedSignOut()
    {
        // signOut runs while the client is still connected, and only then is the connection
        // dropped.
        Games.signOut(mGoogleApiClient);
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle connectionHint)
    {
        FatAppSocialGaming.getInstance().onSignInSucceeded();
        UnityHelper.sendMessage("GoogleServicesManager", "refreshSignInState", "1");
    }

    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        if(result.hasResolution())
        {
            try
            {
                // The failure is not reported yet: the screen's result comes back to
                // onActivityResult under signInRequestCode.
                result.startResolutionForResult(this, signInRequestCode);
                return;
            }
            catch (IntentSender.SendIntentException e)
            {
                // The sign-in screen can't be started: the sign-in fails below.
            }
        }
        // Reached when there is no resolution or when the sign-in screen could not be started.
        FatAppSocialGaming.getInstance().onSignInFailureNotResolved();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == signInRequestCode)
        {
            if(resultCode == RESULT_OK)
            {
                // The player finished the screen, so connect again; the outcome arrives through
                // the callbacks above.
                mGoogleApiClient.connect();
            }
            else if(resultCode == RESULT_CANCELED)
            {
                FatAppSocialGaming.getInstance().onSignInCanceled();
            }
            else
            {
                // Any other result code, such as RESULT_FIRST_USER, counts as a failure.
                FatAppSocialGaming.getInstance().onSignInFailureNotResolved();
            }
        }
        else if(FatAppSocialGaming.getInstance().isSignOutActivityResult(requestCode, resultCode))
        {
            // A sign-out made inside one of the Games screens is carried out as if the player had
            // asked for it.
            FatAppSocialGaming.getInstance().userInitiatedSignOut();
        }

        // Runs for every request code, after any sign-in handling, so the results of ad screens
        // reach the ad delegates.
        AdController.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
