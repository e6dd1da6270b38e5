package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

/** Stand-in for Fyber's virtual currency callback. */
public interface VirtualCurrencyCallback
{
    /**
     * Unlike Fyber, stubs call only this.
     */
    void onSuccess(VirtualCurrencyResponse response);

    void onError(VirtualCurrencyErrorResponse errorResponse);

    void onRequestError(RequestError error);
}
