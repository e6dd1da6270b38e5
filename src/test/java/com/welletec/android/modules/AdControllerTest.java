/*
 * Drives the shared AdController through a real FatAppActivity under Robolectric and the Fyber
 * stubs, then checks what the game's scripts receive. Those messages are read through
 * FatAppActivityTest.logged from the log tag Unity as lines of the form object.method(argument).
 * toUnity clears the log after each read, so each assertion sees only new messages. Ad screens are
 * played by taking the started intent from the activity's shadow and sending back a result, which
 * passes through FatAppActivity.onActivityResult to the controller: rewarded video uses request
 * code 524545 and interstitials use 524546.
 */
package com.welletec.android.modules;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.welletec.android.trunk.FatAppActivity;
import com.welletec.android.trunk.FatAppActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest
{
    /**
     * Log lines as the game receives them: a wait with argument 1, a successful response and a
     * failed one.
     */
    private static final String waiting = "AdManager.onWaitForVideoReward(1)";
    private static final String responded = "AdManager.onAdResponded(1)";
    private static final String failed = "AdManager.onAdResponded(0)";

    /**
     * The process-wide instance; each activity created by setUp replaces its wrapper but does not
     * reset its flags.
     */
    private final AdController mAds = AdController.getInstance();
    private FatAppActivity mActivity;

    @Before
    public void setUp()
    {
        // setup() runs onCreate, which gives AdController a new wrapper bound to this activity.
        mActivity = Robolectric.buildActivity(FatAppActivity.class).setup().get();
    }

    /** What the game's scripts received since the last call. */
    private static List<String> toUnity()
    {
        final List<String> messages = FatAppActivityTest.logged("Unity");
        // ShadowLog.clear drops every tag, so any Games lines logged before this read are lost as
        // well.
        ShadowLog.clear();
        return messages;
    }

    private Intent started(int requestCode)
    {
        // Takes the next started screen off the shadow's queue; if none was started, screen is
        // null and the next line throws NullPointerException.
        final ShadowActivity.IntentForResult screen = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(requestCode, screen.requestCode);
        return screen.intent;
    }

    private void closeVideo(String currencyName, boolean premium, String engagementStatus)
    {
        mAds.launchRewardedVideo(currencyName, premium);
        // The ENGAGEMENT_STATUS extra decides the outcome; the tests use CLOSE_FINISHED,
        // CLOSE_ABORTED and ERROR.
        shadowOf(mActivity).receiveResult(started(524545), RESULT_OK, new Intent().putExtra("ENGAGEMENT_STATUS", engagementStatus));
    }

    @Test
    public void probesRewardedVideoAvailability()
    {
        // Taken from the wrapper that setUp's activity created, so its callbacks can be fired by
        // hand.
        final FyberWrapper.MyRewardedVideoDelegate video = mAds.mFyberWrapper.mRewardedVideoDelegate;
        mAds.requestRewardedVideo();
        // The stub requester answers at once with an ad, so the video is already available right
        // after the request.
        assertTrue(mAds.hasRewardedVideo());
        // Reporting no ad, and later a request error, clears availability; neither sends anything
        // to the game, as the empty list shows.
        video.mRequestCallback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
        assertFalse(mAds.hasRewardedVideo());
        mAds.requestRewardedVideo();
        video.mRequestCallback.onRequestError(RequestError.CONNECTION_ERROR);
        assertFalse(mAds.hasRewardedVideo());
        assertEquals(List.of(), toUnity());

        // Once the player asked for a video, a missing one is a failed response.
        mAds.launchRewardedVideo("coins", false);
        video.mRequestCallback.onAdNotAvailable(AdFormat.REWARDED_VIDEO);
        assertEquals(List.of(failed), toUnity());
    }

    @Test
    public void finishedVideoRewardsNonPremiumCurrencyAtOnce()
    {
        // A finished non-premium video sends the wait, the response and a reward of 1.0 coins with
        // a null transaction id, all before the result call returns.
        closeVideo("coins", false, "CLOSE_FINISHED");
        assertEquals(List.of(waiting, responded, "AdManager.onVideoRewardReceived(1.0|coins|null)"), toUnity());
    }

    @Test
    public void abortedOrFailedVideos()
    {
        // An aborted video still counts as a response: non-premium coins get an explicit 0.0
        // reward, while premium gems get nothing more.
        closeVideo("coins", false, "CLOSE_ABORTED");
        assertEquals(List.of(responded, "AdManager.onVideoRewardReceived(0.0|coins|null)"), toUnity());
        closeVideo("gems", true, "CLOSE_ABORTED");
        assertEquals(List.of(responded), toUnity());

        mAds.requestRewardedVideo();
        // An ERROR close is a failed response and leaves no video available.
        closeVideo("coins", false, "ERROR");
        assertEquals(List.of(failed), toUnity());
        assertFalse(mAds.hasRewardedVideo());

        mAds.requestRewardedVideo();
        mAds.launchRewardedVideo("coins", false);
        // RESULT_CANCELED with no data is also a failed response.
        shadowOf(mActivity).receiveResult(started(524545), RESULT_CANCELED, null);
        assertEquals(List.of(failed), toUnity());
        assertFalse(mAds.hasRewardedVideo());
    }

    @Test
    public void finishedVideoRewardsPremiumCurrencyFromTheServerAfterThreeSeconds()
    {
        // Credits 25 gems to the stub server, which pays them out on the next currency request.
        VirtualCurrencyRequester.credit("gems", 25);
        closeVideo("gems", true, "CLOSE_FINISHED");
        // Premium currency is not paid when the video closes: only the wait and the response
        // arrive.
        assertEquals(List.of(waiting, responded), toUnity());
        // At 2999 ms nothing has arrived; one more millisecond reaches 3000 ms and the server
        // check runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertEquals(List.of(), toUnity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));

        final List<String> reward = toUnity();
        assertEquals(1, reward.size());
        assertTrue(reward.get(0).startsWith("AdManager.onVideoRewardReceived(25.0|gems|"));
        // The transaction id comes from the server answer, so unlike the non-premium reward it is
        // not null.
        assertNotEquals("AdManager.onVideoRewardReceived(25.0|gems|null)", reward.get(0));
    }

    @Test
    public void checksTheVirtualCurrency()
    {
        VirtualCurrencyRequester.credit("gems", 5);
        // A direct check reports the 5 credited gems as a reward at once, with no wait message
        // first.
        mAds.checkVirtualCurrency("gems");
        final List<String> reward = toUnity();
        assertEquals(1, reward.size());
        assertTrue(reward.get(0).startsWith("AdManager.onVideoRewardReceived(5.0|gems|"));

        mAds.checkVirtualCurrency("gems");
        // The second check finds nothing credited; its messages are thrown away, so the next
        // assertion sees only those of the error.
        toUnity();
        // A server error, fired by hand, ends the wait with argument 0.
        mAds.mFyberWrapper.mRewardedVideoDelegate.mVCCallback.onError(new VirtualCurrencyErrorResponse());
        assertEquals(List.of("AdManager.onWaitForVideoReward(0)"), toUnity());
    }

    @Test
    public void showsInterstitials()
    {
        mAds.requestInterstitial();
        // The stub offers an interstitial at once; launching it uses it up, so none is left until
        // the next request.
        assertTrue(mAds.hasInterstitial());
        mAds.launchInterstitial();
        assertFalse(mAds.hasInterstitial());
        // A close by the user is a successful response, while the error close below is a failed
        // one.
        shadowOf(mActivity).receiveResult(started(524546), RESULT_OK, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd));
        assertEquals(List.of(responded), toUnity());

        mAds.requestInterstitial();
        mAds.launchInterstitial();
        shadowOf(mActivity).receiveResult(started(524546), RESULT_OK, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError));
        assertEquals(List.of(failed), toUnity());

        // Nothing stored: nothing starts.
        mAds.launchInterstitial();
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

        // An error close is not a response until the new ad has been launched.
        mAds.requestInterstitial();
        mAds.onActivityResult(524546, RESULT_OK, new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonError));
        assertEquals(List.of(), toUnity());
        // A not-available answer then clears the ad that was just requested.
        mAds.mFyberWrapper.mInterstitialDelegate.mRequestCallback.onAdNotAvailable(AdFormat.INTERSTITIAL);
        assertFalse(mAds.hasInterstitial());
    }
}
