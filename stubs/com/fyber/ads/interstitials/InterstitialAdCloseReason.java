package com.fyber.ads.interstitials;

/** Stand-in for Fyber's reasons an interstitial closed. */
public enum InterstitialAdCloseReason
{
    ReasonUserClosedAd,
    ReasonError
}
