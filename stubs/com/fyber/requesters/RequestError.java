package com.fyber.requesters;

/** Stand-in for Fyber's request errors. */
public enum RequestError
{
    CONNECTION_ERROR
}
