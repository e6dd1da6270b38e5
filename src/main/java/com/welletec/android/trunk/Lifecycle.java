package com.welletec.android.trunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

/**
 * What the modules need of the running game: set by FatAppActivity before anything else runs.
 */
public class Lifecycle
{
    public static Activity gActivity;
    public static Context gApplicationContext;
    /** Runs work on the main thread. */
    public static Handler gHandler;
}
