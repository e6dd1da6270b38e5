package com.fyber.currency;

/** Stand-in for Fyber's virtual currency server answer: the coins credited since the last one. */
public class VirtualCurrencyResponse
{
    private final double mDeltaOfCoins;
    private final String mCurrencyId;
    private final String mLatestTransactionId;

    public VirtualCurrencyResponse(double deltaOfCoins, String currencyId, String latestTransactionId)
    {
        mDeltaOfCoins = deltaOfCoins;
        mCurrencyId = currencyId;
        mLatestTransactionId = latestTransactionId;
    }

    /**
     * Unlike Fyber, only coins passed to VirtualCurrencyRequester.credit, never server-reported.
     */
    public double getDeltaOfCoins()
    {
        return mDeltaOfCoins;
    }

    public String getCurrencyId()
    {
        return mCurrencyId;
    }

    public String getLatestTransactionId()
    {
        return mLatestTransactionId;
    }
}
