package com.welletec.android.trunk;

import com.unity3d.player.UnityPlayer;

public class UnityHelper
{
    /**
     * Calls method on the game object of that name in the game's scripts, with message as its
     * argument.
     */
    public static void sendMessage(String gameObject, String method, String message)
    {
        UnityPlayer.UnitySendMessage(gameObject, method, message);
    }
}
