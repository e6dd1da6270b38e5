package com.fyber.requesters;

/** Stand-in for Fyber's interstitial requester. */
public class InterstitialRequester extends AdRequester
{
    private InterstitialRequester(RequestCallback callback)
    {
        // Unlike Fyber, always offered at once.
        super(callback, "com.fyber.INTERSTITIAL");
    }

    public static InterstitialRequester create(RequestCallback callback)
    {
        return new InterstitialRequester(callback);
    }
}
