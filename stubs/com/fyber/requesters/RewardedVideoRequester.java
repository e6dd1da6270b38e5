package com.fyber.requesters;

/** Stand-in for Fyber's rewarded video requester. */
public class RewardedVideoRequester extends AdRequester
{
    private RewardedVideoRequester(RequestCallback callback)
    {
        // Unlike Fyber, never reports no ad.
        super(callback, "com.fyber.REWARDED_VIDEO");
    }

    public static RewardedVideoRequester create(RequestCallback callback)
    {
        return new RewardedVideoRequester(callback);
    }
}
