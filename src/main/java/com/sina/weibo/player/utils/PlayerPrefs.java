/*
 * Opens the private "player_settings" SharedPreferences file through PlayerManager's context,
 * which must already be set.
 */
package com.sina.weibo.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.player.PlayerManager;

public class PlayerPrefs {

    public static SharedPreferences getPreferences() {
        return PlayerManager.getInstance().getContext().getSharedPreferences("player_settings", Context.MODE_PRIVATE);
    }
}
