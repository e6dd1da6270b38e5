package com.fyber.currency;

/** Stand-in for Fyber's virtual currency server error. */
public class VirtualCurrencyErrorResponse
{
}
