/*
 * Walks one session from start to finish: sign-in, a leaderboard, an achievement, then a rewarded
 * video closed as finished. Each screen opened is printed, and at the end so are the messages and
 * unlocks read from the log tags Unity and Games. Each screen is read after the main looper idles
 * and is answered through the activity's shadow, which passes the result through
 * FatAppActivity.onActivityResult.
 */
package com.welletec.android.trunk;

import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.welletec.android.modules.AdController;
import com.welletec.android.modules.FatAppSocialGaming;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README): runs the game's activity under Robolectric, makes the calls that the game's
 * scripts make, plays the screens' results and prints what the scripts receive.
 */
@RunWith(RobolectricTestRunner.class)
public class FatAppExample
{
    private static Intent nextScreen(ShadowActivity screens)
    {
        // Idles first so screens posted to the main looper have started; if none has, screen is
        // null and the next line throws NullPointerException.
        shadowOf(getMainLooper()).idle();
        final ShadowActivity.IntentForResult screen = screens.getNextStartedActivityForResult();
        System.out.println("screen opened: " + screen.intent.getAction() + ", request code " + screen.requestCode);
        return screen.intent;
    }

    @Test
    public void run()
    {
        final ShadowActivity screens = shadowOf(Robolectric.buildActivity(FatAppActivity.class).setup().get());
        final FatAppSocialGaming games = FatAppSocialGaming.getInstance();
        final AdController ads = AdController.getInstance();

        games.userInitiatedSignIn();
        // RESULT_OK on the sign-in screen connects the stub client, so the leaderboard opens
        // directly.
        screens.receiveResult(nextScreen(screens), RESULT_OK, null);
        games.showLeaderboard("board");
        // The leaderboard's result is never sent back.
        nextScreen(screens);
        games.reportAchievement("ach", 100f);

        ads.requestRewardedVideo();
        // Prints true, because the stub requester offers an ad at once.
        System.out.println("rewarded video available: " + ads.hasRewardedVideo());
        ads.launchRewardedVideo("coins", false);
        // A finished close with non-premium coins pays out at once, so the reward is already among
        // the printed messages.
        screens.receiveResult(nextScreen(screens), RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED"));

        System.out.println("the game's scripts received:");
        // Nothing in this run clears the log, so every message since the activity started is
        // printed.
        for(String message : FatAppActivityTest.logged("Unity"))
        {
            System.out.println("  " + message);
        }
        System.out.println("achievements unlocked: " + FatAppActivityTest.logged("Games"));
    }
}
