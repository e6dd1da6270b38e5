/*
 * Tests FatAppActivity and the shared FatAppSocialGaming together under Robolectric, with the Play
 * services stubs in place of the player's account. Sign-in is played through the stub client: the
 * first connect fails with the sign-in screen as its resolution, the test feeds a result back to
 * the activity, and from then on connects succeed without a screen. Screens are picked out by
 * request code after the main looper has idled, which runs any work posted to it. Messages to the
 * game and achievement unlocks are read from the log tags Unity and Games.
 */
package com.welletec.android.trunk;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_FIRST_USER;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Player;
import com.welletec.android.modules.FatAppSocialGaming;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class FatAppActivityTest
{
    /**
     * What the game receives when signed in ("1") and when signed out ("0").
     */
    private static final String signedIn = "GoogleServicesManager.refreshSignInState(1)";
    private static final String signedOut = "GoogleServicesManager.refreshSignInState(0)";

    /**
     * The shared instance; each activity created in setUp initialises it again with that
     * activity's new client.
     */
    private final FatAppSocialGaming mGames = FatAppSocialGaming.getInstance();
    private ActivityController<FatAppActivity> mController;
    private FatAppActivity mActivity;

    @Before
    public void setUp()
    {
        // setup() takes the activity through creation to resume, so FatAppSocialGaming is
        // initialised with this activity's client.
        mController = Robolectric.buildActivity(FatAppActivity.class).setup();
        mActivity = mController.get();
    }

    public static List<String> logged(String tag)
    {
        // Message texts logged under the tag since the last ShadowLog.clear, oldest first;
        // AdControllerTest and FatAppExample use this too.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private String lastToUnity()
    {
        final List<String> messages = logged("Unity");
        // Throws IndexOutOfBoundsException if nothing has been logged under the tag.
        return messages.get(messages.size() - 1);
    }

    /** Runs what is posted and returns the screen started next, which must have that request code. */
    private Intent started(int requestCode)
    {
        // Idling first lets a screen that is started through the main looper reach the shadow's
        // queue.
        shadowOf(getMainLooper()).idle();
        final ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen.intent;
    }

    private void noScreenStarted()
    {
        shadowOf(getMainLooper()).idle();
        // Idles first so any posted screen has started; null means no screen was started.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
    }

    private void signIn()
    {
        // The first sign-in fails with a resolution, so the sign-in screen starts and the stub
        // marks the client signed in; RESULT_OK then connects again, which now succeeds.
        mGames.userInitiatedSignIn();
        shadowOf(mActivity).receiveResult(started(FatAppActivity.signInRequestCode), RESULT_OK, null);
    }

    @Test
    public void signsInAndOutOnThePlayersRequest()
    {
        signIn();
        // Exactly one message: the signed-in refresh sent from onConnected.
        assertEquals(List.of(signedIn), logged("Unity"));
        mGames.userInitiatedSignIn();
        // Already connected, a second sign-in opens no screen.
        noScreenStarted();

        mGames.userInitiatedSignOut();
        shadowOf(getMainLooper()).idle();
        assertEquals(signedOut, lastToUnity());
        // Signed out, the player is asked again.
        mGames.userInitiatedSignIn();
        started(FatAppActivity.signInRequestCode);
    }

    @Test
    public void signOutInsideTheGamesScreensSignsOut()
    {
        signIn();
        mGames.showAchievements();
        // The result code 10001 from the achievements screen is taken as a sign-out made inside
        // it.
        shadowOf(mActivity).receiveResult(started(FatAppSocialGaming.achievementRequestCode), 10001, null);
        shadowOf(getMainLooper()).idle();
        assertEquals(signedOut, lastToUnity());
        mGames.userInitiatedSignIn();
        started(FatAppActivity.signInRequestCode);
        // The same result code under another request code, 524545, is not a sign-out.
        assertFalse(mGames.isSignOutActivityResult(524545, 10001));
    }

    @Test
    public void showsTheScreensWhenConnected()
    {
        signIn();
        mGames.showLeaderboard("board");
        // The leaderboard's id travels in the leaderboardId extra; the request codes 262155 and
        // 262154 tell the two screens apart.
        assertEquals("board", started(262155).getStringExtra("leaderboardId"));
        mGames.showAchievements();
        started(262154);
    }

    @Test
    public void queuedScreensOpenAfterSignInAchievementsFirst()
    {
        mGames.showLeaderboard("board");
        // While not connected, asking for a screen starts sign-in first and keeps the leaderboard
        // waiting.
        started(FatAppActivity.signInRequestCode);
        // The sign-in screen has been started, so this second sign-in connects.
        mGames.showAchievements();
        // Screens come back most recent first: the achievements opened before the leaderboard.
        assertEquals("board", started(262155).getStringExtra("leaderboardId"));
        started(262154);
        // Each waiting screen opens once and no more.
        noScreenStarted();
    }

    @Test
    public void failedSignInDropsQueuedScreens()
    {
        // Cancelled, failed, and failed with no resolution: the next sign-in opens nothing.
        for(int failure = 0; failure < 3; failure++)
        {
            // A fresh activity in each round brings a new client, and the stub keeps the sign-in
            // per client, so every round starts signed out.
            setUp();
            mGames.showLeaderboard("board");
            final Intent signInScreen = started(FatAppActivity.signInRequestCode);
            if(failure < 2)
            {
                // Round 0 cancels and round 1 returns RESULT_FIRST_USER, which the activity treats
                // as a failure.
                shadowOf(mActivity).receiveResult(signInScreen, failure == 0 ? RESULT_CANCELED : RESULT_FIRST_USER, null);
            }
            else
            {
                // Round 2 uses a ConnectionResult with no client, which has no resolution, so the
                // activity reports the failure directly.
                mActivity.onConnectionFailed(new ConnectionResult(null));
            }
            // The sign-in screen was seen, so this sign-in needs none.
            mGames.userInitiatedSignIn();
            noScreenStarted();
            assertEquals(signedIn, lastToUnity());
        }
    }

    @Test
    public void reportsCompletedAchievementsWhileConnected()
    {
        // Exactly one unlock line is logged: 99 does not unlock, and the reports made before and
        // after sign-in together give one unlock.
        mGames.reportAchievement("ach", 100f);
        signIn();
        mGames.reportAchievement("ach", 99f);
        mGames.reportAchievement("ach", 100f);
        assertEquals(List.of("unlock ach"), logged("Games"));
    }

    private static Player player(final Uri icon)
    {
        return new Player()
        {
            public boolean hasIconImage() { return icon != null; }
            public Uri getIconImageUri() { return icon; }
            public Player freeze() { return this; }
        };
    }

    @Test
    public void loadsThePlayersIcon() throws Exception
    {
        final File icon = new File(mActivity.getCacheDir(), "icon.png");
        try(FileOutputStream stream = new FileOutputStream(icon))
        {
            // A 4 by 3 PNG is written to the cache so that a file URI can point at it.
            Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        final List<Drawable> loaded = new ArrayList<Drawable>();
        // No icon, a real file and a missing file: once the looper idles, the callback has
        // received null, a 4 by 3 drawable and null, in that order.
        mGames.loadIconImage(player(null), loaded::add);
        mGames.loadIconImage(player(Uri.fromFile(icon)), loaded::add);
        mGames.loadIconImage(player(Uri.fromFile(new File(mActivity.getCacheDir(), "missing.png"))), loaded::add);
        shadowOf(getMainLooper()).idle();

        assertEquals(3, loaded.size());
        assertNull(loaded.get(0));
        assertEquals(4, loaded.get(1).getIntrinsicWidth());
        assertEquals(3, loaded.get(1).getIntrinsicHeight());
        assertNull(loaded.get(2));
    }

    private static Bitmap decodeBase64PNG(String encoded)
    {
        final byte[] png = Base64.decode(encoded, Base64.DEFAULT);
        // Bytes 1 to 3 of the PNG signature spell PNG, so the format is checked before decoding.
        assertEquals("PNG", new String(png, 1, 3));
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Test
    public void convertsDrawablesToOneLineOfBase64PNG()
    {
        final Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        final String encoded = FatAppSocialGaming.convertDrawableToBase64PNG(new BitmapDrawable(mActivity.getResources(), bitmap));
        // The encoding must not wrap into several lines.
        assertFalse(encoded.contains("\n"));
        // Pixel (3, 2) is the bottom-right corner of the 4 by 3 bitmap.
        assertEquals(Color.RED, decodeBase64PNG(encoded).getPixel(3, 2));

        final GradientDrawable shape = new GradientDrawable();
        shape.setSize(5, 2);
        // A shape with no bitmap of its own comes back at its set size of 5 by 2.
        final Bitmap drawn = decodeBase64PNG(FatAppSocialGaming.convertDrawableToBase64PNG(shape));
        assertEquals(5, drawn.getWidth());
        assertEquals(2, drawn.getHeight());
    }

    @Test
    public void destroyShutsTheSharedInstanceDown()
    {
        mController.destroy();
        // Destroying runs onDestroy, which shuts the shared instance down, so reporting afterwards
        // throws NullPointerException.
        assertThrows(NullPointerException.class, () -> mGames.reportAchievement("ach", 100f));
    }
}
