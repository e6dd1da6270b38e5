package com.fyber.requesters;

import android.content.Context;

import com.fyber.currency.VirtualCurrencyResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Fyber's virtual currency server: answers with the coins credited to the currency
 * since its last answer, and a new transaction id. Coins are credited only by credit(), in place
 * of the ad server.
 */
public class VirtualCurrencyRequester
{
    private static final Map<String, Double> gCredited = new HashMap<String, Double>();

    private final VirtualCurrencyCallback mCallback;
    private String mCurrencyId;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback)
    {
        mCallback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback)
    {
        return new VirtualCurrencyRequester(callback);
    }

    public static void credit(String currencyId, double coins)
    {
        gCredited.merge(currencyId, coins, Double::sum);
    }

    public VirtualCurrencyRequester forCurrencyId(String currencyId)
    {
        mCurrencyId = currencyId;
        return this;
    }

    public void request(Context context)
    {
        final Double delta = gCredited.remove(mCurrencyId);
        mCallback.onSuccess(new VirtualCurrencyResponse(delta == null ? 0 : delta, mCurrencyId, UUID.randomUUID().toString()));
    }
}
