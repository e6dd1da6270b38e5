package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for a Google Play Games player: what the icon loading asks of one. */
public interface Player
{
    boolean hasIconImage();

    Uri getIconImageUri();

    Player freeze();
}
