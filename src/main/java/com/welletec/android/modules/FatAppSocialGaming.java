/*
 * Bridges game requests to Google Play Games through one shared instance: initialise stores the
 * API client and a delegate that performs sign-in and sign-out. Requests to sign in, sign out or
 * open the achievements or leaderboard screens are posted to the main handler. When the client is
 * not connected, a requested screen is remembered and sign-in is started; onSignInSucceeded then
 * opens it, while the cancel and failure callbacks drop it. The class also loads a player's icon
 * through ImageManager and turns drawables into Base64 PNG text. The methods that use the client,
 * delegate, image manager or listener list need initialise first, and shutdown nulls them again.
 */
package com.welletec.android.modules;

import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import com.welletec.android.trunk.Lifecycle;
import com.welletec.android.trunk.UnityHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

public class FatAppSocialGaming
{
    /**
     * Request codes for the achievements and leaderboard screens; isSignOutActivityResult
     * recognises results by exactly these two values.
     */
    public static final int achievementRequestCode = 0x40000 | 10;
    public static final int leaderboardRequestCode = 0x40000 | 11;

    public interface ApiClientDelegate
    {
        public void beginUserInitiatedSignIn();
        public void beginUserInitiatedSignOut();
    }

    public interface OnIconImageLoadedListener
    {
        public void onImageLoaded(Drawable drawable);
    }

    /**
     * Created eagerly and returned by getInstance; its fields stay null until initialise runs.
     */
    private static final FatAppSocialGaming gInstance = new FatAppSocialGaming();

    private GoogleApiClient mGoogleApiClient;
    private ApiClientDelegate mClientDelegate;
    private ImageManager mImageManager;
    private List<ImageManager.OnImageLoadedListener> mImageLoadedListeners;
    /**
     * Set when achievements were asked for while disconnected; onSignInSucceeded consumes it, and
     * the cancel and failure callbacks clear it.
     */
    private boolean mQueuedShowAchievements;
    /**
     * Leaderboard id waiting for sign-in, or null when none is waiting; only one can wait, so a
     * later request overwrites an earlier one.
     */
    private String mQueuedShowLeaderboard;

    public void initialise(GoogleApiClient googleApiClient, ApiClientDelegate clientDelegate)
    {
        mGoogleApiClient = googleApiClient;
        mClientDelegate = clientDelegate;
        mImageManager = ImageManager.create(Lifecycle.gActivity);
        mImageLoadedListeners = new LinkedList<ImageManager.OnImageLoadedListener>();
    }

    public void shutdown()
    {
        mGoogleApiClient = null;
        mClientDelegate = null;
        mImageManager = null;
        mImageLoadedListeners = null;
    }

    /**
     * True only for a result from one of the two game-services screens that also carries the
     * sign-out code; for example, leaderboardRequestCode with 10001 gives true, while any other
     * request code gives false whatever the result.
     */
    public boolean isSignOutActivityResult(int requestCode, int resultCode)
    {
        final boolean isGameServicesRequestCode = requestCode == FatAppSocialGaming.achievementRequestCode || requestCode == FatAppSocialGaming.leaderboardRequestCode;
        // 10001: result code returned by the games UI when the user signed out there
        return isGameServicesRequestCode && resultCode == 10001;
    }

    public static FatAppSocialGaming getInstance()
    {
        return gInstance;
    }

    /**
     * The connection check runs when the posted runnable executes on the handler, not at call
     * time; sign-in is only started when not already connected.
     */
    public void userInitiatedSignIn()
    {
        Lifecycle.gHandler.post(new Runnable() {

            @Override
            public void run()
            {
                if(!mGoogleApiClient.isConnected())
                {
                    mClientDelegate.beginUserInitiatedSignIn();
                }
            }
        });
    }

    /**
     * The delegate signs out only when connected, but the "0" refresh message is sent in both
     * cases.
     */
    public void userInitiatedSignOut()
    {
        Lifecycle.gHandler.post(new Runnable() {

            @Override
            public void run()
            {
                if(mGoogleApiClient.isConnected())
                {
                    mClientDelegate.beginUserInitiatedSignOut();
                }

                // Refresh UI
                UnityHelper.sendMessage("GoogleServicesManager", "refreshSignInState", "0");
            }
        });
    }

    public void showLeaderboard(final String category)
    {
        Lifecycle.gHandler.post(new Runnable() {

            @Override
            public void run()
            {
                if(!tryShowLeaderboard(category))
                {
                    mQueuedShowLeaderboard = category;
                    mClientDelegate.beginUserInitiatedSignIn();
                }
            }
        });
    }

    /**
     * Only full completion unlocks: 99.9 does nothing and 100 unlocks. A call made while
     * disconnected is dropped, not queued.
     */
    public void reportAchievement(String achievementId, float percentComplete)
    {
        if (percentComplete >= 100.0f && mGoogleApiClient.isConnected())
        {
            Games.Achievements.unlock(mGoogleApiClient, achievementId);
        }
    }

    public void showAchievements()
    {
        Lifecycle.gHandler.post(new Runnable() {

            @Override
            public void run()
            {
                if(!tryShowAchievements())
                {
                    mQueuedShowAchievements = true;
                    mClientDelegate.beginUserInitiatedSignIn();
                }
            }
        });
    }

    /**
     * Drops both queued screens so that a later successful sign-in does not open a screen nobody
     * is waiting for.
     */
    public void onSignInCanceled()
    {
        mQueuedShowAchievements = false;
        mQueuedShowLeaderboard = null;
    }

    public void onSignInFailureNotResolved()
    {
        mQueuedShowAchievements = false;
        mQueuedShowLeaderboard = null;
    }

    /**
     * Each queued request is cleared before it is shown, so a repeated success callback does not
     * reopen it; if the connection dropped in between, the request is lost, not re-queued. When
     * both were queued, both screens are launched.
     */
    public void onSignInSucceeded()
    {
        if(mQueuedShowAchievements)
        {
            mQueuedShowAchievements = false;
            tryShowAchievements();
        }

        if(mQueuedShowLeaderboard != null)
        {
            final String leaderboardId = mQueuedShowLeaderboard;
            mQueuedShowLeaderboard = null;
            tryShowLeaderboard(leaderboardId);
        }
    }

    /**
     * Returns true whenever connected, even if the launch throws ActivityNotFoundException, so
     * callers do not queue and sign in again in that case; returns false only when disconnected.
     */
    private boolean tryShowAchievements()
    {
        boolean handled = false;

        if(mGoogleApiClient.isConnected())
        {
            handled = true;
            try
            {
                Lifecycle.gActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), FatAppSocialGaming.achievementRequestCode);
            }
            catch (ActivityNotFoundException e)
            {
                // Nothing we can do about it now.
            }
        }

        return handled;
    }

    private boolean tryShowLeaderboard(String leaderboardId)
    {
        boolean handled = false;

        if(mGoogleApiClient.isConnected())
        {
            handled = true;
            try
            {
                Lifecycle.gActivity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboardId), FatAppSocialGaming.leaderboardRequestCode);
            }
            catch (ActivityNotFoundException e)
            {
                // Nothing we can do about it now.
            }
        }

        return handled;
    }

    /**
     * A player without an icon gets null at once; otherwise the listener gets the drawable, or
     * null when ImageManager reports that the drawable is not the requested image.
     */
    public void loadIconImage(Player player, final OnIconImageLoadedListener listener)
    {
        if(player.hasIconImage())
        {
            player.freeze();

            ImageManager.OnImageLoadedListener onImageLoadedListener = new ImageManager.OnImageLoadedListener()
            {
                @Override
                public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable)
                {
                    // The list holds the listener until the callback arrives so it isn't garbage collected
                    mImageLoadedListeners.remove(this);

                    if(isRequestedDrawable)
                    {
                        listener.onImageLoaded(drawable);
                    }
                    else
                    {
                        listener.onImageLoaded(null);
                    }
                }
            };
            mImageLoadedListeners.add(onImageLoadedListener);
            mImageManager.loadImage(onImageLoadedListener, player.getIconImageUri());
        }
        else
        {
            listener.onImageLoaded(null);
        }
    }

    /**
     * A BitmapDrawable is encoded from its own bitmap; any other drawable is first drawn into an
     * ARGB_8888 bitmap of its intrinsic size. The PNG bytes go straight through a NO_WRAP Base64
     * stream, so the result is a single line without breaks. The empty string is returned only if
     * UTF-8 is reported unsupported.
     */
    public static String convertDrawableToBase64PNG(Drawable drawable)
    {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable)
        {
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        }
        else
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        ByteArrayOutputStream arrayStream = new ByteArrayOutputStream();
        Base64OutputStream encoderStream = new Base64OutputStream(arrayStream, Base64.NO_WRAP);

        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, encoderStream);

        try
        {
            // Closing flushes the last partial Base64 group and its padding; reading the array
            // before this would lose the tail.
            encoderStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        String outputString = "";
        try
        {
            // Base64 output is ASCII, so decoding it as UTF-8 yields the same characters.
            outputString = new String(arrayStream.toByteArray(), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        return outputString;
    }
}
