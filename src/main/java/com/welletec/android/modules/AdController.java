/*
 * Connects the game's scripts to the ad network wrapper through one shared instance. initialise
 * creates the wrapper. The public calls go to the wrapper's rewarded-video and interstitial
 * delegates, and the wrapper's reports become messages to the AdManager game object. Every public
 * call except getInstance and hasRewardedVideo dereferences mFyberWrapper, so initialise must run
 * first or those calls throw NullPointerException. launchRewardedVideo keeps the currency name and
 * premium flag, which mCurrencyName and isVideoCurrencyPremium expose.
 */
package com.welletec.android.modules;

import android.content.Intent;

import com.welletec.android.trunk.UnityHelper;

/**
 * The game's scripts call the public methods; the ad network wrapper reports back through the
 * others, which tell the game's AdManager object.
 */
public class AdController
{
    /**
     * Created when the class loads, so getInstance never returns null, but the instance cannot be
     * used until initialise has run.
     */
    private static final AdController gInstance = new AdController();

    /**
     * Null until initialise; tests in this package reach its delegates through this field.
     */
    FyberWrapper mFyberWrapper;
    /**
     * Changed only by setAdNetworkHasCache for ad type 1; false until the first report.
     */
    private boolean mHasRewardedVideo;
    private boolean mVideoCurrencyPremium;
    /**
     * Name passed to the last launchRewardedVideo; this class never reads it.
     */
    String mCurrencyName;

    public static AdController getInstance()
    {
        return gInstance;
    }

    public void initialise(boolean outputToLog)
    {
        // Each call replaces only the wrapper: a recreated activity gets a fresh one, while
        // mHasRewardedVideo and mVideoCurrencyPremium keep their values.
        mFyberWrapper = new FyberWrapper(this, outputToLog);
    }

    public void requestRewardedVideo()
    {
        // Nothing is returned here; hasRewardedVideo changes only once the answer comes back
        // through setAdNetworkHasCache.
        mFyberWrapper.mRewardedVideoDelegate.requestAvailability();
    }

    public boolean hasRewardedVideo()
    {
        return mHasRewardedVideo;
    }

    public void launchRewardedVideo(String currencyName, boolean premium)
    {
        // Both values are stored before the launch, so they are already set if the launch reports
        // back at once.
        mCurrencyName = currencyName;
        mVideoCurrencyPremium = premium;
        mFyberWrapper.mRewardedVideoDelegate.launchRewardedVideoWithCurrency(currencyName);
    }

    public void checkVirtualCurrency(String currencyName)
    {
        mFyberWrapper.mRewardedVideoDelegate.checkVirtualCurrencyClient(currencyName);
    }

    public void requestInterstitial()
    {
        mFyberWrapper.mInterstitialDelegate.requestInterstitial();
    }

    public boolean hasInterstitial()
    {
        return mFyberWrapper.mInterstitialDelegate.hasInterstitial();
    }

    public void launchInterstitial()
    {
        mFyberWrapper.mInterstitialDelegate.launchInterstitial();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both delegates get every result, whatever its request code, sign-in results included.
        mFyberWrapper.mRewardedVideoDelegate.onActivityResult(requestCode, resultCode, data);
        mFyberWrapper.mInterstitialDelegate.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only rewarded video (ad type 1) is kept: interstitials are read from the wrapper itself.
     */
    void setAdNetworkHasCache(int service, int adType, boolean hasCache)
    {
        if(adType == 1)
        {
            mHasRewardedVideo = hasCache;
        }
    }

    void setAdNetworkResponded(boolean success)
    {
        // sendMessage carries a single string, so success becomes "1" and failure "0".
        UnityHelper.sendMessage("AdManager", "onAdResponded", success ? "1" : "0");
    }

    void setWaitForVideoReward(boolean wait, boolean silent)
    {
        // A silent change is not reported, so the game's waiting state stays as it was.
        if(!silent)
        {
            UnityHelper.sendMessage("AdManager", "onWaitForVideoReward", wait ? "1" : "0");
        }
    }

    void setVideoRewardReceived(double amount, String currencyId, String transactionId)
    {
        // The fields are joined with '|', e.g. 1 coin with no transaction id arrives as
        // 1.0|coins|null, since a double prints with a decimal and a null prints as null.
        UnityHelper.sendMessage("AdManager", "onVideoRewardReceived", amount + "|" + currencyId + "|" + transactionId);
    }

    boolean isVideoCurrencyPremium()
    {
        return mVideoCurrencyPremium;
    }
}
