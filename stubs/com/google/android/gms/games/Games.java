package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/** Stand-in for Google Play Games: its screens are plain intents and unlocks are logged. */
public final class Games
{
    public static final class Achievements
    {
        public static void unlock(GoogleApiClient client, String id)
        {
            // Only logs the id and ignores the client, unlike Play Games, which records the unlock
            // for the player.
            Log.i("Games", "unlock " + id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client)
        {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }
    }

    public static final class Leaderboards
    {
        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
        {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
        }
    }

    public static void signOut(GoogleApiClient client)
    {
        client.signedIn = false;
    }
}
