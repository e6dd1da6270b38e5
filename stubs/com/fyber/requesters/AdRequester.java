package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;

/** Stand-in for Fyber's ad requesters: each offers its ad screen at once. */
abstract class AdRequester
{
    private final RequestCallback mCallback;
    private final String mAdScreen;

    AdRequester(RequestCallback callback, String adScreen)
    {
        mCallback = callback;
        mAdScreen = adScreen;
    }

    public void request(Context context)
    {
        mCallback.onAdAvailable(new Intent(mAdScreen));
    }
}
